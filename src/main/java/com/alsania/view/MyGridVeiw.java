/*
 * A GridView that, when its parent gives it a height, measures tall enough to show every row at
 * once, so it does not scroll by itself.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, for use inside a scrolling page.
 */
public class MyGridVeiw extends GridView {

	public MyGridVeiw(Context context) {
		super(context);
	}

	public MyGridVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridVeiw(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A measure spec keeps its mode in the top two bits, so Integer.MAX_VALUE >> 2 is the
		// largest size it can hold; AT_MOST with that size lets the grid size itself to all of its
		// rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
