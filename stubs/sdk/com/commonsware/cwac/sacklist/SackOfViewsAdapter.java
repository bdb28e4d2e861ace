/*
 * Stand-in for CommonsWare's SackOfViewsAdapter (com.commonsware.cwac.sacklist), which no
 * registry serves: a list adapter over a fixed list of views, written from its caller
 * (ConcatAdapter). Each view is its own row and its own view type; rows are not enabled.
 */
package com.commonsware.cwac.sacklist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class SackOfViewsAdapter extends BaseAdapter {

	private final List<View> views;

	public SackOfViewsAdapter(List<View> views) {
		this.views = new ArrayList<View>(views);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object getItem(int position) {
		return views.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(views.size(), 1);
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null entry is returned as null, whereas CommonsWare's adapter would create it through
		// newView.
		return views.get(position);
	}
}
