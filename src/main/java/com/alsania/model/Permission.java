/*
 * Immutable pair set once in the constructor: a permission type string and its use count, each
 * read through a getter.
 */
package com.alsania.model;

/**
 * One VIP permission of the logged-in user: its type and how many uses it allows (-1 for no
 * limit). FoxMessageDao keeps these in the vipinfo table.
 */
public class Permission {
	private String type;
	private int num;

	public Permission(String type, int num) {
		this.type = type;
		this.num = num;
	}

	public String getType() {
		return type;
	}

	public int getNum() {
		return num;
	}
}
