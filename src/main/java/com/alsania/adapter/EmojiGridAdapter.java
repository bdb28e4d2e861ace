/*
 * Supplies grid cells for the chat emoji panel from the list of StatusResult entries given to the
 * constructor. Each cell is an inflated layout with one image view kept in a tag holder, and
 * getView sets that view's background from the entry's getCode value.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hailang.ui.R;
import com.alsania.model.StatusResult;

import java.util.List;

/**
 * @说明 聊天模块 表情 九宫格的Adapter
 * 
 */
public class EmojiGridAdapter extends BaseAdapter {
	private Context context;
	private List<StatusResult> items;
	private LayoutInflater inflater;

	public EmojiGridAdapter(Context context, List<StatusResult> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class EmojiViewHolder {
		ImageView emojiImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EmojiViewHolder holder;
		// Only a fresh cell is inflated and searched for its image view; a recycled cell reuses
		// the holder stored in its tag.
		if (convertView == null) {
			holder = new EmojiViewHolder();
			convertView = inflater.inflate(
					R.layout.chat_grid_item, null);
			holder.emojiImage = (ImageView) convertView
					.findViewById(R.id.iv_chat_emoji);

			convertView.setTag(holder);
		} else
			holder = (EmojiViewHolder) convertView.getTag();
		// getCode is handed straight to setBackgroundResource, so each entry's code is used as a
		// drawable resource id.
		holder.emojiImage.setBackgroundResource(items.get(position)
				.getCode());
		return convertView;
	}
}
