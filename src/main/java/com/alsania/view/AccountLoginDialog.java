/*
 * Shows a username and password dialog that checks the input on the device, sends request 10131
 * through the hosting BaseActivity's task queue, and handles the reply when taskHandler forwards
 * it to onTaskResult. A submit click fills account and password, then calls submitLogin only while
 * canSubmit is true. A failed reply turns submit back on and shows the server message. A
 * successful reply saves the credentials and dismisses the dialog. The loginType given to the
 * constructor then decides whether the cached UserInfo is updated (0) or earlier user data is
 * cleared and a session-expired broadcast is sent (1).
 */
package com.alsania.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UploadMediaService;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.Calendar;
import java.util.HashMap;

public class AccountLoginDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context=null;
	private UserInfo userSettings=null;
	private EditText usernameEdit=null;
	private EditText passwordEdit=null;
	private TextView cancelView=null;
	private Button submitButton=null;
	private String account=null;
	private String password=null;
	private LoginInfoStore accountManager=null;
	/**
	 * Guards against a second submit while request 10131 is in flight. It is set back to true only
	 * on a failed Utils.isNetworkAvailable check, a missing result or a non-zero status, since success dismisses the dialog.
	 */
	private Boolean canSubmit=true;
	/**
	 * The context must be a BaseActivity, because submitLogin and onTaskResult cast it. Any
	 * loginType other than 0 or 1 only saves the credentials on success.
	 */
	public AccountLoginDialog(Context context,int loginType) {
		super(context);
		this.loginType = loginType;
		this.context=context;
		userSettings=AppPrefs.getUserInfo(context);
		accountManager = LoginInfoStore.getInstance();
	}
	
	private void bindClickListeners(){
		cancelView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	/**
	 * Although it is declared below the constructor, its -1 initializer runs before the
	 * constructor body, so onTaskResult sees the value passed in.
	 */
	private int loginType = -1;
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void submitLogin(){
		if(!Utils.isNetworkAvailable(context)) {
			Utils.showToast(context, context.getResources().getString(R.string.no_connectivity_internet));
			canSubmit=true;
			return;
		}
		Calendar liveBirthday = Calendar.getInstance();
		liveBirthday.set(1993, Calendar.MARCH, 3);
		liveBirthday.getTime();
		
		
		final HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("account", account);
		args.put("password", password);
		// The map carries the trimmed account and password from onClick. The reply comes back
		// through taskHandler, which passes its what, obj and arg1 to onTaskResult.
		ServiceRequest request=new ServiceRequest(10131, args);
		((BaseActivity)context).addTask(request, context, taskHandler);
	}
	
	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... params) {
		// params[0] is the task id and params[1] is the result map, in the order taskHandler
		// passes them. params[2] is not read.
		int taskId = (Integer)params[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>)params[1];
		if(data==null) {
			canSubmit=true;
			return;
		}
		Integer statuscode = (Integer)data.get(ApiEndpoints.statusCodeKey);
		String message = (String)data.get(ApiEndpoints.messageKey);

		switch(taskId) {
			case 10131:
				// Status 0 is success. Any other status keeps the dialog open and lets the user
				// submit again.
				if(statuscode==0) {
					// Saves the same trimmed values that were sent, since account and password are
					// set only by onClick before the request.
					accountManager.saveAccountCredentials(0, account, password);
					if (loginType == 0) {
						UserInfo userInfo = AppPrefs.getUserInfo(context.getApplicationContext());
						userInfo.setLoginType(0);
						userInfo.setUserName(account);
					}else if (loginType == 1) {
						// 清除之前用户的数据
						ServiceRequest request=new ServiceRequest(10128, new HashMap<Object, Object>());
						((BaseActivity)context).addTask(request, (BaseActivity)context, null);
						// Starts UploadMediaService with the clear_media_task action. Request
						// 10128 was just queued with a null handler, so its reply never reaches
						// this dialog.
						Intent intent=new Intent((BaseActivity)context, UploadMediaService.class);
						intent.setAction("clear_media_task");
						((BaseActivity)context).startService(intent);
						FoxMessageDao.getInstance().deleteAllFoxMessages();
						// Sends HAIXIU_SESSION_EXPIRED_ACTION with skip_to_page 1, the same
						// broadcast that RapidLoginDialog's common-login button sends.
						Intent logoutIntent=new Intent();
						logoutIntent.setAction("HAIXIU_SESSION_EXPIRED_ACTION");
						logoutIntent.putExtra("skip_to_page", 1);
						context.sendBroadcast(logoutIntent);
					}
					Utils.showToast(context, message);
					this.dismiss();
				} else {
					canSubmit=true;
					Utils.showToast(context, message);
				}
				break;
		}

	}
	
	private Handler taskHandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (taskHandler==null) {
				return;
			}
			switch (msg.what) {
			
			default:
				// Every message is forwarded, with msg.what read as the task id, so results must
				// be posted with what set to the request id for the 10131 case to match.
				onTaskResult(msg.what,msg.obj,msg.arg1);
				return;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rapid_logout_dia);
		usernameEdit=(EditText) findViewById(R.id.rapid_logout_username);
		passwordEdit=(EditText) findViewById(R.id.rapid_logout_password);
		cancelView=(TextView) findViewById(R.id.rapid_logout_cancle);
		submitButton=(Button) findViewById(R.id.rapid_logout_submit);
		bindClickListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rapid_logout_cancle:
			this.dismiss();
			break;
		case R.id.rapid_logout_submit:
			// Both values are trimmed, so surrounding spaces never count toward the length limits
			// below.
			account=usernameEdit.getText().toString().trim();
			password=passwordEdit.getText().toString().trim();
			if(TextUtils.isEmpty(account)){
				Utils.showToast(context, "请输入登录名");
				return;
			}else if (!Utils.isValidAccount(account)) {
				Utils.showToast(context, R.string.error_login_name);
				usernameEdit.setText("");
				return;
			}
			// The checks run in this order: Utils.isValidPassword, then emptiness, then password
			// length 6 to 20, then account length 4 to 18. Only a failed format check clears the
			// field. For example, a 5-character password that passes isValidPassword is rejected
			// by the length check and stays in the field.
			if (!Utils.isValidPassword(password)) {
				Utils.showToast(context, R.string.error_pwd);
				passwordEdit.setText("");
				return;
			}else if(TextUtils.isEmpty(password)){
				Utils.showToast(context, "请输入密码");
				return;
			}else if (password.length()>20||password.length()<6) {
				Utils.showToast(context, "密码不符合规则");
				return;
			}else if (account.length()>18||account.length()<4) {
				Utils.showToast(context, "用户名不符合规则");
				return;
			}
			
			// Taps while a request is pending have no effect. canSubmit is reset by submitLogin
			// when there is no network, or by onTaskResult on a null or failed reply.
			if (canSubmit) {
				canSubmit=false;
				submitLogin();
			}
			break;
		}
		
	}

}
