/*
 * Stand-in for the PullToRefreshBase of Handmark's pull-to-refresh library
 * (com.handmark.pulltorefresh.library), which no registry serves: a small working container,
 * written from its caller (PullToRefreshHorizontalListView). It holds the view made by
 * createRefreshableView in the field `a` (the name the caller reads) and lets the user pull it
 * past its start or end, along getPullToRefreshScrollDirection(), when the subclass says it is
 * ready; it springs back on release.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Orientation {
		VERTICAL, HORIZONTAL
	}

	/** Pulled distance is this share of the finger's travel. */
	private static final float FRICTION = 2.0f;

	/** The refreshable view. */
	protected T a;

	private final int touchSlop;
	private float downX, downY;
	private boolean pulling;
	private boolean pullFromStart;

	@SuppressWarnings("unchecked")
	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Only the refreshable view is added here; the library's PullToRefreshBase also adds
		// header and footer loading layouts around it.
		setOrientation(getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? HORIZONTAL : VERTICAL);
		a = (T) createRefreshableView(context, attrs);
		addView(a, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public abstract Orientation getPullToRefreshScrollDirection();

	public final T getRefreshableView() {
		return a;
	}

	private float along(MotionEvent ev) {
		return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? ev.getX() - downX : ev.getY() - downY;
	}

	private float across(MotionEvent ev) {
		return getPullToRefreshScrollDirection() == Orientation.HORIZONTAL ? ev.getY() - downY : ev.getX() - downX;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float diff = along(ev);
			if (Math.abs(diff) > touchSlop && Math.abs(diff) > Math.abs(across(ev))) {
				if (diff > 0 && isReadyForPullStart()) {
					pulling = true;
					pullFromStart = true;
				} else if (diff < 0 && isReadyForPullEnd()) {
					pulling = true;
					pullFromStart = false;
				}
			}
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (pulling) {
				float diff = along(ev);
				int offset = (int) (pullFromStart ? Math.max(0, diff) : Math.min(0, diff));
				offset = (int) (-offset / FRICTION);
				if (getPullToRefreshScrollDirection() == Orientation.HORIZONTAL) {
					scrollTo(offset, 0);
				} else {
					scrollTo(0, offset);
				}
				return true;
			}
			break;
		// On release this stub only scrolls back to rest; the library can enter its refreshing
		// state and call the OnRefreshListener set on it.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (pulling) {
				pulling = false;
				scrollTo(0, 0);
				return true;
			}
			break;
		}
		return pulling || super.onTouchEvent(ev);
	}
}
