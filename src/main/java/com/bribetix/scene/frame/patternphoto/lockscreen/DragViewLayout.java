/*
 * A lock screen container that lets the user drag a camera header up from the bottom edge.
 * ViewDragHelper captures only that header, and each move re-lays out the lock view, the header
 * and a small background image to follow it. Reaching the top broadcasts a camera-open request and
 * notifies the listener, both at most once per instance. A release settles the header either back
 * to the bottom or past the top. Touches that move less than the touch slop count as taps: on the
 * camera header they bounce the lock view, and on the tools header they broadcast a shuffle
 * request. Children must be found in onFinishInflate before layout or attach. dragEnabled and
 * toolsTopLimit are static and shared by every instance.
 */
package com.bribetix.scene.frame.patternphoto.lockscreen;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.CameraLauncher;
import com.bribetix.scene.frame.patternphoto.util.Constants;
import com.bribetix.scene.frame.patternphoto.ztui.RecyclingImageView;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.SlidingCellLayout;
import com.bribetix.scene.frame.patternphoto.ztui.lockscreen.WorkSpace;

public class DragViewLayout extends RelativeLayout {

	/**
	 * Static, so it applies to all instances; each constructor resets it to true and
	 * setCurrentScreen overwrites it.
	 */
	public static boolean dragEnabled = true;

	private Context context;
	private ViewDragHelper dragHelper;
	private View cameraHeader, toolsHeader;
	private RelativeLayout lockView;
	private ImageView background;
	private WorkSpace workSpace;
	private static SlidingCellLayout slidingCellLayout;
	private OnDragCompleteListener listener;
	private boolean workSpaceScrolling = false;
	/**
	 * While true, a touch that starts on the camera header cancels dragging, until
	 * setNotAllowDragCamera(false) is called.
	 */
	private boolean notAllowDragCamera = true;

	/**
	 * These sizes are refreshed in every onLayout; slideRange is the header's travel, which is the
	 * layout height minus the header height.
	 */
	private int layoutHeight, layoutWidth, cameraWidth, cameraHeight, slideRange, touchSlop, maxFlingVelocity;
	private static int toolsTopLimit;
	/**
	 * lockOffset is how far the camera header sits above its resting bottom position; the layouts
	 * below shift the lock view up by the same amount.
	 */
	private int lockOffset, bottomOffset;
	/**
	 * slideProgress is 1 with the header at the bottom and 0 at the top.
	 */
	private float downX, downY, slideProgress = 1;

	/**
	 * Set when the top is reached and never cleared in this class, so the camera broadcast fires
	 * at most once per instance.
	 */
	private boolean dragTopReached;
	private AnimatorSet sequenceAnimator;
	private RecyclingImageView shuffleWallpaper;

	public DragViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		dragHelper = ViewDragHelper.create(this, 1f, new DragCallback());
		dragTopReached = false;
		dragEnabled = true;
		ViewConfiguration vc = ViewConfiguration.get(context);
		// Half the system maximum; onViewReleased compares the release velocity against it to tell
		// a fast upward fling.
		maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity() / 2;
		touchSlop = dragHelper.getTouchSlop();
	}

	public DragViewLayout(Context context) {
		this(context, null);
	}

	public DragViewLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/* Callback invoked once the camera header has been dragged to the top. */
	public interface OnDragCompleteListener {
		void onDragComplete();
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// capture drag while tap the main header
			return child == cameraHeader;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			if (changedView == cameraHeader) {
				// Example: height 1000 and header 200 give slideRange 800; top 400 gives progress
				// 0.5 and lockOffset 1000 - 400 - 200 = 400.
				slideProgress = (float) top / slideRange;
				slideProgress = slideProgress > 0 ? slideProgress : 0;

				lockOffset = getHeight() - top - cameraHeight;
				cameraHeader.setPivotX(cameraWidth);
				cameraHeader.setPivotY(cameraHeight);

				background.setVisibility(View.VISIBLE);
				// Alpha runs from 1 at the bottom down to 0.5 once progress reaches 0.5 or less.
				background.setAlpha(1 - (slideProgress > 0.5f ? 0.5f : slideProgress));
				// The header top becomes slideRange - lockOffset, which equals top, so this manual
				// layout matches the position the helper reports.
				cameraHeader.layout(layoutWidth - cameraWidth, slideRange - lockOffset, layoutWidth, layoutHeight - lockOffset);
				lockView.layout(0, -lockOffset, layoutWidth, layoutHeight - lockOffset);

				// For the example above: (500 - 80) * 0.5 = 210 px, so the background image rises
				// as the header rises.
				int offset = (int) ((layoutHeight / 2 - 80) * (1 - slideProgress));
				background.layout(layoutWidth/2 - 80, layoutHeight - 220 - offset, layoutWidth/2 + 80, layoutHeight - 60 - offset);
				
				// header dragged to the top: trigger only once
				if (top <= 0 && !dragTopReached) {
					dragTopReached = true;
					CameraLauncher.broadcastOpenCamera(context, 1);
					if (listener != null) {
						listener.onDragComplete();
					}
				}
			}
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keeps the top between the padding top and the lowest position at which the camera
			// header still fits above its bottom padding.
			top = Math.min(Math.max(top, getPaddingTop()), getHeight() - cameraHeight - cameraHeader.getPaddingBottom());

			if (child == toolsHeader) {
				if (top < toolsTopLimit) {
					top = toolsTopLimit;
				}
			} else if (child == shuffleWallpaper) {
				//to make sure shuffle wallpaper button is always below the tools header
				if (top < toolsTopLimit + toolsHeader.getMeasuredHeight()) {
					top = toolsTopLimit + toolsHeader.getMeasuredHeight(); 
				}
			}

			return top;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			super.onViewReleased(releasedChild, xvel, yvel);
			
			if (releasedChild == cameraHeader) {
				// Settle back to the bottom, or past the top.
				final int startTop = getPaddingTop();
				// A slow release in the lower part (progress above 0.6 and no upward fling faster
				// than maxFlingVelocity) returns to the bottom; otherwise the target lies two
				// header heights above the top, so top drops to 0 or below and the camera trigger
				// fires. Example: releasing at progress 0.5 goes up.
				final int endTop = slideProgress > 0.6f && yvel > -maxFlingVelocity ? startTop + slideRange : startTop - cameraHeight*2;
				dragHelper.settleCapturedViewAt(releasedChild.getLeft(), endTop);
				// Starts the frame loop; computeScroll keeps settling until the helper finishes.
				invalidate();
			}
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return slideRange;
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		layoutHeight = getHeight();
		layoutWidth = getWidth();
		// Lowest top at which the tools header and the shuffle button still fit stacked at the
		// bottom.
		toolsTopLimit = layoutHeight - toolsHeader.getMeasuredHeight() - shuffleWallpaper.getMeasuredHeight();
		cameraWidth = cameraHeader.getMeasuredWidth();
		cameraHeight = cameraHeader.getMeasuredHeight();
		slideRange = layoutHeight - cameraHeight;

		// Uses the current lockOffset, so a re-layout during a drag keeps the dragged position
		// instead of snapping back.
		cameraHeader.layout(layoutWidth - cameraWidth, slideRange - lockOffset, layoutWidth, layoutHeight - lockOffset);
		toolsHeader.layout(left, slideRange - bottomOffset, toolsHeader.getMeasuredWidth(), layoutHeight - bottomOffset);
		lockView.layout(0, -lockOffset, right, layoutHeight - lockOffset);
		background.layout(layoutWidth/2 - 80, layoutHeight - 220, layoutWidth/2 + 80, layoutHeight - 60);
		shuffleWallpaper.layout(left, layoutHeight - bottomOffset, right, layoutHeight - bottomOffset + shuffleWallpaper.getMeasuredHeight());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Relies on workSpace having been found in onFinishInflate.
		slidingCellLayout = workSpace.getSlidingCellLayout();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		cameraHeader = findViewById(R.id.camera_drag_header);
		toolsHeader = findViewById(R.id.tools_drag_header);
		lockView = (RelativeLayout) findViewById(R.id.lockview);
		workSpace = (WorkSpace) findViewById(R.id.workspace);
		background = (ImageView) findViewById(R.id.backgound);
		shuffleWallpaper = (RecyclingImageView) findViewById(R.id.shuffle_wallpaper);

		// Bounce sequence: the lock view rises 150 px in 200 ms, then falls back with a bounce
		// over 400 ms.
		ObjectAnimator translateIter = ObjectAnimator.ofFloat(lockView, "translationY", 0, -150);
		translateIter.setDuration(200);
		translateIter.setInterpolator(new LinearInterpolator());

		ObjectAnimator translateIter1 = ObjectAnimator.ofFloat(lockView, "translationY", -150, 0);
		translateIter1.setDuration(400);
		translateIter1.setInterpolator(new BounceInterpolator());

		sequenceAnimator = new AnimatorSet();
		sequenceAnimator.playSequentially(translateIter, translateIter1);

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = MotionEventCompat.getActionMasked(ev);
		final float x = ev.getX();
		final float y = ev.getY();
		boolean interceptTap = false;// Have we intercept touch focus?
		boolean cameraUnder = dragHelper.isViewUnder(cameraHeader, (int) x, (int) y);
		boolean toolsUnder = dragHelper.isViewUnder(toolsHeader, (int) x, (int) y);
		boolean shuffleWallpaperUnder = dragHelper.isViewUnder(shuffleWallpaper, (int)x, (int)y);

		// Disabled dragging, a scrolling workspace, or a blocked camera touch all abort any drag
		// in progress and leave the event to the children.
		if (!dragEnabled || workSpaceScrolling) {
			dragHelper.cancel();
		} else if (notAllowDragCamera && cameraUnder) {
			dragHelper.cancel();
		} else {
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				// Moves within the touch slop of the down point stay with the children, so taps
				// still reach them.
				if (Math.abs(x - downX) < touchSlop && Math.abs(y - downY) < touchSlop) {
					return false;
				}
				
				// Past the slop, a move over the shuffle button is taken by this layout at once.
				if (shuffleWallpaperUnder) {
					return true;
				}
				
				break;
			case MotionEvent.ACTION_DOWN:
				downX = x;
				downY = y;
				break;

			default:
				break;
			}

			try {
				// Touches over either header are always intercepted; an exception from the helper
				// leaves interceptTap false.
				interceptTap = dragHelper.shouldInterceptTouchEvent(ev) || cameraUnder || toolsUnder;
			} catch (Exception e) {

			}
		}

		return interceptTap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			// Feeds every event to the helper first so that drags keep working; helper exceptions
			// are ignored.
			dragHelper.processTouchEvent(ev);
		} catch (Exception e) {
		}
		
		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			downX = x;
			downY = y;
			break;
		}
		case MotionEvent.ACTION_UP: {

			final float dx = x - downX;
			final float dy = y - downY;
			boolean cameraUnder = dragHelper.isViewUnder(cameraHeader, (int) x, (int) y);
			boolean toolsUnder = dragHelper.isViewUnder(toolsHeader, (int) x, (int) y);
			// Compares squared distances, so no square root is needed; for example, touchSlop 8
			// gives 64, and dx 3 with dy 4 gives 25, which counts as a tap.
			int slop = touchSlop * touchSlop;

			if (dx * dx + dy * dy < slop) {

				if (cameraUnder) {
					background.setVisibility(View.VISIBLE);
					startBounceAnimation();
				}

				if (toolsUnder) {
					sendShuffleBroadcast();
				}
			}
		}
		}

		// Returns true so that this layout keeps receiving the rest of the gesture.
		return true;
	}

	@Override
	public void computeScroll() {
		// Called on each frame after settleCapturedViewAt; it reschedules itself until the settle
		// ends.
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/* workspace's lock view bounce while touch */
	private void startBounceAnimation() {
		startAnimatorIfIdle(this);
	}

	private void startAnimatorIfIdle(final View child) {
		// Skipping a start while the set is running stops repeated taps from restarting the bounce
		// midway.
		if (!sequenceAnimator.isRunning()) {
			sequenceAnimator.start();
		}
	}

	/**
	 * whether allow dragging or not
	 */
	public void setCurrentScreen(int current) {
		// Only screen index 2 allows dragging; because the flag is static, this affects every
		// instance.
		dragEnabled = current == 2 ? true : false;
	}
	
	public void setNotAllowDragCamera(boolean enabled) {
		notAllowDragCamera = enabled;
	}
	
	private void sendShuffleBroadcast() {
		// The extra carries the button's top y coordinate within the window.
		int[] location = new int[2];
		shuffleWallpaper.getLocationInWindow(location);
		Intent intent = new Intent(Constants.SHUFFLE_WALLPAPER);
		intent.putExtra("EXTRA_ACTION_SHUFFLE_WALLPAPER", 0);
		intent.putExtra("EXTRA_ACTION_SHUFFLE_IMAGE_TOP", location[1]);	
		context.sendBroadcast(intent);
	}
	
	public void setWorkSpaceScrollState(boolean scrolling) {
		workSpaceScrolling = scrolling;
	}
	
	public void hideShuffleWallpaper() {
		// The null check allows calls before inflation has found the button.
		if (shuffleWallpaper != null) {
			shuffleWallpaper.setVisibility(View.GONE);
		}
	}
	
	public void showShuffleWallpaper() {
		if (shuffleWallpaper != null) {
			shuffleWallpaper.setVisibility(View.VISIBLE);
		}
	}
}
