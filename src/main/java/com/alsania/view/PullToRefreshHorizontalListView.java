/*
 * Wraps a HorizontalListView in the pull-to-refresh base so it can be pulled horizontally at
 * either end. The base builds the list through createRefreshableView and asks the two isReadyFor
 * methods whether a pull may begin.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.devsmart.android.ui.HorizontalListView;
import com.hailang.ui.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class PullToRefreshHorizontalListView extends PullToRefreshBase<HorizontalListView> {

	public PullToRefreshHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected View createRefreshableView(Context context, AttributeSet attrs) {
		return createHorizontalListView(context, attrs);
	}
	protected HorizontalListView createHorizontalListView(Context context, AttributeSet attrs) {
		HorizontalListView scrollView = new HorizontalListView(context, attrs);
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		boolean show = false;
		// Ready only when getFristIndex() returns -2 and the first child's left edge is 0.
		if (a.getFristIndex() + 2 == 0) {
			View item = a.getChildAt(0);
			if (item != null && item.getLeft() == 0) {
				show = true;
			}
		}
		return show;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		boolean show = false;
		// Ready only when the last index equals the adapter's last position and the last child's
		// right edge matches a's right edge.
		if (a.getLastIndex() == a.getAdapter().getCount() - 1) {
			View item = a.getChildAt(a.getChildCount() - 1);
			if (item != null && item.getRight() == a.getRight()) {
				show = true;
			}
		}
		return show;
	}

	@Override
	public final Orientation getPullToRefreshScrollDirection() {
		return Orientation.HORIZONTAL;
	}

}
