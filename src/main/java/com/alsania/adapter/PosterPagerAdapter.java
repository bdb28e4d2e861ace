/*
 * Feeds a fixed list of page views to a ShowPosterViewPager. With more than one page it fakes an
 * endless carousel by reporting Integer.MAX_VALUE positions and mapping each one back with a
 * modulo. The same View objects back many positions, so each one is detached from its current
 * parent before being added again.
 */
package com.alsania.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.alsania.view.ShowPosterViewPager;

import java.util.List;

public class PosterPagerAdapter extends PagerAdapter {
	private List<View> pages;

	public PosterPagerAdapter(List<View> pages) {
		this.pages = pages;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ShowPosterViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		if (pages == null || pages.size() == 0)
			return 0;
		if (pages.size() == 1)
			return 1;
		// With two or more pages the count is effectively unbounded, so the pager can scroll
		// without reaching an end.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		View page = null;
		// With several pages, positions 0 and 1 return null and add no view.
		if (position == 0 || position == 1) {
			if (pages.size() != 1) {// 多页时位置0和1不放页面
				return page;
			}
		}
		// With 3 pages, position 7 maps to 7 % 3 = 1. The result is always below the size, so the
		// check passes for any position.
		int pos = position % pages.size();
		if(pos < pages.size()) {
			page = pages.get(pos);
			if (page.getParent() != null) {
				((ViewGroup) page.getParent()).removeView(page);
			}
			((ShowPosterViewPager) container).addView(page);
		}
		return page;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key object, so identity comparison suffices.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
