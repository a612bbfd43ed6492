/*
 * Layout that shows the current time in a TextView, refreshed each minute by a receiver it
 * registers while attached. TimeTickReceiver listens for ACTION_TIME_TICK and a custom screen
 * on/off action, then posts updateDisplay to the clock's handler. updateDisplay formats the time
 * in 12- or 24-hour form, applies the color and size, and sends one greeting broadcast during
 * three half-hour windows. Color and font come from preferences at construction; onFinishInflate
 * must run before attach, because updateDisplay uses the text view, calendar and format it sets
 * up.
 */
package com.bribetix.scene.frame.patternphoto.ztui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class DigitalClock extends RelativeLayout {
	/**
	 * Static, so a color passed to updateDisplay on one clock is the color every clock's receiver
	 * reuses on the next tick.
	 */
	private static int textColor = 0xff0000ff;
	private Calendar calendar;
	private String timeFormat;
	private TextView timeView;
	private Context context;
	private BasedPreferences prefs;
	private BroadcastReceiver timeReceiver;

	private Intent updateIntent;
	private int fontIndex;

	private final Handler handler = new Handler();
	private float textSize = 40;
	/**
	 * Ensures only one greeting broadcast goes out until a screen on/off event clears this flag.
	 */
	private boolean broadcastSent;

	private boolean screenOn = true;

	public DigitalClock(Context context) {
		this(context, null);
	}

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context.getApplicationContext();
		prefs = new BasedPreferences(context);
		textColor = prefs.getInt("PLUGIN_CALENDAR_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
		fontIndex = prefs.getInt("PLUGIN_CALENDAR_FONT", 0);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		timeView = (TextView) findViewById(R.id.timeDisplayForeground);
		// Sets font 0 first; the applyFont call right after replaces it with the stored choice.
		Typeface tf = Typeface.createFromAsset(context.getAssets(),
				Constants.fontFiles[0]);
		// Writes back the index just read, so the preference exists with its default of 0.
		prefs.setInt("PLUGIN_CALENDAR_FONT", fontIndex);
		timeView.setTypeface(tf);
		applyFont();
		calendar = Calendar.getInstance();
		timeFormat = DateFormat.is24HourFormat(getContext()) ? "kk:mm" : "h:mm";
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on the application context, so it must be unregistered on detach or the
		// receiver keeps the view reachable.
		if (timeReceiver == null) {
			timeReceiver = new TimeTickReceiver(this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_TIME_TICK);
			intentFilter.addAction("custome_scrren_on_off");
			context.registerReceiver(timeReceiver, intentFilter);
		}
		updateDisplay(textColor, textSize);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (timeReceiver != null) {
			context.unregisterReceiver(timeReceiver);
		}
		timeReceiver = null;
	}

	public void updateDisplay(int color, float size) {
		textColor = color;
		textSize = size;
		calendar.setTimeInMillis(System.currentTimeMillis());
		CharSequence timeFormatText = DateFormat.format(timeFormat, calendar);
		int minutes = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		
		updateIntent = new Intent("update_time");
		
		if (LockerUtils.isScreenOn(context)) {
			// The windows include both ends, e.g. 7:30 through 8:00: at 7:45 the good_morning id
			// is sent, and at 8:01 the else branch clears DIGITAL_UNLOCK.
			if ((hour == 7 && minutes >= 30) || (hour == 8 && minutes == 0))
				broadcastUpdate(R.string.good_morning);
			else if ((hour == 11 && minutes >= 30) || (hour == 12 && minutes == 0))
				broadcastUpdate(R.string.good_afternoon);
			else if ((hour == 18 && minutes >= 30) || (hour == 19 && minutes == 0))
				broadcastUpdate(R.string.good_evening);
			else {
				// Clearing the flag outside the windows lets the next window broadcast again.
				prefs.setBoolean("DIGITAL_UNLOCK", false);
			}
		}

		timeView.setTextSize(size);
		timeView.setText(timeFormatText);
		timeView.setTextColor(color);
	}

	public void broadcastUpdate(int ids) {
		// Skips when a greeting was already sent or when DIGITAL_UNLOCK is stored as true; the
		// string resource id travels in the "update_time" extra.
		if (!broadcastSent && !prefs.getBoolean("DIGITAL_UNLOCK", false)) {
			broadcastSent = true;
			updateIntent.putExtra("update_time", ids);
			context.sendBroadcast(updateIntent);
		}
	}
	
	public void applyFont() {
		// Index 9 passes null to use the default typeface; other indexes load a font file from
		// Constants.fontFiles.
		if (fontIndex != 9) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(), Constants.fontFiles[fontIndex]);
			timeView.setTypeface(tf);
		} else {
			timeView.setTypeface(null);
		}
	}

	/**
	 * Non-static inner class, so it reads and writes the enclosing clock's screenOn,
	 * broadcastSent, textColor and textSize fields directly.
	 */
	private class TimeTickReceiver extends BroadcastReceiver {
		private WeakReference<DigitalClock> clockRef;

		public TimeTickReceiver(DigitalClock clock) {
			clockRef = new WeakReference<DigitalClock>(clock);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("custome_scrren_on_off".equals(intent.getAction())) {
				screenOn = intent.getBooleanExtra("custome_scrren_on_off", true);
				// A screen state change re-arms the greeting broadcast.
				broadcastSent = false;
			}
			postUpdate();
		}

		private void postUpdate() {
			final DigitalClock clock = clockRef.get();
			if (clock != null) {
				// While the screen is reported off, ticks are dropped and the display is not
				// refreshed.
				if (screenOn)
					clock.handler.post(new Runnable() {
						@Override
						public void run() {
							clock.updateDisplay(textColor, textSize);
						}
					});
			} else {
				try {
					// Unregisters through the enclosing clock's application context once the clock
					// has been collected.
					context.unregisterReceiver(this);
				} catch (RuntimeException e) {
					// Ignore - we might be called after it's unregistered
				}
			}
		}
	}
}
