/*
 * Carries one ad wall entry, set once by the constructor and never changed. Only the type has a
 * getter; the other five fields are stored without one.
 */
package com.alsania.model;

/**
 * One entry of the home "ads" wall; the type is the ad's code.
 */
public class HomeBanner {

	private String description;
	private int status;
	private int type;
	private String icon;
	private String title;
	private int productId;

	public HomeBanner(String description, int status, int type, String icon, String title, int productId) {
		this.description = description;
		this.status = status;
		this.type = type;
		this.icon = icon;
		this.title = title;
		this.productId = productId;
	}

	public int getType() {
		return type;
	}
}
