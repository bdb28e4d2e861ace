/*
 * Immutable holder of one access token; OAuthClient treats a null or empty one as no session.
 */
package com.alsania.oauth;

/**
 * The access token of the current Weibo session.
 */
public class Token {

	private final String accessToken;

	public Token(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
