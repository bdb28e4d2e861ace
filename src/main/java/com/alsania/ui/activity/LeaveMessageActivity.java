/*
 * Lets the user write a note of at most 50 characters and posts it as request 10042. The note goes
 * either as a reply to the Comment passed in the messageInfo extra or as a new message to the user
 * named by the buid and bnickname extras. The right nav button picks the path by whether
 * messageInfo is set, after a fast-double-click check, and the submitting flag blocks overlapping
 * posts. A text watcher keeps a remaining-characters counter. refresh handles the reply: on code 0
 * it shows the title followed by a success text, sets result 888 and finishes.
 */
package com.alsania.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.Comment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * Screen for leaving a new message or replying to an existing one.
 */
public class LeaveMessageActivity extends BaseActivity {

	private Button btnNavLeft;
	private TextView tvNavTitle;
	private Button btnNavRight;
	private EditText etContent;
	private TextView tvTextNum;
	private ImageView ivClear;
	/**
	 * Limit for the trimmed note and the counter's starting value.
	 */
	private int maxLength = 50;
	private int aid;
	private int fuid;
	private int buid;
	private String title;
	private boolean submitting = false;
	/**
	 * Non-null only when opened with a messageInfo extra; it switches the done button to
	 * replyMessage and the title to the reply string.
	 */
	private Comment messageInfo;
	private String bNickname;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.btn_nav_left:
				finish();
				break;

			case R.id.btn_nav_right:
				// Rapid second taps are dropped before any validation or request.
				if (Utils.isFastDoubleClick())
					return;
				if (messageInfo != null) {
					replyMessage();
				} else {
					submitNewMessage();
				}
				break;

			}
		}

	};

	private void replyMessage() {
		// Length checks use the trimmed text, so a note of only spaces counts as empty.
		String content = etContent.getText().toString().trim();
		if (content.length() <= 0) {
			Utils.showToast(this, R.string.content_cannot_benull);
		} else if (content.length() > maxLength) {
			Utils.showToast(this, R.string.content_toomuch);
		} else if (!submitting) {
			submitting = true;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", fuid);
			map.put("aid", aid);
			map.put("auid", AppPrefs.getUserInfo(this).getUserId());
			map.put("anickname", AppPrefs.getUserInfo(this).getNickname());
			// The addressee comes from the Comment being answered, not from the buid and bnickname
			// extras.
			map.put("buid", messageInfo.getUserId());
			map.put("bnickname", messageInfo.getNickname());
			map.put("note", content);
			ServiceRequest request = new ServiceRequest(10042, map);
			addTask(request, this);
		}
	}

	private void submitNewMessage() {
		String content = etContent.getText().toString().trim();
		if (content.length() <= 0) {
			Utils.showToast(this, R.string.content_cannot_benull);
		} else if (content.length() > maxLength) {
			Utils.showToast(this, R.string.content_toomuch);
		} else {
			if (!submitting) {
				// submitting stays true until refresh receives the reply, so further taps send
				// nothing.
				submitting = true;
				HashMap<Object, Object> map = new HashMap<Object, Object>();
				map.put("aid", aid);
				map.put("fuid", fuid);
				map.put("buid", buid);
				map.put("bnickname", bNickname);
				map.put("auid", AppPrefs.getUserInfo(this).getUserId());
				map.put("anickname", AppPrefs.getUserInfo(this).getNickname());
				map.put("note", content);
				ServiceRequest request = new ServiceRequest(10042, map);
				addTask(request, this);
			}
		}
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Counts the untrimmed text, so it can differ from the submit check: "  hi  " shows 44
			// left though only 2 characters would be sent.
			int length = LeaveMessageActivity.this.etContent.getText().toString().length();
			int remaining = -1;
			// Remaining is 50 minus length in both branches; only the colour differs, turning red
			// once it is negative, e.g. 53 characters shows -3 in red.
			if (length <= maxLength) {
				remaining = maxLength - length;
				tvTextNum.setTextColor(Color.BLACK);
			} else {
				remaining = maxLength - length;
				tvTextNum.setTextColor(Color.RED);
			}
			tvTextNum.setText(String.valueOf(remaining));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void init() {
		btnNavLeft = (Button) findViewById(R.id.btn_nav_left);
		tvNavTitle = (TextView) findViewById(R.id.tv_nav_title);
		btnNavRight = (Button) findViewById(R.id.btn_nav_right);
		btnNavRight.setBackgroundDrawable(null);
		// Without a title extra, the screen and the success toast use the reply string.
		if (title == null) {
			title = getString(R.string.reply);
		}
		btnNavLeft.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
		tvNavTitle.setText(title);
		btnNavRight.setText(R.string.finish);
		btnNavRight.setVisibility(View.VISIBLE);
		btnNavLeft.setOnClickListener(clickListener);
		btnNavRight.setOnClickListener(clickListener);
		etContent = (EditText) findViewById(R.id.et_share_photo_content);
		tvTextNum = (TextView) findViewById(R.id.tv_share_photo_textnum);
		ivClear = (ImageView) findViewById(R.id.iv_share_photo_clear);
		etContent.addTextChangedListener(textWatcher);
		tvTextNum.setText(String.valueOf(maxLength));
		ivClear.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo_act);
		Bundle bundle = getIntent().getExtras();
		// getExtras is read without a null check, so the activity must be started with extras.
		if (bundle.containsKey("title")) {
			title = bundle.getString("title");
		}
		if (bundle.containsKey("aid")) {
			aid = bundle.getInt("aid");
		}
		if (bundle.containsKey("fuid")) {
			fuid = bundle.getInt("fuid");
		}
		if (bundle.containsKey("buid")) {
			buid = bundle.getInt("buid");
		}
		if (bundle.containsKey("bnickname")) {
			bNickname = bundle.getString("bnickname");
		}
		if (bundle.containsKey("messageInfo")) {
			messageInfo = (Comment) bundle.getSerializable("messageInfo");
			// A messageInfo extra overrides any title extra.
			title = getString(R.string.reply);
		}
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

	@Override
	public void refresh(Object... params) {
		// Cleared for every reply, so the user can retry after an error.
		submitting = false;
		int identifier = ((Integer) params[0]).intValue();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int code = -1;
			switch (identifier) {
			case 10042:
				code = (Integer) result.get(ApiEndpoints.statusCodeKey);
				if (code == 0) {
					Utils.showToast(this, String.format("%s" + getString(R.string.success), title));
					// Result code 888 tells the caller the message was posted.
					setResult(888);
					finish();
				} else {
					Utils.showToast(this, (String) result.get(ApiEndpoints.messageKey));
				}
				break;
			}
		}
		RequestDispatcher.unregisterActivity(this);
	}

}
