/*
 * Extends ListView with a header whose height follows a downward pull and a footer that loads the
 * next page when tapped or when scrolling stops on the last row. onTouchEvent grows the header
 * while the list is at the top. On release, it either starts a refresh or lets resetHeaderHeight
 * animate the header back, using a Scroller whose positions computeScroll applies frame by frame.
 * mPullRefreshing and mPullLoading block a second refresh or load until the caller ends the
 * current one with stopRefresh() or stopLoadMore(). The caller's IXListViewListener is told when
 * each one starts.
 */
package com.obrovel.mzwd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obrovel.mzwd.R;

/**
 * ListView with a pull-down header that refreshes and a footer that loads more. The header is the
 * first row, so the caller's rows start at position 1 (after any header it adds itself); the
 * footer is the last row.
 */
public class XListView extends ListView implements OnScrollListener {

	/** Told when the user asks for a refresh or for the next page. */
	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** Pull distance is divided by this, so the header follows the finger at a slower pace. */
	private static final float OFFSET_RADIO = 1.8f;
	/**
	 * Length in milliseconds of the header's open and close animations.
	 */
	private static final int SCROLL_DURATION = 400;

	public XListViewHeader mHeaderView;
	private RelativeLayout mHeaderViewContent;
	private TextView mHeaderTimeView;
	/**
	 * Full height of the header content and the threshold a pull must pass to refresh. It stays 0
	 * until the first layout, so until then any pull passes the threshold.
	 */
	private int mHeaderViewHeight;
	private XListViewFooter mFooterView;

	private IXListViewListener mListViewListener;
	private Scroller mScroller;
	/**
	 * Raw Y of the previous touch event; -1 means no gesture is being tracked.
	 */
	private float mLastY = -1;

	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading;
	/**
	 * True while the footer content is hidden; startLoadMore does nothing then.
	 */
	private boolean mFootHidden = true;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mScroller = new Scroller(context);
		// Registered on super so this list receives its own scroll-state changes, which drive the
		// end-of-list load.
		super.setOnScrollListener(this);

		mHeaderView = new XListViewHeader(context);
		mHeaderViewContent = (RelativeLayout) mHeaderView
				.findViewById(R.id.xlistview_header_content);
		mHeaderTimeView = (TextView) mHeaderView
				.findViewById(R.id.xlistview_header_time);
		// Added as a non-selectable row; the footer below is added the same way.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new XListViewFooter(context);
		addFooterView(mFooterView, null, false);
		// Hidden until setPullLoadEnable(true) or showFootView().
		mFooterView.hide();
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});

		// The header height is known only after the first layout.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Heights of 0 from early layouts are skipped. The listener removes itself
						// after the first real height, so the value is read once.
						if (mHeaderViewContent.getHeight() > 0) {
							mHeaderViewHeight = mHeaderViewContent.getHeight();
							mHeaderView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						}
					}
				});
	}

	/** Turns pulling the header down on or off. */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's layout size.
		mHeaderViewContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Turns pulling on and, when enable is true, opens the header in its refreshing state as if
	 * the user had pulled it. The listener is not called: the caller starts the refresh itself and
	 * ends it with stopRefresh().
	 */
	public void setPullRefreshEnable2(boolean enable) {
		setPullRefreshEnable(enable);
		// Does nothing while a refresh is already showing.
		if (enable && !mPullRefreshing) {
			mPullRefreshing = true;
			mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
			// Scrolls to the top so the opening header is in view.
			setSelection(0);
			int height = mHeaderView.getVisiableHeight();
			// Before the first layout, the content is measured instead. For example, a closed
			// header (0) with 60px content animates from 0 to 60.
			int finalHeight = mHeaderViewHeight > 0 ? mHeaderViewHeight
					: mHeaderView.getContentHeight();
			mScroller.startScroll(0, height, 0, finalHeight - height,
					SCROLL_DURATION);
			invalidate();
		}
	}

	/**
	 * Turns loading the next page by the footer on or off. Loading is on by default, but the
	 * footer shows only after this or showFootView() is called.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.hide();
		} else {
			// Enabling clears any stale loading flag and unhides the footer.
			mPullLoading = false;
			mFootHidden = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
			mFooterView.show();
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** Ends a refresh: the header closes and returns to its normal state. */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setState(XListViewHeader.STATE_NORMAL);
		// With mPullRefreshing now false, resetHeaderHeight animates the header down to 0.
		resetHeaderHeight();
	}

	/** Ends a load of the next page: the footer leaves its loading state. */
	public void stopLoadMore() {
		// Does nothing if no load is running. If one is, the footer is reset to normal, so a
		// caller marking "all loaded" must call setFootViewState(3) after this, not before.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterView.setState(XListViewFooter.STATE_NORMAL);
		}
	}

	/** Text shown after the header's "last refreshed" label. */
	public void setRefreshTime(String time) {
		mHeaderTimeView.setText(time);
	}

	/** Hides the footer row's content, e.g. while there is no data. */
	public void hideFootView() {
		mFootHidden = true;
		mFooterView.hide();
	}

	public void showFootView() {
		mFootHidden = false;
		// mFootHidden is cleared either way, so a later setPullLoadEnable(true) also shows the
		// footer.
		if (mEnablePullLoad) {
			mFooterView.show();
		}
	}

	/**
	 * Sets the footer: 0 more can be loaded, 1 release to load, 2 loading, 3 everything is loaded
	 * (no further load is started).
	 */
	public void setFootViewState(int state) {
		mFooterView.setState(state);
	}

	private void updateHeaderHeight(float delta) {
		// delta may be negative; setVisiableHeight clamps at 0. For example, height 10 with delta
		// -25 gives 0.
		mHeaderView.setVisiableHeight((int) delta + mHeaderView.getVisiableHeight());
		if (mEnablePullRefresh && !mPullRefreshing) {
			// Strictly past the content height a release would refresh. With 60px content, 61
			// shows the ready state and 60 the normal state.
			if (mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
				mHeaderView.setState(XListViewHeader.STATE_READY);
			} else {
				mHeaderView.setState(XListViewHeader.STATE_NORMAL);
			}
		}
		// Keeps the list at the top so the growing header stays visible instead of the rows
		// scrolling.
		setSelection(0);
	}

	/** Closes the header, or brings it back to its full height while a refresh runs. */
	private void resetHeaderHeight() {
		int height = mHeaderView.getVisiableHeight();
		if (height == 0) {
			return;
		}
		// During a refresh, a header at or below full height stays as it is; one pulled past full
		// height shrinks back to it.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = 0;
		if (mPullRefreshing && height > mHeaderViewHeight) {
			finalHeight = mHeaderViewHeight;
		}
		// startScroll takes a start and a delta: going from 120 to 60 passes dy -60, and
		// computeScroll applies getCurrY as the height.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void startLoadMore() {
		// A disabled footer, a load already running, a hidden footer, or state 3 (everything
		// loaded) all stop a new load.
		if (!mEnablePullLoad || mPullLoading || mFootHidden
				|| mFooterView.getState() == XListViewFooter.STATE_NOMORE) {
			return;
		}
		mPullLoading = true;
		mFooterView.setState(XListViewFooter.STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds mLastY when no ACTION_DOWN was seen, so the first move gives a delta of 0 rather
		// than a jump.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// For example, a finger moving 36px down grows the header by 36/1.8 = 20px.
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Acts only at the top of the list, and only when the header is already open (so
			// upward moves shrink it) or the finger moves down.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		// Release, cancel and any other action end the gesture and reset mLastY.
		default:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing
						&& mHeaderView.getVisiableHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					mHeaderView.setState(XListViewHeader.STATE_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// The list still handles every event, so ordinary scrolling and clicks keep working.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// While the animation runs, each frame sets the header height to the Scroller's current y
		// and requests another frame.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setVisiableHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Scrolling by hand to the end of the list loads the next page.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getCount() > 0 && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/** The pull-down header: its visible height grows as it is pulled. */
	public static class XListViewHeader extends LinearLayout {
		public static final int STATE_NORMAL = 0;
		public static final int STATE_READY = 1;
		public static final int STATE_REFRESHING = 2;

		private LinearLayout mContainer;
		private ImageView mArrowImageView;
		private ProgressBar mProgressBar;
		private TextView mHintTextView;
		private int mState = STATE_NORMAL;

		public XListViewHeader(Context context) {
			super(context);
			// Inflated without a parent, so the root's own layout params are replaced by the ones
			// given to addView below.
			mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
					R.layout.xlistview_header, null);
			// Height 0 at first: the header opens only when pulled.
			addView(mContainer, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0));
			setGravity(android.view.Gravity.BOTTOM);
			mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
			mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
			mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		}

		/** 0 pull to refresh, 1 release to refresh, 2 refreshing. */
		public void setState(int state) {
			// A repeated state returns early, so pull moves do not reset the arrow and text each
			// time.
			if (state == mState) {
				return;
			}
			if (state == STATE_REFRESHING) {
				mArrowImageView.setVisibility(View.INVISIBLE);
				mProgressBar.setVisibility(View.VISIBLE);
				mHintTextView.setText(R.string.xlistview_header_hint_loading);
			} else {
				mArrowImageView.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				// The arrow points down while pulling and up once a release would refresh.
				mArrowImageView.setRotation(state == STATE_READY ? 180 : 0);
				mHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal);
			}
			mState = state;
		}

		public void setVisiableHeight(int height) {
			// Negative heights, such as from pulling up past closed, are clamped to 0.
			if (height < 0) {
				height = 0;
			}
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer
					.getLayoutParams();
			lp.height = height;
			mContainer.setLayoutParams(lp);
		}

		public int getVisiableHeight() {
			// Reads the layout param rather than the laid-out height, so the newest value counts
			// even before the next layout.
			return mContainer.getLayoutParams().height;
		}

		/** Height of the header's content, measured when it has not been laid out yet. */
		int getContentHeight() {
			// The first child of the inflated layout. An UNSPECIFIED measure gives its natural
			// height.
			View content = mContainer.getChildAt(0);
			if (content.getHeight() > 0) {
				return content.getHeight();
			}
			content.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return content.getMeasuredHeight();
		}
	}

	/** The footer row: "more", loading, or "all loaded". */
	private static class XListViewFooter extends LinearLayout {
		static final int STATE_NORMAL = 0;
		static final int STATE_READY = 1;
		static final int STATE_LOADING = 2;
		static final int STATE_NOMORE = 3;

		private View mContentView;
		private View mProgressBar;
		private TextView mHintView;
		private int mState = STATE_NORMAL;

		XListViewFooter(Context context) {
			super(context);
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.xlistview_footer, null);
			addView(layout, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			mContentView = layout.findViewById(R.id.xlistview_footer_content);
			mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
			mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
		}

		void setState(int state) {
			// Unlike the header, there is no early return: every call resets visibility and text.
			mState = state;
			// Loading shows only the progress bar; every other state shows only the hint.
			mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
			mHintView.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
			if (state == STATE_READY) {
				mHintView.setText(R.string.xlistview_footer_hint_ready);
			} else if (state == STATE_NOMORE) {
				mHintView.setText(R.string.xlistview_footer_hint_nomore);
			} else {
				mHintView.setText(R.string.xlistview_footer_hint_normal);
			}
		}

		int getState() {
			return mState;
		}

		void hide() {
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			// Height 0 as well as GONE collapses the footer row within the list; show() restores
			// wrap-content.
			lp.height = 0;
			mContentView.setLayoutParams(lp);
			mContentView.setVisibility(View.GONE);
		}

		void show() {
			ViewGroup.LayoutParams lp = mContentView.getLayoutParams();
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mContentView.setLayoutParams(lp);
			mContentView.setVisibility(View.VISIBLE);
		}
	}
}
