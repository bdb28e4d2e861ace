/*
 * A Gallery subclass that adds only constructors; the deprecation warning is suppressed because
 * the platform deprecates Gallery.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The category title strip of the hot show page.
 */
@SuppressWarnings("deprecation")
public class HotShowGallery extends Gallery {

	public HotShowGallery(Context context) {
		super(context);
	}

	public HotShowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HotShowGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
