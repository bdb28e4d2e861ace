/*
 * Lists notification entries, one profile per row, using the holder pattern to reuse inflated
 * cells. Each row shows an image, a name, an age with a gender-styled badge, a zodiac sign derived
 * from the birthday, a formatted time, an intro and a beauty-change figure. The list is passed at
 * construction and kept by reference.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.List;

public class LoveNotificationAdapter extends BaseAdapter {

	private List<UserProfile> profiles;
	private Context context;
	ImageLoader imageLoader;
	/**
	 * Taken once from the context so getView does not look up the inflater on every call.
	 */
	LayoutInflater inflater;

	public LoveNotificationAdapter(Context context, List<UserProfile> profiles) {
		this.context = context;
		this.profiles = profiles;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return profiles != null ? profiles.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the profile; item lookups go through the list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the cell's root layout attributes are not applied by a
			// parent.
			convertView = inflater.inflate(R.layout.love_notification_cell, null);
			holder =  new ViewHolder();

			holder.avatar = (ImageView)convertView.findViewById(R.id.iv_love_notification_avatar);
			holder.name = (TextView)convertView.findViewById(R.id.tv_love_notification_name);
			holder.ageGender = (TextView)convertView.findViewById(R.id.tv_love_notification_age_gender);
			holder.constellation = (TextView)convertView.findViewById(R.id.tv_love_notification_constellation);
			holder.intro = (TextView)convertView.findViewById(R.id.tv_love_notification_intro);
			holder.dateline = (TextView)convertView.findViewById(R.id.tv_love_notification_dateline);
			holder.beauty = (TextView)convertView.findViewById(R.id.tv_love_notification_beauty);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Guards against the list shrinking after getCount was read; in that case the recycled
		// cell is returned with its old content.
		if (profiles != null && profiles.size() > 0 && position < profiles.size()) {
			UserProfile profile = profiles.get(position);
			imageLoader.displayImage(profile.getRoomCover(), holder.avatar);
			
			holder.name.setText(profile.getRoomName());
			
			// getOnlineCount() is compared with the female constant to choose the badge. Any other
			// value falls through to the male style.
			if (profile.getOnlineCount() == ProfileConstants.genderFemale) { // is female
				holder.ageGender.setBackgroundResource(R.drawable.female_age_bg);
				// Shows the age computed from the birthday followed by the gender symbol, for
				// example "25" and a space then the symbol.
				holder.ageGender.setText(String.format("%d %s", Utils.getAge(profile.getBirthday()), ProfileConstants.femaleSymbol));
			}
			else {
				holder.ageGender.setBackgroundResource(R.drawable.male_age_bg);
				holder.ageGender.setText(String.format("%d %s", Utils.getAge(profile.getBirthday()), ProfileConstants.maleSymbol));
			}
			
			holder.constellation.setText(Utils.getConstellation(profile.getBirthday()));
			holder.dateline.setText(Utils.formatTime(profile.getDateline()));
			holder.intro.setText(profile.getIntro());
			
			// The string resource is used as a prefix and "%d" is appended before formatting, so a
			// change of 3 shows the prefix followed by 3.
			holder.beauty.setText(String.format(context.getString(R.string.beauty_add)+"%d", profile.getBeautyChange()));
		}
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView avatar;
		private TextView name;
		private TextView ageGender;
		private TextView constellation;
		private TextView intro;
		private TextView dateline;
		private TextView beauty;
	}

}
