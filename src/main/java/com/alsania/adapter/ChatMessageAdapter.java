/*
 * Shows a chat conversation in a ListView. Every row inflates the same layout, which holds all
 * bubble variants, and getView hides all but the one chosen from the message's sender and type.
 * Incoming and outgoing messages take separate branches. Some special types (icebreaking, prop
 * guide, system and gift notices) replace the bubble with a full-width panel. Voice playback runs
 * through one shared AudioPlayer: playingAudio and each message's playState record which clip is
 * active, so recycled rows redraw their spinner or speaker icon correctly. Avatar taps open a
 * profile card, image taps open a large-photo dialog, and long presses build context menus whose
 * intents carry the message id, time and content back to the activity.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.ChatDao;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.AlbumPhoto;
import com.alsania.model.ChatMessage2;
import com.alsania.model.UserInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.account.BigPhotoDialog;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;
import com.alsania.utils.talent.show.AudioPlayer;
import com.alsania.utils.talent.show.AudioPlayer.PlaybackCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
	/**
	 * Holds the key of the clip last handed to the audio player. Voice taps compare the tapped
	 * message's content against it to decide between toggling the current clip and starting a new
	 * one.
	 */
	private String playingAudio;
    private AudioManager audioManager;
    /**
     * Singleton player shared by every row. It keeps one callback at a time, so each voice tap
     * replaces the callback installed by an earlier tap.
     */
    private AudioPlayer audioPlayer;
    /**
     * Backing list read by getCount and getView. The playback handlers change its items' playState
     * fields in place, and setMessages replaces it wholesale.
     */
    private List<ChatMessage2> messages;
    LayoutInflater layoutInflater;
    ImageLoader imageLoader;
    SmileyReplacer textFormatter;
    /**
     * Id of the logged-in user. getView compares it with each message's sender id to pick the
     * incoming or outgoing branch.
     */
    private int myUserId;
    private String myAvatar;
    private String friendAvatar;
	/**
	 * One looping animation per side, shared by all rows of that side. Only one voice bubble per
	 * side can animate at a time; setting the drawable on a new row moves the animation there.
	 */
	private AnimationDrawable myVoiceAnimation;
	private AnimationDrawable otherVoiceAnimation;
    /**
     * Used only by the icebreaking thanks button, which deletes the message from storage by id and
     * time.
     */
    private ChatDao giftManager;
    private ChatActivity chatActivity;
    private UserInfo currentUser;
    FoxMessageDao propManager;
	LoginInfoStore appSettings;

    /**
     * Reads the logged-in user from preferences, so a stored user must exist before the adapter is
     * built. It then builds the two voice animations, each cycling three frames of 300 ms, about
     * 0.9 s per loop, repeating until stopped.
     */
    public ChatMessageAdapter(ChatActivity activity,
			List<ChatMessage2> messageList, String friendAvatar, ChatDao giftManager) {
		this.currentUser = AppPrefs.getUserInfo(activity);
		this.myUserId = this.currentUser.getUserId();
		this.myAvatar = this.currentUser.getAvatar();
		this.friendAvatar = friendAvatar;
		this.giftManager = giftManager;
		chatActivity = activity;
		messages = messageList;
		textFormatter = new SmileyReplacer(activity);
		imageLoader = ImageLoader.getInstance(activity);
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		propManager = FoxMessageDao.getInstance();
		appSettings = LoginInfoStore.getInstance();
		audioPlayer = AudioPlayer.getInstance();

		myVoiceAnimation = new AnimationDrawable();
		otherVoiceAnimation = new AnimationDrawable();
		myVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_one), 300);
		myVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_two), 300);
		myVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_me_auido_three), 300);
		myVoiceAnimation.setOneShot(false);
		otherVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_one), 300);
		otherVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_two), 300);
		otherVoiceAnimation.addFrame(activity.getResources().getDrawable(R.drawable.chat_you_auido_three), 300);
		otherVoiceAnimation.setOneShot(false);
	}

    /**
     * Opens the profile card for the user id captured when the row was bound. The view-id switch
     * limits this to the two chat avatars and the two gift avatars; attached to any other view, a
     * tap does nothing.
     */
    private class UserClickListener implements OnClickListener {
    	private int userId;
    	
    	public UserClickListener(int uid) {
    		userId = uid;
    	}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_gift_uid:
			case R.id.iv_gift_fuid:
			case R.id.iv_chat_you_avatar:
			case R.id.iv_chat_me_avatar:
				openCard(userId);
				break;
			}
		}
    }    
    
    /**
     * Handles taps on image and voice bubbles for one bound message. It keeps the row's ViewHolder
     * so the playback callbacks update that row's spinner, icon and enabled state rather than
     * whichever row is bound later.
     */
    private class MessageClickListener implements OnClickListener {
    	private ChatMessage2 chatMessage;
    	private ViewHolder holder;
    	
    	public MessageClickListener(ChatMessage2 chatMessage, ViewHolder holder, int position) {
    		this.chatMessage = chatMessage;
    		this.holder = holder;
    	}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_chat_you_bitmap:
				// Image tap passes the content as the first argument and the extra as the second,
				// which showDialog stores as url and big url.
				showDialog(chatMessage.getContent(), chatMessage.getExtra());
				break;
			case R.id.ll_chat_linearLayout1:
				// The callback is installed before any play call, so the preparation and
				// completion events for this clip drive this row's views.
				audioPlayer.setCallback(new PlaybackCallback() {
					@Override
					public void onPrepared2() {
						holder.youProgress.setVisibility(View.GONE);
						holder.youAudio.setVisibility(View.VISIBLE);
						holder.youAudio.setImageDrawable(otherVoiceAnimation);
						if (otherVoiceAnimation.isRunning()) {
							otherVoiceAnimation.stop();
						}
						otherVoiceAnimation.start();
						audioPlayer.resume();
						// playState values used throughout: 1 means loading (spinner shown), 2
						// means idle (static icon), 3 means playing. getView reads them to restore
						// a recycled row.
						chatMessage.playState = 3;
						holder.youContentLayout.setEnabled(true);
					}

					@Override
					public void onError3(Exception e) {
						chatMessage.playState = 2;
						holder.youContentLayout.setEnabled(true);
					}

					@Override
					public void onCompletion2() {
						if (otherVoiceAnimation != null) {
							otherVoiceAnimation.stop();
						}
						chatMessage.playState = 2;
						holder.youAudio.setImageResource(R.drawable.chat_you_auido_three);
					}
				});

				// A second tap on the clip recorded in playingAudio toggles it. If audio is
				// playing, the row is reset to idle and the player stops. Otherwise the clip is
				// requested again from the message's extra field and the row shows the spinner.
				if (chatMessage.getContent().equals(playingAudio)) {
					if (audioPlayer.isPlaying()) {
						if (otherVoiceAnimation.isRunning()) {
							otherVoiceAnimation.stop();
						}
						holder.youContentLayout.setEnabled(true);
						holder.youProgress.setVisibility(View.GONE);
						holder.youAudio.setVisibility(View.VISIBLE);
						holder.youAudio.setImageResource(R.drawable.chat_you_auido_three);
						chatMessage.playState = 2;
						audioPlayer.stop();
					} else { 
						playingAudio = chatMessage.getExtra();
						chatMessage.playState = 1;
						audioPlayer.play(playingAudio, chatActivity);
						holder.youProgress.setVisibility(View.VISIBLE);
						holder.youAudio.setVisibility(View.GONE);
						// Disabling the bubble while the clip loads blocks repeated taps until
						// onPrepared2 or onError3 enables it again.
						holder.youContentLayout.setEnabled(false);
					}
				} else {
					// Before a different clip starts, every message is reset to idle. Any other
					// row that showed a spinner or animation then draws as idle the next time it
					// is bound.
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).playState = 2;
					}
					chatMessage.playState = 1;
					otherVoiceAnimation.stop();
					playingAudio = chatMessage.getExtra();
					audioPlayer.play(playingAudio, chatActivity);
					holder.youProgress.setVisibility(View.VISIBLE);
					holder.youAudio.setVisibility(View.GONE);
					holder.youContentLayout.setEnabled(false);
				}
				break;
			case R.id.ll_chat_me_auido_player:
				// In earpiece mode (isTele true), audio goes to in-call mode with speakerphone
				// off, and the hardware volume keys control the voice-call stream. The music
				// stream is raised to its maximum with a feedback sound. Otherwise the mode goes
				// back to normal.
				if (appSettings.isTele()) {
					audioManager.setSpeakerphoneOn(false);
					chatActivity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
					audioManager.setMode(AudioManager.MODE_IN_CALL);

					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max,
							AudioManager.FLAG_PLAY_SOUND);
				} else {
					audioManager.setMode(AudioManager.MODE_NORMAL);
				}
				audioPlayer.setCallback(new PlaybackCallback() {
					@Override
					public void onPrepared2() {
						holder.meProgress.setVisibility(View.GONE);
						holder.meAudio.setVisibility(View.VISIBLE);
						holder.meAudio.setImageDrawable(myVoiceAnimation);
						if (myVoiceAnimation.isRunning()) {
							myVoiceAnimation.stop();
						}
						myVoiceAnimation.start();
						audioPlayer.resume();
						chatMessage.playState = 3;
						holder.meAudioLayout.setEnabled(true);
					}

					@Override
					public void onError3(Exception e) {
					}

					@Override
					public void onCompletion2() {
						if (myVoiceAnimation != null) {
							myVoiceAnimation.stop();
						}
						chatMessage.playState = 2;
						holder.meAudio.setImageResource(R.drawable.chat_me_auido_three);
					}
				});

				// Same toggle rule as the incoming branch. Here the bubble stays enabled while
				// loading, and the static icon is set before it is hidden, so it reappears
				// correctly if loading ends.
				if (chatMessage.getContent().equals(playingAudio)) {
					if (audioPlayer.isPlaying()) {
						if (myVoiceAnimation.isRunning()) {
							myVoiceAnimation.stop();
						}
						holder.meAudioLayout.setEnabled(true);
						holder.meProgress.setVisibility(View.GONE);
						holder.meAudio.setVisibility(View.VISIBLE);
						holder.meAudio.setImageResource(R.drawable.chat_me_auido_three);
						chatMessage.playState = 2;
						audioPlayer.stop();
					} else {
						playingAudio = chatMessage.getExtra();
						if (myVoiceAnimation.isRunning()) {
							myVoiceAnimation.stop();
						}
						audioPlayer.play(playingAudio, chatActivity);
						chatMessage.playState = 1;
						holder.meAudio.setImageResource(R.drawable.chat_me_auido_three);
						holder.meProgress.setVisibility(View.VISIBLE);
						holder.meAudio.setVisibility(View.GONE);
					}
				} else {
					// Resets every message to idle before starting this clip. The
					// notifyDataSetChanged below redraws those rows at once, not on their next
					// bind.
					for (int i = 0; i < messages.size(); i++) {
						messages.get(i).playState = 2;
					}

					chatMessage.playState = 1;
					if (myVoiceAnimation.isRunning()) {
						myVoiceAnimation.stop();
					}
					playingAudio = chatMessage.getExtra();
					audioPlayer.play(playingAudio, chatActivity);
					holder.meAudio.setImageResource(R.drawable.chat_me_auido_three);
					holder.meProgress.setVisibility(View.VISIBLE);
					holder.meAudio.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
				break;
			case R.id.tv_chat_me_bitmap:
				showDialog(chatMessage.getContent(), chatMessage.getExtra());
				break;
			}
		}
    }
    
    /**
     * Starts CardActivity with the user id under the "id" extra.
     */
    private void openCard(int userId) {
        Intent intent = new Intent(chatActivity, CardActivity.class);
        intent.putExtra("id", userId);
        chatActivity.startActivity(intent);
    }

	/**
	 * Wraps the two strings in an AlbumPhoto, the first as url and the second as big url. It shows
	 * the result as a dialog fragment tagged "dialog" on the activity's support fragment manager.
	 */
	private void showDialog(String bigPictureString, String thumbPictureString) {
		AlbumPhoto ap = new AlbumPhoto();
		ap.setUrl(bigPictureString);
		ap.setBigUrl(thumbPictureString);
        BigPhotoDialog.newInstance(ap).show(chatActivity.getSupportFragmentManager(), "dialog");
	}

	/**
	 * Only stops the shared player. Message playState values and running animations are left as
	 * they are.
	 */
	public void stopPlayback() {
		audioPlayer.stop();
	}

	/**
	 * Swaps the backing list. The ListView is told to redraw only when the flag is true; with
	 * false, it keeps showing the old rows until some later notifyDataSetChanged.
	 */
	public void setMessages(List<ChatMessage2> newMessages, boolean scrollToEnd) {
		messages = newMessages;
        if (scrollToEnd) {
            notifyDataSetChanged();
        }
	}

	@Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return (messages == null ? 0 : messages.size());
    }

	@Override
    public Object getItem(int position) {
        return messages.get(position);
    }

	@Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted or removed
        // before a row.
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent){
    	ViewHolder holder;
    	
    	// A new row is inflated without a parent, and its children are looked up once into a
    	// ViewHolder stored as the view's tag. Recycled rows take the holder back from the tag and
    	// skip the lookups.
    	if (convertView == null) {
    		holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.chat_lv_item, null);
			holder.giftLayout = (LinearLayout) convertView.findViewById(R.id.ll_gift);
			holder.giftUidImage = (ImageView) convertView.findViewById(R.id.iv_gift_uid);
			holder.giftFuidImage = (ImageView) convertView.findViewById(R.id.iv_gift_fuid);
			holder.giftIdImage = (ImageView) convertView.findViewById(R.id.iv_gift_id);
			// 时间栏
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_chat_time);
            // 对方消息
            holder.youLayout = (RelativeLayout) convertView.findViewById(R.id.ll_chat_you);
			holder.youAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_you_avatar);
			holder.youContent = (TextView) convertView.findViewById(R.id.tv_chat_you_context);
			holder.youBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_you_bitmap);
			holder.youSendText = (TextView) convertView.findViewById(R.id.btn_chat_you_send);
			holder.youContentLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_linearLayout1);
			holder.youAudio = (ImageView) convertView.findViewById(R.id.im_chat_you_audio);
			holder.youProgress = (ProgressBar) convertView.findViewById(R.id.im_chat_you_bar);
	        
	        // 自己消息
			holder.meAudioLayout = (LinearLayout) convertView.findViewById(R.id.ll_chat_me_auido_player);
            holder.meLayout = (RelativeLayout) convertView.findViewById(R.id.ll_chat_me);
            holder.meTextLayout = (LinearLayout) convertView.findViewById(R.id.fl_me_content_text);
            holder.meImageLayout = (LinearLayout) convertView.findViewById(R.id.fl_me_content_img);
			holder.meStateText = (Button) convertView.findViewById(R.id.btn_chat_state_tv);
			holder.meStateImage = (Button) convertView.findViewById(R.id.btn_chat_state_img);
			holder.meAudio = (ImageView) convertView.findViewById(R.id.im_chat_me_audio);
			holder.meProgress = (ProgressBar) convertView.findViewById(R.id.im_chat_me_bar);
			holder.meText = (TextView) convertView.findViewById(R.id.tv_chat_me_context);
			holder.meBitmap = (ImageView) convertView.findViewById(R.id.tv_chat_me_bitmap);
			holder.meAvatar = (ImageView) convertView.findViewById(R.id.iv_chat_me_avatar);

			// 破冰消息
			holder.icebreakingLayout = (LinearLayout) convertView.findViewById(R.id.ll_icebreaking);
			holder.icebreakingAvatar = (ImageView) convertView.findViewById(R.id.iv_icebreaking_avatar);
			holder.messageText = (TextView) convertView.findViewById(R.id.tv_message);
			holder.thanksButton = (Button) convertView.findViewById(R.id.btn_thanks);

			// 道具引导
			holder.propGuideLayout = (RelativeLayout) convertView.findViewById(R.id.rl_propguide);
			// 存好控件
			convertView.setTag(holder);
        } else {
        	holder = (ViewHolder) convertView.getTag();
        }
    	// 初始化
    	holder.icebreakingLayout.setVisibility(View.GONE);
		// These panels are shown only by specific message types, so they start hidden on every
		// bind.
		holder.propGuideLayout.setVisibility(View.GONE);
		holder.meProgress.setVisibility(View.GONE);
		holder.giftLayout.setVisibility(View.GONE);

		final ChatMessage2 chatMessage = messages.get(position);
		// Clearing every click listener first keeps a recycled row from firing a handler bound to
		// an earlier message. The branches below attach only the listeners their type needs.
		holder.youAvatar.setOnClickListener(null);
		holder.youSendText.setOnClickListener(null);
		holder.thanksButton.setOnClickListener(null);
		holder.meAvatar.setOnClickListener(null);
		holder.youBitmap.setOnClickListener(null);
		holder.youContentLayout.setOnClickListener(null);
		holder.meBitmap.setOnClickListener(null);
		holder.meAudioLayout.setOnClickListener(null);

        if (chatMessage != null) {
            // Smiley codes are turned into formatted text once here and used as the default
            // incoming text.
            CharSequence textContent = textFormatter.replaceSmileys(messages.get(position).getContent());
            if (chatMessage.showTime) {
            	// 显示时间
            	holder.timeText.setVisibility(View.VISIBLE);
            	// The stored time is in seconds. Multiplying by 1000L does the math in long, so
            	// for example 1,000 s becomes 1,000,000 ms without int overflow.
            	Date messageDate = new Date(chatMessage.getTime() * 1000L);
            	// Formatted with the device's default time zone, e.g. as "yyyy-MM-dd HH:mm".
            	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            	String localTime = sdf.format(messageDate);
            	holder.timeText.setText(localTime);
            } else {
            	holder.timeText.setVisibility(View.GONE);
            }
            
            // Any sender other than the logged-in user counts as incoming, including the system
            // and notice types handled in this branch.
            if (myUserId != chatMessage.getSenderId()) {
            	// 对方消息
        		holder.youLayout.setVisibility(View.VISIBLE);
        		holder.meLayout.setVisibility(View.GONE);
        		holder.youContentLayout.setVisibility(View.VISIBLE);
        		holder.youBitmap.setVisibility(View.GONE);
        		holder.youAudio.setVisibility(View.GONE);
        		imageLoader.displayImage(chatMessage.getAvatar(), holder.youAvatar);
        		holder.youAvatar.setOnClickListener(new UserClickListener(chatMessage.getSenderId()));
				holder.youSendText.setVisibility(View.GONE);
            	holder.youContent.setText(textContent);

        		if (chatMessage.getType() == 20) {
        			holder.youSendText.setVisibility(View.VISIBLE);
        			holder.youSendText.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        				}
        			});
        		} else if (chatMessage.getType() == 21) {
        			holder.youSendText.setVisibility(View.VISIBLE);
        			holder.youSendText.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        				}
        			});
        		} else if (chatMessage.getType() == 22) {
        			// Type 22 swaps the bubble for the icebreaking panel. The thanks button sends
        			// a fixed thanks text, deletes the message from storage by id and time, then
        			// removes it from the activity's list.
        			holder.youLayout.setVisibility(View.GONE);
        			holder.meLayout.setVisibility(View.GONE);
        			holder.icebreakingLayout.setVisibility(View.VISIBLE);
        			imageLoader.displayImage(chatMessage.getAvatar(), holder.icebreakingAvatar);
        			holder.messageText.setText(chatMessage.getContent());
        			holder.thanksButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							chatActivity.sendTextMessage(chatActivity.getString(R.string.chat_thanks_gift), 1, false);
							giftManager.deleteMessage(chatMessage.getMessageId(), chatMessage.getTime());
							chatActivity.removeMessageById(chatMessage.getMessageId());
						}
					});
        		} else if (chatMessage.getType() == 101) {
        			// Type 101 shows the prop-guide panel with the content as text and the extra
        			// as the button label. Its two views are looked up on every bind because the
        			// holder does not cache them.
        			holder.youLayout.setVisibility(View.GONE);
        			holder.meLayout.setVisibility(View.GONE);
					holder.icebreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView messageText = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button useOrBuynow = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					// 复用的视图可能隐藏过按钮
					useOrBuynow.setVisibility(View.VISIBLE);

					messageText.setText(chatMessage.getContent());
					useOrBuynow.setText(chatMessage.getExtra());
					useOrBuynow.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Action 1 calls sendAdminRequestUsed and action 2 calls
							// sendAdminRequest, both with the prop id; any other action value
							// makes the tap do nothing.
							int propsId = (int) chatMessage.getPropId();
							int action = (int) chatMessage.getPropAction();
							if (action == 1) { //去使用
								chatActivity.sendAdminRequestUsed(propsId);
							} else if (action == 2) { //购买并使用
								chatActivity.sendAdminRequest(propsId);
							}
						}
					});
				} else if (chatMessage.getType() == 24) {
					//系统消息
					holder.youLayout.setVisibility(View.GONE);
					// Type 24 reuses the prop-guide panel as a plain notice and hides its button.
					// The type 101 branch makes the button visible again on a recycled row.
					holder.meLayout.setVisibility(View.GONE);
					holder.icebreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView messageText = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button useOrBuynow = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					useOrBuynow.setVisibility(View.GONE);
					messageText.setText(chatMessage.getContent());
				} else if (messages.get(position).getType() == 2) {
					// 图片
					holder.youContentLayout.setVisibility(View.GONE);
					holder.youBitmap.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatMessage.getImageUrl(), holder.youBitmap);
        			imageLoader.displayImage(chatMessage.getAvatar(), holder.youAvatar);

					holder.meAvatar.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
        			holder.youBitmap.setOnClickListener(new MessageClickListener(chatMessage, holder, position));
        			// Long-pressing an incoming image offers only delete (item id 1). Its intent
        			// carries the message id, time and formatted content.
        			holder.youBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
        	            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
                            Intent intent = new Intent();
                            intent.putExtra("id", chatMessage.getMessageId());
                            intent.putExtra("time", chatMessage.getTime());
                            intent.putExtra("content", textFormatter.replaceSmileys(chatMessage.getContent()));
                            menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);
        	            }
        	        });
				} else if (messages.get(position).getType() == 3) {
        			// 语音
					holder.youContentLayout.setVisibility(View.VISIBLE);
					// Type 3 shows the speaker icon in the text bubble, then overrides it from
					// playState: 1 shows the spinner, 2 the static icon, and 3 leaves the views as
					// the playback callback set them.
					holder.meImageLayout.setVisibility(View.GONE);
					holder.youBitmap.setVisibility(View.GONE);
					holder.youAudio.setVisibility(View.VISIBLE);
					
					if (chatMessage.playState == 1) {
						holder.youProgress.setVisibility(View.VISIBLE);
						holder.youAudio.setVisibility(View.GONE);
					} else if (chatMessage.playState == 2) {
						holder.youProgress.setVisibility(View.GONE);
						holder.youAudio.setImageResource(R.drawable.chat_me_auido_three);
					} else if (chatMessage.playState == 3) {
					}
					
					holder.youSendText.setVisibility(View.GONE);
					// Clips longer than 10 seconds get a left margin of 30 instead of 20. The
					// existing layout params object is changed in place rather than replaced.
					if (chatMessage.getDuration() > 10) {
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.youContent.getLayoutParams();
						linearParams.setMargins(30, 0, 10, 0);
					} else {
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.youContent.getLayoutParams();
						linearParams.setMargins(20, 0, 10, 0);
					}
        			// The duration is shown with two apostrophes, e.g. 7 becomes "7''".
        			holder.youContent.setText(chatMessage.getDuration() + "''");
        			imageLoader.displayImage(chatMessage.getAvatar(), holder.youAvatar);
        			holder.youContentLayout.setOnClickListener(new MessageClickListener(chatMessage, holder, position));
				} else if (chatMessage.getType() == 25) {
					//礼物提示
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					// Type 25 shows the gift panel: the sender's avatar on one side, the logged-in
					// user's avatar on the other, and the gift picture.
					holder.giftLayout.setVisibility(View.VISIBLE);
					
					imageLoader.displayImage(chatMessage.getAvatar(), holder.giftUidImage);
					imageLoader.displayImage(myAvatar, holder.giftFuidImage);
        			// The gift image string is split on "||" and only the first piece is shown,
        			// e.g. "a||b" gives "a". A string without the separator is used whole.
        			String avatar[] = chatMessage.getGiftImages().split("\\|\\|");
					imageLoader.displayImage(avatar[0], holder.giftIdImage);

					holder.giftUidImage.setOnClickListener(new UserClickListener(chatMessage.getSenderId()));
					holder.giftFuidImage.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
        		} else if (chatMessage.getType() == 1) {
				}
				// State 6 replaces the shown text with a grey VIP hint. A tap checks the VIP limit
				// for the target, and when that check returns false it shows the privilege prompt
				// fetched for code 117.
				if(chatMessage.getState() == 6){
					//此条消息需要开通VIP会员才可以查看
					holder.youSendText.setVisibility(View.GONE);
					String vipHint = chatActivity.getString(R.string.chat_get_vip);
					CharSequence vipHintText = textFormatter.replaceSmileys(vipHint);
					holder.youContent.setText(vipHintText);
					holder.youContent.setTextColor(Color.parseColor("#919191"));
					holder.youContentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (propManager.checkVipLimit("5", currentUser.getUserId(), chatMessage.getTargetId()) == false) {
								String prompt = propManager.getPrivilegePrompt(117,
										chatMessage.getGiftId(), currentUser.getGender(), "" + appSettings.getVip());
								Utils.showPromptDialog(chatActivity, prompt, ProfileConstants.memberCharacter, chatActivity.getString(R.string.negative));
							}

						}
					});
				}
				// Long press on the incoming bubble offers only delete (id 1) for voice, and copy
				// (id 0) plus delete (id 1) for everything else. All items carry the same intent.
				holder.youContentLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
		            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		                Intent intent = new Intent();
		                intent.putExtra("id", chatMessage.getMessageId());
		                intent.putExtra("time", chatMessage.getTime());
		                intent.putExtra("content", textFormatter.replaceSmileys(chatMessage.getContent()));
		                if (chatMessage.getType() == 3) {
		                	menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);	
		                } else {
		                	menu.add(0, 0, 0, chatActivity.getString(R.string.menu_copy)).setIntent(intent);
		                	menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);
		                }
		            }
		        });
        	} else {
        		// 自己消息
        		holder.youLayout.setVisibility(View.GONE);
        		// Outgoing rows always show the state badge; the type branches below choose the
        		// content panel.
        		holder.meLayout.setVisibility(View.VISIBLE);
        		holder.meStateText.setVisibility(View.VISIBLE);
        		
        		// States 1 to 4 set both badges to a fixed colour and label. Any other state
        		// leaves whatever background and text the recycled row last had.
        		switch (chatMessage.getState()) {
        		case 1:
        			holder.meStateText.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
            		holder.meStateText.setText(R.string.chat_read_state);
            		holder.meStateImage.setBackgroundResource(R.drawable.chat_message_state_green_bg_image);
            		holder.meStateImage.setText(R.string.chat_read_state);
        			break;
        		case 2:
        			holder.meStateText.setBackgroundResource(R.drawable.chat_message_state_blue_bg_image);
            		holder.meStateText.setText(R.string.chat_sending_state);
            		holder.meStateImage.setBackgroundResource(R.drawable.chat_message_state_blue_bg_image);
            		holder.meStateImage.setText(R.string.chat_sending_state);
        			break;
        		case 3:
        			holder.meStateText.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
            		holder.meStateText.setText(R.string.chat_sended_state);
            		holder.meStateImage.setBackgroundResource(R.drawable.chat_message_state_orange_bg_image);
            		holder.meStateImage.setText(R.string.chat_sended_state);
        			break;
        		case 4:
        			holder.meStateText.setBackgroundResource(R.drawable.chat_message_state_red_bg_image);
            		holder.meStateText.setText(R.string.chat_fail_state);
            		holder.meStateImage.setBackgroundResource(R.drawable.chat_message_state_red_bg_image);
            		holder.meStateImage.setText(R.string.chat_fail_state);
        			break;
        		}
				// Outgoing image: the text panel and speaker are hidden, the image panel is shown,
				// and the tap and long-press behaviour matches the incoming image.
				if (chatMessage.getType() == 2) {
					holder.meTextLayout.setVisibility(View.GONE);
					holder.meAudio.setVisibility(View.GONE);
					holder.meImageLayout.setVisibility(View.VISIBLE);
					imageLoader.displayImage(chatMessage.getImageUrl(), holder.meBitmap);
					imageLoader.displayImage(myAvatar, holder.meAvatar);
					holder.meAvatar.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
					holder.meBitmap.setOnClickListener(new MessageClickListener(chatMessage, holder, position));
					holder.meBitmap.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
							Intent intent = new Intent();
							intent.putExtra("id", chatMessage.getMessageId());
							intent.putExtra("time", chatMessage.getTime());
							intent.putExtra("content", textFormatter.replaceSmileys(chatMessage.getContent()));
							menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);
						}
					});
				} else if (chatMessage.getType() == 3) {
					// Outgoing voice follows the same playState restore and duration margin rules
					// as incoming voice, applied to the text panel used as the audio bubble.
					holder.meTextLayout.setVisibility(View.VISIBLE);
					holder.meImageLayout.setVisibility(View.GONE);
					holder.meAudio.setVisibility(View.VISIBLE);
					if (chatMessage.playState == 1) {
						holder.meProgress.setVisibility(View.VISIBLE);
						holder.meAudio.setVisibility(View.GONE);
					} else if (chatMessage.playState == 2) {
						holder.meProgress.setVisibility(View.GONE);
						holder.meAudio.setImageResource(R.drawable.chat_me_auido_three);
					} else if (chatMessage.playState == 3) {
					}
					
					if (chatMessage.getDuration() > 10) {
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.meText.getLayoutParams();
						linearParams.setMargins(30, 0, 10, 0);
					} else {
						LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) holder.meText.getLayoutParams();
						linearParams.setMargins(20, 0, 10, 0);
					}
        			holder.meText.setText(chatMessage.getDuration() + "''");

        			imageLoader.displayImage(myAvatar, holder.meAvatar);
        			holder.meAvatar.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
        			// Taps on the outgoing audio bubble go to the MessageClickListener case that
        			// sets up audio routing before playback.
        			holder.meAudioLayout.setOnClickListener(new MessageClickListener(chatMessage, holder, position));
					holder.meAudioLayout.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
							Intent intent = new Intent();
							intent.putExtra("id", chatMessage.getMessageId());
							intent.putExtra("time", chatMessage.getTime());
							intent.putExtra("content", textFormatter.replaceSmileys(chatMessage.getContent()));
							menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);
						}
					});
				} else if (chatMessage.getType() == 24) {
					//系统消息
					holder.youLayout.setVisibility(View.GONE);
					// Outgoing type 24 hides both bubbles and shows the prop-guide panel as a
					// plain notice, the same as the incoming branch.
					holder.meLayout.setVisibility(View.GONE);
					holder.icebreakingLayout.setVisibility(View.GONE);
					holder.propGuideLayout.setVisibility(View.VISIBLE);
					TextView messageText = (TextView) convertView.findViewById(R.id.tv_propguide_msg);
					Button useOrBuynow = (Button) convertView.findViewById(R.id.btn_propguide_useorbuy);
					useOrBuynow.setVisibility(View.GONE);
					messageText.setText(chatMessage.getContent());
				} else if (chatMessage.getType() == 25) {
					//礼物提示
					holder.youLayout.setVisibility(View.GONE);
					holder.meLayout.setVisibility(View.GONE);
					holder.giftLayout.setVisibility(View.VISIBLE);
					
					// Outgoing gift notice: the friend's avatar takes the second slot, and the two
					// avatars open the target's and the peer's cards.
					imageLoader.displayImage(chatMessage.getAvatar(), holder.giftUidImage);
					imageLoader.displayImage(friendAvatar, holder.giftFuidImage);
        			String avatar[] = chatMessage.getGiftImages().split("\\|\\|");
					imageLoader.displayImage(avatar[0], holder.giftIdImage);

					holder.giftUidImage.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
					holder.giftFuidImage.setOnClickListener(new UserClickListener(chatMessage.getPeerId()));
        		} else {
					// Default outgoing text: smiley-formatted content with a long-press menu of
					// copy (0), delete (1) and resend (2).
					holder.meTextLayout.setVisibility(View.VISIBLE);
					holder.meAudio.setVisibility(View.GONE);
					holder.meImageLayout.setVisibility(View.GONE);
					holder.meText.setText(textFormatter.replaceSmileys(chatMessage.getContent()));
					imageLoader.displayImage(myAvatar, holder.meAvatar);
					holder.meAvatar.setOnClickListener(new UserClickListener(chatMessage.getTargetId()));
					holder.meText.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
						public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
							Intent intent = new Intent();
							intent.putExtra("id", chatMessage.getMessageId());
                            intent.putExtra("time", chatMessage.getTime());
                            intent.putExtra("content", textFormatter.replaceSmileys(chatMessage.getContent()));
                            menu.add(0, 0, 0, chatActivity.getString(R.string.menu_copy)).setIntent(intent);
                            menu.add(0, 1, 0, chatActivity.getString(R.string.menu_delete)).setIntent(intent);
                            menu.add(0, 2, 0, chatActivity.getString(R.string.menu_resend)).setIntent(intent);
						}
					});
        		}
        	}
        }

        // The same view is returned whether newly inflated or recycled, so the ListView reuses it
        // for later positions.
        return convertView;
    }

	/**
	 * Caches the child views of one inflated row, grouped by panel. It lives in the row's tag so
	 * rebinding skips findViewById.
	 */
	private class ViewHolder {
		TextView messageText;
		Button thanksButton;

		RelativeLayout propGuideLayout;

        TextView timeText;
        
        RelativeLayout youLayout;
        ImageView youAvatar;
        TextView youContent;
        TextView youSendText;
        LinearLayout youContentLayout;
        ImageView youBitmap;
        ProgressBar youProgress;
        ImageView youAudio;

		LinearLayout giftLayout;
		ImageView giftUidImage;
		ImageView giftFuidImage;
		ImageView giftIdImage;
        
        RelativeLayout meLayout;
        Button meStateText;
        Button meStateImage;
        LinearLayout meTextLayout;
        LinearLayout meImageLayout;
        TextView meText;
        ImageView meBitmap;
        ImageView meAvatar;
        ImageView meAudio;
		ProgressBar meProgress;
		LinearLayout meAudioLayout;

		LinearLayout icebreakingLayout;
		ImageView icebreakingAvatar;
	}
    
}
