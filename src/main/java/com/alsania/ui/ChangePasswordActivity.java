/*
 * Lets a logged-in user change their password. The confirm button runs attemptChange, which checks
 * both fields and the new password's format. requestChange then queues request 1006 with the old
 * and new passwords through addTask. The reply comes back in refresh: on status code 0 the new
 * password is saved with the stored account, otherwise the server's message is shown.
 * attemptChange must have run before a successful refresh, because it fills accountManager and
 * userInfo, which refresh reads.
 */
package com.alsania.ui;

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
import com.alsania.utils.LoginInfoStore;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ChangePasswordActivity extends BaseActivity {
	private EditText oldPasswordInput; // 老密码
	private EditText newPasswordInput; //新密码

	private NavClickListener clickListener;

	private LoginInfoStore accountManager;
	private HashMap<Object,Object> userInfo;
	private String newPassword,oldPassword;

	/**
	 * Set in requestChange and cleared at the start of refresh, so at most one change request is
	 * pending.
	 */
	boolean submitting = false;

	private void attemptChange() {
		String oldPsw = oldPasswordInput.getText().toString();
		String newPsw = newPasswordInput.getText().toString();
		
		if (!TextUtils.isEmpty(oldPsw)) {
			if (!TextUtils.isEmpty(newPsw)) {
				// A badly formed new password clears only the new field and keeps the old one, so
				// the user retypes just that.
				if (!Utils.isValidPassword(newPsw)) {
					Toast.makeText(this, R.string.change_faild, Toast.LENGTH_SHORT).show();
					newPasswordInput.setText("");
				} else {
					// Loads the stored login info for the current login type; refresh later takes
					// "account" from it when saving the new password.
					accountManager = LoginInfoStore.getInstance();
					userInfo = accountManager.getLoginInfo(accountManager.getLoginType());
					String password = (String) userInfo.get("password");// 取出用户存储起来的密码
					requestChange();
				}
			} else {
				// 密码为空
				Toast.makeText(this, R.string.input_new_password, Toast.LENGTH_SHORT).show();
			}
		} else {
			// 密码为空
			Toast.makeText(this, R.string.input_old_password, Toast.LENGTH_SHORT).show();
		}
	}

	private void requestChange() {
		if (!submitting) {
			submitting = true;
			// Kept in fields so refresh saves exactly the password that was sent, even if the
			// input changes while the request is pending.
			newPassword = newPasswordInput.getText().toString();
			oldPassword = oldPasswordInput.getText().toString();
			HashMap<Object,Object> params = new HashMap<Object,Object>();
			params.put("password", newPassword);
			params.put("old_password", oldPassword);
			addTask(new ServiceRequest(1006, params), this);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_changepassword);// 根据xml布局文件生成视图
		init();
	}

	@Override
	public void init() {
		TextView title = ((TextView) findViewById(R.id.tv_nav_title));
		Button leftBtn = (Button) findViewById(R.id.btn_nav_left);
		Button rightBtn = (Button) findViewById(R.id.btn_nav_right);
		rightBtn.setText(null);
		rightBtn.setBackgroundResource(R.drawable.custom_navi_right_confirm);
		rightBtn.setVisibility(View.VISIBLE);
		title.setText(R.string.modification_passeword);// 标题
		oldPasswordInput = (EditText) findViewById(R.id.et_setting_changepw_old);
		newPasswordInput = (EditText) findViewById(R.id.et_setting_changepw_new);
		
		// 弹出键盘
		ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.schedule(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) oldPasswordInput.getContext()
						.getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200, TimeUnit.MILLISECONDS);
		clickListener = new NavClickListener();
		leftBtn.setOnClickListener(clickListener);
		rightBtn.setOnClickListener(clickListener);
	}

	private class NavClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.btn_nav_right:
				// Rapid repeated taps on confirm are dropped, which adds to the submitting guard
				// against duplicate requests.
				if (!Utils.isFastDoubleClick()) {
					attemptChange();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void refresh(Object... params) {
		submitting = false;
		HashMap<Object,Object> result = null;
		// params[1] is the response map; when it is null no toast appears, but submitting is still
		// reset and the activity still unregisters.
		result = (HashMap) params[1];
		if (result != null) {
			int code = ((Integer) result.get(ApiEndpoints.statusCodeKey)).intValue();
			if (code == 0) {
				// Re-saves the current account with newPassword so the stored login matches what
				// the server now expects.
				accountManager.saveAccountCredentials(0, (String) userInfo.get("account"), newPassword);
				Toast.makeText(this, R.string.change_success, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, (String) result.get(ApiEndpoints.messageKey), Toast.LENGTH_SHORT).show();
			}
		}
		RequestDispatcher.unregisterActivity(this);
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
	protected void onDestroy() {
		super.onDestroy();
	}
}
