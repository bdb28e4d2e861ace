/*
 * Puts the image on screen through two matrices: a base matrix that scales the drawable to fit the
 * view and centres it, and a user matrix of zoom and pan applied after it. A new image, a
 * display-type call or a changed layout all go through resetMatrix, which refits the base matrix
 * and clears the user zoom. zoomTo and panBy change only the user matrix, then keepInView shifts
 * it back over the view. The product of the two matrices then becomes the image matrix.
 * displayMatrix is scratch space shared by applyMatrix and getImageRect.
 */
package com.alsania.utils.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alsania.utils.zoom.graphics.FastBitmapDrawable;

/**
 * ImageView that shows its image through a base matrix (the image fitted to the view) and a user
 * matrix (zoom and pan on top of it). Bitmaps are held in a FastBitmapDrawable.
 */
public class ImageViewTouchBase extends ImageView {

	/** How the image is placed before any zoom. */
	public enum DisplayType {
		/** Scaled to fit inside the view and centred. */
		FIT_TO_SCREEN
	}

	/**
	 * zoomTo clamps to 1..3, so the image never shrinks below its fitted size.
	 */
	protected static final float MAX_SCALE = 3.0f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix userMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Reused by getScale so that reading the zoom allocates nothing.
	 */
	private final float[] matrixValues = new float[9];

	public ImageViewTouchBase(Context context) {
		super(context);
		// Only the MATRIX scale type makes the view draw through setImageMatrix; any other type
		// would ignore both matrices.
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public void setDisplayType(DisplayType type) {
		resetMatrix();
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The wrapper reports the bitmap's pixel size as the intrinsic size that resetMatrix fits;
		// a null bitmap clears the image.
		setImageDrawable(bitmap != null ? new FastBitmapDrawable(bitmap) : null);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Only a change of size or position refits, so a relayout at the same bounds keeps the
		// user's zoom.
		if (changed) {
			resetMatrix();
		}
	}

	/** Fits the image again and drops any zoom. */
	protected void resetMatrix() {
		baseMatrix.reset();
		userMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		// Before the first layout the width is 0, so the base matrix stays identity until onLayout
		// refits it; FastBitmapDrawable reports -1 when it has no bitmap.
		if (drawable != null && viewWidth > 0 && viewHeight > 0 && drawable.getIntrinsicWidth() > 0
				&& drawable.getIntrinsicHeight() > 0) {
			float width = drawable.getIntrinsicWidth();
			float height = drawable.getIntrinsicHeight();
			// Example: a 1000x500 image in a 400x400 view gives min(0.4, 0.8) = 0.4, so it is
			// drawn 400x200 and shifted down by (400 - 200) / 2 = 100.
			float scale = Math.min(viewWidth / width, viewHeight / height);
			baseMatrix.postScale(scale, scale);
			baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
		}
		applyMatrix();
	}

	private void applyMatrix() {
		displayMatrix.set(baseMatrix);
		// The user matrix is applied after the base one, so zoom centres and pan offsets are in
		// view pixels.
		displayMatrix.postConcat(userMatrix);
		setImageMatrix(displayMatrix);
	}

	/** The user zoom, 1 when the image is just fitted. */
	public float getScale() {
		userMatrix.getValues(matrixValues);
		// The user matrix is only scaled uniformly and translated, so its X scale is the whole
		// zoom factor.
		return matrixValues[Matrix.MSCALE_X];
	}

	/** Where the image currently lies in view coordinates, or null without an image. */
	protected RectF getImageRect() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(userMatrix);
		displayMatrix.mapRect(rect);
		return rect;
	}

	/** Zooms to scale (between 1 and MAX_SCALE) about the point (centerX, centerY). */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(scale, MAX_SCALE));
		// The scale is relative to the current zoom: going from 2 to 3 posts a factor of 1.5 about
		// (centerX, centerY), which keeps that point fixed on screen.
		float delta = scale / getScale();
		userMatrix.postScale(delta, delta, centerX, centerY);
		keepInView();
	}

	/** Moves the image by (dx, dy), as far as its edges allow. */
	protected void panBy(float dx, float dy) {
		userMatrix.postTranslate(dx, dy);
		keepInView();
	}

	/** Centres the image on an axis where it is smaller than the view, else closes any gap at its edges. */
	private void keepInView() {
		RectF rect = getImageRect();
		if (rect == null) {
			applyMatrix();
			return;
		}
		float dx = 0, dy = 0;
		int width = getWidth();
		int height = getHeight();
		// Example: a 300-wide image in a 400-wide view with left at 20 gets dx = 50 - 20 = 30,
		// which centres it. A wider image is pulled so that no gap shows at either edge.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		// The correction is posted onto the user matrix so the base fit stays untouched.
		userMatrix.postTranslate(dx, dy);
		applyMatrix();
	}
}
