/*
 * Sends one signed Weibo API request on a fresh thread and hands the outcome to an AuthCallback.
 * login starts the thread. execute reads the token from the WeiboClient given at construction,
 * copies the caller's fields, adds access_token and builds a GET query, a form POST or a multipart
 * POST. Any non-200 reply or I/O failure becomes an OAuthException, which login passes to onError2
 * instead of onSuccess.
 */
package com.alsania.oauth;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calls one Weibo API URL with the session token of a WeiboClient. The call runs on its own
 * thread and its result comes back there: the reply body through onSuccess, or an OAuthException
 * through onError2. A "pic" field naming a local file is uploaded as that file (multipart).
 */
public class OAuthClient {

	/**
	 * Both methods are called on the worker thread that login starts, so a caller that touches
	 * views must switch to the UI thread itself.
	 */
	public interface AuthCallback {

		void onSuccess(String response);

		void onError2(OAuthException e);
	}

	private final WeiboClient weibo;

	public OAuthClient(WeiboClient weibo) {
		this.weibo = weibo;
	}

	/**
	 * Returns at once; the request runs later on the new thread.
	 */
	public void login(Context context, final String url, final RequestParams params,
			final String httpMethod, final AuthCallback callback) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = execute(url, params, httpMethod);
				} catch (OAuthException e) {
					callback.onError2(e);
					return;
				}
				callback.onSuccess(response);
			}
		}.start();
	}

	private String execute(String url, RequestParams params, String httpMethod) {
		Token token = weibo.getToken();
		if (token == null || TextUtils.isEmpty(token.getAccessToken())) {
			throw new OAuthException(-1, "no Weibo session");
		}
		// Works on a copy, so the caller's RequestParams never gains the access_token pair and can
		// be sent again.
		List<NameValuePair> pairs = new ArrayList<NameValuePair>(params.pairs);
		pairs.add(new BasicNameValuePair("access_token", token.getAccessToken()));

		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpUriRequest request;
			if ("GET".equalsIgnoreCase(httpMethod)) {
				// Appends to any existing query: a URL ending in "?a=1" gets "&access_token=…",
				// while a bare path gets "?".
				request = new HttpGet(url + (url.contains("?") ? "&" : "?")
						+ URLEncodedUtils.format(pairs, "UTF-8"));
			} else {
				HttpPost post = new HttpPost(url);
				File pic = null;
				// The last pic pair whose value names an existing file wins. A pic value that is
				// not a file leaves pic null, and the field is then sent as plain form text.
				for (NameValuePair pair : pairs) {
					if ("pic".equals(pair.getName()) && pair.getValue() != null
							&& new File(pair.getValue()).isFile()) {
						pic = new File(pair.getValue());
					}
				}
				if (pic != null) {
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					Charset utf8 = Charset.forName("UTF-8");
					for (NameValuePair pair : pairs) {
						if ("pic".equals(pair.getName())) {
							entity.addPart("pic", new FileBody(pic));
						} else {
							entity.addPart(pair.getName(), new StringBody(String.valueOf(pair.getValue()), utf8));
						}
					}
					post.setEntity(entity);
				} else {
					post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
				}
				request = post;
			}
			HttpResponse response = client.execute(request);
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Only 200 counts as success; any other status, even another 2xx, is turned into an
			// OAuthException.
			if (response.getStatusLine().getStatusCode() == 200) {
				return body;
			}
			// An error reply carries {"error_code": ..., "error": ...}.
			int code = -1;
			String message = body;
			try {
				JSONObject json = new JSONObject(body);
				code = json.optInt("error_code", -1);
				message = json.optString("error", body);
			} catch (JSONException e) {
				// not JSON: keep the raw body as the message
			}
			// Thrown inside the try but not an IOException, so the catch below does not rewrap it;
			// the finally block still runs.
			throw new OAuthException(code, message);
		} catch (IOException e) {
			throw new OAuthException(-1, String.valueOf(e.getMessage()));
		} finally {
			// Each call builds its own client, so shutting down its connection manager here ends
			// that call's connections whether it returned or threw.
			client.getConnectionManager().shutdown();
		}
	}
}
