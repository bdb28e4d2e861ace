/*
 * Loads the payment page url from its Intent in a WebView with JavaScript enabled, keeps
 * navigation inside the view, and closes the screen once the page navigates to the return address.
 * Back and the nav left button both ask for confirmation before closing, and a load error shows a
 * dialog whose button closes the screen.
 */
package com.alsania.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;

/**
 * 易宝支付WebView支付
 */
public class YBWebviewRecharge extends Activity {
	private WebView webView;
	private String url;
	private String title;	
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				confirmExit();			
			break;			
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.yb_webview_recharge);	
		url = this.getIntent().getStringExtra("url");	
		title = this.getIntent().getStringExtra("title");
		TextView title_tv = (TextView)findViewById(R.id.tv_nav_title);	
		Button left = (Button)findViewById(R.id.btn_nav_left);
		title_tv.setText(title);
		left.setOnClickListener(clickListener);
		webView = (WebView)findViewById(R.id.yb_webview_recharge);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		loadPage(url);
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down event of Back opens the dialog; other keys and actions fall through to the
		// default handling.
		if(event.getAction()==KeyEvent.ACTION_DOWN){
			switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				confirmExit();
				// 由确认对话框决定是否关闭，避免返回键直接关闭界面
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	private void showLoadError(){
		// The dialog's only button closes the screen, so a failed load does not leave an empty
		// page open.
		AlertDialog.Builder adb = new AlertDialog.Builder(this).setMessage(R.string.yb_load_error_message).setPositiveButton(R.string.positive,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int i) {		
				finish();
			}			
		});	
		adb.create().show();	
	}
	private void loadPage(String url){
		WebViewClient client = new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {				
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {			
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {			
				super.onReceivedError(view, errorCode, description, failingUrl);
				showLoadError();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//若URL包含返回地址则关闭当前界面
				if(url.contains("www.recharge-return.example")){
					finish();
				}else{
					view.loadUrl(url);	
				}			
				// Returning true tells the WebView that navigation was handled here, either by
				// closing the screen or by loading the new url in the same view.
				return true;
			}			
		};
		// The client is installed before loadUrl, so errors and redirects on the first page
		// already pass through it.
		webView.setWebViewClient(client);	
		webView.loadUrl(url);	
	}
	/**
	 * 确认退出
	 */
	private void confirmExit(){
		// The negative button has no listener, so it only dismisses the dialog and the page stays
		// open.
		AlertDialog.Builder adb = new AlertDialog.Builder(this).setMessage(R.string.yb_webview_title).setPositiveButton(R.string.yb_webview_yes, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface di, int i) {			
				finish();
			}			
		}).setNegativeButton(R.string.yb_webview_no, null);
			
		adb.create().show();	
	}
}
