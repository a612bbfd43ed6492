/*
 * Pattern lock cell that adds a LockPatternView on top of the backup-password and
 * security-question panels inherited from LockPassWordCellLayout. After the parent's initViews has
 * run, initLockViews sets the prompt, wires the back button and configures the pattern view. A
 * pattern accepted by passwordChecker sends the package-name broadcast. A rejected pattern is
 * shown in Wrong mode, then cleared 100 ms later and counted in wrongAttempts, and from the fourth
 * miss on the style or question panel selected by AUTO_START_DIY is shown.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternView;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;

import java.util.List;

public class LockPatternCellLayout extends LockPassWordCellLayout {

	private LockPatternView patternView;
	private RecyclingImageView backView;

	public LockPatternCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must follow super.onFinishInflate, because enterPasscode and the recovery layouts are
		// assigned by the parent's initViews.
		initLockViews();
	}

	private void initLockViews() {
		if (enterPasscode != null) {
			enterPasscode.setText(R.string.draw_pattern);
		}
		patternView = (LockPatternView) findViewById(R.id.pattern_locker);
		backView = (RecyclingImageView) findViewById(R.id.locker_back);
		backView.setOnClickListener(this);
		initPatternView();
	}

	private void initPatternView() {
		// Prompt colour comes from the PLUGIN_CALENDAR_COLOR setting, falling back to white.
		enterPasscode.setTextColor(settings.getInt("PLUGIN_CALENDAR_COLOR", context.getResources().getColor(android.R.color.white)));
		patternView = (LockPatternView) findViewById(R.id.pattern_locker);
		patternView.configure(true, 1f);
		// Redraws the view so the new configuration is shown right away.
		patternView.invalidate();
		patternView.setOnPatternListener(new LockPatternView.PatternListener() {
			@Override
			public void onPatternStart() {

			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				if (passwordChecker.verifyGesture(pattern)) {
					sendPkgnameBroadcast();
				} else {
					patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// The 100 ms delay lets the Wrong display show before the pattern is cleared
					// and the miss is counted.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (patternView != null) {
								patternView.clearPattern();
								wrongAttempts++;
								// After four wrong attempts, offer the recovery options
								if (wrongAttempts >= 4 && new SettingsStore(context).getBoolean("AUTO_START_DIY", false)) {
									// Matches initViews, which assigns only the layout chosen by
									// AUTO_START_DIY.
									styleLayout.setVisibility(View.VISIBLE);
								} else if (wrongAttempts >= 4 && !new SettingsStore(context).getBoolean("AUTO_START_DIY", false)) {
									questionLayout.setVisibility(View.VISIBLE);
								}
							}
						}
					}, 100);
				}

			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<PatternCell> pattern) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		// The back arrow returns to the default workspace screen, and every other id goes to the
		// parent's handler.
		if (v.getId() == R.id.locker_back) {
			navigateBack();
		} else {
			super.onClick(v);
		}
	}
}
