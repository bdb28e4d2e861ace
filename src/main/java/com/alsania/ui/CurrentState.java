/*
 * Holds the current channel list, its selected index and its name in static fields with plain
 * getters and setters and no locking. Until they are set, the index reads 0 and the name and list
 * read null.
 */
package com.alsania.ui;

import com.alsania.model.ChannelInfo;

import java.util.List;

public class CurrentState {
	private static int currentIndex;
	private static String currentName;
	private static List<ChannelInfo> currentList;
	
	public static String getCurrentName(){
		return currentName;
	}
	public static void setCurrentIndex(int index){
		currentIndex = index;
	}
	public static void setCurrentName(String name){
		currentName =name;
	}
	
	public static void setCurrentList(List<ChannelInfo> list){
		currentList= list;
	}
	public static int getCurrentIndex(){
		return currentIndex;
	}
	public static List<ChannelInfo> getCurrentList(){
		return currentList;
	}
}
