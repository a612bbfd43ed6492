/*
 * Groups a digital clock, a date line and a battery view into one panel styled from
 * BasedPreferences. On attach it reads time and date sizes and a text color, multiplies the sizes
 * by scale and pushes them into the children. setScale only stores the factor, so it must be
 * called before the view is attached to take effect.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

public class LockPluginCalendarView extends RelativeLayout {	
	private Context appContext;
	private DigitalClock timeView;
	private TextView dateView;
	private LockPluginBatteryView batteryView;
	private TextView timeForeground;
	
	private int viewWidth;
	private float timeSize;
	private float dateSize;
	private float scale = 1.0f;
	private int textColor;
	private int styleId;
	private boolean visible = true;
	private BasedPreferences settings;
	private ScreenConfig screen;
	private LinearLayout batteryLayout;
	
	private final Handler handler = new Handler();
	
	public LockPluginCalendarView(Context context) {
		this(context, null);
	}

	public LockPluginCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		appContext = context.getApplicationContext();
		settings = new BasedPreferences(appContext);
		screen = ScreenConfig.getInstance();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		timeView = (DigitalClock) findViewById(R.id.plugin_calendar_time);
		dateView = (TextView) findViewById(R.id.plugin_calendar_date);
		batteryView = (LockPluginBatteryView) findViewById(R.id.battery);
		batteryLayout = (LinearLayout) findViewById(R.id.battery_linearLayout);
		timeForeground = (TextView) findViewById(R.id.timeDisplayForeground);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		updateLayout();
	}
	
	/**
	 * Defaults at scale 1 give a clock size of 66 × 1.2 = 79.2 and date and battery text of 44 ×
	 * 0.35 = 15.4.
	 */
	private void updateLayout() {
		setViewWidth(0.8f);

		timeSize = settings.getFloat("PLUGIN_CALENDAR_TIME_SIZE_ONE", 66.0f) * scale;
		dateSize = settings.getFloat("PLUGIN_CALENDAR_DATE_SIZE_ONE", 44.0f) * scale;
		textColor = settings.getInt("PLUGIN_CALENDAR_COLOR", appContext.getResources().getColor(R.color.plugin_calendar_color));
		styleId = settings.getInt("PLUGIN_STYLE", 1);
		
		timeView.updateDisplay(textColor, timeSize * 1.2f);
		dateView.setTextSize(dateSize * 0.35f);
		batteryView.setTextsize(dateSize * 0.35f);
		batteryView.setTextColor(textColor);
		batteryView.setImagesize(dateSize * 0.35f);
		dateView.setText(LockerUtils.getDateText(appContext));
		dateView.setTextColor(textColor);
	}
	
	/**
	 * The clock and its foreground text span fontSize times the screen width; 0.8 on a 1080 px
	 * screen gives 864 px. The params object is set back so the new width triggers layout.
	 */
	private void setViewWidth(float fontSize) {
		viewWidth = (int)(screen.screenWidth * 0.15);
		timeForeground.setWidth((int)(screen.screenWidth * fontSize));
		timeView.getLayoutParams().width = (int)(screen.screenWidth * fontSize);
		timeView.setLayoutParams(timeView.getLayoutParams());
	}
	
	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void showOnlyText(String command) {
		// An empty or null command returns before reading settings or posting.
		if (TextUtils.isEmpty(command)) {
			return;
		}
		float showSize = settings.getFloat("PLUGIN_ONLY_TEXT_SIZE_ONE", 61.0f) * screen.screenDensity * 0.3f * scale;
		settings.getInt("PLUGIN_ONLY_TEXT_COLOR", appContext.getResources().getColor(R.color.plugin_only_text_color));

		// Runs on the main-thread handler created with this view, five seconds later.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				if (settings.getBoolean("PLUGIN_ONLY_TEXT", false)) {
					settings.getString("PLUGIN_ONLY_TEXT_TEXT", appContext.getString(R.string.plugin_only_text));
				}				
			}
		}, 5000);
	}
}
