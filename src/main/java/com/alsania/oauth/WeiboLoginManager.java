/*
 * Decides, for one Activity, between reusing the Weibo session saved in LoginInfoStore slot 1 and
 * signing in anew through the handler passed in. Both paths end in setSession, which fills this
 * object's fields and hands the token to the shared WeiboClient before the listener is told. A
 * fresh sign-in is saved back to slot 1 with its expiry as an absolute millisecond time, which is
 * the form tryRestoreSession later reads.
 */
package com.alsania.oauth;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.utils.LoginInfoStore;

import java.util.HashMap;

/**
 * Gets a Weibo session for one screen. authorize() reuses the stored session while it is valid
 * (onAlreadyLoggedIn), or signs in through the SSO handler (onLoginCompleted). The session is
 * stored in login slot 1 and handed to WeiboClient, which signs the API calls with it.
 */
public class WeiboLoginManager {

	private final Activity activity;
	private final int platform;
	private final LoginListener listener;
	private final com.sina.weibo.sdk.a.a.a_2 ssoHandler;

	private String userId;
	private String accessToken;
	private long expireTime;

	public WeiboLoginManager(Activity activity, int platform, LoginListener listener,
			com.sina.weibo.sdk.a.a.a_2 ssoHandler) {
		this.activity = activity;
		this.platform = platform;
		this.listener = listener;
		this.ssoHandler = ssoHandler;
	}

	/**
	 * A failed or cancelled sign-in only shows a toast; the listener hears nothing in that case.
	 */
	public void authorize() {
		if (tryRestoreSession()) {
			listener.onAlreadyLoggedIn(this);
			return;
		}
		ssoHandler.authorize(new com.sina.weibo.sdk.a.a.a_2.Listener() {
			@Override
			public void onComplete(Bundle values) {
				String uid = values.getString("uid");
				String token = values.getString("access_token");
				long expiresIn = 0;
				try {
					// Long.parseLong also throws NumberFormatException for a null string, so a
					// missing expires_in leaves 0 and fails the check below.
					expiresIn = Long.parseLong(values.getString("expires_in"));
				} catch (NumberFormatException e) {
					// no lifetime: the session counts as expired
				}
				if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || expiresIn <= 0) {
					showToast(R.string.author_fail);
					return;
				}
				// expires_in is in seconds; the session keeps the absolute time in ms.
				setSession(uid, token, System.currentTimeMillis() + expiresIn * 1000);
				// setSession has just filled userId, accessToken and expireTime, so the saved
				// values match the session. For example, expires_in 7200 received at time T is
				// stored as T + 7,200,000.
				LoginInfoStore.getInstance().saveThirdPartyLogin(1, userId, accessToken, "" + expireTime);
				listener.onLoginCompleted(WeiboLoginManager.this);
			}

			@Override
			public void onCancel() {
				showToast(R.string.author_cancel);
			}
		});
	}

	/**
	 * Restores the stored Weibo session (slot 1) when it has an id, a token and an expiry time
	 * still ahead; returns whether it did.
	 */
	public boolean tryRestoreSession() {
		HashMap<Object, Object> info = LoginInfoStore.getInstance().getLoginInfo(1);
		String uid = (String) info.get("account");
		String token = (String) info.get("accesstoken");
		String expire = (String) info.get("expiretime");
		// A missing key gives null from the map, which TextUtils.isEmpty treats as empty, so an
		// empty slot returns false.
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token) || TextUtils.isEmpty(expire)) {
			return false;
		}
		long expireAt;
		try {
			expireAt = Long.parseLong(expire);
		} catch (NumberFormatException e) {
			return false;
		}
		// An expiry equal to the current time already counts as expired.
		if (expireAt <= System.currentTimeMillis()) {
			return false;
		}
		setSession(uid, token, expireAt);
		return true;
	}

	private void setSession(String uid, String token, long expireAt) {
		userId = uid;
		accessToken = token;
		expireTime = expireAt;
		// Every WeiboLoginManager writes to the same singleton, so the last session set is the one
		// used for all API calls.
		WeiboClient.getInstance().setToken(new Token(token));
	}

	private void showToast(final int resId) {
		// authorize may run off the UI thread (a resend after an error).
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The code the caller started with (100 is Sina Weibo). */
	public int getPlatform() {
		return platform;
	}

	public String getUserId() {
		return userId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** Absolute expiry time of the session in ms. */
	public long getExpireTime() {
		return expireTime;
	}
}
