/*
 * Binds NotificationItem rows for gift and album notifications, with the mode field choosing which
 * of four row variants to show. getView reuses a GiftViewHolder and sets the common avatar,
 * nickname, time and text. It then toggles, per mode, the media thumbnail, audio length, video
 * tag, gift image and action button. Each clickable view carries its NotificationItem under the
 * R.id.bt_all tag key, and one shared listener reads it back and picks a target activity from the
 * view id and the current mode. setMode should run before rows are bound, since mode is read both
 * while binding and when clicks arrive.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.NotificationItem;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GiftActivity;
import com.alsania.ui.ItemCache;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 赠送礼物、收到礼物Adapter
 */
public class GiftAttentionAdapter extends BaseAdapter {

	private List<NotificationItem> items;
	private Context context;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * 0 matches no case in getView, so only the common fields are bound and the mode-specific
	 * views keep their layout or recycled state.
	 */
	private int mode = 0;
	private int selfId;
	
	public GiftAttentionAdapter(Context context,
			List<NotificationItem> items) 
	{
		this.context = context;
		this.items = items;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once at construction; openPhotoScroll compares it with the photo owner.
		selfId = AppPrefs.getUserInfo(context).getUserId();
		
	}
	
	public void setMode(int mode) {
		this.mode = mode;	
	}
	
	/**
	 * Replaces the list reference and asks the list view to rebind its rows.
	 */
	public void setItems(List<NotificationItem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// items must be non-null here; there is no null check.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GiftViewHolder vh;
		if (convertView == null) {
			vh = new GiftViewHolder();
			convertView = inflater.inflate(R.layout.myattention_gift_list_item,
					null);
			vh.avatar = (ImageView) convertView
					.findViewById(R.id.iv_notification_attention_item_myavatar);
			vh.nickname = (TextView) convertView
					.findViewById(R.id.tv_notification_attention_item_nickname);
			
			vh.time = (TextView) convertView.findViewById(R.id.tv_notification_attention_item_time);
			
			vh.content1 = (TextView) convertView.findViewById(R.id.tv_notification_content_str1);
	        vh.heraAvatar = (ImageView) convertView.findViewById(R.id.iv_notification_attention_item_heravatar);
	        
	        vh.content2 = (TextView) convertView.findViewById(R.id.tv_notification_content_str2);
	        vh.audioTime = (TextView) convertView.findViewById(R.id.tv_audio_time);
	        vh.heraGift = (ImageView) convertView.findViewById(R.id.iv_notification_attention_item_hergift);
	        vh.videoTag = (ImageView) convertView.findViewById(R.id.iv_video_tag);
	        vh.actionButton = (Button) convertView.findViewById(R.id.btn_action);
	        vh.rowLayout = (RelativeLayout)convertView.findViewById(R.id.rl_iv1);
			convertView.setTag(vh);
		} else {
			vh = (GiftViewHolder) convertView.getTag();
		}
		
		final NotificationItem item = items.get(position);
		// Reset here because a recycled row may have shown a video; case 1 turns the tag back on
		// for videos.
		vh.videoTag.setVisibility(View.GONE);
		imageLoader.displayImage(item.getAvatar(),vh.avatar);
		vh.nickname.setText(item.getNickname());
		// getTime is used directly as milliseconds here.
		vh.time.setText(Utils.formatTime(new Date(item.getTime())));
		// The item rides on the view under the R.id.bt_all key, so the shared clickListener can
		// recover it without a position.
		vh.avatar.setTag(R.id.bt_all, item);
		vh.rowLayout.setTag(R.id.bt_all, item);
		vh.avatar.setOnClickListener(clickListener);
		vh.content1.setText(item.getContent());
		switch (mode) {
		case 1:
			vh.heraGift.setVisibility(View.GONE);
			vh.actionButton.setVisibility(View.GONE);
			vh.content2.setVisibility(View.GONE);
			vh.rowLayout.setVisibility(View.VISIBLE);
			// Type 5 marks a video: the thumbnail gets the video tag and the row later opens the
			// player through openVideo.
			if (item.getType() == 5) {
				vh.audioTime.setVisibility(View.GONE);
				vh.videoTag.setVisibility(View.VISIBLE);  //视频标签显示
				//相册图片
				imageLoader.displayImage(item.getImageUrl(), vh.heraAvatar);
				vh.rowLayout.setOnClickListener(clickListener);
			} else {
				if (!TextUtils.isEmpty(item.getAudioUrl())) {
					vh.audioTime.setVisibility(View.VISIBLE);
					// The duration is shown with a trailing double quote, e.g. 12 becomes 12".
					vh.audioTime.setText(item.getDuration() + "\"");
				} else {
					vh.audioTime.setVisibility(View.GONE);
				}
				vh.videoTag.setVisibility(View.GONE);
				imageLoader.displayImage(item.getImageUrl(),vh.heraAvatar);
				vh.rowLayout.setOnClickListener(clickListener);
			}
			break;
		case 2:
			vh.audioTime.setVisibility(View.GONE);
			vh.heraGift.setVisibility(View.VISIBLE);
			vh.actionButton.setVisibility(View.VISIBLE);
			vh.rowLayout.setVisibility(View.VISIBLE);
			vh.content2.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getTargetAvatar(),vh.heraAvatar);
			vh.actionButton.setText(R.string.i_give_too);
			vh.rowLayout.setOnClickListener(clickListener);
			
			vh.content2.setText(item.getSubContent());
			imageLoader.displayImage(item.getImageUrl(),vh.heraGift);
			vh.actionButton.setTag(R.id.bt_all, item);
			// In the listener, btn_action opens the gift list for the row's target user.
			vh.actionButton.setOnClickListener(clickListener);
			break;
		case 3:	
			vh.audioTime.setVisibility(View.GONE);
			vh.actionButton.setVisibility(View.GONE);
			vh.heraGift.setVisibility(View.GONE);
			vh.content2.setVisibility(View.GONE);
			vh.rowLayout.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getTargetAvatar(),vh.heraAvatar);
			vh.rowLayout.setOnClickListener(clickListener);
			break;
			
		// Only the button shows; the row holding the target avatar is GONE, so rl_iv1 clicks
		// cannot occur in this mode.
		case 4:
			vh.heraGift.setVisibility(View.GONE);
			vh.actionButton.setVisibility(View.VISIBLE);
			vh.rowLayout.setVisibility(View.GONE);
			vh.content2.setVisibility(View.GONE);
			vh.actionButton.setText(R.string.congratulate_ta);
			
			vh.actionButton.setTag(R.id.bt_all, item);
			vh.actionButton.setOnClickListener(clickListener);
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Starts PlayerActivity with the item's media id as the video, its user id, and currentType
	 * 15.
	 */
	private void openVideo(NotificationItem item) {
		Intent intent = new Intent(context, PlayerActivity.class);
		intent.putExtra("videoId", item.getMediaId());
		intent.putExtra("userId", item.getUserId());
		intent.putExtra("currentType", 15);
		context.startActivity(intent);
	}
	private void openPhotoScroll(NotificationItem item) {
		// Rebuilds the notification as a one-photo album so the photo viewer can show that photo
		// alone.
		List<AlbumPhoto> list = new ArrayList<AlbumPhoto>();
		AlbumPhoto photo = new AlbumPhoto();
		photo.setUserId(item.getOwnerId());
		photo.setNickname(item.getOwnerNickname());
		photo.setUrl(item.getImageUrl());
		photo.setBigUrl(item.getBigImageUrl());

		photo.setPhotoId(item.getMediaId());
		photo.setCreatedAt(new Date(item.getTime()));
		photo.setPraiseCount(item.getPraiseCount());
		photo.setCommentCount(item.getCommentCount());
		photo.setGender(item.getGender());
		photo.setActionId(item.getActionId());
		photo.setAudioUrl(item.getAudioUrl());
		photo.setNote(item.getNote());
		photo.setDuration(item.getDuration());
		list.add(photo);
		// ItemCache is filled before the activity starts, and index 0 below points at its only
		// entry.
		ItemCache.setItems(list);

		Intent intent = new Intent();
		intent.setClass(context, PhotoScrollActivity.class);
		intent.putExtra("index", 0);

		// E.g. selfId 42 and owner 42 give phototype 1; any other owner gives 2.
		if (selfId == item.getOwnerId()) {
			intent.putExtra("phototype", 1);
		} else {
			intent.putExtra("phototype", 2);
		}

		intent.putExtra("relation", 3);
		intent.putExtra("fnickname", photo.getNickname());
		intent.putExtra("fuid", photo.getUserId());
		intent.putExtra("gender", photo.getGender());
		intent.putExtra("currentType", 6);
		context.startActivity(intent);
	}
	
	/**
	 * Created once per adapter and shared by all rows; each view it is attached to has its item
	 * tagged under R.id.bt_all first in getView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			NotificationItem item = (NotificationItem) v.getTag(R.id.bt_all);
			Intent intent = null;
			Bundle bundle = null;
			switch(v.getId()) {
			// Mode 4 opens a chat with the item's sender, mode 2 opens the gift list for the
			// target user, and other modes do nothing.
			case R.id.btn_action:
				if (mode == 4) {
					Intent intentChat = new Intent(context, ChatActivity.class);
					intentChat.putExtra("fuid", item.getUserId());
					intentChat.putExtra("favatar", item.getAvatar());
					intentChat.putExtra("f_gender", item.getGender());
					
					intentChat.putExtra("fnickname", item.getNickname());
					context.startActivity(intentChat);
				} else if (mode == 2) {
					Intent intentGift = new Intent(context, GiftActivity.class);
					intentGift.putExtra("fuid", item.getTargetUserId());
					context.startActivity(intentGift);
				}
				break;
			case R.id.iv_notification_attention_item_myavatar:
				intent = new Intent();
				intent.setClass(context, CardActivity.class);
				bundle = new Bundle();
				bundle.putInt("id", item.getUserId());
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case R.id.rl_iv1://点击预览图片/视频或进入个人名片
				// Mode 1 previews the media itself; modes 2 and 3 both open the target user's
				// card.
				switch(mode){
				case 1:
					if(item.getType() == 5){
						openVideo(item);
					}else{
						openPhotoScroll(item);
					}
					break;
				case 2:
					intent = new Intent();
					intent.setClass(context, CardActivity.class);
					bundle = new Bundle();
					bundle.putInt("id",  item.getTargetUserId());
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				case 3:
					intent = new Intent();
					intent.setClass(context, CardActivity.class);
					bundle = new Bundle();
					bundle.putInt("id",  item.getTargetUserId());
					intent.putExtras(bundle);
					context.startActivity(intent);
					break;
				}
				break;
			}
		}
	};
	
	/**
	 * Caches the row's views so each is looked up only when the row is first inflated.
	 */
	private class GiftViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView time;
		TextView content1;
		ImageView heraAvatar;
		TextView content2;
		ImageView heraGift;
		TextView audioTime;
		ImageView videoTag;
		RelativeLayout rowLayout;
		Button actionButton;
				
	}

}
