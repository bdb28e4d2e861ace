/*
 * Shows one row per received gift, with the sender's avatar and name, the gift icon, its name and
 * price, an effect line and the time it was given. One listener shared by all rows reads the
 * GiftItem stored in the tapped view's tag. The action button opens a chat with the sender and a
 * preset thanks message, and the avatar opens the sender's card.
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
import com.alsania.model.GiftItem;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class GiftNotificationAdapter extends BaseAdapter {

	private Context context;
	private List<GiftItem> gifts;
	
	ImageLoader imageLoader;
	LayoutInflater inflater;
	
	public GiftNotificationAdapter(Context context, List<GiftItem> gifts) {
		super();
		this.context = context;
		this.gifts = gifts;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so getView is not reached for it.
		return gifts == null ? 0 : gifts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the GiftItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NotificationHolder holder;
		
		// Views are looked up only when a row is first inflated; recycled rows take the holder
		// from the view's tag.
		if(view == null){
			view = inflater.inflate(R.layout.gift_notification_cell, null);
			holder = new NotificationHolder();
			
			holder.avatar = (ImageView) view.findViewById(R.id.iv_gift_notification_send_avatar);
			holder.sendName = (TextView) view.findViewById(R.id.tv_gift_send_name);
			holder.giftIcon = (ImageView) view.findViewById(R.id.iv_gift_icon);
			holder.namePrice = (TextView) view.findViewById(R.id.tv_gift_name_price);
			holder.beautyChange = (TextView) view.findViewById(R.id.tv_gift_beauty_change);
			holder.wealthChange = (TextView) view.findViewById(R.id.tv_gift_wealth_change);
			holder.dateline = (TextView) view.findViewById(R.id.tv_gift_send_dateline);
			holder.actionButton = (Button) view.findViewById(R.id.btn_action);
			
			view.setTag(holder);
		}else{
			holder = (NotificationHolder) view.getTag();
		}
		
		GiftItem gift = gifts.get(position);
		imageLoader.displayImage(gift.getAvatar(), holder.avatar);
		// Storing the gift under the ann_content key on each clickable view tells the single
		// itemClickListener which row was tapped, even after the row has been recycled.
		holder.avatar.setTag(R.id.ann_content, gift);
		holder.avatar.setOnClickListener(itemClickListener);
		holder.sendName.setText(gift.getUsername());
		holder.dateline.setText(Utils.formatTime(gift.getGivetime()));
		imageLoader.displayImage(gift.getImage(), holder.giftIcon);
		holder.actionButton.setTag(R.id.ann_content, gift);
		holder.actionButton.setOnClickListener(itemClickListener);
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.namePrice.setText(gift.getName() + context.getString(R.string.gift_price) + gift.getMoney());
		// A non-empty desc1 marks a gift with service time, which is shown instead of the beauty
		// value; null and empty strings fall to the beauty branch. The wealth line is hidden in
		// both cases.
		if (gift.getDesc1() != null && !"".equals(gift.getDesc1())) {
			holder.beautyChange.setText(view.getResources().getString(R.string.service_time_add) + gift.getDesc1());
			holder.wealthChange.setVisibility(View.GONE);
		} else {
			holder.beautyChange.setText(view.getResources().getString(R.string.beauty_add) + gift.getBeautyValue());
			holder.wealthChange.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	private class NotificationHolder{
		private ImageView avatar;
		private TextView sendName;
		private ImageView giftIcon;
		private TextView namePrice;
		private TextView beautyChange;
		private TextView wealthChange;
		private TextView dateline;
		private Button actionButton;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			GiftItem gift = (GiftItem) view.getTag(R.id.ann_content);
			// The tapped view's id decides the action; any other id does nothing.
			switch (view.getId()) {
			case R.id.btn_action:
				Intent chatIntent = new Intent(context ,ChatActivity.class);
				// The extras carry the sender's id, avatar, nickname and gender, and autosend
				// holds the gift_for_thanks string.
				chatIntent.putExtra("fuid", gift.getFuid());
				chatIntent.putExtra("favatar", gift.getAvatar());
				chatIntent.putExtra("fnickname", gift.getUsername());
				chatIntent.putExtra("f_gender", gift.getGender());
				chatIntent.putExtra("autosend", context.getString(R.string.gift_for_thanks));
				context.startActivity(chatIntent);
				break;
			
			case R.id.iv_gift_notification_send_avatar:
				Intent cardIntent = new Intent(context,CardActivity.class);
				// The card screen gets the sender's id under the key "id".
				cardIntent.putExtra("id", gift.getFuid());
				context.startActivity(cardIntent);
				break;
			}
		}
	};
}
