/*
 * Passing progressBarStyleHorizontal as the default style attribute makes a bar rather than a
 * spinner; with a maximum of 1000, setProgress(500) fills half of it.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Horizontal upload progress bar; progress is counted in thousandths (0..1000).
 */
public class MyProgressBar extends ProgressBar {

	public MyProgressBar(Context context) {
		this(context, null);
	}

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		setMax(1000);
	}
}
