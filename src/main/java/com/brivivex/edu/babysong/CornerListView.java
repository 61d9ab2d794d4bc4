/*
 * Swaps the list's selector on each touch-down so the pressed highlight matches where the row sits
 * in the list. It only picks the selector, and ListView's own interception still runs.
 */
package com.brivivex.edu.babysong;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * 圆角列表：按下某行时，按行所在位置换上圆角的选中背景。
 * 只有一行用四角圆角，首行上圆角，末行下圆角，其余为中间样式。
 */
public class CornerListView extends ListView {

	public CornerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// pointToPosition returns INVALID_POSITION when the touch lands outside every row, and
			// in that case the previous selector stays.
			int iPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (iPosition != AdapterView.INVALID_POSITION) {
				int iLast = getAdapter().getCount() - 1;
				if (iPosition == 0) {
					if (iPosition == iLast) {
						setSelector(R.drawable.list_corner_round);
					} else {
						setSelector(R.drawable.list_corner_round_top);
					}
				} else if (iPosition == iLast) {
					setSelector(R.drawable.list_corner_round_bottom);
				} else {
					setSelector(R.drawable.list_corner_round_middle);
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}
}
