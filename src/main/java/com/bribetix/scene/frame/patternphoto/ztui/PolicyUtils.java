package com.bribetix.scene.frame.patternphoto.ztui;

import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bribetix.scene.frame.patternphoto.LockerApplication;

import java.lang.reflect.Method;

/**
 * What the system and the ROM allow the locker: the overlay permission it draws with, the extra
 * set-up MIUI and other restricted ROMs ask for (the guide in SetMIUIActivity), and the device
 * policy and secure keyguard it must not work around.
 */
public class PolicyUtils {

    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getMethod("get", String.class);
            return (String) m.invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }

    /** MIUI's version number (V5 gives 5), 0 on other ROMs. */
    private static int miuiVersion() {
        String name = systemProperty("ro.miui.ui.version.name");
        if (name != null && name.startsWith("V")) {
            try {
                return Integer.parseInt(name.substring(1));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean isMiuiOldVersion() {
        int version = miuiVersion();
        return version > 0 && version < 6;
    }

    public static boolean isMiuiNewVersion() {
        return miuiVersion() >= 6;
    }

    /** MIUI keeps its own switch for windows over other apps. */
    public static boolean isRestrictedRom() {
        return miuiVersion() > 0;
    }

    /** EMUI also stops apps from starting on their own until the user allows it. */
    public static boolean isCustomRom() {
        String emui = systemProperty("ro.build.version.emui");
        return emui != null && emui.length() > 0;
    }

    /** Android itself asks for the overlay permission from 6.0 on. */
    public static boolean needsPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean needsExtraPermission() {
        return isRestrictedRom() || isCustomRom();
    }

    /** Whether the locker may draw over other apps. */
    public static boolean hasPermission(Context context) {
        return !needsPermission() || Settings.canDrawOverlays(context);
    }

    public static boolean isPermissionGranted(Context context) {
        return hasPermission(context);
    }

    public static boolean isSetupDone(Context context) {
        return hasPermission(context);
    }

    /** The permission guide is due: the overlay permission is still missing. */
    public static boolean isGuideRequired(Context context) {
        return !hasPermission(context);
    }

    public static boolean needsSetup(Context context) {
        return isGuideRequired(context);
    }

    /** A secure system keyguard can't be dismissed by the locker. */
    public static boolean isPolicyActive(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardSecure();
    }

    /** The device policy turned the camera off. */
    public static boolean isPolicyEnforced() {
        DevicePolicyManager dpm = (DevicePolicyManager) LockerApplication.getInstance()
                .getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.getCameraDisabled(null);
    }

    /** The device policy turned lock-screen features off. */
    public static boolean isLockDisabled(Context context) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.getKeyguardDisabledFeatures(null)
                == DevicePolicyManager.KEYGUARD_DISABLE_FEATURES_ALL;
    }
}
