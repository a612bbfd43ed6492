package com.bribetix.scene.frame.patternphoto.service;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.bribetix.scene.frame.patternphoto.util.Constants;

/**
 * Hands each posted notification to the lock screen (SHOW_NOTIFICATION_ACTION, read by
 * LockScreenController's receiver); LockerUtils.isNotificationListenerEnabled looks for it.
 */
public class NotificationListener extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        Bundle extras = notification.extras;
        Intent intent = new Intent(Constants.SHOW_NOTIFICATION_ACTION);
        intent.setPackage(getPackageName());
        intent.putExtra("EXTRA_TITLE", text(extras.getCharSequence(Notification.EXTRA_TITLE)));
        intent.putExtra("EXTRA_CONTENT_TEXT", text(extras.getCharSequence(Notification.EXTRA_TEXT)));
        intent.putExtra("EXTRA_PKGNAME", sbn.getPackageName());
        // one lock-screen row per notification of an app
        intent.putExtra("EXTRA_PKGNAME_ID", sbn.getPackageName() + ":" + sbn.getId());
        intent.putExtra("EXTRA_ID", sbn.getId());
        Bitmap icon = notification.largeIcon;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.putExtra("EXTRA_KEY", sbn.getKey());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notification.getLargeIcon() != null) {
            Drawable drawable = notification.getLargeIcon().loadDrawable(this);
            if (drawable instanceof BitmapDrawable) {
                icon = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        if (icon != null) {
            intent.putExtra("EXTRA_ICON_BITMAP", icon);
        }
        sendBroadcast(intent);
    }

    private static String text(CharSequence text) {
        return text == null ? null : text.toString();
    }
}
