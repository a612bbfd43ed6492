/*
 * Lets the user either verify a saved lock pattern or set a new one by drawing it twice. onCreate
 * reads the mode flags from the launching intent and attaches a pattern listener. In verify mode,
 * patternMatcher checks each drawn pattern, and a match picks how the activity finishes. In set
 * mode, each drawn pattern goes to the stage machine in updateStage. updateStage and onClick share
 * stage, firstPattern and the button visibility, and the positive button saves firstPattern as the
 * new gesture.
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
import com.bribetix.scene.frame.patternphoto.ztui.LockMixPatternView;
import com.bribetix.scene.frame.patternphoto.ztui.ZTBottomBtns;

import java.util.List;

public class PatternPasswordActivity extends BlurWallpaperActivity
		implements View.OnClickListener {
	/**
	 * Steps of setting a pattern. NONE holds only until the first updateStage call or after
	 * cancel, and Retry repeats the confirm step until the drawings match.
	 */
	public static enum Stage {
		NONE, NeedToInput, NeedToConfirm, Retry, Over
	}
	private View cancelButton = null;
	private View positiveButton = null;
	private TextView tipView = null;
	private LockMixPatternView patternView = null;
	private Stage stage = Stage.NONE;
	/**
	 * Cell string of the first drawing, compared with later drawings; null until NeedToInput
	 * stores one.
	 */
	private String firstPattern = null;
	private boolean verifyPassword;
	private boolean appVerifyPassword;
	private boolean closeDiyLocker;
	private boolean passwordSetTitle;
	private int verifyType;
	private LockPatternUtil patternMatcher;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_mix_pattern_password);
		loadBackground(true);
		
		Intent intent = this.getIntent();
		
		setTranslucentStatusBar(true);
		
		if (intent != null) {
			verifyPassword = intent.getBooleanExtra("verify_password", false);
			appVerifyPassword = intent.getBooleanExtra("app_verify_password", false);
			closeDiyLocker = intent.getBooleanExtra("CLOSE_DIYLOCKER", false);
			passwordSetTitle = intent.getBooleanExtra("PASSWORD_SET_TITLE", false);
			// Defaults to 1 and is only passed on to openPasswordSetting.
			verifyType = intent.getIntExtra("VERIFY_TYPE", 1);
		}
		
		patternMatcher = new LockPatternUtil(getApplicationContext());

		ZTBottomBtns bottomBtns = (ZTBottomBtns) findViewById(R.id.button_linear);
		bottomBtns.setPositiveBtnClickListener(this);
		bottomBtns.setCancelBtnClickListener(this);
		positiveButton = bottomBtns.getPositiviBtn();
		cancelButton = bottomBtns.getCancelBtn();
		patternView = (LockMixPatternView) findViewById(R.id.pattern_locker);
		tipView = (TextView) findViewById(R.id.pattern_tip);
		
		// In verify mode both buttons are hidden, so the drawn pattern is the only input this
		// screen acts on.
		if (verifyPassword) {
			
			positiveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
		} else {
			if (passwordSetTitle) {
				setTitle(R.string.change_password);
			}
		}
		
		patternView.setScale(1.0f);
		patternView.invalidate();
		
		patternView.setOnPatternListener(new LockMixPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
				
			}
			
			@Override
			public void onPatternCleared() {
				
			}

			@Override
			public void onPatternDetected(List<PatternCell> cells) {

				if (verifyPassword) {
					// On a match the checks run in this order: pattern lock type, then
					// app_verify_password, then CLOSE_DIYLOCKER, then openPasswordSetting.
					if (patternMatcher.verifyGesture(cells)) {		
						if ( LockStyleUtils.isDirectUnlockStyle(lockConfig.unlockStyle) ) {
							setResult(Activity.RESULT_OK);
							finish();
						} else if (appVerifyPassword) {
							Intent intent = LockStyleUtils.createStyleIntent(PatternPasswordActivity.this,
							        lockConfig.unlockStyle);
							if (intent != null) {
								startActivityForResult(intent, 1);
							} else {
								// With no lock screen for this type, the matched pattern completes
								// the verification here.
								setResult(Activity.RESULT_OK);
								finish();
							}
						} else if (closeDiyLocker) {
							Intent i = getIntent();
							setResult(Activity.RESULT_OK, i);
							finish();
						} else {
							openPasswordSetting(verifyType);
							finish();
						}

					} else {
						// A wrong pattern is shown in the wrong display mode for 100 ms, then the
						// posted runnable clears it so the user can draw again.
						patternView.setDisplayMode(LockMixPatternView.DisplayMode.Wrong);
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
					updateStage(cells);
				}
			}

			@Override
			public void onPatternCellAdded(List<PatternCell> cells) {

			}
		});
		// Starts set mode: stage NONE with null cells hides the positive button, then moves to
		// NeedToInput and sets the tip.
		updateStage(null);
	}

	/**
	 * Advances the set-pattern stage for each drawn pattern. For example, drawing A stores it and
	 * asks again, and drawing B then gives Retry with the wrong tip. Drawing A again gives Over
	 * and shows the positive button. Any drawing in Over discards A and restarts at NeedToInput
	 * without keeping that drawing.
	 */
	private void updateStage(List<PatternCell> cells) {
		if (stage == Stage.NONE) {
			if (cells == null) {
				positiveButton.setVisibility(View.GONE);
			} else {
				cancelButton.setVisibility(View.VISIBLE);
			}
			// Only moves on when no first pattern is held; the cancel branch of onClick clears it
			// before calling here.
			if (firstPattern == null) {
				stage = Stage.NeedToInput;
				if (verifyPassword) {
					tipView.setText(R.string.draw_original_passcode);
				} else {
					tipView.setText(R.string.draw_new_passcode);
				}
				patternView.clearPattern();
			}
		} else if (stage == Stage.NeedToInput) {
			cancelButton.setVisibility(View.INVISIBLE);
			// The first drawing is kept as a string so later drawings can be compared with
			// TextUtils.equals.
			firstPattern = LockPatternUtil.cellsToString(cells);
			tipView.setText(R.string.draw_pattern_again);
			stage = Stage.NeedToConfirm;
		} else if (stage == Stage.NeedToConfirm) {
			if (TextUtils.equals(firstPattern,
					LockPatternUtil.cellsToString(cells))) {
				cancelButton.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				tipView.setText(R.string.draw_pattern_confirmed);
				stage = Stage.Over;
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				tipView.setText(R.string.draw_pattern_wrong);
				stage = Stage.Retry;
				patternView.setDisplayMode(LockMixPatternView.DisplayMode.Wrong);
			}
		} else if (stage == Stage.Retry) {
			if (TextUtils.equals(firstPattern,
					LockPatternUtil.cellsToString(cells))) {
				cancelButton.setVisibility(View.VISIBLE);
				positiveButton.setVisibility(View.VISIBLE);
				tipView.setText(R.string.draw_pattern_confirmed);
				stage = Stage.Over;
			} else {
				cancelButton.setVisibility(View.VISIBLE);
				tipView.setText(R.string.draw_pattern_wrong);
				stage = Stage.Retry;
			}
		} else if (stage == Stage.Over) {
			// Drawing after a confirmed pattern starts over; this drawing is dropped, so the next
			// one becomes the new first pattern.
			positiveButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			firstPattern = null;
			stage = Stage.NeedToInput;
			tipView.setText(R.string.draw_pattern);
			patternView.clearPattern();

		}
	}

	/**
	 * Cancel resets to the start of set mode. Positive saves firstPattern, and updateStage only
	 * makes that button visible on reaching Over.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				firstPattern = null;
				stage = Stage.NONE;
				updateStage(null);
				break;
			case R.id.positive_button:
				// firstPattern goes back through stringToCells, and the gesture is saved only when
				// that gives a non-null list.
				lockConfig.setPatternItems(LockPatternUtil.stringToCells(firstPattern));

				if ( lockConfig.getPatternItems() != null ) {
					patternMatcher.saveGesture(lockConfig.getPatternItems());
				}

				if (passwordSetTitle) {
					ToastUtils.showToast(this, R.string.password_change_success);
				}
				
				// The launching intent is handed back as the result data with RESULT_OK.
				setResult(RESULT_OK, getIntent());
				
				finish();

				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			finish();
		}
	}

}
