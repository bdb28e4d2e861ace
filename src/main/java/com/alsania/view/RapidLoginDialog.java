/*
 * Shows a quick-login dialog that displays the nickname, property and treasure from a
 * RapidLoginInfo. Its buttons offer one-tap registration, common login, phone registration, and
 * QQ, WeChat and Weibo authorization. Quick registration sends request 10130 through the hosting
 * BaseActivity; taskHandler routes the reply to onTaskResult, which stores the returned
 * credentials and opens LoadingActivity. The QQ and Weibo paths store third-party tokens in
 * LoginInfoStore and open LoadingActivity themselves, while the WeChat path only sends an
 * authorization request. onCreate must run before any click, since it finds the views, sets gender
 * to 1 and creates the Tencent instance and LoginInfoStore reference that the handlers use.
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
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.model.RapidLoginInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 快速登录对话框
 *
 */
public class RapidLoginDialog extends Dialog implements View.OnClickListener{
	private Context context=null;
	private RapidLoginInfo userInfo=null;
	private TextView cancelView=null;
	private Button registerButton=null;
	private Button commLoginButton=null;
	private ImageView qqLoginButton=null;
	private ImageView wxLoginButton=null;
	private ImageView weiboLoginButton=null;
	private TextView nicknameView=null;
	private TextView propertyView=null;
	private TextView treasureView=null;
	private LoginInfoStore accountManager=null;
	private String gender=null;
	/**
	 * Public and static. It stays null until loginWithWeChat first runs, and each later call
	 * replaces it.
	 */
	public static IWXAPI wxApi;
	private Tencent tencent=null;
	private String accessToken=null;
	private String openId=null;
	/**
	 * After the QQ callback this holds an absolute time in milliseconds. After onWeiboLoginResult
	 * it holds the raw value from WeiboLoginManager.getExpireTime.
	 */
	private long expireTime=0;
	private String userId=null;
	public com.sina.weibo.sdk.a.a.a_2 weiboAuthInfo;
	public RadioGroup genderGroup=null;
	public RadioButton boyRadio=null;
	public RadioButton girlRadio=null;
	private ImageView phoneLoginButton=null;
	/**
	 * Set by the QQ (2), Weibo (1) and WeChat (5) buttons before each flow starts.
	 * onWeiboLoginResult passes it to saveThirdPartyLogin.
	 */
	private int loginType = -1;
	public RapidLoginDialog(Context context, int theme,RapidLoginInfo userInfo,com.sina.weibo.sdk.a.a.a_2 weiboAuthInfo) {
		super(context, theme);
		this.context=context;
		this.userInfo=userInfo;
		this.weiboAuthInfo=weiboAuthInfo;
	}
	
	private void bindUserInfo(){
		// The Tencent client and the LoginInfoStore reference are created here, not in the
		// constructor, so the QQ button and the result handlers depend on onCreate having run.
		tencent=Tencent.createInstance("YOUR_QQ_APP_ID", context.getApplicationContext());
		accountManager=LoginInfoStore.getInstance();
		nicknameView.setText(userInfo.getNickname());
		propertyView.setText(userInfo.getProperty());
		treasureView.setText(userInfo.getTreasure());
	}
	
	
	private void bindClickListeners(){
		cancelView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		commLoginButton.setOnClickListener(this);
		qqLoginButton.setOnClickListener(this);
		weiboLoginButton.setOnClickListener(this);
		wxLoginButton.setOnClickListener(this);
		phoneLoginButton.setOnClickListener(this);
		
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// gender is always the string "1" or "2" after onCreate. A checked id that matches
				// neither radio leaves the previous value.
				if (checkedId==boyRadio.getId()) {
					gender="1";
				}else if (checkedId==girlRadio.getId()) {
					gender="2";
				}
			}
		});
	}
	
	
	/**
	 * 微信登录方式
	 */
	private void loginWithWeChat() {
		// The WeChat API is created and registered again on every call. If the WeChat app is
		// missing, only a toast appears and no request is sent.
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID",true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		if(!wxApi.isWXAppInstalled()){
			Utils.showToast(context, "您没有安装微信");
		} else {
			final SendAuth.Req req = new SendAuth.Req();
			// snsapi_userinfo is WeChat's scope for authorizing access to the user's profile.
			// state is the fixed string "0".
			req.scope = "snsapi_userinfo";
			req.state = "0";
			wxApi.sendReq(req);
		}
	}
	

	
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void quickRegister(){
		// When Utils.isNetworkAvailable returns false, the no-connectivity text is shown and the dialog stays open.
		// Otherwise the dialog is dismissed before the task is queued. The context must be a
		// BaseActivity.
		if(!Utils.isNetworkAvailable(context)) {
			Utils.showToast(context, context.getResources().getString(R.string.no_connectivity_internet));
			return;
		}
		// The dialog is dismissed before the request, but taskHandler still delivers the reply to
		// onTaskResult, which works only through the activity context.
		this.dismiss();
		Utils.showProgressDialog(context);
		HashMap<Object, Object> args = new HashMap<Object, Object>();

		// Request 10130 sends type 2, the gender from the radio group (1 by default from
		// onCreate), ProfileConstants.emptyText as the location, and the nickname shown in the
		// dialog.
		args.put("type", 2);
		args.put("gender", this.gender);
		args.put("location_full_str", ProfileConstants.emptyText);
		args.put("nickname", this.userInfo.getNickname());
		ServiceRequest request=new ServiceRequest(10130, args);
		((BaseActivity)context).addTask(request, context, taskHandler);
	}
	
	@SuppressWarnings("unchecked")
	public void onTaskResult(Object... params){
		int taskId = (Integer)params[0];
		HashMap<Object, Object> data = (HashMap<Object, Object>)params[1];
		// The progress dialog opened in quickRegister is closed before the null check, so it
		// closes even when no data arrives.
		Utils.dismissProgressDialog(context);
		if(data==null){
			return;
		}
		switch(taskId){
		case 10130:
			int statuscode=(Integer) data.get(ApiEndpoints.statusCodeKey);
			String message=(String) data.get(ApiEndpoints.messageKey);
			if (statuscode==0) {
				// On success the result is read under rapidloginresult. Its username and password
				// are saved as login type 0 before LoadingActivity starts.
				RapidLoginInfo rapidLoginResult=(RapidLoginInfo) data.get("rapidloginresult");
				accountManager.setLoginType(0);
				accountManager.saveAccountCredentials(0, rapidLoginResult.getUsername(), rapidLoginResult.getPassword());
				Intent intent=new Intent();
				intent.setClass(context, LoadingActivity.class);
				context.startActivity(intent);
			}else if (statuscode==-4051) {
				Intent intent=new Intent(context, PhoneRegActivity.class);
				context.startActivity(intent);
			}else {
				Utils.showToast(context, message);
			}
			break;
		}
		
	}
	
	
	/**
	 * Both callbacks go to onWeiboLoginResult, so an existing Weibo session and a new
	 * authorization are handled the same way.
	 */
	private class AuthResultCallback implements LoginListener {

		@Override
		public void onAlreadyLoggedIn(WeiboLoginManager info) {
			onWeiboLoginResult(info);
		}

		@Override
		public void onLoginCompleted(WeiboLoginManager info) {
			onWeiboLoginResult(info);
			 
		}
	    
	}
	
	public void onWeiboLoginResult(WeiboLoginManager info) {
		int type = -1;
		switch (info.getPlatform()) {
		// Only platform 100, the value loginWithWeibo gives WeiboLoginManager, maps to a usable
		// type. Any other platform leaves type at -1, and nothing is saved.
		case 100:
			type = 1;
			break;
		default:
			break;
		}
		userId = info.getUserId();
		accessToken = info.getAccessToken();
		expireTime = info.getExpireTime();
		// Login goes ahead only when the platform matched and both the user id and the token are
		// non-null.
		if (type != -1 && userId != null && accessToken != null) {
			accountManager.setLoginType(1);
			accountManager.saveThirdPartyLogin(loginType, userId, accessToken, expireTime+"");
			// After LoadingActivity is started, the hosting activity is finished, so the context
			// must be a BaseActivity.
			Intent intent = new Intent(context,
					LoadingActivity.class);
			context.startActivity(intent);
			((BaseActivity) context).finish();
		}
		
	}
	
	/**
	 * 用微博登录
	 */
	public void loginWithWeibo() {
		if (!Utils.isNetworkAvailable(context.getApplicationContext())) {
			Utils.showToast(
					context,
					context.getResources().getString(
							R.string.no_connectivity_internet));
			return;
		}
		// WeiboLoginManager is built with platform 100 and the Weibo auth object from the
		// constructor. Results arrive in AuthResultCallback.
		WeiboLoginManager loginMgr = new WeiboLoginManager(
				(BaseActivity) context,
				100, new AuthResultCallback(),
				weiboAuthInfo);
		loginMgr.authorize();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rapid_cancle:
			this.dismiss();
			break;
		case R.id.rapid_register:
			quickRegister();
			break;
		case R.id.rapid_comm_login:
			// Common login only broadcasts HAIXIU_SESSION_EXPIRED_ACTION with skip_to_page 1 and
			// then closes the dialog.
			Intent intent=new Intent();
			intent.setAction("HAIXIU_SESSION_EXPIRED_ACTION");
			intent.putExtra("skip_to_page", 1);
			context.sendBroadcast(intent);
			this.dismiss();
			break;
		case R.id.rapid_qq_login:
			// 腾讯授权登录
			loginType = 2;
			IUiListener listener = new IUiListener() {

				@Override
				public void onComplete(Object result) {
					JSONObject object = (JSONObject) result;
					openId = object.optString("openid");
					accessToken = object.optString("access_token");
					expireTime = object.optLong("expires_in");
					// expires_in is in seconds, so it becomes an absolute millisecond time. For
					// example, 3600 at current time T gives T + 3,600,000. A missing expires_in
					// reads as 0, which makes expireTime equal to the time read here.
					expireTime = System.currentTimeMillis() + expireTime * 1000;

					// The current time is read again here and is never earlier, so a zero or
					// negative expires_in always fails this test and shows the failure toast.
					if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)
							|| expireTime <= System.currentTimeMillis()) {
						Toast.makeText(context.getApplicationContext(),
								R.string.author_fail, Toast.LENGTH_LONG).show();
					} else {
						LoginInfoStore accountManager = LoginInfoStore
								.getInstance();
						accountManager.setLoginType(2);
						// The openid is saved as the user id with type 2, and the expiry is stored
						// as a decimal string.
						accountManager.saveThirdPartyLogin(
								2, openId,
								accessToken, expireTime + "");
						Intent intent = new Intent(context,
								LoadingActivity.class);
						context.startActivity(intent);
						((BaseActivity) context).finish();
					}
				}

				@Override
				public void onCancel() {
					Toast.makeText(context.getApplicationContext(),
							R.string.author_cancel, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onError(UiError error) {
					Toast.makeText(context.getApplicationContext(),
							R.string.author_fail, Toast.LENGTH_LONG).show();
				}

			};
			// Any earlier QQ session is logged out before login starts with the listed permission
			// scope. The listener writes to this dialog's fields, which remain usable after the
			// dismiss call below.
			tencent.logout((BaseActivity)context);
			tencent
					.login(
							(BaseActivity) context,
							"get_user_info,get_simple_userinfo,"
									+ "get_user_profile,get_app_friends,add_share,add_topic,"
									+ "list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,"
									+ "get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", listener);
			
			
			this.dismiss();
			break;
		case R.id.rapid_weibo_login:
			loginType = 1;
			loginWithWeibo();
			this.dismiss();
			break;
		case R.id.rapid_wx_login:
			loginType = 5;
			loginWithWeChat();
			this.dismiss();
			break;
		case R.id.rapid_phone_login:
			// Phone login opens PhoneRegActivity without dismissing the dialog, unlike the other
			// login buttons.
			Intent phoneIntent=new Intent(context, PhoneRegActivity.class);
			context.startActivity(phoneIntent);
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
				// Every message is forwarded with msg.what as the task id, so only results posted
				// with what 10130 reach the handling case.
				onTaskResult(msg.what,msg.obj,msg.arg1);
				return;
			}
		}
	};
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rapid_dialog);
		cancelView=(TextView) findViewById(R.id.rapid_cancle);
		nicknameView=(TextView)findViewById(R.id.rapid_nickname);
		propertyView=(TextView) findViewById(R.id.rapid_poperty);
		treasureView=(TextView) findViewById(R.id.rapid_treasure);
		registerButton=(Button) findViewById(R.id.rapid_register);
		phoneLoginButton=(ImageView)findViewById(R.id.rapid_phone_login);
		commLoginButton=(Button)findViewById(R.id.rapid_comm_login);
		qqLoginButton=(ImageView) findViewById(R.id.rapid_qq_login);
		wxLoginButton=(ImageView) findViewById(R.id.rapid_wx_login);
		weiboLoginButton=(ImageView) findViewById(R.id.rapid_weibo_login);
		genderGroup=(RadioGroup) findViewById(R.id.rapid__radio_gender);
		boyRadio=(RadioButton) findViewById(R.id.rapid__radio_gender_boy);
		girlRadio=(RadioButton) findViewById(R.id.rapid__radio_gender_girl);
		// setChecked runs before bindClickListeners attaches the listener, so gender is set
		// directly here. quickRegister therefore sends a gender even if the user never touches the
		// group.
		boyRadio.setChecked(true);
		gender="1";
		// bindUserInfo must follow the view lookups, because it writes into the nickname, property
		// and treasure views.
		bindUserInfo();
		bindClickListeners();
	}

}
