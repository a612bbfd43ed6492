/*
 * Static entry points that pass each call to the object SdkManager.getInstance returns for the
 * given context. Every method catches both Exception and Error and only logs them, so failures
 * never reach the caller; in that case loadAd reports false and getAds returns null. initialize,
 * setMuted and setOrientation lock on the class, while the lifecycle, load and play calls do not.
 * initialize sets the log level before it applies the mute flag.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;

import com.elderix.sdk.config2.SdkConfig;
import com.elderix.sdk.engine.SdkManager;
import com.elderix.sdk.log.Logger;
import com.torrobex.sdk.AdRequest;
import com.torrobex.sdk.InstreamADView;

import java.util.List;

public class AdManager {

	/**
	 * The verbose config wins and logs at V; otherwise instream selects VL, and anything else
	 * turns logging OFF.
	 */
	public static synchronized void initialize(Context context, boolean muted, boolean instream) {
		try {
			/* Logger Control */
			if(SdkConfig.verbose) {
				Logger.setLevel(Logger.LogLevel.V);
			} else {
				if(instream) {
					Logger.setLevel(Logger.LogLevel.VL);
				} else {
					Logger.setLevel(Logger.LogLevel.OFF);
				}
			}
			
			setMuted(context, muted);
		
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	/**
	 * Besides the mute flag, an Activity context is also registered with the manager; other
	 * contexts skip that step.
	 */
	public static synchronized void setMuted(Context context, boolean flag) {
		try {
			SdkManager.getInstance(context).setMuted(flag);
			if (context instanceof Activity)
				SdkManager.getInstance(context).setActivity((Activity) context);
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	public static synchronized void setOrientation(Context context, int orientation) {
		try {
			SdkManager.getInstance(context).setOrientation(orientation);
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	public static void pause(Context context) {
		try {
			SdkManager.getInstance(context).pause();
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	public static void resume(Context context) {
		try {
			SdkManager.getInstance(context).resume();
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	public static void destroy(Context context) {
		try {
			SdkManager.getInstance(context).destroy();
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
	
	/**
	 * Returns false both when the manager declines the request and when it throws.
	 */
	public static boolean loadAd(Context context, AdRequest request) {
		boolean rtn = false;
		try {
			rtn = SdkManager.getInstance(context).loadAd(request);
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
		return rtn;
	}
	
	/**
	 * Null means the lookup threw; a non-null result is whatever the manager returns for that
	 * placement and oid range.
	 */
	public static List<InstreamADView> getAds(Context context, String placementName, int expOid, int oid) {
		List<InstreamADView> rtn = null;
		try {
			rtn = SdkManager.getInstance(context).getAds(placementName, expOid, oid);
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
		return rtn;
	}
	
	public static void playAd(Context context, String placementName, int index, int sequence) {
		try {
			SdkManager.getInstance(context).playAd(placementName, index, sequence);
		} catch (Exception e) {
			Logger.exception(e);
		} catch (Error e) {
			Logger.exception(e);
		}
	}
}
