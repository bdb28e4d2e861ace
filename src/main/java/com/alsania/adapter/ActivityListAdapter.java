/*
 * Shows a list of UserProfile entries as image tiles, each displaying the profile's winner image.
 * Tapping a tile opens ActvyPersonActivity with two extras: the activity id given to setActivityId
 * and that row's room id. Tile height is computed once in the constructor from the screen width.
 * Views are reused through a holder stored as the view tag. The click listener reads activityId
 * when the tap happens, so a later setActivityId call also affects tiles that are already bound.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.utils.DensityUtils;

import java.util.List;

/*
 * 已结束的活动适配器
 */
public class ActivityListAdapter extends BaseAdapter {
	private List<UserProfile> list;
	LayoutInflater inflater;
	private Context context;
	private int itemWidth;
	private int activityId;
	ImageLoader imageLoader;

	public void setActivityId(int id) {
		this.activityId = id;
	}

	public ActivityListAdapter(Context context, List<UserProfile> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance(context);
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// If dip2px returns 18 for 6dp on a 1080-pixel-wide screen, each tile is (1080 - 18) / 2 =
		// 531 pixels; integer division drops any remainder.
		itemWidth = (wm.getDefaultDisplay().getWidth() - DensityUtils.dip2px(
				context, 6.0F)) / 2;
		// 得到系统层的LayoutInflater
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setData(List<UserProfile> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UserProfile at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 先判断convertView是否为空
		ActivityViewHolder holder = null;
		if (convertView == null) {
			holder = new ActivityViewHolder();
			// 得到模板的布局
			convertView = inflater.inflate(
					R.layout.activity_stopedactivity_item, null);
			holder.image = (ImageView) convertView
					.findViewById(R.id.iv_stopedactivity_item);
			LayoutParams layoutParams = holder.image.getLayoutParams();
			// Only the height is forced, and only on first inflation; recycled views keep this
			// height because it is stored in their layout params.
			layoutParams.height = itemWidth;
			convertView.setTag(holder);
		} else {
			holder = (ActivityViewHolder) convertView.getTag();
		}
		final UserProfile info = list.get(position);
		imageLoader.displayImage(info.getWinnerImage(), holder.image);
		// A fresh listener on every bind makes a recycled tile open the row it now shows; the room
		// id is what gets sent as the "fuid" extra.
		holder.image.setOnClickListener(new PersonClickListener(info.getRoomId()));
		return convertView;
	}

	private class PersonClickListener implements OnClickListener {
		private int userId;

		public PersonClickListener(int id) {
			this.userId = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, ActvyPersonActivity.class);
			intent.putExtra("aid", activityId);
			intent.putExtra("fuid", userId);
			context.startActivity(intent);
		}
	}

	private class ActivityViewHolder {
		ImageView image;
	}
}
