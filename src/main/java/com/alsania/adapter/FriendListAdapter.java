/*
 * Binds a list of UserProfile records into rows of the friend_list_cell layout and routes taps on
 * those rows either to other screens or back to the hosting activity. getView reuses each row's
 * child views through a holder kept as the row's tag, fills the fields every row shows, then shows
 * or hides the action icon, message icon, show button and praise text by listType and
 * actionEnabled. Each clickable view carries its UserProfile under the R.id.arrow tag key, and the
 * one shared clickListener reads it back and picks the target by the tapped view's id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.hailang.ui.R;
import com.alsania.database.RegionDao;
import com.alsania.model.City;
import com.alsania.model.UserProfile;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FriendActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.VisitorNotificationActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.List;

public class FriendListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	BaseActivity context;
	/**
	 * Held as the caller's list, not copied; a null list gives zero rows through getCount.
	 */
	private List<UserProfile> items;
	ImageLoader imageLoader;
	/**
	 * When false, listTypes 2, 3 and 4 hide the message icon, and 2 and 3 also hide the action
	 * icon.
	 */
	private boolean actionEnabled;
	/**
	 * Picks the visibility branch in getView; only 1 to 5 have a branch, and any other value
	 * leaves the optional views at their layout defaults.
	 */
	private int listType;

	/**
	 * Shared by every row, so any view wired to it must have its UserProfile set under R.id.arrow
	 * first, or the lookup below yields null.
	 */
	private OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			UserProfile userProfile = (UserProfile) v.getTag(R.id.arrow);
			switch (v.getId()) {
			case R.id.btn_action:
				// The relation change goes to whichever of the two host types is present, with
				// action code 1 and the profile's room id; under any other BaseActivity the tap
				// does nothing.
				if (context instanceof VisitorNotificationActivity) {
					((VisitorNotificationActivity) context).changeRelation(
							1, userProfile.getRoomId());
				} else if (context instanceof FriendActivity) {
					FriendActivity activity = (FriendActivity) context;
					if (activity.currentFragment != null) {
						// indexOf finds the first equal profile in items, or -1 if it is no longer
						// there; nothing is sent while the activity has no current fragment.
						activity.currentFragment.sendActionAt(1, userProfile.getRoomId(), items.indexOf(userProfile));
					}
				}
				break;
			case R.id.iv_friend_notification:
			{
				Intent it = new Intent(context, CardActivity.class);
				it.putExtra("id", userProfile.getRoomId());
				context.startActivity(it);
				break;
			}
			case R.id.iv_private_message:
	        {
		        // The chat screen gets the other user's room id, cover, name and gender as extras.
		        Intent intent = new Intent(context, ChatActivity.class);
		        intent.putExtra("fuid", userProfile.getRoomId());
		        intent.putExtra("favatar", userProfile.getRoomCover());
		        intent.putExtra("fnickname", userProfile.getRoomName());
		        intent.putExtra("f_gender", userProfile.getGender());
		        context.startActivity(intent);
		        break;
	        }
			// Only reachable from listType 1 rows with a non-zero room id, the one case where
			// getView wires this button.
			case R.id.btn_show:
				Intent intent = new Intent(context, AudioShowActivity.class);
				intent.putExtra("roomid", userProfile.getRoomId());
				intent.putExtra("media_url", userProfile.getMediaUrlAndroid());
				context.startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Rounds each loaded bitmap before placing it in the row's ImageView; load errors leave the
	 * view as it was.
	 */
	private class BitmapImageListener implements ImageListener {
		private ImageView imageView;

		public BitmapImageListener(ImageView image) {
			this.imageView = image;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0f));
		}

	}

	public FriendListAdapter(boolean actionEnabled, BaseActivity context,
			List<UserProfile> userProfiles, int listType) {
		this.actionEnabled = actionEnabled;
		this.context = context;
		this.items = userProfiles;
		this.listType = listType;
		// The loader and inflater are fetched once here and reused by every getView call.
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the profile, so code needing the profile must index
		// items directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendViewHolder holder;
		// Child views are looked up only when a row is first inflated; a recycled row gets the
		// same holder back from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friend_list_cell, null);
			holder = new FriendViewHolder();
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_friend_notification);
			holder.praiseText = (TextView) convertView
					.findViewById(R.id.tv_private_praise);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_name);
			holder.ageGenderText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_age_gender);
			holder.constellationText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_constellation);
			holder.introText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_intro);
			holder.datelineText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_dateline);
			holder.relationIcon = (ImageView) convertView
					.findViewById(R.id.iv_friend_notification_relation);
			holder.cityText = (TextView) convertView
					.findViewById(R.id.tv_friend_notification_city);
			holder.actionIcon = (ImageView) convertView
					.findViewById(R.id.btn_action);
			holder.sexIcon = (ImageView) convertView
					.findViewById(R.id.iv_friend_notification_sex);
			holder.showButton = (Button) convertView
					.findViewById(R.id.btn_show);
			holder.messageIcon = (ImageView) convertView
					.findViewById(R.id.iv_private_message);
			convertView.setTag(holder);
		} else {
			holder = (FriendViewHolder) convertView.getTag();
		}

		// Every field below is set on each bind because a recycled row still shows the previous
		// profile's values.
		final UserProfile userProfile = items.get(position);
		imageLoader.displayImage(userProfile.getRoomCover(),
				holder.avatar,
				new BitmapImageListener(holder.avatar));
		// Lets a tap on the avatar open the card for this profile rather than the one the row last
		// showed.
		holder.avatar.setTag(R.id.arrow, userProfile);
		holder.avatar.setOnClickListener(clickListener);
		holder.nameText.setText(userProfile.getRoomName());
		holder.praiseText.setText("赞" + userProfile.getTotalPraiseNum() + "次");
		holder.ageGenderText.setText(Utils.getAge(userProfile.getBirthday())
				+ "岁");
		// Any gender value other than the female constant gets the male icon.
		if (userProfile.getGender() == ProfileConstants.genderFemale) {
			holder.sexIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_user_card_head_woman));
		} else
			holder.sexIcon.setImageDrawable(context.getResources().getDrawable(
					R.drawable.icon_user_card_head_man));
		// For a location of "12-305" the split gives {"12", "305"} and city 305 is looked up; an
		// empty or null location clears the text so a recycled row drops its old city.
		if (!TextUtils.isEmpty(userProfile.getLocation())) {
			// location is "province-city"; the city id follows the dash
			City city = RegionDao.getCity(Integer.parseInt(userProfile.getLocation()
					.split("-")[1]));
			holder.cityText.setText(city.getName());
		} else {
			holder.cityText.setText("");
		}

		holder.constellationText.setText(Utils.getConstellation(userProfile.getBirthday())
				+ "座");
		holder.datelineText.setText(Utils.formatTime(userProfile.getDateline()));
		holder.introText.setText(userProfile.getIntro());
		holder.messageIcon.setTag(R.id.arrow, userProfile);
        holder.messageIcon.setOnClickListener(clickListener);
		// Each branch sets the optional views' visibility itself, since a row may return from
		// another position with other settings.
		if (listType == 2) {
			holder.messageIcon.setVisibility(View.VISIBLE);
			holder.praiseText.setVisibility(View.GONE);
			holder.showButton.setVisibility(View.GONE);
			// Relations 0 and 1 get the add icon with a working click; 2 and 3 get a fixed icon
			// and stop taking clicks, and only the first case sets the tag and listener.
			if (userProfile.getRelation() == 0
					|| userProfile.getRelation() == 1) {
				holder.actionIcon.setTag(R.id.arrow, userProfile);
				holder.actionIcon.setOnClickListener(clickListener);
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_add));
				holder.actionIcon.setClickable(true);
			} else if (userProfile.getRelation() == 2) {
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_added));
				holder.actionIcon.setClickable(false);
			} else if (userProfile.getRelation() == 3) {
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_each));
				holder.actionIcon.setClickable(false);
			}
			// With actionEnabled false this overrides the message icon made visible above, so both
			// icons are gone.
			if (actionEnabled) {
				holder.actionIcon.setVisibility(View.VISIBLE);
				holder.messageIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.actionIcon.setVisibility(View.GONE);
				holder.messageIcon.setVisibility(View.GONE);
			}
		} else if (listType == 1) {
			holder.praiseText.setVisibility(View.GONE);
			holder.messageIcon.setVisibility(View.VISIBLE);
			holder.showButton.setVisibility(View.GONE);
			// A room id of 0 keeps the show button hidden, so the audio show can only start with a
			// room.
			if (userProfile.getRoomId() != 0) {
				holder.showButton.setVisibility(View.VISIBLE);
				holder.showButton.setTag(R.id.arrow, userProfile);
				holder.showButton.setOnClickListener(clickListener);
			}
		} else if (listType == 4) {
			// The action icon is always hidden here; only the message icon follows actionEnabled.
			holder.praiseText.setVisibility(View.GONE);
			holder.messageIcon.setVisibility(View.VISIBLE);
			holder.showButton.setVisibility(View.GONE);
			holder.actionIcon.setVisibility(View.GONE);
			if(actionEnabled){
				holder.messageIcon.setVisibility(View.VISIBLE);
			}else{
				holder.messageIcon.setVisibility(View.GONE);
			}
		}
		else if (listType == 3) {
			holder.praiseText.setVisibility(View.GONE);
			holder.messageIcon.setVisibility(View.VISIBLE);
			holder.showButton.setVisibility(View.GONE);
			// Same relation and actionEnabled handling as the listType 2 branch.
			if (userProfile.getRelation() == 0
					|| userProfile.getRelation() == 1) {
				holder.actionIcon.setTag(R.id.arrow, userProfile);
				holder.actionIcon.setOnClickListener(clickListener);
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_add));
				holder.actionIcon.setClickable(true);
			} else if (userProfile.getRelation() == 2) {
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_added));
				holder.actionIcon.setClickable(false);
			} else if (userProfile.getRelation() == 3) {
				holder.actionIcon.setImageDrawable(context.getResources()
						.getDrawable(R.drawable.icon_relation_each));
				holder.actionIcon.setClickable(false);
			}
			if (actionEnabled) {
				holder.actionIcon.setVisibility(View.VISIBLE);
				holder.messageIcon.setVisibility(View.VISIBLE);
			}
			else {
				holder.actionIcon.setVisibility(View.GONE);
				holder.messageIcon.setVisibility(View.GONE);
			}
		}
		else if(listType == 5)
		{
			// The only branch that shows the praise text; all three action views are hidden.
			holder.praiseText.setVisibility(View.VISIBLE);
			holder.showButton.setVisibility(View.GONE);
			holder.actionIcon.setVisibility(View.GONE);
			holder.messageIcon.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches one row's child views and lives as that row view's tag.
	 */
	private class FriendViewHolder {
		private ImageView avatar;
		private TextView nameText;
		private TextView ageGenderText;
		private TextView constellationText;
		private TextView introText;
		private TextView datelineText;
		private TextView cityText;
		private ImageView actionIcon;
		private TextView praiseText;
		private ImageView relationIcon;
		private Button showButton;
		private ImageView messageIcon;
		private ImageView sexIcon;
	}

}
