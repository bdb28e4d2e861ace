/*
 * Lets the user edit a group announcement and save it with one request. onClick checks that the
 * text is non-empty, submitAnnouncement sends it with the group ID and the stored user ID, and
 * handleResult clears the busy flag, then either closes the screen on success or shows the server
 * message.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.model.PrimaryRequest;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;

import java.util.HashMap;

public class ArmyAnnouncementActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 返回
	 */
	private TextView titleText;
	/**
	 * 保存军团公告
	 */
	private Button submitButton;
	/**
	 * 军团公告内容
	 */
	private EditText contentEdit;
	private String announcement;
	/**
	 * True while a save request is pending; repeated taps do nothing until handleResult runs.
	 */
	private boolean submitting;
	private UserInfo userInfo;
	private int uid;
	/**
	 * Stays 0 when the intent has no armyGroupId extra, because init copies only non-zero values.
	 */
	private int armyGroupId;

	@Override
	public void refresh(Object... params) {
		
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (messageHandler == null) {
				return;
			}
			// Passes the message's what, obj and arg1 to refresh, whose body is empty here.
			refresh(msg.what, msg.obj, msg.arg1);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_announcement);
		submitting = false;
		init();
	}

	private void submitAnnouncement() {
		if (!submitting) {
			submitting = true;
			Utils.showProgressDialog(this);
			RequestParams params = new RequestParams();
			params.putParam("armyAnnouncement", announcement);
			params.putParam("armyGroupId", armyGroupId);
			params.putParam("uid", uid);
			String url = ApiClient.getInstance().buildUrl("armyservice/armygroupinfo/updateCustArmyGroupInfoAnnouncement.do");
			PrimaryRequest request = new PrimaryRequest();
			BaseRequest baseRequest = new BaseRequest(url, params, request,this);
			baseRequest.executeDefault(new ResultListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(BaseRequest baseRequest, Object resultObj) {
					HashMap<Object, Object> data = (HashMap<Object, Object>) resultObj;
					handleResult(data);
				}
			});
		}
	}

	private void handleResult(HashMap<Object, Object> data) {
		// Reset before the null check, so an empty response still allows another attempt.
		submitting = false;
		Utils.dismissProgressDialog(this);
		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String message = (String) data.get(ApiEndpoints.messageKey);
			if (statusCode == ApiEndpoints.successCode) {
				Utils.showToast(this,getResources().getString(R.string.army_team_update_success_tip));
				// The field is cleared before finish on the success path only; a failed save keeps
				// the text for editing.
				contentEdit.setText("");
				finish();
			} else {
				Utils.showToast(this,message);
			}
		}
	}

	@Override
	public void init() {
		int groupId = getIntent().getIntExtra("armyGroupId", 0);
		if (groupId != 0) {
			armyGroupId = groupId;
		}
		userInfo = AppPrefs.getUserInfo(getApplicationContext());
		uid = userInfo.getUserId();
		titleText = (TextView) findViewById(R.id.textView_army_title_left);
		contentEdit = (EditText) findViewById(R.id.editText_army_announcement);
		submitButton = (Button) findViewById(R.id.button_army_announcement);
		submitButton.setOnClickListener(this);
		titleText.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.textView_army_title_left:
			finish();
			break;
		// 提交公告
		case R.id.button_army_announcement:
			String content = contentEdit.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Utils.showToast(this,getResources().getString(R.string.army_create_noannount));
			} else {
				announcement = content;
				submitAnnouncement();
			}
			break;
		}
	}

}
