/*
 * Builds a horizontal bar of TextView segments from an array of titles, each taking an equal share
 * of the width. Each segment's click handler first restyles every child through setTitleSelected,
 * then passes its index to the stored listener. Styling is rebuilt for all children on every
 * selection, so the bar holds no separate record of the selected index.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width text segments with one selected. A tap selects the segment and tells the
 * listener; setTitleSelected only moves the highlight, so two bars can mirror each other.
 */
public class EnCustomSegmentView extends LinearLayout {

	public interface OnSegmentChangeListener {
		void onSegmentChanged(int position);
	}

	/**
	 * Selected segments get a pink fill with white text, and the others a pink outline with grey
	 * text.
	 */
	private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x4E, 0x7A);
	private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private OnSegmentChangeListener listener;

	public EnCustomSegmentView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public EnCustomSegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * Builds one segment per title and highlights the selected one. The listener is not called
	 * here.
	 */
	public void setSegments(String[] titles, OnSegmentChangeListener listener, int selected) {
		// Calling again replaces the listener and rebuilds every segment from scratch.
		this.listener = listener;
		removeAllViews();
		// 6 dp is converted to pixels for the current screen density.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.length; i++) {
			TextView segment = new TextView(getContext());
			segment.setText(titles[i]);
			segment.setGravity(Gravity.CENTER);
			segment.setSingleLine(true);
			segment.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			segment.setPadding(0, padding, 0, padding);
			final int index = i;
			segment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The highlight moves before the listener runs, so the listener already sees
					// the new selection.
					setTitleSelected(index);
					if (EnCustomSegmentView.this.listener != null) {
						EnCustomSegmentView.this.listener.onSegmentChanged(index);
					}
				}
			});
			// A width of 0 with weight 1 gives each segment an equal share, whatever the length of
			// its title.
			addView(segment, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// A selected index outside 0..titles.length-1 leaves every segment unselected.
		setTitleSelected(selected);
	}

	public void setTitleSelected(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			// The cast holds because setSegments adds nothing but TextViews.
			TextView segment = (TextView) getChildAt(i);
			boolean selected = i == index;
			segment.setSelected(selected);
			// Each segment gets its own drawable because fills differ between segments.
			GradientDrawable background = new GradientDrawable();
			background.setStroke(1, SELECTED_COLOR);
			background.setColor(selected ? SELECTED_COLOR : Color.TRANSPARENT);
			segment.setBackgroundDrawable(background);
			segment.setTextColor(selected ? Color.WHITE : NORMAL_COLOR);
		}
	}
}
