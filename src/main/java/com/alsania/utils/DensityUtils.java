/*
 * Converts dp lengths to whole pixels by the display density, rounding half up: 3 dp at density
 * 1.5 gives 4.5 + 0.5 = 5.0, which is cut to 5.
 */
package com.alsania.utils;

import android.content.Context;

public class DensityUtils {

	/** dp to whole pixels at the screen's density, rounded. */
	public static int dip2px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}
}
