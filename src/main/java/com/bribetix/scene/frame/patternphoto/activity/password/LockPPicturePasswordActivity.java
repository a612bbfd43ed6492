/*
 * Sets or verifies a drawn pattern on a picture-backed pattern view. In verify mode each finished
 * pattern is checked with patternUtil.verifyGesture. A match either returns OK, launches a
 * style-specific second check, returns the launching intent, or opens password settings, while a
 * miss flashes the Wrong display and clears. In set mode each pattern goes to updateStep, which
 * stores the first one as a string and compares later drawings to it, allowing repeated
 * confirmation attempts in Retry. The positive button turns the stored string back into cells and
 * saves them as the gesture.
 */
package com.bribetix.scene.frame.patternphoto.activity.password;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;

import java.util.List;

public class LockPPicturePasswordActivity extends BlurWallpaperActivity implements View.OnClickListener {

    private LockPatternPictureView patternView;
    private View positiveButton;
    private View cancelButton;

    private TextView tipText;
    /**
     * Stored as the LockPatternUtil.cellsToString form; null means no first pattern yet, which is
     * the condition the NONE step tests.
     */
    private String firstPattern;
    private Handler handler = new Handler();
    private LockPatternUtil patternUtil;
    /**
     * Advanced only by updateStep and reset to NONE by the cancel button; verify mode never
     * changes it after onCreate.
     */
    private PatternStep state = PatternStep.NONE;

    private boolean verifyMode;
    private boolean appVerifyPassword;
    private boolean closeDiyLocker;
    private boolean titleChange;

    private int verifyType;

    public static enum PatternStep {
        NONE, NeedToInput, NeedToConfirm, Retry, Over
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_ppicture_password);
        loadBackground(true);

        Intent intent = getIntent();
        setTranslucentStatusBar(true);
        if (intent != null) {
            verifyMode = intent.getBooleanExtra("verify_password", false);
            appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
            closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
            titleChange = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
            verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
        }

        patternUtil = new LockPatternUtil(getApplicationContext());

        ZTBottomBtns btnContainer = (ZTBottomBtns) findViewById(R.id.button_linear);
        btnContainer.setPositiveBtnClickListener(this);
        btnContainer.setCancelBtnClickListener(this);

        positiveButton = btnContainer.getPositiviBtn();
        cancelButton = btnContainer.getCancelBtn();

        patternView = (LockPatternPictureView) findViewById(R.id.pattern_locker);
        tipText = (TextView) findViewById(R.id.pattern_tip);

        if (verifyMode) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        } else {
            if (titleChange) {
                setTitle(R.string.change_password);
            }
        }

        patternView.configure(
                0.7F,
                store.getFloat("PPICTURE_PICTURE_SCALE", 1.0F),
                true);
        patternView.setOnPatternListener(new LockPatternPictureView.PatternPictureListener() {

            @Override
            public void onPatternStarted() {
            }

            @Override
            public void onPatternDetected(List<PatternCell> pattern) {
                // Verify mode never touches state; each drawing is checked on its own against the
                // saved gesture.
                if (verifyMode) {
                    if (patternUtil.verifyGesture(pattern)) {
                        // 匹配密码
                        if (LockStyleUtils.isDirectUnlockStyle(
                                passwordStore.getInt("UNLOCK_STYLE"))) {
                            setResult(RESULT_OK);
                            finish();
                        } else if (appVerifyPassword) {
                            // 来自于应用锁验证密码
                            Intent i = LockStyleUtils.createStyleIntent(
                                    LockPPicturePasswordActivity.this, lockConfig.unlockStyle);
                            if (i != null) {
                                startActivityForResult(i, 1);
                            } else {
                                Intent intent = getIntent();
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        } else if (closeDiyLocker) {
                            Intent intent = getIntent();
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            openPasswordSetting(verifyType);
                            finish();
                        }
                    } else {
                        // 不匹配密码给用户的提示
                        patternView.setDisplayMode(LockPatternPictureView.PatternPictureDisplayMode.Wrong);
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (patternView != null) {
                                    patternView.clearPattern();
                                }
                            }
                        }, 100);
                    }
                } else {
                    updateStep(pattern);
                }
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<PatternCell> pattern) {
            }
        });

        // With state NONE and firstPattern null, this sets NeedToInput, picks the tip for the mode
        // and clears the view.
        updateStep(null);
    }

    /**
     * pattern is null only when called from onCreate or the cancel button. Any drawing is accepted
     * as the first pattern, since this method checks no length. A mismatched confirmation moves to
     * Retry, which keeps comparing against the same firstPattern, so changing the first pattern
     * needs the cancel button. TextUtils.equals treats two nulls as equal and does not throw on
     * one.
     */
    private void updateStep(List<PatternCell> pattern) {
        // 显示界面，设置密码，修改密码的提示
        if (state == PatternStep.NONE) {
            if (pattern == null) {
                positiveButton.setVisibility(View.GONE);
            } else {
                cancelButton.setVisibility(View.VISIBLE);
            }
            // 设置查看模式
            if (firstPattern == null) {
                state = PatternStep.NeedToInput;
                if (verifyMode) {
                    tipText.setText(R.string.draw_original_passcode);
                } else {
                    tipText.setText(R.string.draw_new_passcode);
                }
                patternView.clearPattern();
            }
        } else if (state == PatternStep.NeedToInput) {
            // 输入密码阶段
            cancelButton.setVisibility(View.INVISIBLE);
            firstPattern = LockPatternUtil.cellsToString(pattern);
            tipText.setText(R.string.draw_pattern_again);
            state = PatternStep.NeedToConfirm;
        } else if (state == PatternStep.NeedToConfirm) {
            // 确认阶段
            if (TextUtils.equals(firstPattern, LockPatternUtil.cellsToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                state = PatternStep.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                state = PatternStep.Retry;
                patternView.setDisplayMode(LockPatternPictureView.PatternPictureDisplayMode.Wrong);
            }
        } else if (state == PatternStep.Retry) {
            // 确认阶段，密码不匹配再确认
            if (TextUtils.equals(firstPattern, LockPatternUtil.cellsToString(pattern))) {
                cancelButton.setVisibility(View.VISIBLE);
                positiveButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_confirmed);
                state = PatternStep.Over;
            } else {
                cancelButton.setVisibility(View.VISIBLE);
                tipText.setText(R.string.draw_pattern_wrong);
                state = PatternStep.Retry;
            }
        } else if (state == PatternStep.Over) {
            positiveButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
            firstPattern = null;
            state = PatternStep.NeedToInput;
            tipText.setText(R.string.draw_pattern);
            patternView.clearPattern();
        }
    }

    /**
     * Cancel drops firstPattern and resets state to NONE, so updateStep(null) returns to
     * NeedToInput. Positive saves the gesture only when the string converts back to a non-null
     * cell list, but it returns RESULT_OK with the launching intent either way.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                firstPattern = null;
                state = PatternStep.NONE;
                updateStep(null);
                break;
            case R.id.positive_button:
                lockConfig.setPatternItems(LockPatternUtil.stringToCells(firstPattern));
                if (lockConfig.getPatternItems() != null) {
                    patternUtil.saveGesture(lockConfig.getPatternItems());
                }
                if (titleChange) {
                    ToastUtils.showToast(this, R.string.password_change_success);
                }
                setResult(RESULT_OK, getIntent());
                finish();
                break;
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
