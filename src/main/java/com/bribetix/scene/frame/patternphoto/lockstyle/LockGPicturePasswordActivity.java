/*
 * Sets or checks a four-digit passcode entered by touching a picture grid. With verify_password
 * true (the default), touches build enteredPasscode. When a gesture ends, a four-digit entry is
 * accepted if it matches the saved password or, with TIME_PASSCODE on, if
 * LockerUtils.isTimeMatches accepts it, and enableLockerService decides what follows. Otherwise
 * touches drive advanceStage through NeedToInput, NeedToConfirm and Over, and the positive button
 * saves the confirmed code. Both modes read the same key codes: -1 adds nothing, 12 deletes the
 * last digit, 10 clears, and any other value is appended as its decimal text.
 */
package com.bribetix.scene.frame.patternphoto.lockstyle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.InputImageView;
import com.bribetix.scene.frame.patternphoto.ztui.LockGridPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;

public class LockGPicturePasswordActivity extends BlurWallpaperActivity implements View.OnClickListener, LockGridPictureView.PictureTouchListener {

    private LinearLayout digitLayout;
    private LockGridPictureView gridView;
    private View positiveButton;
    private View cancelButton;
    private LockPatternUtil patternUtil;

    private TextView tipText;
    private Handler handler = new Handler();
    private SettingsStore passcodeStore;
    /**
     * Colour of the input dots. The resource value read first is replaced by
     * lockConfig.gridFontColor before any dot is drawn.
     */
    private int numberColor;
    /**
     * true checks an existing passcode and false runs the set-and-confirm flow; it is read once,
     * in onCreate.
     */
    private boolean verifyMode;
    /**
     * When true, an entry that fails the password check can still pass if
     * LockerUtils.isTimeMatches accepts it.
     */
    private boolean timePasscode = true;

    private static enum PasscodeStage {
        NONE,               //空白阶段
        NeedToInput,        //第一次输入
        NeedToConfirm,      //确认密码
        Retry,              //重试密码
        Over;               //完成阶段
    }

    /**
     * Setup-mode progress. The first advanceStage call moves NONE to NeedToInput, four digits move
     * on to NeedToConfirm, a match moves to Over, and any key in Over returns to NeedToInput.
     */
    private PasscodeStage stage = PasscodeStage.NONE;
    /**
     * First setup entry. It never exceeds four digits, because reaching four moves the stage on.
     */
    private String passcode = "";
    /**
     * Second setup entry. It is cleared on a mismatch, so it also stays within four digits.
     */
    private String confirmPasscode = "";

    /**
     * Verify-mode entry. Touches can push it past four digits, and onPatternEnd clears it in that
     * case.
     */
    private String enteredPasscode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_g_picture_password);
        loadBackground(true);

        passcodeStore = new SettingsStore(LockerApplication.getInstance());
        patternUtil = new LockPatternUtil(getApplicationContext());

        // Defaults to true, so the screen verifies unless a caller wrote false beforehand.
        verifyMode = store.getBoolean("verify_password", true);
        timePasscode = store.getBoolean("TIME_PASSCODE", false);
        numberColor = getApplicationContext().getResources().getColor(R.color.number_passcode);

        digitLayout = (LinearLayout) findViewById(R.id.digit_linear);
        gridView = (LockGridPictureView) findViewById(R.id.grid_locker);
        gridView.setOnPictureListener(this);
        ZTBottomBtns btnRelativeLayout = (ZTBottomBtns) findViewById(R.id.button_linear);
        btnRelativeLayout.setPositiveBtnClickListener(this);
        btnRelativeLayout.setCancelBtnClickListener(this);
        positiveButton = btnRelativeLayout.getPositiviBtn();
        cancelButton = btnRelativeLayout.getCancelBtn();

        tipText = (TextView) findViewById(R.id.number_tip);

        if (verifyMode) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else if (store.getBoolean("PASSWORD_SET_TITLE", false)) {
            // The change-password title is shown once: the flag is cleared as soon as it is used.
            setTitle(R.string.change_password);
            store.setBoolean("PASSWORD_SET_TITLE", false);
        }

        numberColor = lockConfig.gridFontColor;
        // The grid scale comes from GRID_PICTURE_SCALE, the key LockGPictureActivity writes on
        // apply.
        gridView.configure(1.0F, store.getFloat("GRID_PICTURE_SCALE", 1.0F), numberColor, true);
        // -1 adds no digit. From NONE it only sets the first prompt and hides the positive button.
        advanceStage(-1);
        fillDigits(0);
    }

    /**
     * Marks the first count of the four dot views as filled and the rest as empty. For example,
     * count 2 fills dots 0 and 1, and a count of four or more fills all of them. The first four
     * children of digitLayout must be InputImageView.
     */
    private void fillDigits(int count) {
        for(int idx=0;idx<4;idx++) {
            InputImageView aImageView = ((InputImageView)(digitLayout.getChildAt(idx)));
            aImageView.setDotColor(numberColor);
            if(idx<count){
                aImageView.setmHasPut(true);
            }else{
                aImageView.setmHasPut(false);
            }
        }
    }

    private void advanceStage(int number) {
       // From NONE, a -1 hides the positive button while a real key shows cancel. The stage
       // advances only when passcode is empty, which cancel guarantees.
       if (stage==PasscodeStage.NONE){
           if (number == -1) {
               positiveButton.setVisibility(View.GONE);
           } else {
               cancelButton.setVisibility(View.VISIBLE);
           }
           if (TextUtils.isEmpty(passcode)) {
               stage = PasscodeStage.NeedToInput;
               if (verifyMode){
                   tipText.setText(R.string.type_original_passcode);
               }else{
                   tipText.setText(R.string.type_new_passcode);
               }
           }
       }else if (stage== PasscodeStage.NeedToInput){
           if (number == -1) {
               // do nothing
           } else if (number== 12) {
               if (passcode.length() > 0) {
                   passcode = passcode.substring(0, passcode.length()  - 1);
               } else {
                   passcode = "";
               }
           } else if (number == 10) {
               passcode = "";
           } else {
               // For example, passcode "12" with key 7 becomes "127".
               passcode = passcode + number;
           }
           //填充输入数字的小圆点
           fillDigits(passcode.length());
           // At four digits the first code is fixed and the stage moves on. The dots stay full for
           // 200 ms, then clear for the confirmation entry.
           if(passcode.length() == 4){
               cancelButton.setVisibility(View.GONE);
               stage = PasscodeStage.NeedToConfirm;
               tipText.setText(R.string.type_passcode_again);
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                       fillDigits(0);
                   }
               }, 200);
           }else {
               fillDigits(passcode.length());
           }
       }else if (stage== PasscodeStage.NeedToConfirm){
           if (number == -1) {
               // do nothing
           } else if (number== 12) {
               if (confirmPasscode.length() > 0) {
                   confirmPasscode = confirmPasscode.substring(0, confirmPasscode.length() - 1);
               } else {
                   confirmPasscode = "";
               }
           } else if (number== 10) {
               confirmPasscode = "";
           } else {
               confirmPasscode = confirmPasscode + number;
           }
           // The codes are compared only once four confirmation digits exist. A mismatch clears
           // just the confirmation, so the user confirms the same first code again instead of
           // starting over.
           if(confirmPasscode.length()==4){
               //本次输入完成立即判断
               if(passcode.equals(confirmPasscode)) {
                   stage = PasscodeStage.Over;
                   cancelButton.setVisibility(View.VISIBLE);
                   positiveButton.setVisibility(View.VISIBLE);
                   tipText.setText(R.string.type_passcode_confirmed);
                   fillDigits(4);
               }else{
                   confirmPasscode = "";
                   tipText.setText(R.string.draw_pattern_wrong);
                   fillDigits(0);
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           shakeView(digitLayout);
                       }
                   }, 200L);
               }
           }else{
               cancelButton.setVisibility(View.VISIBLE);
               fillDigits(confirmPasscode.length());
           }
       }else if (stage== PasscodeStage.Over){
           //重置到开始输入密码阶段
           positiveButton.setVisibility(View.GONE);
           cancelButton.setVisibility(View.VISIBLE);
           passcode = "";
           confirmPasscode = "";
           stage = PasscodeStage.NeedToInput;
           tipText.setText(R.string.type_passcode);
           fillDigits(0);
       }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId())
        {
            // Cancel discards both entries and restarts from NONE, which advanceStage(-1) turns
            // into NeedToInput with the first prompt.
            case R.id.cancel_button:
                passcode = "";
                confirmPasscode = "";
                stage = PasscodeStage.NONE;
                fillDigits(0);
                advanceStage(-1);
                break;

            // The positive button is visible only in the Over stage, so passcode holds the
            // confirmed four digits here. Storing UNLOCK_PASSWORD_STYLE_PAST as 1 stops
            // LockGPictureActivity from opening this setup again after a later apply.
            case R.id.positive_button:
                lockConfig.displayName = passcode;
                store.setInt("UNLOCK_PASSWORD_STYLE_PAST", 1);
                if (!TextUtils.isEmpty(lockConfig.displayName)) {
                    patternUtil.savePassword(lockConfig.displayName, 0);
                }
                setResult(Activity.RESULT_OK, getIntent());
                finish();
                break;
        }

    }

    @Override
    public void onPictureTouched(int key) {
        // Verify mode edits enteredPasscode with the same key codes as setup but sets no length
        // limit here; checking waits for onPatternEnd.
        if (verifyMode) {
            if (key == -1) {
                // do nothing
            } else if (key==12) {
                if (enteredPasscode.length() > 0) {
                    enteredPasscode = enteredPasscode.substring(0, enteredPasscode.length()  - 1);
                } else {
                    enteredPasscode = "";
                }
            } else if (key == 10) {
                enteredPasscode = "";
            } else {
                enteredPasscode = enteredPasscode + key;
            }
            fillDigits(enteredPasscode.length());
        }else{
            advanceStage(key);
        }
    }

    @Override
    public void onPatternEnd(int pattern_length) {
        // Only an entry of exactly four digits is checked when a gesture ends. In setup mode
        // enteredPasscode stays empty, so nothing happens. An entry passes when verifyPassword
        // succeeds or, with timePasscode on, when isTimeMatches does.
        if(enteredPasscode.length()==4){
            if ((!this.patternUtil.verifyPassword(this.enteredPasscode))
                    && (!this.timePasscode || !LockerUtils.isTimeMatches(this, this.enteredPasscode))) {
                // After 100 ms a rejected entry is cleared, the dots are emptied and the row
                // shakes.
                this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LockGPicturePasswordActivity.this.enteredPasscode = "";
                        LockGPicturePasswordActivity.this.fillDigits(
                                LockGPicturePasswordActivity.this.enteredPasscode.length());
                        LockGPicturePasswordActivity.this.shakeView(LockGPicturePasswordActivity.this.digitLayout);
                    }
                }, 100L);
            }else{
                enableLockerService();
            }
        }else if(enteredPasscode.length()>4){
            // An entry that grew past four digits within one gesture is discarded unchecked; for
            // example, five touched cells clear the row.
            enteredPasscode = "";
            fillDigits(0);
        }
    }

    /**
     * Runs after a code is accepted. When unlockStyle is non-zero and LockStyleUtils reports it
     * does not match unlockPasswordStyle, the next step depends on stored flags; otherwise the
     * screen returns RESULT_OK.
     */
    private void enableLockerService() {
        if (lockConfig.unlockStyle != 0
                && !LockStyleUtils.isPasswordStyleMatched(lockConfig.unlockStyle, lockConfig.unlockPasswordStyle)) {
            // app_verify_password (default true) relaunches this screen's own intent for request 3
            // and writes verify_password false; onActivityResult relays the relaunched screen's
            // outcome.
            if (store.getBoolean("app_verify_password", true)) {
                startActivityForResult(getIntent(), 3);
                store.setBoolean("verify_password", false);
            } else {
                // CLOSE_DIYLOCKER is used once: it returns RESULT_OK and is cleared. Otherwise
                // PasswordSettingActivity opens and this screen finishes without setting a result.
                if (store.getBoolean("CLOSE_DIYLOCKER", false)) {
                    setResult(Activity.RESULT_OK, getIntent());
                    finish();
                    store.setBoolean("CLOSE_DIYLOCKER", false);
                } else {
                    Intent intent = new Intent(this, PasswordSettingActivity.class);
                    startActivity(intent);
                    finish();

                    store.setBoolean("verify_password", false);
                }
            }
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child result ends this screen. Only RESULT_OK is passed up; otherwise the caller
        // gets whatever result was already set.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode== Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            finish();
        }
    }
}
