/*
 * Process-wide holder of the current Weibo token, created lazily by getInstance. WeiboLoginManager
 * sets the token, and OAuthClient reads it for every call.
 */
package com.alsania.oauth;

/**
 * The app's Weibo client: its settings and the token of the current session, which OAuthClient
 * sends with each API call.
 */
public class WeiboClient {

	/** Base of the Weibo API paths; a setting, so a run or test can point it at this machine. */
	public static String API_BASE_URL = "https://api.weibo.com/2/";

	/** Base of the Weibo picture upload paths; a setting like API_BASE_URL. */
	public static String UPLOAD_BASE_URL = "https://upload.api.weibo.com/2/";

	private static WeiboClient instance;

	private final WeiboConfig config = new WeiboConfig();
	private Token token;

	/**
	 * Synchronized so that two threads asking at the same moment still share one instance.
	 */
	public static synchronized WeiboClient getInstance() {
		if (instance == null) {
			instance = new WeiboClient();
		}
		return instance;
	}

	/**
	 * The app key lives in WeiboConfig's static field, so it applies to the whole process, not
	 * only to the returned instance.
	 */
	public static WeiboClient getInstance(String appKey) {
		setAppKey(appKey);
		return getInstance();
	}

	public static void setAppKey(String appKey) {
		WeiboConfig.setAppKey(appKey);
	}

	public static String getAppKey() {
		return WeiboConfig.getAppKey();
	}

	public static String getRedirectUrl() {
		return WeiboConfig.getRedirectUrl();
	}

	public WeiboConfig getConfig() {
		return config;
	}

	/** Null until a session was restored or signed in. */
	public Token getToken() {
		return token;
	}

	public void setToken(Token token) {
		this.token = token;
	}
}
