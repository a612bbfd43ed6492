/*
 * Shows a preview of the stored pattern style and applies it to the lock screen when an apply
 * button is pressed. onCreate reads the stored choices into a PatternConfig and loads either the
 * built-in or the photo cell style into the demo and preview views. It also sets a cancelled
 * result as the default. setupToolbar writes the choices back to store, saves the demo bitmaps and
 * then either opens a password check or finishes the unlock; onActivityResult completes the apply
 * when that check returns OK.
 */
package com.bribetix.scene.frame.patternphoto.activity.password.pattern;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.activity.password.pattern.database.PatternDatabaseManager;
import com.bribetix.scene.frame.patternphoto.lockstyle.LockStyleAbstractActivity;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternView;
import com.bribetix.scene.frame.patternphoto.ztui.TabPageIndicator;
import com.bribetix.scene.frame.patternphoto.ztui.lockstyle.LockPatternDemo;

import java.util.List;

public class LockPatternActivity extends LockStyleAbstractActivity {
	private LockPatternDemo lockerDemo;
	private LockPatternView previewView;
	private boolean verifyPassword;
	private PatternConfig patternConfig;
	private PatternDatabaseManager patternAdapter;
	private Handler handler = new Handler();
	
	private ViewPager pager;
	TabPageIndicator tabIndicator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern);
		loadBackground(true);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			verifyPassword = intent.getBooleanExtra("verify_password", false);
		}
		
		setTranslucentStatusBar(true);
		
		lockerDemo = (LockPatternDemo) findViewById(R.id.locker);
		previewView = (LockPatternView) findViewById(R.id.preview);

		patternConfig = new PatternConfig(store);
		onLeftClick();
		
		previewView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				// The preview only demonstrates drawing, so each finished pattern is wiped at
				// once.
				previewView.clearPattern();
			}

			@Override
			public void onPatternCellAdded(List<PatternCell> pattern) {
			}
		});

		patternAdapter = new PatternDatabaseManager(this);
		pager = (ViewPager) findViewById(R.id.pager);
		// Keeps two pages on each side of the current one alive in the pager.
		pager.setOffscreenPageLimit(2);
		
		tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		
		// Default result, so leaving without applying reports RESULT_CANCELED with the launching
		// intent as data.
		setResult(RESULT_CANCELED, getIntent());
	}

	private void onLeftClick() {
		// Resource type 1001 with category -1 selects the built-in style; any other pair loads
		// photos through onRightClick.
		if (patternConfig.getResourceType() == 1001
				&& patternConfig.getLocalCategory() == -1) {
			lockConfig.lockPatternSource = "PATTERN_IN_APP";
			lockerDemo.loadStyleBitmaps();
			lockerDemo.invalidate();

			previewView.configure(false, 1.0F);
			previewView.invalidate();

		} else {
			onRightClick();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with OK completes the apply, setting the same source and unlock
		// style as setupToolbar.
		if (resultCode == RESULT_OK && requestCode == 1) {
			lockConfig.lockPatternSource = "PATTERN_IN_APP";
			lockConfig.unlockStyle = 1;
			finishUnlock(true);
		}
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.button_apply:
				setupToolbar();
				break;
			case R.id.float_button_apply:
				setupToolbar();
				break;
		}
	}

	protected void setupToolbar() {
		// Posted to the handler created with the activity, so this work runs after the current
		// click handling returns.
		handler.post(new Runnable() {

			@Override
			public void run() {
				lockConfig.lockPatternSource = "PATTERN_IN_APP";
				lockConfig.unlockStyle = 1;
				lockConfig.unlockPasswordStyle = 2;
				store.putInt("PATTERN_RESOURCE_TYPE", patternConfig.getResourceType());
		        store.putInt("PATTERN_LOCAL_CATEGORY", patternConfig.getLocalCategory());
		        store.putInt("PATTERN_LOCAL_CATEGORY_INDEX", patternConfig.getLocalCategoryIndex());
		        store.putString("PATTERN_ONLINE_NORMAL", patternConfig.getOnlineNormal());
		        store.putString("PATTERN_ONLINE_PRESSED", patternConfig.getOnlinePressed());
		        lockerDemo.saveBitmaps();		       
				store.putString("LOCK_PATTERN_SOURCE", lockConfig.lockPatternSource);

				// Applied now, unless a password screen opened first; its result applies it.
				if (!launchStyleVerify()) {
					finishUnlock(true);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the bitmaps and preview resources held by the two views.
		if (lockerDemo != null) {
			lockerDemo.recycleBitmaps();
		}
		if (previewView != null) {
			previewView.release();
		}
	}

	private void onRightClick() {
		lockerDemo.loadPhotoBitmaps(patternConfig);
		lockerDemo.invalidate();

		previewView.setPatternStyle(patternConfig);
		previewView.invalidate();
	}
}
