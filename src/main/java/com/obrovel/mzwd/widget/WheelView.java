/*
 * Draws the adapter's items from an off-screen vertical LinearLayout built around the current
 * item, shifted by scrollingOffset, with the centre drawable laid over the middle band. A drag
 * feeds each finger step straight into doScroll. On release, a fast gesture starts a Scroller
 * fling; otherwise justify animates the offset back to zero. Both animations are stepped by
 * computeScroll, which passes only the change since the previous frame to doScroll. doScroll turns
 * pixels into a new current item plus a leftover offset and reports item changes, while
 * startScrolling and finishScrolling bracket each gesture for the scroll listeners.
 */
package com.obrovel.mzwd.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.obrovel.mzwd.R;
import com.obrovel.mzwd.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Picker wheel: the items of its adapter stand in a column, the current one in the middle band.
 * Dragging or flinging turns the wheel, which then settles on the nearest item. Every change of
 * the current item, by code or by turning, is reported to the changing listeners; the scrolling
 * listeners hear when turning starts and when the wheel has settled.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of the settle animation given to Scroller.startScroll.
	 */
	private static final int JUSTIFY_DURATION = 300;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Zero means not yet measured; getItemHeight fills it from the adapter and setViewAdapter
	 * clears it again.
	 */
	private int itemHeight = 0;
	/** How far, in pixels, the items are moved down from where the current item is centred. */
	private int scrollingOffset;
	/**
	 * After a new adapter the current index shows another item, so the next setCurrentItem
	 * reports a change even when the index stays the same.
	 */
	private boolean adapterChanged;

	/**
	 * Makes the started and finished callbacks fire once per gesture, however many moves or
	 * animations it contains.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the scroller runs the settle animation rather than a fling; computeScroll uses it
	 * to choose between finishing and settling.
	 */
	private boolean justifying;
	private final Scroller scroller;
	/**
	 * Last Y reported by the scroller; each fling and settle starts at 0, so it is reset to 0 just
	 * before them.
	 */
	private int lastScrollY;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	/**
	 * In pixels per second, the unit computeCurrentVelocity(1000) yields.
	 */
	private final int minFlingVelocity;

	/** The visible items, laid out here and drawn by onDraw. */
	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of the first row in itemsLayout; it can be negative, and such rows hold empty
	 * items.
	 */
	private int firstItem;
	/**
	 * Current item and view height the rows were built for; -1 forces buildItems to rebuild.
	 */
	private int builtItem = -1;
	private int builtHeight = -1;
	private final Drawable centerDrawable;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	/** Number of items the wheel shows when its height is not given by the layout. */
	public void setVisibleItems(int count) {
		// Only onMeasure reads this, and only when the height is not given exactly.
		visibleItems = count;
		requestLayout();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		// The new adapter's rows and height must be measured afresh, so the caches are dropped.
		itemHeight = 0;
		builtItem = -1;
		scrollingOffset = 0;
		adapterChanged = true;
		// A null adapter counts as empty. Clamping reports to no listener; with 5 items a current
		// item of 7 becomes 4, and with none it becomes 0.
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Nothing happens with no items, and adapterChanged stays set for a later call.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped; with 10 items, 12 becomes 9 and -3 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		if (index != currentItem || adapterChanged) {
			scrollingOffset = 0;
			changeCurrentItem(index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	/**
	 * Called both here and from doScroll while turning. When one step crosses several items,
	 * listeners get a single call from the old item to the new one.
	 */
	private void changeCurrentItem(int index) {
		int old = currentItem;
		currentItem = index;
		adapterChanged = false;
		invalidate();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
	}

	/**
	 * Assumes all items share the height of item 0, which is measured without limits. The 40 dp
	 * fallback is not cached, so a later call tries again; at density 2.0 it gives 80 px.
	 */
	private int getItemHeight() {
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, itemsLayout);
			if (item != null) {
				item.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				item.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = item.getMeasuredHeight();
			}
		}
		if (itemHeight <= 0) {
			return (int) (40 * getResources().getDisplayMetrics().density);
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			// With a 120 px item and 5 visible items this asks for 600 px, cut down to the limit
			// under AT_MOST.
			height = getItemHeight() * (visibleItems > 0 ? visibleItems : DEF_VISIBLE_ITEMS);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	/** Puts the views of the items around the current one into itemsLayout. */
	private void buildItems() {
		int h = getItemHeight();
		// Scrolling within one item only changes the canvas translation in onDraw, so rows are
		// rebuilt only when the current item or height changes.
		if (builtItem == currentItem && builtHeight == getHeight()) {
			return;
		}
		// Rows on each side of the current one, plus a spare so that shifted partial rows are
		// covered. For a height of 600 and h of 120: 600/120/2+1 = 3, so 7 rows (840 px) are
		// built.
		int half = getHeight() / h / 2 + 1;
		firstItem = currentItem - half;
		itemsLayout.removeAllViews();
		int count = viewAdapter.getItemsCount();
		for (int i = firstItem; i <= currentItem + half; i++) {
			// Rows past either end get the adapter's empty item and a null view becomes a blank
			// View, so the current item keeps its position in the column.
			View view = i >= 0 && i < count ? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter.getEmptyItem(null, itemsLayout);
			if (view == null) {
				view = new View(getContext());
			}
			itemsLayout.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		// itemsLayout is never attached to this view, so it has to be measured and laid out by
		// hand: exact width, unbounded height.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, getWidth(), itemsLayout.getMeasuredHeight());
		builtItem = currentItem;
		builtHeight = getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// buildItems checks only the height, so a width change needs this reset to rebuild the
		// rows.
		builtItem = -1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// buildItems needs an adapter with items and a laid-out height.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || getHeight() == 0) {
			return;
		}
		buildItems();
		int h = getItemHeight();
		int centerTop = (getHeight() - h) / 2;
		canvas.save();
		// Moves the current item's row, which sits at (currentItem-firstItem)*h in the layout, to
		// the middle band, then by the offset. With h=120, height 600 and 3 rows above it: 240-360
		// = -120, plus scrollingOffset.
		canvas.translate(0, centerTop - (currentItem - firstItem) * h + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// Drawn after restore, in view coordinates, so the band stays still above the moving
		// items.
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + h);
		centerDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Events are taken even when nothing can turn, so they never reach what lies behind.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			ViewParent parent = getParent();
			if (parent != null) {
				// Keeps a scrolling parent from taking over the drag.
				parent.requestDisallowInterceptTouchEvent(true);
			}
			// A touch stops a fling or a settle where it is; the listeners are told of the finish
			// only after the next settle ends.
			scroller.forceFinished(true);
			justifying = false;
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int delta = (int) (event.getY() - lastTouchY);
			if (delta != 0) {
				startScrolling();
				// Only the whole pixels used are added, so fractions carry over: two moves of 0.6
				// px give deltas of 0 and then 1.
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				startScrolling();
				lastScrollY = 0;
				justifying = false;
				// The Y range is unbounded; doScroll's limits end the fling instead.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * Moves the items by delta pixels (down when positive); the current item follows. Returns
	 * true when the wheel is held at its first or last item.
	 */
	private boolean doScroll(int delta) {
		int h = getItemHeight();
		int count = viewAdapter.getItemsCount();
		// 0 when the first item is centred; a little over-scroll is allowed at both ends.
		int position = currentItem * h - scrollingOffset - delta;
		// A third of an item of over-scroll at each end: with h=120 and 10 items, position runs
		// from -40 to 1120.
		int min = -h / 3;
		int max = (count - 1) * h + h / 3;
		boolean limited = false;
		if (position < min) {
			position = min;
			limited = true;
		} else if (position > max) {
			position = max;
			limited = true;
		}
		// The nearest item; position 170 with h=120 rounds 1.42 to 1, leaving an offset of 120-170
		// = -50.
		int item = Math.max(0, Math.min(count - 1, Math.round(position / (float) h)));
		scrollingOffset = item * h - position;
		if (item != currentItem) {
			changeCurrentItem(item);
		}
		invalidate();
		return limited;
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		int delta = y - lastScrollY;
		lastScrollY = y;
		boolean limited = delta != 0 && doScroll(delta);
		// A fling that reaches an end is stopped there. A settle is never stopped, because it
		// heads back inside the range.
		if (limited && !justifying) {
			scroller.forceFinished(true);
		}
		// When a fling ends the wheel settles; when a settle ends the listeners hear that turning
		// is over.
		if (scroller.isFinished()) {
			if (justifying) {
				justifying = false;
				finishScrolling();
			} else {
				justify();
			}
		} else {
			// Schedules another frame, and so another computeScroll, until the scroller finishes.
			postInvalidate();
		}
	}

	/** Settles the wheel on the current item. */
	private void justify() {
		if (scrollingOffset != 0) {
			justifying = true;
			lastScrollY = 0;
			// The scroller runs from 0 to -scrollingOffset, so doScroll gets -scrollingOffset in
			// total. That makes position exactly currentItem*h and the offset 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}
}
