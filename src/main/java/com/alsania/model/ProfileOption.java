/*
 * Immutable id and name pair for one province entry, set by the constructor and read through
 * getters.
 */
package com.alsania.model;

/**
 * A province of the province and city database (RegionDao), one row of the region picker's first
 * list.
 */
public class ProfileOption {

	private int id;
	private String name;

	public ProfileOption(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
