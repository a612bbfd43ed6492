package com.bribetix.scene.frame.patternphoto.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.database.SettingsStore;
import com.bribetix.scene.frame.patternphoto.lockscreen.LockScreenTestSupport;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.util.AccountHelper;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.LockScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DismissActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = LockScreenTestSupport.start();
    }

    @Test
    public void hideBroadcastFinishesIt() {
        DismissActivity.startDismiss(app, false, false);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        ActivityController<DismissActivity> controller = Robolectric.buildActivity(DismissActivity.class, intent).setup();
        DismissActivity.hideDismiss(app);
        ShadowLooper.idleMainLooper();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void googleRouteUnlocksForTheAccountCheckAndTheLockComesBack() throws Exception {
        Shadows.shadowOf(AccountManager.get(app)).addAccount(new Account("me@example.com", "com.google"));
        new LockPatternUtil(app).savePassword("1234", 0);
        PatternTestSupport.resetKeyPaths();
        SettingsStore.getInstance(app).setInt("UNLOCK_STYLE", 2);
        LockScreenTestSupport.startService();
        LockScreenTestSupport.send(new Intent(Intent.ACTION_SCREEN_OFF));
        Robolectric.buildActivity(DismissActivity.class, Shadows.shadowOf(app).getNextStartedActivity()).setup();
        LockScreen overlay = LockScreenTestSupport.window(LockScreen.class);

        overlay.findViewById(R.id.google_text).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(Shadows.shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> Constants.UNLOCK_LAUNCHER_ACTION.equals(sent.getAction())));
        // no authenticator answers for the account here, so the check fails: the lock comes back
        assertNotNull(LockScreenTestSupport.window(LockScreen.class));
        assertTrue(AccountHelper.isLoginHandled(app));

        LockScreenTestSupport.send(new Intent(Constants.GOOGLELOGIN_RETURN_LOCKER));
        assertNotNull(LockScreenTestSupport.window(LockScreen.class));
        assertTrue(AccountHelper.isLoginHandled(app));
    }
}
