/*
 * Lists praise notifications. Each one is a UserProfile whose type picks the row form: type 1 is a
 * praised photo with an optional audio duration, and type 5 is a praised video with a play icon.
 * The avatar and the thanks button share NotificationClickListener, which opens the profile card
 * or a chat depending on which view was tapped. The media thumbnail gets MediaClickListener, which
 * opens a one-photo viewer through ItemCache or the video player. The sender's id, avatar and
 * nickname are read from roomId, roomCover and roomName.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.MediaInfo;
import com.alsania.model.UserProfile;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ItemCache;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PraiseNotificationAdapter extends BaseAdapter {

	private Context context;
	private List<UserProfile> items;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	public PraiseNotificationAdapter(Context context, List<UserProfile> items) {
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.parise_notification_cell,
					null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_parise_notification_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_name);
			holder.datelineView = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_dateline);
			holder.durationView = (TextView) convertView
					.findViewById(R.id.tv_audio_time);
			holder.photoView = (ImageView) convertView
					.findViewById(R.id.iv_parise_notification_photo);
			holder.statementsView = (TextView) convertView
					.findViewById(R.id.tv_parise_notification_statements);
			holder.thanksButton = (Button) convertView
					.findViewById(R.id.bt_parise_back_thanks);
			holder.videoPlayView = (ImageView) convertView.findViewById(R.id.iv_parise_notification_video_play);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Duration is hidden by default so a recycled row does not show a stale value. Type 1
		// turns it back on only when there is audio.
		holder.durationView.setVisibility(View.GONE);
		if (items != null && items.size() > 0) {
			if (position < items.size()) {
				UserProfile item = items.get(position);
				if(item.getType() == 1){
					holder.videoPlayView.setVisibility(View.GONE);
					imageLoader.displayImage(item.getRoomCover(), holder.avatarView);
					holder.nameView.setText(item.getRoomName());
					// A non-empty audio URL shows the duration followed by a double quote, e.g.
					// duration 12 shows 12".
					if(!TextUtils.isEmpty(item.getDetail().getAudioUrl())){
						holder.durationView.setVisibility(View.VISIBLE);
						holder.durationView.setText(item.getDetail().getDuration()+"\"");
					}else{
						holder.durationView.setVisibility(View.GONE);
					}
					holder.statementsView.setText(R.string.parise_photo);
					holder.datelineView.setText(Utils.formatTime(item.getDateline()));
					imageLoader.displayImage(item.getDetail().getUrl(), holder.photoView);
					holder.photoView.setOnClickListener(new MediaClickListener(item));
				}else if(item.getType() == 5){
					holder.videoPlayView.setVisibility(View.VISIBLE);
					imageLoader.displayImage(item.getRoomCover(), holder.avatarView);
					holder.nameView.setText(item.getRoomName());
					holder.statementsView.setText(R.string.parise_video);
					holder.datelineView.setText(Utils.formatTime(item.getDateline()));
					imageLoader.displayImage(item.getVideoImage(), holder.photoView);
					holder.photoView.setOnClickListener(new MediaClickListener(item));
				}
				// The same listener class serves both views; on click it tells them apart by view
				// id.
				holder.thanksButton.setOnClickListener(new NotificationClickListener(item));
				holder.avatarView.setOnClickListener(new NotificationClickListener(item));
			}
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView datelineView;
		private TextView durationView;
		private TextView statementsView;
		private ImageView photoView;
		private Button thanksButton;
		private ImageView videoPlayView;
	}
	
	private class NotificationClickListener implements View.OnClickListener{
		
		private UserProfile item;
		
		public NotificationClickListener(UserProfile item){
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Dispatch is by the clicked view's id, so a view with any other id does nothing.
			switch(v.getId()){
			case R.id.iv_parise_notification_avatar:
				Intent intent = new Intent();
				intent.setClass(context, CardActivity.class);
				intent.putExtra("id", item.getRoomId());
				context.startActivity(intent);
				break;
			case R.id.bt_parise_back_thanks:
				intent = new Intent(context, ChatActivity.class);
				// Opens a chat with the sender: id, avatar and nickname come from the room fields,
				// and onlineCount is sent as the "f_gender" extra.
				intent.putExtra("fuid", item.getRoomId());
				intent.putExtra("favatar", item.getRoomCover());
				intent.putExtra("fnickname", item.getRoomName());
				intent.putExtra("f_gender", item.getOnlineCount());
				context.startActivity(intent);
				break;
			}
		}
		
	}
	
	private class MediaClickListener implements View.OnClickListener{
		
		private UserProfile item;
		private int userId;
		
		public MediaClickListener(UserProfile item){
			this.item = item;
			// Reads the current user id each time a listener is created, which happens on every
			// bind.
			userId = AppPrefs.getUserInfo(context).getUserId();
		}

		@Override
		public void onClick(View v) {
			switch(item.getType()){
			case 1:
				// Type 1 puts the single photo into ItemCache and opens PhotoScrollActivity at
				// index 0. The phototype extra is 1 when the photo belongs to the current user and
				// 2 otherwise, and relation is always 3.
				List<AlbumPhoto> albumPhotos = new ArrayList<AlbumPhoto>();
				albumPhotos.add(item.getDetail());
				ItemCache.setItems(albumPhotos);
				Intent intent = new Intent();
				intent.setClass(context, PhotoScrollActivity.class);
				intent.putExtra("index", 0);
				if (userId == item.getDetail().getUserId()) {
					intent.putExtra("phototype", 1);// 自己
				} else {
					intent.putExtra("phototype", 2);
				}
				intent.putExtra("relation", 3);
				intent.putExtra("fnickname", item.getDetail().getNickname());
				intent.putExtra("fuid", item.getDetail().getUserId());
				intent.putExtra("favatar",item.getDetail().getAvatar());
				intent.putExtra("gender",item.getDetail().getGender());
				context.startActivity(intent);
				break;
			case 5:
				MediaInfo info = new MediaInfo();
				info.setThumbUrl(item.getVideoImage());
				info.setNote(item.getDetail().getDisplayNote());
				info.setActionId(item.getDetail().getActionId());
				info.setPraiseCount(item.getDetail().getPraiseCount());
				info.setCommentCount(item.getDetail().getCommentCount());
				info.setMediaId(item.getVideoId());
				// Type 5 opens PlayerActivity with the video id and the detail's user id as
				// extras.
				intent = new Intent(context, PlayerActivity.class);
				intent.putExtra("videoId", item.getVideoId());
				intent.putExtra("userId", item.getDetail().getUserId());
				context.startActivity(intent);
				break;
			}
		}
		
	}
}
