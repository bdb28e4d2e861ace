/*
 * A TextView that draws its text rotated about its center by a set number of degrees and measures
 * itself as a square whose side is its measured width.
 */
package com.alsania.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.hailang.ui.R;

public class RotateTextView extends TextView {

	private int degrees;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		// Only the two-argument constructor centers the text and reads the angle from the first
		// styleable attribute, defaulting to 0. The other constructors leave the angle at 0.
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.RotateTextView);
	    this.degrees = a.getDimensionPixelSize(0, 0);
	    a.recycle();
	}

	public RotateTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		// save and restore keep the rotation confined to this view's own drawing.
		canvas.save();
		canvas.rotate(this.degrees, this.getWidth() / 2.0F, this.getHeight() / 2.0F);
		super.onDraw(canvas);
		canvas.restore();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured height is replaced by the measured width.
		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	/**
	 * Nothing is redrawn here; the new angle shows on the next draw.
	 */
	public void setDegrees(int degrees) {
		this.degrees = degrees;
	}
}
