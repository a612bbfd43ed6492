package com.bribetix.scene.frame.patternphoto.util;

import android.content.Context;
import android.content.Intent;

import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

/**
 * Brings the lock screen up to date after the lock style was saved: the shared config takes the
 * saved styles, and the lock screen drops its cached style pictures (CHANGE_ACTION).
 */
public class LockRefresher {

    public static void refresh(Context context, LockStyleConfig config, int unlockStyle, int mainScreenStyle,
                               ScreenConfig screen, float scale) {
        config.unlockStyle = unlockStyle;
        config.mainScreenStyle = mainScreenStyle;
        Intent intent = new Intent(Constants.CHANGE_ACTION);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
