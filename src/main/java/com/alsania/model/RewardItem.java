/*
 * Serializable reward entry whose status chooses its display text and icon and, together with the
 * id, decides whether it is active.
 */
package com.alsania.model;

import com.hailang.ui.R;

import java.io.Serializable;
import java.util.ArrayList;

public class RewardItem implements Serializable {
	public int id;
	public String title;
	public String iconUrl;
	public String linkUrl;
	public String rewardName;
	public String rewardDesc;
	public int status;
	public String subtitle;
	public boolean enabled;

	/**
	 * Filled once by the static block with ids 7 to 12 and 507 to 512, since each loop's upper
	 * bound is exclusive.
	 */
	private static final ArrayList<Integer> firstRangeIds;
	private static final ArrayList<Integer> secondRangeIds;

	static{
		firstRangeIds = new ArrayList<Integer>();
		for(int i=7;i<13;i++) {
			firstRangeIds.add(i);
		}
		secondRangeIds = new ArrayList<Integer>();
		for(int i=507;i<513;i++) {
			secondRangeIds.add(i);
		}
	}

	public String getStatusText(){
		String text = "可领取";
		switch(status) {
		case 0:
			text = "领取奖励";
			break;
		case 1:
			text = "进行中";
			break;
		case 10:
			text = "已领取";
			break;
		}
		return text;
	}

	public int getStatusIcon(){
		// Any status other than 0 or 1, including 10, gets the done icon.
		int iconId = R.drawable.status_done;
		switch(status) {
		case 0:
			iconId = R.drawable.status_nomal;
			break;
		case 1:
			iconId = R.drawable.status_running;
			break;
		}
		return iconId;
	}

	public boolean isActive(){
		// For example, id 12 with status 1 is active, while id 13, or id 507 with status 0, is
		// not.
		return (firstRangeIds.contains(id) || secondRangeIds.contains(id)) && status==1;
	}
}
