/*
 * Lists the comments on a photo and offers actions on each one. The actions depend on whether the
 * logged-in user, read once in the constructor, wrote the comment or was its target. getView binds
 * the avatar, name, a "to target said" line with formatted content, and the time. It then wires a
 * tap on that line to one of three dialog modes, and a tap on the row to a reply handler.
 * showCommentDialog builds a bottom dialog whose two buttons, per mode, either queue a
 * ServiceRequest with code 10065 carrying the adapter's type and the comment id through the
 * activity, or start a reply screen. The constructor's type is forwarded into requests and extras,
 * and it decides where a mode-2 reply goes.
 */
package com.alsania.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Comment;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.ui.photo.AddPhotoCommentActivity;
import com.alsania.ui.photo.PhotoCommentsActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class PhotoCommentAdapter extends BaseAdapter {

	private BaseActivity activity;
	private List<Comment> comments;
	private Dialog dialog;
	private int photoId;
	// 相片所有者ID
	private int photoOwnerId;
	/**
	 * Sent as "type" in requests and reply extras. Value 1 makes mode 2 cast the activity to
	 * PlayerActivity.
	 */
	private int type;
	LayoutInflater inflater;
	
	/**
	 * Read once at construction; each row compares the comment's author and target against it.
	 */
	private int currentUserId;
	
	ImageLoader imageLoader;

	public PhotoCommentAdapter(BaseActivity activity, List<Comment> comments, int photoId, int photoOwnerId, int type) {
		this.activity = activity;
		this.comments = comments;
		this.photoOwnerId = photoOwnerId;
		this.photoId = photoId;
		this.type = type;
		imageLoader = ImageLoader.getInstance(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentUserId = AppPrefs.getUserInfo(activity).getUserId();
	}

	@Override
	public int getCount() {
		return comments != null ? comments.size() : 0;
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
		CommentViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent, so the row's root layout params come from the list when it
			// is added.
			convertView = inflater.inflate(
					R.layout.photo_comment_cell, null);
			holder = new CommentViewHolder();
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_photo_comment_cell_avatar);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_name);
			holder.noteView = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_note);
			holder.datelineView = (TextView) convertView
					.findViewById(R.id.tv_photo_comment_dateline);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.ll_photo_comment);
			holder.revertButton = (Button) convertView.findViewById(R.id.btn_photo_comment_revert);
			convertView.setTag(holder);
		} else {
			holder = (CommentViewHolder) convertView.getTag();
		}
		if(comments != null && comments.size() > 0){
			if (position < comments.size()) {
				final Comment comment = comments.get(position);
				imageLoader.displayImage(comment.getAvatar(), holder.avatarView, new AvatarImageListener(holder.avatarView));
				holder.nameView.setText(comment.getNickname());
				// The note is cleared first because a recycled row still holds the previous
				// comment's text, and the lines below append onto it.
				holder.noteView.setText("");
				holder.noteView.append(activity.getString(R.string.discuss_to)+"(" + comment.getTargetName() + ")"+ activity.getString(R.string.say));
				holder.noteView.append(TextFormatter.getInstance().format(
						comment.getContent()));
				holder.datelineView.setText(Utils.formatTime(comment
						.getDateline()));
				// An own comment picks mode 1, hides the reply button and clears the row listener
				// so a recycled row drops the old handler. A comment aimed at the current user
				// picks mode 3, and any other comment picks mode 2. Modes 2 and 3 show the reply
				// button and attach CommentClickListener to the row.
				if(comment.getUserId() == currentUserId){
					holder.noteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCommentDialog(comment, 1);
						}
					});
					holder.revertButton.setVisibility(View.GONE);
					holder.commentLayout.setOnClickListener(null);
				}else if(comment.getTargetUserId() == currentUserId){
					holder.noteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCommentDialog(comment, 3);
						}
					});
					holder.revertButton.setVisibility(View.VISIBLE);
					holder.commentLayout.setFocusable(true);
					holder.commentLayout.requestFocus();
					holder.commentLayout.setOnClickListener(new CommentClickListener(comment));
				}else{
					holder.noteView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showCommentDialog(comment, 2);
						}
					});
					holder.revertButton.setVisibility(View.VISIBLE);
					holder.commentLayout.setFocusable(true);
					holder.commentLayout.requestFocus();
					holder.commentLayout.setOnClickListener(new CommentClickListener(comment));
				}
				// Opens the author's card, passing the comment's user id as "id".
				holder.avatarView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, CardActivity.class);
						intent.putExtra("id", comment.getUserId());
						activity.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}
	
	//1.自己的评论 2.别人的评论 3.回复自己的评论
	private void showCommentDialog(final Comment comment, int type){
		// A new dialog is made on each call and stored in the field, so every button listener
		// cancels the one now on screen.
		dialog = new Dialog(activity, R.style.dialog);
		View contentView = LayoutInflater.from(activity).inflate(R.layout.discuss_dialog, null);
		Button deleteButton = (Button) contentView.findViewById(R.id.btn_one);
		Button reportButton = (Button) contentView.findViewById(R.id.btn_two);
		Button cancelButton = (Button) contentView.findViewById(R.id.btn_cancel);
		
		switch(type){
		case 1://自己的评论
			// Mode 1 shows only the second button, which closes the dialog and queues request
			// 10065 for this comment.
			reportButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
			reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					HashMap<Object, Object> delParams = new HashMap<Object, Object>();
					delParams.put("type", PhotoCommentAdapter.this.type);
					delParams.put("comment_id", comment.getCommentId());
					ServiceRequest delTask = new ServiceRequest(10065,
							delParams);
					activity.addTask(delTask,activity);
				}
			});
			break;
		case 2://别人的评论
			// this.type is the adapter's field, not the mode parameter, which shadows it. With
			// type 1, the adapter must have been built with a PlayerActivity, or the cast on click
			// throws ClassCastException. Other types start AddPhotoCommentActivity with photo id,
			// owner id, and the author's id and nickname.
			if(this.type == 1){
				reportButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						PlayerActivity frontActivity = (PlayerActivity) activity;
						frontActivity.showCommentDialog(comment);
					}
				});
			}else{
				reportButton.setVisibility(View.GONE);
				deleteButton.setVisibility(View.VISIBLE);
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
						intent.putExtra("pid", photoId);
						intent.putExtra("fuid", photoOwnerId);
						intent.putExtra("buid", comment.getUserId());
						intent.putExtra("bnickname", comment.getNickname());
						activity.startActivity(intent);
					}
				});
			}
			break;
		case 3://回复自己的评论
			// Mode 3 leaves button visibility as the layout sets it. The first button opens the
			// reply screen, and unlike mode 2 it also passes "type". The second button queues
			// request 10065.
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					Intent intent = new Intent(activity, AddPhotoCommentActivity.class);
					intent.putExtra("type", PhotoCommentAdapter.this.type);
					intent.putExtra("pid", photoId);
					intent.putExtra("fuid", photoOwnerId);
					intent.putExtra("buid", comment.getUserId());
					intent.putExtra("bnickname", comment.getNickname());
					activity.startActivity(intent);
				}
			});
			reportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
					HashMap<Object, Object> delParams = new HashMap<Object, Object>();
					delParams.put("type", PhotoCommentAdapter.this.type);
					delParams.put("comment_id", comment.getCommentId());
					ServiceRequest delTask = new ServiceRequest(10065,
							delParams);
					activity.addTask(delTask,activity);
				}
			});
			break;
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.setContentView(contentView);
		// The dialog spans the full width, sits at the bottom with its own animation, and closes
		// on an outside tap.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.animationStyle);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private class CommentViewHolder {
		private ImageView avatarView;
		private TextView nameView;
		private TextView noteView;
		private TextView datelineView;
		private LinearLayout commentLayout;
		private Button revertButton;
	}
	
	/**
	 * Shows the loaded avatar as a round bitmap. On an error the image view is left as it is.
	 */
	private class AvatarImageListener implements ImageLoader.ImageListener{
		
		private ImageView imageView;
		
		public AvatarImageListener(ImageView imageView){
			this.imageView = imageView;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0f));
		}
		
	}
	
	/**
	 * Handles a row tap. When the comment is not the current user's, which is read fresh from
	 * AppPrefs, a PlayerActivity gets the comment through showCommentDialog. A
	 * PhotoCommentsActivity instead gets replyComment with the photo id, owner id, and author id
	 * and nickname. Any other case does nothing.
	 */
	private class CommentClickListener implements View.OnClickListener{
		
		private Comment comment;
		
		public CommentClickListener(Comment comment){
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			if(comment.getUserId() != AppPrefs.getUserInfo(activity).getUserId() && activity instanceof PlayerActivity){
				PlayerActivity frontActivity = (PlayerActivity) activity;
				frontActivity.showCommentDialog(comment);
			}else if(comment.getUserId() != AppPrefs.getUserInfo(activity).getUserId() && activity instanceof PhotoCommentsActivity){
				PhotoCommentsActivity commentsActivity = (PhotoCommentsActivity) activity;
				commentsActivity.replyComment(photoId, photoOwnerId, comment.getUserId(), comment.getNickname());
			}
		}
		
	}
	
}
