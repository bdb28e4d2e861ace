/*
 * One text-entry screen serves four uses, chosen by the intent's type extra: 1 sends feedback, 2
 * returns the text to the caller, 3 saves a declaration for the aid extra, and 4 only sets the
 * title. The confirm button routes by type. Types 1 and 3 queue a ServiceRequest through addTask,
 * and refresh later receives the request id and the result map, shows a toast and finishes on
 * status 0. Type 2 needs no network and returns at once with result code 500, while a saved
 * declaration returns code 900.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdviceActivity extends BaseActivity {
	
	private EditText inputView;
	private String declaration;
	private int type,aid;

	/**
	 * Empty or whitespace-only input only shows a toast; otherwise request 10031 goes out with the
	 * trimmed note and a fixed type of 1.
	 */
	private void submitSuggestion() {
		String advice = inputView.getText().toString().trim();
		if(TextUtils.isEmpty(advice))
			Toast.makeText(this, R.string.input_your_suggest, Toast.LENGTH_SHORT).show();
		else{
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("note", advice);
			params.put("type", 1);
			addTask(new ServiceRequest(10031, params), this);
		}
	}

	@Override
	public void init() {
		TextView navTitle = (TextView)findViewById(R.id.tv_nav_title);
		Button leftButton = (Button)findViewById(R.id.btn_nav_left);
		Button rightButton = (Button)findViewById(R.id.btn_nav_right);
		rightButton.setVisibility(View.VISIBLE);
		inputView = (EditText) findViewById(R.id.et_setting_advice);
		inputView.setFocusable(true);
		inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);
		aid = intent.getIntExtra("aid", 0);
		declaration = intent.getStringExtra("declaration");
		// Prefills the box with the declaration extra; with no extra the value is null and the box
		// stays empty.
		inputView.setText(declaration);
		
		if(type == 1)
			navTitle.setText(R.string.opinion_retroaction);
		else if(type == 2 || type == 3)
			navTitle.setText(R.string.manifesto);
		else if(type == 4)
			navTitle.setText(R.string.report);
		rightButton.setBackgroundResource(R.drawable.custom_navi_right_confirm);
		
		// A single-thread scheduler toggles the soft keyboard once, 200 ms later, off the main
		// thread.
		ScheduledExecutorService scheduledThreadPool = Executors.newSingleThreadScheduledExecutor();
		scheduledThreadPool.schedule(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200, TimeUnit.MILLISECONDS);
		
		ActionClickListener actionClickListener = new ActionClickListener();
		leftButton.setOnClickListener(actionClickListener);
		rightButton.setOnClickListener(actionClickListener);
	}
	
	private class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Read on every tap, so the value sent or returned, and later echoed by refresh for
			// request 10060, is the trimmed current input.
			declaration = inputView.getText().toString().trim();
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				switch (type) {
				case 1:
					submitSuggestion();
					break;
					
				case 2:
					Intent intent = new Intent();
					intent.putExtra("declaration", declaration);
					setResult(500, intent);
					finish();
					break;
					
				case 3:
					// An empty declaration does nothing: no request, no toast, and the screen
					// stays open.
					if(!TextUtils.isEmpty(declaration)){
						Utils.showProgressDialog(AdviceActivity.this);
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put("aid", aid);
						params.put("declaration", declaration);
						ServiceRequest request = new ServiceRequest(10060,
								params);
						addTask(request, AdviceActivity.this);
					}
					break;

				// Types other than 1 to 3, including 4 and the default 0, make the confirm tap do
				// nothing.
				default:
					break;
				}
				break;
			}
		}
	}
	
	@Override
	public void refresh(Object... params) {
		// Dismissed for every result, including feedback requests that never showed a progress
		// dialog.
		Utils.dismissProgressDialog(this);
		// params[0] is the request id and params[1] is the result map, which may be null.
		int id = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];

		if (result != null) {
			String message = (String) result.get(ApiEndpoints.messageKey);
			Integer statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			switch (id) {
			case 10031:
				if (statusCode == 0) {
					Toast.makeText(this, R.string.feedback_uploaded_success,
							Toast.LENGTH_SHORT).show();
					finish();
				} else
					Toast.makeText(this,
							getString(R.string.feedback_uploaded_faild) + message,
							Toast.LENGTH_SHORT).show();
				break;
				
			case 10060:
				if (statusCode == 0) {
					Utils.showToast(this, R.string.change_success);
					Intent intent = new Intent();
					intent.putExtra("declaration", declaration);
					setResult(900, intent);
					finish();
				} else
					Utils.showToast(this, message);
				break;

			default:
				break;
			}
		}
		// Unregisters after every result, even when the map is null.
		RequestDispatcher.unregisterActivity(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advice);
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
	
}
