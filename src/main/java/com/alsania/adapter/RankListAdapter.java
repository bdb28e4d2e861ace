/*
 * Lists CategoryInfo names as text rows. A row whose isDefaultStyle flag is true gets a selected
 * background and white text; any other row gets a transparent background and grey text. The list
 * is held by reference, so callers change flags or contents in place and then call refresh to
 * redraw.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.CategoryInfo;

import java.util.ArrayList;

public class RankListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private ArrayList<CategoryInfo> items;

	public RankListAdapter(Context context, ArrayList<CategoryInfo> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Assumes items is non-null; an empty list gives 0 rows.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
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
			convertView = inflater.inflate(R.layout.ranklist_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.tv_rank);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background and the text colour, so a recycled row never keeps the
		// previous row's style.
		if (items.get(position).isDefaultStyle()) {
			holder.title
					.setBackgroundResource(R.drawable.rank_item_bg_selected);
			holder.title.setTextColor(Color.WHITE);
		} else {
			holder.title.setBackgroundColor(Color.TRANSPARENT);
			holder.title.setTextColor(Color.parseColor("#616161"));
		}
		holder.title.setText(items.get(position).getCategoryName());
		return convertView;
	}

	class ViewHolder {
		TextView title;
	}
}
