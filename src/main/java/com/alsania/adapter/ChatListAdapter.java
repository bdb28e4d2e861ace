package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.ChatDao;
import com.alsania.model.ChatMessageRecord;
import com.alsania.ui.CardActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.SmileyReplacer;
import com.alsania.utils.Utils;

import java.util.List;

public class ChatListAdapter extends BaseAdapter{
	private Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	
	private List<ChatMessageRecord> messages;
	ChatDao listener;
	private SmileyReplacer textFormatter;
	int currentUserId = 0;//如果两者相同,则列表里面任意对话的小消息提示消失，如果两者不同,现实未读消息小消息提示

	public ChatListAdapter(Context context, List<ChatMessageRecord> messages,
			ChatDao listener) {
		this.context = context;
		this.messages = messages;
		textFormatter = new SmileyReplacer(context);
		this.listener = listener;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currentUserId = AppPrefs.getUserInfo(context).getUserId();
	}
	
	/**
	 * Returns null for a null or empty list; otherwise position must be in range.
	 */
	public ChatMessageRecord getMessage(int position){
		if(messages == null || messages.size() == 0)
			return null;
		else
			return messages.get(position);
	}

	public void setMessages(List<ChatMessageRecord> messages) {
		this.messages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null or empty list still reports one row, which shows the no-message layout.
		if(messages == null || messages.size() == 0)
			return 1;
		else
			return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Type 0 is the placeholder row and type 1 a message row. The list recycles views by type, so
	 * convertView always matches typeCode.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		int result = 1;//有联系人
		if(messages == null || messages.size() == 0)
			result = 0;//没联系人
		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatViewHolder holder = null;
		int typeCode = getItemViewType(position);
		if(convertView == null){
			switch(typeCode){
			case 0:
				convertView = inflater.inflate(R.layout.item_chatting_no_message, null);
				convertView.setTag(R.id.iv_public_attestation, 1);
				break;
			case 1:
				if(convertView == null){
					convertView = inflater.inflate(R.layout.chatmain_lv_item, null);
					// The holder constructor stores itself as the view's tag; the getTag below
					// reads it for new and recycled rows alike.
					holder = new ChatViewHolder(convertView);
				}
				break;
			}
		}
		
		if(typeCode==1){
			holder = (ChatViewHolder) convertView.getTag();
			final ChatMessageRecord message = messages.get(position);
			if(message != null){
				imageLoader.displayImage(message.getAvatar(), holder.avatar, new AvatarImageListener(holder.avatar));
				
				// Avatars of these three user ids get no click listener for the profile page.
				if(message.getUserId() == 1000038 || message.getUserId() == 1000042 || message.getUserId() == 1000048){
					
				} else {
					holder.avatar.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, CardActivity.class);//转到对方的个人主页
							intent.putExtra("id", message.getUserId());
							context.startActivity(intent);
						}
						
					});
				}
				// The badge is hidden when the current user sent the message; otherwise it shows
				// only for a positive unread count.
				if(message.getSenderId() == currentUserId){
					holder.unreadBadge.setVisibility(View.GONE);
				} else {
					if(message.getUnreadCount()>0){
						holder.unreadBadge.setVisibility(View.VISIBLE);
						holder.unreadBadge.setText(""+message.getUnreadCount());
					} else {
						holder.unreadBadge.setVisibility(View.GONE);
					}
				}
				// Order matters: messageType 6 wins over content type; then 2 shows the image
				// label, 3 the audio label, and anything else the text with smileys replaced.
				if(message.getMessageType() == 6) {
					holder.messageText.setText(textFormatter.replaceSmileys(context.getString(R.string.chat_get_vip)));
				} else if(message.getContentType() == 2){
					holder.messageText.setText(R.string.chat_image);
				} else if (message.getContentType() == 3) {
					holder.messageText.setText(R.string.chat_audio);
				} else {
					holder.messageText.setText(textFormatter.replaceSmileys(message.getContent()));
				}
				// Time is in seconds. The long literal avoids int overflow: 1,500,000,000 * 1000
				// exceeds the int maximum.
				holder.timeText.setText(Utils.formatTimestamp(message.getTime() * 1000L));
				holder.nameText.setText(message.getNickname());
				// The icon shows for attestation 1 or when either party is user 3000096. The 1/0
				// tag under the same key records the choice on the row.
				if(message.getAttestation() ==1 || message.getSenderId() == 3000096 || message.getReceiverId() == 3000096){
					holder.attestationIcon.setVisibility(View.VISIBLE);
					convertView.setTag(R.id.iv_public_attestation,1);
				}else {
					holder.attestationIcon.setVisibility(View.GONE);
					convertView.setTag(R.id.iv_public_attestation,0);
				}
			}
		}
		return convertView;
	}
	
	private class ChatViewHolder {
		TextView unreadBadge;
		ImageView avatar;
		TextView nameText;
		TextView messageText;
		TextView timeText;
		ImageView attestationIcon;
		
		public ChatViewHolder(View view) {
			unreadBadge = (TextView) view.findViewById(R.id.tv_chat_notification_num);
			avatar = (ImageView) view.findViewById(R.id.iv_chatmain_avatar);
			nameText = (TextView) view.findViewById(R.id.tv_chatmain_name);
			messageText = (TextView) view.findViewById(R.id.tv_chatmain_message);
			timeText = (TextView) view.findViewById(R.id.tv_chatmain_time);
			attestationIcon=(ImageView)view.findViewById(R.id.iv_public_attestation);
			view.setTag(this);
		}
	}
	
	public class AvatarImageListener implements ImageLoader.ImageListener{

		private ImageView imageView;
		
		public AvatarImageListener(ImageView imageView){
			this.imageView = imageView;
		}
		
		/**
		 * Errors leave the avatar as it is.
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
		}
		
	}
}
