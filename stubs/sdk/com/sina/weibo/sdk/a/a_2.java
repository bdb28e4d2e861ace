// Stand-in for the Weibo SDK's auth info (obfuscated name com.sina.weibo.sdk.a.a_2, kept as the
// code calls it): the app key, redirect URL and scope an SSO handler signs in with.
package com.sina.weibo.sdk.a;

import android.content.Context;

public class a_2 {

	final String appKey;
	final String redirectUrl;
	final String scope;

	public a_2(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
