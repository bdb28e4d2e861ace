/*
 * Feeds a looping list of category titles: getCount reports Integer.MAX_VALUE rows and each
 * position wraps onto the real list with modulo. Row width is fixed once in the constructor from
 * the screen width and the title count, and applied to each row when it is inflated.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.CategoryItem;

import java.util.ArrayList;

public class LoopTitleAdapter extends BaseAdapter{
	private ArrayList<CategoryItem> titles;
	private LayoutInflater inflater;
	private int itemWidth;
	public LoopTitleAdapter(ArrayList<CategoryItem> titles, Context context) {
		super();
		this.titles = titles;
		inflater = LayoutInflater.from(context);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		//当标题数量小于等于3时，进行标题项屏幕平分
		if (titles.size() <= 3) {
			// On a 1080-pixel-wide display this gives 360 per title, and 270 in the else branch.
			itemWidth = windowManager.getDefaultDisplay().getWidth()/3;
		}
		//标题数多于3个时，每屏显示4个标题
		else{
			itemWidth = windowManager.getDefaultDisplay().getWidth()/4;
		}
	}
	
	public CategoryItem getTitle(int position){
		// With 5 titles, position 12 maps to index 2.
		position = position % titles.size();
		return titles.get(position);
	}
	
	@Override
	public int getCount() {
		// Reported as effectively endless so the list can scroll on past the last title and start
		// over.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return getTitle(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LoopTitleHolder holder = null;
		if (convertView == null) {
			holder = new LoopTitleHolder();
			convertView = inflater.inflate(R.layout.title_item, null);
			holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_title);
			// Width is applied only on inflation; recycled rows keep the width they were created
			// with.
			holder.container.getLayoutParams().width = itemWidth;
			holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(holder);
		}else {
			holder = (LoopTitleHolder) convertView.getTag();
		}
		//标题数为0时，返回不带标题文字的View
		if (titles.size() == 0) {
			holder.titleView.setText("");
		}else {
			CategoryItem title = titles.get(position % titles.size());
			holder.titleView.setText(title.getCategoryName());
		}
		return convertView;
	}
	
	private class LoopTitleHolder{
		RelativeLayout container;
		TextView titleView;
	}
}
