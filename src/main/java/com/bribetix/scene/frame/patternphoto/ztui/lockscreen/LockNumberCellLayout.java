/*
 * Four-digit number lock page. A LockNumberView passes items to onDigit, which edits
 * inputPassword, and tags to onClear, which decides whether to leave, verify or reset; four
 * LockScreenInputView cells mirror the entry length. A four-digit entry is checked against
 * passwordChecker or the time passcode and calls sendPkgnameBroadcast on success; otherwise it is
 * cleared, shaken and counted. Both the label and the keypad use the DIGIT_COLOR preference, white
 * by default.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.LockNumberView;
import com.bribetix.scene.frame.patternphoto.ztui.LockScreenInputView;

public class LockNumberCellLayout extends LockPassWordCellLayout {
	private LockNumberView numberLocker;
	private LinearLayout inputRow;
	private String inputPassword = "";
	/**
	 * True only after Cancel on an empty entry; a Cancel tag in onClear then leaves the page.
	 */
	private boolean clearPending = false;

	public LockNumberCellLayout(Context context, AttributeSet attrs) {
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

		// The count 4 here must match updateInputs and the length checks in onClear, since cells
		// are looked up by index.
		for (i = 0; i < 4; i++) {
			inputRow.addView(new LockScreenInputView(context), index++);
		}

		numberLocker = (LockNumberView) findViewById(R.id.digit_locker);
		numberLocker.setPasswordDigit(4);
		openTargetActivity();
	}

	private void openTargetActivity() {
		enterPasscode.setTextColor(settings.getInt("DIGIT_COLOR",
				context.getResources().getColor(android.R.color.white)));

		numberLocker.applyStyle(settings.getInt("DIGIT_COLOR",
				context.getResources().getColor(android.R.color.white)), 1.0f);

		numberLocker.setOnDigitListener(new LockNumberView.DigitListener() {

			@Override
			public void onDigit(String item) {
				if (!TextUtils.isEmpty(item)) {
					// Cancel removes one digit, so "123" becomes "12", and on an empty entry it
					// only arms clearPending. Other non-empty items are appended and allow the
					// press animation.
					if ("Cancel".equals(item)) { // delete
						inputEnabled = false;
						if (inputPassword.length() > 0) {
							clearPending = false;
							inputPassword = inputPassword.substring(0,
									inputPassword.length() - 1);
						} else {
							clearPending = true;
							inputPassword = "";
						}
					} else { // num
						inputEnabled = true;
						inputPassword = inputPassword + item;
					}
				}
				updateInputs(inputPassword.length());
			}

			@Override
			public void onClear(String tag) {
				if (clearPending && !TextUtils.isEmpty(tag) && "Cancel".equals(tag)) {
					navigateBack();
				} else if (inputPassword.length() == 4) {
					if (passwordChecker.verifyPassword(inputPassword) || (timePasscodeEnabled && LockerUtils.isTimeMatches(context, inputPassword))) {
						sendPkgnameBroadcast();
					} else {
						// The 250 ms delay keeps all four cells filled briefly before the reset.
						// Once wrongAttempts reaches 4, styleLayout shows when AUTO_START_DIY is
						// set, and questionLayout otherwise.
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
				} else if (inputPassword.length() > 4) {
					// More than four digits are discarded without a check.
					inputPassword = "";
					updateInputs(inputPassword.length());
				}
			}

		});
	}

	private void updateInputs(int length) {
		int i = 0;
		LockScreenInputView tmpInput;
		for (i = 0; i < 4; i++) {

			tmpInput = (LockScreenInputView) inputRow.getChildAt(i);
			// For example, with length 2, cells 0 and 1 are filled, cell 1 animates after an
			// append, and cells 2 and 3 are cleared.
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
