/*
 * Password page that takes picture-cell taps from a LockPictureView, builds inputPassword and
 * mirrors its length in a row of LockScreenInputView cells. The inherited maxWrongAttempts sets
 * both the cell count and the length at which a release checks the entry against passwordChecker
 * or, if enabled, the time passcode. Colours and scale come from preference keys chosen by
 * unlockStyle.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.LockPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.LockScreenInputView;

public class LockDLCPictureCellLayout extends LockPassWordCellLayout {
	private LockPictureView pictureLocker;

	private String inputPassword = "";
	/**
	 * Set when Cancel is pressed on empty input, so the matching release leaves the page instead
	 * of deleting.
	 */
	private boolean clearPending = false;
	private LinearLayout inputRow;

	public LockDLCPictureCellLayout(Context context, AttributeSet attrs) {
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

		// Cells are added at index 0, 1, 2 and so on, so child i of inputRow stands for the i-th
		// entered item, as updateInputs expects.
		for (i = 0; i < maxWrongAttempts; i++) {
			inputRow.addView(new LockScreenInputView(context), index++);
		}

		pictureLocker = (LockPictureView) findViewById(R.id.digit_locker);
		pictureLocker.setPasswordDigit(maxWrongAttempts);

		applyStyle(unlockStyle);
	}

	private void applyStyle(int unlockStyle) {
		String colorKey = "";
		String alphaKey = "";
		
		// Only styles 3, 5 and 8 choose a key pair; white and scale 1.0 are the defaults when the
		// store has no value.
		switch(unlockStyle) {
		case 3:
			colorKey = "PICTURE_FONT_COLOR";
			alphaKey = "PICTURE_PICTURE_SCALE";
			break;
		case 5:
			colorKey = "LPICTURE_FONT_COLOR";
			alphaKey = "LPICTURE_PICTURE_SCALE";
			break;
		case 8:
			colorKey = "CIRCLE_FONT_COLOR";
			alphaKey = "CIRCLE_PICTURE_SCALE";
			break;
		}

		enterPasscode.setTextColor(settings.getInt(colorKey, context.getResources().getColor(android.R.color.white)));

		pictureLocker.configure(unlockStyle, 0.8f, settings.getFloat(alphaKey, 1.0f),
				settings.getInt(colorKey, Color.WHITE), true);

		pictureLocker.setOnPictureListener(new LockPictureView.PictureSelectListener() {

			@Override
			public void onCellSelected(String item) {
				if (!TextUtils.isEmpty(item)) {
					// For example, "12" then Cancel gives "1", a second Cancel gives "", and a
					// third only sets clearPending, so its release calls navigateBack. Deletes
					// clear inputEnabled, so no press animation plays.
					if ("Cancel".equals(item)) { // delete
						inputEnabled = false;
						if (inputPassword.length() > 0) {
							clearPending = false;
							inputPassword = inputPassword.substring(0, inputPassword.length() - 1);
						} else {
							clearPending = true;
							inputPassword = "";
						}
					} else {  // num
						inputEnabled = true;
						inputPassword = inputPassword + item;
					}
				}
				updateInputs(inputPassword.length());	
			}

			@Override
			public void onCellReleased(String item) {
				if (clearPending && !TextUtils.isEmpty(item) && "Cancel".equals(item)) {
					navigateBack();
				} else if (inputPassword.length() == maxWrongAttempts) {
					if (passwordChecker.verifyPassword(inputPassword) || (timePasscodeEnabled && LockerUtils.isTimeMatches(context, inputPassword))) {
						sendPkgnameBroadcast();
					} else {
						// The 250 ms delay keeps the full row visible before it is cleared and
						// shaken. Once wrongAttempts reaches 4, styleLayout is shown if
						// AUTO_START_DIY is set, and questionLayout otherwise.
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
					// Input longer than expected is discarded without a check.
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
			// With 4 cells and length 3, cells 0 to 2 are filled, cell 2 animates after an append
			// and cell 3 is cleared. A length above the cell count fills every cell and animates
			// none.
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
