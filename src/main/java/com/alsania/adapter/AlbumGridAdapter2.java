/*
 * Lays out a flat list of PersonInfo entries as rows of three square tiles, each showing a cover
 * image, a room name and, for level 103 or 104, a badge image. The constructor computes one tile
 * size from the screen width and a margin dimension, and builds two layout-param objects that
 * every row shares. getCount turns the list length into a row count, and getView maps a row index
 * to three consecutive list indices. Each visible tile carries its room id as its view tag, which
 * the one shared ClickListener reads to open CardActivity with that id. setItems swaps the list
 * and refreshes the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.PersonInfo;
import com.alsania.ui.CardActivity;

import java.util.List;

public class AlbumGridAdapter2 extends BaseAdapter {

	private Context context;
	private List<PersonInfo> persons;
	private LayoutInflater inflater;
	ImageLoader imageLoader;
	LinearLayout.LayoutParams itemParams;
	LinearLayout.LayoutParams spacedParams;
	FoxMessageDao resourceHelper;
	/**
	 * Badge image addresses for levels 103 and 104, fetched once in the constructor from
	 * FoxMessageDao and reused for every tile.
	 */
	String badgeUrl103, badgeUrl104;
	ClickListener clickListener;

	public AlbumGridAdapter2(Context context, List<PersonInfo> persons) {
		super();
		this.context = context;
		this.persons = persons;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
		// Three tiles share the screen width minus two gaps; e.g. width 1080 and margin 15 gives
		// (1080 - 30) / 3 = 350 pixels per square tile, with integer division dropping any
		// remainder.
		width = (width - 2*margin) / 3;

		// itemParams is for the first tile of a row and has a top margin only; spacedParams below
		// adds a left margin, which separates the second and third tiles by one margin. The frames
		// of all rows share these two objects.
		itemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		itemParams.width = width;
		itemParams.height = width;
		itemParams.topMargin = margin;

		spacedParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		spacedParams.width = width;
		spacedParams.height = width;
		spacedParams.topMargin = margin;
		spacedParams.leftMargin = margin;
		resourceHelper = FoxMessageDao.getInstance();
		clickListener = new ClickListener();

		badgeUrl103 = resourceHelper.getPrivilegePrompt(130, 0, 0, "103");
		badgeUrl104 = resourceHelper.getPrivilegePrompt(130, 0, 0, "104");
	}

	public void setItems(List<PersonInfo> items) {
		this.persons = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if(persons != null && persons.size() > 0) {
			// Rounds up so that a partial last row still gets a row; e.g. 7 persons gives 7/3 + 1
			// = 3 rows, and 6 gives 2. A null or empty list gives 0 rows.
			return persons.size()%3 == 0 ? persons.size()/3 : persons.size()/3 + 1;
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index itself rather than a PersonInfo, since one row holds up to three
		// persons.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder holder;
		if (convertView == null) {
			holder = new GridViewHolder();
			convertView = inflater.inflate(R.layout.red_grid_item, null);
			holder.avatarFrame1 = (FrameLayout) convertView.findViewById(R.id.rl_home_gvitem_rank_avator1);
			holder.avatar1 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_rank_avator1);
			holder.redState1 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_red_state1);
			holder.rankNumber1 = (TextView) convertView.findViewById(R.id.tv_home_gvitem_rank_number1);
			holder.avatarFrame2 = (FrameLayout) convertView.findViewById(R.id.rl_home_gvitem_rank_avator2);
			holder.avatar2 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_rank_avator2);
			holder.redState2 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_red_state2);
			holder.rankNumber2 = (TextView) convertView.findViewById(R.id.tv_home_gvitem_rank_number2);
			holder.avatarFrame3 = (FrameLayout) convertView.findViewById(R.id.rl_home_gvitem_rank_avator3);
			holder.avatar3 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_rank_avator3);
			holder.redState3 = (ImageView) convertView.findViewById(R.id.iv_home_gvitem_red_state3);
			holder.rankNumber3 = (TextView) convertView.findViewById(R.id.tv_home_gvitem_rank_number3);
			
			// Layout params are set only when a row view is first inflated; recycled rows keep
			// them.
			holder.avatarFrame1.setLayoutParams(itemParams);
			holder.avatarFrame2.setLayoutParams(spacedParams);
			holder.avatarFrame3.setLayoutParams(spacedParams);
			convertView.setTag(holder);
		} else {
			holder = (GridViewHolder) convertView.getTag();
		}

		// Row n covers list indices 3n, 3n+1 and 3n+2; e.g. row 2 starts at index 6.
		int p = position*3;
		PersonInfo p1, p2, p3;
		// Slots past the end of the list are set to GONE, which also hides a recycled row's
		// earlier person. In the last row of a 7-person list, only slot 1 (index 6) is shown.
		if (p < persons.size()) {
			p1 = persons.get(p);
			imageLoader.displayImage(p1.getRoomCover(), holder.avatar1);
			holder.rankNumber1.setText(p1.getRoomName());
			holder.avatarFrame1.setVisibility(View.VISIBLE);
			// Only states 103 and 104 load a badge. Any other state clears redState1.
			if(p1.getLevel() == 103){
				imageLoader.displayImage(badgeUrl103, holder.redState1);
 			} else if(p1.getLevel() == 104){
 				imageLoader.displayImage(badgeUrl104, holder.redState1);
 			} else {
				holder.redState1.setImageDrawable(null);
 			}
			// The room id is stored as an Integer tag so that ClickListener can unbox it; the same
			// listener object serves every tile.
			holder.avatarFrame1.setTag(Integer.valueOf(p1.getRoomId()));
			holder.avatarFrame1.setOnClickListener(clickListener);
		} else {
			holder.avatarFrame1.setVisibility(View.GONE);
		}

		// Same steps as slot 1, applied to the middle tile at index p+1.
		if (p+1 < persons.size()) {
			p2 = persons.get(p+1);
			imageLoader.displayImage(p2.getRoomCover(), holder.avatar2);
			holder.rankNumber2.setText(p2.getRoomName());
			holder.avatarFrame2.setVisibility(View.VISIBLE);
			if(p2.getLevel() == 103){
				imageLoader.displayImage(badgeUrl103, holder.redState2);
 			} else if(p2.getLevel() == 104){
 				imageLoader.displayImage(badgeUrl104, holder.redState2);
 			} else {
				holder.redState2.setImageDrawable(null);
 			}
			holder.avatarFrame2.setTag(Integer.valueOf(p2.getRoomId()));
			holder.avatarFrame2.setOnClickListener(clickListener);
		} else {
			holder.avatarFrame2.setVisibility(View.GONE);
		}

		// Same steps again for the third tile at index p+2.
		if (p+2 < persons.size()) {
			p3 = persons.get(p+2);
			imageLoader.displayImage(p3.getRoomCover(), holder.avatar3);
			holder.rankNumber3.setText(p3.getRoomName());
			holder.avatarFrame3.setVisibility(View.VISIBLE);
			if(p3.getLevel() == 103){
				imageLoader.displayImage(badgeUrl103, holder.redState3);
 			} else if(p3.getLevel() == 104){
 				imageLoader.displayImage(badgeUrl104, holder.redState3);
 			} else {
				holder.redState3.setImageDrawable(null);
 			}
			holder.avatarFrame3.setTag(Integer.valueOf(p3.getRoomId()));
			holder.avatarFrame3.setOnClickListener(clickListener);
		} else {
			holder.avatarFrame3.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// The cast relies on the tag set in getView; only tiles that were shown at least once
			// get both the tag and this listener.
			int userId = (Integer) v.getTag();
			Intent intent = new Intent(context, CardActivity.class);
			intent.putExtra("id", userId);
			context.startActivity(intent);
		}

	}

	/**
	 * Holds the views of one row's three tiles so that recycled rows skip the findViewById
	 * lookups.
	 */
	private class GridViewHolder {
		ImageView avatar1, avatar2, avatar3;
		ImageView redState1, redState2, redState3;
		FrameLayout avatarFrame1, avatarFrame2, avatarFrame3;
		TextView rankNumber1, rankNumber2, rankNumber3;
	}
}
