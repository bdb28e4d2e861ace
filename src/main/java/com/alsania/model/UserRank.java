/*
 * Holds a user's level, count, rank, icon and title. Values come from the six-argument
 * constructor, and afterwards only title can be changed, through its setter. The no-argument
 * constructor leaves the ints at 0 and the strings null.
 */
package com.alsania.model;

public class UserRank {
	private int userId;
	private int level;
	private int count;
	private int rank;
	private String icon;
	private String title;

	public UserRank() {

	}

	public UserRank(int userId, int level, int count, int rank, String icon, String title) {
		this.userId = userId;
		this.level = level;
		this.count = count;
		this.rank = rank;
		this.icon = icon;
		this.title = title;
	}

	public int getLevel() {
		return level;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public int getRank() {
		return rank;
	}

	public String getTitle() {
		return title;
	}

	public int getUserId() {
		return userId;
	}

	public String getIcon() {
		return icon;
	}

}
