/*
 * Feeds a list of strings to a list view as one text row per string, reusing recycled rows and
 * treating a null list as empty.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hailang.ui.R;

import java.util.List;

/**
 * The lines of an app update's description, one text row each.
 */
public class AppDescAdapter extends BaseAdapter {

	private List<String> lines;
	private LayoutInflater inflater;

	public AppDescAdapter(Context context, List<String> lines) {
		this.lines = lines;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as zero rows, while getItem and getView still expect a non-null list.
		return lines == null ? 0 : lines.size();
	}

	@Override
	public Object getItem(int position) {
		return lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a fresh row is inflated; a recycled convertView already holds the layout, so only
		// its text is reset.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_desc_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_app_desc)).setText(lines.get(position));
		return convertView;
	}
}
