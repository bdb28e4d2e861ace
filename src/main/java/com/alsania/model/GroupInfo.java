/*
 * Pairs a title with a list of ActivityItem entries; the setter stores the given list reference
 * and the getter returns that same reference.
 */
package com.alsania.model;

import java.util.List;

public class GroupInfo {
	private String title;
	private List<ActivityItem> items;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItems(List<ActivityItem> items) {
		this.items = items;
	}

	public List<ActivityItem> getItems() {
		return items;
	}
}
