/*
 * A ScrollView meant to hold horizontally swiping content. It takes over a touch stream only when
 * the gesture moves more vertically than horizontally, and it reports every scroll position to an
 * optional listener.
 */
package com.alsania.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.alsania.utils.OnSizeChangeListener;

public class ScrollViewForViewPager extends ScrollView {
	
	private OnSizeChangeListener scrollListener = null;
	private GestureDetector gestureDetector;
	public ScrollViewForViewPager(Context context, AttributeSet attrs) {
	    super(context,attrs);
	    gestureDetector = new GestureDetector(context, new HorizontalScrollDetector());
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The non-short-circuit & passes every event, including the first down, to the detector so
		// it can follow the whole gesture. The detector answers true only for a scroll whose
		// vertical distance exceeds the horizontal one, so horizontal drags stay with the
		// children.
		return super.onInterceptTouchEvent(ev) & gestureDetector.onTouchEvent(ev);
	}
	
	class HorizontalScrollDetector extends GestureDetector.SimpleOnGestureListener {
		
	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
	        return Math.abs(distanceY) > Math.abs(distanceX);
	    }
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null)
			scrollListener.onSizeChanged(getScrollX(), getScrollY());
	}
	public void setScrollListener(OnSizeChangeListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	
}
