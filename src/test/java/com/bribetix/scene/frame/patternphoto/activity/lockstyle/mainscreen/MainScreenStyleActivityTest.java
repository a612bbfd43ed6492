package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen;

import static org.junit.Assert.assertEquals;
import static com.bribetix.scene.frame.patternphoto.activity.wallpaper.WallpaperOnlineActivityTest.layout;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.Requests;
import com.bribetix.scene.frame.patternphoto.activity.MainActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockOnlineStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.adapter.OnlineStyleAdapter;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.StyleItem;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.VolleyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainScreenStyleActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.route();
        VolleyManager.getInstance().getRequestQueue().getCache().clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        Requests.drain();
        server.stop();
    }

    private <T extends android.app.Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    @Test
    public void aDownloadedStyleOpensTheEditorWhoseApplySetsIt() throws Exception {
        StyleDownloaderTest.enableDownloads(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.open_online_styles).performClick();
        MainScreenStyleActivity screen = open(MainScreenStyleActivity.class, shadowOf(main).getNextStartedActivity());
        final RecyclerView online = (RecyclerView) screen.findViewById(R.id.rv_main_screen_style_online);
        final OnlineStyleAdapter adapter = (OnlineStyleAdapter) online.getAdapter();
        Requests.await(() -> adapter.getDataCount() == 2);
        assertEquals("Star", ((StyleItem) adapter.getItem(1)).getTitle());
        // the footer's showing asks for page 2, which is empty: the footer goes
        layout(online);
        Requests.await(() -> adapter.getItemCount() == 2);

        online.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(online);
        View item = online.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.pgs_main_screen_style_item_download).getVisibility());
        assertEquals("http://www.styles.example/zip/star.zip", StyleDownloaderTest.systemDownload(app, 0));
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.STATUS_SUCCESSFUL, ((StyleItem) adapter.getItem(1)).getState());

        GridView local = (GridView) screen.findViewById(R.id.gv_main_screen_style_local);
        layout(local);
        assertEquals(1, local.getCount());
        local.getChildAt(0).performClick();
        Intent editor = shadowOf(screen).getNextStartedActivity();
        assertEquals(LockOnlineStyleActivity.class.getName(), editor.getComponent().getClassName());
        // saved once the change is broadcast; the editor may then ask for the password (LockStyleConfig is shared).
        // A receiver hears it: the save's worker thread adds its own broadcasts to the shadow's list meanwhile.
        boolean[] changed = new boolean[1];
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed[0] = true;
            }
        }, new IntentFilter(Constants.CHANGE_ACTION));
        open(LockOnlineStyleActivity.class, editor).findViewById(R.id.btn_style_apply).performClick();
        Requests.await(() -> changed[0]);
        assertEquals(4, PasswordStore.getInstance(app).getInt("MAIN_SCREEN_STYLE"));
    }

    @Test
    public void aFailedPageShowsTheRetryWhoseTapLoadsIt() throws Exception {
        String serverPort = Requests.refuseConnections();
        MainScreenStyleActivity screen = open(MainScreenStyleActivity.class, null);
        final View retry = screen.findViewById(R.id.tv_main_screen_style_retry);
        Requests.await(() -> retry.getVisibility() == View.VISIBLE);

        System.setProperty("http.proxyPort", serverPort);
        retry.performClick();
        final OnlineStyleAdapter adapter = (OnlineStyleAdapter) ((RecyclerView) screen
                .findViewById(R.id.rv_main_screen_style_online)).getAdapter();
        Requests.await(() -> adapter.getDataCount() == 2);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
