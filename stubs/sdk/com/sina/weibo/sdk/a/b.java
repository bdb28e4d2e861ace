// Stand-in for the Weibo SDK's access token (obfuscated name com.sina.weibo.sdk.a.b, kept as the
// code calls it): a(uid), b(access token), a(expires).
package com.sina.weibo.sdk.a;

public class b {

	private String uid;
	private String token;
	private long expiresIn;

	public void a(String uid) {
		this.uid = uid;
	}

	public void b(String token) {
		this.token = token;
	}

	public void a(long expiresIn) {
		this.expiresIn = expiresIn;
	}
}
