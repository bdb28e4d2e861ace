/*
 * Lays out family members four to a row: getCount turns the member count into a row count, and
 * getView maps row n to members 4n through 4n+3. Each of the row's four fixed slots is filled from
 * its member or hidden when the list runs out. Slot sizes come from the screen width, read once in
 * the constructor. A tap on a filled slot hands that member to the activity's showMemberMenu.
 */
package com.alsania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.PersonInfo;
import com.alsania.ui.family.FamilyMemberActivity;

import java.util.List;

public class FamilyMemberAdapter extends BaseAdapter{
	
	private ImageLoader imageLoader;
	private FamilyMemberActivity activity;
	private List<PersonInfo> members;
	/**
	 * Width of the default display in pixels, read once at construction.
	 */
	private int screenWidth;
	/**
	 * The first slot has no left margin. The other three share one params object with a 6 pixel
	 * left margin, and that object is set on every row.
	 */
	LinearLayout.LayoutParams firstItemParams;
	LinearLayout.LayoutParams otherItemParams;
	
	/**
	 * Fetches the member when the listener is created at bind time, so a tap targets the member
	 * that bind showed.
	 */
	private class MemberClickListener implements View.OnClickListener{
		
		PersonInfo member;
		
		public MemberClickListener(int position) {
			this.member = members.get(position);
		}
		
		@Override
		public void onClick(View v) {
			activity.showMemberMenu(member);
		}
		
	}
	
	public FamilyMemberAdapter(FamilyMemberActivity activity,List<PersonInfo> members) {
		this.activity = activity;
		this.members = members;
		this.imageLoader = ImageLoader.getInstance(activity);
		this.screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		this.firstItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Square tiles of (width − 18) / 4 with integer division; the 18 matches the three 6 pixel
		// left gaps between four tiles. For a width of 1080: 1062 / 4 = 265.
		this.firstItemParams.width = (this.screenWidth-18)/4;
		this.firstItemParams.height = (this.screenWidth-18)/4;
		this.firstItemParams.topMargin = 6;
		this.otherItemParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		this.otherItemParams.width = (this.screenWidth-18)/4;
		this.otherItemParams.height = (this.screenWidth-18)/4;
		this.otherItemParams.topMargin = 6;
		this.otherItemParams.leftMargin = 6;
	}

	@Override
	public int getCount() {
		if (members != null) {
			int size = members.size();
			// Rounds the row count up: 8 members give 2 rows, 9 give 2 + 1 = 3, and an empty list
			// gives 0.
			if(size%4==0){
				return size/4;
			}
			return size/4+1;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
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
			convertView = View.inflate(activity, R.layout.family_member_item, null);
			holder.slot1Layout = (RelativeLayout) convertView.findViewById(R.id.rl_member_layout1);
			holder.slot1Avatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar1);
			holder.slot1Badge = (ImageView) convertView.findViewById(R.id.iv_member_class1);
			holder.slot1Name = (TextView) convertView.findViewById(R.id.tv_member_name1);
			
			holder.slot2Layout = (RelativeLayout) convertView.findViewById(R.id.rl_member_layout2);
			holder.slot2Avatar= (ImageView) convertView.findViewById(R.id.iv_member_avatar2);
			holder.slot2Badge = (ImageView) convertView.findViewById(R.id.iv_member_class2);
			holder.slot2Name = (TextView) convertView.findViewById(R.id.tv_member_name2);
			
			holder.slot3Layout = (RelativeLayout) convertView.findViewById(R.id.rl_member_layout3);
			holder.slot3Avatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar3);
			holder.slot3Badge = (ImageView) convertView.findViewById(R.id.iv_member_class3);
			holder.slot3Name = (TextView) convertView.findViewById(R.id.tv_member_name3);
			
			holder.slot4Layout = (RelativeLayout) convertView.findViewById(R.id.rl_member_layout4);
			holder.slot4Avatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar4);
			holder.slot4Badge = (ImageView) convertView.findViewById(R.id.iv_member_class4);
			holder.slot4Name = (TextView) convertView.findViewById(R.id.tv_member_name4);
			
			// Params are applied once at inflation, since they do not depend on the row.
			holder.slot1Layout.setLayoutParams(firstItemParams);
			holder.slot2Layout.setLayoutParams(otherItemParams);
			holder.slot3Layout.setLayoutParams(otherItemParams);
			holder.slot4Layout.setLayoutParams(otherItemParams);
			convertView.setTag(holder);
		} else {
			holder = (FamilyViewHolder) convertView.getTag();
		}
		// Row n starts at member 4n. With 9 members, row 2 fills slot 1 with member 8 and hides
		// slots 2 to 4.
		int index = position*4;
		
		//第一项
		if(index<members.size()){
			PersonInfo member1 = members.get(index);
			imageLoader.displayImage(member1.getRoomCover(), holder.slot1Avatar);
			// Level 2 shows the owner badge, level 1 the admin badge, and any other level hides
			// it. Visibility is set in every case because rows are recycled.
			if(member1.getLevel()==2){
				holder.slot1Badge.setVisibility(View.VISIBLE);
				holder.slot1Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(member1.getLevel()==1){
				holder.slot1Badge.setVisibility(View.VISIBLE);
				holder.slot1Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				holder.slot1Badge.setVisibility(View.GONE);
			}
			holder.slot1Name.setText(member1.getRoomName());
			holder.slot1Layout.setVisibility(View.VISIBLE);
			// Each bind sets a new listener, replacing the one a recycled row held.
			holder.slot1Layout.setOnClickListener(new MemberClickListener(index));
		}else{
			// A hidden slot keeps its old image, name and listener, but a GONE view takes no taps.
			holder.slot1Layout.setVisibility(View.GONE);
		}
		//第二项
		if(index+1<members.size()){
			PersonInfo member2 = members.get(index+1);
			imageLoader.displayImage(member2.getRoomCover(), holder.slot2Avatar);
			if(member2.getLevel()==2){
				holder.slot2Badge.setVisibility(View.VISIBLE);
				holder.slot2Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(member2.getLevel()==1){
				holder.slot2Badge.setVisibility(View.VISIBLE);
				holder.slot2Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				holder.slot2Badge.setVisibility(View.GONE);
			}
			holder.slot2Name.setText(member2.getRoomName());
			holder.slot2Layout.setVisibility(View.VISIBLE);
			holder.slot2Layout.setOnClickListener(new MemberClickListener(index+1));
		}else{
			holder.slot2Layout.setVisibility(View.GONE);
		}
		
		//第三项
		if(index+2<members.size()){
			PersonInfo member3 = members.get(index+2);
			imageLoader.displayImage(member3.getRoomCover(), holder.slot3Avatar);
			if(member3.getLevel()==2){
				holder.slot3Badge.setVisibility(View.VISIBLE);
				holder.slot3Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(member3.getLevel()==1){
				holder.slot3Badge.setVisibility(View.VISIBLE);
				holder.slot3Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				holder.slot3Badge.setVisibility(View.GONE);
			}
			holder.slot3Name.setText(member3.getRoomName());
			holder.slot3Layout.setVisibility(View.VISIBLE);
			holder.slot3Layout.setOnClickListener(new MemberClickListener(index+2));
		}else{
			holder.slot3Layout.setVisibility(View.GONE);
		}
		
		//第四项
		if(index+3<members.size()){
			PersonInfo member4 = members.get(index+3);
			imageLoader.displayImage(member4.getRoomCover(), holder.slot4Avatar);
			if(member4.getLevel()==2){
				holder.slot4Badge.setVisibility(View.VISIBLE);
				holder.slot4Badge.setBackgroundResource(R.drawable.family_owner);
			}else if(member4.getLevel()==1){
				holder.slot4Badge.setVisibility(View.VISIBLE);
				holder.slot4Badge.setBackgroundResource(R.drawable.family_admin);
			}else{
				holder.slot4Badge.setVisibility(View.GONE);
			}
			holder.slot4Name.setText(member4.getRoomName());
			holder.slot4Layout.setVisibility(View.VISIBLE);
			holder.slot4Layout.setOnClickListener(new MemberClickListener(index+3));
		}else{
			holder.slot4Layout.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Four slots of layout, avatar, badge and name, cached in the row tag at inflation.
	 */
	private class FamilyViewHolder {
		RelativeLayout slot1Layout;
		ImageView slot1Avatar;
		ImageView slot1Badge;
		TextView slot1Name;
		
		RelativeLayout slot2Layout;
		ImageView slot2Avatar;
		ImageView slot2Badge;
		TextView slot2Name;
		
		RelativeLayout slot3Layout;
		ImageView slot3Avatar;
		ImageView slot3Badge;
		TextView slot3Name;
		
		RelativeLayout slot4Layout;
		ImageView slot4Avatar;
		ImageView slot4Badge;
		TextView slot4Name;
	}
}
