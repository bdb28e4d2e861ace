/*
 * A serializable bean for a status entry holding name, url, text, status, count and total. Each
 * field has a getter and a setter, and the class has no other logic.
 */
package com.alsania.show.model;

import java.io.Serializable;

public class ShowStatus implements Serializable{
	
	private String name;
	private String url;
	public String getText() {
		return text;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setText(String text) {
		this.text = text;
	}
	private String text;
	private int status;
	private int count;
	private int total;
	public String getName() {
		return name;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUrl() {
		return url;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public int getCount() {
		return count;
	}
	public int getTotal() {
		return total;
	}
	public int getStatus() {
		return status;
	}
}
