/*
 * Static helpers that keep no state: turning milliseconds into a days, hours, minutes and seconds
 * string, wrapping text in size and colour spans, checking connectivity, picking a lower-case
 * country code, hashing the Android ID, comparing timestamps with now, small conversions and
 * parsing, and showing a prompt dialog whose button calls LockerUtils.openLockerMarketPage.
 * formatDuration builds on padTwoDigits, and the country and ID helpers finish with
 * removeWhitespace.
 */
package com.bribetix.scene.frame.patternphoto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;

import java.security.MessageDigest;
import java.util.Locale;

public class CommonUtils {
    /**
     * Negative input is clamped to zero and the rest is floored to whole seconds, then split
     * greedily. For example, 90061500 ms gives 90061 s, then 1 day leaving 5661, 1 hour leaving
     * 2061, and 34 minutes leaving 21 seconds, formatted as 01, 01, 34, 21 into
     * R.string.count_days.
     */
    public static String formatDuration(Context context, double millis) {
        if(millis < 0) {
            millis = 0;
        }

        StringBuilder builder = new StringBuilder();
        int seconds = ((int)Math.floor(millis / 1000));
        int days = 0;
        if(seconds >= 86400) {
            days = (seconds / 86400);
            seconds -= 86400 * days;
        }

        int hours = 0;
        if(seconds >= 3600) {
            hours = (seconds / 3600);
            seconds -= 3600 * hours;
        }

        int minutes = 0;
        if(seconds >= 60) {
            minutes = (seconds / 60);
            seconds -= minutes * 60;
        }

        return builder.append(context.getString(R.string.count_days, CommonUtils.padTwoDigits(days), CommonUtils.padTwoDigits(hours), CommonUtils.padTwoDigits(minutes), CommonUtils.padTwoDigits(seconds))).toString();
    }

    /**
     * Pads to at least two digits: 7 gives "07" while 123 stays "123", so day counts above 99
     * widen the result.
     */
    public static String padTwoDigits(int value) {
        return String.format("%02d", Integer.valueOf(value));
    }

    /**
     * Empty text comes back as the plain string; otherwise one colour span with flag 33
     * (SPAN_EXCLUSIVE_EXCLUSIVE) covers every character.
     */
    public static CharSequence getColoredString(Context context, int stringRes, int colorRes) {
        CharSequence text = context.getString(stringRes);
        int color = context.getResources().getColor(colorRes);
        int length = text.length();
        if(length > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(new ForegroundColorSpan(color), 0, length, 33);
            text = builder;
        }
        return text;
    }

    /**
     * Adds an absolute pixel size to the colour; flag 18 is SPAN_INCLUSIVE_INCLUSIVE, so text
     * inserted at either edge inherits both spans.
     */
    public static CharSequence applySizeAndColor(Context context, String text, float textSize, int color) {
        CharSequence result = text;
        int length = text.length();
        if(length > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text);
            builder.setSpan(new AbsoluteSizeSpan(((int)textSize)), 0, length, 18);
            builder.setSpan(new ForegroundColorSpan(color), 0, length, 18);
            result = builder;
        }
        return result;
    }

    /**
     * Sizes characters by their distance from the end. The last character and the 5th, 9th and
     * 13th from the end get size minus 4, while the two characters before each of them, and
     * everything before the 13th from the end, get full size; colour covers everything. For "01d
     * 02h 03m 04s" (15 characters) the digit pairs are full size, d/h/m/s are smaller and the
     * spaces get no size span. Non-empty text needs at least 13 characters, or the offsets go
     * negative.
     */
    public static CharSequence applySizedSpans(Context context, String text, float textSize, int color, int spanFlags) {
        CharSequence result = text;
        int length = text.length();
        if(length > 0) {
            int size = ((int)textSize);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(text);
            builder.setSpan(new AbsoluteSizeSpan(size - 4), length - 1, length, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size - 4), length - 5, length - 4, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size - 4), length - 9, length - 8, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size - 4), length - 13, length - 12, spanFlags);

            builder.setSpan(new AbsoluteSizeSpan(size), length - 3, length - 1, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size), length - 7, length - 5, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size), length - 11, length - 9, spanFlags);
            builder.setSpan(new AbsoluteSizeSpan(size), 0, length - 13, spanFlags);

            builder.setSpan(new ForegroundColorSpan(color), 0, length, spanFlags);
            result = builder;
        }

        return result;
    }

    /**
     * No active network, a network reported unavailable, or any exception while querying all give
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available;
        try
        {
            NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService("connectivity")).getActiveNetworkInfo();

            available = true;
            if(networkInfo == null || !networkInfo.isAvailable()) {
                available = false;
            }

        }
        catch(Exception e)
        {
            e.printStackTrace();

            available = false;
        }

        return available;
    }
    /**
     * Tries, in order: a two-letter SIM country, "us" for CDMA phones, a two-letter network
     * country, then "us"; any exception also gives "us". At the end the result is lower-cased and
     * stripped of whitespace.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tEl;
        String countryCode;

        try {
            tEl = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);

            countryCode = tEl.getSimCountryIso();

            if ((countryCode != null)
                    && (countryCode.length() == 2)) {
                countryCode = countryCode.toLowerCase(Locale.US);
            } else if (tEl.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
                countryCode = "us";
            } else {
                countryCode = tEl.getNetworkCountryIso();
                if ((countryCode != null)
                        && (countryCode.length() == 2)) {
                    countryCode = countryCode.toLowerCase(Locale.US);
                } else {
                    countryCode = "us";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            countryCode = "us";
        }
        // The configuration locale's country is read only when the steps above leave an empty
        // string.
        if (TextUtils.isEmpty(countryCode)) {
            try {
                countryCode = context.getResources().getConfiguration().locale.getCountry();
            } catch (Exception ex) {
                countryCode = "us";
            }
        }
        return removeWhitespace(countryCode.toLowerCase());
    }

    public static String removeWhitespace(final String str) {
        return str.replaceAll("\\s", "").trim();
    }

    /**
     * Uses the absolute difference, so a time more than one hour in the future also counts as
     * stale; isDiffAtLeast is the same check with a threshold chosen by the caller.
     */
    public static boolean isStale(final long lastTimeMillis) {
        long nowTimeMillis = System.currentTimeMillis();
        return (Math.abs(lastTimeMillis - nowTimeMillis) >= 3600000L);
    }

    /**
     * Returns the SHA-1 of the UTF-8 ANDROID_ID as 40 lower-case hex characters; any failure,
     * including a null ID, returns the empty string.
     */
    public static String getAndroidIdHash(Context context) {
        StringBuilder sb = new StringBuilder();
        String androidId = "";
        try {
            String id = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hashMe = id.getBytes("UTF-8");
            digest.update(hashMe, 0, hashMe.length);
            byte[] hash = digest.digest();
            for (byte b : hash) {
                sb.append(String.format("%02X", b));
            }

            androidId = removeWhitespace(sb.toString()
                    .toLowerCase());
        } catch (Exception e) {
        }

        return androidId;
    }

    /**
     * No absolute value is taken here, so a timestamp in the future counts as within any
     * non-negative window.
     */
    public static boolean isWithinMillis(long timestamp, long millis) {
        long nowTimeMillis = System.currentTimeMillis();
        return nowTimeMillis - timestamp <= millis;
    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo pi;
        try {
            pi = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException ex) {
            return 100;
        }

        return pi.versionCode;
    }

    public static boolean isDiffAtLeast(long timestamp, long maxDiffMillis) {
        final long nowTimeMillis = System.currentTimeMillis();
        return Math.abs(timestamp - nowTimeMillis) >= maxDiffMillis;
    }

    /**
     * Throws NumberFormatException for non-numeric input and rounds half up: "212" gives "100",
     * and "33" gives "1" (0.56 rounded).
     */
    public static String fahrenheitToCelsius(String value) {
        double degree = (Double.valueOf(value) - 32) * 5 / 9;
        return "" + Math.round(degree);
    }


    /**
     * Null or unparseable input returns defaultValue unchanged.
     */
    public static float parseFloatOrDefault(String value, float defaultValue) {
        if (value != null) {
            try {
                defaultValue = Float.parseFloat(value);
            } catch (NumberFormatException e) {
            }
        }
        return defaultValue;
    }


    /**
     * The value is URI-encoded before substitution, so pattern "q=%s" with "a b" gives "q=a%20b".
     */
    public static String formatWith(String pattern, String value) {
        return String.format(pattern, Uri.encode(value));
    }

    /**
     * The product is computed in int before widening to long, so results are exact only up to 596
     * hours.
     */
    public static long hoursToMillis(int hours) {
        return hours * 60 * 60 * 1000;
    }

    /**
     * Does nothing for a finishing activity. Type 1 or 2 picks the message, and other values keep
     * the layout's own text. The apply button opens the market page through LockerUtils and then
     * closes the dialog; touches outside do not cancel it.
     */
    public static void showRecommendDialog(final Activity activity, int type) {
        if (activity.isFinishing()) {
            return;
        }

        View v = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.recommend_download_dialog, null);
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setView(v)
                .create();

        TextView textView = (TextView) v.findViewById(R.id.text_soloLauncher);
        if (type == 1) {
            textView.setText(activity.getString(R.string.update_beautiful_solopro));
        } else if (type == 2) {
            textView.setText(activity.getString(R.string.update_beautiful_solopro_wallpaper));
        }

        View closeButton = v.findViewById(R.id.ad_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        View soloLauncherButton = v.findViewById(R.id.button_apply);
        soloLauncherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockerUtils.openLockerMarketPage(activity);
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
