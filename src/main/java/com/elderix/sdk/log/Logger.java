/*
 * Writes to Android's log with the caller's class, method and line number added in front of each
 * message. Output only happens when SdkConfig.DEBUG_MODE is set and the current level allows it,
 * and the level starts at OFF. When the level is V and the build type is GLOBAL_PRODUCTION, debug,
 * warn, error and exception all print at verbose. logWithTag is the only path that can print when
 * DEBUG_MODE is off.
 */
package com.elderix.sdk.log;

import android.util.Log;

import com.elderix.sdk.config2.BuildConfig;
import com.elderix.sdk.config2.SdkConfig;

public class Logger {

    /**
     * A message prints when the current level's value is at most the message's value. With level W
     * (4), debug (needs at most 2) is dropped, while warn (4) and error (5) print. VL (6) and OFF
     * (7) silence all of these.
     */
    public enum LogLevel {
        V(1),

        /// Debug
        D(2),

        /// Information
        I(3),

        /// Warning
        W(4),

        /// Error
        E(5),

        /// 提供終端用戶發生log
        VL(6),

        /// turn off logging
        OFF(7);

        private int value;
        private LogLevel(int value) {
            this.value = value;
        }
        int getValue() {
            return this.value;
        }
    };

    /**
     * This tag is shared by every call except the non-debug branch of logWithTag, which uses its
     * own tag argument.
     */
    public static String tag = "<tag unset>";

    /// 目前的log level
    private static LogLevel level = LogLevel.OFF;

    private static CallerInfo getCallerInfo() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // Index 5 counts past the stack-query frames, getCallerInfo, buildMessage and the public
        // logging method, which leaves the code that called Logger. Shorter stacks fall back to
        // the last frame.
        final int caller = stackTraceElements.length >= 6 ? 5 : stackTraceElements.length - 1;

        StackTraceElement stackTraceElement = stackTraceElements[caller];
        return new CallerInfo(stackTraceElement);
    }

    private static final String buildMessage(String msg, Object... args) {
        // Formatting is skipped when there are no args, so a message containing "%" with no args
        // is logged as written. The result reads like "DataPaths.init@41: text".
        if (args != null && args.length > 0)
            msg = String.format(msg, args);

        CallerInfo ci = getCallerInfo();
        StringBuilder stringBuilder = (new StringBuilder(ci.className)).append(".").append(ci.methodName).append("@").append(ci.lineNumber).append(": ").append(msg);

        return stringBuilder.toString();
    }

    /**
     * "com.elderix.sdk.log.DataPaths" becomes "DataPaths". A name without a dot is returned
     * unchanged.
     */
    private static String stripPackage(String className) {
        int idx = className.lastIndexOf(".");
        if (idx != -1) {
            className = className.substring( idx + 1 );
        }

        return className;
    }

    public static void setLevel(LogLevel logLevel)
    {
        level = logLevel;
    }

    public static void setTag(String tag) {
        Logger.tag = tag;
    }

    public static void debug(String msg, Object... args)
    {
        if( SdkConfig.DEBUG_MODE && level.getValue() <= LogLevel.D.getValue() ) {
            msg = buildMessage(msg, args);

            if( level.getValue() == LogLevel.V.getValue() && BuildConfig.BUILD_TYPE == BuildConfig.BuildType.GLOBAL_PRODUCTION) {
                Log.v(Logger.tag, msg);
            }
            else
                Log.d(Logger.tag, msg);
        }
    }

    public static void warn(String msg, Object... args)
    {
        if( SdkConfig.DEBUG_MODE && level.getValue() <= LogLevel.W.getValue() ) {
            msg = buildMessage(msg, args);

            if( level.getValue() == LogLevel.V.getValue() && BuildConfig.BUILD_TYPE == BuildConfig.BuildType.GLOBAL_PRODUCTION) {
                Log.v(Logger.tag, msg);
            }
            else
                Log.w(Logger.tag, msg);
        }
    }

    /**
     * The throwable is passed to Log.e so its stack trace is printed, except in the verbose
     * branch, which logs only its toString.
     */
    public static void exception(Throwable t)
    {
        if( SdkConfig.DEBUG_MODE && level.getValue() <= LogLevel.E.getValue() ) {
            String msg = buildMessage("%s", t.toString());

            if( level.getValue() == LogLevel.V.getValue() && BuildConfig.BUILD_TYPE == BuildConfig.BuildType.GLOBAL_PRODUCTION) {
                Log.v(Logger.tag, msg);
            }
            else
                Log.e(Logger.tag, msg, t);
        }
    }

    public static void error(String msg, Object... args)
    {
        if( SdkConfig.DEBUG_MODE && level.getValue() <= LogLevel.E.getValue() ) {
            msg = buildMessage(msg, args);

            if( level.getValue() == LogLevel.V.getValue() && BuildConfig.BUILD_TYPE == BuildConfig.BuildType.GLOBAL_PRODUCTION) {
                Log.v(Logger.tag, msg);
            }
            else
                Log.e(Logger.tag, msg);
        }
    }

    private static class CallerInfo {
        String className;
        String methodName;
        int lineNumber;

        CallerInfo(StackTraceElement stackTraceElement) {
            this.className  = stripPackage( stackTraceElement.getClassName() );
            this.methodName = stackTraceElement.getMethodName();
            this.lineNumber = stackTraceElement.getLineNumber();
        }
    }

    /**
     * Calls buildMessage directly, like the other public methods, so the stack offset in
     * getCallerInfo still finds the real caller.
     */
    public static void logWithTag(String tag, String msg, Object... args) {
        // In debug builds this prints at verbose under the shared tag, whatever the current level.
        if( SdkConfig.DEBUG_MODE ) {
            msg = buildMessage(msg, args);
            Log.v(Logger.tag, msg);
        }
        else if (Logger.level.getValue() <= LogLevel.VL.getValue()) {
            if(args != null && args.length > 0)
                msg = String.format(msg, args);

            msg = "[Torrobex]" + tag + "@" + msg;

            Log.v(tag, msg);
        }
    }
}
