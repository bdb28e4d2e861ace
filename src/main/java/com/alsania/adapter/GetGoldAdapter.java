/*
 * Shows shop products as rows with an image, a name and an action label, and hands taps on the
 * label to a listener supplied by the owner. The label carries the product's type as its tag so a
 * listener can tell which product was tapped, and setItems swaps the whole list and triggers a
 * rebind.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ShopProduct;

import java.util.List;

public class GetGoldAdapter extends BaseAdapter {
	private Context context;
	private List<ShopProduct> items;
	private ImageLoader imageLoader;
	/**
	 * Supplied by the owner and attached to every row's action label.
	 */
	private OnClickListener clickListener;
	
	public GetGoldAdapter(Context context, List<ShopProduct> items, OnClickListener clickListener) {
		this.context = context;
		this.items = items;
		this.clickListener = clickListener;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public void setItems(List<ShopProduct> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GoldItemHolder holder;
		if (convertView == null) {
			holder = new GoldItemHolder();
			convertView = View.inflate(context, R.layout.getglod_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			holder.actionText = (TextView) convertView.findViewById(R.id.tv_action);
			convertView.setTag(holder);
		}
		else {
			holder = (GoldItemHolder) convertView.getTag();
		}

		ShopProduct item = items.get(position);
		// Each row's image, name and label are rebound on every call because rows are recycled.
		imageLoader.displayImage(item.getImage(), holder.icon);
		holder.nameText.setText(item.getName());
		holder.actionText.measure(0, 0);
		holder.actionText.setText(item.getDescription());
		if (item.getType() == 100) {
			holder.actionText.setBackgroundResource(R.drawable.vote_gold);
		}
		else {
			holder.actionText.setBackgroundResource(R.drawable.vote_gold);
		}
		// The int type is stored boxed as the view's plain tag so a listener can read it back with
		// getTag.
		holder.actionText.setTag(item.getType());
		holder.actionText.setOnClickListener(clickListener);
		// The divider is hidden only under the last row; the else branch restores it because a
		// recycled last row may reappear higher up.
		if (position == items.size() - 1) {
			convertView.findViewById(R.id.iv_getgold_item_divider).setVisibility(View.GONE);
		}
		else {
			convertView.findViewById(R.id.iv_getgold_item_divider).setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private class GoldItemHolder{
		ImageView icon;//图标
		TextView nameText;//名称
		TextView actionText;//操作按钮
	}
}
