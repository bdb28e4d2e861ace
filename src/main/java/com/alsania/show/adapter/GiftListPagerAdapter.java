/*
 * Splits a gift list into pages of eight and shows each page as a GridView backed by a
 * GiftGridAdapter, with all pages sharing one click listener. The constructor builds the pages
 * once, as sublist views of the list passed in, and keys them by page index. The pager then
 * creates a fresh grid for a page when asked and removes it when done.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.show.model.GiftItem2;
import com.alsania.view.GiftDialogView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftListPagerAdapter extends PagerAdapter {

	private int pageCount;
	private HashMap<Integer, List<GiftItem2>> pageMap = new HashMap<Integer, List<GiftItem2>>();
	private ArrayList<GiftItem2> items;
	private Context context;
	private LayoutInflater inflater;
	private GiftDialogView.GiftItemClickListener listener;

	
	public GiftListPagerAdapter(Context context, ArrayList<GiftItem2> items, GiftDialogView.GiftItemClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 8 gifts per page
		if (items.size() % 8 == 0) {
			// An exact multiple divides evenly: 16 gifts give 2 pages, and an empty list gives 0,
			// so the loop below never runs.
			pageCount = items.size() / 8;
		} else {
			// Any remainder adds one partial page: 19 gifts give 19 / 8 + 1 = 3 pages.
			pageCount = items.size() / 8 + 1;
		}
		
		for(int i = 0; i < pageCount; i++) {
			int endIndex = (i + 1) * 8;
			// Only the last page ends at the list's size instead of (i + 1) * 8; with 19 gifts,
			// page 2 covers indexes 16 to 18.
			if(i == pageCount - 1) {
				endIndex = items.size();
			}
			// subList returns a view backed by items, so structurally changing items after
			// construction leaves these pages undefined.
			List<GiftItem2> subList = items.subList(i * 8, endIndex);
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

		GiftGridAdapter adapter = new GiftGridAdapter(pageMap.get(position), context, listener);
		gridview.setAdapter(adapter);
		
		container.addView(gridview);

		return gridview;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the grid view itself as the
		// page key.
		return view == object;
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved.
		return null;
	}

}
