/*
 * Lists MessageItem notifications, each with an avatar, a nickname, the content, a formatted time
 * and a congratulate button. One click listener serves every row. Each bind stores the row's item
 * in the avatar's tag and the button's tag under the key R.id.ad_list. A click reads the item back
 * and branches on the view id, opening CardActivity from the avatar or ChatActivity from the
 * button.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.MessageItem;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class NotificationAdapter extends BaseAdapter {
	private Context context;
	private List<MessageItem> notifications;
	ImageLoader imageLoader;
	LayoutInflater inflater;

	public NotificationAdapter(Context context, List<MessageItem> notifications) {
		this.context = context;
		this.notifications = notifications;
		this.imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return notifications == null ? 0 : notifications.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotificationViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notifbox_glory_item, null);
			holder = new NotificationViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_glory_notification);
			holder.name = (TextView) convertView.findViewById(R.id.tv_glory_notification_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_glory_desc);
			holder.dateline = (TextView) convertView.findViewById(R.id.tv_glory_notification_dateline);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
			convertView.setTag(holder);
		} else {
			holder = (NotificationViewHolder) convertView.getTag();
		}

		MessageItem item = notifications.get(position);
		imageLoader.displayImage(item.getAvatar(), holder.icon);
		// The item is kept on the view because the listener is shared; tagging it again on every
		// bind keeps a recycled view pointing at its current item.
		holder.icon.setTag(R.id.ad_list, item);
		holder.icon.setOnClickListener(clickListener);
		holder.name.setText(item.getNickname());
		holder.dateline.setText(Utils.formatTime(item.getDateline()));

		holder.desc.setText(item.getContent());
		holder.actionButton.setTag(R.id.ad_list, item);
		holder.actionButton.setOnClickListener(clickListener);
		// The button is shown with the same congratulate text for every item.
		holder.actionButton.setText(R.string.congratulate_ta);
		holder.actionButton.setVisibility(View.VISIBLE);
		return convertView;
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists before getView
	 * can attach it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MessageItem item = (MessageItem) v.getTag(R.id.ad_list);
			switch (v.getId()) {
			case R.id.iv_glory_notification:
				// The profile screen gets the item's fuid under the key id, the same key
				// GloryAdapter uses for a uid.
				Intent intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", item.getFuid());
				context.startActivity(intent);
				break;

			case R.id.btn_action:
				// The chat screen gets the item's fuid, avatar, nickname and gender under the keys
				// fuid, favatar, fnickname and f_gender.
				Intent chat = new Intent(context, ChatActivity.class);
				chat.putExtra("fuid", item.getFuid());
				chat.putExtra("favatar", item.getAvatar());
				chat.putExtra("fnickname", item.getNickname());
				chat.putExtra("f_gender", item.getGender());
				context.startActivity(chat);
				break;
			}
		}
	};

	private class NotificationViewHolder {
		private ImageView icon;
		private TextView name;
		private TextView desc;
		private TextView dateline;
		private Button actionButton;
	}
}
