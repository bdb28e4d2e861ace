/*
 * Serves a list of page views to a ViewPager so it can be swiped without end. getCount reports
 * Integer.MAX_VALUE pages once there are two or more views. instantiateItem maps a page position
 * onto the list by modulo and moves the chosen view out of any earlier parent into the container.
 * destroyItem removes that same view again, and isViewFromObject matches a page by the view object
 * itself.
 */
package com.alsania.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.view.MyViewPager;

import java.util.List;

public class LoopViewPagerAdapter extends PagerAdapter {
	private List<View> views;

	public LoopViewPagerAdapter(Context context, List<View> views) {
		this.views = views;
	}

	public void setViews(List<View> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((MyViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		if (views == null || views.size() == 0) {
			return 0;
		}
		if (views.size() == 1) {
			return 1;
		}
		// With two or more views the pager sees an effectively unbounded page count, so it keeps
		// scrolling in both directions. A single view gives one page and no looping.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// 对ViewPager页号求模取出View列表中要显示的项
		View view = null;
		if ((position != 0 && position != 1) || views.size() == 1) {
			// For example, with 3 views, position 7 maps to 7 % 3 = 1, the second view.
			position %= views.size();
			if (position < views.size()) {
				// 如果View已经在之前添加到了一个父组件，则必须先remove，否则会抛出IllegalStateException。
				view = views.get(position);
				if (view.getParent() != null) {
					ViewGroup parent = (ViewGroup) view.getParent();
					parent.removeView(view);
				}
				((MyViewPager) container).addView(view);
			}
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
