/*
 * Shows the about screen with a back button and a version line. When DebugLog.fileLogEnabled is
 * set, the version line also carries ServerUrls.buildDate, and tapping the icon opens a list for
 * choosing the API server. A choice sends a broadcast, rewrites both ServerUrls URL fields and
 * closes the screen.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ServerUrls;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DebugLog;

public class AboutActivity extends BaseActivity {

	private ImageView showselfIcon;
	/**
	 * Entry positions match the cases in the dialog's switch, so a new entry here needs a matching
	 * case before it changes any URL.
	 */
	private String[] serverOptions = {"外网", "34", "51", "52", "91"};

	@Override
	public void init() {
		TextView navTitle = (TextView) findViewById(R.id.tv_nav_title);
		navTitle.setText(R.string.menu_about);
		Button leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView versionTextView = (TextView) findViewById(R.id.tv_about_version);
		// Only this branch gives the icon a click listener; without the flag, tapping the icon
		// does nothing.
		if (DebugLog.fileLogEnabled) {
			versionTextView.setText("V" + AppConstants.cachePath + "_" + ServerUrls.buildDate);
			showselfIcon = (ImageView) findViewById(R.id.iv_about_showself);
			showselfIcon.setOnClickListener(new ShowselfIconClickListener());
		} else {
			versionTextView.setText("V" + AppConstants.cachePath);
		}
	}

	@Override
	public void refresh(Object... params) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_setting);
		// init runs after setContentView because it looks up views in the inflated layout.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// lets testers switch the API server
	class ShowselfIconClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_about_showself:
					AlertDialog alertDialog = new AlertDialog.Builder(AboutActivity.this)
							.setTitle("内部测试使用")
							.setItems(serverOptions, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent();
									// Sent before the URLs change, with skip_to_page 1 as an
									// extra, to any receiver registered for this action.
									intent.setAction("HAIXIU_SESSION_EXPIRED_ACTION");
									intent.putExtra("skip_to_page", 1);
									sendBroadcast(intent);
									// apiUrl and primaryApiUrl always get the same value, so each
									// option points both fields at one server.
									switch (which) {
										case 0:
											ServerUrls.apiUrl = "https://e1.server.example/inf";
											ServerUrls.primaryApiUrl = "https://e1.server.example/inf";
											break;
										case 1:
											ServerUrls.apiUrl = "https://192.168.83.34/inf";
											ServerUrls.primaryApiUrl = "https://192.168.83.34/inf";
											break;
										case 2:
											ServerUrls.apiUrl = "https://192.168.83.51/inf";
											ServerUrls.primaryApiUrl = "https://192.168.83.51/inf";
											break;
										case 3:
											ServerUrls.apiUrl = "https://192.168.83.52/inf";
											ServerUrls.primaryApiUrl = "https://192.168.83.52/inf";
											break;
										case 4:
											ServerUrls.apiUrl = "https://192.168.83.91/inf";
											ServerUrls.primaryApiUrl = "https://192.168.83.91/inf";
											break;
									}
									// Closes the about screen after every choice.
									finish();
								}
							})
							.create();
					alertDialog.show();
					break;
			}
		}
	}

}
