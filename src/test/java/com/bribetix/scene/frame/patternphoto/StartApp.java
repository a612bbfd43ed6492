package com.bribetix.scene.frame.patternphoto;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the start command (see README). Runs the app in Robolectric as Android does, the
 * application from the manifest and then the launcher activity (or the activity named by
 * -Dactivity=...), and writes a picture of its screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.bribetix.scene.frame.patternphoto.activity.MainActivity");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(name);
        StandInServer server = new StandInServer();
        server.route();
        // Android's status bar, which Robolectric leaves out unless asked (its SystemUi is package-private).
        Class<?> ui = Class.forName("org.robolectric.shadows.SystemUi");
        Method get = ui.getMethod("systemUiForDefaultDisplay");
        Method set = ui.getMethod("setStatusBarBehavior", Class.forName(ui.getName() + "$StatusBarBehavior"));
        Field standard = ui.getField("STANDARD_STATUS_BAR");
        AccessibleObject.setAccessible(new AccessibleObject[] {get, set, standard}, true);
        set.invoke(get.invoke(null), standard.get(null));
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        // Screens that fetch from the stand-in servers get a moment to fill.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + name + "; its screen is in " + out.getAbsolutePath());
    }
}
