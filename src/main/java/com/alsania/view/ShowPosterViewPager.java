/*
 * A MyViewPager whose turn interval can be set in whole seconds.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Poster pager of the show stage, whose page-turn interval the room can set.
 */
public class ShowPosterViewPager extends MyViewPager {

	public ShowPosterViewPager(Context context) {
		super(context);
	}

	public ShowPosterViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the time between page turns in seconds; takes effect from the next turn.
	 */
	public void setTime(int seconds) {
		// A zero or negative value is ignored; 5 becomes 5000 ms. A turn that is already scheduled
		// keeps its old delay.
		if (seconds > 0) {
			autoScrollInterval = seconds * 1000L;
		}
	}
}
