/*
 * Opens a screen over the keyguard that can be closed from elsewhere in the app and can run a
 * Google account check. startDismiss starts it unless PolicyUtils reports an active policy, and
 * hideDismiss sends the package-local broadcast that makes it finish. On "ACTION_GOOGLE", the
 * receiver asks AccountManager to confirm the credentials of the account that AccountHelper
 * returns. If the user confirms, it clears the account flag and, 800 ms later, sends the unlock
 * broadcast and opens the password screen that matches the stored unlock style. A refusal or any
 * account error sends the preview broadcast instead.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.activity.password.LockNumberPasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPPicturePasswordActivity;
import com.bribetix.scene.frame.patternphoto.activity.password.LockPatternPasswordActivity;
import com.bribetix.scene.frame.patternphoto.util.AccountHelper;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;

import java.io.IOException;

@SuppressLint({ "InlinedApi", "NewApi" })
public class DismissActivity extends Activity {
	private static final String TAG = DismissActivity.class.getCanonicalName();
	private static boolean unlockFlag;
	private DismissReceiver receiver = null;
	private boolean active = false;
	private Handler handler = new Handler();
	  SettingsStore prefs = new SettingsStore(LockerApplication.getInstance());
	  private com.bribetix.scene.frame.patternphoto.stats.EventTracker lockScreenHelper;
	  private com.bribetix.scene.frame.patternphoto.database.LockSettings lockSettings;
	  private com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences passwordStore;
	  // Read once in onCreate from LockSettings; together with the per-style values in
	  // passwordStore it picks the screen in startPasswordActivity.
	  private int unlockStyle;
	  private int unlockPasswordStyle;

	// Returns quietly when a policy is active, and swallows any failure to start the activity, so
	// callers get no signal either way.
	public static void startDismiss(Context context, boolean newTask, boolean flag) {
		try {
			if (PolicyUtils.isPolicyActive(context)) {
				return;
			}
			Intent i = new Intent(context,
					DismissActivity.class);
			// NEW_TASK lets a non-Activity context such as a service or receiver start this
			// screen; CLEAR_TOP is added only when newTask is true.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (newTask) {
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			// The static is written before startActivity, so the new instance can already see it
			// once it is created.
			unlockFlag = flag;
			context.startActivity(i);
		} catch (Exception e) {

		}

	}

	public static void hideDismiss(Context context) {
		Intent intent = new Intent("action.hide.dismissact");
		String packageName = context.getPackageName();
		// Limiting the broadcast to this package matches the receiver, which on API 33+ is
		// registered as not exported.
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		lockScreenHelper = com.bribetix.scene.frame.patternphoto.stats.EventTracker.getInstance(getApplicationContext());
        lockSettings = com.bribetix.scene.frame.patternphoto.database.LockSettings.getInstance(LockerApplication.getInstance());
        passwordStore = new com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences(LockerApplication.getInstance());
        unlockPasswordStyle = lockSettings.getInt("UNLOCK_PASSWORD_STYLE");
        unlockStyle = lockSettings.getInt("UNLOCK_STYLE");
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// These flags let the window appear over the lock screen and dismiss a keyguard that has
		// no security.
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		params.flags |= flags;
		// API 18+ also lets the window extend past the screen insets and dims what is behind it;
		// API 19+ additionally makes the status and navigation bars translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			params.flags |=  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
				params.flags |=  WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
			}
		}
		win.setAttributes(params);
		SettingsStore setPrefs=new SettingsStore(this);
		// Full screen is applied only when the user turned on HIDE_STATUS_BAR; it is off by
		// default.
		boolean hideStatusbar = setPrefs.getBoolean("HIDE_STATUS_BAR", false);
		if(hideStatusbar){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		IntentFilter intent = new IntentFilter();
		intent.addAction("action.hide.dismissact");
		intent.addAction("ACTION_GOOGLE");
		receiver = new DismissReceiver();
		// API 33+ requires dynamic receivers to declare whether they are exported;
		// RECEIVER_NOT_EXPORTED accepts only broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intent, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics run only when reportUmengOncePerDay returns true; the result is kept in active
		// so onPause makes a matching pause call for every resume call.
		active = LockerUtils.reportUmengOncePerDay(this);
		if (active) {
			com.umeng.analytics.MobclickAgent.onResume(this);
			lockScreenHelper.trackResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (active) {
			com.umeng.analytics.MobclickAgent.onPause(this);
			lockScreenHelper.trackPause(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; skipping it would leak the receiver after the
		// activity is gone.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	class DismissReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_GOOGLE".equals(intent.getAction())){
				AccountManager manager = AccountManager.get(DismissActivity.this);
				Account account = AccountHelper.getAccount(DismissActivity.this);

				AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {

					@Override
					public void run(AccountManagerFuture<Bundle> future) {
						try {
							Bundle bnd = future.getResult();
							// KEY_BOOLEAN_RESULT is true only when the user passed the credential
							// check; a null bundle counts as failure.
							if (bnd != null && bnd.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)) {
								AccountHelper.clearAccountFlag(DismissActivity.this);
								// Posted to the activity's main-thread Handler, so the unlock
								// broadcast and the password screen run together 800 ms after the
								// flag is cleared.
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										sendUnlockBroadcast();
										startPasswordActivity();
									}

								}, 800);
							} else {
								sendSecondaryBroadcast();
								AccountHelper.clearAccountFlag(DismissActivity.this);
							}
						} catch (OperationCanceledException | AuthenticatorException | IOException e) {
							sendSecondaryBroadcast();
							AccountHelper.clearAccountFlag(DismissActivity.this);
						}
					}
				};
				// With no account, nothing happens for "ACTION_GOOGLE": no check runs, no flag is
				// set and no broadcast is sent.
				if (account != null) {
					// confirmCredentials runs asynchronously, so the flag and the unlock broadcast
					// below happen before the result arrives; on success the unlock broadcast is
					// sent a second time from the callback.
					manager.confirmCredentials(account, null, DismissActivity.this, callback, null);
					AccountHelper.setAccountFlag(context);
				    sendUnlockBroadcast();
				}
			}
			// Both actions are checked on their own rather than with else, so each intent is
			// tested against both.
			if("action.hide.dismissact".equals(intent.getAction())){
				finish();
			}
		}

	}

	private void sendUnlockBroadcast() {
		Intent i = new Intent(Constants.UNLOCK_LAUNCHER_ACTION);
		// The package-name extra is always empty here.
		i.putExtra("EXTRA_PKGNAME", "");
		sendBroadcast(i);
	}

	private void sendSecondaryBroadcast() {
		sendBroadcast(new Intent(Constants.PREVIEW_LOCKER_ACTION));

	}
	private void startPasswordActivity(){
		// Maps unlockStyle to a password screen: 2, 3, 5 and 8 open the number screen; 1 opens the
		// pattern screen; 4 opens the picture screen. Styles 6, 7 and 9 use their own stored
		// value, where 1 means number and 2 means pattern. For example, unlockStyle 7 with
		// UNLOCK_MYLOVER 2 opens the pattern screen. Any other case, such as style 0 or a
		// sub-value of 0, starts nothing.
		if (unlockStyle == 2
        		|| unlockStyle == 3
        		|| unlockStyle == 5 
        		|| unlockStyle == 8
        		|| (unlockStyle == 6 && passwordStore.getInt("UNLOCK_MYNAME", 0) == 1) 
        		|| (unlockStyle == 7 && passwordStore.getInt("UNLOCK_MYLOVER", 0) == 1)
        		|| (unlockStyle == 9 && passwordStore.getInt("UNLOCK_PUZZLE", 0) == 1)) {
        	Intent resultIntent = new Intent(this, LockNumberPasswordActivity.class);
                resultIntent.putExtra("PASSWORD_SET_TITLE", true);
                // Each branch resets verify_password to false and sets PASSWORD_SET_TITLE before
                // starting its screen.
                passwordStore.setBoolean("verify_password", false);
                startActivity(resultIntent);
        } else if (unlockStyle == 1
        		|| (unlockStyle == 6 && passwordStore.getInt("UNLOCK_MYNAME", 0) == 2)
        		|| (unlockStyle == 7 && passwordStore.getInt("UNLOCK_MYLOVER", 0) == 2)
        		|| (unlockStyle == 9 && passwordStore.getInt("UNLOCK_PUZZLE", 0) == 2)) {
            Intent resultIntent = new Intent(this, LockPatternPasswordActivity.class);
            resultIntent.putExtra("PASSWORD_SET_TITLE", true);
            passwordStore.setBoolean("verify_password", false);
            startActivity(resultIntent);
        } else if (unlockStyle == 4) {
        	 Intent intent = new Intent(this, LockPPicturePasswordActivity.class);
             intent.putExtra("PASSWORD_SET_TITLE", true);
             passwordStore.setBoolean("verify_password", false);
             startActivity(intent);

        }
	}
}
