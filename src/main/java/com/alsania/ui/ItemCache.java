/*
 * Shares one AlbumPhoto list across the process through synchronized static accessors; setItems
 * keeps the passed reference rather than a copy.
 */
package com.alsania.ui;

import com.alsania.model.AlbumPhoto;

import java.util.List;

public final class ItemCache{
	private static List<AlbumPhoto> items = null;
 
	public synchronized static List<AlbumPhoto> getItems() {
		return items;
	}
 
	public synchronized static void setItems(List<AlbumPhoto> itemsPassed) {
		items = itemsPassed;
	}
	
	public synchronized static int getItemCount(){
		// A list that was never set, or was set to null, counts as 0 items.
		if(items==null){
			return 0;
		}else{
			return items.size();
		}
	}
}
