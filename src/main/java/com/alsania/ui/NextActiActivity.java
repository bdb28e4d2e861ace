/*
 * Shows an event preview for the id in the "aid" extra. init builds a WebView in code, wires the
 * buttons and sends request 10036; refresh stores the returned ActivityDetail, loads its rule URL
 * and sets join state, then updateButtons decides which buttons show. The bottom button opens
 * ApplyActivity for a result, or the participant list once applied; a result code of 101 marks the
 * user as applied. onDestroy detaches and destroys the WebView.
 */
package com.alsania.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.ActivityDetail;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWebViewClient;

import java.util.HashMap;

public class NextActiActivity extends BaseActivity implements View.OnClickListener {
	private int activityId;
	private int userId;
	private int activityType;
	/**
	 * Taken from the detail's join id; any value above 0 counts as applied, and it is set to 1
	 * when ApplyActivity returns 101.
	 */
	private int appliedCount = 0;
	/**
	 * Taken from the join flag; 1 hides the bottom button, and any value other than 0 makes an
	 * unapplied tap show a toast instead of opening the form.
	 */
	private int applyStatus;
	private String activityUrl;
	private UserInfo userInfo;
	private ActivityDetail activityInfo;

	/**
	 * Handed to DialogWebViewClient, so it must exist before the WebView client is built.
	 */
	private ProgressDialog progressDialog;

	/**
	 * 活动view
	 */
	private WebView webView;

	private LinearLayout webContainer;

	private Button rightButton;
	private Button bottomButton;

	/**
	 * 从服务器加载活动信息
	 */
	private void loadActivity() {
		// The event id and current user id are sent; the reply comes back through refresh.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("aid", activityId);
		params.put("fuid", userId);
		addTask(new ServiceRequest(10036, params),
				NextActiActivity.this);
	}
	
	/**
	 * 更新按钮
	 */
	private void updateButtons() {
		// Example: join flag 0 and join id 0 give a visible bottom button labelled apply and a
		// hidden right button; join id 5 shows the right button with a pressed/normal selector and
		// labels the bottom button as applied.
		if (applyStatus == 1) {
			bottomButton.setVisibility(View.GONE);
		} else {
			bottomButton.setVisibility(View.VISIBLE);
		}
		
		if (appliedCount > 0) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton
					.setBackgroundDrawable(Utils
							.getSelectorDrawable(R.drawable.myactivitybutton_pressed,
									R.drawable.myactivitybutton));
			bottomButton.setText(R.string.activity_has_applay);
		} else {
			rightButton.setVisibility(View.GONE);
			bottomButton.setText(R.string.apply);
		}
	}

	@Override
	public void init() {
		progressDialog = new ProgressDialog(this);

		((TextView) findViewById(R.id.tv_nav_title))
				.setText(R.string.avtivity_foreshow);
		Button backButton = (Button) findViewById(R.id.btn_nav_left);

		rightButton = (Button) findViewById(R.id.btn_nav_right);

		bottomButton = (Button) findViewById(R.id.btn_nextactivity_bottombtn);

		webContainer = (LinearLayout) findViewById(R.id.ll_nextactivity_webview);

		activityId = getIntent().getIntExtra("aid", 0);
		// userInfo is loaded in onCreate before init runs; reversing that order would dereference
		// null here.
		userId = userInfo.getUserId();
		// The WebView is created in code and added to the container so onDestroy can remove and
		// destroy it.
		webView = new WebView(this);
		DialogWebViewClient dialogWebViewClient = new DialogWebViewClient(
				progressDialog);
		webView.setWebViewClient(dialogWebViewClient);
		webView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webContainer.addView(webView);
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		bottomButton.setOnClickListener(this);
		// Sent last, so the buttons and WebView already exist when refresh uses them.
		loadActivity();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, not the request code.
		if (resultCode == 101) {
			appliedCount = 1;
			updateButtons();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			Intent intentRight = new Intent();
			intentRight.setClass(getApplicationContext(),
					ActvyPersonActivity.class);
			intentRight.putExtra("aid", activityId);
			intentRight.putExtra("fuid", userId);
			startActivity(intentRight);
			break;
		case R.id.btn_nextactivity_bottombtn:
			// An unapplied user with flag 0 opens the form; an unapplied user with any other flag
			// gets a toast; an applied user opens the participant list.
			if (appliedCount <= 0) {
				if (applyStatus == 0) {
					Intent alertIntent = new Intent();
					alertIntent.setClass(NextActiActivity.this,
							ApplyActivity.class);
					alertIntent.putExtra("aid", activityId);
					alertIntent.putExtra("activityInfo", activityInfo);
					// Request code 100; ApplyActivity reports success as result code 101, handled
					// in onActivityResult.
					startActivityForResult(alertIntent, 100);
				} else
					Utils.showToast(NextActiActivity.this, R.string.avtivity_alert1);
			} else if (appliedCount > 0) {
				Intent alertIntent = new Intent();
				alertIntent.setClass(getApplicationContext(),
						ActvyPersonActivity.class);
				alertIntent.putExtra("aid", activityId);
				alertIntent.putExtra("fuid", userId);
				alertIntent.putExtra("activityInfo", activityInfo);
				startActivity(alertIntent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nextactivity);
		userInfo = AppPrefs.getUserInfo(this);
		init();
	}

	@Override
	protected void onDestroy() {
		// The view is removed from its parent before destroy, and the field is nulled afterwards.
		webContainer.removeAllViews();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	@SuppressWarnings("unchecked")
	public void refresh(Object... params) {
		// params[0], the request key, is not read because this screen sends only one request type.
		HashMap<String, Object> data = (HashMap<String, Object>) params[1];
		if (data != null) {
			Integer code = ((Integer) data.get(ApiEndpoints.statusCodeKey));
			String msg = (String) data.get(ApiEndpoints.messageKey);
			// On code 0 all join fields and the rule URL come from the returned detail; otherwise
			// the server message is appended to the network error text.
			if (code == 0) {
				activityInfo = (ActivityDetail) data.get("activity");
				activityType = activityInfo.getJoinType();
				appliedCount = activityInfo.getJoinId();
				applyStatus = activityInfo.getJoinFlag();
				activityUrl = activityInfo.getRuleUrl();
				webView.loadUrl(activityUrl);

			} else {
				Utils.showToast(this,
						getString(R.string.network_error) + msg);
			}
		}
		// Runs even when data is null or the request failed; the fields then keep their previous
		// values (0 at first, which shows the apply button).
		updateButtons();
		RequestDispatcher.unregisterActivity(this);
	}
}
