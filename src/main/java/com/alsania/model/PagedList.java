/*
 * Serializable page of UserProfile items with a title, source url, page number, total and a flag
 * telling whether more pages follow. Only accessors are here; total can be set but has no getter.
 */
package com.alsania.model;

import java.io.Serializable;
import java.util.ArrayList;

import com.alsania.show.model.UserProfile;

public class PagedList implements Serializable{
	private String title;
	private String url;
	/**
	 * isMore returns this flag as it was set; it is not derived from page and total.
	 */
	private boolean more;
	private int total;
	private int page;
	private ArrayList<UserProfile> items;

	public void setTotal(int total) {
		this.total = total;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setItems(ArrayList<UserProfile> items) {
		this.items = items;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public boolean isMore() {
		return more;

	}

	public ArrayList<UserProfile> getItems() {
		return items;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPage() {
		return page;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
