/*
 * Moves a view along a quadratic Bezier curve by setting a translation matrix on every frame. The
 * constructor stores absolute x and y values for the start and end, plus an x value for the
 * control point. initialize turns these into three Points and derives the control point's y from
 * the start and end. applyTransformation then evaluates the curve at the interpolated time, so
 * initialize must run before the first frame, because the points stay null until then.
 */
package com.alsania.view;

import android.graphics.Point;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class QuadraticBezierAnimation extends Animation {

    private final float startXValue, startYValue;
    private final int startXType, startYType;
    private final float endXValue, endYValue;
    private final int endXType, endYType;
    private final float controlXValue;
    private final int controlXType;
    private Point startPoint, endPoint, controlPoint;

    public QuadraticBezierAnimation(long duration, float startX, float endX, float startY, float endY, float constrolX) {
        this.setDuration(duration);
        this.startXValue = startX;
        this.endXValue = endX;
        this.startYValue = startY;
        this.endYValue = endY;
        this.controlXValue = constrolX;
        this.startXType = Animation.ABSOLUTE;
        this.endXType = Animation.ABSOLUTE;
        this.startYType = Animation.ABSOLUTE;
        this.endYType = Animation.ABSOLUTE;
        this.controlXType = Animation.ABSOLUTE;
    }

    /**
     * Evaluates one coordinate of (1-t)^2*p0 + 2(1-t)t*p1 + t^2*p2 and rounds the result; e.g.
     * t=0.5, p0=0, p1=100, p2=0 gives 0 + 50 + 0 = 50.
     */
    private long bezierPoint(float t, float startPoint, float controlPoint, float endPoint) {
        return Math.round(Math.pow((1 - t), 2) * startPoint + 2 * (1 - t) * t * controlPoint + Math.pow(t, 2) * endPoint);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // At interpolatedTime 0 the translation equals the start point and at 1 it equals the end
        // point; the control point only bends the path in between.
        float x = bezierPoint(interpolatedTime, startPoint.x, controlPoint.x, endPoint.x);
        float y = bezierPoint(interpolatedTime, startPoint.y, controlPoint.y, endPoint.y);
        t.getMatrix().setTranslate(x, y);
    }

    /**
     * Here we resolve the 3 points of the quadratic Bezier curve.
     * <br><br>
     * The p0 and p2 are start and end points.<br>
     * The p1 (controlPoint) takes the given x and lies halfway between p0 and p2 vertically.
     */
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);

        float startX = resolveSize(startXType, startXValue, width, parentWidth);
        float startY = resolveSize(startYType, startYValue, height, parentHeight);
        float endX = resolveSize(endXType, endXValue, width, parentWidth);
        float endY = resolveSize(endYType, endYValue, height, parentHeight);
        // Every type is ABSOLUTE, so resolveSize returns the stored value unchanged and the size
        // arguments passed here have no effect.
        float controlX = resolveSize(controlXType, controlXValue, height, parentHeight);

        // The int casts truncate fractions, e.g. 10.7 becomes 10.
        this.startPoint = new Point((int) startX, (int) startY);
        this.endPoint = new Point((int) endX, (int) endY);
        // The control point sits at the vertical midpoint; e.g. startY 100 and endY 300 give
        // (300-100)/2+100 = 200.
        float controlY = (endY - startY) / 2 + startY;
        this.controlPoint = new Point((int) controlX, (int) controlY);
    }
}
