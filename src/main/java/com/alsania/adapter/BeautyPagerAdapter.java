/*
 * Splits the PropItem list into pages of six when it is built and serves each page to a ViewPager
 * as a GridView, with a BeautifulNumAdapter over that page's slice. The page count and slices are
 * fixed at construction.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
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

/**
 * 
 * 靓号的PageAdapter
 * 
 * 
 */

public class BeautyPagerAdapter extends PagerAdapter {

	private ArrayList<PropItem> items;
	private Context context;

	private ShowWardDialog listener;
	private int pageCount;
	/**
	 * Maps page index 0 to pageCount-1 to that page's slice of items.
	 */
	private HashMap<Integer, List<PropItem>> pages = new HashMap<Integer, List<PropItem>>();

	private LayoutInflater inflater;

	public BeautyPagerAdapter(Context context, ArrayList<PropItem> items,
			ShowWardDialog listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 6 items per page
		if (items.size() % 6 == 0) {
			// Rounds up: 14 items give 14/6 = 2 full pages plus a partial one, so 3 pages, while
			// 12 items give exactly 2. An empty list gives 0 pages.
			pageCount = items.size() / 6;
		} else {
			pageCount = items.size() / 6 + 1;
		}
		for (int i = 0; i < pageCount; i++) {
			int start = i * 6;
			int end = (i + 1)
					* 6;
			// The last page ends at the list size rather than (i+1)*6, so with 14 items page 2
			// covers 12 to 14 and subList stays in range.
			if (i == pageCount - 1) {
				end = items.size();
			}
			// subList returns a view over items, not a copy, so pages share their elements with
			// the caller's list.
			List<PropItem> carGoddessitems = items.subList(start,
					end);
			pages.put(i, carGoddessitems);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The object is the GridView that instantiateItem returned, so removing it detaches the
		// page.
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated with no parent because the page is added to the container explicitly below. The
		// same GridView is returned as the page key, which isViewFromObject compares by identity.
		GridView contentView = (GridView) inflater.inflate(
				R.layout.item_beautifulnum_girdview, null);
		contentView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		contentView.setAdapter(new BeautifulNumAdapter(listener, context, pages
				.get(position)));
		container.addView(contentView);
		return contentView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
