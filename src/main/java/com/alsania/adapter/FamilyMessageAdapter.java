/*
 * Shows family join requests in a list, binding each FamilyMessage to a recycled row of avatar,
 * nickname, request text, date and an action button. getView reuses the row's ViewHolder tag, then
 * sets each field from the message at that position. A pending message (status 0) gets an agree
 * button that passes the message id back to the owning FamilyMessageActivity through
 * deleteMessage. Tapping an avatar opens CardActivity for that user.
 */
package com.alsania.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.FamilyMessage;
import com.alsania.ui.CardActivity;
import com.alsania.ui.family.FamilyMessageActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FamilyMessageAdapter extends BaseAdapter{
	private FamilyMessageActivity activity;
	private List<FamilyMessage> items = new ArrayList<FamilyMessage>();
	private ImageLoader imageLoader;
	
	public FamilyMessageAdapter(FamilyMessageActivity activity, List<FamilyMessage> itemList) {
		this.activity = activity;
		// The caller's list is kept by reference and replaces the empty default; a null list makes
		// getCount report 0.
		this.items = itemList;
		this.imageLoader = ImageLoader.getInstance(activity);
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the FamilyMessage, so code that needs the message
		// must index the list itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(activity, R.layout.family_message_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.content = (TextView)convertView.findViewById(R.id.tv_text);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final FamilyMessage item = items.get(position);
		
		imageLoader.displayImage(item.getAvatar(), holder.avatar);
		// A fresh listener is bound on every call, so a recycled avatar opens the card of the user
		// now shown, not the one it held before.
		holder.avatar.setOnClickListener(new AvatarClickListener(item.getUid()));
		holder.nickname.setText(item.getNickname());
		holder.content.setText(activity.getString(R.string.ask_into_family) + item.getContent());
		// 时间以秒为单位
		Date date = new Date(item.getTime() * 1000L);
		// The 1000L above keeps the multiplication in long arithmetic, so 1,500,000,000 seconds
		// becomes 1,500,000,000,000 ms without wrapping; this pattern keeps only year-month-day in
		// the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String time = format.format(date);
		holder.date.setText(time);
		// Statuses other than 0 and 1 change nothing here, so the button keeps whatever text,
		// colour and listener the recycled row had.
		if (item.getStatus() == 0) {
			holder.actionButton.setText(R.string.agree);
			holder.actionButton.setTextColor(Color.WHITE);
			holder.actionButton.setBackgroundResource(R.drawable.getgold_enabled);
			holder.actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.deleteMessage(item.getId());				
				}
			});
		} else if (item.getStatus() == 1) {
			holder.actionButton.setText(R.string.has_in);
			holder.actionButton.setTextColor(Color.BLACK);
			holder.actionButton.setBackgroundResource(R.drawable.getgold_unenabled);
			// Clearing the listener matters on recycled rows, whose button may still carry an
			// agree handler for another message.
			holder.actionButton.setOnClickListener(null);
		}
		
		// Removes any long-click handler a recycled row may carry, so rows respond only to taps on
		// their avatar and button.
		convertView.setOnLongClickListener(null);
		
		return convertView;
	}
	
	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView content;
		TextView date;
		Button actionButton;
		
	}
	
	private class AvatarClickListener implements View.OnClickListener{
		int userId;
		public AvatarClickListener(int userId) {
			this.userId = userId;
		}
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(activity, CardActivity.class);
			intent.putExtra("id", userId);
			activity.startActivity(intent);
		}
	}
}
