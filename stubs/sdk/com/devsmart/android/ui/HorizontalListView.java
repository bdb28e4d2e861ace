/*
 * Stand-in for devsmart's HorizontalListView (com.devsmart.android.ui), which no registry serves:
 * a small working horizontally scrolling AdapterView, written from its caller
 * (PullToRefreshHorizontalListView): rows of the adapter side by side, dragged or flung
 * sideways, a tap on a row goes to the item click listener.
 */
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/** Adapter index of the first child, and that child's left edge (0 or less). */
	private int firstIndex;
	private int firstLeft;
	private final Scroller scroller;
	private int lastFlingX;
	private final GestureDetector gestureDetector;
	private final int touchSlop;
	private float downX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			firstIndex = 0;
			firstLeft = 0;
			removeAllViewsInLayout();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollByPixels((int) distanceX);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastFlingX = 0;
				scroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Only item clicks are delivered: no long-click or selection listener is ever
				// called, unlike devsmart's list, which reports those too.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstIndex + i;
						performItemClick(child, position, adapter.getItemId(position));
						break;
					}
				}
				return true;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		firstIndex = 0;
		firstLeft = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that position is the first row shown. */
	@Override
	public void setSelection(int position) {
		firstIndex = Math.max(0, position);
		firstLeft = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	/** Adapter index of the first row shown. */
	public int getFristIndex() {
		return firstIndex;
	}

	/** Adapter index of the last row shown, firstIndex - 1 when none is shown. */
	public int getLastIndex() {
		return firstIndex + getChildCount() - 1;
	}

	private void scrollByPixels(int dx) {
		firstLeft -= dx;
		fill();
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			scrollByPixels(x - lastFlingX);
			lastFlingX = x;
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			gestureDetector.onTouchEvent(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				return true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fill();
	}

	private View obtainChild(int position, View convertView) {
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		return child;
	}

	/**
	 * Lays the rows out from firstLeft, adding rows that come into view and dropping those that
	 * leave it; the first row never starts right of 0 and the last never ends left of the width
	 * while earlier rows are out of view.
	 */
	private void fill() {
		int count = adapter != null ? adapter.getCount() : 0;
		int width = getWidth();
		if (count == 0 || width == 0) {
			removeAllViewsInLayout();
			return;
		}
		if (firstIndex >= count) {
			firstIndex = count - 1;
			firstLeft = 0;
			removeAllViewsInLayout();
		}
		// rows scrolled out on the left
		while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= 0
				&& firstIndex < count - 1) {
			firstLeft += getChildAt(0).getMeasuredWidth();
			removeViewInLayout(getChildAt(0));
			firstIndex++;
		}
		fillLeft();
		int x = layoutRows(count, width);
		// the end: shift back so the last row ends at the right edge
		if (firstIndex + getChildCount() == count && x < width && (firstIndex > 0 || firstLeft < 0)) {
			firstLeft += width - x;
			fillLeft();
			layoutRows(count, width);
		}
	}

	/** Adds the rows coming in on the left while there is room before firstLeft. */
	private void fillLeft() {
		while (firstLeft > 0 && firstIndex > 0) {
			firstIndex--;
			View child = obtainChild(firstIndex, null);
			addViewInLayout(child, 0, child.getLayoutParams(), true);
			firstLeft -= child.getMeasuredWidth();
		}
		if (firstIndex == 0 && firstLeft > 0) {
			firstLeft = 0;
		}
	}

	/** Places the rows from firstLeft, adding and removing on the right; returns the right end. */
	private int layoutRows(int count, int width) {
		int x = firstLeft;
		int i = 0;
		while (x < width && firstIndex + i < count) {
			View child;
			if (i < getChildCount()) {
				child = getChildAt(i);
			} else {
				child = obtainChild(firstIndex + i, null);
				addViewInLayout(child, -1, child.getLayoutParams(), true);
			}
			int childWidth = child.getMeasuredWidth();
			child.layout(x, 0, x + childWidth, child.getMeasuredHeight());
			x += childWidth;
			i++;
		}
		while (getChildCount() > i) {
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		return x;
	}
}
