/*
 * Shows a title and the time left until a target time read from BasedPreferences. updateViews
 * reads the title and time styles on inflate and on each setScale, loads the target and renders
 * once; attaching sets running and calls tick and start, detaching clears it and calls stop. Each
 * tick renders remainingMillis and then subtracts one second. The static handler keeps only a weak
 * reference to the view and routes its message to tick.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.receiver.ScreenStateMonitor;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;

public class LockPluginCountdownView extends RelativeLayout {
	private Context appContext;
    private TextView titleView;
    private TextView timeView;
    private long remainingMillis;
    private float timeSize;
    private int timeColor;
    
    /**
     * Starts at 0, so sizes computed during inflation are 0 until setScale supplies a factor.
     */
    private float scale;
    
    private boolean running;
    private BasedPreferences settings;
    private ScreenConfig screen;
    
    public void setScale(float scale) {
        this.scale = scale;
        updateViews();
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        updateViews();
    }

    private void updateViews() {
        CharSequence title = CommonUtils.applySizeAndColor(appContext,
        					settings.getString("PLUGIN_COUNT_DOWN_TEXT", appContext.getString(R.string.count_down_text)),
        					settings.getFloat("PLUGIN_COUNT_DOWN_TEXT_SIZE", 30.0f) * screen.screenDensity * scale,
        					settings.getInt("PLUGIN_COUNT_DOWN_COLOR", appContext.getResources().getColor(R.color.plugin_count_down_color)));
        titleView.setText(title);

        // Preference sizes are multiplied by screen density and scale, so a stored 20 at density 2
        // and scale 1 gives 40.
        timeSize = settings.getFloat("PLUGIN_COUNT_DOWN_TIME_SIZE",
        			20.0f) * screen.screenDensity * scale;
        timeColor = settings.getInt("PLUGIN_COUNT_DOWN_COLOR",
        			appContext.getResources().getColor(R.color.plugin_count_down_color));
        
        loadTargetTime();
        tick();
    }
    
    private void loadTargetTime() {
        // the target defaults to twelve hours from now
        remainingMillis = settings.getLong("PLUGIN_COUNT_DOWN_TIME",
        			System.currentTimeMillis() + 43200000L)
        			- System.currentTimeMillis();
    }
    
    public LockPluginCountdownView(Context context, AttributeSet attrs) {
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
    
   /**
    * The value is shown before subtracting, so a target 90 s ahead shows 90 s and leaves 89000 ms;
    * once below zero stop is called.
    */
   private void tick() {
	   final int color = timeColor;
		timeView.setText(CommonUtils.applySizedSpans(appContext,
			CommonUtils.formatDuration(appContext, remainingMillis), timeSize, color, 0));
		remainingMillis -= 1000;
		if (remainingMillis < 0) {
			stop();
		}
    }
    
    /**
     * Needs running set, the screen on and both handler and ticker present; the target is reloaded
     * just before posting so the first tick is current.
     */
    public void start() {
		if (running) {
			if (ScreenStateMonitor.screenOn) {
				if (handler != null && ticker != null) {
					running = false;
					loadTargetTime();
					handler.post(ticker);	
				}
			}
		}
	}
	
	/**
	 * Acts only when running is false and both handler and ticker are present, then sets running
	 * back to true.
	 */
	public void stop() {
		if (!running) {
			if (handler != null && ticker != null) {
				running = true;
				handler.removeCallbacks(ticker);
			}
		}
	}
    
    private CountdownTickHandler handler;
    public static class CountdownTickHandler extends WeakHandler {
		@Override
		protected void onMessage(Object obj, Message msg) {
			// The view is held weakly, so a collected view yields null and the message is dropped.
			if (obj == null) {
				return;
			}
			switch (msg.what) {
			case 131072:
				((LockPluginCountdownView) obj).tick();
				break;
			}
		}

		protected CountdownTickHandler() {
			super(null);
		}
    }
    
    private Runnable ticker;
}
