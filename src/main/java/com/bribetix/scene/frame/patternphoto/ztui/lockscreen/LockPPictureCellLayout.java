/*
 * Pattern-picture lock cell that adds a LockPatternPictureView on top of the backup-password and
 * security-question panels inherited from LockPassWordCellLayout. Once the parent has inflated and
 * wired its views, initLockViews sets the prompt, hooks up the back button and configures the
 * pattern view. A gesture accepted by passwordChecker sends the package-name broadcast. A rejected
 * gesture is shown in Wrong mode, then cleared 100 ms later and counted in the inherited
 * wrongAttempts, and from the fourth miss on the recovery panel chosen by AUTO_START_DIY is shown.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.PatternCell;
import com.bribetix.scene.frame.patternphoto.util.SettingsStore;
import com.bribetix.scene.frame.patternphoto.ztui.LockPatternPictureView;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;

import java.util.List;

public class LockPPictureCellLayout extends LockPassWordCellLayout {

	private LockPatternPictureView pictureView;
	private RecyclingImageView backView;

	public LockPPictureCellLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Must run after super.onFinishInflate, because the parent's initViews is what assigns
		// enterPasscode and the recovery layouts used here.
		initLockViews();
	}

	private void initLockViews() {
		if (enterPasscode != null) {
			enterPasscode.setText(R.string.draw_pattern);
		}
		backView = (RecyclingImageView) findViewById(R.id.locker_back);
		backView.setOnClickListener(this);
		initPatternView();
	}

	private void initPatternView() {
		// Prompt colour comes from the PPICTURE_BORDER_COLOR setting, falling back to white.
		enterPasscode.setTextColor(settings.getInt("PPICTURE_BORDER_COLOR", context.getResources().getColor(android.R.color.white)));
		pictureView = (LockPatternPictureView) findViewById(R.id.pattern_locker);
		// The picture scale comes from the PPICTURE_PICTURE_SCALE setting, with 1 as the default.
		pictureView.configure(0.7f, settings.getFloat("PPICTURE_PICTURE_SCALE", 1f), true);
		pictureView.setOnPatternListener(new LockPatternPictureView.PatternPictureListener() {

			@Override
			public void onPatternStarted() {

			}

			@Override
			public void onPatternDetected(List<PatternCell> pattern) {
				if (passwordChecker.verifyGesture(pattern)) {
					sendPkgnameBroadcast();
				} else {
					pictureView.setDisplayMode(LockPatternPictureView.PatternPictureDisplayMode.Wrong);
					// The 100 ms delay keeps the Wrong display on screen briefly before the
					// pattern is cleared and the miss is counted.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (pictureView != null) {
								pictureView.clearPattern();
								wrongAttempts++;

								// After four wrong attempts, offer the recovery options
								if (wrongAttempts >= 4 && new SettingsStore(context).getBoolean("AUTO_START_DIY", false)) {
									// This branch mirrors initViews, which looks up only
									// styleLayout or only questionLayout depending on
									// AUTO_START_DIY, so each branch touches the field that was
									// assigned.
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
		// The back arrow returns to the default workspace screen, and every other id falls through
		// to the parent's recovery-button handling.
		if (v.getId() == R.id.locker_back) {
			navigateBack();
		} else {
			super.onClick(v);
		}
	}
}
