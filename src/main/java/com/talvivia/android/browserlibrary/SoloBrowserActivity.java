/*
 * A single-screen in-app browser built on the Tencent X5 WebView. The static launcher packs a
 * layout type, URL, title, suggestion source and hot word into the Intent. onCreate reads them
 * back, applies one of four toolbar layouts by type code, then creates the web view and loads the
 * URL. In search-box mode, tapping the box places a suggestion fragment over the main layout on
 * the back stack, and onSuggestionPicked removes it and loads the chosen URL. The menuVisible flag
 * is shared between that search flow and the options menu, so the menu stays hidden while
 * suggestions are showing.
 */
package com.talvivia.android.browserlibrary;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvivia.android.browserlibrary.b.SuggestItem;
import com.talvivia.android.browserlibrary.c.SuggestFragment;
import com.talvivia.android.browserlibrary.d.StatusBarUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class SoloBrowserActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ActionBar actionBar;
    private TextView titleView;
    private ProgressBar progressBar;
    private LinearLayout searchBoxLayout;
    private FrameLayout loadLayout;
    private String pageTitle;
    private String pageUrl;
    /**
     * Layout code taken from TYPE_KEY; 100 when the extra is absent.
     */
    private int type;
    private X5WebView webView;
    private String hotWord;
    private LinearLayout webContainer;
    private FragmentManager fragmentManager;
    private SuggestFragment searchFragment;
    private TextView searchBoxText;
    private FrameLayout mainLayout;
    /**
     * Suggestion source handed to SuggestFragment; init also falls back to this value when the
     * extra is null or empty.
     */
    private String suggestType = "GOOGLE_SUGGEST";
    /**
     * Read by onCreateOptionsMenu as its return value, so false hides the menu; it is set false
     * when suggestions open and true when they close or openOptionsMenu runs.
     */
    private boolean menuVisible = true;

    /**
     * The extra keys here must match the ones read in init. Type 100 is a normal toolbar, 200 a
     * search box, 300 no toolbar and 400 a loading overlay; any other value leaves the layout as
     * inflated.
     */
    public static void start(Context context, int type, String url, String title, String suggestType, String hotWord) {
        Intent intent = new Intent(context, SoloBrowserActivity.class);
        intent.putExtra("TYPE_KEY", type);
        intent.putExtra("URL_KEY", url);
        intent.putExtra("TITLE_KEY", title);
        intent.putExtra("SUGGEST_TYPE_KEY", suggestType);
        intent.putExtra("HOT_WORD_KEY", hotWord);
        context.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent) {
        // Every launch from this activity uses the library's enter and exit animation, including
        // the share chooser and the external browser intent.
        super.startActivity(intent);
        overridePendingTransition(R.anim.nbt_libs_browser_in_anim, R.anim.nbt_libs_browser_out_anim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nbt_libs_browser_activity_browser);
        // Runs before init(), so it comes before createWebView builds the X5WebView.
        QbSdk.preInit(getApplicationContext());// 初始化LibWebView加载内核工作
        init();
    }

    private void init() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        initProgressBar();
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // The toolbar's own title is turned off; the page title is shown in titleView instead.
        actionBar.setDisplayShowTitleEnabled(false);

        titleView = (TextView) findViewById(R.id.title_tv);

        searchBoxLayout = (LinearLayout) findViewById(R.id.search_box_layout);
        loadLayout = (FrameLayout) findViewById(R.id.load_layout);
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);

        pageTitle = getIntent().getStringExtra("TITLE_KEY");
        pageUrl = getIntent().getStringExtra("URL_KEY");
        type = getIntent().getIntExtra("TYPE_KEY", 100);
        suggestType = getIntent().getStringExtra("SUGGEST_TYPE_KEY");
        // Both a missing extra and an empty string fall back to Google suggestions.
        if (TextUtils.isEmpty(suggestType)) {
            suggestType = "GOOGLE_SUGGEST";
        }
        hotWord = getIntent().getStringExtra("HOT_WORD_KEY");

        if (!TextUtils.isEmpty(pageTitle)) {
            titleView.setText(pageTitle);
        }
        // This has to come after the fields above, because showSearchBox reads hotWord and the
        // views and actionBar looked up earlier.
        applyTypeMode(type);

        webContainer = (LinearLayout) findViewById(R.id.nbt_libs_browser_container);
        // The application context keeps the web view from holding this activity.
        webView = createWebView(getApplicationContext(), pageUrl, progressBar);
        webContainer.addView(webView);
        // It is set after applyTypeMode, but the search box only uses it when tapped, so this
        // order works.
        fragmentManager = getSupportFragmentManager();
    }


    /**
     * Static, so the anonymous clients capture only the final progress bar and never the activity.
     */
    private static X5WebView createWebView(Context context, String url, final ProgressBar progressBar) {
        X5WebView webView = new X5WebView(context);
        webView.setBackgroundColor(Color.WHITE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the web view load every link itself instead of passing it
                // to another app.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                // The bar appears at each page start and turns INVISIBLE at finish, so its space
                // in the layout stays reserved.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress runs from 0 to 100, which matches setMax(100) in initProgressBar.
                progressBar.setProgress(progress);
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String s, String s1, String s2, String s3, long l) {
            }
        });

        WebSettings webSetting = webView.getSettings();

        // File access is on, but pages loaded from file URLs cannot read other files or reach
        // other origins.
        webSetting.setAllowFileAccess(true);
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setDisplayZoomControls(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache, database and geolocation data go to app-private directories made by getDir with
        // mode 0.
        webSetting.setAppCachePath(context.getDir("appcache", 0).getPath());
        webSetting.setDatabasePath(context.getDir("databases", 0).getPath());
        webSetting.setGeolocationDatabasePath(context.getDir("geolocation", 0).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // createInstance must run before getInstance, or there is no manager to sync.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();
        webView.loadUrl(url);
        return webView;
    }

    /**
     * Picks the layout by type code, for example 200 gives the search box. Codes other than 100,
     * 200, 300 and 400 change nothing.
     */
    private void applyTypeMode(int type) {
        if (type == 100) {
            setupNormalToolbar();
        } else if (type == 200) {
            showSearchBox();
        } else if (type == 300) {
            hideToolbarAndTitle();
        } else if (type == 400) {
            showLoadingPage();
        }
    }

    private void initProgressBar() {
        progressBar = (ProgressBar) findViewById(R.id.solo_web_progress_bar);
        progressBar.setMax(100);
        progressBar.setProgressDrawable(this.getResources().getDrawable(R.drawable.nbt_libs_browser_color_progressbar));
    }

    @SuppressWarnings({"deprecation"})
    private void showLoadingPage() {
        toolbar.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));
        loadLayout.setVisibility(View.VISIBLE);

        findViewById(R.id.load_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @SuppressWarnings({"deprecation"})
    private void setupNormalToolbar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The up arrow is replaced by a close icon; tapping it arrives as android.R.id.home in
        // onOptionsItemSelected, which finishes the activity.
        actionBar.setHomeAsUpIndicator(R.drawable.nbt_libs_browser_search_close);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.nbt_libs_browser_col_color_primaryDark));
        toolbar.setBackgroundColor(getResources().getColor(R.color.nbt_libs_browser_col_color_primary));
    }

    @SuppressWarnings({"deprecation"})
    private void hideToolbarAndTitle() {
        toolbar.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));
    }

    @SuppressWarnings({"deprecation"})
    private void showSearchBox() {
        titleView.setVisibility(View.INVISIBLE);
        searchBoxLayout.setVisibility(View.VISIBLE);
        // INVISIBLE hides the toolbar but keeps its space; the search box's own back and menu
        // buttons stand in for it.
        toolbar.setVisibility(View.INVISIBLE);
        actionBar.setDisplayHomeAsUpEnabled(false);
        StatusBarUtil.setStatusBarColor(this, getResources().getColor(R.color.nbt_libs_browser_col_color_primary_dark));

        findViewById(R.id.search_box_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.search_box_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActionMenu();
            }
        });

        searchBoxText = (TextView) findViewById(R.id.search_box_tv);
        if (!TextUtils.isEmpty(hotWord)) {
            searchBoxText.setText(hotWord);
        }
        searchBoxText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the box's current text, which is the hot word or the last picked
                // suggestion.
                showSearchFragment(String.valueOf(searchBoxText.getText()), suggestType);
            }
        });
    }

    private void showSearchFragment(String word, String type) {
        // Turning the flag off and invalidating makes onCreateOptionsMenu return false, which
        // hides the menu while suggestions show.
        menuVisible = false;
        invalidateOptionsMenu();
        searchFragment = SuggestFragment.newInstance(word, type);
        // The transaction has no animations and goes on the back stack, so popBackStack in
        // onSuggestionPicked can remove it. commitAllowingStateLoss lets a tap after the state is
        // saved still commit.
        fragmentManager.beginTransaction()
                .setCustomAnimations(0, 0, 0, 0)
                .replace(R.id.main_layout, searchFragment, SuggestFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * A null item only closes the suggestions, which is how the back key uses it. Nothing happens
     * if the fragment is not visible.
     */
    public void onSuggestionPicked(SuggestItem item) {
        if (searchFragment != null && searchFragment.isVisible()) {
            // With a null name and the INCLUSIVE flag, the whole back stack is popped.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            menuVisible = true;
            invalidateOptionsMenu();
            if (item != null) {
                searchBoxText.setText(item.getWord());
                webView.loadUrl(item.getUrl());
            }
        }
    }

    private void reloadOrStop() {
        if (webView != null) {
            // Progress below 100 means a load is under way, so refresh acts as stop. At 60 it
            // stops; at 100 it reloads.
            if (webView.getProgress() < 100) {
                webView.stopLoading();
            } else {
                webView.reload();
            }
        }
    }

    private void shareLink() {
        // Local file URLs are never shared; only loaded remote addresses are.
        if (webView != null && !TextUtils.isEmpty(webView.getUrl()) && !webView.getUrl().startsWith("file://")) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
            intent.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
            startActivity(Intent.createChooser(intent,
                    getResources().getString(R.string.nbt_libs_browser_str_dialog_title_share)));
        }
    }

    private void copyLink() {
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            // Copying is skipped for file URLs, and the toast shows only after a copy has
            // happened.
            if (!webView.getUrl().startsWith("file://")) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText("label", webView.getUrl()));
                Toast.makeText(this, getString(R.string.nbt_libs_browser_str_message_link_copied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void openInBrowser() {
        if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {
            String url = webView.getUrl();
            // Only URLs that match the WEB_URL pattern are passed to an external app.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @SuppressWarnings({"deprecation"})
    private void openActionMenu() {
        if (actionBar != null) {
            actionBar.openOptionsMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nbt_libs_browser_browser_menu, menu);
        // Return menu visible
        return menuVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            reloadOrStop();
        } else if (itemId == R.id.action_share) {
            shareLink();
        } else if (itemId == R.id.action_copy) {
            copyLink();
        } else if (itemId == R.id.action_open) {
            openInBrowser();
        } else if (itemId == android.R.id.home) {
            finish();
        } else {
            // Only ids not handled above fall through to the superclass result.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes open suggestions first, then walks the page history. Only when there is no
        // history does it reach the default handling, which closes the screen.
        if (KeyEvent.KEYCODE_BACK == keyCode && searchFragment != null && searchFragment.isVisible()) {
            // The first back press while suggestions are visible only closes them and restores the
            // menu; it does not navigate.
            onSuggestionPicked(null);
            return true;
        }
        if (KeyEvent.KEYCODE_BACK == keyCode && null != webView && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void openOptionsMenu() {
        menuVisible = true;
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Releases the web view's resources when the screen is destroyed.
            webView.destroy();
            mainLayout.removeView(webView);
        }
    }

}
