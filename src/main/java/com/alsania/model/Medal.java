package com.alsania.model;

import java.io.Serializable;

/**
 * Serializable value holder for one medal. All fields are primitives or strings, so instances
 * serialize without extra handling.
 */
public class Medal implements Serializable {
	private int id;
	private String name;
	private String description;
	private String image;
	private int level;

	public int getLevel() {
		return level;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public String getDescription() {
		return description;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImage() {
		return image;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
