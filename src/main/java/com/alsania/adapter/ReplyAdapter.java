/*
 * Shows a list of UserRank entries as single-line rows holding each entry's title, reusing row
 * views through a holder stored in the view tag.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserRank;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {
	
	private List<UserRank> replies;
	LayoutInflater inflater;

	/**
	 * The list is kept by reference, so row count follows its current size.
	 */
	public ReplyAdapter(Context context,List<UserRank> replies){
		this.replies = replies;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return replies.size();
	}

	@Override
	public Object getItem(int position) {
		return replies.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReplyViewHolder holder;
		if(convertView == null) {
			holder = new ReplyViewHolder();
			convertView = inflater.inflate(R.layout.chat_reply_item, null);
			holder.replyText = (TextView) convertView.findViewById(R.id.tv_chat_reply_item);
			convertView.setTag(holder);
		} else {
			holder = (ReplyViewHolder) convertView.getTag();
		}
		// A null entry leaves the text untouched, so a recycled row keeps whatever title it last
		// showed.
		if(replies.get(position)!=null)
		holder.replyText.setText(replies.get(position).getTitle());
		return convertView;
	}
	
	private class ReplyViewHolder {
		TextView replyText;
	}

}
