/*
 * Builds a string table of device, app, locale and network values from ActionParams, which
 * getMacro then looks up by key. populate fills the table once at construction and can be called
 * again to refresh it. CACHEBUSTER and NOW are not stored; they are computed from the server clock
 * on every lookup. Missing keys and null values both come back as "".
 */
package com.elderix.sdk.adnetwork;

import android.content.Context;

import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.log.DeviceInfo;
import com.elderix.sdk.log.DeviceInfo2;
import com.elderix.sdk.log.Logger;
import com.elderix.sdk.log.ServerClock;
import com.elderix.sdk.ratio.ActionParams;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

public class MacroResolver {
    private ServerClock clock;
    private Map<String, String> macros;
    private static final Set<String> DYNAMIC_MACROS = new HashSet<String>(Arrays.asList("CACHEBUSTER", "NOW"));

    public MacroResolver(ActionParams actionParams) {
        clock = actionParams.getServerClock();

        macros = new HashMap<String, String>();
        populate(actionParams);
    }

    /**
     * The map is never cleared, so a key set by an earlier call but skipped now (GEO_GROUP_ID,
     * GEO_ID, IP, IPV6) keeps its old value.
     */
    public void populate(ActionParams actionParams) {
        Context context = actionParams.getContext();

        putMacro("CRYSTAL_ID", DeviceInfo2.getCrystalId(context));
        putMacro("DEVICE_ID", actionParams.getDeviceId());
        putMacro("SDK_VERSION", String.valueOf(BuildConfig.SDK_VERSION));
        putMacro("TEST_MODE", actionParams.isTestMode() ? "Y" : "N");
        putMacro("APP_VERSION", DeviceInfo2.getAppVersion(context));
        putMacro("OS_TYPE", "0");
        putMacro("OS_VERSION", DeviceInfo2.getOsVersion());
        // Model and manufacturer are trimmed and lower-cased; the _ENC variants are the same text
        // URL-encoded as UTF-8, and an encoding failure only logs and leaves that key unset.
        putMacro("DEVICE_MODEL", DeviceInfo2.getDeviceModel().trim().toLowerCase());
        putMacro("MANUFACTURER", DeviceInfo2.getManufacturer().trim().toLowerCase());
        try {
            putMacro("DEVICE_MODEL_ENC", URLEncoder.encode(DeviceInfo2.getDeviceModel().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger.exception(e);
        }
        try {
            putMacro("MANUFACTURER_ENC", URLEncoder.encode(DeviceInfo2.getManufacturer().trim().toLowerCase(), "UTF-8"));
        } catch (Exception e) {
            Logger.exception(e);
        }
        putMacro("SCREEN_WIDTH", String.valueOf(DeviceInfo.getScreenWidth()));
        putMacro("SCREEN_HEIGHT", String.valueOf(DeviceInfo.getScreenHeight()));
        putMacro("IDFA", actionParams.getAdvertisingId());
        putMacro("IDFA_MD5", actionParams.getAdvertisingIdMd5());
        putMacro("ANDROID_ID", actionParams.getAndroidId());
        putMacro("ANDROID_ID_MD5", actionParams.getAndroidIdMd5());
        putMacro("DNT", actionParams.isDoNotTrack() ? "1" : "0");
        // 2 for tablets, 1 otherwise.
        putMacro("DEVICE_TYPE", String.valueOf(DeviceInfo.isTablet() ? 2 : 1));
        putMacro("MOBILE_CODE", DeviceInfo2.getMobileCode(context));
        putMacro("LANGUAGE2", Locale.getDefault().getLanguage().trim().toLowerCase());
        // getISO3Language and getISO3Country throw MissingResourceException when no three-letter
        // code exists; the key is then set to "".
        try {
            putMacro("LANGUAGE3", Locale.getDefault().getISO3Language().trim().toLowerCase());
        } catch (MissingResourceException e) {
            putMacro("LANGUAGE3", "");
        }
        putMacro("COUNTRY2", Locale.getDefault().getCountry().trim().toLowerCase());
        try {
            putMacro("COUNTRY3", Locale.getDefault().getISO3Country().trim().toLowerCase());
        } catch (MissingResourceException e) {
            putMacro("COUNTRY3", "");
        }
        putMacro("CONNECTION_TYPE", "0");
        // GEO_GROUP_ID and GEO_ID are set together, only when a geo group id is present.
        if (actionParams.getGeoGroupId() != null) {
            putMacro("GEO_GROUP_ID", actionParams.getGeoGroupId());
            putMacro("GEO_ID", String.valueOf(actionParams.getGeoId()));
        }
        if (actionParams.getIp() != null) {
            putMacro("IP", actionParams.getIp());
        }
        if (actionParams.getIpv6() != null) {
            putMacro("IPV6", actionParams.getIpv6());
        }
    }

    private String computeDynamicMacro(String key) {
        // Both keys return the server time as a decimal string; any other key gives "".
        return key.equals("CACHEBUSTER") ?
            String.valueOf(clock.getServerTime()) :
            key.equals("NOW") ?
                String.valueOf(clock.getServerTime()) :
                "";
    }

    public String getMacro(String key) {
        // Never returns null: dynamic keys are computed, stored keys hold "" in place of null, and
        // unknown keys give "".
        return DYNAMIC_MACROS.contains(key) ?
                computeDynamicMacro(key) :
                (macros.containsKey(key) ?
                        macros.get(key) :
                        "");
    }

    public void putMacro(String key, String value) {
        macros.put(key, value == null ? "" : value);
    }
}
