/*
 * Builds a Volley cache entry from a network response, but first overwrites the response's
 * Cache-Control with a 24-hour max-age and its Expires with a value derived from the server Date.
 * The directive parsing that follows therefore reads these forced values rather than the server's.
 * The parsed max-age, stale-while-revalidate and revalidate flags set the soft and hard expiry
 * times, both measured from the local clock. Date, Last-Modified and ETag are copied into the
 * entry along with the rewritten header map.
 */
package com.bribetix.scene.frame.patternphoto.http;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Date;
import java.util.Map;

import org.apache.http.impl.cookie.DateUtils;

public class CacheHeaderParser extends HttpHeaderParser{

    /**
     * Extracts a {@link Cache.Entry} from a {@link NetworkResponse}.
     * @param response The network response to parse headers from
     * @return a cache entry for the given response, or null if the response is not cacheable.
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        // Expiry times are offsets from this local time, not from the server Date.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;

        // Each timestamp stays 0 when its header is absent.
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = parseDateAsEpoch(headerValue);
        }

        /**
         * always cache for 24 hours, overriding the server's headers;
         * Expires is set one hour past the server date
         */
        final long CACHED_MAX_AGE = 24 * 60 * 60;
        // Writing into response.headers changes the same map that is later stored as the entry's
        // responseHeaders, so cached entries carry these forced values.
        headers.put("Cache-Control", "max-age=" + CACHED_MAX_AGE);
        // With no Date header serverDate is 0, so Expires becomes one hour after the epoch.
        headers.put("Expires", DateUtils.formatDate(new Date(serverDate + 60 * 60 * 1000), "EEE, dd MMM yyyy HH:mm:ss zzz"));

        headerValue = headers.get("Cache-Control");
        if (headerValue != null) {
            hasCacheControl = true;
            String[] tokens = headerValue.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String token = tokens[i].trim();
                // no-cache or no-store makes the response uncacheable and returns null; after the
                // overwrite above the header holds only the max-age token.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // 8 is the length of "max-age="; a malformed number leaves maxAge at 0.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (Exception e) {
                    }
                } else if (token.startsWith("stale-while-revalidate=")) {
                    try {
                        // 23 is the length of "stale-while-revalidate="; a malformed number leaves
                        // the value at 0.
                        staleWhileRevalidate = Long.parseLong(token.substring(23));
                    } catch (Exception e) {
                    }
                } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                    mustRevalidate = true;
                }
            }
        }

        headerValue = headers.get("Expires");
        if (headerValue != null) {
            serverExpires = parseDateAsEpoch(headerValue);
        }

        headerValue = headers.get("Last-Modified");
        if (headerValue != null) {
            lastModified = parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        if (hasCacheControl) {
            // With the forced max-age of 86400 seconds, softExpire is now + 86,400,000 ms, and
            // with no stale-while-revalidate or must-revalidate token finalExpire equals it.
            softExpire = now + maxAge * 1000;
            finalExpire = mustRevalidate ? softExpire : softExpire + staleWhileRevalidate
                    * 1000;
        } else if (serverDate > 0 && serverExpires >= serverDate) {
            // Default semantic for Expire header in HTTP specification is softExpire.
            softExpire = now + (serverExpires - serverDate);
            finalExpire = softExpire;
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        entry.responseHeaders = headers;

        return entry;
    }


}
