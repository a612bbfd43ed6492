package com.bribetix.scene.frame.patternphoto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.CleanNoticeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class CleanerAndMarketTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    private ComponentName installLaunchable(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        return main;
    }

    @Test
    public void theCleanerDialogOffersTheInstalledCleanerThenLaunchesItAndItsNotice() {
        ComponentName cleaner = installLaunchable("com.cleanmaster.mguard");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LockerUtils.showCleanerDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.set_om).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.set_no_cleaner).getVisibility());
        dialog.findViewById(R.id.set_cm).performClick();

        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(cleaner, shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(CleanNoticeActivity.class.getName(), notice.getComponent().getClassName());
        CleanNoticeActivity shown = Robolectric.buildActivity(CleanNoticeActivity.class, notice).setup().get();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.cm_clean).getVisibility());
        shown.findViewById(R.id.button_know).performClick();
        assertEquals(true, shown.isFinishing());
    }

    @Test
    public void theRecommendDialogOpensTheStorePageOrTheInstalledApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtils.showRecommendDialog(activity, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.ztapps.bribetix&referrer=utm_source%3DTatooLocker_updates%26utm_medium%3Dcpc", market.getDataString());

        ComponentName app = installLaunchable("com.ztapps.bribetix");
        LockerUtils.openLockerMarketPage(activity);
        assertEquals(app, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void aTrackingLinkLoadsHiddenAndItsPlayRedirectOpensTheStore() {
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        packages.installPackage(vending);
        PlayStoreOpener.webView = null;
        PlayStoreOpener.openUrl(app, "http://track.example/click?id=7", true);
        WebView hidden = PlayStoreOpener.webView;
        assertEquals("http://track.example/click?id=7", shadowOf(hidden).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(hidden).getWebViewClient().shouldOverrideUrlLoading(hidden, "https://play.google.com/store/apps/details?id=com.example.game");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("market://details?id=com.example.game", store.getDataString());
    }
}
