/*
 * Fills one grid page of special emoji cells. getView inflates or reuses a cell with a cached
 * ViewHolder, loads the image whose URL is the NameValue's name, and attaches a click listener
 * bound to that entry. A click hands the entry and the ActivityInfo to the chat fragment's
 * appendEmojiText, unless Utils.isFastDoubleClick() reports a rapid repeat.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.ActivityInfo;
import com.alsania.show.model.NameValue;
import com.alsania.utils.Utils;

import java.util.List;

public class SpecialEmojiAdapter extends BaseAdapter {
	private List<NameValue> items;
	private Context context;
	private LayoutInflater inflater;
	private ShowChatFragment callback;
	private ImageLoader imageLoader;
	private GridView gridView;
	private ActivityInfo showContext;

	public SpecialEmojiAdapter(List<NameValue> items, ActivityInfo showContext, Context context, ShowChatFragment callback, GridView gridView) {
		this.items = items;
		this.context = context;
		this.callback = callback;
		this.gridView = gridView;
		this.showContext = showContext;
		imageLoader = ImageLoader.getInstance(this.context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty.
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

		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.show_special_emoji_item, null);

			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.iv_gift_item);

			viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.rl_show_special_emoji);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		NameValue item = items.get(position);

		// The entry's name, not its value, is used as the image URL.
		imageLoader.displayImage(item.getName(), viewHolder.image);
		
		// A new listener is made on every bind, so a recycled cell always sends the entry now at
		// its position.
		viewHolder.layout.setOnClickListener(new EmojiClickListener(item));
		
		return convertView;
	}

	/**
	 * Holds one emoji entry and forwards it, together with the adapter's showContext, to the
	 * fragment callback.
	 */
	class EmojiClickListener implements View.OnClickListener {
		
		private NameValue emoji;
		
		public EmojiClickListener(NameValue emoji) {
			this.emoji = emoji;
		}
		@Override
		public void onClick(View v) {
			// Taps that Utils.isFastDoubleClick() flags are dropped, so a quick double tap appends
			// the emoji only once.
			if (!Utils.isFastDoubleClick()) {
				callback.appendEmojiText(emoji, showContext);
			}
		}
		
	}
	
	private class ViewHolder {
		ImageView image;
		RelativeLayout layout;
	}

}
