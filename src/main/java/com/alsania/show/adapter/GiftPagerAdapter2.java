/*
 * Pages a list of GiftTemplate entries eight at a time. Each page is a GridView backed by a
 * GiftListAdapter that receives the page's entries and the chat fragment as its callback. The
 * constructor cuts the pages as sublist views and keys them by index; instantiateItem builds a new
 * grid for each request, and destroyItem removes it from the container.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.GiftTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftPagerAdapter2 extends PagerAdapter {

	private int pageCount;
	private HashMap<Integer, List<GiftTemplate>> pageMap = new HashMap<Integer, List<GiftTemplate>>();
	private Context context;
	private ShowChatFragment callback;
	private LayoutInflater inflater;
	
	public GiftPagerAdapter2(Context context, ArrayList<GiftTemplate> items, ShowChatFragment callback) {
		this.context = context;
		this.callback = callback;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 8 gifts per page
		if (items.size() % 8 == 0) {
			// An even split: 24 templates give 3 pages, and none give 0.
			pageCount = items.size() / 8;
		} else {
			// A remainder adds one short page: 10 templates give 10 / 8 + 1 = 2 pages.
			pageCount = items.size() / 8 + 1;
		}
		
		for(int i = 0; i < pageCount; i++) {
			int endIndex = (i + 1) * 8;
			// The final page runs to the end of the list, so with 10 templates page 1 holds
			// indexes 8 and 9.
			if(i == pageCount - 1) {
				endIndex = items.size();
			}
			List<GiftTemplate> subList = items.subList(i * 8, endIndex);
			// These are views backed by the constructor's list, so structural changes to that list
			// afterwards leave the pages undefined.
			pageMap.put(i, subList);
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
	public Object instantiateItem(ViewGroup container, int position) {
		
		GridView gridview = (GridView) inflater.inflate(R.layout.show_gift_grid, null);
		GiftListAdapter adapter = new GiftListAdapter(pageMap.get(position), context, callback);
		gridview.setAdapter(adapter);
		container.addView(gridview);

		return gridview;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This matches because instantiateItem returns the grid it added.
		return view == object;
	}
	
}
