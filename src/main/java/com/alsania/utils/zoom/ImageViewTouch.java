/*
 * An image view that feeds every touch event to a pinch detector and a gesture detector; the zoom
 * and pan calls go to the base class. Pinching multiplies the current scale, a double tap switches
 * between 1x and 2x, and dragging pans only while zoomed. canScrollHorizontally reports the
 * image's edges, so a parent pager that asks it takes the drag only once an edge is on screen.
 */
package com.alsania.utils.zoom;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.android.volley.toolbox.ImageLoader;

/**
 * Zoomable image: pinch or double tap to zoom, drag to move a zoomed image, and a confirmed
 * single tap goes to the listener. While zoomed it keeps horizontal drags from a parent pager
 * until an image edge is reached.
 */
public class ImageViewTouch extends ImageViewTouchBase {

	public interface OnImageViewTouchSingleTapListener {
		void onSingleTapConfirmed();
	}

	private static final float DOUBLE_TAP_SCALE = 2.0f;

	private OnImageViewTouchSingleTapListener singleTapListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The factor applies to the current scale on each event: 1.5 times a factor of 1.1
				// gives 1.65, centred on the pinch focus.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// GestureDetector sends scroll, tap and double-tap callbacks only after onDown
				// returns true.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Panning is skipped at 1x and during a pinch, so a two-finger gesture does not
				// also drag the image. The distances are the previous position minus the current
				// one, so they are negated to move the image with the finger.
				if (getScale() > 1f && !scaleDetector.isInProgress()) {
					panBy(-distanceX, -distanceY);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Any zoom above 1 goes back to 1; otherwise the image zooms to 2x around the
				// tapped point.
				zoomTo(getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (singleTapListener != null) {
					singleTapListener.onSingleTapConfirmed();
				}
				return true;
			}
		});
	}

	public void setSingleTapListener(OnImageViewTouchSingleTapListener listener) {
		this.singleTapListener = listener;
	}

	/**
	 * Loads url through the loader; the listener receives the image and shows it here.
	 */
	public void setImageUrl(String url, ImageLoader imageLoader, ImageLoader.ImageListener listener) {
		imageLoader.displayImage(url, this, listener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event. Returning true keeps the rest of the gesture coming to
		// this view.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getScale() <= 1f) {
			return false;
		}
		RectF rect = getImageRect();
		if (rect == null) {
			return false;
		}
		// Negative direction asks about moving left: true while the image's left edge is off
		// screen, for example at left = -40. Positive direction asks about the right edge passing
		// the view's width. At 1x both give false, so a pager can take the drag.
		return direction < 0 ? rect.left < 0 : rect.right > getWidth();
	}
}
