package com.bribetix.scene.frame.patternphoto.activity.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.bribetix.scene.frame.patternphoto.activity.wallpaper.adapter.WallpaperAdapter;
import com.bribetix.scene.frame.patternphoto.util.InterstitialManager;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.ReadyInterstitialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WallpaperOnlineActivityTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void setUp() throws Exception {
        server.route();
    }

    /**
     * Closing the screens cancels their page loads. Those under way are answered and handed over
     * before the server stops, since Volley holds back later requests to the same address until then.
     */
    @After
    public void tearDown() throws Exception {
        for (ActivityController<WallpaperOnlineActivity> screen : screens) {
            screen.pause().stop().destroy();
        }
        Requests.drain();
        server.stop();
    }

    private final List<ActivityController<WallpaperOnlineActivity>> screens = new ArrayList<>();

    private WallpaperOnlineActivity open(Intent intent) {
        ActivityController<WallpaperOnlineActivity> screen = Robolectric.buildActivity(WallpaperOnlineActivity.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private static RecyclerView grid(WallpaperOnlineActivity activity, int tab) throws Exception {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Glide's own fragment for the screen's image requests has no arguments
            if (fragment.getArguments() == null) {
                continue;
            }
            String category = fragment.getArguments().getString("EXTRA_CATEGORY");
            if (fragment.getView() != null && category.equals(com.bribetix.scene.frame.patternphoto.util.Constants.categoryNames[tab])) {
                return (RecyclerView) fragment.getView().findViewById(R.id.rv_online_wallpaper);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /**
     * Jumps to the top and back down to the footer. A user's scroll passes every row between, so
     * the footer's view leaves the small cache of detached rows and is bound anew; with the jump,
     * the cache is turned off for that.
     */
    private static void showEnd(RecyclerView grid) {
        grid.setItemViewCacheSize(0);
        for (int position : new int[] {0, grid.getAdapter().getItemCount() - 1}) {
            grid.scrollToPosition(position);
            layout(grid);
        }
    }

    public static void layout(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void defaultTabLoadsPagesOf21UntilTheListEnds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_wallpapers).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        WallpaperOnlineActivity activity = open(opened);
        final RecyclerView grid = grid(activity, 0);
        final WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
        Requests.await(() -> adapter.getDataCount() == 21);
        assertEquals("VIP 0", adapter.getItem(0).title);
        assertEquals(22, adapter.getItemCount());

        showEnd(grid);
        Requests.await(() -> adapter.getDataCount() == 42);
        showEnd(grid);
        Requests.await(() -> adapter.getDataCount() == StandInServer.WALLPAPERS);
        // ToastUtils drops a toast shown within 3 s of the last one, whichever test showed that
        Thread.sleep(3100);
        showEnd(grid);
        // the page past the end is empty: the footer goes and a notice says so
        Requests.await(() -> adapter.getItemCount() == StandInServer.WALLPAPERS);
        assertEquals(activity.getString(R.string.wallpaper_load_nomore), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShownAgainGoOnWithTheirNextPage() throws Exception {
        WallpaperOnlineActivity activity = open(null);
        for (int tab : new int[] {0, 1}) {
            final WallpaperAdapter adapter = (WallpaperAdapter) grid(activity, tab).getAdapter();
            Requests.await(() -> adapter.getDataCount() == 21);
        }
        // three tabs on, the first two drop their views; back there, they are built from the saved lists
        grid(activity, 3);
        String[] next = {"VIP 21", "Love 21"};
        for (int tab : new int[] {0, 1}) {
            RecyclerView grid = grid(activity, tab);
            final WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
            showEnd(grid);
            Requests.await(() -> adapter.getDataCount() > 21);
            assertEquals(next[tab], adapter.getItem(21).title);
        }
    }

    @Test
    public void aFailedFirstPageShowsTheErrorViewAndATapRetries() throws Exception {
        String serverPort = Requests.refuseConnections();
        WallpaperOnlineActivity activity = open(null);
        final RecyclerView grid = grid(activity, 6);
        final View error = ((View) grid.getParent().getParent()).findViewById(R.id.network_error);
        Requests.await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(0, grid.getAdapter().getItemCount());

        System.setProperty("http.proxyPort", serverPort);
        error.performClick();
        Requests.await(() -> ((WallpaperAdapter) grid.getAdapter()).getDataCount() == 21);
    }

    @Test
    public void previewSetsTheTappedWallpaperAsTheBackground() throws Exception {
        final WallpaperOnlineActivity activity = open(null);
        RecyclerView grid = grid(activity, 1);
        final WallpaperAdapter adapter = (WallpaperAdapter) grid.getAdapter();
        Requests.await(() -> adapter.getDataCount() == 21);
        layout(grid);
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WallpaperOnlinePreviewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("EXTRA_POSITION", -1));
        assertEquals("Love 2", LockerApplication.wallpapers.get(2).title);

        final WallpaperOnlinePreviewActivity preview = Robolectric.buildActivity(WallpaperOnlinePreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.button_ok).performClick();
        Requests.await(() -> preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        WallPaper picked = LockerApplication.wallpapers.get(2);
        assertTrue(picked.checkDownloaded(activity));
        byte[] downloaded = Files.readAllBytes(new File(WallpaperStorage.buildWallpaperPath(activity, picked.fileName)).toPath());
        assertArrayEquals(downloaded, Files.readAllBytes(new File(LockerUtils.getBackgroundPath(activity)).toPath()));

        // back in the host, the new wallpaper joins the local list and the set dialog shows
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        RecyclerView local = (RecyclerView) activity.findViewById(R.id.rv_local_wallpaper);
        assertEquals(2, local.getAdapter().getItemCount());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void localListPicksAndDeletesASavedWallpaper() throws Exception {
        File saved = new File(WallpaperStorage.getSmallBackgroundDir(RuntimeEnvironment.getApplication()), "background_saved.jpg");
        FileOutputStream out = new FileOutputStream(saved);
        out.write(new byte[] {1, 2, 3, 4});
        out.close();
        // its full-size file, as saved beside it
        Files.write(new File(WallpaperStorage.getDownloadDir(RuntimeEnvironment.getApplication()), saved.getName()).toPath(), new byte[] {5, 6});
        WallpaperOnlineActivity activity = open(null);
        RecyclerView local = (RecyclerView) activity.findViewById(R.id.rv_local_wallpaper);
        layout(local);
        assertEquals(2, local.getAdapter().getItemCount());

        local.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertArrayEquals(new byte[] {5, 6}, Files.readAllBytes(new File(LockerUtils.getBackgroundPath(activity)).toPath()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertFalse(dialog.isShowing());

        // the row in use keeps no delete button; the other one deletes its file
        activity.findViewById(R.id.local_edit).performClick();
        layout(local);
        assertEquals(View.INVISIBLE, local.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_image).getVisibility());
        local.findViewHolderForAdapterPosition(0).itemView.performClick();
        layout(local);
        local.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.delete_image).performClick();
        assertFalse(saved.exists());
        assertEquals(1, local.getAdapter().getItemCount());
    }

    @Test
    public void luckyDialogSpinsAndClosesWithTheInterstitialReady() throws Exception {
        WallpaperOnlineActivity activity = open(null);
        activity.findViewById(R.id.lucky_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertFalse(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.lucky_go).isEnabled());
        // the interstitial loaded meanwhile, so no "try again" notice
        assertTrue(InterstitialManager.getInstance(activity).isReady());
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        ReadyInterstitialManager.getInstance(activity).show();
        assertEquals("Ad YOUR_INTERSTITIAL_SLOT_ID\nSponsored content for YOUR_INTERSTITIAL_SLOT_ID", ShadowToast.getTextOfLatestToast());
    }
}
