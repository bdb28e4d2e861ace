/*
 * Builds the rows of a family ranking list from FamilyInfo objects: medal icon, formatted name,
 * owner label, member count against its maximum, a rank number for the first three rows, and up to
 * six member slots. getView inflates a row once and caches its sixteen views in a FamilyViewHolder
 * tag. It then rebinds all of them, because a recycled row still carries the visibility and images
 * of the family it showed last. Each member slot is filled from the matching entry of getPersons
 * and hidden when that list is shorter.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.FamilyInfo;
import com.alsania.utils.TextFormatter;

import java.util.List;

public class FamilyRankAdapter extends BaseAdapter{

	/**
	 * Held by reference; a null list makes getCount return 0.
	 */
	private List<FamilyInfo> families;
	private ImageLoader imageLoader;
	private Context context;
	
	public FamilyRankAdapter(Context context, List<FamilyInfo> families) {
		this.context = context;
		this.families = families;
		imageLoader = ImageLoader.getInstance(context);
	}
	
	@Override
	public int getCount() {
		return families == null ? 0 : families.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the FamilyInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FamilyViewHolder holder;
		if (convertView == null) {
			holder = new FamilyViewHolder();
			convertView = View.inflate(context, R.layout.family_rank_item, null);
			holder.icon = (ImageView)convertView.findViewById(R.id.iv_family_icon);
			holder.name = (TextView)convertView.findViewById(R.id.tv_family_name);
			holder.ownerName = (TextView)convertView.findViewById(R.id.tv_family_owner_name);
			holder.memberNum = (TextView)convertView.findViewById(R.id.tv_family_member_num);
			holder.member1Avatar = (ImageView)convertView.findViewById(R.id.iv_member1);
			holder.member1Badge = (ImageView)convertView.findViewById(R.id.iv_member1_class);
			holder.member2Avatar = (ImageView)convertView.findViewById(R.id.iv_member2);
			holder.member2Badge = (ImageView)convertView.findViewById(R.id.iv_member2_class);
			holder.member3Avatar = (ImageView)convertView.findViewById(R.id.iv_member3);
			holder.member3Badge = (ImageView)convertView.findViewById(R.id.iv_member3_class);
			holder.member4Avatar = (ImageView)convertView.findViewById(R.id.iv_member4);
			holder.member4Badge = (ImageView)convertView.findViewById(R.id.iv_member4_class);
			holder.member5Avatar = (ImageView)convertView.findViewById(R.id.iv_member5);
			holder.member5Badge = (ImageView)convertView.findViewById(R.id.iv_member5_class);
			holder.member6Avatar = (ImageView)convertView.findViewById(R.id.iv_member6);
			holder.member6Badge = (ImageView)convertView.findViewById(R.id.iv_member6_class);
			convertView.setTag(holder);
		} else {
			holder = (FamilyViewHolder) convertView.getTag();
			
		}
		
		FamilyInfo family = families.get(position);
		
		imageLoader.displayImage(family.getFamilyMedalImgUrl(), holder.icon);
		// The name passes through the shared TextFormatter instance before display.
		holder.name.setText(TextFormatter.getInstance().format(family.getFamilyName()));
		// A fixed prefix label followed by the owner's name.
		holder.ownerName.setText("族长：" + family.getFamilyOwnerName());
		// Renders as count slash maximum, e.g. 12 members out of 50 shows "12/50".
		holder.memberNum.setText(family.getMemberCount() + "/" + family.getMemberCountMax());
		// A null member list counts as zero, so all six slots are hidden instead of the list being
		// read.
		int size = family.getPersons() == null? 0 : family.getPersons().size();
		// Visibility is reset first because a recycled row may have been made INVISIBLE when it
		// last showed a position past the top three.
		convertView.findViewById(R.id.tv_family_top_num).setVisibility(View.VISIBLE);
		// Positions 0, 1 and 2 show ranks 1, 2 and 3; the number comes only from list position, so
		// it reads right only when the list arrives in rank order.
		switch(position) {
		case 0:
			((TextView)convertView.findViewById(R.id.tv_family_top_num)).setText("1");
			break;
		case 1:
			((TextView)convertView.findViewById(R.id.tv_family_top_num)).setText("2");
			break;
		case 2:
			((TextView)convertView.findViewById(R.id.tv_family_top_num)).setText("3");
			break;
		default:
			// INVISIBLE keeps the rank cell's space in the layout, unlike GONE.
			convertView.findViewById(R.id.tv_family_top_num).setVisibility(View.INVISIBLE);
			break;
		}
		
		
		// Slot n is filled when size exceeds n-1; e.g. with 4 persons, slots 1 to 4 show and slots
		// 5 and 6 are GONE.
		if (size > 0) {
			// Role 2 gets the owner badge, role 1 the admin badge, and any other role hides the
			// badge.
			imageLoader.displayImage(family.getPersons().get(0).getRoomCover(), holder.member1Avatar);
			holder.member1Avatar.setVisibility(View.VISIBLE);
			// The badge is made visible before the level check so a badge hidden on a recycled row
			// reappears; it is hidden again for levels other than 1 and 2.
			holder.member1Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(0).getLevel() == 2) {
				holder.member1Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(0).getLevel() == 1) {
				holder.member1Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member1Badge.setVisibility(View.GONE);
			}
		} else {
			// GONE rather than INVISIBLE, so an absent member takes up no space.
			holder.member1Avatar.setVisibility(View.GONE);
			holder.member1Badge.setVisibility(View.GONE);
		}
		if (size > 1) {
			imageLoader.displayImage(family.getPersons().get(1).getRoomCover(), holder.member2Avatar);
			holder.member2Avatar.setVisibility(View.VISIBLE);
			holder.member2Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(1).getLevel() == 2) {
				holder.member2Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(1).getLevel() == 1) {
				holder.member2Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member2Badge.setVisibility(View.GONE);
			}
		} else {
			holder.member2Avatar.setVisibility(View.GONE);
			holder.member2Badge.setVisibility(View.GONE);
		}
		if (size > 2) {
			imageLoader.displayImage(family.getPersons().get(2).getRoomCover(), holder.member3Avatar);
			holder.member3Avatar.setVisibility(View.VISIBLE);
			holder.member3Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(2).getLevel() == 2) {
				holder.member3Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(2).getLevel() == 1) {
				holder.member3Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member3Badge.setVisibility(View.GONE);
			}
		} else {
			holder.member3Avatar.setVisibility(View.GONE);
			holder.member3Badge.setVisibility(View.GONE);
		}
		if (size > 3) {
			imageLoader.displayImage(family.getPersons().get(3).getRoomCover(), holder.member4Avatar);
			holder.member4Avatar.setVisibility(View.VISIBLE);
			holder.member4Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(3).getLevel() == 2) {
				holder.member4Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(3).getLevel() == 1) {
				holder.member4Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member4Badge.setVisibility(View.GONE);
			}
		} else {
			holder.member4Avatar.setVisibility(View.GONE);
			holder.member4Badge.setVisibility(View.GONE);
		}
		if (size > 4) {
			imageLoader.displayImage(family.getPersons().get(4).getRoomCover(), holder.member5Avatar);
			holder.member5Avatar.setVisibility(View.VISIBLE);
			holder.member5Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(4).getLevel() == 2) {
				holder.member5Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(4).getLevel() == 1) {
				holder.member5Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member5Badge.setVisibility(View.GONE);
			}
		} else {
			holder.member5Avatar.setVisibility(View.GONE);
			holder.member5Badge.setVisibility(View.GONE);
		}
		// This is the last slot; persons from index 6 onward are never shown.
		if (size > 5) {
			imageLoader.displayImage(family.getPersons().get(5).getRoomCover(), holder.member6Avatar);
			holder.member6Avatar.setVisibility(View.VISIBLE);
			holder.member6Badge.setVisibility(View.VISIBLE);
			if (family.getPersons().get(5).getLevel() == 2) {
				holder.member6Badge.setBackgroundResource(R.drawable.family_owner);
			} else if (family.getPersons().get(5).getLevel() == 1) {
				holder.member6Badge.setBackgroundResource(R.drawable.family_admin);
			} else {
				holder.member6Badge.setVisibility(View.GONE);
			}
		} else {
			holder.member6Avatar.setVisibility(View.GONE);
			holder.member6Badge.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated; slots 1 to 6
	 * each pair an avatar with its role badge.
	 */
	private class FamilyViewHolder {
		ImageView icon;
		TextView name;
		TextView ownerName;
		TextView memberNum;
		ImageView member1Avatar;
		ImageView member1Badge;
		ImageView member2Avatar;
		ImageView member2Badge;
		ImageView member3Avatar;
		ImageView member3Badge;
		ImageView member4Avatar;
		ImageView member4Badge;
		ImageView member5Avatar;
		ImageView member5Badge;
		ImageView member6Avatar;
		ImageView member6Badge;
	}

}
