/*
 * Shows ActivityMedia entries as voter cells with avatar, nickname, age with a gender symbol and
 * colour, constellation, intro text and vote count. The age and constellation come from the
 * birthday through Utils, and the gender symbols come from ProfileConstants. getView inflates a
 * cell only when no recycled view is given, keeps its child views in a holder stored as the tag,
 * and rebinds every field on each call.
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
import com.alsania.model.ActivityMedia;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.List;

public class VoterListAdapter extends BaseAdapter {
	private Context context;
	private List<ActivityMedia> voters;
	LayoutInflater inflater;
	ImageLoader imageLoader;

	public VoterListAdapter(Context context, List<ActivityMedia> voterList) {
		this.context = context;
		this.voters = voterList;
		imageLoader = ImageLoader.getInstance(context);
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return this.voters != null ? this.voters.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position rather than the ActivityMedia entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VoterHolder voterHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_voter_cell, null);
			voterHolder = new VoterHolder();
			voterHolder.avatar = (ImageView) convertView
					.findViewById(R.id.iv_activity_voter_avatar);
			voterHolder.name = (TextView) convertView
					.findViewById(R.id.tv_activity_voter_name);
			voterHolder.ageGender = (TextView) convertView
					.findViewById(R.id.tv_activity_voter_age_gender);
			voterHolder.constellation = (TextView) convertView
					.findViewById(R.id.tv_activity_voter_constellation);
			voterHolder.intro = (TextView) convertView
					.findViewById(R.id.tv_activity_voter_intro);
			voterHolder.voteCount = (TextView) convertView
					.findViewById(R.id.tv_activity_vote_num);
			convertView.setTag(voterHolder);

		} else {
			voterHolder = (VoterHolder) convertView.getTag();
		}
		// Binding is skipped for a null list or a position beyond its end, leaving a recycled
		// cell's previous contents in place.
		if (this.voters != null && this.voters.size() > 0
				&& position < this.voters.size()) {
			ActivityMedia voter = this.voters.get(position);
			imageLoader.displayImage(voter.getAvatar(), voterHolder.avatar);
			voterHolder.name.setText(voter.getNickname());
			// Only a value equal to ProfileConstants.genderFemale gets the female styling; every
			// other value, including unset ones, is shown as male. FriendListAdapter2 tests the
			// other way, treating only 1 as male.
			if (voter.getGender() == ProfileConstants.genderFemale) {
				voterHolder.ageGender
						.setBackgroundResource(R.drawable.female_age_bg);
				// The "%d %s" pattern puts a space between age and symbol, so an age of 23 shows
				// as "23" followed by a space and the female symbol.
				voterHolder.ageGender.setText(String.format("%d %s",
						Utils.getAge(voter.getBirthday()), ProfileConstants.femaleSymbol));
			} else {
				voterHolder.ageGender
						.setBackgroundResource(R.drawable.male_age_bg);
				voterHolder.ageGender.setText(String.format("%d %s",
						Utils.getAge(voter.getBirthday()), ProfileConstants.maleSymbol));
			}
			voterHolder.constellation.setText(Utils.getConstellation(voter
					.getBirthday()));
			// The constellation background is the same drawable for every voter, whatever the
			// gender.
			voterHolder.constellation
					.setBackgroundResource(R.drawable.female_star_bg);
			// The vote resource text is appended to the format pattern itself, so 12 votes shows
			// "12" directly followed by that text, and any % in the resource would be read as a
			// format specifier.
			voterHolder.voteCount.setText(String.format("%d" + context.getString(R.string.vote),
					voter.getVoteCount()));

			voterHolder.intro.setText(voter.getIntro());
		}
		return convertView;
	}

	/**
	 * Caches the cell's child views so that recycled cells skip the findViewById lookups.
	 */
	private class VoterHolder {
		private ImageView avatar;
		private TextView name;
		private TextView ageGender;
		private TextView constellation;
		private TextView intro;
		private TextView voteCount;
	}
}
