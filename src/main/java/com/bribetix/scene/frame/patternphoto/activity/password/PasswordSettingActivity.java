/*
 * Lets the user pick an unlock style for the lock screen, adjust the options of the current
 * password, and then saves the choice. onCreate builds three rows of style ids from lockMode,
 * shows only the option rows that fit the stored password style, and binds StyleListAdapter, whose
 * rows each hold a StyleGridAdapter of tiles. A tile tap goes through selectStyle, which starts a
 * style-specific setup screen, closes the password or hands off elsewhere. A successful result
 * reaches onActivityResult, which writes the new style into the shared LockStyleConfig and,
 * through showUnlockQuestion and setupToolbar, ends in saveUnlockState and finish. saveUnlockState
 * copies LockStyleConfig into the stores and then either opens a settings page or refreshes the
 * lock screen and broadcasts a preview request.
 */
package com.bribetix.scene.frame.patternphoto.activity.password;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BaseLockActivity;
import com.bribetix.scene.frame.patternphoto.activity.ConfirmQuestionDialogFragment;
import com.bribetix.scene.frame.patternphoto.activity.RecommendActivity;
import com.bribetix.scene.frame.patternphoto.custom.CustomImageActivity;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.stats.EventTracker;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockRefresher;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.ChooseLockBackup;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockCircleStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockDPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockGPictureActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockLPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockNumberStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPPictureStyleActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.ztui.LinearLayoutShare;
import com.bribetix.scene.frame.patternphoto.ztui.LoadingDialog;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;
import com.bribetix.scene.frame.patternphoto.ztui.ShareHelper;
import com.bribetix.scene.frame.patternphoto.ztui.materialdesign.SwitchButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Receives its own option-row clicks, switch changes and share-view callbacks; all of them lead to
 * the store writes further down.
 */
public class PasswordSettingActivity extends BaseLockActivity  implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LinearLayoutShare.OnShareListener {

    private ListView styleList;
    private StyleListAdapter styleAdapter;
    private LayoutInflater inflater;
    /**
     * Rows of style ids shown by the list: index 0 holds lockMode alone, index 1 holds styleIds
     * and index 2 holds zeroStyleRow. StyleGridAdapter reads one row by its list position.
     */
    private ArrayList<int[]> styleRows = new ArrayList<>();
    /**
     * Static and rebuilt in every onCreate. StyleListAdapter uses entry i as the title of row i,
     * so it needs at least as many entries as styleRows has rows.
     */
    private static int[] styleTitles;
    /**
     * Set on the first onResume so that focus is moved to the scroll view only once.
     */
    private boolean focusRequested = false;

    /**
     * Static and reassigned in every onCreate. It holds the backup flag AUTO_START_DIY and the
     * active_locker_preference flag that broadcastUnlockInfo reads.
     */
    private static SettingsStore prefs;
    private int[] styleIds;
    private BasedPreferences patternPrefs;
    private MessageHandler messageHandler;
    /**
     * A single tile with style 0; in the grid, tapping it routes to confirmClosePassword.
     */
    private static final int[] zeroStyleRow = new int[]{
            0,
    };

    private RelativeLayout changePasswordLayout;
    private RelativeLayout questionPasswordLayout;
    private RelativeLayout timePasscodePickLayout;
    private RelativeLayout backupPasswordLayout;

    private RelativeLayout patternLineLayout;

    private SwitchButton patternLineSwitch;
    private SwitchButton timePasscodeSwitch;
    private SwitchButton backupPasswordSwitch;
    private LockStyleConfig lockStyleConfig;

    /**
     * Read once from passwordStore in onCreate and reset to 0 only by confirmClosePassword. It
     * decides which option rows were looked up, and the confirm dialog hides rows using the same
     * value, so the two stay in step.
     */
    private int unlockPasswordStyle;
    /**
     * The style marked as selected in the grid; StyleGridAdapter compares it with each tile's
     * style id.
     */
    private int unlockStyle;

    private EventTracker statsReporter;
    private LockPatternUtil patternUtil;
    private ScreenConfig screenConfig;
    private LoadingDialog shareDialog;
    /**
     * Picks the style-id row and the row titles in onCreate and is compared with the tapped style
     * in selectStyle. With the initial value 4, the middle row is {1, 12, 10, 2, 3, 5, 8, 9}, and
     * only the first-row tile 4 counts as a match.
     */
    public int lockMode = 4;
    /**
     * Cleared by a tile tap and set back by MessageHandler message 1 about half a second later.
     */
    private boolean clickEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_passwrod);
        setTitle(R.string.password_setting);
        // Each lockMode lists the other styles and leaves out its own id, which sits alone in row
        // 0. For example, mode 5 gives {1, 12, 2, 3, 4, 8, 9, 10}.
        if (lockMode == 1) {
            styleIds = new int[]{12, 2, 10, 5, 8, 9, 4, 3};
        }
        if (lockMode == 3) {
            styleIds = new int[]{1, 12, 2, 10, 5, 8, 9, 4};
        }
        if (lockMode == 4) {
            styleIds = new int[]{1, 12, 10, 2, 3, 5, 8, 9};
        }
        if (lockMode == 5) {
            styleIds = new int[]{1, 12, 2, 3, 4, 8, 9, 10};
        }
        if (lockMode == 10) {
            styleIds = new int[]{1, 12, 2, 3, 5, 8, 9, 4};
        }
        // Titles follow the row order: the lockMode row first, then the styleIds row, then the
        // zero row.
        if (lockMode == 0) {
            styleTitles = new int[]{R.string.lock_style_none, R.string.lock_style_pro};
        } else if (lockMode == 6 || lockMode == 7 || lockMode == 9) {
            styleTitles = new int[]{R.string.lock_style_mixed, R.string.lock_style_pro, R.string.lock_style_none};
        } else if (lockMode == 10 || lockMode == 4 || lockMode == 1) {
            styleTitles = new int[]{R.string.lock_style_gesture, R.string.lock_style_pro, R.string.lock_style_none};
        } else if (lockMode == 3) {
            styleTitles = new int[]{R.string.lock_style_number, R.string.lock_style_pro, R.string.lock_style_none};
        } else {
            styleTitles = new int[]{R.string.lock_style_number, R.string.lock_style_pro, R.string.lock_style_none};
        }


        // The order of these adds must match styleTitles, because both are indexed by list
        // position.
        styleRows.add(new int[]{lockMode});
        styleRows.add(styleIds);
        styleRows.add(zeroStyleRow);
        messageHandler = new MessageHandler(this);
        patternPrefs = new BasedPreferences(LockerApplication.getInstance());
        lockStyleConfig = LockStyleConfig.getInstance(LockerApplication.getInstance());
        screenConfig = ScreenConfig.getInstance();
        patternUtil = new LockPatternUtil(LockerApplication.getInstance());
        prefs = new SettingsStore(LockerApplication.getInstance());
        // The stored style ids decide which option rows appear and which tile carries the
        // selection marker.
        unlockStyle = passwordStore.getInt("UNLOCK_STYLE");
        unlockPasswordStyle = passwordStore.getInt("UNLOCK_PASSWORD_STYLE");
        backupPasswordSwitch = (SwitchButton)findViewById(R.id.set_backup_password);
        changePasswordLayout = (RelativeLayout) findViewById(R.id.change_password);
        questionPasswordLayout = (RelativeLayout) findViewById(R.id.question_password);
        // The saved state is restored before the listener is attached, so restoring a checked
        // switch does not start ChooseLockBackup.
        backupPasswordSwitch.setChecked(prefs.getBoolean("AUTO_START_DIY", false));
        backupPasswordLayout = (RelativeLayout) findViewById(R.id.set_backup_password_layout);
        backupPasswordLayout.setOnClickListener(this);
        backupPasswordSwitch.setOnCheckedChangeListener(this);
        changePasswordLayout.setOnClickListener(this);
        questionPasswordLayout.setOnClickListener(this);
        // At most one of the time-passcode and pattern-line rows is shown. With neither password
        // kind, all password option rows are hidden, which is the same state confirmClosePassword
        // leaves behind.
        if (LockStyleUtils.isNumberPassword(unlockPasswordStyle)) {
            timePasscodePickLayout = (RelativeLayout) findViewById(R.id.time_passcode_pick);
            timePasscodePickLayout.setVisibility(View.VISIBLE);
            timePasscodePickLayout.setOnClickListener(this);
            timePasscodeSwitch = (SwitchButton) findViewById(R.id.time_passcode);
            // Set before attaching the listener, so restoring it does not write TIME_PASSCODE
            // back.
            timePasscodeSwitch.setChecked(lockStyleConfig.timePasscode);
            timePasscodeSwitch.setOnCheckedChangeListener(this);
        } else if (LockStyleUtils.isPatternPassword(unlockPasswordStyle)) {
            patternLineLayout = (RelativeLayout) findViewById(R.id.show_pattern_line);
            patternLineLayout.setVisibility(View.VISIBLE);
            patternLineLayout.setOnClickListener(this);
            patternLineSwitch = (SwitchButton) findViewById(R.id.pattern_line);
            patternLineSwitch.setChecked(patternPrefs.getBoolean("PATTERN_LINE", true));
            patternLineSwitch.setOnCheckedChangeListener(this);
        } else {
            backupPasswordSwitch.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            questionPasswordLayout.setVisibility(View.GONE);
            backupPasswordLayout.setVisibility(View.GONE);
        }
        statsReporter = EventTracker.getInstance(getApplicationContext());
        inflater = LayoutInflater.from(getApplicationContext());
        styleList = (ListView) findViewById(R.id.lv_style_password);
        styleAdapter = new StyleListAdapter();
        // ListView binds its rows at the first layout pass, after onCreate returns, so any change
        // to unlockStyle below still shows on the first draw.
        styleList.setAdapter(styleAdapter);
        // A pattern drawn from an outside image is shown as the custom pattern style
        if ((unlockStyle == 1) && lockStyleConfig.lockPatternSource.equals("PATTERN_OUT_APP")) {
            // change_password also builds its intent from this remapped value, so it opens the
            // style 10 screen.
            unlockStyle = 10;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume requests focus; later resumes leave focus where the user put it.
        if (!focusRequested) {
            focusRequested = true;
            ScrollView sv = (ScrollView) findViewById(R.id.scrollview);
            sv.setFocusable(true);
            sv.setFocusableInTouchMode(true);
            sv.requestFocus();
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping a whole row flips its switch through setChecked. The switch's listener in
        // onCheckedChanged then stores the value, so the row tap and the switch tap share one code
        // path.
        switch (view.getId()) {
            case R.id.set_backup_password_layout:
                // Toggles relative to the saved preference, not the switch, so the row and the
                // stored value cannot drift apart on a tap.
                if (prefs.getBoolean("AUTO_START_DIY", false)) {
                    backupPasswordSwitch.setChecked(false);
                } else {
                    backupPasswordSwitch.setChecked(true);
                }
                break;
            case R.id.change_password:
                // When createStyleIntent returns null, the tap does nothing.
                Intent changePasswordIntent = LockStyleUtils.createStyleIntent(this, unlockStyle);
                if (changePasswordIntent != null) {
                    changePasswordIntent.putExtra("PASSWORD_SET_TITLE", true);
                    startActivity(changePasswordIntent);
                }
                break;
            case R.id.question_password:
                // Passes argument 0 here, whereas showUnlockQuestion passes 1 to the same dialog.
                ConfirmQuestionDialogFragment.newInstance(0).show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.time_passcode_pick:
                if (lockStyleConfig.timePasscode) {
                    timePasscodeSwitch.setChecked(false);
                } else {
                    timePasscodeSwitch.setChecked(true);
                }
                break;
            case R.id.show_pattern_line:
                if (patternPrefs.getBoolean("PATTERN_LINE", true)) {
                    patternLineSwitch.setChecked(false);
                } else {
                    patternLineSwitch.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch id maps to one stored flag; a switch id not listed here is ignored.
        switch (compoundButton.getId()) {
            case R.id.set_backup_password:
                // Turning the switch on saves nothing yet. AUTO_START_DIY becomes true only when
                // ChooseLockBackup returns RESULT_OK for request 34.
                if (isChecked) {
                    startActivityForResult(new Intent(this, ChooseLockBackup.class), 34);
                } else {
                    prefs.putBoolean("AUTO_START_DIY", false);
                    backupPasswordSwitch.setChecked(false);
                }
                break;
            case R.id.time_passcode:
                // Both the in-memory config and patternPrefs get the value, and saveUnlockState
                // later also copies the config value into store.
                lockStyleConfig.timePasscode = isChecked;
                patternPrefs.putBoolean("TIME_PASSCODE", isChecked);
                break;
            case R.id.pattern_line:
                patternPrefs.putBoolean("PATTERN_LINE", isChecked);
                break;
        }
    }

    /**
     * Only a tap on the tile equal to lockMode opens a setup screen. Other ids either close the
     * password (style 0) or hand off to another installed package, falling back to a recommend
     * dialog. Each started screen has its own request code, which onActivityResult maps back to a
     * style; for example, style 4 starts request 6, and a successful result stores unlockStyle 4.
     */
    public void selectStyle(int style) {
        if (lockMode == style) {
            switch (style) {
                case 0:
                    statsReporter.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "FSLIDE", null);
                    confirmClosePassword();
                    break;
                // Style 1 only records the event and starts nothing.
                case 1:
                    statsReporter.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "PATTERN", null);
                    break;
                case 2:
                    statsReporter.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "NUMBER", null);
                    startStyleActivity(new Intent(this, LockNumberStyleActivity.class), 4);
                    break;
                case 3:
                    startStyleActivity(new Intent(this, LockDPictureStyleActivity.class), 5);
                    break;
                case 11:
                    // SHARE_PHOTO_DIALOG defaults to true and is cleared here, so the first tap on
                    // style 11 or 8 shows the share dialog and later taps open the style screen.
                    // The flag is shared, so using it for one style also skips the dialog for the
                    // other.
                    if (store.getBoolean("SHARE_PHOTO_DIALOG", true)) {
                        store.putBoolean("SHARE_PHOTO_DIALOG", false);
                        showShareDialog(11);
                    } else {
                        startStyleActivity(new Intent(this, LockGPictureActivity.class), 19);
                    }
                    break;
                case 8:
                    statsReporter.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "CIRCLR", null);
                    if (store.getBoolean("SHARE_PHOTO_DIALOG", true)) {
                        store.putBoolean("SHARE_PHOTO_DIALOG", false);
                        showShareDialog(8);
                    } else {
                        startStyleActivity(new Intent(this, LockCircleStyleActivity.class), 10);
                    }
                    break;
                case 10:
                    statsReporter.recordEvent("APP_UNLOCK", "UNLOCK_STYLE", "CPATTERN", null);
                    startStyleActivity(new Intent(this, CustomImageActivity.class), 2);
                    break;
                case 5:
                    startStyleActivity(new Intent(this, LockLPictureStyleActivity.class), 7);
                    break;
                case 4:
                    startStyleActivity(new Intent(this, LockPPictureStyleActivity.class), 6);
                    break;
                default:
                    break;
            }
        } else {
            // Style 0 can never match the first-row lockMode tile unless lockMode is 0, so the
            // zero row is handled here.
            if (style == 0) {
                confirmClosePassword();
            } else if (LockerUtils.isPackageInstalled(LockerApplication.getInstance(), "com.ztapps.bribetix")) {
                LockerUtils.launchPackage(this, "com.ztapps.bribetix");
            } else {
                CommonUtils.showRecommendDialog(this, 0);
            }
        }
    }

    private void startStyleActivity(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 17) {
                lockStyleConfig.lockPatternSource = "PATTERN_IN_APP";
                lockStyleConfig.unlockStyle = 1;
                showUnlockQuestion();
            } else if (requestCode == 2) {
                lockStyleConfig.lockPatternSource = "PATTERN_OUT_APP";
                lockStyleConfig.unlockStyle = 1;
                showUnlockQuestion();
            } else if (requestCode == 3) {
                lockStyleConfig.unlockStyle = 0;
                showUnlockQuestion();
            } else if (requestCode == 4) {
                lockStyleConfig.unlockStyle = 2;
                showUnlockQuestion();
            } else if (requestCode == 5) {
                lockStyleConfig.unlockStyle = 3;
                showUnlockQuestion();
            } else if (requestCode == 6) {
                lockStyleConfig.unlockStyle = 4;
                showUnlockQuestion();
            } else if (requestCode == 7) {
                lockStyleConfig.unlockStyle = 5;
                showUnlockQuestion();
            } else if (requestCode == 10) {
                lockStyleConfig.unlockStyle = 8;
                showUnlockQuestion();
            } else if (requestCode == 19) {
                lockStyleConfig.unlockStyle = 11;
                showUnlockQuestion();
            } else if (requestCode == 20) {
                lockStyleConfig.unlockStyle = 12;
                showUnlockQuestion();
            }
        }
        // Any non-OK result, including a cancel, turns the backup option off again and undoes the
        // switch flip made in onCheckedChanged.
        if (requestCode == 34) {
            if (resultCode == Activity.RESULT_OK) {
                prefs.putBoolean("AUTO_START_DIY", true);
                backupPasswordSwitch.setChecked(true);
            } else {
                prefs.putBoolean("AUTO_START_DIY", false);
                backupPasswordSwitch.setChecked(false);
            }
        }
    }

    @Override
    public void saveUnlockState() {
        try {
            store.putLong("DELAY_PASSWORD_TIME ", 0L);
            passwordStore.putInt("UNLOCK_PASSWORD_STYLE", lockStyleConfig.unlockPasswordStyle);
            passwordStore.putInt("UNLOCK_STYLE", lockStyleConfig.unlockStyle);
            store.putBoolean("TIME_PASSCODE", lockStyleConfig.timePasscode);
            store.putString("LOCK_PATTERN_SOURCE", lockStyleConfig.lockPatternSource);
            // Gesture points and displayName are written only when present; a style that sets
            // neither leaves the earlier saved data untouched.
            if (lockStyleConfig.getPatternItems() != null) {
                patternUtil.saveGesture(lockStyleConfig.getPatternItems());
            }
            if (!TextUtils.isEmpty(lockStyleConfig.displayName)) {
                patternUtil.savePassword(lockStyleConfig.displayName, 0);
            }
            store.putInt("CURRENT_BACKGROUND_INDEX", lockStyleConfig.currentBackgroundIndex);
            // All three checks lead to the same call; only when none of them holds are the refresh
            // and broadcast run here.
            if (PolicyUtils.isGuideRequired(this)) {
                openMiuiSettings(true);
            } else if (PolicyUtils.isMiuiNewVersion() && !PolicyUtils.isPermissionGranted(this)) {
                openMiuiSettings(true);
            } else if (PolicyUtils.isMiuiOldVersion() && !PolicyUtils.isPermissionGranted(this)) {
                openMiuiSettings(true);
            } else {
                refreshLockScreen();
                broadcastUnlockInfo();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs off the main thread. It reads UNLOCK_STYLE back from passwordStore, so it must start
     * after saveUnlockState has written it.
     */
    private void refreshLockScreen() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LockRefresher.refresh(LockerApplication.getInstance(), lockStyleConfig, passwordStore.getInt("UNLOCK_STYLE"), passwordStore.getInt("MAIN_SCREEN_STYLE"), screenConfig, 1.0F);
            }
        }).start();
    }

    /**
     * Opens RecommendActivity and turns the locker preference on if it was off, restarting the
     * lock screen service only in that case. Then it sends the preview broadcast 500 ms later
     * through messageHandler. setPackage limits the broadcast to this app's package, and the
     * extras carry the stored unlock question and position.
     */
    private void broadcastUnlockInfo() {
        startActivity(new Intent(this, RecommendActivity.class));
        if (!prefs.getBoolean("active_locker_preference", true)) {
            prefs.putBoolean("active_locker_preference", true);
            LockerUtils.restartLockScreenService(LockerApplication.getInstance());
        }
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Constants.PREVIEW_LOCKER_ACTION);
                intent.setPackage(getPackageName());
                intent.putExtra("unlockAnswer", prefs.getUnlockQuestion());
                intent.putExtra("unlockPosition", prefs.getUnlockPosition());
                sendBroadcast(intent);
            }
        }, 500);
    }

    /**
     * Style 0 already means no password, so that case only shows the toast. Otherwise a
     * non-cancelable dialog asks for confirmation; it is not shown while the activity is
     * finishing, because a dialog on a finishing activity's window can fail.
     */
    private void confirmClosePassword() {
        if (unlockStyle == 0) {
            ToastUtils.showToast(this, R.string.password_close);
        } else {
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.backup_notice);
                builder.setMessage(CommonUtils.getColoredString(this, R.string.password_close_content, R.color.rate_content));
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        backupPasswordSwitch.setVisibility(View.GONE);
                        changePasswordLayout.setVisibility(View.GONE);
                        questionPasswordLayout.setVisibility(View.GONE);
                        backupPasswordLayout.setVisibility(View.GONE);
                        if (LockStyleUtils.isNumberPassword(unlockPasswordStyle)) {
                            timePasscodePickLayout.setVisibility(View.GONE);
                        } else if (LockStyleUtils.isPatternPassword(unlockPasswordStyle)) {
                            patternLineLayout.setVisibility(View.GONE);
                        }
                        // The reset is written directly to passwordStore rather than through
                        // saveUnlockState, so the activity stays open and no refresh or broadcast
                        // is sent.
                        unlockStyle = 0;
                        lockStyleConfig.unlockStyle = unlockStyle;
                        unlockPasswordStyle = 0;
                        lockStyleConfig.unlockPasswordStyle = unlockPasswordStyle;
                        passwordStore.putInt("UNLOCK_STYLE", unlockStyle);
                        passwordStore.putInt("UNLOCK_PASSWORD_STYLE", unlockPasswordStyle);

                        // Rebinding the grids moves the selection marker onto the style 0 tile.
                        styleAdapter.notifyDataSetChanged();
                        ToastUtils.showToast(PasswordSettingActivity.this, R.string.password_close);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setCancelable(false);
                AlertDialog dialog = builder.show();
                // The button colours are applied after show because AlertDialog returns its
                // buttons only once the dialog has been created.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.md_dialog_ok_button));
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.md_dialog_cancel_button));
            }
        }
    }

    /**
     * The question dialog appears only while FIRST_UNLOCK_QUESTION is still true and a real style
     * was chosen. Otherwise the choice is saved and the activity finishes at once. This method
     * does not clear the flag itself.
     */
    private void showUnlockQuestion() {
        if (store.getBoolean("FIRST_UNLOCK_QUESTION", true) && lockStyleConfig.unlockStyle != 0) {
            ConfirmQuestionDialogFragment.newInstance(1).show(getSupportFragmentManager(), "dialog");
        } else {
            setupToolbar();
        }
    }

    /**
     * Saves and closes the activity. The order matters because saveUnlockState may start other
     * activities before finish.
     */
    public void setupToolbar() {
        saveUnlockState();
        finish();
    }

    /**
     * Builds a new LoadingDialog on every call and keeps it in shareDialog so that
     * dismissShareDialog and onDestroy can close it.
     */
    private void showShareDialog(int style) {
        if (!isFinishing()) {
            View view = inflater.inflate(R.layout.view_share_diy_locker, null);
            LinearLayoutShare shareLayout = (LinearLayoutShare) view.findViewById(R.id.share_layout);
            shareLayout.setOnClickShareListener(this);
            shareDialog = new LoadingDialog(PasswordSettingActivity.this, view, R.style.Theme_Custom_Dialog);
            shareDialog.show();
        }
    }

    @Override
    public void onShareTarget(final String target) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String shareImagePath = LockerUtils.copyShareFbAsset(PasswordSettingActivity.this, LockerUtils.getSharePhotoPath());
                if ("com.tencent.mm".equals(target)) {
                    ShareHelper.shareToWeChatTimeline(PasswordSettingActivity.this, shareImagePath);
                } else {
                    ShareHelper.shareImageToApp(PasswordSettingActivity.this, target, shareImagePath);
                }
            }
        }).start();
        dismissShareDialog();
    }

    @Override
    public void onShareCancel() {
        // Even a cancel calls ShareHelper, with argument 0, before closing the dialog.
        ShareHelper.openFacebook(this, 0);
        dismissShareDialog();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending click re-enable message and closes the share dialog so it does not
        // outlive the activity window.
        super.onDestroy();
        messageHandler.removeMessages(1);
        dismissShareDialog();
    }

    private void dismissShareDialog() {
        if (shareDialog != null && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
    }

    /**
     * Holds the activity only weakly, so a delayed message cannot keep a destroyed activity in
     * memory; if the activity is gone, the message is dropped. Message 1 restores clickEnabled
     * after a tile tap. The same handler also carries the delayed preview runnable from
     * broadcastUnlockInfo, which runs without going through handleMessage.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<PasswordSettingActivity> activityRef;

        public MessageHandler(PasswordSettingActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PasswordSettingActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 1:
                        activity.clickEnabled = true;
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    /**
     * Shows one row of styleRows as tiles. The row is fetched once in the constructor by list
     * position, so a changed row only appears through a new adapter.
     */
    public class StyleGridAdapter extends BaseAdapter {
        private int[] styleIds;

        public StyleGridAdapter(int index) {
            styleIds = styleRows.get(index);
        }
        @Override
        public int getCount() {
            return styleIds.length;
        }

        /**
         * Returns the position itself, not the style id at that position.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            GridViewHolder holder = null;
            // Final so that the click listener below captures this tile's own style id.
            final int styleId = styleIds[position];
            if (convertView == null) {
                holder = new GridViewHolder();
                convertView = inflater.inflate(R.layout.item_lock_style_grid, parent, false);
                holder.backgroundLayout = (FrameLayout) convertView.findViewById(R.id.background_layout);
                holder.backgroundImage = (ImageView) convertView.findViewById(R.id.background_image);
                holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                holder.styleNewImage = (ImageView) convertView.findViewById(R.id.style_new);
                convertView.setTag(holder);
            } else {
                holder = (GridViewHolder) convertView.getTag();
            }
            // The listener is replaced on every bind, because a reused view may now show a
            // different style id.
            holder.backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignore further taps until the handler re-enables clicks after 500 ms
                    if (clickEnabled) {
                        clickEnabled = false;
                        messageHandler.sendEmptyMessageDelayed(1, 500);
                        selectStyle(styleId);
                    }
                }
            });
            // styleId is used as an index into Constants.lockStyleImages, so every id placed in
            // styleRows must be a valid index there.
            com.bumptech.glide.Glide.with(PasswordSettingActivity.this).load(Constants.lockStyleImages[styleId]).into(holder.backgroundImage);
            // Exactly the tile whose id equals unlockStyle shows the marker, and the others hide
            // it but keep their space.
            if (unlockStyle == styleId) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
            // Style 12 is the only id that shows the style_new badge.
            if (styleId == 12) {
                holder.styleNewImage.setVisibility(View.VISIBLE);
            } else {
                holder.styleNewImage.setVisibility(View.GONE);
            }
            return convertView;
        }

        class GridViewHolder {
            FrameLayout backgroundLayout;
            ImageView backgroundImage;
            ImageView selectImage;
            ImageView styleNewImage;
        }
    }

    /**
     * Lists the rows of styleRows. Each bind builds a fresh StyleGridAdapter, which is what lets
     * notifyDataSetChanged in confirmClosePassword redraw the selection markers.
     */
    public class StyleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return styleRows.size();
        }

        @Override
        public Object getItem(int position) {
            return styleRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListViewHolder holder = null;
            if (convertView == null) {
                holder = new ListViewHolder();
                convertView = inflater.inflate(R.layout.item_lock_style, parent, false);
                holder.styleTitle = (TextView) convertView.findViewById(R.id.style_title);
                holder.styleGrid = (GridView) convertView.findViewById(R.id.default_grid);
                convertView.setTag(holder);
            } else {
                holder = (ListViewHolder) convertView.getTag();
            }
            // The title comes from styleTitles at the same position as the row in styleRows.
            holder.styleTitle.setText(styleTitles[position]);
            holder.styleGrid.setAdapter(new StyleGridAdapter(position));
            return convertView;
        }

        private class ListViewHolder {
            public TextView styleTitle;
            public GridView styleGrid;
        }
    }
}
