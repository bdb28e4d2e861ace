/*
 * Hosts a web page named by the launching intent in a WebView built at runtime, under a title bar
 * with a back button. init decodes the title, normalises the URL and adds an activity query
 * parameter, then gives the WebView a page client, a chrome client for full-screen custom views
 * and a JavaScript bridge before adding it to the layout container. ServiceWebViewClient routes
 * each navigation to the page, to another screen or to another app, and ties the progress dialog
 * to page loads. Back steps through page history, pause and resume are forwarded to the WebView,
 * and destroy tears it down and clears all cookies.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class ServiceCenterActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private String url;
	private String title;
	private TextView titleView;
	private Button backButton;
	private LinearLayout container;

	/**
	 * Swaps the WebView out of its parent for a full-screen custom view and back, keeping the view
	 * and its callback so the two methods pair up.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private CustomViewCallback customViewCallback = null;

		@Override
		public void onHideCustomView() {
			// Tells the page the view is gone, then puts the WebView back into the parent that
			// held the custom view.
			if (customView != null) {
				if (customViewCallback != null) {
					customViewCallback.onCustomViewHidden();
					customViewCallback = null;
				}
				ViewGroup parent = (ViewGroup) customView.getParent();
				parent.removeView(customView);

				parent.addView(webView);
				customView = null;
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// When a callback is already held, this call only reports that view hidden and clears
			// the callback; the new view is not added.
			if (customViewCallback != null) {
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			} else {
				ViewGroup parent = (ViewGroup) webView.getParent();
				parent.removeView(webView);
				parent.addView(view);
				customView = view;
				customViewCallback = callback;
			}
		}
	};

	@Override
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void init() {

		title = getIntent().getStringExtra("title");

		// url 解码字符串
		try {
			// The title extra is decoded as URL-encoded UTF-8.
			title = URLDecoder.decode(title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		url = getIntent().getStringExtra("url");
		// Any URL not starting with "http:", https ones included, goes through Utils.formatUrl
		// first.
		if(url != null && !url.startsWith("http:")){
			url = Utils.formatUrl(url);
		}

		if (url != null) {
		StringBuffer appendBuffer = new StringBuffer();
		// The parameter is joined with "&" if the URL already has a query, else "?"; e.g. "a/b"
		// becomes "a/b?activity=..." and "a?x=1" becomes "a?x=1&activity=...".
		if (url.contains("?")) {
			appendBuffer.append("&");
		} else {
			appendBuffer.append("?");
		}
		appendBuffer.append("activity=");
		appendBuffer.append(Utils.getActivityParam(this));
		url = url + appendBuffer.toString();
		}

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);

		webView = new WebView(this);
		ServiceWebViewClient client = new ServiceWebViewClient(this);
		webView.setWebViewClient(client);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(chromeClient);

		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach JsBridge through the global object "mifeng".
		webView.addJavascriptInterface(new JsBridge(this), "mifeng");
		if (url != null) {
			webView.loadUrl(url);
		}
		container = (LinearLayout) findViewById(R.id.setting_help_html);
		container.addView(webView);
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			this.finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldisplay);

		init();
	}

	@Override
	protected void onDestroy() {
		// Detaches and destroys the WebView, then clears cookies for the whole app, so no cookie
		// set by the page outlives this screen.
		webView.removeAllViews();
		container.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history and closes the screen only when there is nothing to go
		// back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		
		// The WebView's onPause is looked up and invoked by reflection; any failure is printed and
		// the activity pause still proceeds. onResume below works the same way.
		try {
			webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		
		try {
			webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Methods exposed to page JavaScript; each opens another app through an intent started by the
	 * enclosing activity.
	 */
	public class JsBridge {
		private Context context;

		public JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void startQQ(String url) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("mqqwpa://im/chat?chat_type=crm&uin=");
			buffer.append(url);
			boolean installed = isQqInstalled();
			if (installed) {
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(buffer.toString())));

			} else {
				Toast.makeText(context, "您还没有安装QQ，请先安装QQ客户端", Toast.LENGTH_SHORT).show();
			}
		}

		@JavascriptInterface
		public void startTel(String url) {
			// Blank numbers are ignored; a trimmed number opens the dialer rather than placing a
			// call, and only when the SIM reports ready.
			if (url != null && url.trim().length() > 0) {
				boolean isSimReady = isSimReady();
				if (isSimReady) {
					Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + url.trim()));
					startActivity(intent);
				} else {
					Toast.makeText(context, "SIM卡不可用", Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * Scans every installed package for either name, ignoring case, and stops at the first
		 * match.
		 */
		private boolean isQqInstalled() {
			boolean installed = false;
			PackageManager packageManager = context.getPackageManager();
			List<PackageInfo> packages = packageManager.getInstalledPackages(PackageManager.PERMISSION_GRANTED);
			if (packages != null) {
				for (int i = 0; i < packages.size(); i++) {
					PackageInfo packageInfo = packages.get(i);
					String packageName = packageInfo.packageName;
					if (packageName.equalsIgnoreCase("com.tencent.qqlite")
							|| packageName.equalsIgnoreCase("com.tencent.mobileqq")) {
						installed = true;
						break;
					}
				}
			}
			return installed;
		}

		/**
		 * Any exception while querying the telephony service counts as not ready.
		 */
		private boolean isSimReady() {
			boolean ready = false;
			try {
				TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				ready = TelephonyManager.SIM_STATE_READY == manager.getSimState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ready;
		}
	}

	public class ServiceWebViewClient extends WebViewClient {
		private Context context;

		public ServiceWebViewClient(Context context) {
			this.context = context;
		}

		/**
		 * Each page load shows the progress dialog when it starts and dismisses it when it
		 * finishes.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Utils.dismissProgressDialog(context);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Utils.showProgressDialog(context);
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * Checks run in order: the exit URL closes the screen, a startPerform URL is swallowed, a
		 * "showself" URL becomes an in-app intent via DeepLinkParser, http and https load in this
		 * view, and anything else is offered to other apps with a missing handler ignored.
		 * Returning true keeps the WebView from loading the URL itself.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.equalsIgnoreCase("yujia://webview/exit")) {
				ServiceCenterActivity.this.finish();
				return true;
			}
			if (url.contains("yujia://startPerform")) {
				return true;
			}
			if (url.startsWith("showself")) {
				Intent intent = null;
				try {
					intent = DeepLinkParser.buildIntent(url, ServiceCenterActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (intent != null) {
					startActivity(intent);
				}
				return true;
			}
			if (url.startsWith("http:") || url.startsWith("https:")) {
				view.loadUrl(url);
				return false;
			}
			Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(url));  
			try {
				ServiceCenterActivity.this.startActivity(viewIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			return true;
		}

		/**
		 * Every certificate error cancels the load, so such pages never display.
		 */
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			handler.cancel();
		}
	}
}
