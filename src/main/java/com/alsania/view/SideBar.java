/*
 * Splits its height into 27 equal slots, one for each entry of LETTERS, and draws each letter
 * centred in its slot. Touch events are mapped to a slot by their y position. touchedIndex holds
 * the slot under the finger, chooses the highlight colour in onDraw, and makes sure the listener
 * hears each slot only once per entry.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical A-Z index (with "#" last) beside a sorted list. Touching or sliding over it reports
 * the letter under the finger each time it changes.
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is touched and none is highlighted.
	 */
	private int touchedIndex = -1;

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		// Nothing is drawn before the view has a height.
		if (height == 0) {
			return;
		}
		// Example: a view 540 px tall gives each of the 27 entries a 20 px slot.
		float letterHeight = (float) height / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == touchedIndex ? Color.rgb(0xFF, 0x4E, 0x7A) : Color.rgb(0x66, 0x66, 0x66));
			// ascent is negative and descent positive, so subtracting half their sum moves the
			// baseline until the glyphs are centred on the middle of the slot.
			float y = letterHeight * i + letterHeight / 2 - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: a height of 540 and y = 100 gives 100 / 540 * 27 = 5, that is "F". Casting to
		// int truncates toward zero, so a touch just above the top still maps to slot 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting the finger clears the shading and the highlight, but the listener is not
			// called.
			setBackgroundColor(Color.TRANSPARENT);
			touchedIndex = -1;
			invalidate();
			break;
		default:
			// A faint dark shade shows while the finger is down.
			setBackgroundColor(0x22000000);
			// The listener hears only a change of slot, so sliding within one letter does not
			// repeat the callback, and an index beyond the slots is ignored.
			if (index != touchedIndex && index >= 0 && index < LETTERS.length) {
				touchedIndex = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
			break;
		}
		// Returning true claims the whole gesture, so later move events keep arriving here.
		return true;
	}
}
