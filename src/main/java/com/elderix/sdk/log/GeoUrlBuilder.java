package com.elderix.sdk.log;

import com.elderix.sdk.engine.SdkManager2;
import com.elderix.sdk.ratio.ActionParams;

import java.util.Locale;

public class GeoUrlBuilder {
    /**
     * Returns null when the manager, its context, the params or the endpoint is missing.
     */
    public static String buildGeoUrl(SdkManager2 sdkManager, ActionParams actionParams) {
        String geoUrl = null;
        if (sdkManager == null || sdkManager.getContext() == null || actionParams == null) {
            return geoUrl;
        }

        geoUrl = actionParams.getGeoEndpoint();
        if (geoUrl == null) {
            return geoUrl;
        }
        double[] latLong = DeviceUtils.getLocation(sdkManager.getContext());
        if (latLong != null) {
            // %f gives six decimals in the US locale, e.g. 25.5 becomes 25.500000.
            geoUrl = String.format(Locale.US, "%s?lat=%f&long=%f", geoUrl, latLong[0], latLong[1]);
        }
        if (sdkManager == null || sdkManager.getAdSession() == null) {
            return geoUrl;
        }
        sdkManager.getAdSession().sendTrace(String.format("GeoEndpoint = %s", geoUrl));
        return geoUrl;
    }
}
