/*
 * A general one-field text editor. The caller passes title, initial text ("context"), hint and a
 * maximum length ("editnum") as extras. Confirm returns the trimmed text under "edit" with
 * RESULT_OK, and back finishes with no result. A counter shows the characters left and updates
 * while typing, and a LengthFilter caps the input. A Timer pops up the keyboard and is cancelled
 * in onDestroy.
 */
package com.alsania.ui;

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
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.utils.TextFormatter;

import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends BaseActivity {
	private Button leftButton, rightButton;
	private TextView titleText, countText;
	private EditText contentInput;
	private Timer showKeyboardTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tab);
		Bundle bundle = this.getIntent().getExtras();

		final String title = bundle.getString("title");
		String content = bundle.getString("context");
		final String hint = bundle.getString("hint");
		// A missing "editnum" gives 0, and a LengthFilter of 0 then blocks all typing.
		final int maxLength = bundle.getInt("editnum");

		leftButton = (Button) findViewById(R.id.btn_nav_left);
		leftButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditActivity.this.finish();
			}
		});
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		rightButton.setBackgroundDrawable(null);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(null);
		rightButton.setBackgroundResource(R.drawable.custom_navi_right_confirm);

		rightButton.setOnClickListener(new View.OnClickListener() { // 右边按钮设置监听，跳转页面
					public void onClick(View v) {
						// Only the titles "公告" (5–30) and "欢迎语" (5–50) get these length bounds.
						// They are measured before trimming, so spaces count; other titles are not
						// checked.
						if ("公告".equals(title) && (contentInput.getText().length() < 5 || contentInput.getText().length() > 30)) {
							Toast.makeText(EditActivity.this, "公告不能少于5个字或大于30个字", Toast.LENGTH_SHORT).show();
						} else if ("欢迎语".equals(title) && (contentInput.getText().length() < 5 || contentInput.getText().length() > 50)) {
							Toast.makeText(EditActivity.this, "欢迎语不能少于5个字或大于50个字", Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							// This intent only carries the result back through setResult; nothing
							// is started with it.
							intent.setClass(EditActivity.this, ProfileActivity.class);
							Bundle resultExtras = new Bundle();
							resultExtras.putString("edit", contentInput.getText().toString().trim()); // 压入数据
							intent.putExtras(resultExtras);
							EditActivity.this.setResult(RESULT_OK, intent);
							EditActivity.this.finish();
						}
					}
				});
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText(title);
		contentInput = (EditText) findViewById(R.id.et_edit_contxt);// 输入栏

		// 弹出键盘
		showKeyboardTimer = new Timer();
		// Runs on the Timer's own thread after 100 ms; onDestroy cancels the Timer, so a pending
		// toggle does not run after the activity is gone.
		showKeyboardTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) contentInput.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 100);

		if (TextUtils.isEmpty(content)) {
			if (TextUtils.isEmpty(hint)) {
				contentInput.setText("");
			} else {
				contentInput.setHint(hint);
			}
		} else {
			contentInput.setText(TextFormatter.getInstance().format(content));
		}
		countText = (TextView) findViewById(R.id.tv_edit_num);
		// The counter uses the raw content length, not the formatted text; maxLength 30 with a
		// 12-character content shows 18.
		if (content != null && !(content.equals(""))) {
			countText.setText("" + (maxLength - content.length()));
		} else {
			countText.setText("" + (maxLength));
		}
		// The filter is installed after the initial text is set, so that text can exceed
		// maxLength.
		contentInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });// 输入数量限制
		contentInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// While the text is longer than maxLength, the counter keeps its last value rather
				// than showing a negative number.
				if (maxLength - s.length() >= 0) {
					countText.setText("" + (maxLength - s.length()));
				}
			}
		});
	}

	protected void onDestroy() {
		super.onDestroy();
		if(showKeyboardTimer != null){
			showKeyboardTimer.cancel();
			showKeyboardTimer = null;
		}
	}

	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	public void init() {
		
	}
}
