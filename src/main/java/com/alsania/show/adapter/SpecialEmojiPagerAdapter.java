/*
 * Splits emoji entries into pages of nine and shows each page as a GridView backed by a
 * SpecialEmojiAdapter that shares the same ActivityInfo and chat fragment callback. The
 * constructor cuts sublist views once and keys them by page index. The pager then builds a grid
 * for each page on demand and removes it in destroyItem.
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
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.ActivityInfo;
import com.alsania.show.model.NameValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpecialEmojiPagerAdapter extends PagerAdapter {

	private int pageCount;
	private HashMap<Integer, List<NameValue>> pageMap = new HashMap<Integer, List<NameValue>>();
	private ArrayList<NameValue> items;
	private Context context;
	private ShowChatFragment callback;
	private ActivityInfo showContext;
	private LayoutInflater inflater;

	public SpecialEmojiPagerAdapter(Context context, ArrayList<NameValue> items, ActivityInfo showContext, ShowChatFragment callback) {
		this.showContext = showContext;
		this.items = items;
		this.context = context;
		this.callback = callback;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 9 emojis per page
		if (items.size() % 9 == 0) {
			// An even split: 18 entries give 2 pages, and an empty list gives none.
			pageCount = items.size() / 9;
		} else {
			// A remainder adds a page: 20 entries give 20 / 9 + 1 = 3 pages.
			pageCount = items.size() / 9 + 1;
		}
		
		for(int i = 0; i < pageCount; i++) {
			int endIndex = (i + 1) * 9;
			if(i == pageCount - 1) {
				// Only the last page ends at the list size; with 20 entries the pages cover
				// indexes 0 to 8, 9 to 17 and 18 to 19.
				endIndex = items.size();
			}
			// These are views backed by items, so items must not be structurally changed after
			// construction.
			List<NameValue> subList = items.subList(i * 9, endIndex);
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
		
		GridView gridview = (GridView) inflater.inflate(R.layout.show_special_emoji_grid, null);

		// The page's own grid is passed in as well, so each cell adapter holds a reference to the
		// grid it fills.
		SpecialEmojiAdapter adapter = new SpecialEmojiAdapter(pageMap.get(position), showContext, context, callback, gridview);
		gridview.setAdapter(adapter);
		
		container.addView(gridview);

		return gridview;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public Parcelable saveState() {
		// Returning null means no pager state is saved.
		return null;
	}

}
