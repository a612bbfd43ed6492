/*
 * Shows toasts through one shared throttle: a call is dropped, not queued, unless enabled is true
 * and more than 3 seconds have passed since the last toast shown by either method. Resource toasts
 * are short and text toasts are long.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	public static boolean enabled = true;

	/**
	 * Shared by both show methods, so a text toast also blocks a resource toast.
	 */
	private static long lastToastTime = 0;

	public static void showToast(Context context, int resId) {
		showResToast(context, resId, Toast.LENGTH_SHORT);
	}

    public static void showToastText(Context context, CharSequence text) {
        showToastWithDuration(context, text, Toast.LENGTH_LONG);
    }

    private static void showToastWithDuration(Context context, CharSequence text, int duration) {
        long currentTime = System.currentTimeMillis();
        // 限制toast的显示频率
        if (enabled && currentTime - lastToastTime > 3000) {
            lastToastTime = currentTime;

            Toast.makeText(context, text, duration).show();
        }
    }

	private static void showResToast(Context context, int resId, int duration) {
		long currentTime = System.currentTimeMillis();
		// 限制toast的显示频率
		if (enabled && currentTime - lastToastTime > 3000) {
			lastToastTime = currentTime;

			Toast.makeText(context, resId, duration).show();
		}
	}

}
