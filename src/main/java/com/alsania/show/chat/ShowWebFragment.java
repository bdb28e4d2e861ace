/*
 * Hosts the room's chat page in a JavaScript-enabled WebView and routes the page's link clicks to
 * native screens. onCreate builds the WebView and loads the chat URL, so it must run before
 * createContentView returns that same view. appendItem pushes text into the page through its
 * appendItem script function. ShowWebViewClient intercepts navigations, and after each page
 * finishes a worker thread sends a HEAD request for the chat URL and clears the view on a 404.
 */
package com.alsania.show.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.UserInfo;
import com.alsania.show.model.BaseUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * WebView聊天。
 */
@SuppressLint("NewApi")
public class ShowWebFragment extends BaseFragment {
	private Context context;
	private AudioShowActivity showActivity;
	private WebView webView;
	private UserInfo userHelper;

	/**
	 * Blocking HEAD request, so it is called only from the worker thread in onPageFinished; an
	 * IOException leaves the result at -1.
	 */
	private int getUrlStatusCode(String url) {
		HttpHead httpHead;
		int statusCode = -1;
		try {
			httpHead = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(httpHead);
			statusCode = response.getStatusLine().getStatusCode();
		} catch (IOException e) {

		}
		return statusCode;
	}

	@Override
	public void onDataReady() {
	}

	public void appendItem(String message) {
		if (webView != null) {
			webView.loadUrl("javascript:appendItem(" + toJsStringLiteral(String.valueOf(message)) + ")");
		}
	}

	private static String toJsStringLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length() + 16);
		sb.append('"');
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('"');
		return sb.toString();
	}

	@Override
	protected View createContentView() {
		webView.setWebViewClient(new ShowWebViewClient());
		return webView;
	}

	@Override
	protected void initViews() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		showActivity = (AudioShowActivity) getActivity();
		context = showActivity.getApplicationContext();
		webView = (WebView) View.inflate(context, R.layout.show_talk, null);
		webView.getSettings().setJavaScriptEnabled(true);
		ShowWebViewClient webViewClient = new ShowWebViewClient();
		webView.setWebViewClient(webViewClient);

		if (showActivity.roomInfo!=null){
			webView.loadUrl(showActivity.roomInfo.getChatUrl());
		}
		userHelper = AppPrefs.getUserInfo(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class ShowWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					// This runs on the worker thread; clearView is posted to the UI thread because
					// WebView methods must be called there.
					if (getUrlStatusCode(showActivity.roomInfo.getChatUrl()) == 404) {
						showActivity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								webView.clearView();
							}
						});
					}
				}
			};
			Thread thread = new Thread(runnable);
			thread.start();
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// The guest check comes first, so a guest's tap on any link only opens the login
				// dialog.
				if (Utils.isGuest()) {
					showActivity.needLogin = true;
					Utils.showLoginDialog(showActivity,
							showActivity.getRoomId(),
							getBaseActivity().getSsoHandler());
				} else if (url.startsWith("showself")) {
					Intent intent = null;
					try {
						intent = DeepLinkParser.buildIntent(url, context);
						intent.putExtra("roomid", showActivity.getRoomId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (intent != null) {
						startActivity(intent);
					}
				} else if (url.startsWith("chatnotice")) {
					// The first 13 characters are dropped and the rest is split on slashes. For
					// example, a remainder of "1/42/abc/5" gives user 42, nickname "abc" after
					// URL-decoding, and level 5.
					String[] fields = url.substring(13).split("/");
					if (Integer.parseInt(fields[0]) == 1) {
						int userId = Integer.parseInt(fields[1]);
						// Another user's entry opens the in-room user menu, while the viewer's own
						// id opens CardActivity instead.
						if (userId != userHelper.getUserId()) {
							BaseUser baseUser = new BaseUser();
							baseUser.setUid(userId);
							try {
								baseUser.setNickname(URLDecoder.decode(fields[2],
										"UTF-8"));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							baseUser.setLevel(Integer.parseInt(fields[3]));
							showActivity.showUserMenu(baseUser);
						} else {
							Intent cardIntent = new Intent(context,
									CardActivity.class);
							cardIntent.putExtra("id", userId);
							startActivity(cardIntent);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true means the WebView never navigates to a clicked link itself.
			return true;
		}
	}

	public void onDestroyView() {
		ViewGroup parent = (ViewGroup) webView.getParent();
		// Clearing the parent's children detaches the WebView, and removing the client means later
		// page events skip ShowWebViewClient.
		parent.removeAllViews();
		webView.setWebViewClient(null);
		super.onDestroyView();
	};
}
