/*
 * A plain holder for one page of rooms, with its paging, status and heading fields.
 */
package com.alsania.show.model;

import java.util.ArrayList;

public class RoomList {

	public int count;
	public int page;
	public int pageSize;
	public int status;
	public int typeId;
	public String title;
	public String desc;
	public ArrayList<RoomItem> rooms;
}
