/*
 * Turns pages through a Runnable that reposts itself on a Handler every autoScrollInterval
 * milliseconds. startAutoScroll and stopAutoScroll add and remove that Runnable.
 */
package com.alsania.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Poster pager of the list headers: a ViewPager that can turn to the next page on its own at a
 * fixed interval.
 */
public class MyViewPager extends ViewPager {

	/** Time between two automatic page turns, in milliseconds. */
	protected long autoScrollInterval = 4000;

	/**
	 * The Handler is tied to the looper of the thread that creates the pager.
	 */
	private final Handler handler = new Handler();
	private final Runnable autoScrollTask = new Runnable() {
		@Override
		public void run() {
			// With fewer than two pages nothing moves, but the task keeps rescheduling itself, so
			// turning begins once the adapter has more pages.
			if (getAdapter() != null && getAdapter().getCount() > 1) {
				setCurrentItem(getCurrentItem() + 1, true);
			}
			// The interval is read at each repost, so a changed value applies from the next turn.
			handler.postDelayed(this, autoScrollInterval);
		}
	};

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Moves to item; a non-zero smoothScroll animates the move.
	 */
	public void setCurrentItem(int item, int smoothScroll) {
		setCurrentItem(item, smoothScroll != 0);
	}

	/**
	 * Starts (or restarts) the page turns, the first one an interval from now.
	 */
	public void startAutoScroll() {
		// Removing first keeps repeated calls from stacking several timers.
		handler.removeCallbacks(autoScrollTask);
		handler.postDelayed(autoScrollTask, autoScrollInterval);
	}

	/**
	 * Because the task reposts itself, turning goes on until this is called.
	 */
	public void stopAutoScroll() {
		handler.removeCallbacks(autoScrollTask);
	}
}
