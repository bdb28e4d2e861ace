/*
 * Text editor that submits either a family notice or a note, chosen by the "type" extra. Type 1
 * sends action 10100 and returns the text to the caller as the "edit" extra on success; type 2
 * sends action 10099 and just closes on success. A live counter shows the remaining characters,
 * and a LengthFilter caps input at maxLength.
 */
package com.alsania.ui.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.TextFormatter;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class FamilyIntroductionActivity extends BaseActivity {

	private Button leftButton;
	private Button rightButton;
	private EditText editText;
	private TextView countView;
	private Timer timer;
	/**
	 * "type" extra: 1 means notice; any other value shows the check title, and only 1 and 2 can
	 * submit.
	 */
	private int editType;
	/**
	 * inputText holds the last trimmed text sent, which refresh returns to the caller after a
	 * successful notice submit.
	 */
	private String originalText, inputText, hint;
	private int familyId;
	/**
	 * Defaults to 300 unless the "editnum" extra overrides it; it drives the counter and the input
	 * filter.
	 */
	private int maxLength = 300;
	private boolean requesting;

	/**
	 * Notice request: action 10100 with type 4. requesting blocks repeats until refresh clears it.
	 */
	private void submitNotice(String notice) {
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 4);
			params.put("family_id", familyId);
			params.put("family_notice", notice);
			ServiceRequest request = new ServiceRequest(10100, params);
			addTask(request, this);
			Utils.showProgressDialog(this);
		}
	}

	/**
	 * Note request: action 10099 with type 2; on success refresh closes the screen without setting
	 * a result.
	 */
	private void submitNote(String note) {
		if (!requesting) {
			requesting = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 2);
			params.put("family_id", familyId);
			params.put("note", note);
			ServiceRequest request = new ServiceRequest(10099, params);
			addTask(request, this);
			Utils.showProgressDialog(this);
		}
	}

	@Override
	public void init() {

		TextView navTitleView = (TextView) findViewById(R.id.tv_nav_title);
		if (editType == 1) {
			navTitleView.setText(R.string.family_notice);
		} else {
			navTitleView.setText(R.string.family_ask_check);
		}

		leftButton = (Button) findViewById(R.id.btn_nav_left);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setText(R.string.replay);
		rightButton.setVisibility(View.VISIBLE);
		editText = (EditText) findViewById(R.id.et_edit_contxt);
		if (hint != null) {
			editText.setHint(hint);
		}

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed text is checked; empty input shows a toast. Notices need 15 to 300
				// characters, notes 1 to 300, and any other type does nothing.
				inputText = editText.getText().toString().trim();
				if (TextUtils.isEmpty(inputText)) {
					Utils.showToast(getApplicationContext(),
							R.string.content_cannot_benull);
				} else if (editType == 1) {
					// These bounds are fixed at 300 whatever maxLength is.
					if (inputText.length() < 15 || inputText.length() > 300) {
						Utils.showToast(getApplicationContext(),
								R.string.family_content_alert1);
					} else {
						submitNotice(inputText);
					}
				} else if (editType == 2) {
					if (inputText.length() < 1 || inputText.length() > 300) {
						Utils.showToast(getApplicationContext(),
								R.string.family_content_alert2);
					} else {
						submitNote(inputText);
					}
				}
			}
		});

		// 显示软键盘
		timer = new Timer();
		// Runs once about 100 ms later on the Timer's thread; onDestroy cancels the timer.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) editText
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

		editText.setText(TextFormatter.getInstance().format(originalText));

		countView = (TextView) findViewById(R.id.tv_edit_num);
		// Remaining count equals maxLength minus the prefilled length, e.g. 300 with 20 characters
		// shows 280.
		if (originalText == null || originalText.equals("")) {
			countView.setText(maxLength + "");
		} else {
			countView.setText((maxLength - originalText.length()) + "");
		}

		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				maxLength) });

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter is updated only while the remaining count is not negative.
				if ((maxLength - s.length()) >= 0) {
					countView.setText((maxLength - s.length()) + "");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tab);
		Bundle bundle = this.getIntent().getExtras();
		// Keys read: family_id, type and context are always read; editnum and hint only when
		// present.
		familyId = bundle.getInt("family_id");
		editType = bundle.getInt("type");
		originalText = bundle.getString("context");
		if (bundle.containsKey("editnum")) {
			maxLength = bundle.getInt("editnum");
		}
		if (bundle.containsKey("hint")) {
			hint = bundle.getString("hint");
		}
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a keyboard toggle that is still pending if the screen closes within the
		// delay.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		requesting = false;
		RequestDispatcher.unregisterActivity(this);
		Utils.dismissProgressDialog(this);
		int action = (Integer) params[0];
		HashMap<Object, Object> mHashMapResult = (HashMap<Object, Object>) params[1];
		if (null == mHashMapResult) {
			return;
		}
		// Status and message are read before the action switch, so every handled reply is expected
		// to carry both keys.
		int status = (Integer) mHashMapResult.get(ApiEndpoints.statusCodeKey);
		String message = (String) mHashMapResult.get(ApiEndpoints.messageKey);
		switch (action) {
		case 10100:
			// On success RESULT_OK is set with the submitted text under "edit" before finish; the
			// message toast appears for any status.
			if (status == 0) {
				Intent back = new Intent();
				back.putExtra("edit", inputText);
				setResult(RESULT_OK, back);
				finish();
			}
			Utils.showToast(getApplicationContext(),
					message);
			break;
		case 10099:
			if (status == 0) {
				finish();
			}
			Utils.showToast(getApplicationContext(),
					message);
			break;
		default:
			break;
		}

	}
}
