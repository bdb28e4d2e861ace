/*
 * An immutable id and name pair, filled from one row of the city table.
 */
package com.alsania.model;

/**
 * A city of the province and city database (RegionDao).
 */
public class City {
	private int id;
	private String name;

	public City(int id, String name) {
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
