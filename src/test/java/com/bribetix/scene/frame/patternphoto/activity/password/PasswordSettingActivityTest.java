package com.bribetix.scene.frame.patternphoto.activity.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bribetix.scene.frame.patternphoto.PatternTestSupport;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.RecommendActivity;
import com.bribetix.scene.frame.patternphoto.activity.SetMIUIActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.ChooseLockBackup;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockCircleStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.WheelView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class PasswordSettingActivityTest {
    private PasswordStore passwords;
    private BasedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        PatternTestSupport.resetKeyPaths();
        passwords = PasswordStore.getInstance(RuntimeEnvironment.getApplication());
        prefs = new BasedPreferences(RuntimeEnvironment.getApplication());
    }

    private PasswordSettingActivity open(int unlockStyle, int passwordStyle) {
        passwords.putInt("UNLOCK_STYLE", unlockStyle);
        passwords.putInt("UNLOCK_PASSWORD_STYLE", passwordStyle);
        return Robolectric.buildActivity(PasswordSettingActivity.class).setup().get();
    }

    /** The grid cell of a style row (0 the current mode, 1 the others, 2 "no password"). */
    public static View styleCell(Activity activity, int row, int position) {
        ListView rows = (ListView) activity.findViewById(R.id.lv_style_password);
        GridView grid = (GridView) rows.getChildAt(row).findViewById(R.id.default_grid);
        return grid.getChildAt(position).findViewById(R.id.background_layout);
    }

    @Test
    public void aPinUnlockOffersTheTimePasscodeAndTurningThePasswordOff() {
        PasswordSettingActivity activity = open(2, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_passcode_pick).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.show_pattern_line).getVisibility());
        activity.findViewById(R.id.time_passcode_pick).performClick();
        assertTrue(prefs.getBoolean("TIME_PASSCODE", false));

        styleCell(activity, 2, 0).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, passwords.getInt("UNLOCK_STYLE"));
        assertEquals(0, passwords.getInt("UNLOCK_PASSWORD_STYLE"));
        assertEquals(View.GONE, activity.findViewById(R.id.change_password).getVisibility());
    }

    @Test
    public void theBackupPasswordIsOnOnlyWhenItsScreenSavedOne() {
        PasswordSettingActivity activity = open(1, 2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_pattern_line).getVisibility());
        activity.findViewById(R.id.set_backup_password_layout).performClick();
        Intent backup = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(new ComponentName(activity, ChooseLockBackup.class), backup.getComponent());
        Shadows.shadowOf(activity).receiveResult(backup, Activity.RESULT_CANCELED, null);
        assertFalse(new SettingsStore(activity).getBoolean("AUTO_START_DIY", true));

        activity.findViewById(R.id.set_backup_password_layout).performClick();
        backup = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(activity).receiveResult(backup, Activity.RESULT_OK, null);
        assertTrue(new SettingsStore(activity).getBoolean("AUTO_START_DIY", false));
    }

    @Test
    public void theCurrentModesCellOpensItsEditor() {
        PasswordSettingActivity activity = open(0, 0);
        styleCell(activity, 0, 0).performClick();
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(activity, LockPPictureStyleActivity.class), editor.intent.getComponent());
        assertEquals(6, editor.requestCode);
    }

    @Test
    public void changePasswordOpensTheScreenOfTheCurrentStyle() {
        PasswordSettingActivity activity = open(4, 2);
        activity.findViewById(R.id.change_password).performClick();
        Intent change = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, LockPPicturePasswordActivity.class), change.getComponent());
        assertTrue(change.getBooleanExtra("PASSWORD_SET_TITLE", false));
    }

    @Test
    public void anEditorsResultAsksTheQuestionOnceThenSavesTheStyle() {
        ShadowSettings.setCanDrawOverlays(true);
        PasswordSettingActivity activity = open(0, 0);
        LockStyleConfig config = LockStyleConfig.getInstance(activity);
        config.unlockPasswordStyle = 2;
        activity.onActivityResult(6, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // First save: the security question comes first.
        List<android.support.v4.app.Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        Dialog question = ((DialogFragment) fragments.get(fragments.size() - 1)).getDialog();
        ((EditText) question.findViewById(R.id.ed_q)).setText("Rex");
        ((WheelView) question.findViewById(R.id.wheel_view_wv)).setSeletion(2);
        question.findViewById(R.id.save).performClick();
        ShadowLooper.idleMainLooper();

        SettingsStore settings = new SettingsStore(activity);
        assertEquals("Rex", settings.getUnlockQuestion());
        assertEquals(3, settings.getUnlockPosition());
        assertFalse(prefs.getBoolean("FIRST_UNLOCK_QUESTION", true));
        assertEquals(4, passwords.getInt("UNLOCK_STYLE"));
        assertEquals(2, passwords.getInt("UNLOCK_PASSWORD_STYLE"));
        assertTrue(activity.isFinishing());
        assertEquals(new ComponentName(activity, RecommendActivity.class),
                Shadows.shadowOf(activity).getNextStartedActivity().getComponent());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent preview = sent.get(sent.size() - 1);
        assertEquals(Constants.PREVIEW_LOCKER_ACTION, preview.getAction());
        assertEquals("Rex", preview.getStringExtra("unlockAnswer"));
    }

    @Test
    public void withoutTheOverlayPermissionSavingOpensThePermissionGuide() {
        ShadowSettings.setCanDrawOverlays(false);
        prefs.putBoolean("FIRST_UNLOCK_QUESTION", false);
        PasswordSettingActivity activity = open(0, 0);
        activity.onActivityResult(4, Activity.RESULT_OK, null);
        assertEquals(2, passwords.getInt("UNLOCK_STYLE"));
        Intent guide = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(activity, SetMIUIActivity.class), guide.getComponent());
        // The guide's button opens the system's overlay permission page for this app.
        SetMIUIActivity guideScreen = Robolectric.buildActivity(SetMIUIActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.open_permission).performClick();
        Intent settings = Shadows.shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void theFirstTapOnTheCircleStyleAsksForAShareInstead() {
        PasswordSettingActivity activity = open(0, 0);
        activity.lockMode = 8;
        activity.selectStyle(8);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertFalse(prefs.getBoolean("SHARE_PHOTO_DIALOG", true));
        share.findViewById(R.id.share_layout).findViewWithTag("cancel").performClick();
        assertFalse(share.isShowing());
        Intent page = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());

        // The next tap goes on to the editor, whose result is stored as style 8.
        activity.selectStyle(8);
        assertTrue(ShadowDialog.getLatestDialog() == share);
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(new ComponentName(activity, LockCircleStyleActivity.class), editor.intent.getComponent());
        assertEquals(10, editor.requestCode);
    }
}
