/*
 * Fills one grid page of gift cells. getView inflates a new cell or reuses a recycled one, caches
 * the child views in a ViewHolder stored as the cell's tag, then binds the icon, name, price and
 * count badge from the GiftItem2 at that position. Every cell's outer layout shares the one
 * listener passed in and carries its GiftItem2 as the layout's tag, so the listener can tell which
 * gift was clicked from the view it receives.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.GiftItem2;
import com.alsania.utils.Utils;
import com.alsania.view.GiftDialogView;

import java.util.List;

public class GiftGridAdapter extends BaseAdapter {
	private List<GiftItem2> items;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	/**
	 * Handed directly to setOnClickListener, so it must also be a View.OnClickListener; one
	 * instance serves every cell.
	 */
	private GiftDialogView.GiftItemClickListener listener;

	public GiftGridAdapter(List<GiftItem2> items, Context context, GiftDialogView.GiftItemClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(this.context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return items == null ? 0 : items.size();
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

		// viewHolder comes either from a fresh inflate or from the recycled cell's tag, so every
		// path below has all five views.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.show_gift_item, null);

			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.iv_gift_item);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_gift_item_name);
			viewHolder.price = (TextView) convertView
					.findViewById(R.id.tv_gift_item_price);
			viewHolder.count = (TextView) convertView
					.findViewById(R.id.tv_show_gift_count);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.ll_show_gift);
			// Set only when the cell is first inflated; recycled cells keep the selector drawable
			// built from the selected drawable and the transparent color.
			viewHolder.layout.setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.show_gift_selected, R.color.transparent));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		GiftItem2 item = items.get(position);

		imageLoader.displayImage(item.getPicUrl(), viewHolder.icon);
		viewHolder.name.setText(item.getName());
		viewHolder.price.setText("秀币:" + item.getPrice());

		// A recycled cell may still show an earlier gift's badge, so both branches set visibility.
		// A count of 3 shows "3", and a count of 0 hides the badge with GONE so it takes no space.
		if(item.getCount() > 0) {
			viewHolder.count.setVisibility(View.VISIBLE);
			viewHolder.count.setText(item.getCount() + "");
		} else {
			viewHolder.count.setVisibility(View.GONE);
		}
		
		
		viewHolder.layout.setOnClickListener(listener);
		// The tag is reset on every bind, so after recycling the listener reads the gift now at
		// this position, not the one the cell first showed.
		viewHolder.layout.setTag(item);
		
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView name;
		TextView price;
		TextView count;
	}

}
