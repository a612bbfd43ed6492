/*
 * Wraps one reused MediaPlayer that plays a single video at a time, tracked by the URL that
 * currently owns it, and every method is synchronized on the instance. play() releases the
 * previous owner, wires up the listeners and prepares asynchronously. pauseUrl, resumeUrl and
 * release act only when given the owning URL, so a call for an older URL leaves the current video
 * alone.
 */
package com.elderix.sdk.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;

import com.elderix.sdk.log.Logger;
import com.elderix.sdk.model.Campaign;

public class VideoPlayer {
	public static interface CompletionCallback {
		public void onFinished();
	}

    private MediaPlayer player = null;
    private String currentUrl = null;
    private boolean looping = false;
    private Context context = null;
    private boolean muted = false;

    public VideoPlayer(Context context) {
        this.context = context;
        this.player = new MediaPlayer();
    }

    public synchronized boolean isPlayingUrl(String url) {
        // Returns false unless url owns the player.
        return (currentUrl!=null && url.equals(currentUrl) && player!=null) ? player.isPlaying() : false;
    }

    public synchronized boolean isCurrent(String url) {
        return this.currentUrl!=null && this.currentUrl.equals(url);
    }

    public synchronized void setSurface(Surface surface) {
    	if(this.player != null)
    		this.player.setSurface(surface);
    }

    public synchronized void restartWithSurface(Surface surface) {
    	if(this.player != null) {
    		player.pause();
    		player.setSurface(surface);
    		player.start();
    	}
    }

    public synchronized int getDuration() {
        return (player != null) ? player.getDuration() : 0;
    }

    public synchronized int getPosition() {
        return (player != null) ? player.getCurrentPosition() : 0;
    }

    public synchronized boolean isMuted() {
    	return this.muted;
    }

    public synchronized void setMuted(boolean muted) {
		// Volume is either 0 or full, and the flag is kept even when there is no player.
		float vol = muted ? 0.f : 1.f;

		this.muted = muted;

		if(this.player != null) {
			this.player.setVolume(vol, vol);
		}
    }

    public synchronized void play(final String url,
								  String key,
								  Campaign campaign,
								  String targetId,
								  int seekPos,
								  Surface surface,
								  float initialVolume,
								  String path,
								  boolean  looping,
								  final int startMillis,
								  final MediaPlayer.OnPreparedListener preCb,
								  final MediaPlayer.OnCompletionListener postCb,
								  MediaPlayer.OnErrorListener errCb,
								  final CompletionCallback callback) {
		try {
			if(this.currentUrl != null)
				release(this.currentUrl);

			// Mute state follows the initial volume: any value above 0 counts as unmuted.
			if(initialVolume > 0.f)
				this.muted = false;
			else
				this.muted = true;

			this.currentUrl = url;
			this.looping = looping;

			player.setSurface(surface);
			player.setVolume(initialVolume, initialVolume);
			// Native looping stays off; the completion listener decides whether to restart, using
			// the looping flag.
			player.setLooping(false);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setOnErrorListener(errCb);
			player.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener() {

						@Override public void onCompletion(MediaPlayer mediaPlayer) {
							if(callback != null)
								callback.onFinished();

							// When looping and SdkManager reports active, postCb runs instead of a
							// restart; when it is not active, the video restarts from 0. Without
							// looping, postCb runs after callback.
							if(VideoPlayer.this.looping) {
								if(SdkManager.getInstance(context).isActive()) {
									if(postCb != null)
										postCb.onCompletion(mediaPlayer);
								} else {
									mediaPlayer.seekTo(0);
									mediaPlayer.start();
								}
							} else
								if(postCb != null)
									postCb.onCompletion(mediaPlayer);

						}
					}
			);
			player.setOnPreparedListener(
					new MediaPlayer.OnPreparedListener() {

						@Override public void onPrepared(MediaPlayer mediaPlayer) {
							// Playback starts at startMillis once preparation finishes, before
							// preCb runs.
							mediaPlayer.seekTo(startMillis);
							mediaPlayer.start();

							if(preCb != null)
								preCb.onPrepared(mediaPlayer);
						}

					}
			);
			player.setDataSource(path);
			// Preparation completes later through the prepared listener; setup errors are logged
			// and not thrown.
			player.prepareAsync();
		} catch(Exception e) {
			Logger.exception(e);
		}
    }

    public synchronized void pauseUrl(String url) {
        if(currentUrl!=null && currentUrl.equals(url) && player.isPlaying()) {
            player.pause();
        }
    }

    public synchronized void resumeUrl(String url) {
        if(currentUrl!=null && currentUrl.equals(url) && !player.isPlaying()) {
            player.start();
        }
    }

    public synchronized void release(String url) {
        if(currentUrl!=null && currentUrl.equals(url)) {
            currentUrl = null;

			try {
				if(player.isPlaying()) {
					player.stop();
				}
				// reset() returns the player to the idle state so the next play() can set a new
				// data source; failures here are ignored.
				player.reset();
			} catch (Throwable t) {}

			// The old video's listeners are detached before the next owner sets its own.
			player.setOnPreparedListener(null);
			player.setOnErrorListener(null);
			player.setOnCompletionListener(null);
        }
    }
}
