/*
 * Binds a list of PagedList entries to list rows that each show an avatar image and a title.
 * setItems replaces the list and asks the attached view to redraw. getView reuses row views
 * through a holder kept in the view tag and colours the row background from the entry's isMore
 * flag. It then starts an image load whose listener rounds the returned bitmap before placing it
 * in that row's avatar view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.PagedList;
import com.alsania.utils.Utils;

import java.util.List;

public class AnchorAdapter extends BaseAdapter {

	/**
	 * Null until setItems is called; getCount reports 0 in that state, so no row is requested
	 * before data arrives.
	 */
	private List<PagedList> items;
	/** 加载或显示图片 **/
	private ImageLoader imageLoader;

	private LayoutInflater inflater;

	public AnchorAdapter(Context applicationContext) {
		inflater = (LayoutInflater) applicationContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = ImageLoader.getInstance(applicationContext
				.getApplicationContext());
	}

	public void setItems(List<PagedList> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		if (items != null)
			count = items.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class AnchorViewHolder {
		ImageView avatar;
		TextView name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AnchorViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and stored in the holder tag.
		if (convertView == null) {
			holder = new AnchorViewHolder();
			convertView = inflater.inflate(R.layout.card_warp_anchor_item, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.card_warp_avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.card_warp_name);

			convertView.setTag(holder);
		} else {
			holder = (AnchorViewHolder) convertView.getTag();
		}
		PagedList item = items.get(position);
		// Recycled rows keep their old background, so both branches set it: white when isMore is
		// true, no background otherwise.
		if(item.isMore()){
			convertView.setBackgroundColor(0xffffffff);
		}else{
			convertView.setBackgroundDrawable(null);
			}
		// Each load gets its own listener bound to this row's avatar view, so the bitmap is placed
		// in the view passed here when the load answers.
		imageLoader.displayImage(item.getUrl(), holder.avatar,
				new AvatarLoadListener(holder.avatar));
		holder.name.setText(item.getTitle());
		return convertView;
	}
	/**
	 * 头像加载监听
	 */
	private class AvatarLoadListener implements ImageLoader.ImageListener {

		private ImageView target;

		public AvatarLoadListener(ImageView iv) {
			this.target = iv;
		}

		@Override
		public void onErrorResponse(VolleyError error) {

		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			// The delivered bitmap is passed through Utils.toRoundBitmap with 0.0F as its second
			// argument before it is shown.
			target.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
		}
	}

}
