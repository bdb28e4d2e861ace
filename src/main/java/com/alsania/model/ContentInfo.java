/*
 * Carries sixteen string fields for one content entry, each writable through a setter; only phone,
 * title, icon, date, image, time, address and remark have getters, so the other eight values can
 * be stored here but not read back through this class. Instances are Serializable, and every field
 * stays null until it is set.
 */
package com.alsania.model;

import java.io.Serializable;

public class ContentInfo implements Serializable {
	/**
	 * No setter checks its argument, so a null or empty string is stored as given and the matching
	 * getter returns it unchanged.
	 */
	private String title;
	private String subtitle;
	private String type;
	private String color;
	private String image;
	private String icon;
	private String tag;
	private String date;
	private String time;
	private String address;
	private String content;
	private String link;
	private String phone;
	private String email;
	private String extra;
	private String remark;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIcon() {
		return icon;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDate() {
		return date;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTime() {
		return time;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getAddress() {
		return address;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getRemark() {
		return remark;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * type is a String here, unlike the int type fields in ActivityInfo and OrderDetail, so values
	 * from those classes need converting before they are mixed with this one.
	 */
	public void setType(String type) {
		this.type = type;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

}
