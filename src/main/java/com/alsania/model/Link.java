/*
 * Plain holder for a link's text, url and title, all public fields with no parsing or checks.
 */
package com.alsania.model;

public class Link {
	public String text;
	public String url;
	public String title;
}
