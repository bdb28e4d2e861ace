/*
 * Feeds a chat list view: getView binds each ChatMessage3 into a recycled row, and listeners made
 * during a bind open a full image, open a user card, or start and stop voice clips. Voice playback
 * goes through one AudioPlayer whose callback is replaced on every audio click. Playback shares
 * state with binding through playingAudioId, audioPlaying and each message's enabled flag, which
 * getView reads to choose between the loading bar, the still icon and the animation. Each click
 * that changes this state calls notifyDataSetChanged, so the visible rows are bound again with the
 * new values.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.ChatMessage3;
import com.alsania.model.UserInfo;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.account.BigPhotoDialog;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.talent.show.AudioPlayer;

import java.util.List;

/**
 * Binds ChatMessage3 rows into one inflated layout that holds both a "you" half and a "me" half.
 * Each bind shows one half, chosen by comparing the record uid with the user loaded at
 * construction. Type 1 is text, 2 is an image and 3 is a voice clip; any other type leaves the
 * containers as the last bind set them.
 */
public class ChatAdapter extends BaseAdapter {

	/**
	 * Holds the list passed to the constructor or to setMessages. Audio clicks write the enabled
	 * flag on its elements, and a bind shows a loading bar for a voice row whose flag is true.
	 */
	private List<ChatMessage3> messages;
	private BaseActivity activity;
	LayoutInflater inflater;
	ImageLoader imageLoader;
	/**
	 * URL of the clip last passed to play. A click on a message with the same URL toggles that
	 * clip instead of starting a new one.
	 */
	private String playingAudioId;
	private UserInfo currentUser;
	
	/**
	 * Holds one callback at a time; each audio click installs a new one bound to the clicked
	 * message and holder.
	 */
	private AudioPlayer audioPlayer;
	/**
	 * Three frames of 300 ms, looping. One drawable serves every own audio row and is set on the
	 * icon of whichever clip was prepared last.
	 */
	private AnimationDrawable meAudioAnimation;// 播放动画

	private AnimationDrawable youAudioAnimation;// 播放动画
	/**
	 * True from a clip's start or preparation until stop, error or completion. While it is true,
	 * getView leaves a non-loading audio icon's current drawable in place instead of resetting it
	 * to the still frame.
	 */
	private boolean audioPlaying;

	private SmileyReplacer emojiParser;

	/**
	 * Handles taps on images and audio bubbles for one message; the id of the tapped view picks
	 * the action, so one class serves both halves of the row.
	 */
	private class MessageClickListener implements View.OnClickListener {
		private ChatMessage3 message;
		private ChatViewHolder viewHolder;

		public MessageClickListener(ChatMessage3 message,ChatViewHolder viewHolder) {
			this.message = message;
			this.viewHolder = viewHolder;
		}

		/**
		 * The four cases are own image, own audio, other audio and other image; both image ids
		 * open the same dialog.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_chat_me_bitmap:
				showDialog(message.getThumbUrl(), message.getUrl());
				break;
			case R.id.ll_chat_me_auido_player:
				// The callback is installed before play, so that preparation, error and completion
				// of this clip update this message and this holder. A later audio click replaces
				// it.
				audioPlayer.setCallback(new AudioPlayer.PlaybackCallback() {
					// Clears the loading flag, swaps the bar for the animation, restarts it from
					// its first frame and resumes the player. The bubble, disabled while loading,
					// is enabled again.
					@Override
					public void onPrepared2() {
						message.enabled = false;
						audioPlaying = true;
						notifyDataSetChanged();
						viewHolder.meAudioBar.setVisibility(View.GONE);
						viewHolder.meAudioIcon.setVisibility(View.VISIBLE);
						viewHolder.meAudioIcon
								.setImageDrawable(meAudioAnimation);
						if (meAudioAnimation.isRunning()) {
							meAudioAnimation.stop();
						}
						meAudioAnimation.start();
						audioPlayer.resume();
						viewHolder.meAudioLayout.setEnabled(true);
					}

					// Clears both flags and re-enables the bubble, so the row rebinds to the still
					// icon and can be tapped again.
					@Override
					public void onError3(Exception error) {
						message.enabled = false;
						audioPlaying = false;
						notifyDataSetChanged();
						viewHolder.meAudioLayout.setEnabled(true);

					}

					// Stops the animation and clears both flags; because no clip is playing any
					// more, the rebind resets the icons to the still last frame.
					@Override
					public void onCompletion2() {
						if (meAudioAnimation != null) {
							meAudioAnimation.stop();
						}
						message.enabled = false;
						audioPlaying = false;
						notifyDataSetChanged();

					}
				});
				// Same clip as last time: if it is playing, it is stopped and the row returns to
				// idle; if it is not playing, it is started again with the loading flag set.
				if (message.getUrl().equals(playingAudioId)) {
					if (audioPlayer.isPlaying()) {
						if (meAudioAnimation.isRunning()) {
							meAudioAnimation.stop();
						}
						viewHolder.meAudioLayout.setEnabled(true);
						message.enabled = false;
						audioPlaying = false;
						notifyDataSetChanged();
						audioPlayer.stop();
					} else {
						playingAudioId = message.getUrl();
						message.enabled = true;
						audioPlaying = true;
						audioPlayer.play(playingAudioId, activity);
						notifyDataSetChanged();
						// The bubble stays disabled until onPrepared2 or onError3 enables it, so
						// taps during loading do not reach this listener.
						viewHolder.meAudioLayout.setEnabled(false);
					}
				} else {
					// Another clip: every message's flag is cleared so only this row shows the
					// loading bar, and the shared animation is stopped wherever it was running
					// before the new clip plays.
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).enabled = false;
					}
					message.enabled = true;
					audioPlaying = true;
					notifyDataSetChanged();
					meAudioAnimation.stop();
					playingAudioId = message.getUrl();
					audioPlayer.play(playingAudioId, activity);
					viewHolder.meAudioLayout.setEnabled(false);
				}
					
				break;
			case R.id.ll_chat_linearLayout1:
				// The other side's audio bubble follows the same flow with its own animation, icon
				// and bubble layout.
				audioPlayer.setCallback(new AudioPlayer.PlaybackCallback() {
					@Override
					public void onPrepared2() {
						message.enabled = false;
						audioPlaying = true;
						notifyDataSetChanged();
						viewHolder.youAudioIcon
								.setImageDrawable(youAudioAnimation);
						if (youAudioAnimation.isRunning()) {
							youAudioAnimation.stop();
						}
						youAudioAnimation.start();
						audioPlayer.resume();
						viewHolder.youBubbleLayout.setEnabled(true);
					}

					@Override
					public void onError3(Exception error) {
						message.enabled = false;
						audioPlaying = false;
						notifyDataSetChanged();
						viewHolder.youBubbleLayout.setEnabled(true);
					}

					@Override
					public void onCompletion2() {
						if (youAudioAnimation != null) {
							youAudioAnimation.stop();
						}
						message.enabled = false;
						audioPlaying = false;
						notifyDataSetChanged();
					}
				});
				if (message.getUrl().equals(playingAudioId)) {
					if (audioPlayer.isPlaying()) {
						if (youAudioAnimation.isRunning()) {
							youAudioAnimation.stop();
						}
						message.enabled = false;
						audioPlaying = false;
						viewHolder.youBubbleLayout.setEnabled(true);
						notifyDataSetChanged();
						audioPlayer.stop();
					} else {
						message.enabled = true;
						playingAudioId = message.getUrl();
						audioPlayer.play(playingAudioId,activity);
						notifyDataSetChanged();
						viewHolder.youBubbleLayout.setEnabled(false);
					}
				} else {
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).enabled = false;
					}
					message.enabled = true;
					audioPlaying = true;
					notifyDataSetChanged();
					youAudioAnimation.stop();
					playingAudioId = message.getUrl();
					audioPlayer.play(playingAudioId,activity);
					viewHolder.youBubbleLayout.setEnabled(false);
				}
				break;
			case R.id.tv_chat_you_bitmap:
				showDialog(message.getThumbUrl(), message.getUrl());
				break;
			}
		}
	}

	/**
	 * Wraps the thumbnail as url and the full image as big url in an AlbumPhoto, then shows
	 * BigPhotoDialog under the tag "dialog" through the activity's support fragment manager.
	 */
	private void showDialog(String smallImage, String bigImage) {

		AlbumPhoto photo = new AlbumPhoto();
		photo.setUrl(smallImage);
		photo.setBigUrl(bigImage);
		BigPhotoDialog.newInstance(photo).show(activity.getSupportFragmentManager(),"dialog");
		
	}

	/**
	 * Opens CardActivity for the given user id, passed as the int extra "id".
	 */
	private class UserCardClickListener implements View.OnClickListener {

		private int userId;
		
		public UserCardClickListener(int userId) {
			this.userId = userId;
		}
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, CardActivity.class);
			intent.putExtra("id", userId);
			activity.startActivity(intent);
		}

	}

	/**
	 * Besides storing the list, reads the current user once and builds both voice animations from
	 * three frames of 300 ms each, looping, so one cycle lasts 900 ms.
	 */
	public ChatAdapter(BaseActivity activity, List<ChatMessage3> objects) {
		this.activity = activity;
		this.messages = objects;
		imageLoader = ImageLoader.getInstance(activity);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentUser = AppPrefs.getUserInfo(activity);
		emojiParser = new SmileyReplacer(activity);
		audioPlayer = AudioPlayer.getInstance();
	
		meAudioAnimation = new AnimationDrawable();
		youAudioAnimation = new AnimationDrawable();

		meAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_me_auido_one), 300);
		meAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_me_auido_two), 300);
		meAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_me_auido_three), 300);
		meAudioAnimation.setOneShot(false);

		youAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_you_auido_one), 300);
		youAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_you_auido_two), 300);
		youAudioAnimation.addFrame(activity.getResources().getDrawable(
				R.drawable.chat_you_auido_three), 300);
		youAudioAnimation.setOneShot(false);
	}

	/**
	 * Only stops the player; playingAudioId, audioPlaying, the enabled flags and the animations
	 * are left as they are.
	 */
	public void stopAudio(){
		this.audioPlayer.stop();
	}
	
	/**
	 * Replaces the held list and rebinds the visible rows.
	 */
	public void setMessages(List<ChatMessage3> messages) {
		this.messages = messages;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows.
		if (messages != null) {
			return messages.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the ChatMessage3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a row's id changes when messages are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChatViewHolder();
			convertView = inflater.inflate(R.layout.chat_lv_item, null);
			viewHolder.youContainer = convertView.findViewById(R.id.ll_chat_you);
			viewHolder.youAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_you_avatar);
			viewHolder.youContent = (TextView) convertView.findViewById(R.id.tv_chat_you_context);
			viewHolder.youSendButton = (TextView) convertView.findViewById(R.id.btn_chat_you_send);
			// The other side's send button is hidden at inflation and again on each voice bind.
			viewHolder.youSendButton.setVisibility(View.GONE);
			viewHolder.youBubbleLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_linearLayout1);
			viewHolder.youImage = (ImageView) convertView.findViewById(R.id.tv_chat_you_bitmap);
			viewHolder.youAudioIcon = (ImageView) convertView.findViewById(R.id.im_chat_you_audio);
			viewHolder.youAudioBar = (ProgressBar) convertView.findViewById(R.id.im_chat_you_bar);
			viewHolder.meContainer = convertView.findViewById(R.id.ll_chat_me);
			viewHolder.meStateButton = (Button) convertView.findViewById(R.id.btn_chat_state_tv);
			viewHolder.meContent = (TextView) convertView.findViewById(R.id.tv_chat_me_context);
			viewHolder.meAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_me_avatar);
			viewHolder.meTextLayout = (LinearLayout) convertView .findViewById(R.id.fl_me_content_text);
			viewHolder.meImageLayout = (LinearLayout) convertView .findViewById(R.id.fl_me_content_img);
			viewHolder.meImage = (ImageView) convertView .findViewById(R.id.tv_chat_me_bitmap);
			viewHolder.meImageStateButton = (Button) convertView.findViewById(R.id.btn_chat_state_img);
			viewHolder.meAudioIcon = (ImageView) convertView.findViewById(R.id.im_chat_me_audio);
			viewHolder.meAudioBar = (ProgressBar) convertView.findViewById(R.id.im_chat_me_bar);
			viewHolder.meAudioLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_me_auido_player);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChatViewHolder) convertView.getTag();
		}
		// Rows are recycled, so every view shown by only some branches is hidden first, and the
		// own audio bubble, which also holds the own text, loses its old listener. Branches below
		// turn back on what they need.
		viewHolder.meStateButton.setVisibility(View.GONE);
		viewHolder.meImageLayout.setVisibility(View.GONE);
		viewHolder.meImageStateButton.setVisibility(View.GONE);
		viewHolder.meAudioBar.setVisibility(View.GONE);
		viewHolder.meAudioIcon.setVisibility(View.GONE);
		viewHolder.youAudioIcon.setVisibility(View.GONE);
		viewHolder.meAudioLayout.setOnClickListener(null);
		// A null entry returns the row with only the resets above applied; everything else still
		// shows what the row last bound.
		if (messages.get(position) == null) {
			return convertView;
		}
		final ChatMessage3 chatMessage = messages.get(position);
		// Messages from another uid fill the "you" half, and each type branch hides the "me"
		// container.
		if (chatMessage.getUid() != (currentUser.getUserId())) {

			if (chatMessage.getType() == 1) {
				viewHolder.meContainer.setVisibility(View.GONE);
				viewHolder.youContainer.setVisibility(View.VISIBLE);
				viewHolder.youBubbleLayout.setVisibility(View.VISIBLE);
				// Text rows take no tap, so a listener left on the bubble by a recycled voice bind
				// is dropped.
				viewHolder.youBubbleLayout.setOnClickListener(null);
				viewHolder.youImage.setVisibility(View.GONE);
				imageLoader.displayImage(chatMessage.getAvatar(),viewHolder.youAvatar);
				viewHolder.youAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));
				viewHolder.youContent.setText("");
				// The text is built as sender name, then the "say" string, then the message with
				// smileys replaced.
				viewHolder.youContent.append(chatMessage.getUsername()+ activity.getString(R.string.say));
				viewHolder.youContent.append(emojiParser.replaceSmileys(chatMessage.getMessage()));
			} else if (chatMessage.getType() == 2) {
				viewHolder.meContainer.setVisibility(View.GONE);
				viewHolder.youContainer.setVisibility(View.VISIBLE);
				viewHolder.youBubbleLayout.setVisibility(View.GONE);
				viewHolder.youImage.setVisibility(View.VISIBLE);
				viewHolder.meAudioIcon.setVisibility(View.GONE);

				imageLoader.displayImage(
						chatMessage.getAvatar(),
						viewHolder.youAvatar);
				// Only the thumbnail loads into the row; the full URL is used by the dialog on
				// tap.
				imageLoader.displayImage(chatMessage.getThumbUrl(),viewHolder.youImage);
				viewHolder.youAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));
				viewHolder.youImage
						.setOnClickListener(new MessageClickListener(
								chatMessage,viewHolder));

				// Long-press on an image offers only delete, item id 1; the intent carries the
				// message seq as "id" and the smiley-replaced text as "content".
				viewHolder.youImage
						.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo) {
								Intent intent = new Intent();
								intent.putExtra("id", chatMessage.getSeq());
								intent.putExtra("content", emojiParser.replaceSmileys(chatMessage.getMessage()));
								menu.add(
										0,
										1,
										0,
										activity.getString(R.string.menu_delete))
										.setIntent(
												intent);
							}
						});
			} else if (chatMessage.getType() == 3) {
				viewHolder.meContainer.setVisibility(View.GONE);
				viewHolder.youContainer.setVisibility(View.VISIBLE);
				viewHolder.youBubbleLayout.setVisibility(View.VISIBLE);
				viewHolder.meImageLayout.setVisibility(View.GONE);
				viewHolder.youImage.setVisibility(View.GONE);
				viewHolder.youAudioIcon.setVisibility(View.VISIBLE);
				// While enabled is true the clip is loading: the bar shows and the icon is hidden.
				// Otherwise the bar hides, and the icon resets to the still frame only when no
				// clip is playing, so a playing row keeps the animation set in onPrepared2.
				if (!chatMessage.enabled) {
					viewHolder.youAudioBar.setVisibility(View.GONE);
					if (!audioPlaying) {
						viewHolder.youAudioIcon
								.setImageResource(R.drawable.chat_you_auido_three);
					}
				} else {
					viewHolder.youAudioBar.setVisibility(View.VISIBLE);
					viewHolder.youAudioIcon.setVisibility(View.GONE);
				}
				viewHolder.youSendButton.setVisibility(View.GONE);
				// Durations above 10 get a wider right margin, 30 pixels against 20. For example,
				// a duration of 12 binds the text 12" with margins 10, 0, 30, 0.
				if(chatMessage.getDuration()>10){
					LinearLayout.LayoutParams childParams1 =(LinearLayout.LayoutParams) viewHolder.youContent.getLayoutParams();
					childParams1.setMargins(10, 0, 30, 0);
				}else{
					LinearLayout.LayoutParams childParams1 =(LinearLayout.LayoutParams) viewHolder.youContent.getLayoutParams();
					childParams1.setMargins(10, 0, 20, 0);
				}
				viewHolder.youContent.setText(chatMessage.getDuration()+"\"");
				imageLoader.displayImage(chatMessage.getAvatar(),viewHolder.youAvatar);
				viewHolder.youAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));
				viewHolder.youBubbleLayout.setOnClickListener(new MessageClickListener(chatMessage,viewHolder));
			}
			// Runs for every type on this side: copy has item id 0 and delete has 1, and both
			// carry the same intent.
			viewHolder.youContent
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v,
								ContextMenu.ContextMenuInfo menuInfo) {

							Intent intent = new Intent();
							intent.putExtra("id", chatMessage.getSeq());
							intent.putExtra("content", emojiParser.replaceSmileys(chatMessage.getMessage()));
							menu.add(
									0,
									0,
									0,
									activity.getString(R.string.menu_copy))
									.setIntent(
											intent);
							menu.add(
									0,
									1,
									0,
									activity.getString(R.string.menu_delete))
									.setIntent(
											intent);
						}
					});
		} else {
			// Only state 4 shows the red failed badge on the text; it also gives the image badge
			// the same background and text. Any other state leaves the badge hidden.
			viewHolder.meStateButton.setVisibility(View.GONE);
			switch (chatMessage.getState()) {
			case 4://消息发送失败
				viewHolder.meStateButton.setVisibility(View.VISIBLE);
				viewHolder.meStateButton.setBackgroundResource(R.drawable.chat_message_state_red_bg_image);
				viewHolder.meStateButton.setText(R.string.chat_fail_state);
				viewHolder.meImageStateButton.setBackgroundResource(R.drawable.chat_message_state_red_bg_image);
				viewHolder.meImageStateButton.setText(R.string.chat_fail_state);
				break;
			}
			// Own text uses the text layout in the "me" half.
			if (chatMessage.getType() == 1) {
				viewHolder.meContainer.setVisibility(View.VISIBLE);
				viewHolder.meTextLayout.setVisibility(View.VISIBLE);
				viewHolder.youContainer.setVisibility(View.GONE);
				imageLoader.displayImage(chatMessage.getAvatar(),viewHolder.meAvatar);
				viewHolder.meAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));
				viewHolder.meContent.setText("");
				viewHolder.meContent.append(chatMessage.getUsername()+ activity.getString(R.string.say));
				viewHolder.meContent.append(emojiParser.replaceSmileys(chatMessage.getMessage()));
			} else if (chatMessage.getType() == 2) {
				viewHolder.meContainer.setVisibility(View.VISIBLE);
				viewHolder.meTextLayout.setVisibility(View.GONE);
				viewHolder.youContainer.setVisibility(View.GONE);
				// Own image shows the image layout; the text layout is hidden.
				viewHolder.meImageLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(
						chatMessage.getAvatar(),
						viewHolder.meAvatar);
				imageLoader.displayImage(chatMessage.getThumbUrl(),viewHolder.meImage);
				viewHolder.meAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));

				viewHolder.meImage.setOnClickListener(new MessageClickListener(chatMessage,viewHolder));

				viewHolder.meImage
						.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
							@Override
							public void onCreateContextMenu(ContextMenu menu,
									View v,
									ContextMenu.ContextMenuInfo menuInfo) {
								Intent intent = new Intent();
								intent.putExtra("id",
										chatMessage.getSeq());
								intent.putExtra("content", emojiParser.replaceSmileys(chatMessage.getMessage()));
								menu.add(
										0,
										1,
										0,
										activity.getString(R.string.menu_delete))
										.setIntent(
												intent);
							}
						});
			} else if (chatMessage.getType() == 3) {
				viewHolder.meContainer.setVisibility(View.VISIBLE);
				viewHolder.youContainer.setVisibility(View.GONE);
				// Own voice uses the text layout as well as the audio layout, because the duration
				// goes into meContent.
				viewHolder.meTextLayout.setVisibility(View.VISIBLE);
				viewHolder.meAudioLayout.setVisibility(View.VISIBLE);
				viewHolder.meAudioIcon.setVisibility(View.VISIBLE);
				// Same loading and still-frame rules as the other side's voice, using the own bar,
				// icon and animation frame.
				if (!chatMessage.enabled) {
					viewHolder.meAudioBar.setVisibility(View.GONE);
					if (!audioPlaying) {
						viewHolder.meAudioIcon
								.setImageResource(R.drawable.chat_me_auido_three);
					}
				} else {
					viewHolder.meAudioBar.setVisibility(View.VISIBLE);
					viewHolder.meAudioIcon.setVisibility(View.GONE);
				}
				// Own clips move the left margin instead: 20 pixels above a duration of 10, 30
				// otherwise. For example, a duration of 5 binds 5" with margins 30, 0, 10, 0.
				if(chatMessage.getDuration()>10){
					LinearLayout.LayoutParams childParams =(LinearLayout.LayoutParams) viewHolder.meContent.getLayoutParams();
					childParams.setMargins(20, 0, 10, 0);
				}else{
					LinearLayout.LayoutParams childParams =(LinearLayout.LayoutParams) viewHolder.meContent.getLayoutParams();
					childParams.setMargins(30, 0, 10, 0);
				}
				viewHolder.meContent.setText(chatMessage.getDuration()+"\"");
				imageLoader.displayImage(chatMessage.getAvatar(),viewHolder.meAvatar);
				viewHolder.meAvatar.setOnClickListener(new UserCardClickListener(chatMessage.getUid()));
				viewHolder.meAudioLayout.setOnClickListener(new MessageClickListener(chatMessage,viewHolder));
			}
			// Own messages add resend with item id 2 after copy (0) and delete (1), all with the
			// same seq and text intent.
			viewHolder.meContent
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View v,
								ContextMenu.ContextMenuInfo menuInfo) {
							Intent intent = new Intent();
							intent.putExtra("id", chatMessage.getSeq());
							intent.putExtra("content", emojiParser.replaceSmileys(chatMessage.getMessage()));
							menu.add(
									0,
									0,
									0,
									activity.getString(R.string.menu_copy))
									.setIntent(
											intent);
							menu.add(
									0,
									1,
									0,
									activity.getString(R.string.menu_delete))
									.setIntent(
											intent);
							menu.add(
									0,
									2,
									0,
									activity.getString(R.string.menu_resend))
									.setIntent(
											intent);
						}
					});
		}

		return convertView;
	}

	/**
	 * Caches the views found at inflation in the row tag, so a recycled row skips findViewById.
	 * The "you" fields belong to the other side's half and the "me" fields to the own half.
	 */
	private class ChatViewHolder {
		View youContainer;
		ImageView youAvatar;
		TextView youContent;
		TextView youSendButton;
		LinearLayout youBubbleLayout;
		ImageView youImage;
		ImageView youAudioIcon;
		ProgressBar youAudioBar;
		View meContainer;
		Button meStateButton;
		TextView meContent;
		ImageView meAvatar;
		LinearLayout meTextLayout;
		LinearLayout meImageLayout;
		ImageView meImage;
		Button meImageStateButton;
		ImageView meAudioIcon;
		ProgressBar meAudioBar;
		LinearLayout meAudioLayout;
	}
}
