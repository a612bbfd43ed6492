package com.elderix.sdk.dispatch;

import android.content.SharedPreferences;
import android.os.Message;

import com.elderix.sdk.engine.EventDispatcher.EventType;
import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.DeviceInfo2;

/**
 * Starts and ends the engine's life: on SDK_INIT it reports the install or upgrade, starts the
 * cache cleaner, fires pending third-party pixels and schedules the background fetch; on
 * SDK_FINI it sends what is stored and releases the cleaner.
 */
public class LifecycleHandler implements SdkManager2.MessageTarget {
	private final SdkManager2 controller;

	public LifecycleHandler(SdkManager2 controller) {
		this.controller = controller;
	}

	@Override
	public void handleMessage(Message msg) {
		EventType type = EventType.values()[msg.what];
		if (type == EventType.SDK_INIT) {
			reportInstall();
			controller.getTrackerFactory().onInit(controller);
			controller.registerTriggers();
			controller.refreshBackground();
		} else if (type == EventType.SDK_FINI) {
			flush();
			controller.getTrackerFactory().onRelease(controller);
		}
	}

	/** Register on the first run, upgrade when the app version changed since the last one. */
	private void reportInstall() {
		SharedPreferences prefs = controller.getContext().getSharedPreferences("elderix", 0);
		String version = DeviceInfo2.getAppVersion(controller.getContext());
		String last = prefs.getString("app_version", null);
		if (version.equals(last)) return;
		int osType = 1;
		if (last == null) {
			controller.getNetwork().reportRegister(osType, DeviceInfo2.getOsVersion(), DeviceInfo2.getDeviceModel(),
					DeviceInfo2.getManufacturer(), version, controller.getVersion(), DeviceInfo.getLevel(),
					DeviceInfo2.getCarrier(controller.getContext()));
		} else {
			controller.getNetwork().reportUpgrade(osType, DeviceInfo2.getOsVersion(), DeviceInfo2.getDeviceModel(),
					DeviceInfo2.getManufacturer(), version, controller.getVersion(), DeviceInfo.getLevel(),
					DeviceInfo2.getCarrier(controller.getContext()));
		}
		prefs.edit().putString("app_version", version).apply();
	}

	/** Sends the stored events now. */
	public void flush() {
		controller.getNetwork().resume();
	}

	/** Stops the downloads while the session syncs; the next prefetch starts them again. */
	public void pause() {
		controller.getCache().stop();
	}
}
