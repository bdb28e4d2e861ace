/*
 * Shows a web page from the "url" extra, with the "title" extra as its heading, in a WebView built
 * in code and added to the layout. Navigation is taken over by HtmlWebViewClient: links starting
 * with "showself" become app intents, and all other links load in the same view, with a progress
 * dialog shown while each page loads. Downloads go to a VIEW intent, and full-screen video is
 * shown by swapping the WebView out of its parent through chromeClient. The WebView follows the
 * activity lifecycle, and all cookies are cleared on destroy.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class HtmlDisplayActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleView;
	private Button leftButton;
	private LinearLayout webContainer;
	private WebView webView;
	private String title;
	private String url;
	private int currentType;
	/**
	 * Full-screen support. When a custom view is shown it takes the WebView's place in the same
	 * parent, and hiding it puts the WebView back.
	 */
	private WebChromeClient chromeClient = new WebChromeClient() {
		private View customView = null;
		private CustomViewCallback customViewCallback = null;
		@Override
		public void onHideCustomView() {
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
			// If a custom view is already showing, the new request only tells the pending callback
			// it was hidden; the new view is not shown.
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htmldisplay);
		// init reads "currentType" again with a default of 0, and that later value is the one
		// kept.
		currentType = getIntent().getIntExtra("currentType", 3);
		init();
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void init() {
		this.title = getIntent().getStringExtra("title");
		try {
			// The title is URL-decoded as UTF-8; on failure the raw value stays.
			if (this.title != null) this.title = URLDecoder.decode(this.title, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		this.url = getIntent().getStringExtra("url");
		if (this.url != null) {
			// URLs without an http: or https: prefix go through Utils.formatUrl; if it throws, the
			// URL becomes empty, as it is when the extra is missing.
			if (!url.startsWith("http:") && !url.startsWith("https:")) {
				try {
					this.url = Utils.formatUrl(this.url);
				} catch (Exception e) {
					this.url = "";
				}
			}
		} else {
			this.url = "";
		}

		this.currentType = getIntent().getIntExtra("currentType", 0);
		String suffix = url.contains("?") ? "&" : "?";
		suffix = suffix + "activity=";
		url += suffix + Utils.getActivityParam(this);

		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);
		titleView.setSelected(true);
		this.getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		webView = new WebView(this);
		WebViewClient htmlWeb = new HtmlWebViewClient(this);
		webView.setWebViewClient(htmlWeb);
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String downloadUrl,
                                        String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
				// Downloads are not saved by the WebView; the URL is handed to whatever app
				// handles a VIEW intent.
				Uri uri = Uri.parse(downloadUrl);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				startActivity(intent);
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);

		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setWebChromeClient(chromeClient);
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webView.loadUrl(url);
		webContainer = (LinearLayout) findViewById(R.id.setting_help_html);
		webContainer.addView(webView);
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Shows a progress dialog when a page starts and dismisses it when the page finishes.
	 */
	public class HtmlWebViewClient extends WebViewClient {
		private Context context;

		public HtmlWebViewClient(Context context) {
			this.context = context;
		}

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

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.startsWith("showself")) {
					Intent intent = null;
					try {
						intent = DeepLinkParser.buildIntent(url, HtmlDisplayActivity.this);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (intent != null) {
						startActivity(intent);
					}
				} else {
					view.loadUrl(url);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns true, so the WebView never navigates by itself: "showself" links open
			// as intents, and everything else is loaded through loadUrl.
			return true;
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached and destroyed before super.onDestroy; cookies are cleared
		// afterwards through CookieManager.
		webView.removeAllViews();
		webContainer.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
		CookieSyncManager.createInstance(this.getApplicationContext());
		CookieManager.getInstance().removeAllCookie();

	}

	// Pauses the WebView through reflection
	@Override
	protected void onPause() {
		// Pausing and resuming by reflection calls the WebView's own onPause and onResume by name;
		// any failure is only logged, so the activity lifecycle goes on.
		try {
			webView.getClass()
					.getMethod("onPause")
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			webView.getClass()
					.getMethod("onResume")
					.invoke(webView, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}
}
