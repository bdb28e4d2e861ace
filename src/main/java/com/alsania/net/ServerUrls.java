package com.alsania.net;

public class ServerUrls {
	public static String primaryApiUrl = "https://e1.service.example/inf";
	public static String fallbackApiUrl = "https://e2.service.example";
	/**
	 * Starts equal to primaryApiUrl and changes only through setApiUrl or direct assignment, since
	 * the field is public.
	 */
	public static String apiUrl = "https://e1.service.example/inf";
	public static String gameUrl = "http://game.service.example/showluck/";
	/** Weixin's token service, which turns a Weixin sign-in code into the user's union id and refresh token. */
	public static String weixinTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token";
	public static String buildDate = "2014年12月19日 15:00:00";

	public static String getFallbackApiUrl() {
		return fallbackApiUrl;
	}


	/**
	 * Shares the class lock with getApiUrl, so a new base URL is visible to the next getter call.
	 */
	public static synchronized void setApiUrl(String apiUrl) {
		ServerUrls.apiUrl = apiUrl;
	}

	public static synchronized String getApiUrl() {
		return apiUrl;
	}
}
