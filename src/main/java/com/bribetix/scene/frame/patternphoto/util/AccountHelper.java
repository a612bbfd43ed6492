package com.bribetix.scene.frame.patternphoto.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The Google account that can open the lock screen when every password is forgotten, and the flag
 * that a check of its credentials is under way (the lock screen comes back once it ends).
 */
public class AccountHelper {
    private static final String LOGIN_PENDING = "GOOGLE_ACCOUNT_LOGIN";

    /** The first Google account on the device, or null. */
    public static Account getAccount(Context context) {
        try {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            return accounts.length > 0 ? accounts[0] : null;
        } catch (SecurityException e) {
            return null;
        }
    }

    public static void setAccountFlag(Context context) {
        new SettingsStore(context).putBoolean(LOGIN_PENDING, true);
    }

    public static void clearAccountFlag(Context context) {
        new SettingsStore(context).putBoolean(LOGIN_PENDING, false);
    }

    /** No credentials check is waiting for the lock screen to come back. */
    public static boolean isLoginHandled(Context context) {
        return !new SettingsStore(context).getBoolean(LOGIN_PENDING, false);
    }

    public static void markLoginHandled(Context context) {
        clearAccountFlag(context);
    }
}
