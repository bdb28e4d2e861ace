/*
 * Immutable id and title pair for one district entry. Both are set once in the constructor and
 * never change.
 */
package com.alsania.model;

/**
 * A zone (district) of a city in the province and city database (RegionDao), one row of the
 * region picker's last list.
 */
public class ProfileTab {

	private int id;
	private String title;

	public ProfileTab(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
