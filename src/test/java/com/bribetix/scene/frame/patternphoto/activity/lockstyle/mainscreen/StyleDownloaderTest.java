package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.DownloadRecord;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.StyleDao;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.StyleItem;
import com.bribetix.scene.frame.patternphoto.util.StyleConfigParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StyleDownloaderTest {
    private final StandInServer server = new StandInServer();

    @Before
    public void startServer() throws Exception {
        server.route();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<StyleItem> loadPage(Application app, int page) throws Exception {
        final List<StyleItem> loaded = new ArrayList<>();
        final boolean[] done = new boolean[1];
        PatternListLoader loader = new PatternListLoader(app);
        loader.setListener(new PatternListLoader.PatternListCallback() {
            @Override
            public void onLoaded(List<StyleItem> patterns) {
                loaded.addAll(patterns);
                done[0] = true;
            }

            @Override
            public void onError() {
                done[0] = true;
            }

            @Override
            public void onEmpty() {
                done[0] = true;
            }
        });
        loader.loadPage(page);
        for (int i = 0; i < 250 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done[0]);
        return loaded;
    }

    /** The system's part before a download: the download provider is there and storage is mounted. */
    static void enableDownloads(Application app) {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(app.getPackageManager()).installPackage(downloads);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * The system's part of download id: DownloadManager fetches the source into the request's
     * destination and marks it done. Returns the source.
     */
    static String systemDownload(Application app, long id) throws Exception {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        File destination = new File(shadowOf(request).getDestination().getPath());
        InputStream in = new URL(shadowOf(request).getUri().toString()).openStream();
        FileOutputStream out = new FileOutputStream(destination);
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        out.close();
        in.close();
        shadowOf(request).setTotalSize(destination.length());
        shadowOf(request).setBytesSoFar(destination.length());
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        return shadowOf(request).getUri().toString();
    }

    @Test
    public void listedStyleIsDownloadedUnzippedAndRecorded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<StyleItem> styles = loadPage(app, 1);
        assertEquals(2, styles.size());
        StyleItem heart = styles.get(0);
        assertTrue(loadPage(app, 2).isEmpty());

        enableDownloads(app);
        StyleDownloader downloader = new StyleDownloader(app);
        downloader.startDownload(0, heart.getUrl(), heart.getTitle());
        assertEquals(heart.getUrl(), systemDownload(app, 0));

        DownloadRecord record = downloader.insertRecord(heart.getUrl(), heart.getTitle());
        assertNotNull(record);
        assertTrue(downloader.isDownloaded(heart.getUrl()));
        List<DownloadRecord> rows = new StyleDao(app).queryAll();
        assertEquals(1, rows.size());
        assertEquals(4, rows.get(0).style);
        assertEquals(record.id, rows.get(0).id);
        assertEquals(heart.getUrl(), rows.get(0).downloadUrl);
        assertEquals("Heart", rows.get(0).title);
        assertNotNull(new StyleConfigParser(1080, 1920).parseStyle(rows.get(0).filePath));
        // A style already recorded is not recorded twice.
        assertNull(downloader.insertRecord(heart.getUrl(), heart.getTitle()));
        assertEquals(1, new StyleDao(app).queryAll().size());
    }
}
