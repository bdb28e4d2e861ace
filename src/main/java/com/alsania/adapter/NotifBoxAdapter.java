/*
 * Binds Trend entries into rows of the notif_box_dp layout, each with an avatar, nickname,
 * formatted time and description, plus buttons and labels chosen by the trend's category. One
 * View.OnClickListener from the caller serves every clickable view. Each such view carries its
 * Trend in a tag under R.id.btn_action, so the listener can tell which entry was tapped. Rows are
 * recycled through a holder, and categories 1 to 6 each set the visibility of all five optional
 * views.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Trend;
import com.alsania.utils.Utils;

import java.util.Date;
import java.util.List;

public class NotifBoxAdapter extends BaseAdapter {

	private Context context;	
	private List<Trend> items;
	private View.OnClickListener listener;
	private ImageLoader imageLoader;
	
	public NotifBoxAdapter(Context context, List<Trend> items, View.OnClickListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NotifBoxViewHolder holder;
		if (convertView == null) {
			holder = new NotifBoxViewHolder();  
	        convertView = View.inflate(context, R.layout.notif_box_dp, null);
	         
	        holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
	        holder.smallAvatar = (ImageView) convertView.findViewById(R.id.iv_small_avatar);
	        holder.name = (TextView) convertView.findViewById(R.id.tv_name);      
	        holder.dateline = (TextView) convertView.findViewById(R.id.tv_dateline);
	        holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
	        holder.enableButton = (Button) convertView.findViewById(R.id.btn_enable);
	        holder.disableButton = (Button) convertView.findViewById(R.id.btn_disable);
	        holder.status = (TextView) convertView.findViewById(R.id.tv_status);
	        holder.congratulations = (TextView) convertView.findViewById(R.id.tv_congratulations);
	            
	        convertView.setTag(holder);  
		} else {
			holder = (NotifBoxViewHolder) convertView.getTag();
		}	
		
		Trend trend = items.get(position);
		imageLoader.displayImage(trend.getAvatar(), holder.avatar);	
		// The keyed tag is how the shared listener gets the Trend back; R.id.btn_action serves
		// only as the key.
		holder.avatar.setTag(R.id.btn_action, trend);
		holder.avatar.setOnClickListener(listener);
		holder.name.setText(trend.getNickname());
		// getDateline is read as seconds; the L suffix makes the product long, so a value of 3
		// becomes 3000 ms without any risk of int overflow.
		holder.dateline.setText(Utils.formatTime(new Date(trend.getDateline() * 1000L)));
		holder.desc.setText(trend.getTrendDesc());
		// Each case from 1 to 6 sets congratulations, smallAvatar, both buttons and status, so a
		// recycled row drops what the previous category showed.
		switch (trend.getCategory()) {
		// Category 1 shows both buttons with agree and disagree text; both report this Trend to
		// the listener.
		case 1:
			holder.congratulations.setVisibility(View.GONE);
			holder.smallAvatar.setVisibility(View.GONE);
			holder.enableButton.setVisibility(View.VISIBLE);
			holder.disableButton.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
			
			holder.enableButton.setText(R.string.dp_agree);
			// Backgrounds are set on each bind because cases 4 and 5 change disableButton's
			// drawable on the same recycled view.
			holder.enableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
			holder.enableButton.setTag(R.id.btn_action, trend);
			holder.enableButton.setOnClickListener(listener);			
			
			holder.disableButton.setText(R.string.dp_unagree);
			holder.disableButton.setBackgroundResource(R.drawable.ice_breaking_item_bg);
			holder.disableButton.setTag(R.id.btn_action, trend);
			holder.disableButton.setOnClickListener(listener);
			
			break;
		// Categories 2 and 3 hide the buttons and show only the status text, differing only in its
		// string.
		case 2:
			holder.congratulations.setVisibility(View.GONE);
			holder.smallAvatar.setVisibility(View.GONE);
			holder.enableButton.setVisibility(View.GONE);
			holder.disableButton.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			
			holder.status.setText(R.string.dp_hasagree);
			break;
		case 3:
			holder.congratulations.setVisibility(View.GONE);
			holder.smallAvatar.setVisibility(View.GONE);
			holder.enableButton.setVisibility(View.GONE);
			holder.disableButton.setVisibility(View.GONE);
			holder.status.setVisibility(View.VISIBLE);
			
			holder.status.setText(R.string.dp_hasunagree);
			break;
		// Category 4 shows a single button, the send-gift action, reusing disableButton with the
		// icebreaking_btn_bg background.
		case 4:
			holder.congratulations.setVisibility(View.GONE);
			holder.smallAvatar.setVisibility(View.GONE);			
			holder.enableButton.setVisibility(View.GONE);
			holder.disableButton.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);
			
			holder.disableButton.setText(R.string.dp_sendgift);
			holder.disableButton.setTag(R.id.btn_action, trend);
			holder.disableButton.setOnClickListener(listener);
				
			holder.disableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
			break;
		case 5:
			// Category 5 also shows the congratulations text and a second avatar that is clickable
			// through the same listener, and it offers the update action on disableButton.
			holder.congratulations.setVisibility(View.VISIBLE);
			holder.smallAvatar.setVisibility(View.VISIBLE);
			holder.enableButton.setVisibility(View.GONE);
			holder.disableButton.setVisibility(View.VISIBLE);
			holder.status.setVisibility(View.GONE);	
			
			holder.smallAvatar.setTag(R.id.btn_action, trend);
			holder.smallAvatar.setOnClickListener(listener);
			imageLoader.displayImage(trend.getOtherAvatar(), holder.smallAvatar);
			
			holder.disableButton.setText(R.string.dp_update);
			holder.disableButton.setTag(R.id.btn_action, trend);
			holder.disableButton.setOnClickListener(listener);
			
			holder.disableButton.setBackgroundResource(R.drawable.icebreaking_btn_bg);
			break;
		// Category 6 leaves only the avatar, name, time and description.
		case 6:
			holder.congratulations.setVisibility(View.GONE);
			holder.smallAvatar.setVisibility(View.GONE);
			holder.enableButton.setVisibility(View.GONE);
			holder.disableButton.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
			break;

		// Other categories set no visibility, so the row keeps whatever its last bind left.
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Holder kept in each row's plain tag; the keyed tags on its views hold the Trend.
	 */
	private class NotifBoxViewHolder {
		ImageView avatar;
		ImageView smallAvatar;
		TextView name;
		TextView dateline;
		TextView desc;
		Button enableButton;
		Button disableButton;
		TextView status;
		TextView congratulations;
	}
}
