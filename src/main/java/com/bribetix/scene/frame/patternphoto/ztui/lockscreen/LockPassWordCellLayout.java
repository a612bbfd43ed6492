/*
 * Base lock cell for the fallback unlock paths shared by the pattern layouts: a backup password, a
 * security-question answer and a Google account broadcast. initViews runs from onFinishInflate,
 * finds the views and registers this object as click, editor-action and text listener. It assigns
 * styleLayout or questionLayout depending on AUTO_START_DIY. A correct pattern, password or answer
 * each ends in sendPkgnameBroadcast, and the two text fallbacks also call openTargetActivity.
 * Panels are switched by visibility: resetInput brings back the lock view and hides the entry
 * panels, while the buttons hide the lock view and show one panel.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.util.AccountHelper;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockGPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;

public class LockPassWordCellLayout extends CellLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {

	private View lockLayout;
	EditText passwordEntry;
	TextView passwordNotice, securityNotice;
	TextView enterPasscode;
	LinearLayout passwordLayout, styleLayout, questionLayout, securityLayout;
	EditText securityEntry;
	TextView questionText, googleText, forgetButton;
	/**
	 * Subclasses increment this after each failed pattern, and only resetInput sets it back to 0.
	 */
	int wrongAttempts;
	boolean inputEnabled;
	boolean showForgetPassword;
	boolean timePasscodeEnabled = true;
	private boolean timeBackupEnabled = false;
	private String msgPkgname = "";
	int maxWrongAttempts = 4;
	Handler handler = new Handler();
	LockPatternUtil passwordChecker = new LockPatternUtil(context);

	public LockPassWordCellLayout(Context context) {
		this(context, null);
	}

	public LockPassWordCellLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LockPassWordCellLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// timeBackupEnabled, read here once, lets verifyPassword also accept an entry that
		// LockerUtils.isTimeMatches approves.
		timePasscodeEnabled = settings.getBoolean("TIME_PASSCODE", false);
		timeBackupEnabled = settings.getBoolean("TIME_BACKUP", false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}


	/**
	 * The stored name is sent as EXTRA_PKGNAME on unlock, and it stays an empty string until this
	 * is called.
	 */
	public void setMsgPkgname(String pkgName) {
		msgPkgname = pkgName;
	}

	void sendPkgnameBroadcast() {
		Intent intent = new Intent(Constants.UNLOCK_LAUNCHER_ACTION);
		// setPackage limits delivery of the unlock broadcast to receivers inside this app.
		intent.setPackage(context.getPackageName());
		intent.putExtra("EXTRA_PKGNAME", msgPkgname);
		context.sendBroadcast(intent);
	}

	void initViews() {
		lockLayout = findViewById(R.id.lock_layout);
		enterPasscode = (TextView) findViewById(R.id.enter_passcode);
		// Only one of styleLayout and questionLayout is assigned and the other stays null, so
		// every later use branches on the same AUTO_START_DIY setting.
		if (prefs.getBoolean("AUTO_START_DIY", false)) {
			styleLayout = (LinearLayout) findViewById(R.id.password_style_layout);
		} else {
			questionLayout = (LinearLayout) findViewById(R.id.password_question_layout);
		}
		securityLayout = (LinearLayout) findViewById(R.id.password_security_layout);
		securityNotice = (TextView) findViewById(R.id.password_security_notice);
		securityEntry = (EditText) findViewById(R.id.password_security_entry);
		securityEntry.setOnEditorActionListener(this);
		securityEntry.addTextChangedListener(this);
		String[] questions = getResources().getStringArray(R.array.confirm_questions);
		int questionPosition = prefs.getUnlockPosition();
		// A stored position of 0 is treated as 1, so the index below is never negative; for
		// example, 0 and 1 both show questions[0], and 3 shows questions[2].
		if(questionPosition == 0){
			questionPosition = 1;
		}
		questionText = (TextView) findViewById(R.id.question_text);
		questionText.setText(questions[questionPosition - 1]);

		passwordLayout = (LinearLayout) findViewById(R.id.password_layout);
		passwordEntry = (EditText) findViewById(R.id.password_entry);
		passwordEntry.setOnEditorActionListener(this);
		passwordEntry.addTextChangedListener(this);
		passwordNotice = (TextView) findViewById(R.id.password_notice);

		googleText = (TextView) findViewById(R.id.google_text);
		forgetButton = (TextView) findViewById(R.id.security_forget_button);
		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.positive_button).setOnClickListener(this);
		findViewById(R.id.backup_password_button).setOnClickListener(this);


		// The forget or security-question button appears only when a non-empty unlock question is
		// stored.
		if (!TextUtils.isEmpty(prefs.getUnlockQuestion())) {
			if (prefs.getBoolean("AUTO_START_DIY", false)) {
				findViewById(R.id.security_question_button).setVisibility(View.VISIBLE);
				findViewById(R.id.security_question_button).setOnClickListener(this);
			} else {
				forgetButton.setVisibility(View.VISIBLE);
				forgetButton.setOnClickListener(this);
			}
		}

		// When an account is present, the Google link and both forget buttons are shown and wired,
		// whether or not a question is stored.
		if (AccountHelper.getAccount(context) != null) {
			googleText.setVisibility(View.VISIBLE);
			forgetButton.setVisibility(View.VISIBLE);
			findViewById(R.id.security_question_button).setVisibility(View.VISIBLE);
			googleText.setOnClickListener(this);
			forgetButton.setOnClickListener(this);
			findViewById(R.id.security_question_button).setOnClickListener(this);
		}
		findViewById(R.id.security_ok_button).setOnClickListener(this);
		findViewById(R.id.security_cancel_button).setOnClickListener(this);
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	}

	@Override
	public void afterTextChanged(Editable edt) {
		// Any edit in either entry field resets both notices to their prompts, which wipes out an
		// earlier wrong-input message.
		passwordNotice.setText(R.string.enter_backup_password);
		securityNotice.setText(R.string.enter_answer);
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		boolean handled = false;
		// Both passwordEntry and securityEntry use this listener, so Enter (IME_NULL), Done or
		// Next in either field runs verifyPassword.
		if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
			verifyPassword();
			handled = true;
		}
		return handled;
	}

	private void verifyPassword() {
		String password = passwordEntry.getText().toString();
		// Empty input is ignored and no notice is shown.
		if (!TextUtils.isEmpty(password.toString())) {
			// Either the backup password matches, or, when TIME_BACKUP is on, the entry matches
			// the time check.
			if (passwordChecker.verifyBackup(password) || (timeBackupEnabled && LockerUtils.isTimeMatches(context, password))) {
				sendPkgnameBroadcast();
				openTargetActivity();
			} else {
				passwordNotice.setText(R.string.lockbackup_password_wrong);
			}
		}
	}

	// Opens the password setup screen that matches the current unlock style
	private void openTargetActivity() {

		// Number styles are tested first, with style 11 mapped to the G-picture screen. Then style
		// 1 or a pattern style maps to the pattern screen, and style 4 maps to the pattern-picture
		// screen; for example, a non-number style of 4 opens LockPPicturePasswordActivity.
		Intent intent = null;
		if (LockStyleUtils.isNumberStyle(unlockStyle)) {
			if (unlockStyle == 11) {
				intent = new Intent(context, LockGPicturePasswordActivity.class);
			} else {
				intent = new Intent(context, LockNumberPasswordActivity.class);
			}

		} else if (unlockStyle == 1 || LockStyleUtils.isPatternStyle(unlockStyle, passwordStyle)) {
			intent = new Intent(context, LockPatternPasswordActivity.class);
		} else if (unlockStyle == 4) {
			intent = new Intent(context, LockPPicturePasswordActivity.class);
		}
		// Starting an activity from a context that is not an Activity requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("PASSWORD_SET_TITLE", true);
		settings.putBoolean("verify_password", false);
		context.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cancel_button:
				resetInput();
				break;
			case R.id.positive_button:
				verifyPassword();
				break;
			case R.id.security_question_button:
				showSecurityOptions();
				break;
			case R.id.backup_password_button:
				// Hides the lock view and the active recovery panel, then shows the
				// backup-password entry.
				setViewVisibility(View.INVISIBLE);
				if (prefs.getBoolean("AUTO_START_DIY", false)) {
					styleLayout.setVisibility(View.INVISIBLE);
				} else {
					questionLayout.setVisibility(View.INVISIBLE);
				}
				passwordLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.security_forget_button:
				showSecurityOptions();
				break;
			case R.id.google_text:
				// The Google broadcast is sent only when the network is available; otherwise the
				// link briefly shows an error.
				if (CommonUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent("ACTION_GOOGLE");
					context.sendBroadcast(intent);
				} else {
					showNetworkError(googleText, R.string.google_login);
				}
				break;
			case R.id.security_cancel_button:
				resetInput();
				break;
			case R.id.security_ok_button:
				verifySecurityAnswer();
				break;
		}
	}

	private void resetInput() {

		// Returns to the lock view and clears both entries. Resetting wrongAttempts means four
		// more failed patterns are needed before the recovery panel reappears.
		setViewVisibility(View.VISIBLE);
		if (prefs.getBoolean("AUTO_START_DIY", false)) {
			styleLayout.setVisibility(View.INVISIBLE);
		} else {
			questionLayout.setVisibility(View.INVISIBLE);
		}
		securityEntry.setText("");
		passwordEntry.setText("");
		passwordLayout.setVisibility(View.INVISIBLE);
		securityLayout.setVisibility(View.INVISIBLE);
		wrongAttempts = 0;
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses passwordEntry's window token to hide the soft keyboard.
		imm.hideSoftInputFromWindow(passwordEntry.getWindowToken(), 0);
	}

	private void showSecurityOptions() {
		// Prefers the question panel when a question is stored. Without one it falls back to the
		// Google broadcast when online, or a network error on forgetButton when offline.
		if (!TextUtils.isEmpty(prefs.getUnlockQuestion())) {
			setViewVisibility(View.INVISIBLE);
			if (prefs.getBoolean("AUTO_START_DIY", false)) {
				styleLayout.setVisibility(View.INVISIBLE);
			} else {
				questionLayout.setVisibility(View.INVISIBLE);
			}
			securityLayout.setVisibility(View.VISIBLE);
		} else if (CommonUtils.isNetworkAvailable(context)) {
			Intent intent = new Intent("ACTION_GOOGLE");
			context.sendBroadcast(intent);
		} else {
			showNetworkError(forgetButton, R.string.security_question);
		}
	}

	private void showNetworkError(final TextView view, final int del) {
		view.setText(R.string.network_unavailable);
		shakeView(view);
		// After 3000 ms the view's text is restored to the resource id passed in as del.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.setText(del);
			}
		}, 3000);
	}

	private void verifySecurityAnswer() {
		String answerInput = securityEntry.getText().toString();
		if (!TextUtils.isEmpty(answerInput)) {
			// The answer must equal the string returned by getUnlockQuestion exactly, and the
			// comparison is case-sensitive.
			if (prefs.getUnlockQuestion().equals(answerInput.toString())) {
				sendPkgnameBroadcast();
				openTargetActivity();
			} else {
				securityNotice.setText(R.string.answer_wrong);
			}
		}
	}

	public void setViewVisibility(int visibility) {
		if (lockLayout != null) {
			lockLayout.setVisibility(visibility);
		}
	}

	public void setShowForgetPassword(boolean showForgetPassword) {
		this.showForgetPassword = showForgetPassword;
	}

	protected void navigateBack() {
		if (workSpace != null) {
			// Finds the screen indices whose screen-order values are 1 and 2 and passes them to
			// navigateTo; without a workspace nothing happens.
			int defaultScreen = workSpace.getScreenOrder().indexOfValue(1);
			int currentScreen = workSpace.getScreenOrder().indexOfValue(2);
			workSpace.navigateTo(defaultScreen, currentScreen);
		}
	}

}
