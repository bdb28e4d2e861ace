/*
 * Caches display metrics in static fields. init must run with an Activity before reads, or every
 * value stays 0.
 */
package com.alsania.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenInfo {
	public static int screenWidth;
	public static int screenHeight;
	public static int boardWidth;

	public static void init(Activity activity) {
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		// Dividing first truncates. For example, 1080 gives 648, and 1083 gives 216*3 = 648.
		boardWidth = screenWidth / 5 * 3;
	}
}
