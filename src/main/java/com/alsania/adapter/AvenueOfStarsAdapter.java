/*
 * Binds a list of BannerItem entries to a list view, one row per item, showing the item's image
 * and its title text. Rows are inflated once, their two child views are cached in a holder kept as
 * the view tag, and later binds reuse them. setData replaces the backing list without refreshing
 * the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.BannerItem;

import java.util.List;

/**
 * 明星大道适配器
 * 
 */
public class AvenueOfStarsAdapter extends BaseAdapter {
	private List<BannerItem> list;
	private Context context;
	ImageLoader imageLoader;

	public AvenueOfStarsAdapter(Context context, List<BannerItem> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Does not call notifyDataSetChanged; the caller has to do that after swapping data.
	 */
	public void setData(List<BannerItem> data) {
		this.list = data;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AvenueViewHolder holder = null;
		// The findViewById lookups run only when a new row is inflated; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			holder = new AvenueViewHolder();            
			convertView =  View.inflate(context, R.layout.avenue_of_stars_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_stars_image);
			holder.title= (TextView)convertView
					.findViewById(R.id.tv_stars_title);
			convertView.setTag(holder);
		} else {
			holder = (AvenueViewHolder) convertView.getTag();
		}	
		// Both image and title are set on every bind, so a recycled row never keeps the previous
		// item's content.
		imageLoader.displayImage(list.get(position).getImage(), holder.image);
		holder.title.setText(list.get(position).getTitle());
		return convertView;
	}

	private class AvenueViewHolder {
		ImageView image;
		TextView title;
	}
}
