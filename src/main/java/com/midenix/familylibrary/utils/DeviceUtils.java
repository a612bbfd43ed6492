/*
 * Reads device and app properties: the Android ID, the app's version code, the configured locale
 * and a two-letter country code. Every method catches any exception and returns a fixed fallback
 * ("" or -1), so callers cannot tell a failure from an absent value.
 */
package com.midenix.familylibrary.utils;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

public class DeviceUtils {

    @SuppressLint("DefaultLocale")
    public static String getAndroidId(Context context) {
        try {
            // A null setting makes toLowerCase throw, and the catch returns ""; the lint
            // suppression covers lowercasing with the default locale.
            return Settings.Secure.getString(context.getContentResolver(), "android_id").toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            int i = -1;
            if (context != null) {
                // The ComponentName only supplies the context's package name; a null context or
                // failed lookup yields -1.
                ComponentName componentName = new ComponentName(context, context.getClass());
                i = context.getPackageManager().getPackageInfo(componentName.getPackageName(), 0).versionCode;
            }
            return i;
        } catch (Exception ex) {
            return -1;
        }
    }





    /**
     * The locale the app shows, language and country: "en_US".
     */
    public static String getLocale(Context context) {
        try {
            return context.getResources().getConfiguration().locale.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取国家码
     */
    public static String getSimCountryCode(Context context) {
        try {
            String str = "";
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            //获取SIM所在的国家code
            String cn = telephonyManager.getSimCountryIso();
            // The SIM code counts only with exactly two characters. Otherwise CDMA phones return
            // "" without a network fallback, and other phones try the network ISO under the same
            // rule. Locale.US keeps lowercasing independent of the device language.
            if ((cn != null) && (cn.length() == 2)) {
                str = cn.toLowerCase(Locale.US);
            } else {
                if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                    return str;
                }
                String nc = telephonyManager.getNetworkCountryIso();
                if ((nc != null) && (nc.length() == 2)) {
                    return nc.toLowerCase(Locale.US);
                }
                return "";
            }
            return str;
        } catch (Exception e) {
            return "";
        }
    }
}
