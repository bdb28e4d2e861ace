/*
 * Holds a group of ActivityItem entries with a title and subtitle; setItems stores the list
 * reference it is given and getItems returns that same reference.
 */
package com.alsania.model;

import java.util.List;

public class ActivityGroup {

	private String  title  ;
	private String subtitle;
	private List<ActivityItem> items ;


	public String getTitle() {
		return title;
	}


	public void setItems(List<ActivityItem> items){
        this.items=items;
	}

	public void setTitle(String title) {
		this.title = title;
	}


	public String getSubtitle(){return subtitle;}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	public List<ActivityItem> getItems() {
		return items;
	}
}
