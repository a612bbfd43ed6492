package com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.LockOnlineStyleActivity;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.adapter.LocalStyleAdapter;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.adapter.OnlineStyleAdapter;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.DownloadRecord;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.database.StyleDao;
import com.bribetix.scene.frame.patternphoto.activity.lockstyle.mainscreen.model.StyleItem;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;

import java.util.List;

/**
 * Main-screen styles: the online styles, a page at a time, to download, and the downloaded ones,
 * a tap on which opens the editor. A page that fails shows the retry, which asks for it again.
 */
public class MainScreenStyleActivity extends AppCompatActivity implements PatternListLoader.PatternListCallback,
        StyleDownloader.DownloadListener, OnlineStyleAdapter.OnlineStyleListener, LocalStyleAdapter.OnStyleClickListener {

    private PatternListLoader loader;
    private StyleDownloader downloader;
    private OnlineStyleAdapter onlineAdapter;
    private LocalStyleAdapter localAdapter;
    private View retryView;
    /** The next page to ask for. */
    private int page = 1;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_screen_style);
        onlineAdapter = new OnlineStyleAdapter(this);
        onlineAdapter.setFooterLayoutRes(R.layout.layout_more_holder);
        onlineAdapter.setListener(this);
        RecyclerView onlineView = (RecyclerView) findViewById(R.id.rv_main_screen_style_online);
        onlineView.setLayoutManager(new LinearLayoutManager(this));
        onlineView.setAdapter(onlineAdapter);
        localAdapter = new LocalStyleAdapter(this, new StyleDao(this).queryAll());
        localAdapter.setListener(this);
        ((GridView) findViewById(R.id.gv_main_screen_style_local)).setAdapter(localAdapter);
        retryView = findViewById(R.id.tv_main_screen_style_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRetry();
            }
        });
        loader = new PatternListLoader(this);
        loader.setListener(this);
        downloader = new StyleDownloader(this);
        downloader.setListener(this);
        onRetry();
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloader.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloader.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loader.release();
        downloader.destroy();
    }

    /** Asks for the next page: first, on the footer's showing, and on a tap of the retry. */
    @Override
    public void onRetry() {
        if (!loading) {
            loading = true;
            retryView.setVisibility(View.GONE);
            loader.loadPage(page);
        }
    }

    @Override
    public void onLoaded(List<StyleItem> patterns) {
        loading = false;
        page++;
        for (StyleItem item : patterns) {
            if (downloader.isDownloaded(item.getUrl())) {
                item.setState(DownloadManager.STATUS_SUCCESSFUL);
            }
        }
        onlineAdapter.addItems(patterns);
    }

    @Override
    public void onError() {
        loading = false;
        retryView.setVisibility(View.VISIBLE);
    }

    /** No more pages: the footer goes. */
    @Override
    public void onEmpty() {
        loading = false;
        onlineAdapter.setFooterHidden(true);
    }

    /** A free style not yet downloaded is downloaded; a pro one sends to the pro app. */
    @Override
    public void onItemClick(int position) {
        StyleItem item = (StyleItem) onlineAdapter.getItem(position);
        if (!item.isFree()) {
            LockerUtils.openLockerMarketPage(this);
        } else if (item.getState() != DownloadManager.STATUS_RUNNING && !downloader.isDownloaded(item.getUrl())) {
            downloader.startDownload(position, item.getUrl(), item.getTitle());
        }
    }

    @Override
    public void onProgress(int position, int status) {
        ((StyleItem) onlineAdapter.getItem(position)).setState(status);
        onlineAdapter.notifyItemChanged(position);
    }

    /** A finished download is unzipped and recorded, and joins the downloaded list. */
    @Override
    public void onStatusChanged(String url, int status, String title) {
        if (status == DownloadManager.STATUS_SUCCESSFUL && !downloader.isDownloaded(url)) {
            DownloadRecord record = downloader.insertRecord(url, title);
            if (record == null) {
                // not unzipped: insertRecord cancelled the download, which reported it pending
                return;
            }
            localAdapter.addStyle(record);
        }
        List<StyleItem> items = onlineAdapter.getItems();
        for (int i = 0; items != null && i < items.size(); i++) {
            if (items.get(i).getUrl().equals(url)) {
                items.get(i).setState(status);
                onlineAdapter.notifyItemChanged(i);
            }
        }
    }

    @Override
    public void onStyleClick(View view, int position, int style, String path) {
        startActivity(new Intent(this, LockOnlineStyleActivity.class).putExtra("EXTRA_STYLE_FILE_NAME", path));
    }
}
