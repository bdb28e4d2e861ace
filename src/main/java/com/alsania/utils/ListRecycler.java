/*
 * Empties a list in place when a screen is destroyed; a null list is skipped.
 */
package com.alsania.utils;

import java.util.List;

/**
 * Releases the lists a screen keeps when the screen is destroyed.
 */
public class ListRecycler {

	public static void recycle(List<?> list) {
		if (list != null) {
			list.clear();
		}
	}
}
