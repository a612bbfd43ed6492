/*
 * Password page driven by a LockGridPictureView whose touches report integer items. Item 10 clears
 * the entry, 12 deletes the last character, -1 is ignored, and any other value is appended as its
 * decimal text. The row holds maxWrongAttempts LockScreenInputView cells, and a pattern end
 * verifies the entry once its length equals that count. Styling comes from the GRID_FONT_COLOR
 * preference and the grid values of LockStyleConfig.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.LockGridPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.LockScreenInputView;

public class LockGPictureCellLayout extends LockPassWordCellLayout {
	private LockGridPictureView gridLocker;

	private String inputPassword = "";
	private LinearLayout inputRow;

	public LockGPictureCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		verifyPassword();
	}

	private void verifyPassword() {
		int i = 0;
		int index = 0;

		inputRow = (LinearLayout) findViewById(R.id.digit_linear);

		for (i = 0; i < maxWrongAttempts; i++) {
			inputRow.addView(new LockScreenInputView(context), index++);
		}

		gridLocker = (LockGridPictureView) findViewById(R.id.digit_locker);
		gridLocker.setPasswordDigit(4);
		openTargetActivity();
	}

	private void openTargetActivity() {
		enterPasscode.setTextColor(settings.getInt("GRID_FONT_COLOR", context.getResources().getColor(android.R.color.white)));

		gridLocker.configure(1.0f, lockStyleManager.gridPictureScale, lockStyleManager.gridFontColor, true);

		gridLocker.setOnPictureListener(new LockGridPictureView.PictureTouchListener() {

			@Override
			public void onPictureTouched(int item) {
				// Item 10 empties the entry on touch, and on pattern end the same item navigates
				// back.
				if (item == 10) {
					inputPassword = "";
					updateInputs(inputPassword.length());
				} else {
					if (item != -1) {
						if (item == 12) { // delete
							inputEnabled = false;
							if (inputPassword.length() > 0) {
								inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
							} else {
								inputPassword = "";
							}
						} else { // num
							inputEnabled = true;
							// Concatenation appends the number's digits, so a two-digit item adds
							// two characters to the length.
							inputPassword = inputPassword + item;
						}
					}
					updateInputs(inputPassword.length());
				}
			}

			@Override
			public void onPatternEnd(int item) {
				// Checks happen only at pattern end. An entry of exactly maxWrongAttempts
				// characters is matched against passwordChecker or the time passcode. A miss is
				// reset after 250 ms with a shake, and once wrongAttempts reaches 4 the
				// AUTO_START_DIY setting chooses styleLayout or questionLayout.
				if(item == 10){
					navigateBack();
				} else if (inputPassword.length() == maxWrongAttempts) {
					if (passwordChecker.verifyPassword(inputPassword) || (timePasscodeEnabled && LockerUtils.isTimeMatches(context, inputPassword))) {
						sendPkgnameBroadcast();
					} else {
						handler.postDelayed(new Runnable() {
							public void run() {
								inputPassword = "";
								updateInputs(inputPassword.length());
								shakeView(inputRow);
								wrongAttempts++;
								
								if ((wrongAttempts >= 4) && (new SettingsStore(context).getBoolean("AUTO_START_DIY", false))) {
									styleLayout.setVisibility(View.VISIBLE);
								}else if ((wrongAttempts >= 4) && (!new SettingsStore(context).getBoolean("AUTO_START_DIY", false))){
									questionLayout.setVisibility(View.VISIBLE);
								}
							}
						}, 250);
					}
				} else if (inputPassword.length() > maxWrongAttempts) {
					// Overlong input is cleared without verification.
					inputPassword = "";
					updateInputs(inputPassword.length());
				}
			}
		}); 
	}

	private void updateInputs(int length) {
		int i = 0;
		LockScreenInputView tmpInput;
		for (i = 0; i < maxWrongAttempts; i++) {

			tmpInput = (LockScreenInputView) inputRow.getChildAt(i);
			// Cells before length show as filled, and only the newest one animates, and only after
			// an append.
			if (i < length) {
				tmpInput.setmHasPut(true);

				// Play Visual Feedback
				if ((i == length - 1) && inputEnabled) {
					tmpInput.playPressAnimation();
				}
			} else {
				tmpInput.setmHasPut(false);
			}

		}
	}

}
