package com.bribetix.scene.frame.patternphoto.lockscreen;

import static com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperStorage;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.ShuffleWallpaperLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShuffleWallpaperTest {
    private final StandInServer server = new StandInServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        server.route();
        app = start();
        // Glide would scale the server's 4x4 wallpaper up to the 720x1280 target, and Robolectric
        // encodes a bitmap that size too slowly for the save's one-second timeout
        Glide.with(app).applyDefaultRequestOptions(new RequestOptions().downsample(DownsampleStrategy.NONE));
        startService();
        send(new Intent(Intent.ACTION_SCREEN_OFF));
    }

    @After
    public void tearDown() {
        Glide.with(app).setDefaultRequestOptions(new RequestOptions());
        server.stop();
    }

    /** Runs the main looper 16 ms at a time (animations, posts) while the background work answers. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void shuffleSavesTheWallpaperAndItsThumbnailAndBroadcastsIt() throws Exception {
        final LockScreen overlay = window(LockScreen.class);
        send(new Intent(Constants.SHUFFLE_WALLPAPER).putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 0)
                .putExtra("EXTRA_ACTION_SHUFFLE_IMAGE_TOP", 1100));
        final ShuffleWallpaperLayout shuffle = (ShuffleWallpaperLayout) overlay.getChildAt(overlay.getChildCount() - 1);
        overlay.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        overlay.layout(0, 0, 720, 1280);

        runUntil(() -> shuffle.findViewById(R.id.result_layout).getVisibility() == View.VISIBLE);
        shuffle.findViewById(R.id.download).performClick();
        runUntil(() -> lastBroadcast("WALLPAPER_DOWNLOAD_RECEIVE") != null);

        String small = lastBroadcast("WALLPAPER_DOWNLOAD_RECEIVE").getStringExtra("DOWNLOAD_FILENAME");
        String fileName = small.substring(small.lastIndexOf('/') + 1);
        assertTrue(new File(small).length() > 0);
        assertTrue(new File(WallpaperStorage.resolveDownloadPath(app, fileName)).length() > 0);
        assertEquals(small, new SettingsStore(app).getString("NEW_WALLPAPER_FILE", ""));
        // closing posts the download record and takes the shuffle layout off the lock screen
        Intent record = lastBroadcast(Constants.SHUFFLE_WALLPAPER);
        assertEquals(1, record.getIntExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", -1));
        assertTrue(overlay.indexOfChild(shuffle) < 0);
    }
}
