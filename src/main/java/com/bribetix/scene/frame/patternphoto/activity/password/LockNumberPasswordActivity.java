/*
 * Sets or verifies a four-digit passcode entered through either a number pad or a picture grid,
 * both of which report each tap back to this activity. In verify mode (the "verify_password"
 * extra), taps build inputBuffer. The views' enableLockerService and onCellReleased callbacks then
 * check a four-character buffer against the stored password, or against a time match when
 * TIME_PASSCODE is on, and send a success through onLeftClick. In set mode, advanceSetupStep walks
 * NONE, NeedToInput, NeedToConfirm and Over over firstInput and confirmInput, and the positive
 * button saves firstInput. refreshDigitViews mirrors the current entry length into four
 * placeholder views, using the shared color and hasInput fields.
 */
package com.bribetix.scene.frame.patternphoto.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.LockNumberDemo;
import com.bribetix.scene.frame.patternphoto.ztui.LockPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.LockScreenInputView;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;

public class LockNumberPasswordActivity extends BlurWallpaperActivity implements View.OnClickListener,
        LockNumberDemo.DigitListener, LockPictureView.PictureSelectListener {
    // {{for number classic password screen
    private LinearLayout digitContainer;
    /**
     * Number pad, shown for every unlock style except 3, 5 and 8, which use pictureLocker instead.
     */
    private LockNumberDemo numberLocker;
    private View positiveButton;
    private View cancelButton;
    // }}

    // {{ for picture password screen
    private LockPictureView pictureLocker;
    // }}

    private TextView tipText;
    /**
     * First entry in set mode; it grows or shrinks one character per tap and is compared with
     * confirmInput only once both reach length 4.
     */
    private String firstInput = "";
    private String confirmInput = "";
    private Handler handler = new Handler();
    private LockPatternUtil patternUtil;

    /**
     * Starts at NONE, so the advanceSetupStep(null) call at the end of onCreate moves it to
     * NeedToInput before any tap arrives.
     */
    private NumberStep state = NumberStep.NONE;
    /**
     * Entry being typed in verify mode; it is emptied after a failed check or when it grows past
     * four characters.
     */
    private String inputBuffer = "";

    private boolean verifyMode;
    private boolean appVerifyPassword;
    private boolean closeDiyLocker;
    /**
     * True when the last tap added a character and false after "Cancel"; refreshDigitViews
     * animates a placeholder only when this is true.
     */
    private boolean hasInput;
    /**
     * The initial true is always replaced in onCreate by the stored TIME_PASSCODE flag, which
     * defaults to false.
     */
    private boolean timePasscode = true;
    private boolean titleChange;

    private int verifyType;

    /**
     * Placeholder font color; showLockStyle replaces it with the color of the chosen style before
     * the first refreshDigitViews call.
     */
    private int color;

    private static enum NumberStep {
        NONE, NeedToInput, NeedToConfirm, Retry, Over
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_digit_password);
        loadBackground(true);

        Intent intent = getIntent();
        setTranslucentStatusBar(true);
        if (intent != null) {
            verifyMode = intent.getBooleanExtra("verify_password", false);
            appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            titleChange = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            // Passed to openPasswordSetting when verification succeeds without any of the other
            // exits in onLeftClick.
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }

        patternUtil = new LockPatternUtil(getApplicationContext());
        timePasscode = store.getBoolean("TIME_PASSCODE", false);

        color = getApplicationContext().getResources().getColor(R.color.number_passcode);

        // unlockStyle picks the input view in set mode and the route taken after a successful
        // check in onLeftClick.
        lockConfig.unlockStyle = passwordStore.getInt("UNLOCK_STYLE");

        digitContainer = (LinearLayout) findViewById(R.id.digit_linear);
        // password placeholder
        int position = 0;
        // The four placeholders are inserted at indices 0 to 3, and refreshDigitViews reads back
        // exactly those indices with getChildAt.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView numberHolder = new LockScreenInputView(this);
            digitContainer.addView(numberHolder, position);
            position++;
        }
        pictureLocker = (LockPictureView) findViewById(R.id.pdigit_locker);
        pictureLocker.setOnPictureListener(this);
        // Matches the picture grid's entry length to the four placeholders.
        pictureLocker.setPasswordDigit(4);

        numberLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
        numberLocker.setOnDigitListener(this);


        lockConfig.unlockStyle = passwordStore.getInt("UNLOCK_STYLE");

        ZTBottomBtns btnContainer = (ZTBottomBtns) findViewById(R.id.button_linear);
        btnContainer.setPositiveBtnClickListener(this);
        btnContainer.setCancelBtnClickListener(this);

        positiveButton = btnContainer.getPositiviBtn();
        cancelButton = btnContainer.getCancelBtn();

        tipText = (TextView) findViewById(R.id.number_tip);
        // Verify mode has no confirm or cancel buttons, because a correct entry finishes the
        // screen by itself.
        if (verifyMode) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);

            showLockStyle(passwordStore.getInt("UNLOCK_STYLE"));

        } else {
            if (titleChange) {
                setTitle(R.string.change_password);
            }
            showLockStyle(lockConfig.unlockStyle);
        }

        // Runs even in verify mode, where it only picks the "original passcode" tip and sets state
        // to NeedToInput; onDigit never calls it again in that mode.
        advanceSetupStep(null);
        refreshDigitViews(0);
    }

    /**
     * Styles 3, 5 and 8 show the picture grid with their own stored scale and font color; any
     * other value, including an unset one, falls back to the number pad with digitColor.
     */
    private void showLockStyle(int lockerTheme) {
        if (lockerTheme == 3) {
            color = lockConfig.pictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(3, 0.8F,
                    store.getFloat("PICTURE_PICTURE_SCALE", 1.0F), color, true);
        } else if (lockerTheme == 5) {
            color = lockConfig.largePictureFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(5, 0.8F,
                    store.getFloat("LPICTURE_PICTURE_SCALE", 1.0F), color, true);
        } else if (lockerTheme == 8) {
            color = lockConfig.circleFontColor;
            pictureLocker.setVisibility(View.VISIBLE);
            pictureLocker.configure(8, 0.8F,
                    store.getFloat("CIRCLE_PICTURE_SCALE", 1.0F), color, true);
        } else {
            color = lockConfig.digitColor;
            numberLocker.setMyView(1f);
            numberLocker.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the first count placeholders filled and the rest empty, so a count above 4 fills all
     * four. For example, with count 3 after adding a third digit, indices 0 to 2 are filled and
     * only index 2 animates; going from 3 back to 2 with "Cancel" sets hasInput false, so nothing
     * animates.
     */
    private void refreshDigitViews(final int count) {
        for (int i = 0; i < 4; i++) {
            // 刷新views
            LockScreenInputView numberHolder = (LockScreenInputView) digitContainer.getChildAt(i);
            numberHolder.setFontColor(color);
            if (i < count) {
                numberHolder.setmHasPut(true);
                if (i == count - 1 && hasInput) {
                    numberHolder.playPressAnimation();
                }
            } else {
                numberHolder.setmHasPut(false);
            }
        }
    }

    @Override
    public void onDigit(final String digit) {
        if (verifyMode) {
            if (!TextUtils.isEmpty(digit)) { // 判断是否为正常数字
                if ("Cancel".equals(digit)) {
                    hasInput = false;
                    if (inputBuffer.length() > 0) {
                        inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    } else {
                        inputBuffer = "";
                    }
                } else {
                    hasInput = true;
                    inputBuffer += digit;
                }
            }
            refreshDigitViews(inputBuffer.length());
        } else {
            advanceSetupStep(digit);
        }
    }

    @Override
    public void enableLockerService() {
        if (inputBuffer.length() == 4) {
            if (!patternUtil.verifyPassword(inputBuffer)
                    && (!timePasscode || !LockerUtils.isTimeMatches(this, inputBuffer))) {
                // 不匹配密码
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputBuffer = "";
                        refreshDigitViews(inputBuffer.length());
                        shakeView(digitContainer);
                    }
                }, 250);

            } else {
                // 匹配密码
                onLeftClick();
            }
        } else if (inputBuffer.length() > 4) {
            inputBuffer = "";
            refreshDigitViews(0);
        }
    }

    /**
     * Drives the set-mode flow one tap at a time; digit is null only when called from onCreate or
     * the cancel button.
     */
    private void advanceSetupStep(String digit) {
        if (state == NumberStep.NONE) {
            // 设置查看模式
            if (digit == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            // When firstInput is not empty, state stays NONE and the tap is ignored.
            if (TextUtils.isEmpty(firstInput)) {
                state = NumberStep.NeedToInput;
                if (verifyMode)
                    tipText.setText(R.string.type_original_passcode);
                else
                    tipText.setText(R.string.type_new_passcode);

            }
        } else if (state == NumberStep.NeedToInput) { // 如果状态为首次密码输入
            // 判断digit是否为合法数字, 并作相应过滤
            if (!TextUtils.isEmpty(digit)) { // 判断是否为正常数字
                if ("Cancel".equals(digit)) {
                    hasInput = false;
                    if (firstInput.length() > 0) {
                        firstInput = firstInput.substring(0, firstInput.length() - 1);
                    } else {
                        firstInput = "";
                    }
                } else {
                    hasInput = true;
                    firstInput += digit;
                }
            }
            refreshDigitViews(firstInput.length());

            // 判断是否到达4位密码
            if (firstInput.length() == 4) {
                cancelButton.setVisibility(View.INVISIBLE);
                state = NumberStep.NeedToConfirm;
                tipText.setText(R.string.type_passcode_again);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshDigitViews(0);
                    }
                }, 250);
            } else {
                refreshDigitViews(firstInput.length());
            }

        } else if (state == NumberStep.NeedToConfirm) {
            // 判断digit是否为合法数字, 并作相应过滤
            if (!TextUtils.isEmpty(digit)) { // 判断是否为正常数字
                if ("Cancel".equals(digit)) {
                    hasInput = false;
                    if (confirmInput.length() > 0) {
                        confirmInput = confirmInput.substring(0, confirmInput.length() - 1);
                    } else {
                        confirmInput = "";
                    }
                } else {
                    hasInput = true;
                    confirmInput += digit;
                }
            }

            // Both entries are compared only at exactly four characters; a shorter confirmation
            // just updates the placeholders.
            if (confirmInput.length() == 4) { // 已经输完密码
                if (firstInput.equals(confirmInput)) {// 密码匹配，成功
                    state = NumberStep.Over;
                    cancelButton.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(View.VISIBLE);
                    tipText.setText(R.string.type_passcode_confirmed);
                    refreshDigitViews(4);
                } else { // 密码不匹配，提示密码不匹配
                    // state stays NeedToConfirm, so after a mismatch only the confirmation is
                    // retyped against the same firstInput.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            confirmInput = "";
                            tipText.setText(R.string.draw_pattern_wrong);
                            refreshDigitViews(0);
                            shakeView(digitContainer);
                        }
                    }, 250);

                }
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                refreshDigitViews(confirmInput.length());
            }

        } else if (state == NumberStep.Over) { // 密码匹配成功后
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            firstInput = "";
            confirmInput = "";
            state = NumberStep.NeedToInput;
            tipText.setText(R.string.type_passcode);
            refreshDigitViews(0);
        }
    }


    /**
     * Cancel resets both entries and reruns the NONE step, which hides the positive button again
     * and returns to NeedToInput. Positive, which only becomes visible after a matching
     * confirmation, saves firstInput when it is not empty and always returns RESULT_OK with the
     * launching intent.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                firstInput = "";
                confirmInput = "";
                state = NumberStep.NONE;
                refreshDigitViews(0);
                advanceSetupStep(null);
                break;
            case R.id.positive_button:
                lockConfig.displayName = firstInput;
                if (!TextUtils.isEmpty(lockConfig.displayName))
                    patternUtil.savePassword(lockConfig.displayName, 0);
                if (titleChange) {
                    ToastUtils.showToast(this, R.string.password_change_success);
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
        }
    }

    @Override
    public void onCellSelected(String character) {
        if (verifyMode) {
            if (!TextUtils.isEmpty(character)) { // 判断是否为正常数字
                if ("Cancel".equals(character)) {
                    hasInput = false;
                    if (inputBuffer.length() > 0) {
                        inputBuffer = inputBuffer.substring(0, inputBuffer.length() - 1);
                    } else {
                        inputBuffer = "";
                    }
                } else {
                    hasInput = true;
                    inputBuffer += character;
                }
            }
            refreshDigitViews(inputBuffer.length());
        } else {
            advanceSetupStep(character);
        }
    }

    @Override
    public void onCellReleased(String character) {
        if (inputBuffer.length() == 4) {
            if (!patternUtil.verifyPassword(inputBuffer)
                    && (!timePasscode || !LockerUtils.isTimeMatches(this, inputBuffer))) {
                // 不匹配密码
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputBuffer = "";
                        refreshDigitViews(inputBuffer.length());
                        shakeView(digitContainer);
                    }
                }, 250);
            } else {
                // 匹配密码
                onLeftClick();
            }
        } else if (inputBuffer.length() > 4) {
            inputBuffer = "";
            refreshDigitViews(0);
        }
    }

    /**
     * Exit after a successful check. A direct-unlock style returns OK at once. An app-lock check
     * opens a style-specific screen under request 1, whose answer onActivityResult relays. A
     * closing request returns the launching intent, and otherwise the password settings for
     * verifyType are opened.
     */
    private void onLeftClick() {
        if (LockStyleUtils.isDirectUnlockStyle(lockConfig.unlockStyle)) {
            setResult(RESULT_OK);
            finish();
        } else if (appVerifyPassword) {
            // 来自于应用锁验证密码
            Intent i = LockStyleUtils.createStyleIntent(this, lockConfig.unlockStyle);
            if (i != null) {
                startActivityForResult(i, 1);
            } else {
                // With no style-specific screen, the check done here is the final one.
                setResult(RESULT_OK);
                finish();
            }
        } else if (closeDiyLocker) {
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            openPasswordSetting(verifyType);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 来自于应用锁验证密码
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

}
