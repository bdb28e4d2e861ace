/*
 * Shows ActivityDetail entries as fixed-height cells, each with a poster image, a status tag and
 * an optional joined badge. The constructor works out the cell height once from the screen width.
 * getView inflates a cell only when no recycled view is passed in, and keeps its child views in a
 * holder stored as the view's tag. Each call then rebinds the poster, the tag and the badge from
 * the entry at that position.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ActivityDetail;
import com.alsania.utils.DensityUtils;

import java.util.List;

public class ActivityListAdapter2 extends BaseAdapter {
	private List<ActivityDetail> items;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	private int itemHeight;

	// 为1时显示已报名标记
	private int mode = 1;

	/**
	 * Only mode 1 lets getView show the joined badge; any other value hides it. No
	 * notifyDataSetChanged is issued, so the change reaches cells only as they are next bound.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public ActivityListAdapter2(Context context, List<ActivityDetail> _items) {
		this.items = _items;
		imageLoader = ImageLoader.getInstance(context);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Half the display width after taking 6dp off for spacing; for example, a 1080px-wide
		// display where 6dp converts to 18px gives (1080 - 18) / 2 = 531px per cell.
		itemHeight = (manager.getDefaultDisplay().getWidth() - DensityUtils
				.dip2px(context, 6.0F)) / 2;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows rather than an exception.
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the ActivityDetail, so callers of getItem receive an
		// Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActivityCellHolder cellHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_list_cell, null);
			cellHolder = new ActivityCellHolder();
			cellHolder.frame = convertView.findViewById(R.id.frameLayout1);
			cellHolder.poster = (ImageView) convertView
					.findViewById(R.id.iv_activity_poster);
			cellHolder.status = (ImageView) convertView
					.findViewById(R.id.iv_activity_status);
			cellHolder.hasJoin = (ImageView) convertView
					.findViewById(R.id.iv_activity_hasjoin);
			// The height is applied only when a cell is inflated; recycled cells already carry it.
			cellHolder.frame.getLayoutParams().height = itemHeight;
			convertView.setTag(cellHolder);
		} else {
			cellHolder = (ActivityCellHolder) convertView.getTag();
		}
		// A null entry skips all binding, so a recycled cell keeps whatever the previous row put
		// on it.
		ActivityDetail data = this.items.get(position);
		if (data != null) {
			imageLoader.displayImage(data.getImage(), cellHolder.poster,
					R.drawable.larg_image);

			// Status 1 picks one of two tags by join flag; statuses other than 1, 2 or 3 leave the
			// status image unchanged.
			switch (data.getStatus()) {
			case 1:
				if (data.getJoinFlag() == 1) {
					cellHolder.status.setImageResource(R.drawable.will_start_tag);
				} else {
					cellHolder.status.setImageResource(R.drawable.sign_up_tag);
				}
				break;
			case 2:
				cellHolder.status.setImageResource(R.drawable.underway_tag);
				break;
			case 3:
				cellHolder.status.setImageResource(R.drawable.stop_tag);
				break;
			}

			// The badge needs both a positive join id and mode 1; it is set to GONE otherwise, so
			// a recycled cell never keeps a stale badge.
			if (data.getJoinId() > 0 && mode == 1) {
				cellHolder.hasJoin.setVisibility(View.VISIBLE);
			} else {
				cellHolder.hasJoin.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the cell's child views so that recycled cells skip the findViewById lookups.
	 */
	private class ActivityCellHolder {
		private ImageView poster;
		private ImageView status;
		private ImageView hasJoin;
		private View frame;
	}
}
