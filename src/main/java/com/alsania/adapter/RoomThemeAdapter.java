/*
 * Flattens a list of room sections into list rows of three kinds: a single recommend row for the
 * first section, a title row at the start of every other section, and anchor rows holding two
 * rooms each. setRows must be called before the list binds; it fills in each section's count,
 * start position and pageSize marker. getItemViewType, findRowAt and getAnchorsAt all read those
 * values back to map a position to its section and rooms.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hailang.ui.R;
import com.alsania.show.model.RoomItem;
import com.alsania.show.model.RoomList;
import com.alsania.view.RoomThemeItem;
import com.alsania.view.RoomThemeRecommendItem;
import com.alsania.view.RoomThemeTitleItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class RoomThemeAdapter extends BaseAdapter {
	private LinkedList<RoomList> rows;
	private Activity activity;
	/**
	 * Total number of list rows across all sections, rebuilt from zero on each setRows call.
	 */
	private int rowCount = 0;

	 public RoomThemeAdapter(Activity activity) {
		 this.activity = activity;
	 }
	 
	 /**
	  * Writes count, page and pageSize into the passed RoomList objects, so those objects carry
	  * adapter state afterwards.
	  */
	 public void setRows(LinkedList<RoomList> rows) {
		 this.rows = rows;
		 this.rowCount = 0;
		 int index=0;
		 // the first row is one recommend item; every other row is a title plus one line per pair of rooms
		 for (RoomList row : rows) {
			// A section with no rooms keeps one row, its title, and its pageSize is left
			// unchanged.
			int count = 1;
			if(row.rooms!=null&&row.rooms.size()>0)
			{
				if(index!=0)
				{
					int roomCount=row.rooms.size();
					// One title row plus rooms/2 lines, rounding up: 4 rooms give 3 rows and 5
					// rooms give 4.
					if(roomCount % 2 == 0)
					{
						count = roomCount / 2+1;
					}
					else
					{
						count = roomCount / 2+2;
					}
					// -1 marks a normal section, and 1 marks the first section, which
					// getItemViewType turns into the recommend view at position 0.
					row.pageSize=-1;
				}
				else
				{
					count=1;
					row.pageSize=1;
				}
			}
			row.count = count;
			// page holds the section's first list position. Example: a recommend section (1 row),
			// then 5 rooms (4 rows), then 4 rooms (3 rows) give pages 0, 1 and 5, and 8 rows in
			// all.
			row.page = this.rowCount;
			this.rowCount += row.count;
			index++;
		 }
	}

	@Override
	public int getCount() {
		return this.rowCount;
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
	public int getViewTypeCount() {
		return 3;
	}
	
	/**
	 * Scans sections in order. Position 0 is type 2 when a section is marked pageSize 1; a
	 * position equal to a section's page is a title (type 0); anything else is a pair of rooms
	 * (type 1).
	 */
	@Override
	public int getItemViewType(int position) {
		int ret = 1;
		for(RoomList one:rows)
		{
			if(position==0&&one.pageSize==1)
				{
					ret = 2;
					return ret;
				}
			if (position == one.page) {
			   ret = 0;
			   return ret;
			}
			else
			{
				ret = 1;
			}
        }
		return ret;
	}
	

	/**
	 * Finds the section whose range [page, page+count) holds the position. Returns null when the
	 * position is past the last row.
	 */
	private RoomList findRowAt(int position) {
		for(RoomList one:rows)
		{
			int start = one.page;
			int end = start + one.count;

			if(position >= start && position < end)
				return one;
		}
		return null;
	}

	/**
	 * Returns the rooms for an anchor row: the title is skipped, so the first line after it has
	 * pair 0. With page 1 and position 3, pair is 1 and rooms 2 and 3 are returned. In both
	 * branches the start index works out to twice the pair number. A last line with an odd room
	 * count returns a single room.
	 */
	private ArrayList<RoomItem> getAnchorsAt(int position,RoomList row) {
		ArrayList<RoomItem> ret = new ArrayList<RoomItem>();
		// title ignored
		if (position > row.page && position < (row.page + row.count)) {
			int pair = position - row.page - 1;
			int index = 2 * pair;
			if(row.page==0)
			{
				if(pair==0)
				{
					index=0;
				}
				else
				{
					index=2+2*(pair-1);
				}
			}
			for (int i = 0; i < 2; i++) {
				if (row.rooms.size() > index + i) {
					ret.add(row.rooms.get(index + i));
				}
			}
		}
		return ret;
	 }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view type picks which layout to inflate or reuse. The cast of convertView relies on
		// the list recycling views only within the same type.
		int viewType = getItemViewType(position);
		View itemView = null;
		RoomList row = findRowAt(position);
		if (viewType == 0) {
			RoomThemeTitleItem titleItem;
			if (convertView == null) {
				itemView = titleItem = (RoomThemeTitleItem) LayoutInflater.from(activity).
						inflate(R.layout.room_list_adapter_title, parent, false);
			} else {
				itemView = titleItem = (RoomThemeTitleItem) convertView;
			}
			titleItem.setInfoValue(row);
		} else if (viewType == 1) {
			RoomThemeItem roomItem;
			// Section type 6 binds through the pk-specific method and passes the type id along;
			// other sections use the plain binding.
			if(row.typeId == 6)
			{
				if (convertView == null) {
					itemView = roomItem = (RoomThemeItem) LayoutInflater.from(activity).
							inflate(R.layout.room_list_adapter_anchor, parent, false);
				} else {
					itemView = roomItem = (RoomThemeItem) convertView;
				}
				roomItem.bindPkRoomList(getAnchorsAt(position,row),true,true,row.typeId);
			}
			else
			{
				if (convertView == null) {
					itemView = roomItem = (RoomThemeItem) LayoutInflater.from(activity).
							inflate(R.layout.room_list_adapter_anchor, parent, false);
				} else {
					itemView = roomItem = (RoomThemeItem) convertView;
				}
				roomItem.bindRoomList(getAnchorsAt(position,row),true,true);
			}
		}
		else if(viewType == 2)
		{
			RoomThemeRecommendItem roomItem;
			if (convertView == null) {
				itemView = roomItem = (RoomThemeRecommendItem) LayoutInflater.from(activity).
						inflate(R.layout.room_list_adapter_recommendanchor, parent, false);
			} else {
				itemView = roomItem = (RoomThemeRecommendItem) convertView;
			}
			// The recommend row receives the whole room list of its section rather than one pair.
			roomItem.setData(row.rooms,row);
		}
		return itemView;
	}

}
