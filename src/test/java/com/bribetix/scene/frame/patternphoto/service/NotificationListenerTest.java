package com.bribetix.scene.frame.patternphoto.service;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Test
    public void otherAppsNotificationsWithTextBecomeRowsAndATapOpensTheApp() throws Exception {
        Application app = start();
        Robolectric.buildActivity(MainActivity.class).setup();
        startedService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        ComponentName chat = launchable(app, "com.example.chat");
        launchable(app, "com.example.mail");
        post(listener, "com.example.chat", 1, "See you");
        post(listener, "com.example.mail", 2, "Invoice");
        post(listener, "com.example.mail", 3, null);

        RecyclerView list = (RecyclerView) window(LockScreen.class).findViewById(R.id.message_layout);
        list.measure(0, 0);
        list.layout(0, 0, 720, 400);
        assertEquals(2, list.getChildCount());
        // a row shows the notification's large icon rather than the app's
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.message_icon)).getDrawable() instanceof BitmapDrawable);
        list.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(window(LockScreen.class));
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null && !chat.equals(started.getComponent())) {
        }
        assertEquals(chat, started.getComponent());
    }

    private static ComponentName launchable(Application app, String packageName) {
        shadowOf(app.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        return main;
    }

    private static void post(NotificationListener listener, String packageName, int id, String text) {
        Notification notification = new Notification.Builder(listener, "chat").setContentTitle("Ann")
                .setContentText(text).setSmallIcon(R.drawable.update_icon)
                .setLargeIcon(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).build();
        listener.onNotificationPosted(new StatusBarNotification(packageName, packageName, id, null, 0, 0,
                notification, Process.myUserHandle(), null, 0));
        ShadowLooper.idleMainLooper();
    }
}
