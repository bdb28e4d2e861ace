/*
 * Called with an empty menu to fill each time the list builds a new row.
 */
package com.alsania.view.swipeview;

/**
 * Fills the menu that a row of a SwipeMenuListView shows when swiped to the left.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
