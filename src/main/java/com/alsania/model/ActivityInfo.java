/*
 * Holds ten activity values that callers fill through setters; there are no getters, so nothing in
 * this class reads the fields back, and it implements Serializable so a filled instance can go
 * through Java serialization.
 */
package com.alsania.model;

import java.io.Serializable;

public class ActivityInfo implements Serializable {
	/**
	 * Every field keeps its Java default (0 or null) until its setter is called.
	 */
	private int type;
	private int state;
	private String name;
	private int amount;
	private String description;
	private int level;
	private int count;
	private int index;
	private int total;
	private String url;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
