package com.torrobex.sdk;

import android.content.Context;

import com.elderix.sdk.AdManager;
import com.elderix.sdk.engine.SdkManager;

/**
 * The TorroBex SDK's entry for the host: start-up, cache size and the session calls.
 */
public class TorrobexSdk {
	/** Starts the SDK, sound on, with its logging off. */
	public static void init(Context context) {
		AdManager.initialize(context, false, false);
	}

	/** Bytes the SDK's creatives may take. */
	public static void setCacheSize(Context context, long bytes) {
		SdkManager.getInstance(context).setCacheLimit(bytes);
	}

	/** The host came to the front. */
	public static void resume(Context context) {
		AdManager.resume(context);
	}

	/** The host went to the back. */
	public static void pause(Context context) {
		AdManager.pause(context);
	}
}
