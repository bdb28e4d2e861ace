/*
 * Ordered list of name/value pairs for one API call.
 */
package com.alsania.oauth;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The fields of one Weibo API call, in the order they were added.
 */
public class RequestParams {

	/**
	 * Package-private so that OAuthClient can copy it; duplicate names and null values are kept as
	 * added.
	 */
	final List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	public void add(String name, String value) {
		pairs.add(new BasicNameValuePair(name, value));
	}
}
