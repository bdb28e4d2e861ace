/*
 * Shows UserSummary entries as friend rows with avatar, nickname, age with a gender symbol,
 * constellation, intimacy value and category text. Age and constellation are both derived from the
 * birthday through Utils. Each bind stores the user's uid on the avatar view under the
 * R.id.iv_avatar tag key. A single click listener shared by all rows reads that tag and opens
 * CardActivity with the uid as the "id" extra. setFriends swaps the backing list and refreshes the
 * list view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserSummary;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class FriendListAdapter2 extends BaseAdapter {
	private List<UserSummary> friends;
	private ImageLoader imageLoader;
	private Context context;

	public FriendListAdapter2(Context context, List<UserSummary> items) {
		super();
		this.context = context;
		this.friends = items;
		imageLoader = ImageLoader.getInstance(context);
	}

	/**
	 * Replaces the list reference and asks the list view to rebind; passing null gives zero rows
	 * through getCount.
	 */
	public void setFriends(List<UserSummary> friends) {
		this.friends = friends;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends == null ? 0 : friends.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns no item and id 0 for every position, so callers cannot look up rows through
		// getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHolder holder;
		if (convertView == null) {
			holder = new FriendHolder();
			convertView = View
					.inflate(context, R.layout.friend_all_dp_list_item, null);

			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.ageGender = (TextView) convertView
					.findViewById(R.id.tv_age_gender);
			holder.constellation = (TextView) convertView
					.findViewById(R.id.tv_xingzuo);
			holder.intimacy = (TextView) convertView
					.findViewById(R.id.tv_intimate);
			holder.relation = (TextView) convertView
					.findViewById(R.id.tv_relation);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (FriendHolder) convertView.getTag();
		}

		UserSummary summary = friends.get(position);
		imageLoader.displayImage(summary.getAvatar(), holder.avatar);
		// The uid is stored under a keyed tag because the untagged slot of the row view already
		// holds the holder. Rewriting it on every bind keeps a recycled avatar pointing at its
		// current user.
		holder.avatar.setTag(R.id.iv_avatar, summary.getUid());
		holder.avatar.setOnClickListener(clickListener);
		holder.name.setText(summary.getNickname());

		// Only gender 1 gets the ♂ symbol and male background; any other value, including 0, gets
		// the female styling.
		if (summary.getGender() == 1) {
			holder.ageGender.setText(Utils.getAge(summary
					.getBirthday()) + " ♂");
			holder.ageGender.setBackgroundResource(R.drawable.male_age_bg);
		} else {
			holder.ageGender.setText(Utils.getAge(summary
					.getBirthday()) + " ♀");
			holder.ageGender.setBackgroundResource(R.drawable.female_age_bg);
		}
		holder.constellation.setText(Utils.getConstellation(summary
				.getBirthday()));
		// The string resource is used as a prefix followed directly by the intimacy number, with
		// no separator added here.
		holder.intimacy.setText(convertView.getResources().getString(
				R.string.intimacy)
				+ summary.getIntimate());
		holder.relation.setText(summary.getCategoryDesc());

		return convertView;
	}

	private class FriendHolder {
		ImageView avatar;
		TextView ageGender;
		TextView constellation;
		TextView intimacy;
		TextView relation;
		TextView name;
	}

	/**
	 * One listener instance serves every avatar; it knows which user was tapped only through the
	 * tag set in getView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A missing tag becomes id 0. Otherwise the tag is cast to Integer, so the value
			// stored at bind time must box to Integer.
			int id = (v.getTag(R.id.iv_avatar) == null) ? 0 : (Integer) (v
					.getTag(R.id.iv_avatar));
			Intent intent = new Intent(context, CardActivity.class);

			intent.putExtra("id", id);
			context.startActivity(intent);
		}
	};
}
