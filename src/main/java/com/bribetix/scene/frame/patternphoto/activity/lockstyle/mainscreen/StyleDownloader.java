/*
 * Downloads style archives through the system DownloadManager, follows their progress and installs
 * finished archives. A download is enqueued into a subfolder of the app's external Downloads
 * directory. While polling is not stopped, a handler checks the running download every two
 * seconds, and a broadcast receiver reports each finished download by id; both pass url, status
 * and title to one DownloadListener. insertRecord unzips a finished archive, stores a database
 * record and marks the url as downloaded in a preferences store, and removes the download when any
 * step fails. Callers pair resume() with pause() to start and stop both polling and the receiver.
 */
package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.DownloadRecord;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.StyleDao;
import com.bribetix.scene.frame.patternphoto.preferences.MainScreenStylePreferences;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.util.ZipUtils;
import com.bribetix.scene.frame.patternphoto.ztui.WeakHandler;

import java.io.File;

public class StyleDownloader {

    /**
     * Subfolder relative to the app's external Downloads directory; it ends with a separator so a
     * file name can be appended directly.
     */
    public static final String STYLE_DIR = "mainscreenstyle" + File.separator;

    private Context context;
    private DownloadManager downloadManager;
    private DownloadCompleteReceiver receiver;
    private DownloadHandler handler;
    /**
     * Gate for the polling chain: stopQuery sets it, while refresh and startDownload clear it.
     * scheduleProgressCheck and queryActiveDownloads read it under the instance lock.
     */
    private boolean stopped = false;
    private DownloadListener listener;
    private MainScreenStylePreferences recordStore;
    private StyleDao database;

    /**
     * Column indexes resolved once by initColumns and reused for every later DownloadManager
     * cursor; they keep their default of 0 if that first query returned no cursor.
     */
    private int statusColumn;
    private int idColumn;
    private int uriColumn;
    private int titleColumn;
    private int bytesColumn;
    private int totalSizeColumn;

    public StyleDownloader(Context context) {
        handler = new DownloadHandler(this);
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        receiver = new DownloadCompleteReceiver();
        recordStore = new MainScreenStylePreferences(context);
        database = new StyleDao(context);
        // Must run before any method that reads cursor columns, because those methods rely on the
        // indexes set here.
        initColumns();
    }

    /**
     * Reports the status of every known download first, then restarts polling. The receiver's own
     * flag makes repeated resume calls register it only once.
     */
    public void resume() {
        refresh();
        if (receiver != null) {
            receiver.register();
        }
    }

    public void pause() {
        stopQuery();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    public void destroy() {
        setListener(null);
        receiver = null;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * When the system download manager is disabled, only a toast is shown. The file name is the
     * last path segment of the url, so ".../neon.zip" is saved as mainscreenstyle/neon.zip under
     * the app's external Downloads directory. If external storage is not mounted, nothing is
     * enqueued and the listener is not told.
     */
    public void startDownload(int position, String url, String title) {
        if (!LockerUtils.ensureDownloadsEnabled(context)) {
            ToastUtils.showToast(context, R.string.download_manager_enable);
            return;
        }

        String name = url.substring(url.lastIndexOf("/") + 1);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);
        request.setMimeType(MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url)));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(true);
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File folder = new File(LockerUtils.getPatternDirPath(context));
                // Creates the pattern directory when it is missing or when a plain file has that
                // path.
                if (!folder.exists() || (folder.exists() && !folder.isDirectory())) {
                    folder.mkdirs();
                }
                request.setDestinationInExternalFilesDir(context,
                        Environment.DIRECTORY_DOWNLOADS, STYLE_DIR + name);
            } catch (Exception e) {
                return;
            }
            request.setTitle(title);
            downloadManager.enqueue(request);
            // The listener is told "running" for the list position right away, before the manager
            // reports anything.
            notifyProgress(position, DownloadManager.STATUS_RUNNING);
            // Clearing the gate restarts polling even after pause() or after a sweep that found
            // nothing running.
            stopped = false;
            scheduleProgressCheck();
        }
    }

    /**
     * Scans all downloads for the first one whose URI string equals the url, removes it, clears
     * its downloaded flag and reports STATUS_PENDING for it. Later matches are left alone.
     */
    public void cancelDownload(String url, String title) {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String id = cursor.getString(uriColumn);
                if (!TextUtils.isEmpty(id) && id.equals(url)) {
                    try {
                        downloadManager.remove(cursor.getLong(idColumn));
                        recordStore.setBoolean(url, false);
                        notifyStatus(url, DownloadManager.STATUS_PENDING, title);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
            cursor.close();
        }
    }

    public void refresh() {
        queryAllDownloads();
        stopped = false;
        scheduleProgressCheck();
    }

    /**
     * Works only while the url is not yet flagged as downloaded; when it already is, null is
     * returned and nothing is cancelled. The archive is unzipped into the pattern directory, and a
     * record of style 4 is inserted and then looked up again by style and path to get its id. Only
     * when that lookup succeeds is the url flagged and the record returned. An empty unzip path, a
     * failed insert, a failed lookup (which deletes the row) or any exception makes cancelDownload
     * remove the download, and null is returned.
     */
    public DownloadRecord insertRecord(String url, String title) {
        try {
            boolean downloaded = recordStore.getBoolean(url, false);
            if (!downloaded) {
                String path = ZipUtils.unzip(
                        LockerUtils.getPatternFilePath(context, url),
                        LockerUtils.getPatternDirPath(context));
                if (!TextUtils.isEmpty(path)) {
                    DownloadRecord record = new DownloadRecord();
                    record.title = title;
                    record.style = 4;
                    record.filePath = path;
                    record.downloadUrl = url;
                    long result = database.insert(database.toValues(record));
                    if (result != -1) {
                        long id = database.queryId(record.style, path);
                        if (id != -1) {
                            record.id = id;
                            recordStore.setBoolean(url, true);
                            return record;
                        } else {
                            database.deleteStyle(record);
                        }
                    }
                }
                cancelDownload(url, title);
            }
        } catch (Exception e) {
            cancelDownload(url, title);
        }
        return null;
    }

    public boolean isDownloaded(String url) {
        return recordStore.getBoolean(url, false);
    }

    /**
     * Runs an unfiltered query only to learn the column indexes; the cursor's rows are not read.
     */
    private void initColumns() {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            statusColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
            idColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
            uriColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
            titleColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
            bytesColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            totalSizeColumn = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            cursor.close();
        }
    }

    /**
     * Each call queues one progress check 2000 ms later; checkProgress queues the next, which
     * keeps the chain going until the gate is set.
     */
    private synchronized void scheduleProgressCheck() {
        if (!stopped) {
            handler.sendEmptyMessageDelayed(DownloadHandler.MSG_PROGRESS_CHECK, 2000);
        }
    }

    private void stopQuery() {
        stopped = true;
    }

    /**
     * Runs on the handler's thread. Once queryActiveDownloads sets the gate, the following
     * scheduleProgressCheck queues nothing and the chain ends.
     */
    private void checkProgress() {
        queryActiveDownloads();
        scheduleProgressCheck();
    }

    private void queryAllDownloads() {
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String url = cursor.getString(uriColumn);
                String title = cursor.getString(titleColumn);
                int status = cursor.getInt(statusColumn);
                notifyStatus(url, status, title);
            }
            cursor.close();
        }
    }

    /**
     * When no download is running, a full status sweep is reported and polling stops. Otherwise
     * only the first running row is reported, because of the break below.
     */
    private synchronized void queryActiveDownloads() {
        if (!stopped) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    queryAllDownloads();
                    stopQuery();
                }

                while (cursor.moveToNext()) {
                    String url = cursor.getString(uriColumn);
                    String title = cursor.getString(titleColumn);
                    long bytesDownFrom = cursor.getLong(bytesColumn);
                    long totalSize = cursor.getLong(totalSizeColumn);
                    int progress = 0;
                    // A total size of 0 leaves progress at 0. Otherwise the long product is
                    // divided, so 512 of 2048 bytes gives 51200 / 2048 = 25.
                    if (totalSize != 0) {
                        progress = (int) (bytesDownFrom * 100 / totalSize);
                    }
                    // A row still listed as running but with all bytes fetched is already reported
                    // as successful.
                    if (progress == 100) {
                        notifyStatus(url, DownloadManager.STATUS_SUCCESSFUL, title);
                    } else {
                        notifyStatus(url, DownloadManager.STATUS_RUNNING, title);
                    }

                    break;
                }
                cursor.close();
            }
        }
    }

    /**
     * Reports the status the manager holds for one download, as named by the completion broadcast.
     */
    private synchronized void queryById(long id) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(id);
        Cursor cursor = downloadManager.query(query);
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String url = cursor.getString(uriColumn);
                String title = cursor.getString(titleColumn);
                int status = cursor.getInt(statusColumn);
                notifyStatus(url, status, title);
            }

            cursor.close();
        }
    }

    private void notifyStatus(String url, int status, String title) {
        if (listener != null) {
            listener.onStatusChanged(url, status, title);
        }
    }

    private void notifyProgress(int position, int status) {
        if (listener != null) {
            listener.onProgress(position, status);
        }
    }

    /**
     * Static class, so it holds no implicit reference to the downloader; it routes
     * MSG_PROGRESS_CHECK to the owner's checkProgress and drops the message when the owner passed
     * in is null.
     */
    public static class DownloadHandler extends WeakHandler {

        public static final int MSG_PROGRESS_CHECK = 1001;

        public DownloadHandler(Object owner) {
            super(owner);
        }

        @Override
        protected void onMessage(Object owner, Message msg) {
            if (owner != null) {
                switch (msg.what) {
                    case MSG_PROGRESS_CHECK:
                        ((StyleDownloader) owner).checkProgress();
                        break;
                }
            }
        }
    }

    /**
     * Inner class that uses the downloader's context. The registered flag keeps register and
     * unregister idempotent, because unregistering a receiver that is not registered throws
     * IllegalArgumentException on Android.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        private boolean registered = false;

        public void register() {
            if (!registered) {
                registered = true;
                IntentFilter filter = new IntentFilter();
                filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                context.registerReceiver(this, filter);
            }
        }

        public void unregister() {
            if (registered) {
                registered = false;
                context.unregisterReceiver(this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The id falls back to -1 when the broadcast carries no download id.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            queryById(id);
        }
    }

    /**
     * onStatusChanged gets the download's URI string as its first argument, not the numeric id,
     * while onProgress gets a list position.
     */
    public interface DownloadListener {

        void onStatusChanged(String id, int status, String title);

        void onProgress(int position, int status);
    }
}
