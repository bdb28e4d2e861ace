/*
 * Lists `ArmyMassInfo` entries, with each row a freshly inflated `ArmyMassDataItem` bound to its
 * entry and the shared click listener. `setItems` caches the size in `count` but does not notify
 * the list. The caller therefore has to trigger a refresh for new entries to appear.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.view.ArmyMassDataItem;

import java.util.ArrayList;

/**
 * 家族列表适配器
 * 
 */
public class ArmyMassAdapter extends BaseAdapter {

	private ArrayList<ArmyMassInfo> items;
	private View.OnClickListener clickListener;
	private Activity activity;
	/**
	 * Set only by `setItems`: 0 for a null or empty list, so `getView` is never asked for rows
	 * before items exist.
	 */
	private int count = 0;

	public ArmyMassAdapter(Activity activity, View.OnClickListener listener) {
		this.clickListener = listener;
		this.activity = activity;
	}

	public void setItems(ArrayList<ArmyMassInfo> items) {
		this.items = items;
		if (items != null && items.size() > 0) {
			count = items.size();
		} else {
			count = 0;
		}
	}

	/*--------- Adapter覆写 ---------*/
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ArmyMassInfo info = items.get(position);
		LayoutInflater inflater = LayoutInflater.from(activity.getBaseContext());
		// A new row view is inflated on every call; `convertView` is not reused.
		ArmyMassDataItem item = (ArmyMassDataItem) inflater.inflate(R.layout.army_mass_list_adapter, parent,false);
		item.bind(info, clickListener);
		return item;
	}
}
