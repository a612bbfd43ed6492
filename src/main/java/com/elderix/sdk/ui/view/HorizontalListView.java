/*
 * A horizontally scrolling AdapterView that places adapter views side by side and keeps as
 * children only those not fully off screen. Views that scroll out are queued in a recycler and
 * handed back to the adapter for reuse. Any scroll change starts the Scroller and requests a
 * layout. onLayout then reads the scroller's offset, clamps it to the range 0 to maxX, drops
 * offscreen children, fills gaps at both edges and shifts the children by the change. While the
 * scroller runs, onLayout keeps posting layout requests, so each animation frame becomes one
 * layout pass. Touch handling adds optional paging, where a release snaps to a multiple of the
 * view's width.
 */
package com.elderix.sdk.ui.view;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView {

	@Override
	public Adapter getAdapter() {
		return getListAdapter();
	}

	@Override
	public void setAdapter(Adapter adapter) {
		// Only ListAdapter instances are accepted, because of the cast.
		setListAdapter((ListAdapter) adapter);
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		//not supported
	}

	protected boolean                            pagingEnabled;
	protected ListAdapter                        adapter;
	/**
	 * Adapter position just left of the first child; -1 when the first child is item 0.
	 */
	private int                                  leftIndex;
	/**
	 * Adapter position just right of the last child, which is the next item fillRight adds.
	 */
	private int                                  rightIndex;
	/**
	 * Scroll offset as of the last layout pass; onLayout subtracts currentX from it to get the
	 * shift for this pass.
	 */
	protected int                                displayOffset;
	protected Scroller                           scroller;
	private GestureDetector                      gestureDetector;
	private Queue<View>                          recycler = new LinkedList<View>();
	/**
	 * Target scroll offset for the coming layout pass, set from the scroller.
	 */
	protected int                                currentX;
	protected boolean                            scrollPending;
	/**
	 * Largest allowed scroll offset, known only once the last adapter item has been placed.
	 */
	private int                                  maxX;
	/**
	 * Left x of the first child; layoutChildren places every child starting from it.
	 */
	private int                                  leftEdge;
	private int                                  pendingX;
	private boolean                              needsReset;
	private boolean                              scrolling;
	private boolean                              flingStopped;
	/**
	 * Page index passed to the last scrollToPage call.
	 */
	private int                                  pageTarget;
	private VelocityTracker                      velocityTracker;
	private float                                lastTouchX;
	private float                                lastTouchY;
	/**
	 * True when the last horizontal move went toward larger x.
	 */
	private boolean                              scrollRight;
	private float                                flingThreshold;

	private OnItemSelectedListener               itemSelectedListener;
	private OnItemClickListener                  itemClickListener;
	private OnItemLongClickListener              itemLongClickListener;
	private DataSetObserver                      dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// onLayout rebuilds the children and keeps the scroll position.
			needsReset = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, this drops the scroll position back to 0.
			rebuild();
		}
	};

	private GestureDetector.OnGestureListener    gestureListener;


	/**
	 * The scroller and gestureDetector are created only here, so an adapter must be set before the
	 * first touch reaches dispatchTouchEvent.
	 */
	private synchronized void reset() {
		leftIndex = -1;
		rightIndex = 0;
		leftEdge = 0;
		displayOffset = 0;
		currentX = 0;
		// Unbounded until fillRight places the last item, so the upper clamp in onLayout has no
		// effect before then.
		maxX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	@Override
	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		itemSelectedListener = listener;
	}

	@Override
	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		itemLongClickListener = listener;
	}

	public ListAdapter getListAdapter() {
		return adapter;
	}

	public void setListAdapter(ListAdapter adapter) {
		// The observer moves from the old adapter to the new one, so changes in the old adapter no
		// longer trigger layouts.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		this.adapter.registerDataSetObserver(dataSetObserver);
		rebuild();
	}

	private synchronized void rebuild() {
		reset();
		removeAllViewsInLayout();
		requestLayout();
	}

	/**
	 * A viewPos of -1 appends the child at the right end, and 0 prepends it at the left.
	 */
	private void addAndMeasureChild(final View child, int viewPos) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		addViewInLayout(child, viewPos, params, true);
		// A match-parent or wrap-content width is bounded by the list's own width.
		final int itemWidth = params.width < 0 ? getWidth() : params.width;
		child.measure(
				MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AdapterView#onLayout(boolean, int, int, int, int)
	 */
	@SuppressLint("NewApi")
	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (adapter == null) {
			return;
		}

		// The children are rebuilt from item 0, with displayOffset reset to 0 and currentX kept.
		// For an old offset of 400, dx becomes -400, so the refill covers 400 extra pixels and the
		// new children shift left into the old position.
		if (this.needsReset) {
			final int pos = displayOffset;
			reset();
			removeAllViewsInLayout();
			currentX = pos;
			this.needsReset = false;
		}

		// While the scroller is animating, its position for this frame becomes the target offset.
		if (scroller.computeScrollOffset()) {
			int scrollx = scroller.getCurrX();
			currentX = scrollx;
		}

		// At the left bound the scroller is stopped, unless a pending scroll is waiting to be
		// applied further down.
		if (currentX <= 0) {
			currentX = 0;
			if (!scrollPending) {
				scroller.forceFinished(true);
			}
		}

		if (currentX >= maxX) {
			currentX = maxX;
			scroller.forceFinished(true);
		}

		// A positive dx moves the content right: going from displayOffset 300 to currentX 200
		// gives dx = 100, and every child shifts 100 px right.
		final int dx = displayOffset - currentX;

		if (dx != 0) {
			onScrolled(currentX, displayOffset);
		}

		// Removal runs first so that the recycled views can be reused by the fills. Both steps
		// test edges as they would be after the shift, and layoutChildren applies the shift
		// itself.
		removeOffscreenViews(dx);
		fillEdges(dx);
		layoutChildren(dx);

		displayOffset = currentX;

		boolean callBack = false;
		// A pending scroll takes effect when the list reaches offset 0 while moving that way. The
		// scroller jumps to pendingX in 1 ms and, when paging is off, then flings on with the
		// velocity it had, reversed.
		if (scrollPending && (dx > 0 || scrollRight) && (displayOffset == 0)) {
			float velocity = scroller.getCurrVelocity();
			scroller.forceFinished(true);
			final int fromX = displayOffset;
			final int toX = pendingX;
			scroller.startScroll(fromX, 0, toX - fromX, 0, 1);
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
			if (!pagingEnabled) {
				scroller.fling(toX, 0, (int) (-velocity), 0, -maxX, maxX, 0, 0);
				// The flag stops the code below from posting a second layout request, since one
				// was already posted.
				callBack = true;
			}
		}

		// While the scroller runs, another layout is posted so the animation keeps advancing. Once
		// the scroller finishes, scrolling is cleared.
		if (!scroller.isFinished() && !callBack) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		} else if (scroller.isFinished()) {
			scrolling = false;
		}
	}

	/**
	 * Override to listen for position and displayoffset changes.
	 *
	 * @param scrollX      The new scroll position
	 * @param displayOffX  The previous display offset
	 */
	protected void onScrolled(int scrollX, int displayOffX) {
		//User may override it
	}

	/**
	 * @param dx The offset by which the child Views were scrolled
	 */
	private void fillEdges(int dx) {
		// These are the children's edges before the shift; each fill method adds dx itself.
		final View rightmostChild = getChildAt(getChildCount() - 1);
		final int rightEdge = (rightmostChild != null ? rightmostChild.getRight() : 0);
		fillRight(rightEdge, dx);

		final View leftmostChild = getChildAt(0);
		final int leftEdge = (leftmostChild != null ? leftmostChild.getLeft() : 0);
		fillLeft(leftEdge, dx);
	}

	private void fillRight(int rightEdge, int dx) {
		// Items are appended while the shifted right edge falls short of the width and adapter
		// items remain.
		while (rightEdge + dx < getWidth() && rightIndex < adapter.getCount()) {

			View child = adapter.getView(rightIndex, recycler.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();

			if (rightIndex == adapter.getCount() - 1) {
				// When the last item is placed, maxX is the offset that brings its right edge to
				// the view's right edge. For example, with displayOffset 0, a content right edge
				// of 1500 and a width of 720, maxX = 780.
				maxX = displayOffset + rightEdge - getWidth();
			}

			// Content narrower than the view cannot scroll at all.
			if (maxX < 0) {
				maxX = 0;
			}
			rightIndex++;
		}
	}

	private void fillLeft(int leftEdge, int dx) {
		// Items are prepended while a gap remains at the left after the shift. The local edge
		// drives the loop, and the field moves by the same widths so that layout starts from the
		// new first child.
		while (leftEdge + dx > 0 && leftIndex >= 0) {
			final View child = adapter.getView(leftIndex, recycler.poll(), this);
			addAndMeasureChild(child, 0);
			final int childWidth = child.getMeasuredWidth();
			leftEdge -= childWidth;
			leftIndex--;
			this.leftEdge -= childWidth;
		}
	}

	/**
	 * Clear offscreen Views.
	 *
	 * @param dx The difference in scroll offset
	 */
	private void removeOffscreenViews(int dx) {
		View child = getChildAt(0);
		// A child whose shifted right edge is at or left of 0 is recycled, and leftEdge advances
		// by its width so the next child keeps its x.
		while (child != null && (child.getRight() + dx) <= 0) {
			final int childWidth = child.getMeasuredWidth();
			leftEdge += childWidth;
			recycler.offer(child);
			removeViewInLayout(child);
			leftIndex++;
			child = getChildAt(0);
		}

		child = getChildAt(getChildCount() - 1);
		// From the right end, children whose shifted left edge is at or beyond the width are
		// recycled.
		while (child != null && (child.getLeft() + dx) >= getWidth()) {
			recycler.offer(child);
			removeViewInLayout(child);
			rightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	/**
	 * Layout Views at their current positions.
	 * <p/>
	 * This does not measure the Views; it only updates the current
	 * position of each View.
	 *
	 * @param dx The difference in scroll offset
	 */
	private void layoutChildren(int dx) {
		if (getChildCount() > 0) {
			// dx is added to leftEdge once, and children are then placed left to right at their
			// measured size, starting from top 0.
			leftEdge += dx;
			int left = leftEdge;
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);
				final int childWidth = child.getMeasuredWidth();
				child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
				// Each child's right padding is added to the gap before the next child.
				left += (childWidth + child.getPaddingRight());
			}
		}
	}

    /*
     * Public methods *
     */

	public void setPendingX(boolean animate, int x) {
		// onLayout applies this target the next time the list reaches offset 0 while moving toward
		// it.
		this.pendingX = x;
		scrollPending = true;
	}

	/**
	 * @see android.widget.Scroller#startScroll(int startX, int startY, int dx, int dy,
	 * int duration)
	 */
	@Override
	public synchronized void scrollTo(int x, int duration) {
		// This animates from currentX to the absolute offset x over the given duration, and
		// onLayout advances it frame by frame.
		int dx = x - currentX;
		scroller.startScroll(currentX, 0, dx, 0, duration);
		requestLayout();
	}

	/**
	 * Scroll by an offset
	 */
	@Override
	public synchronized void scrollBy(int offset, int duration) {
		// When paging, the distance to the next page boundary is added first. With a width of 720
		// and currentX 1000, the result is (720 - 280) % 720 = 440, so the scroll starts by
		// reaching 1440. At an exact boundary the added distance is 0.
		int dx = pagingEnabled ? (getWidth() - currentX % getWidth()) % getWidth() : 0;
		scroller.startScroll(currentX, 0, dx + offset, 0, duration);
		requestLayout();
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children see the event first, the gesture detector sees every event as well, and the
		// event counts as handled if either handles it.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= gestureDetector.onTouchEvent(ev);
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event, DOWN included, feeds the tracker that supplies the release velocity on UP.
		trackVelocity(ev);

		final int action = ev.getAction();
		final float x = ev.getX();
		final float y = ev.getY();

		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				lastTouchY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				// A positive deltaX means the finger moved left.
				final int deltaX = (int) (lastTouchX - x);
				final int yDelta = (int) (lastTouchY - y);
				if (Math.abs(yDelta) > Math.abs(deltaX)) {
					// Mostly vertical movement: ignore it
					break;
				}
				scrollRight = x > lastTouchX;
				lastTouchX = x;
				lastTouchY = y;

				ViewParent parent = getParent();
				if (parent != null) {
					// Once a mostly horizontal move is seen, ancestors are told not to intercept
					// the gesture until UP.
					parent.requestDisallowInterceptTouchEvent(true);
				}

				if (pagingEnabled && isDragBeyondThreshold(deltaX)) {
					flingStopped = true;
					scroller.forceFinished(true);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (pagingEnabled) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					velocityTracker.computeCurrentVelocity(1000);
					final int velocityX = (int) velocityTracker.getXVelocity();
					// leftIndex + 1 is the first child's item, which is taken as the current page.
					int whichPage = leftIndex + 1;
					if (velocityX > 600) {
						// When the last target was page 0 and the computed page lies past it, the
						// page comes from pendingX instead: pendingX 1440 with width 720 gives
						// page 1.
						if (pageTarget == 0 && whichPage > pageTarget) {
							whichPage = pendingX / getWidth() - 1;
						}
						scrollToPage(whichPage);
					} else if (velocityX < -600) {
						scrollToPage(whichPage + 1);
					} else {
						snapToNearestPage();
					}
				}

				recycleVelocityTracker();
				parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
		}
		// False is returned for every event, so the result of dispatchTouchEvent decides what
		// counts as handled.
		return false;
	}

	public boolean isDragBeyondThreshold(int deltaX) {
		// When flingThreshold holds -1, it is set to 5 px per 720 px of width, for example 10 for
		// a 1440-wide view. deltaX must exceed it.
		if (flingThreshold == -1.0f) {
			flingThreshold = Math.abs((getWidth() / 720.0f) * 5.0f);
		}
		return deltaX > flingThreshold;
	}

	private void scrollToPage(int page) {
		pageTarget = page;
		int nextPageOffset = (page * getWidth());
		int dx = nextPageOffset - currentX;
		// The duration is twice the distance in milliseconds, so 720 px takes 1440 ms.
		scroller.startScroll(currentX, 0, dx, 0, Math.abs(dx) * 2);
		requestLayout();
	}

	private void snapToNearestPage() {
		// Adding half a width rounds to the nearest page: with width 720, currentX 1000 gives 1360
		// / 720 = page 1, and currentX 300 gives page 0.
		int snapToX = currentX + (getWidth() / 2);
		int whichPage = snapToX / getWidth();
		scrollToPage(whichPage);
	}

	private void trackVelocity(MotionEvent ev) {
		if (velocityTracker == null) {
			// The tracker is obtained on the first event after each release and returned to the
			// pool on UP.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	protected HorizontalListView() {
		super(null);
	}
}
