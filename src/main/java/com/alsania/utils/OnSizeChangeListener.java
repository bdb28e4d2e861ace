/*
 * Callback receiving the new width and height after a size change.
 */
package com.alsania.utils;

public interface OnSizeChangeListener {
	public void onSizeChanged(int w, int h);
}
