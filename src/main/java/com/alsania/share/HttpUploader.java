/*
 * Builds one multipart POST carrying the app id, the caller's token and openid, the json format
 * flag, the text and the picture. It sends this with a new HttpClient and returns the reply body.
 */
package com.alsania.share;

import java.io.File;
import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Posts a picture with its text to a QQ open API URL (multipart, commons-httpclient; https goes
 * through SslContextSocketFactory). Returns the reply body, or null when the call failed.
 */
public class HttpUploader {

	private static final String APP_ID = "YOUR_QQ_APP_ID";

	public static String uploadFile(String url, File photo, String content, String openId, String accessToken) {
		// Registers the https scheme for the whole process on every call, so all
		// commons-httpclient https requests afterwards use SslContextSocketFactory.
		Protocol.registerProtocol("https", new Protocol("https", new SslContextSocketFactory(), 443));
		PostMethod post = new PostMethod(url);
		try {
			Part[] parts = {
					new StringPart("oauth_consumer_key", APP_ID, "UTF-8"),
					new StringPart("access_token", accessToken, "UTF-8"),
					new StringPart("openid", openId, "UTF-8"),
					new StringPart("format", "json", "UTF-8"),
					new StringPart("content", content, "UTF-8"),
					new FilePart("pic", photo) };
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			new HttpClient().executeMethod(post);
			// Any status returns its body, so an error reply comes back like a success and callers
			// must read errors from the body.
			return post.getResponseBodyAsString();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, so the connection is always released.
			post.releaseConnection();
		}
	}
}
