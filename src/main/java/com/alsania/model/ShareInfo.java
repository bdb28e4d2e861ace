/*
 * Plain holder for share content, title and url, all public fields.
 */
package com.alsania.model;

public class ShareInfo {

	public String content;
	public String title;
	public String url;

}
