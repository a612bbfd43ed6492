/*
 * Checks whether a package is installed, launches it, and opens a store listing for an app.
 * openAppStore uses isAppInstalled to look for the store package. If it is present, openAppStore
 * targets that package's activity with a market-scheme URI. If it is absent, or starting it throws
 * ActivityNotFoundException, openWebStore opens a web URI instead. buildStoreUri picks the URI for
 * both paths, and a non-empty caller url always wins.
 */
package com.midenix.familylibrary.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class AppUtils {


    /**
     * return whether target app is installed
     * 判断APP是否安装
     *
     * @param packageName 测试APP包名
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // An unknown package surfaces as NameNotFoundException rather than a null result and
            // is turned into false by the catch; GET_GIDS only adds group ids to the info.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            if (packageInfo != null) {
                return true;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (ActivityNotFoundException e) {
        }
        return false;
    }

    /**
     * 启动APP
     *
     * @param packageName 启动APP包名
     */
    public static void launchApp(Context context, String packageName) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // Returns null for a package with no launch entry; the failure that follows, like
            // ActivityNotFoundException, is caught and ignored, so callers get no failure signal.
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ae) {

        } catch (NullPointerException ne) {

        }
    }

    /**
     * Launches the market with the given package name
     *
     * @param url         优先打开的链接
     * @param packageName APP包名
     */
    public static void openAppStore(Context context, String url, String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (isAppInstalled(context, "com.android.vending")) {
                Uri uri = buildStoreUri(url, packageName, false);
                intent.setData(uri);
                // Naming the class sends the intent straight to that activity; if it is absent,
                // startActivity throws and the catch falls back to the web URI.
                intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                context.startActivity(intent);
            } else {
                openWebStore(context, url, packageName);
            }
        } catch (ActivityNotFoundException e) {
            openWebStore(context, url, packageName);
        }

    }

    /**
     * 打开外部链接
     */
    private static void openWebStore(Context context, String url, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = buildStoreUri(url, packageName, true);
        intent.setData(uri);
        // When nothing resolves the web URI, nothing is started and no exception reaches the
        // caller.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 构建商店链接：优先使用给定链接，否则按包名生成网页或市场链接
     */
    private static Uri buildStoreUri(String url, String packageName, boolean useWeb) {

        String s = url;

        if (!TextUtils.isEmpty(url)) {
            s = Uri.parse(url).toString();
        } else if (useWeb) {
            s = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName).toString();
        } else {
            s = Uri.parse("market://details?id=" + packageName).toString();
        }
        return Uri.parse(s);

    }
}
