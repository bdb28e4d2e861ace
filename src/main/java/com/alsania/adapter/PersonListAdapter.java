/*
 * Binds a list of Comment records to list rows showing avatar, nickname, a floor number, the
 * content prefixed with its target name, and a formatted time, reusing row views through a holder
 * kept in the view tag. Tapping the avatar opens CardActivity for that commenter. Tapping the talk
 * button, shown only on rows written by someone other than the signed-in user, starts
 * LeaveMessageActivity for a result, carrying the comment and the two ids given at construction.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Comment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.activity.LeaveMessageActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.io.Serializable;
import java.util.List;

public class PersonListAdapter extends BaseAdapter{
	private Context context;
	ImageLoader imageLoader;
	LayoutInflater inflater;
	/**
	 * Read once in the constructor from AppPrefs and compared with each row's user id to decide
	 * whether the talk button shows.
	 */
	int myUserId = 0;
	private List<Comment> persons;
	private Activity activity;
	/**
	 * activityId and fromUserId are not used for display; they are forwarded unchanged as the
	 * "aid" and "fuid" extras of the talk intent.
	 */
	int activityId = 0;
	int fromUserId = 0;
	
	/**
	 * Replaces the list without notifying, so the caller must trigger a redraw itself;
	 * updatePersons does both.
	 */
	public void setPersons(List<Comment> persons) {
		this.persons = persons;
	}

	public void updatePersons(List<Comment> persons) {
		this.persons = persons;
		notifyDataSetChanged();
	}

	public PersonListAdapter(Context context,List<Comment> persons, Activity activity, int activityId, int fromUserId){
		this.context = context;
		this.persons = persons;
		this.activity = activity;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		myUserId = AppPrefs.getUserInfo(context).getUserId();
		this.activityId = activityId;
		this.fromUserId = fromUserId;
	}
	
	@Override
	public int getCount() {
		return persons.size();
	}

	@Override
	public Object getItem(int position) {
		return persons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PersonViewHolder holder;
		// Views are inflated and looked up only for a new row; recycled rows get their holder back
		// from the tag.
		if(convertView == null) {
			holder = new PersonViewHolder();
			convertView = inflater.inflate(R.layout.acperson_lvitem, null);
			holder.avatar = (ImageView)convertView.findViewById(R.id.iv_acperson_item_avatar);
			holder.nickname = (TextView)convertView.findViewById(R.id.tv_acperson_item_nickname);
			holder.floor = (TextView)convertView.findViewById(R.id.tv_acperson_item_floor);
			holder.content = (TextView)convertView.findViewById(R.id.tv_acperson_item_shuoshuo);
			holder.time = (TextView)convertView.findViewById(R.id.tv_acperson_item_time);
			holder.talkButton = (TextView)convertView.findViewById(R.id.tv_acperson_item_talk);
			convertView.setTag(holder);
		} else {
			holder = (PersonViewHolder)convertView.getTag();
		}
		imageLoader.displayImage(persons.get(position).getAvatar(),holder.avatar);
		holder.nickname.setText(persons.get(position).getNickname());
		// Floors count from one, so position 0 shows "1F".
		holder.floor.setText(position + 1 +"F"); 
		// Cleared first because the text is built with append and a recycled row would otherwise
		// keep its previous content.
		holder.content.setText("");
		holder.content.append("对("+persons.get(position).getTargetName()+")说：");
		holder.content.append(TextFormatter.getInstance().format(persons.get(position).getContent()));
		holder.time.setText(Utils.formatTime(persons.get(position).getDateline()));
		// A fresh listener per bind captures the current position, since a recycled view may now
		// show a different row.
		holder.avatar.setOnClickListener(new PersonClickListener(position));
		// Both branches set visibility so a recycled row never keeps the button state of the row
		// it showed before.
		if (myUserId != persons.get(position).getUserId()) {
			holder.talkButton.setVisibility(View.VISIBLE);  
			holder.talkButton.setOnClickListener(new PersonClickListener(position));
		} else {
			holder.talkButton.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class PersonViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView floor;
		TextView content;
		TextView time;
		TextView talkButton;
	}
	
	private class PersonClickListener implements View.OnClickListener{
		
		private int position;

		public PersonClickListener(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			// One listener class serves the avatar and the talk button, so the clicked view's id
			// picks the action.
			switch(v.getId()){
			case R.id.iv_acperson_item_avatar:
				intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", persons.get(position).getUserId());
				context.startActivity(intent);
				break;
			case R.id.tv_acperson_item_talk:
				// 去往留言界面进行留言
				intent = new Intent(activity, LeaveMessageActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageInfo", (Serializable) persons.get(position));
				bundle.putInt("aid", activityId);
				bundle.putInt("fuid", fromUserId);
				intent.putExtras(bundle);
				// The request code 666 is what the hosting activity sees in its result callback
				// for this message screen.
				activity.startActivityForResult(intent, 666);
				break;
			}
		}
		
	}

}
