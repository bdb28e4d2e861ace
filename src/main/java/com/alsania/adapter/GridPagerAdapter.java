/*
 * Presents a fixed list of GridView pages as an endlessly repeating ViewPager: the count is
 * Integer.MAX_VALUE and each position is folded onto a page with modulo, so the same GridView
 * objects serve many positions. Pages are never removed from the pager and no state is saved or
 * restored. The list must be non-empty, since the modulo divides by its size.
 */
package com.alsania.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

public class GridPagerAdapter extends PagerAdapter{

	List<GridView> pages;
	
	public GridPagerAdapter(List<GridView> pages){
		this.pages = pages;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		
	}

	@Override
	public void finishUpdate(View container) {
		
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public Object instantiateItem(View container, int position) {
		// With 3 pages, positions 1 and 4 both map to index 1; adding a page that already has a
		// parent throws, and the catch lets the already attached page be returned and reused.
		try{	
			((ViewPager) container).addView(pages.get(position % pages.size()),0);
		}catch (Exception e){}
		return pages.get(position % pages.size());
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
    public void startUpdate(View container){
		
	}

}
