/*
 * Shows a list of ImageCard ranks, each row with an image and a description, and highlights the
 * row whose id equals the level given to setCurrentLevel. Both setters only store values and
 * neither calls notifyDataSetChanged, so the caller must refresh the list for a new level or a new
 * list to appear.
 */
package com.alsania.adapter;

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
import com.alsania.model.ImageCard;

import java.util.List;

public class LevelRankAdapter extends BaseAdapter {

	private Context context;
	private List<ImageCard> rankItems;
	private int currentLevel;
	ImageLoader imageLoader;

	public LevelRankAdapter(Context context, List<ImageCard> rankItems) {
		super();
		this.context = context;
		this.rankItems = rankItems;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	public void setCurrentLevel(int level){
		this.currentLevel = level;
	}

	public void setRankItems(List<ImageCard> rankItems) {
		this.rankItems = rankItems;
	}
	

	@Override
	public int getCount() {
		// A null list yields 0 rows rather than an exception.
		if (rankItems != null && rankItems.size() > 0) {
			return rankItems.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return rankItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against the parent with attachToRoot false keeps the layout's own layout
			// params without adding the row to the list.
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_item, parent, false);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.ll_level);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_rank);
			holder.description = (TextView) convertView.findViewById(R.id.tv_rank_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageCard rank = rankItems.get(position);
		
		holder.description.setText(rank.getDescription());
		imageLoader.displayImage(rank.getImage(), holder.icon);
		
		// The highlight follows the rank id, not the position. Resource 0 clears the background,
		// so a recycled row that was highlighted loses it.
		if(rank.getId() == currentLevel) {
			holder.layout.setBackgroundResource(R.drawable.my_level);
		} else {
			holder.layout.setBackgroundResource(0);
		}

		return convertView;
	}

	
	private class ViewHolder {
		LinearLayout layout;
		ImageView icon;
		TextView description;
	}
}
