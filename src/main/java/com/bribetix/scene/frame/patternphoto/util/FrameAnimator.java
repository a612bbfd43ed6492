/*
 * Plays a list of drawable resource ids into an ImageView, one frame per timer tick. A
 * java.util.Timer background thread decides on each tick whether to show the next frame or finish.
 * It then posts a message to a Handler, which updates the view on the thread that created this
 * object. setFrames must come before start, because the tick reads the frames list and stop
 * touches the view. start stops any previous run first and restarts from frame 0.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FrameAnimator {

    public FrameAnimator() {
    }

    public void setFrames(ImageView imageView, List<Integer> frames) {
        this.imageView = imageView;
        this.frames = frames;
    }

    /**
     * The second argument is used as the timer period in milliseconds with no initial delay, so
     * start(true, 40) ticks every 40 ms and wraps forever.
     */
    public void start(boolean loop, int fps) {
        stop();

        this.loop = loop;
        frameIndex = 0;
        state = STATE_PLAY;
        task = new FrameTask();
        timer = new Timer();
        timer.schedule(task, 0, fps);
    }

    /**
     * Does nothing when no run is active. Otherwise it cancels the timer and clears the view's
     * background, so it needs a view from setFrames.
     */
    public void stop() {
        if (task != null) {
            frameIndex = 0;
            state = STATE_STOP;
            timer.purge();
            task.cancel();
            timer.cancel();
            task = null;
            imageView.setBackgroundResource(0);
        }
    }

    private int state = STATE_INIT;
    private List<Integer> frames = null;
    private ImageView imageView = null;
    private Timer timer = null;
    private FrameTask task = null;
    private int frameIndex = 0;
    private boolean loop = false;

    private final static int STATE_INIT = 244;
    private final static int STATE_PLAY = 244;
    private final static int STATE_STOP = 243;
    private final static int MSG_USER_HANDLER_FRAME = 241;
    private final static int MSG_USER_HANDLER_COMPLEATE = 242;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_USER_HANDLER_FRAME:
                    // frameIndex advances here on the handler thread, not in the timer task, so
                    // this check skips queued ticks that arrive after the index passed the end or
                    // stop ran.
                    if (frameIndex >= 0 && frameIndex < frames.size()
                            && state == STATE_PLAY && imageView != null) {
                        imageView.setImageResource(frames.get(frameIndex));
                        frameIndex++;
                    }
                    break;
                case MSG_USER_HANDLER_COMPLEATE:
                    if (task != null) {
                        frameIndex = 0;
                        timer.purge();
                        task.cancel();
                        timer.cancel();
                        state = STATE_STOP;
                        task = null;
                        if (imageView != null) {
                            imageView.setImageResource(0);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    class FrameTask extends TimerTask {
        @Override
        public void run() {
            if (frameIndex < 0 || state == STATE_STOP) {
                return ;
            }
            // For 3 frames, ticks show frames 0, 1 and 2. The fourth tick resets to 0 and either
            // lets the next tick start over or, without loop, asks the handler to shut the timer
            // down.
            if (frameIndex >= frames.size()) {
                frameIndex = 0;
                if (!loop) {
                    // 애니메이션이 전부 놀았음
                    handler.obtainMessage(MSG_USER_HANDLER_COMPLEATE, 0, 0,
                            null).sendToTarget();
                }
            } else {
                handler.obtainMessage(MSG_USER_HANDLER_FRAME, 0, 0, null)
                        .sendToTarget();
            }
        }
    }
}
