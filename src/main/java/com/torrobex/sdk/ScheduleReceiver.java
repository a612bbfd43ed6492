package com.torrobex.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elderix.sdk.engine.SdkManager;

/**
 * Receives the SDK's repeating alarm and starts a background fetch.
 */
public class ScheduleReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		SdkManager.getInstance(context).backgroundFetch();
	}
}
