/*
 * Behaves exactly as EnCustomSegmentView; SegmentListener adds no methods, so callers can
 * implement either listener type.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The segment bar of the register screen, switching between its two register pages.
 */
public class EnCustonmSegmentRegist extends EnCustomSegmentView {

	public interface SegmentListener extends OnSegmentChangeListener {
	}

	public EnCustonmSegmentRegist(Context context) {
		super(context);
	}

	public EnCustonmSegmentRegist(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
