/*
 * Abstract base for the app's screens. onCreate removes the title and builds the preference,
 * settings, lock-style, password and pattern stores shared by subclasses, and from KitKat on it
 * tints a translucent status bar. setContentView is overridden so the toolbar is wired after each
 * layout inflate. The verify launchers compare the configured password style with the stored one
 * and start a check screen with request code 1. finishUnlock, checkFirstUnlock and saveUnlockState
 * persist the chosen lock, then either open the ROM setup screen or enable the lock service.
 */
package com.bribetix.scene.frame.patternphoto.activity;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.bribetix.scene.frame.patternphoto.LockerApplication;
import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.PasswordSettingActivity;
import com.bribetix.scene.frame.patternphoto.data.PasswordStore;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockPatternUtil;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleConfig;
import com.bribetix.scene.frame.patternphoto.preferences.BasedPreferences;
import com.bribetix.scene.frame.patternphoto.util.CommonUtils;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.util.LockerUtils;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.util.StatusBarHelper;
import com.bribetix.scene.frame.patternphoto.ztui.PolicyUtils;

public abstract class BaseLockActivity extends AppCompatActivity {

	protected BasedPreferences store;
	protected SettingsStore settings;
	protected LockStyleConfig lockConfig;
	protected PasswordStore passwordStore;
	protected LockPatternUtil lockStyleStorage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this runs ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		store = new BasedPreferences(LockerApplication.getInstance());
		settings = new SettingsStore(LockerApplication.getInstance());
		lockConfig = LockStyleConfig.getInstance(getApplicationContext());
		passwordStore = PasswordStore.getInstance(LockerApplication.getInstance());
		lockStyleStorage = new LockPatternUtil(getApplicationContext());
		
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), so the tint setup is skipped
		// on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatusBar(true);
			
			StatusBarHelper statusBar = new StatusBarHelper(this);
			statusBar.setStatusBarTintEnabled(true);
			statusBar.setStatusBarTintDrawable(getResources().getDrawable(R.drawable.title_bg));
		}
	}
	
	/**
	 * Returns true whenever the configured unlockPasswordStyle differs from the stored
	 * UNLOCK_PASSWORD_STYLE, even when createStyleIntent yields null and nothing starts. False
	 * means the styles match and nothing was launched.
	 */
	protected boolean launchPasswordVerify() {
		boolean possible = false;
        int passwordStyle = passwordStore.getInt("UNLOCK_PASSWORD_STYLE");
        if (lockConfig.unlockPasswordStyle != passwordStyle) {
            Intent intent = LockStyleUtils.createStyleIntent(this, lockConfig.unlockStyle);
            if (intent != null) {
                startActivityForResult(intent, 1);
            }
            possible = true;
        }
        return possible;
	}
	
	/**
	 * Chooses the check screen from the stored style. A style lock opens the configured
	 * unlockStyle, while pattern and PIN locks open the stored UNLOCK_STYLE and mark the intent as
	 * a password check. If the stored style fits none of the three, nothing starts but true is
	 * still returned.
	 */
	protected boolean launchStyleVerify() {
		boolean possible = false;
        int passwordStyle = passwordStore.getInt("UNLOCK_PASSWORD_STYLE");
        int unlockStyle = passwordStore.getInt("UNLOCK_STYLE");
        if (lockConfig.unlockPasswordStyle != passwordStyle) {
        	if (LockStyleUtils.isStyleLock(passwordStyle)) {
        		Intent intent = LockStyleUtils.createStyleIntent(this, lockConfig.unlockStyle);
    			if (intent != null) {
                    startActivityForResult(intent, 1);
                }
        	} else if (LockStyleUtils.isPatternLock(passwordStyle)) {
        		Intent intent = LockStyleUtils.createPatternIntent(this, unlockStyle);
                if (intent != null) {
                	intent.putExtra("verify_password", true);
                	intent.putExtra("app_verify_password", true);
                    startActivityForResult(intent, 1);
                }
        	} else if (LockStyleUtils.isPinLock(passwordStyle)) {
        		Intent intent = LockStyleUtils.createPinIntent(this, unlockStyle);
		        if (intent != null) {
		        	intent.putExtra("verify_password", true);
		        	intent.putExtra("app_verify_password", true);
                    startActivityForResult(intent, 1);
                }
        	}
        	possible = true;
        }
        return possible;
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// The toolbar is looked up only after super has inflated the layout, so findViewById can
		// see R.id.toolbar. Layouts without a toolbar still get up-navigation if an action bar
		// exists.
		setupToolbar();
	}

	private void setupToolbar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			setSupportActionBar(toolbar);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home/up closes the screen. super is still called, so the result comes from the
		// framework.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@TargetApi(19)
	protected void setTranslucentStatusBar(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit, so all other window flags stay as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	protected void shakeView(View shakeView) {
    	if (shakeView != null) {
	    	// The offsets swing -50, 40, -30, 20, -10 and return to 0 between each swing, giving a
	    	// shake that dies down over 300 ms at constant speed.
	    	ObjectAnimator animator = ObjectAnimator.ofFloat(shakeView, "translationX", -50, 0, 40, 0, -30, 0, 20, 0, -10, 0);
	        animator.setDuration(300);
	        animator.setInterpolator(new LinearInterpolator());
	        animator.start();
    	}
    }
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Restarts the lock service in two cases. The first is when its service object is missing but
	 * it reports running. The second is when the object exists but lastCheckTime is stale by
	 * CommonUtils.isStale. A missing, non-running service is left alone.
	 */
	public void refreshLockerService() {
		if (LockerApplication.lockerService.getService() == null) {
	    	if (LockerApplication.lockerService.isRunning()) {
	    		LockerApplication.lockerService.stop();
				LockerApplication.lockerService.start();
	    	}
	    } else if (CommonUtils.isStale(lockConfig.lastCheckTime)) {
	    	LockerApplication.lockerService.stop();
			LockerApplication.lockerService.start();
	    }
	}
	
	public void openPasswordSetting(int activityId) {	
		Intent intent = null;
        // Only activityId 1 is mapped to a screen, PasswordSettingActivity.
        switch (activityId) {
            case 1:
                intent = new Intent(this, PasswordSettingActivity.class);
            	break;
        }
        startActivity(intent);
	}
	
	/**
	 * With hasChange false, first-unlock handling is skipped. The result is RESULT_OK either
	 * way. While the question dialog is up the screen stays; the dialog's close saves and closes it.
	 */
	protected void finishUnlock(boolean hasChange) {
		// When checkFirstUnlock shows the dialog it returns true, and this method returns before
		// setResult and finish.
		if (hasChange && checkFirstUnlock()) {
			return;
		}
		setResult(RESULT_OK, getIntent());
        finish();
	}
	
	/**
	 * The question dialog appears only while the first-time flag holds and unlockStyle is nonzero,
	 * and true is returned. Otherwise the state is saved immediately.
	 */
	public boolean checkFirstUnlock() {
		boolean firstTime = store.getBoolean("FIRST_UNLOCK_QUESTION", true);
		if (firstTime && lockConfig.unlockStyle != 0) {
			ConfirmQuestionDialogFragment.newInstance(1).show(getSupportFragmentManager(), "dialog");
			return true;
		} else {
			saveUnlockState();
		}
		return false;
	}
	
	/**
	 * First copies the configured styles, time passcode, pattern, display name (saved with 0) and
	 * background index into the stores, then decides between the setup screen and the lock
	 * service. Any exception shows save_failed. Writes made before the exception are not undone.
	 */
	public void saveUnlockState() {
		try {
	        // save default unlock
	        store.setLong("DELAY_PASSWORD_TIME ", 0);
	        passwordStore.setInt("UNLOCK_PASSWORD_STYLE", lockConfig.unlockPasswordStyle);
	        passwordStore.setInt("UNLOCK_STYLE", lockConfig.unlockStyle);
	        store.setBoolean("TIME_PASSCODE", lockConfig.timePasscode);
	        
	        if (lockConfig.getPatternItems() != null) {
	            lockStyleStorage.saveGesture(lockConfig.getPatternItems());
	        }

	        if (!TextUtils.isEmpty(lockConfig.displayName)) {
                lockStyleStorage.savePassword(lockConfig.displayName, 0);
	        }
	        
	        // set lock background
	        store.setInt("CURRENT_BACKGROUND_INDEX", lockConfig.currentBackgroundIndex);
	        
	        // Three cases open SetMIUIActivity with its title shown: needsSetup, or a restricted
	        // or custom ROM whose setup is not done. The lock service is enabled only when none of
	        // them apply.
	        if (PolicyUtils.needsSetup(this)) {
				openMiuiSettings(true);
	        } else if (PolicyUtils.isRestrictedRom() && !PolicyUtils.isSetupDone(this)) {
	        	openMiuiSettings(true);
	        } else if (PolicyUtils.isCustomRom() && !PolicyUtils.isSetupDone(this)) {
	        	openMiuiSettings(true);
	        } else {
	        	enableLockerService();
	        }
		} catch (Exception e) {
			Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
		}
	}
	
	protected void openMiuiSettings(boolean showTitle) {
		Intent intent = new Intent(this, SetMIUIActivity.class);
		intent.putExtra("SHOW_TITLE", showTitle);
		startActivity(intent);
	}
	
	private void enableLockerService() {
		// The preference defaults to true, so the service restarts only when it was explicitly
		// false. It is set back to true first. The preview broadcast goes out in every case.
		if (!settings.getBoolean("active_locker_preference", true)) {
    		settings.putBoolean("active_locker_preference", true);
    		LockerUtils.restartLockScreenService(LockerApplication.getInstance());
        }
		sendBroadcast(new Intent(Constants.PREVIEW_LOCKER_ACTION));
	}
	
	/**
	 * Same result and close as finishUnlock(false), without the first-unlock check.
	 */
	protected void finishWithResult() {
		setResult(RESULT_OK, getIntent());
        finish();
	}
	
}
