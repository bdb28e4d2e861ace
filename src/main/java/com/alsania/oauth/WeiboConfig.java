/*
 * Static, app-wide Weibo settings; the app key stays null until setAppKey is called.
 */
package com.alsania.oauth;

/**
 * The app's Weibo settings: its app key and the redirect URL it signs in with.
 */
public class WeiboConfig {

	private static String appKey;
	/**
	 * Nothing in this class changes it.
	 */
	private static String redirectUrl = "http://www.redirect.example";

	public static void setAppKey(String key) {
		appKey = key;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static String getRedirectUrl() {
		return redirectUrl;
	}
}
