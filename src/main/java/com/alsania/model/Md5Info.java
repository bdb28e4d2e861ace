/*
 * Parses the md5 check fields of the login data. AccountResponseParser.parseLoginResult builds one
 * with fromJson and saves it through AppPrefs.saveMd5Info.
 */
package com.alsania.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's check of the client's md5 from the login reply: the result, a message and a url.
 */
public class Md5Info {

	/**
	 * Starts as true, and fromJson also reads a missing md5_check_result as true, so only an
	 * explicit false marks a failed check.
	 */
	public boolean checkResult = true;
	public String message;
	public String url;

	/**
	 * Returns null for null or unparsable text.
	 */
	public static Md5Info fromJson(String json) {
		if (json == null) {
			return null;
		}
		Md5Info info = new Md5Info();
		try {
			JSONObject obj = new JSONObject(json);
			info.checkResult = obj.optBoolean("md5_check_result", true);
			info.message = obj.optString("md5_msg");
			info.url = obj.optString("md5_url");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return info;
	}

	public void setCheckResult(boolean checkResult) {
		this.checkResult = checkResult;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
