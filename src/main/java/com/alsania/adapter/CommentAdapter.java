/*
 * Shows comments on photos (type 1) and videos (type 5) as list rows with the author avatar, a "to
 * (target) say content" line, a thumbnail, and the audio duration when the comment has audio. A
 * tap on the avatar opens the author's card. A tap on the thumbnail goes through
 * CommentItemClickListener to the video player or to a one-photo PhotoScrollActivity. A tap on the
 * row body opens a bottom dialog offering reply, delete (only when the current user owns the
 * commented item) and cancel. currentUserId is read once in the constructor and compared with each
 * comment's owner uid, both for that delete choice and for the photo view type.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.Comment2;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.CardActivity;
import com.alsania.ui.ItemCache;
import com.alsania.ui.PhotoScrollActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.ui.notificationbox.DiscussNotificationAcitvity;
import com.alsania.ui.photo.AddPhotoCommentActivity;
import com.alsania.utils.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

	private Activity activity;
	private List<Comment2> comments;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	
	/**
	 * Read once from AppPrefs at construction. It decides the phototype extra and whether the
	 * delete button is offered.
	 */
	private int currentUserId;
	
	public CommentAdapter(Activity activity, List<Comment2> comments) {
		super();
		this.activity = activity;
		this.comments = comments;
		
		imageLoader = ImageLoader.getInstance(this.activity);
		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentUserId = AppPrefs.getUserInfo(activity).getUserId();
	}
	/**
	 * Kept in a field so the button listeners can cancel it. Each showCommentDialog call replaces
	 * it with a new dialog.
	 */
	private Dialog dialog;
	/**
	 * type picks which id a reply carries: 1 passes photoId, 5 passes videoId, and any other type
	 * passes -1. When isMyComment is false the delete button is hidden.
	 */
	private void showCommentDialog(final int type, final int videoId, final int commentId, final int photoId, final int userId,final String nickname,
			boolean isMyComment) {

		dialog = new Dialog(activity, R.style.dialog);

		View view = LayoutInflater.from(activity).inflate(
				R.layout.discuss_dialog, null);
		Button btnReply = (Button) view.findViewById(R.id.btn_one);
		Button btnDelete = (Button) view.findViewById(R.id.btn_two);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);

		if(!isMyComment){
			btnDelete.setVisibility(View.GONE);
		}

	    dialog.setContentView(view);
	    dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);//宽度铺满，高度自适应

		dialog. getWindow().setGravity(Gravity.BOTTOM);//显示在底部
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		
		dialog.setCanceledOnTouchOutside(true);
        
		dialog.show();
		
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 继续回复
				dialog.cancel();
				// For example, type 5 with videoId 42 sends pid 42, while type 3 leaves pid at -1.
				int picId = -1;
				if(type == 1){
					picId = photoId;
				}else if(type == 5){
					picId = videoId;
				}
				Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
				intent.putExtra("pid", picId);
				// Both fuid and buid receive the comment author's id, and bnickname receives the
				// author's name.
				intent.putExtra("fuid", userId);
				intent.putExtra("buid", userId);
				intent.putExtra("bnickname", nickname);
				activity.startActivity(intent);
			}
		});
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 删除评论内容
				dialog.cancel();
				
				// A photo comment sends only comment_id. The type key is added just for type 5.
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				
				params.put("comment_id", commentId);
				if(type == 5){
					// 删除视频评论
					params.put("type", 1);//视频是1
				}
				// The request is queued by the host activity, so the delete path needs the
				// activity to be a DiscussNotificationAcitvity or the cast throws
				// ClassCastException.
				ServiceRequest request = new ServiceRequest(10065, params);
				((DiscussNotificationAcitvity) activity).addTask(request,activity);
				
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 取消操作
				dialog.cancel();
			}
		});
	
	}
	/**
	 * Starts the player for the commented video, keyed by video id and the video owner's uid.
	 */
	private void openVideo(Comment2 item) {
		Intent intent = new Intent(activity, PlayerActivity.class);
		intent.putExtra("videoId", item.getVideoId());
		intent.putExtra("userId", item.getOwnerUid());
		activity.startActivity(intent);
	}
	/**
	 * Copies the commented photo's fields into one AlbumPhoto and stores a single-item list in
	 * ItemCache. Index 0 then refers to that one item.
	 */
	private void openPhotos(Comment2 item) {
		List<AlbumPhoto> itemArray = new ArrayList<AlbumPhoto>();
		AlbumPhoto albumPhoto = new AlbumPhoto();
		albumPhoto.setUserId(item.getOwnerUid());
		albumPhoto.setNickname(item.getOwnerNickname());
		albumPhoto.setUrl(item.getPhotoUrl());
		albumPhoto.setBigUrl(item.getPhotoBigUrl());
		albumPhoto.setPhotoId(item.getPhotoId());
		albumPhoto.setPraiseCount(item.getPraiseNum());
		albumPhoto.setCommentCount(item.getCommentNum());
		albumPhoto.setGender(item.getOwnerGender());
		// The comment's isPraise value is stored as the photo's action id.
		albumPhoto.setActionId(item.getIsPraise());
		
		albumPhoto.setAudioUrl(item.getAudioUrl());
		albumPhoto.setDuration(item.getDuration());
		albumPhoto.setNote(item.getNote());
		albumPhoto.setTags(item.getTags());
		itemArray.add(albumPhoto);
		
		ItemCache.setItems(itemArray);
		
		Intent intent = new Intent();
		intent.setClass(activity, PhotoScrollActivity.class);
		intent.putExtra("index", 0);
		// phototype is 1 when the current user owns the photo and 2 otherwise, while relation is
		// always 3.
		if (currentUserId == item.getOwnerUid()) {
			intent.putExtra("phototype", 1);
		} else {
			intent.putExtra("phototype", 2);
		}
		intent.putExtra("relation", 3);
		intent.putExtra("fnickname", albumPhoto.getNickname());
		intent.putExtra("fuid", albumPhoto.getUserId());
		// 照片主人的性别
		intent.putExtra("gender", albumPhoto.getGender());
		// 照片主人的头像
		intent.putExtra("favatar", albumPhoto.getAvatar());
		activity.startActivity(intent);
		
	}
	/**
	 * Replaces the list and redraws. The list must be non-null, since getCount and getView call
	 * into it.
	 */
	public void setComments(List<Comment2> comments){
		this.comments = comments;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CommentHolder holder = null;
		if (convertView == null) {
			holder = new CommentHolder();
			// Inflated with a null parent, so the row's layout parameters come from the ListView
			// rather than from the layout root.
			convertView = inflater.inflate(R.layout.comment_list_item, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_notification_comment_avatar);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tv_notification_comment_nickname);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_notification_comment_content);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.iv_notification_comment_item_photo);
			
			holder.audioTime = (TextView) convertView.findViewById(R.id.tv_audio_time);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.linearLayout3);
			holder.priceTip = (TextView) convertView
					.findViewById(R.id.tv_comment_pricrible);
			holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_comment_notification_video_play);
			convertView.setTag(holder);
		} else {
			holder = (CommentHolder) convertView.getTag();
		}
		final Comment2 comment = comments.get(position);
		// Both branches set visibility because a recycled row keeps the previous comment's state.
		// A duration of 12 shows as 12".
		if(!TextUtils.isEmpty(comment.getAudioUrl())){
			holder.audioTime.setVisibility(View.VISIBLE);
			holder.audioTime.setText(comment.getDuration()+"\"");
		}else{
			holder.audioTime.setVisibility(View.GONE);
		}
		// Reset on every bind and turned on only in the type 5 branch, so a row recycled from a
		// video comment loses the icon.
		holder.videoIcon.setVisibility(View.GONE);
		// A fresh listener is created on each bind and captures this row's comment, so a recycled
		// view opens the right author's card.
		holder.avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(activity, CardActivity.class);
				Bundle b = new Bundle();
				b.putInt("id", comment.getAuthorUid());
				intent.putExtras(b);
				activity.startActivity(intent);
			}
		});
		if (comment.getType() == 1) {// 照片评论

			imageLoader.displayImage(comment.getAuthorAvatar(), holder.avatar);
			
			holder.priceTip.setText(R.string.discuss_photo);
			// comments.get(position) is the same object as comment, so the photo branch reads the
			// same data as the video branch.
			holder.nickname.setText(comments.get(position)
					.getAuthorNickname());
			// This builds discuss_to + "(" + target nickname + ")" + say + content as one string.
			holder.content.setText(activity.getString(R.string.discuss_to) + "("
					+ comments.get(position).getTargetNickname() + ")"
					+ activity.getString(R.string.say)
					+ comments.get(position).getContent());
			imageLoader.displayImage(comments.get(position).getPhotoUrl(),
					holder.photo);
			holder.photo.setOnClickListener(new CommentItemClickListener(comment));
		} else if (comment.getType() == 5) {// 视频评论
			holder.videoIcon.setVisibility(View.VISIBLE);
			holder.priceTip.setText(R.string.discuss_video);
			imageLoader.displayImage(comment.getAuthorAvatar(), holder.avatar);
			holder.nickname.setText(comment.getAuthorNickname());
			holder.content.setText(activity.getString(R.string.discuss_to) + "("
					+ comment.getTargetNickname() + ")"
					+ activity.getString(R.string.say) + comment.getContent());
			imageLoader.displayImage(comment.getVideoImage(), holder.photo);
			holder.photo.setOnClickListener(new CommentItemClickListener(comment));
		}

		// The two branches differ only in the last argument. Owning the commented photo or video
		// lets the user delete any comment on it, not only their own.
		if(currentUserId ==comment.getOwnerUid()){
			holder.container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCommentDialog(comment.getType(),comment.getVideoId(), comment.getCommentId(),comment.getPhotoId(),comment.getAuthorUid(),comment.getAuthorNickname(),true);
				}
			});
		}else{
			holder.container.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showCommentDialog(comment.getType(),comment.getVideoId(), comment.getCommentId(),comment.getPhotoId(),comment.getAuthorUid(),comment.getAuthorNickname(),false);
					
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Holds the row's child views in its tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	private class CommentHolder {
		TextView nickname;
		TextView content;
		ImageView avatar;
		ImageView photo;
		LinearLayout container;
		TextView priceTip;
		TextView audioTime;
		ImageView videoIcon;
	}

	/**
	 * Created once per bind with that row's comment. Type 5 opens the video, type 1 opens the
	 * photo, and any other type does nothing.
	 */
	class CommentItemClickListener implements View.OnClickListener {
		
		private Comment2 item;

		public CommentItemClickListener(Comment2 item) {
			this.item = item;
		}
		
		@Override
		public void onClick(View v) {
			
			switch (item.getType()) {
				case 5:
					openVideo(item);
					
					break;
	
				case 1:
					openPhotos(item);
					break;
			}
		}
	}

}
