/*
 * Renders UserProfile entries with an avatar, a name, a gender-coloured age label, a
 * constellation, intro text and a formatted time, plus either an action button or a relation icon.
 * Which of the two appears depends on showActions, gender and the relation value. One shared click
 * listener handles the avatar, which opens CardActivity for the room id, and the action button,
 * which passes the room id and list position to the host when the host is a RelationFansActivity
 * or a FriendListFragment. Values travel from getView to the listener through keyed view tags.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile;
import com.alsania.ui.CardActivity;
import com.alsania.ui.account.FriendListFragment;
import com.alsania.ui.relation.RelationFansActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class RelationPraiseAdapter extends BaseAdapter {

	private Context context;
	private List<UserProfile> items;
	private ImageLoader imageLoader;
	/**
	 * Typed as Object and checked with instanceof in the listener; with any other host type, the
	 * action button does nothing.
	 */
	private Object host; // 作为宿主回调
	private boolean showActions;

	public RelationPraiseAdapter(Context context, List<UserProfile> items, Object host, boolean showActions) {
		super();
		this.context = context;
		this.items = items;
		this.host = host;
		this.showActions = showActions;
		imageLoader = ImageLoader.getInstance(context);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.relation_lv_prase_item, null);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
			holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
			holder.star = (TextView) convertView.findViewById(R.id.tv_relation_prase_star);
			holder.shuoshuo = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
			holder.time = (TextView) convertView.findViewById(R.id.tv_relation_prase_time);
			holder.action = (Button) convertView.findViewById(R.id.btn_action);
			holder.followIcon = (ImageView) convertView.findViewById(R.id.iv_both_follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		UserProfile profile = items.get(position);
		imageLoader.displayImage(profile.getRoomCover(), holder.avatar);
		// R.id.audio_play serves only as a tag key here, holding the room id; the listener reads
		// the same key.
		holder.avatar.setTag(R.id.audio_play, Integer.valueOf(profile.getRoomId()));
		holder.avatar.setOnClickListener(clickListener);
		holder.nickname.setText(profile.getRoomName());

		if (showActions) {
			// With actions shown, gender 2 replaces the button with a dancer icon, relation 0 or 1
			// shows the button, relation 2 hides both, and relation 3 shows the friend icon. A
			// relation value outside 0 to 3 leaves a recycled row's button and icon as they were.
			if (profile.getGender() == 2) {
				holder.action.setVisibility(View.GONE);
				holder.followIcon.setBackgroundResource(R.drawable.relation_dancer);
				holder.followIcon.setVisibility(View.VISIBLE);
			} else if (profile.getRelation() == 0 || profile.getRelation() == 1) {
				holder.action.setTag(R.id.audio_play, Integer.valueOf(profile.getRoomId()));
				// The position is stored under a second key so the host knows which entry to
				// update; e.g. tapping row 4 passes index 4.
				holder.action.setTag(R.id.iv_both_follow, Integer.valueOf(position));
				holder.action.setOnClickListener(clickListener);
				holder.action.setVisibility(View.VISIBLE);
				holder.followIcon.setVisibility(View.GONE);
			} else if (profile.getRelation() == 2) {
				holder.action.setVisibility(View.GONE);
				holder.followIcon.setVisibility(View.GONE);
			} else if (profile.getRelation() == 3) {
				holder.action.setVisibility(View.GONE);
				holder.followIcon.setBackgroundResource(R.drawable.friend_relation_image);
				holder.followIcon.setVisibility(View.VISIBLE);
			}
		} else {
			// Without actions the button stays hidden, and only gender 2 or relation 3 shows an
			// icon.
			holder.action.setVisibility(View.GONE);
			if (profile.getGender() == 2) {
				holder.followIcon.setBackgroundResource(R.drawable.relation_dancer);
				holder.followIcon.setVisibility(View.VISIBLE);
			} else if (profile.getRelation() == 3) {
				holder.followIcon.setBackgroundResource(R.drawable.friend_relation_image);
				holder.followIcon.setVisibility(View.VISIBLE);
			} else {
				holder.followIcon.setVisibility(View.GONE);
			}
		}
		// Only gender 1 gets the male style; every other value, including 2 and 0, gets the female
		// style.
		if (profile.getGender() == 1) {
			holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
			holder.genderAge.setText(Utils.getAge(profile.getBirthday()) + " ♂");
		} else {
			holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
			holder.genderAge.setText(Utils.getAge(profile.getBirthday()) + " ♀");
		}

		holder.star.setText(Utils.getConstellation(profile.getBirthday()));
		holder.shuoshuo.setText(profile.getIntro());
		holder.time.setText(Utils.formatTime(profile.getDateline()));
		return convertView;
	}

	private class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView genderAge;
		TextView star;
		TextView shuoshuo;
		TextView time;
		Button action;
		ImageView followIcon;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// A missing tag reads as 0, so a view without a room id yields id 0 rather than a
			// NullPointerException.
			int id = v.getTag(R.id.audio_play) == null ? 0 : (Integer) v.getTag(R.id.audio_play);
			int index = v.getTag(R.id.iv_both_follow) == null ? 0 : (Integer) v.getTag(R.id.iv_both_follow);
			// Dispatch goes by the clicked view's id, so this one listener serves both the avatar
			// and the action button.
			switch (v.getId()) {
			case R.id.btn_action:

				if (host instanceof RelationFansActivity) {
					((RelationFansActivity) host).updateRelation(1, id, index);
				} else if (host instanceof FriendListFragment) {
					((FriendListFragment) host).sendActionAt(1, id, index);
				}
				break;
			case R.id.iv_relation_prase_avatar:
				intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", id);
				context.startActivity(intent);
				break;
			}
		}
	};
}
