/*
 * Collects thirteen order values set one at a time through setters; there are no getters, so the
 * class only stores them, and it is Serializable so a filled instance can go through Java
 * serialization.
 */
package com.alsania.model;

import java.io.Serializable;

public class OrderDetail implements Serializable {
	private int type;
	private int status;
	private int amount;
	private String name;
	private int quantity;
	private int level;
	private int rank;
	private String imageUrl;
	private String iconUrl;
	/**
	 * Held as long rather than int, so millisecond counts above the int limit of 2147483647, such
	 * as current epoch times, fit without overflow.
	 */
	private long timeMillis;
	private String extra;
	private String desc;
	private String remark;

	public void setType(int type) {
		this.type = type;
	}

	public void setTimeMillis(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
