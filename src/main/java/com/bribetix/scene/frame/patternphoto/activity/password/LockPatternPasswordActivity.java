/*
 * Shows a pattern-lock screen that either checks a drawn gesture against the stored one or has the
 * user draw a new pattern twice and save it. The intent extras read in onCreate pick the mode. In
 * verify mode the pattern listener checks the gesture and then either returns RESULT_OK, starts
 * the lock style's activity, or opens password settings. In set mode each detected pattern goes to
 * updateStage, which moves the Stage field forward and toggles the buttons and the tip text.
 * onClick saves the pattern held in firstPattern, which updateStage records.
 */
package com.bribetix.scene.frame.patternphoto.activity.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.BlurWallpaperActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.util.ToastUtils;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternView;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;

import java.util.List;

public class LockPatternPasswordActivity extends BlurWallpaperActivity implements View.OnClickListener {

	private LockPatternView patternView;
	private TextView tipText;

	private LockPatternUtil patternStore;

	private Handler handler = new Handler();

	private View positiveButton;

	private View cancelButton;

	/**
	 * String form of the first drawing, made by LockPatternUtil.cellsToString. It is null until
	 * NeedToInput receives a pattern, and cancel or a redraw after Over sets it back to null.
	 */
	private String firstPattern;

	private boolean appVerifyPassword;

	/**
	 * Passed to openPasswordSetting only when a verified gesture falls through every other branch.
	 */
	private int verifyType;

	// Steps of drawing a new pattern and confirming it
	public enum Stage {
		NONE, NeedToInput, NeedToConfirm, Retry, Over
	}

	/**
	 * Starts at NONE so that the updateStage(null) call at the end of onCreate sets up the first
	 * prompt.
	 */
	private Stage stage = Stage.NONE;

	private boolean verifyPassword;
	private boolean closeDiyLocker;

	private boolean setTitleMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern_password);
		loadBackground(true);
		Intent intent = getIntent();
		setTranslucentStatusBar(true);
		if (intent != null) {
			verifyPassword = intent.getBooleanExtra("verify_password", false);
			appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
			closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
			setTitleMode = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
			// If the intent is null, every flag stays false and verifyType keeps 0 instead of the
			// extra's default of 1.
			verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
		}
		patternStore = new LockPatternUtil(getApplicationContext());
		ZTBottomBtns btnbar = (ZTBottomBtns)findViewById(R.id.button_linear);
		btnbar.setPositiveBtnClickListener(this);
		btnbar.setCancelBtnClickListener(this);
		patternView = (LockPatternView) findViewById(R.id.pattern_locker);
		tipText = (TextView) findViewById(R.id.pattern_tip);
		positiveButton = btnbar.getPositiviBtn();
		cancelButton = btnbar.getCancelBtn();

        // In verify mode both buttons are hidden, so only a drawn gesture can move the screen on.
        if (verifyPassword) {
			positiveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		}else if (setTitleMode){
			setTitle(R.string.change_password);
		}
		patternView.configure(false,1f);
        patternView.invalidate();
		patternView.setOnPatternListener(new LockPatternView.PatternListener() {

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCellAdded(List<PatternCell> pattern) {
			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				if (verifyPassword) {
					if (patternStore.verifyGesture(pattern)) {
						// The branches are checked in order: direct-unlock style first, then
						// appVerifyPassword, then closeDiyLocker, else password settings. Each
						// branch returns, so only one runs.
						if(LockStyleUtils.isDirectUnlockStyle(lockConfig.unlockStyle))
						{
							setResult(Activity.RESULT_OK);
							finish();
							return;
						}else if(appVerifyPassword)
						{
							Intent intent = LockStyleUtils.createStyleIntent(LockPatternPasswordActivity.this, lockConfig.unlockStyle);
							if(intent!=null)
							{
								// Uses request code 1. onActivityResult finishes this activity
								// whatever comes back, and passes RESULT_OK on only when the child
								// returned it.
								startActivityForResult(intent, 1);
							}else
							{
								// With no intent for the lock style, the verified result is
								// returned directly and this activity closes.
								setResult(Activity.RESULT_OK);
								finish();
							}
							return;
						}else if(closeDiyLocker){
							Intent intent1 = getIntent();
							setResult(Activity.RESULT_OK,intent1);
							finish();
							return;
						}else
						{
							openPasswordSetting(verifyType);
							finish();
							return;
						}
					} else {
						// A wrong gesture is shown in Wrong mode and then cleared 100 ms later so
						// the user can draw again. The null check guards the delayed run.
						patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
						handler.postDelayed(new Runnable() {
							@Override
                            public void run() {
								if(patternView != null)
									patternView.clearPattern();
							}
						}, 100);
					}
				} else {
					updateStage(pattern);
				}
			}

			@Override
			public void onPatternCleared() {
			}
		});
		// With stage NONE and firstPattern null, this hides the positive button, shows the draw
		// prompt, clears the view and moves to NeedToInput.
		updateStage(null);
	}

    private void updateStage(List<PatternCell> pattern) {
        // A null pattern (at start or from cancel) hides the positive button, and a non-null one
        // shows cancel. The stage advances only while firstPattern is null.
        if (stage== Stage.NONE) {
            if(pattern == null) {
                positiveButton.setVisibility(View.GONE);
            }else {
            	cancelButton.setVisibility(View.VISIBLE);
            }
            if (firstPattern == null) {
				stage = Stage.NeedToInput;
				if(verifyPassword)
				{
					tipText.setText(R.string.draw_original_passcode);
				}else{
					tipText.setText(R.string.draw_new_passcode);
				}
			    patternView.clearPattern();
			}
		} else if (stage== Stage.NeedToInput) {
			// The first drawing is stored and the user is asked to repeat it. Cancel stays hidden
			// until the repeat is judged.
			cancelButton.setVisibility(View.INVISIBLE);
			firstPattern = LockPatternUtil.cellsToString(pattern);
			tipText.setText(R.string.draw_pattern_again);
			stage = Stage.NeedToConfirm;
		} else if (stage == Stage.NeedToConfirm) {
			// Patterns are compared by their string forms, so the repeat matches only when
			// cellsToString gives the same string.
			if (TextUtils.equals(firstPattern, LockPatternUtil.cellsToString(pattern))) {
				cancelButton.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				tipText.setText(R.string.draw_pattern_confirmed);
				stage = Stage.Over;
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				tipText.setText(R.string.draw_pattern_wrong);
				// A mismatch keeps firstPattern, so the user can either redraw to match it or
				// press cancel to start over.
				stage = Stage.Retry;
		        patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			}
		} else if (stage == Stage.Retry) {
			if (TextUtils.equals(firstPattern, LockPatternUtil.cellsToString(pattern))) {
				cancelButton.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				tipText.setText(R.string.draw_pattern_confirmed);
				stage = Stage.Over;
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				tipText.setText(R.string.draw_pattern_wrong);
				stage = Stage.Retry;
			}
		} else if (stage == Stage.Over) {
			// Drawing again after a confirmation drops the first pattern and restarts at
			// NeedToInput, hiding the positive button again.
			positiveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			firstPattern = null;
			stage = Stage.NeedToInput;

			tipText.setText(R.string.draw_pattern);
		    patternView.clearPattern();
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.cancel_button:
			// Cancel resets to NONE and reruns the setup path of updateStage.
			firstPattern = null;
			stage = Stage.NONE;
			updateStage(null);
			break;
		case R.id.positive_button:
			// Input is disabled so that no further drawing can change the stage while the pattern
			// is saved.
			patternView.disableInput();
			lockConfig.setPatternItems(LockPatternUtil.stringToCells(firstPattern));
			// Saving is skipped if the config holds no cells, but the activity still finishes with
			// RESULT_OK.
			if(lockConfig.getPatternItems()!=null){
				patternStore.saveGesture(lockConfig.getPatternItems());
			}
			if(setTitleMode){
				// The success toast appears only in change-password title mode.
				ToastUtils.showToast(LockPatternPasswordActivity.this, R.string.password_change_success);
			}
			setResult(Activity.RESULT_OK,getIntent());
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK finishes this activity without setting a result.
		if(resultCode == RESULT_OK)
		{
			setResult(RESULT_OK);
			finish();
		}else
		{
			finish();
		}
	}

}
