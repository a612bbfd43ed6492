package com.bribetix.scene.frame.patternphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperOnlineActivity;
import com.bribetix.scene.frame.patternphoto.image.cache.BitmapScaler;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInServer;

/** The blurred wallpaper behind the settings screens, through the wallpaper screen that is built on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurWallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final String background = LockerUtils.getBackgroundPath(app);
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
        clear();
    }

    @After
    public void tearDown() throws Exception {
        Requests.drain();
        server.stop();
    }

    private void clear() {
        BitmapScaler scaler = BitmapScaler.getInstance(app);
        for (String key : new String[] {"KEY_WALLPAPER_BLUR", "KEY_WALLPAPER_BG_BLUR", background,
                "file:///android_asset/wallpaper/default_wallpaper2.png"}) {
            scaler.removeBitmap(key);
        }
        new File(background).delete();
    }

    private void saveBackground(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(background);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    private static int centre(final ImageView view) throws Exception {
        Requests.await(() -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void theBlurredViewShowsTheSavedBackgroundOrElseTheBundledOne() throws Exception {
        saveBackground(Color.RED);
        WallpaperOnlineActivity activity = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
        ImageView blur = activity.findViewById(R.id.background_blur);
        assertEquals(Color.RED, centre(blur));
        assertSame(((BitmapDrawable) blur.getDrawable()).getBitmap(), BitmapScaler.getInstance(app).getBitmap("KEY_WALLPAPER_BLUR"));

        clear();
        activity = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
        assertEquals(Color.rgb(0x28, 0x46, 0x6e), centre((ImageView) activity.findViewById(R.id.background_blur)));
    }

    @Test
    public void withBlurOffThePlainViewShowsItAndAProgressBlursItByRadius() throws Exception {
        saveBackground(Color.GREEN);
        new SettingsStore(app).putBoolean("VISUAL_BLUR", false);
        WallpaperOnlineActivity activity = Robolectric.buildActivity(WallpaperOnlineActivity.class).setup().get();
        ImageView plain = activity.findViewById(R.id.background_bg);
        assertEquals(Color.GREEN, centre(plain));
        assertNull(((ImageView) activity.findViewById(R.id.background_blur)).getDrawable());
        assertNull(BitmapScaler.getInstance(app).getBitmap("KEY_WALLPAPER_BG_BLUR"));

        // progress 35 is radius 3
        activity.setBlurProgress(35);
        Requests.await(() -> BitmapScaler.getInstance(app).getBitmap("KEY_WALLPAPER_BG_BLUR") != null);
        assertSame(BitmapScaler.getInstance(app).getBitmap("KEY_WALLPAPER_BG_BLUR"), ((BitmapDrawable) plain.getDrawable()).getBitmap());
    }
}
