/*
 * Callback pair that WeiboLoginManager.authorize calls, passing itself, once a session is in
 * place.
 */
package com.alsania.oauth;

/**
 * Told when a Weibo session is ready: restored from the stored one, or just signed in.
 */
public interface LoginListener {

	void onAlreadyLoggedIn(WeiboLoginManager loginManager);

	void onLoginCompleted(WeiboLoginManager loginManager);
}
