/*
 * Draws a translucent pie wedge that shrinks one step every 500 ms. When the next step would reach
 * 270 degrees, the view hides itself and calls the listener. startAnimation sets the step size and
 * requests the first draw. Each onDraw then advances currentDegree, draws, and schedules the next
 * redraw, so the animation is a redraw loop with no separate timer. A degreesPerStep of zero means
 * idle, and the end branch resets both fields so the animation can start again.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alsania.utils.DensityUtils;

public class ArcView extends View{
	private float currentDegree = -90;
	private float degreesPerStep;
	private Paint paint;
	private final int durationUnit = 500;
	private OnAnimationEndListener listener;

	public RectF arcRect = new RectF(0,0,DensityUtils.dip2px(getContext(), 37.0f),DensityUtils.dip2px(getContext(), 37.0f));

	public ArcView(Context context) {
		super(context);
		initPaint();
	}
	
	public ArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	public ArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}
	
	void initPaint(){
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(4);
        paint.setAntiAlias(true);
        paint.setColor(0x33ffffff);
	}
	
    public void startAnimation(long duration, OnAnimationEndListener listener) {
    	this.listener = listener;
    	// one step is drawn every durationUnit milliseconds
    	degreesPerStep = 360.0f / (duration / 500.0f);
    	invalidate();
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (degreesPerStep != 0) {
			// With 36-degree steps, the start angle goes -54, -18, 18, and so on up to 234, giving
			// nine frames. The next value, 270, fails the test and ends the animation.
			if (currentDegree + degreesPerStep < 270.0f) {
				currentDegree += degreesPerStep;
				// For any start angle of -90 or more, the sweep is 270 minus the start angle, so
				// every wedge ends at 270 (the top). For example, a start of -54 gives a sweep of
				// 324.
				canvas.drawArc(arcRect, currentDegree, 360-Math.abs(90.0f+currentDegree), true, paint);
				postInvalidateDelayed(durationUnit);
			} else {
				setVisibility(View.GONE);
				degreesPerStep = 0f;
				currentDegree = -90.0f;
				if (null != listener) {
					listener.onAnimationEnd();
				}
			}
		}
	}
    
	public void setCurrentDegress(float degree){
		currentDegree = degree;
	}
	public interface OnAnimationEndListener{
		public void onAnimationEnd();
	}

	public void setPaintColor(int paintColor){
		// The argument is a color resource id, not a color value, and it replaces the default
		// 0x33ffffff, including its alpha.
		paint.setColor(getResources().getColor(paintColor));
	}
}
