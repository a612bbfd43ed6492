/*
 * Counts elapsed time since a start time stored in BasedPreferences, using the same attach,
 * detach, start and stop flow as the countdown view. applyStyle reads size and color scaled by
 * density and scale, then loads the start time; tick only adds one second to elapsedMillis and
 * draws nothing.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.receiver.ScreenStateMonitor;

public class LockPluginCountupView extends RelativeLayout {
	private Context appContext;
    private long elapsedMillis;
    private float timeSize;
    private int timeColor;
    private float scale;
    
    private boolean running;
    private BasedPreferences settings;
    private ScreenConfig screen;
    
    public void setScale(float scale) {
        this.scale = scale;
        applyStyle();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        applyStyle();
    }

    private void applyStyle() {
        timeSize = settings.getFloat("PLUGIN_COUNT_UP_TIME_SIZE", 20.0f) * screen.screenDensity * scale;
        timeColor = settings.getInt("PLUGIN_COUNT_UP_COLOR", appContext.getResources().getColor(R.color.plugin_count_up_color));
        loadStartTime();
        tick();
    }
    
    /**
     * Elapsed time is now minus start; a start 5000 ms ago gives 5000, and the next tick makes it
     * 6000.
     */
    private void loadStartTime() {
        // the start defaults to twelve hours ago
        long start = settings.getLong("PLUGIN_COUNT_UP_TIME",
        			System.currentTimeMillis() - 43200000L);
        elapsedMillis = System.currentTimeMillis() - start;
    }
    
    public LockPluginCountupView(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	appContext = context.getApplicationContext();
    	settings = new BasedPreferences(appContext);
    	screen = ScreenConfig.getInstance();
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        running = true;
        tick();
        start();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        
        running = false;
        stop();
    }
    
   public void tick() {
		elapsedMillis += 1000;
    }
    
    /**
     * Reloads the start time before posting so accumulated ticks are replaced by the real elapsed
     * time.
     */
    public void start() {
		if (running) {
			if (ScreenStateMonitor.screenOn) {
				if (handler != null && ticker != null) {
					running = false;
					loadStartTime();
					handler.post(ticker);	
				}
			}
		}
	}
	
	public void stop() {
		if (!running) {
			if (handler != null && ticker != null) {
				running = true;
				handler.removeCallbacks(ticker);
			}
		}
	}
    
    private CountupTickHandler handler;
    /**
     * Messages reach tick only while the weakly held view still exists.
     */
    public static class CountupTickHandler extends WeakHandler {
		@Override
		protected void onMessage(Object obj, Message msg) {
			switch (msg.what) {
			case 131072:
				if (obj != null) {
					((LockPluginCountupView) obj).tick();
				}
				break;
			}
		}

		protected CountupTickHandler() {
			super(null);
		}
    }
    
    private Runnable ticker;
}
