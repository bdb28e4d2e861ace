/*
 * Shows a list of rooms two per list row. setAnchors stores the rooms and computes the pair count.
 * getView slices out each row's pair and binds it into a pk-style item when the room type given at
 * construction is 6, or a plain room item otherwise.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.show.model.RoomItem;
import com.alsania.view.PkRoomThemeItem;
import com.alsania.view.RoomThemeItem;

import java.util.ArrayList;

public class RoomThemeAnchorAdapter extends BaseAdapter {
	private ArrayList<RoomItem> anchors;
	private ArrayList<RoomItem> pkAnchors = new ArrayList<RoomItem>();
	private Activity activity;
	/**
	 * Number of list rows, each showing up to two rooms.
	 */
	private int pairCount = 0;
	int roomType;

	 public RoomThemeAnchorAdapter(Activity activity,int roomType) {
		 this.activity = activity;
		 this.roomType=roomType;
	 }
	 
	 /**
	  * Rounds up: 5 rooms give 3 rows. A null or empty list leaves pairCount at its earlier value,
	  * and the list view is not notified here.
	  */
	 public void setAnchors(ArrayList<RoomItem> anchors) {
		 this.anchors = anchors;
		 if(anchors!=null&&anchors.size()>0)
			{
			 int AnchorCount=anchors.size();
			 if(AnchorCount % 2 == 0)
				{
					pairCount = AnchorCount / 2;
				}
				else
				{
					pairCount = AnchorCount / 2+1;
				}
			}
	}

	@Override
	public int getCount() {
		return this.pairCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returns rooms 2·position and 2·position+1 when they exist. With 5 rooms, position 2 yields
	 * only room 4.
	 */
	private ArrayList<RoomItem> getPairAt(int position,ArrayList<RoomItem> anchors) {
		ArrayList<RoomItem> ret = new ArrayList<RoomItem>();
		for (int i = 0; i < 2; i++) {
			int index= 2 * position;
			if (anchors.size() > index + i) {
				ret.add(anchors.get(index + i));
			}
		}
		return ret;
	 }


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		// The type is fixed per adapter, so every recycled view has the same class and the cast
		// below holds.
		if (roomType == 6) {
			PkRoomThemeItem	roomItem;
			if (convertView == null) {
				itemView = roomItem = (PkRoomThemeItem) LayoutInflater.from(activity).
						inflate(R.layout.pkroom_list_adapter_anchor, parent, false);
			} else {
				itemView = roomItem = (PkRoomThemeItem) convertView;
			}
			roomItem.setRoomList(getPairAt(position,anchors),true,false);
		}
		else
		{
			RoomThemeItem roomItem;
			if (convertView == null) {
				itemView = roomItem = (RoomThemeItem) LayoutInflater.from(activity).
						inflate(R.layout.room_list_adapter_anchor, parent, false);
			} else {
				itemView = roomItem = (RoomThemeItem) convertView;
			}
			roomItem.bindRoomList(getPairAt(position,anchors),true,false);
		}
		return itemView;
	}

}
