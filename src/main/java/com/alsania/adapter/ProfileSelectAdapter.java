/*
 * Backs a one-column selection list that shows one of four item lists, chosen by the listType
 * given to setListType: 1 plain strings, 2 ProfileOption names, 3 City names, 4 ProfileTab titles.
 * getCount, getItem and getView all switch on the same listType, so only the list for the current
 * type is read. Each row's background is chosen by its position, giving distinct top, middle,
 * bottom and single-item shapes. The arrow's visibility follows arrowMode.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.City;
import com.alsania.model.ProfileOption;
import com.alsania.model.ProfileTab;

import java.util.List;

public class ProfileSelectAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Stays 0 until setListType is called; 0 matches no case, so getCount returns 0 and the list
	 * is empty.
	 */
	private int listType;
	/**
	 * Defaults to 0, so the arrow is shown unless setArrowMode(1) is called.
	 */
	private int arrowMode;
	LayoutInflater inflater;

	private List<String> stringItems;
	private List<ProfileOption> optionItems;
	private List<City> infoItems;
	private List<ProfileTab> tabItems;

	public ProfileSelectAdapter(Context context, List<String> stringItems, List<ProfileOption> optionItems, List<City> infoItems, List<ProfileTab> tabItems) {
		super();
		this.context = context;
		this.stringItems = stringItems;
		this.optionItems = optionItems;
		this.infoItems = infoItems;
		this.tabItems = tabItems;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置箭头显示或隐藏
	 * 
	 * @param arrowMode
	 *            0:显示 1:隐藏 其余：无操作
	 */
	public void setArrowMode(int arrowMode) {
		this.arrowMode = arrowMode;
	}
	
	// 设置List的ItemType
	public void setListType(int listType) {
		this.listType = listType;
	}

	@Override
	public int getCount() {
		int count = 0;
		switch (listType) {
		case 1:
			count = stringItems.size();
			break;
		case 2:
			count = optionItems.size();
			break;
		case 3:
			count = infoItems.size();
			break;
		case 4:
			count = tabItems.size();
			break;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// For an unknown listType, a fresh plain Object is returned instead of null.
		Object object = new Object();
		switch (listType) {
		case 1:
			object = stringItems.get(position);
			break;
		case 2:
			object = optionItems.get(position);
			break;
		case 3:
			object = infoItems.get(position);
			break;
		case 4:
			object = tabItems.get(position);
			break;
		}
		return object;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.profile_select_tab_item, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.tv_profile_select_title);
			holder.arrow = (ImageView) convertView.findViewById(R.id.iv_profile_select_next);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_profile_select_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any arrowMode other than 0 or 1 leaves a recycled row's arrow in whatever state it last
		// had.
		if (arrowMode == 0) {
			holder.arrow.setVisibility(View.VISIBLE);
		} else if (arrowMode == 1) {
			holder.arrow.setVisibility(View.GONE);
		}

		// A single-item list gets the full single-item background. Otherwise the first row gets
		// the top shape, the last row the bottom shape and the rest the middle shape; e.g. 3 rows
		// give top, middle, bottom.
		if (position == 0) {
			if (getCount() == 1) {
				holder.layout.setBackgroundResource(R.drawable.setting_list_item_bg);
			} else {
				holder.layout.setBackgroundResource(R.drawable.setting_list_item_top_bg);
			}
		} else if (position == getCount() - 1) {
			holder.layout.setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
		} else {
			holder.layout.setBackgroundResource(R.drawable.setting_list_item_middle_bg);
		}

		// An unknown listType leaves the title unset, but getCount is 0 in that case, so no row is
		// drawn.
		switch (listType) {
		case 1:
			holder.title.setText(stringItems.get(position));
			break;
		case 2:
			holder.title.setText(optionItems.get(position).getName());
			break;
		case 3:
			holder.title.setText(infoItems.get(position).getName());
			break;
		case 4:
			holder.title.setText(tabItems.get(position).getTitle());
			break;
		}
		return convertView;
	}

	
	private class ViewHolder {
		TextView title;
		ImageView arrow;
		RelativeLayout layout;
	}
}
