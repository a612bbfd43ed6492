/*
 * Tells whether a package is a known alarm-clock app and sends repeated ALARMCLOCK_RETURN_LOCKER
 * broadcasts until cancelled. scheduleClockReturn uses a background thread on API 21 and up, which
 * polls a shared static flag that cancelClockReturn clears, and a repeating alarm below API 21.
 * isAlarmClockApp only reads the fixed package list.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class ClockReturnHelper {

	/**
	 * Fixed at class load by the static block below. Lookups are exact, case-sensitive string
	 * matches.
	 */
	private static final List<String> clockPackages = new ArrayList<String>();

	private static boolean running;

	static {
		clockPackages.add("com.android.alarmclock");
		clockPackages.add("com.android.deskclock");
		clockPackages.add("com.google.android.deskclock");
		clockPackages.add("com.alarmclock.xtreme");
		clockPackages.add("com.alarmclock.xtreme.free");
		clockPackages.add("com.dianxinos.clock");
		clockPackages.add("com.zdworks.android.zdclock");
		clockPackages.add("com.zdworks.android.pad.zdclock");
		clockPackages.add("com.caynax.alarmclock");
		clockPackages.add("com.andronicus.ledclock");
		clockPackages.add("com.elinasoft.alarmclock");
		clockPackages.add("com.malangstudio.alarmmon");
		clockPackages.add("com.augmentedminds.waveAlarm");
		clockPackages.add("com.macropinch.axe");
		clockPackages.add("com.alarming.alarmclock");
		clockPackages.add("com.apalon.myclockfree");
		clockPackages.add("com.clocktalent");
		clockPackages.add("com.jianjian.clock.activity");
		clockPackages.add("cn.menue.alarmalert");
		clockPackages.add("org.woodroid.alarmlady");
		clockPackages.add("com.htc.android.worldclock");
		clockPackages.add("com.sec.android.app.clockpackage");
		clockPackages.add("com.lge.clock");
		clockPackages.add("com.oppo.alarmclock");
		clockPackages.add("com.smartisan.clock");
		clockPackages.add("com.lenovomobile.deskclock");
		clockPackages.add("zte.com.cn.alarmclock");
		clockPackages.add("com.sonyericsson.organizer");
		clockPackages.add("com.asus.deskclock");
		clockPackages.add("com.android.BBKClock");
		clockPackages.add("cn.nubia.deskclock.preset");
		clockPackages.add("com.apalon.myclockfree");
		clockPackages.add("com.nldoy.alarmclock");
		
	}

	public static void scheduleClockReturn(final Context context) {

		// Each call starts a new thread. All such threads share the one flag, so a single cancel
		// stops every one of them.
		if (Build.VERSION.SDK_INT >= 21) {
			running = true;

			new Thread(new Runnable() {
				@Override
				public void run() {
					while (running) {

						try {
							// The thread sleeps before sending, so broadcasts start about 150 ms
							// after the call and repeat about every 150 ms.
							Thread.sleep(150);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						Intent intent = new Intent(Constants.ALARMCLOCK_RETURN_LOCKER);
						context.sendBroadcast(intent);
					}
				}
			}).start();
		} else {
			PendingIntent pi = PendingIntent.getBroadcast(context, 0,
					new Intent(Constants.ALARMCLOCK_RETURN_LOCKER), 0);
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// Below API 21 the alarm first fires 500 ms from now and then repeats every 150 ms.
			am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 500,
					150, pi);
		}
	}

	/** Ends the return broadcasts started by scheduleClockReturn. */
	public static void cancelClockReturn() {
		// A thread sleeping at this point wakes, sends one last broadcast and then leaves its
		// loop.
		running = false;
	}

	public static boolean isAlarmClockApp(String packageName) {
		// A null or unlisted name returns false.
		return clockPackages.contains(packageName);
	}
}
