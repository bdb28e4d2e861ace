/*
 * Shows a room's notice and greeting and lets the user change them in EditActivity, then saves
 * both with request 20004 and action 21. The right nav button toggles an editing mode: entering it
 * shows the arrows, and leaving it hides them and submits. The two rows open the editor only while
 * editing. Edited text returns through onActivityResult under request codes 100 for the notice and
 * 200 for the greeting, and finish always hands the current values back to the caller with
 * RESULT_OK.
 */
package com.alsania.ui.show;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.EditActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.HashMap;

public class ShowSettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView noticeView, greetingsView;//公告，欢迎语
	private Button editButton;//编辑按钮
	private String notice, greetings;//公告，欢迎语
	private int roomId;//房间号码
	/**
	 * Flipped by the right nav button; it gates whether the rows open the editor.
	 */
	private boolean editing = false;//是否正在编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_set_layout);
		Intent intent = getIntent();
		notice = intent.getStringExtra("notice");
		greetings = intent.getStringExtra("greetings");
		// Defaults to 0 when the caller sends no roomid.
		roomId = intent.getIntExtra("roomid", 0);
		init();
	}

	@Override
	public void init() {
		findViewById(R.id.layout1).setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_nav_title)).setText("设置");
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		editButton = ((Button) findViewById(R.id.btn_nav_right));
		editButton.setText(getString(R.string.edit_profile));
		editButton.setOnClickListener(this);
		editButton.setVisibility(View.VISIBLE);
		
		noticeView = (TextView) findViewById(R.id.tv_value1);
		greetingsView = (TextView) findViewById(R.id.tv_value2);
		showValues();
	}

	/**
	 * {@link #showValues()} 显示欢迎语和公告
	 */
	private void showValues() {
		noticeView.setText(notice);
		greetingsView.setText(greetings);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads the "edit" extra from the editor; both texts are redisplayed after any OK result,
		// even for another request code.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 200) {
				greetings = data.getStringExtra("edit");
			}
			if (requestCode == 100)
				notice = data.getStringExtra("edit");
			showValues();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 点击标题栏的返回按钮 退出页面
			case R.id.btn_nav_left:
				finish();
				break;
			// 点击标题栏的编辑按钮 出现修改箭头
			case R.id.btn_nav_right:
				// The branch tests the mode before it is flipped below: leaving edit mode submits
				// both texts even if neither changed.
				if (!editing) {
					setArrowsVisibility(View.VISIBLE);
					editButton.setText(R.string.finish);
				} else {
					setArrowsVisibility(View.GONE);
					editButton.setText(getString(R.string.edit_profile));
					submitSettings();
				}
				editing = !editing;
				break;
			// 点击设置公告
			case R.id.layout1:
				if (editing) {
					Intent intent = new Intent(this, EditActivity.class);
					intent.putExtra("title", "公告");
					intent.putExtra("context", notice);
					// Limits are passed as editnum, 30 for the notice and 50 for the greeting,
					// matching the ranges in the hint text.
					intent.putExtra("editnum", 30);
					intent.putExtra("hint", "快给你的粉丝写一条房间公告吧（5-30个字）");
					// Request code 100 is what onActivityResult uses to store the result as the
					// notice.
					startActivityForResult(intent, 100);
				}
				break;
			// 点击设置欢迎语
			case R.id.layout2:
				if (editing) {
					Intent intent = new Intent(this, EditActivity.class);
					intent.putExtra("title", "欢迎语");
					intent.putExtra("context", greetings);
					intent.putExtra("editnum", 50);
					intent.putExtra("hint", "给每个新进房间的粉丝写上自己的个性欢迎语吧！！（5-50个字）");
					// Request code 200 routes the result into greetings.
					startActivityForResult(intent, 200);
				}
		}
	}

	/**
	 * {@link #setArrowsVisibility(int)} 修改两箭头的可见性
	 */
	private void setArrowsVisibility(int visible) {
		findViewById(R.id.iv_arrow1).setVisibility(visible);
		findViewById(R.id.iv_arrow2).setVisibility(visible);
	}

	@Override
	public void finish() {
		// Every exit, including back without submitting, returns RESULT_OK with the current,
		// possibly unsaved, values.
		Intent data = new Intent();
		data.putExtra("notice", notice);
		data.putExtra("greetings", greetings);
		setResult(Activity.RESULT_OK, data);
		super.finish();
	}

	/**
	 * {@link #submitSettings()} 提交欢迎语和公告等资料
	 */
	private void submitSettings() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("roomid", roomId);
		// fuid is the logged-in user's id.
		params.put("fuid", AppPrefs.getUserInfo(getApplicationContext()).getUserId());
		params.put("action", 21);
		params.put("note", notice);
		params.put("note1", greetings);

		ServiceRequest request = new ServiceRequest(20004, params);
		addTask(request, this);
	}

	@Override
	public void refresh(Object... params) {
		// Unregisters before the null check, so it runs for every reply.
		RequestDispatcher.unregisterActivity(this);
		int id = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result == null) {
			return;
		}
		int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String message = (String) result.get(ApiEndpoints.messageKey);
		switch (id) {
		case 20004:
			// On success the result is set again with the saved values; the server message is
			// shown either way.
			if (statusCode == ApiEndpoints.successCode) {
				Intent data = new Intent();
				data.putExtra("notice", notice);
				data.putExtra("greetings", greetings);
				setResult(Activity.RESULT_OK, data);
			}
			Utils.showToast(this, message);
			break;
		}

	}
}
