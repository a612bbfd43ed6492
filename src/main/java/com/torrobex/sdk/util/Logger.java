/*
 * Static logging helpers for the SDK, gated on SdkConfig.DEBUG and, for verbose messages, on the
 * flag set by setVerbose.
 */
package com.torrobex.sdk.util;

import com.torrobex.sdk.config.SdkConfig;

public class Logger {

    private static String TAG = "<tag unset>";
    private static boolean verbose = false;

    public static void setVerbose(boolean b) { verbose = b; }

    /**
     * Errors are logged with their stack trace only when DEBUG is set; setVerbose has no effect
     * here.
     */
    public static void logError(Throwable t) {
        if(SdkConfig.DEBUG) {
            android.util.Log.e(TAG, t.toString(), t);
        }
    }

    public static void logVerbose(String tag, String msg, Object... args) {
        // DEBUG logs under the fixed TAG. Otherwise verbose mode logs under the caller's tag with
        // an "[Torrobex]tag@" prefix.
        if (SdkConfig.DEBUG) {
            android.util.Log.v(TAG, format(msg, args));
        } else if(verbose){
            android.util.Log.v(tag, "[Torrobex]" + tag + "@" + format(msg, args));
        }
    }

    private final static String format(String msg, Object... args) {
        // With no arguments the message is returned as is, so a literal "%" in it never reaches
        // String.format.
        if (args == null || args.length < 1) {
            return msg;
        }
        return String.format(msg, args);
    }
}
