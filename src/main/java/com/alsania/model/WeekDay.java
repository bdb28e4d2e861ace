/*
 * A Serializable day entry with public, mutable fields; getDayText returns the same one-character
 * label for dayType 6 or 7 and an empty string for any other value.
 */
package com.alsania.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class WeekDay implements Serializable{
	public int id;
	public String name;
	public int dayType;
	public int count;
	public boolean selected;
	public Bitmap icon;

	public String getDayText() {
		String ret = "";
		switch (dayType) {
		case 6:
			ret = "天";
			break;
		case 7:
			ret = "天";
			break;
		default:
			break;
		}
		return ret;
	}
}
