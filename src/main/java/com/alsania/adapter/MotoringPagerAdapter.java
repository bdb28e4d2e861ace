/*
 * Splits a PropItem list into pages of twelve and shows each page as a GridView backed by its own
 * MotoringAdapter. Pages are computed once in the constructor; getCount and instantiateItem read
 * only that result.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.show.model.PropItem;
import com.alsania.view.ShowWardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MotoringPagerAdapter extends PagerAdapter{
	
	private Context context;
	private ArrayList<PropItem> items;
	private HashMap<Integer, List<PropItem>> pageItems = new HashMap<Integer, List<PropItem>>();
	private LayoutInflater inflater;
	private ShowWardDialog listener;
	
	private int pageCount;
	
	public MotoringPagerAdapter(Context context, ArrayList<PropItem> items,ShowWardDialog listener) {
		this.context = context;
		this.items = items;
		this.listener=listener;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Ceiling division: 25 items give 25/12 + 1 = 3 pages, 24 give 2, and an empty list gives
		// 0.
		if (items.size() % 12 == 0) {
			pageCount = items.size() / 12;
		} else {
			pageCount = items.size() / 12 + 1;
		}
		
		for (int i = 0; i < pageCount; i++) {
			int end = (i + 1) * 12;
			// The last page ends at the list size, so with 25 items page 2 spans 24..25 and holds
			// one item.
			if (i == pageCount - 1) {
				end = items.size();
			}
			// subList returns a view over items, not a copy, so each page reads the original
			// list's storage.
			List<PropItem> list = items.subList(i * 12, end);
			pageItems.put(i, list);
		}
	}
	
	 
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the GridView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView view = (GridView) inflater.inflate(R.layout.item_motoring_girdview, null);
        view.setSelector(new ColorDrawable(0));
        view.setAdapter(new MotoringAdapter(listener,context, pageItems.get(position)));
        container.addView(view);
		return view;
	}

}
