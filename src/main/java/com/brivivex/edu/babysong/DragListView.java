/*
 * Turns a ListView into a pager. Dragging the hidden header down past its full height and
 * releasing asks the listener to refresh, or to go to the previous page when not on page 1.
 * Tapping the footer asks for the next page. Touch handling drives a four-state header machine
 * whose visuals are applied in changeHeadViewByState, and the footer has its own three-state enum.
 * Callers answer onRefresh with onRefreshComplete and onLoadMore with onLoadMoreComplete, calling
 * setCurrentPage first, because completion compares the page remembered when the request began
 * with the current one.
 */
package com.brivivex.edu.babysong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 可下拉翻到上一页、点击底部翻到下一页的ListView。
 * 第0行是下拉头(drag_list_head)，最后一行是底部(drag_list_footer)，所以数据行从1开始。
 */
public class DragListView extends ListView {

	/** 下拉刷新与加载更多的回调，viewId为本列表的ID */
	public interface OnRefreshLoadingMoreListener {
		/**
		 * Called on release in RELEASE_TO_REFRESH with this view's getId(), so one listener can
		 * serve several lists.
		 */
		void onRefresh(int viewId);
		void onLoadMore(int viewId);
	}

	/** 底部状态：可点击下一页、加载中、已是最后一页 */
	public enum DListViewLoadingMore {
		/**
		 * LV_OVER still shows the footer button, but a tap then only shows the last-page toast.
		 */
		LV_NORMAL, LV_LOADING, LV_OVER
	}

	// 下拉头的状态
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	// 手指移动距离与下拉头移动距离的比例
	private static final int RATIO = 3;

	private OnRefreshLoadingMoreListener mListener;

	private LinearLayout mHeadView;
	private ImageView mArrowImageView;
	private ProgressBar mHeadProgressBar;
	private TextView mTipsTextView;
	private TextView mLastUpdatedTextView;
	/**
	 * Measured header height in pixels. A top padding of -iHeadContentHeight hides the header
	 * completely, and 0 shows all of it.
	 */
	private int iHeadContentHeight;
	private int iHeadState = DONE;
	/**
	 * True while a gesture that began at, or scrolled to, the top of the list is being tracked;
	 * iStartY holds the Y where tracking began.
	 */
	private boolean isRecord = false;
	private int iStartY;
	/**
	 * Set when the drag shrinks from RELEASE_TO_REFRESH back to PULL_TO_REFRESH, so the arrow
	 * plays the reverse rotation exactly once.
	 */
	private boolean isBack = false;
	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	private View mFootView;
	private View mLoadMoreView;
	private TextView mLoadMoreTextView;
	private TextView mCurrentStatTextView;
	private View mLoadingLayout;
	private DListViewLoadingMore mLoadMoreState = DListViewLoadingMore.LV_NORMAL;

	private int iItemCount = 0;
	/**
	 * Page strings, compared with equals. sLoadMorePage and sRefreshPage take a snapshot of
	 * sCurrentPage when a request starts, so completion can tell whether the caller moved the
	 * page.
	 */
	private String sCurrentPage = "1";
	private String sLoadMorePage = "1";
	private String sRefreshPage = "1";

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		// 下拉头：先测量高度，再用负的上边距藏起来
		mHeadView = (LinearLayout) inflater.inflate(R.layout.drag_list_head, null);
		mArrowImageView = (ImageView) mHeadView.findViewById(R.id.head_arrowImageView);
		mHeadProgressBar = (ProgressBar) mHeadView.findViewById(R.id.head_progressBar);
		mTipsTextView = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
		mLastUpdatedTextView = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not attached to a window yet, so it is measured by hand before its height
		// is used to hide it.
		measureView(mHeadView);
		iHeadContentHeight = mHeadView.getMeasuredHeight();
		mHeadView.setPadding(0, -iHeadContentHeight, 0, 0);
		// Added as a non-selectable header, so it takes position 0 and data rows start at position
		// 1.
		addHeaderView(mHeadView, null, false);

		// The arrow turns 180 degrees around its centre in 250 ms, and fillAfter keeps it flipped.
		// The reverse animation turns it back in 200 ms.
		mAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);

		// 底部：点击加载下一页
		mFootView = inflater.inflate(R.layout.drag_list_footer, null);
		mLoadMoreView = mFootView.findViewById(R.id.load_more_view);
		mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.load_more_tv);
		mCurrentStatTextView = (TextView) mFootView.findViewById(R.id.current_stat_tv);
		mLoadingLayout = mFootView.findViewById(R.id.loading_layout);
		mLoadMoreView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onLoadMore();
			}
		});
		// The footer follows all data rows and is not selectable; only its load_more_view reacts
		// to taps.
		addFooterView(mFootView, null, false);

		// Applies the DONE and LV_NORMAL visuals, so the header and footer start out consistent
		// with the field defaults.
		changeHeadViewByState();
		updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
	}

	// 测量尚未加入窗口的下拉头
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view inflated with a null parent has no layout params, so fill-width and wrap-height
		// are assumed.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// With zero padding and a zero spec size, the width spec comes only from p.width. The
		// height is EXACTLY for a fixed height, and otherwise UNSPECIFIED so the content reports
		// its natural height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	public void setOnRefreshListener(OnRefreshLoadingMoreListener listener) {
		mListener = listener;
	}

	/**
	 * 记下数据总数。调用者传入的总数不一定属于本列表(如搜索结果用的是全部资源数)，
	 * 所以是否到了最后一页按页码有没有前进来判断。
	 */
	public void setItemCount(int iCount) {
		iItemCount = iCount;
	}

	/** 当前页码(从1起)，显示在底部 */
	public void setCurrentPage(String sPage) {
		sCurrentPage = sPage;
		updateCurrentStat();
	}

	// 底部显示当前页码
	private void updateCurrentStat() {
		mCurrentStatTextView.setText(getResources().getString(R.string.drag_list_current_stat) + sCurrentPage);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While refreshing, the header is frozen and every touch goes straight to ListView.
		if (iHeadState != REFRESHING) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only when the header row at position 0 is the first visible row,
				// which means the list is at its top.
				if (getFirstVisiblePosition() == 0) {
					isRecord = true;
					iStartY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that starts mid-list begins tracking once it scrolls to the top, and its
				// offset is measured from that point.
				if (!isRecord && getFirstVisiblePosition() == 0) {
					isRecord = true;
					iStartY = y;
				}
				if (isRecord) {
					// The header moves one third of the finger distance. For example, a 60 px
					// header needs a 180 px drag to reach RELEASE_TO_REFRESH.
					int iOffset = (y - iStartY) / RATIO;
					int iOldState = iHeadState;
					// Any downward offset moves DONE to PULL. A fully revealed header moves PULL
					// to RELEASE. Shrinking below full height moves RELEASE back to PULL with
					// isBack set.
					if (iHeadState == DONE && iOffset > 0) {
						iHeadState = PULL_TO_REFRESH;
					} else if (iHeadState == PULL_TO_REFRESH && iOffset >= iHeadContentHeight) {
						iHeadState = RELEASE_TO_REFRESH;
					} else if (iHeadState == RELEASE_TO_REFRESH && iOffset < iHeadContentHeight) {
						iHeadState = PULL_TO_REFRESH;
						isBack = true;
					}
					// Dragging back to the start point or above it resets any tracked state to
					// DONE, which hides the header again.
					if (iHeadState != DONE && iOffset <= 0) {
						iHeadState = DONE;
					}
					// Redraws only when the state changes, so the arrow animation does not restart
					// on every move.
					if (iHeadState != iOldState) {
						changeHeadViewByState();
					}
					if (iHeadState == PULL_TO_REFRESH || iHeadState == RELEASE_TO_REFRESH) {
						// setSelection(0) keeps the list pinned at its top while the padding
						// grows. A padding of offset minus height, for example 30 - 60 = -30,
						// shows half of a 60 px header.
						setSelection(0);
						mHeadView.setPadding(0, iOffset - iHeadContentHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Releasing before the header is fully shown just hides it. Releasing past that
				// point starts the refresh and records the page it began from.
				if (iHeadState == PULL_TO_REFRESH) {
					iHeadState = DONE;
					changeHeadViewByState();
				} else if (iHeadState == RELEASE_TO_REFRESH) {
					iHeadState = REFRESHING;
					sRefreshPage = sCurrentPage;
					changeHeadViewByState();
					if (mListener != null) {
						mListener.onRefresh(getId());
					}
				}
				// Each gesture ends here, so the next gesture has to start tracking again.
				isRecord = false;
				break;
			}
		}
		// ListView still receives every event, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(event);
	}

	// 按下拉头状态更新界面
	private void changeHeadViewByState() {
		switch (iHeadState) {
		case PULL_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			// 从松开状态退回时箭头转回来
			if (isBack) {
				isBack = false;
				mArrowImageView.startAnimation(mReverseAnimation);
			}
			mTipsTextView.setText(R.string.drag_list_pull_down);
			break;
		case RELEASE_TO_REFRESH:
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mAnimation);
			// 第1页松开为刷新，其它页松开为翻到上一页
			mTipsTextView.setText("1".equals(sCurrentPage) ? R.string.drag_list_release_refresh : R.string.drag_list_priv_page);
			break;
		case REFRESHING:
			// Zero padding keeps the whole header, with its progress bar, visible while the
			// listener works.
			mHeadView.setPadding(0, 0, 0, 0);
			mHeadProgressBar.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.GONE);
			mTipsTextView.setText(R.string.drag_list_loading);
			break;
		case DONE:
			isBack = false;
			// Hides the header again and clears isBack, so a stale flag cannot trigger the reverse
			// animation on the next drag.
			mHeadView.setPadding(0, -iHeadContentHeight, 0, 0);
			mHeadProgressBar.setVisibility(View.GONE);
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.VISIBLE);
			mTipsTextView.setText(R.string.drag_list_pull_down);
			break;
		}
	}

	/** 下拉刷新完成，收起下拉头；在第1页下拉时提示已是第一页 */
	public void onRefreshComplete() {
		// sRefreshPage is the page when the refresh began. A refresh started from page 1 has no
		// earlier page to show, so the first-page toast appears.
		if ("1".equals(sRefreshPage)) {
			Toast.makeText(getContext(), R.string.toast_page_end, Toast.LENGTH_SHORT).show();
		}
		iHeadState = DONE;
		mLastUpdatedTextView.setText(getResources().getString(R.string.drag_list_last_update)
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
		changeHeadViewByState();
		// 翻回上一页后又可以加载下一页
		if (mLoadMoreState == DListViewLoadingMore.LV_OVER) {
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
		}
	}

	// 点击底部加载下一页
	private void onLoadMore() {
		// Taps during LV_LOADING fall through both branches, so only one next-page request is
		// outstanding. With no listener set, a tap does nothing.
		if (mLoadMoreState == DListViewLoadingMore.LV_OVER) {
			Toast.makeText(getContext(), R.string.toast_page_max, Toast.LENGTH_SHORT).show();
		} else if (mLoadMoreState == DListViewLoadingMore.LV_NORMAL && mListener != null) {
			sLoadMorePage = sCurrentPage;
			updateLoadMoreViewState(DListViewLoadingMore.LV_LOADING);
			mListener.onLoadMore(getId());
		}
	}

	/**
	 * 加载下一页完成。bIsEnd为true或页码没有前进时，表示已到最后一页。
	 */
	public void onLoadMoreComplete(boolean bIsEnd) {
		// If the caller did not set a new page before this call, the list counts as ended. For
		// example, sLoadMorePage "3" with sCurrentPage still "3" gives LV_OVER.
		if (bIsEnd || sLoadMorePage.equals(sCurrentPage)) {
			Toast.makeText(getContext(), R.string.toast_page_max, Toast.LENGTH_SHORT).show();
			updateLoadMoreViewState(DListViewLoadingMore.LV_OVER);
		} else {
			updateLoadMoreViewState(DListViewLoadingMore.LV_NORMAL);
		}
	}

	/** 更新底部的显示状态 */
	public void updateLoadMoreViewState(DListViewLoadingMore state) {
		// The state is stored before the visuals change, so onLoadMore and onRefreshComplete see
		// it immediately.
		mLoadMoreState = state;
		switch (state) {
		case LV_NORMAL:
			mLoadingLayout.setVisibility(View.GONE);
			mLoadMoreView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText(R.string.drag_list_next_page);
			break;
		case LV_LOADING:
			mLoadMoreView.setVisibility(View.GONE);
			mLoadingLayout.setVisibility(View.VISIBLE);
			break;
		case LV_OVER:
			mLoadingLayout.setVisibility(View.GONE);
			mLoadMoreView.setVisibility(View.VISIBLE);
			mLoadMoreTextView.setText(R.string.drag_list_load_finish);
			break;
		}
	}
}
