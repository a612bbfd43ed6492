/*
 * Horizontal paged lock screen that builds three pages into slots 1 to 3. Slot 1 is a password
 * page chosen by page and password style, slot 2 is a sliding page chosen by page count, and slot
 * 3 is a tool page. Children of the expected types are stored in inherited fields and linked back
 * to this workspace. Interception keeps touches on the password page and the upper sliding page
 * with the children, and page selection drives the unlock broadcasts when unlockPasswordStyle is
 * 0.
 */
package com.bribetix.scene.frame.patternphoto.ztui.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bribetix.scene.frame.patternphoto.R;
import com.bribetix.scene.frame.patternphoto.util.LockStyleUtils;
import com.bribetix.scene.frame.patternphoto.ztui.ScreenConfig;

public class HorizontalWorkspace extends SmoothPagedView {

	protected ScreenConfig lockManager = ScreenConfig.getInstance();
	
	private int topMargin = 0;

	public HorizontalWorkspace(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HorizontalWorkspace(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		topMargin = getResources().getDimensionPixelSize(R.dimen.lock_passwword_view_top_margin);
	}

	@Override
	public void setupPages(int pageStyle, int unlockPasswordStyle, int num) {
		clearScreens();
		this.pageStyle = pageStyle;
		this.unlockPasswordStyle = unlockPasswordStyle;
		this.pageCount = num;
		
		int layoutId = -1;
		View child = null;

		// first: password
		if (pageStyle == 4) {
			// The checks run in order, so style 4 wins over the pattern test, and a style passing
			// both the pattern and number tests gets the pattern layout. Any style that matches
			// nothing gets child_slidenone_view.
			layoutId = R.layout.child_ppicture_view;
		} else if (pageStyle == 1 || LockStyleUtils.isPatternStyle(pageStyle,unlockPasswordStyle)) {
			layoutId = R.layout.child_pattern_view;
	
		} else if (pageStyle == 2 || LockStyleUtils.isNumberStyle(pageStyle,unlockPasswordStyle)) {
			layoutId = R.layout.child_number_view;
		} else if (pageStyle == 3
				|| pageStyle == 8
				|| pageStyle == 5) {
			layoutId = R.layout.child_picture_view;
		} else if (pageStyle == 11) {
			layoutId = R.layout.child_g_picture_view;
		} else {
			layoutId = R.layout.child_slidenone_view;
		}
		
		child = inflateScreen(layoutId, 1);
		// Only a LockPassWordCellLayout root is wired up; any other root leaves passwordLayout as
		// it was.
		if (child != null && child instanceof LockPassWordCellLayout) {
			passwordLayout = (LockPassWordCellLayout) child;
			passwordLayout.setWorkSpace(this);
			passwordLayout.setShowForgetPassword(true);
			passwordLayout.setPadding(0, topMargin , 0, 0);
			resetPasswordDelay();
		}

		//second sliding
		
        layoutId = R.layout.child_slide_view;
        
        // Page counts 1 to 4 pick a dedicated sliding layout; every other count keeps
        // child_slide_view.
        if (pageCount == 1) {
			layoutId = R.layout.child_slide_myname_view;
		} else if (pageCount == 2) {
			layoutId = R.layout.child_slide_mylover_view;
		} else if (pageCount == 3) {
			layoutId = R.layout.child_slide_puzzle_view;
		} else if (pageCount == 4) {
			layoutId = R.layout.child_slide_online_view;
		}
        
        
		child = inflateScreen(layoutId, 2);
		if (child != null && child instanceof SlidingCellLayout) {
			slidingLayout = (SlidingCellLayout) child;
			slidingLayout.setWorkSpace(this);
		}

		// third tool
		layoutId = R.layout.child_tool_view;
		child = inflateScreen(layoutId, 3);
		if (child != null && child instanceof WeatherAndNewsCellLayout) {
			newsLayout = (WeatherAndNewsCellLayout) child;
			newsLayout.setWorkSpace(this);
		}
		
		// screenOrder.get maps a page position to its slot, so indexOfValue(2) finds the position
		// of the sliding page.
		setCurrentPage(screenOrder.indexOfValue(2));      // show the sliding page
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercept = false;
		// While the news list is being touched, nothing is intercepted, so the list keeps its
		// gestures.
		if (newsLayout != null && newsLayout.isTouchingNews()) {
			intercept = false;
		} else {
			// When idle, the password page (slot 1) keeps all its touches. On the sliding page, a
			// touch whose raw Y is above either pluginHeight + screenMarginTb or that plus
			// messageIndex stays with the children; for example, with 200, 20 and 300, any y below
			// 520 is not intercepted.
			if (touchState == 0 && scroller.isFinished()) {
				int page = screenOrder.get(currentPage);
				if (page != 1) {
					if (page == 2) { //if slidingLayout
						if (ev.getRawY() < pluginHeight + screenMarginTb || ev.getRawY() < messageIndex + pluginHeight + screenMarginTb) {
							intercept = false;
						} else {
							intercept = super.onInterceptTouchEvent(ev);
						}
					} else {
						intercept = super.onInterceptTouchEvent(ev);
					}
				} else {
					intercept = false;
				}
			} else {
				intercept = super.onInterceptTouchEvent(ev);
			}

		}
		return intercept;
	}

	@Override
	public void resetToDefaultPage() {
		setCurrentPage(screenOrder.indexOfValue(2));         // show the sliding page
		super.resetToDefaultPage();
	}

	@Override
	public void onPageSelected(int pageIndex, boolean userSelect) {
		// Broadcasts fire only for password style 0. A user swipe onto the sliding page schedules
		// an unlock, and reaching the password page by any means sends it at once.
		if (unlockPasswordStyle == 0) {
			if (userSelect && pageIndex == screenOrder.indexOfValue(2)) {     // the sliding page
				scheduleUnlockBroadcast();
			} else if (pageIndex  == screenOrder.indexOfValue(1)) {
				sendUnlockBroadcast();
			}
		}
	}

	@Override
	public void onScrollChanged(int whichHorView, int whichVerView) {
		// The horizontal index is ignored; the vertical one is used as the target page.
		smoothScrollToPage(whichVerView);
	}

}
