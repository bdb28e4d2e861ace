/*
 * Runs the login screen: account and password fields, registration links, and sign-in through QQ,
 * WeChat and a Weibo login manager, with background images sliding and fading behind the controls.
 * onCreate reads the screen size and the "roomid" extra, then init attaches the one shared
 * LoginClickListener to the clickable views, fills the fields from stored login slot 0 and starts
 * the background loop. A successful QQ or Weibo result is written to the LoginInfoStore singleton,
 * after which startLoadingActivity forwards roomId and the activity finishes. For WeChat this
 * class only raises the static wxAuthStarted flag and sends the auth request.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.DebugLog;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * @description 
 * 登陆界面
 */
public class LoginListActivity extends BaseActivity {
	/**
	 * Static, so it outlives this instance; set from the "roomid" extra in onCreate (0 when
	 * absent) and forwarded to registration, the second login list and LoadingActivity, and sent
	 * as the WeChat auth state.
	 */
	public static int roomId = 0;
	private Tencent tencent;
	private String accessToken;
	private LoginClickListener clickListener = new LoginClickListener();
	private EditText accountInput;
	private EditText passwordInput;
	private LoginInfoStore accountStore;
	public static IWXAPI wxApi;
	// auth开始
	public static boolean wxAuthStarted = false;
	/**
	 * For QQ this first holds the raw expires_in seconds and is then overwritten with an absolute
	 * time in milliseconds; for Weibo it holds whatever getExpireTime returns.
	 */
	private long tokenExpireTime;
	private TextView agreementText;
	private String qqPlatform;
	private String qqPfKey;
	private String qqPayToken;
	private String qqOpenId;
	private FrameLayout animContainer;
	private ImageView bannerViewA;
	private ImageView bannerViewB;
	Animation slideRightAnim;
	Animation slideLeftAnim;
	Animation fadeOutBannerA;
	Animation fadeOutBannerB;
	AnimationSet secondAnimSet;
	AnimationSet firstAnimSet;
	/**
	 * 0 or 1, flipped by each addAnimatedImage call; it tells which of bannerViewA and bannerViewB
	 * was created most recently.
	 */
	int animToggle = 0; 
	private ArrayList<Bitmap> bitmaps;
	/**
	 * Position in bitmaps of the next image to show, wrapping back to 0 after the last entry.
	 */
	int bitmapIndex = 0;
	FrameLayout.LayoutParams imageLayoutParams;
	private int screenWidth=0;
	private int screenHeight=0;
	/**
	 * Both image sides are set to the screen height in init, so the background image is a square.
	 */
	private int imageWidth = 0;
	private int imageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginlist_layout);
		// The Tencent instance made here is the one the QQ click later uses for logout and login.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		DisplayMetrics metric = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		roomId = getIntent().getIntExtra("roomid", 0);
		accountStore = LoginInfoStore.getInstance();
		init();
	}

	@Override
	public void init() {
		// Square image centred by a left margin: on a 1080x1920 screen the margin is (1080-1920)/2
		// = -420, so the image overhangs 420 px on each side.
		imageHeight = screenHeight;
		imageWidth = screenHeight;
		bitmaps = new ArrayList<>();
		imageLayoutParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
		imageLayoutParams.setMargins((screenWidth - imageWidth) / 2, 0, 0, 0);
		findViewById(R.id.btn_loginact_login).setOnClickListener(clickListener);
		agreementText = (TextView) findViewById(R.id.tv_yujia_rule);
		agreementText.setOnClickListener(clickListener);

		findViewById(R.id.rl_login_list_qq_login).setOnClickListener(clickListener);
		findViewById(R.id.rl_login_list_phone_login).setOnClickListener(clickListener);
		findViewById(R.id.tv_login_login).setOnClickListener(clickListener);
		findViewById(R.id.tv_login_reg).setOnClickListener(clickListener);
	
		accountInput = (EditText) findViewById(R.id.et_loginact_account);
		findViewById(R.id.rl_login_list_sina_login).setOnClickListener(clickListener);
		passwordInput = (EditText) findViewById(R.id.et_loginact_pass);
		// Prefills the fields from stored login slot 0.
		HashMap<Object, Object> account = accountStore.getLoginInfo(0);
		String savedaccount = (String) account.get("account");
		String savedpassword = (String) account.get("password");
		if(savedaccount!=null||!("").equals(savedaccount)){
			accountInput.setText(savedaccount);
		}
		if(savedpassword!=null||!("").equals(savedpassword)){
			passwordInput.setText(savedpassword);
		}
		findViewById(R.id.rl_login_list_wx_login).setOnClickListener(clickListener);
		animContainer = (FrameLayout) findViewById(R.id.fl_login_back);
		// Must come after animContainer and bitmaps are set, since addAnimatedImage adds views to
		// the container and reads the list.
		startAnimations();

	}
	private class LoginClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			case R.id.tv_login_reg:

				// Registration receives the same room id this screen was opened with.
				Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
				intent.putExtra("roomid", roomId);
				startActivity(intent);
				break;
			case R.id.tv_login_login:
				intent = new Intent(getApplicationContext(), HaixiuLoginListActivity.class);
				intent.putExtra("roomid", roomId);
				startActivity(intent);
				break;
			case R.id.rl_login_list_phone_login:
				intent = new Intent(getApplicationContext(), PhoneRegActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_login_list_wx_login:
				// The WeChat API object is created and registered again on every tap and kept in
				// the static wxApi.
				wxApi = WXAPIFactory.createWXAPI(LoginListActivity.this, "YOUR_WX_APP_ID", true);
				wxApi.registerApp("YOUR_WX_APP_ID");
				if (!wxApi.isWXAppInstalled()) {// 判断是否安装微信客户端
					Utils.showToast(LoginListActivity.this, getResources().getString(R.string.no_install_wx_tip));
					return;
				}
				// 微信版本需支持授权登录
				if (wxApi.getWXAppSupportAPI() > 0x21020001) {
					wxAuthStarted=true;
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// The room id travels in the request's state field as a decimal string.
					req.state = String.valueOf(roomId);
					wxApi.sendReq(req);
				}else{
					Utils.showToast(LoginListActivity.this, getResources().getString(R.string.wx_verson_low_tip));
				}
			break;
			case R.id.rl_login_list_sina_login:
				loginWithSina();
				break;
			case R.id.rl_login_list_qq_login:
				// Ends any earlier QQ session before a new login starts.
				tencent.logout(LoginListActivity.this);
				IUiListener listener = new IUiListener() {
					@Override
					public void onError(UiError error) {
						Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Object response) {

						JSONObject qqInfo = (JSONObject) response;
						qqOpenId = qqInfo.optString("openid");
						accessToken = qqInfo.optString("access_token");
						tokenExpireTime = qqInfo.optLong("expires_in");
						qqPlatform = qqInfo.optString("pf");
						qqPfKey = qqInfo.optString("pfkey");
						qqPayToken = qqInfo.optString("pay_token");
						// expires_in is in seconds, so it is scaled to milliseconds and added to
						// now: expires_in 7776000 gives now + 7,776,000,000 ms. A missing or zero
						// expires_in makes optLong return 0, the expiry is at most the clock read
						// on the next check, and the login is rejected as failed.
						long expirationDate = System.currentTimeMillis() + tokenExpireTime * 1000;
						tokenExpireTime = expirationDate;
						if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(qqOpenId)
								|| tokenExpireTime <= System.currentTimeMillis()) {
							Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();

						} else {
							LoginInfoStore store = LoginInfoStore.getInstance();
							// Login type 2 marks a QQ login; the pf, pfkey and pay_token values
							// are stored alongside for payment use.
							store.setLoginType(2);	
							store.saveThirdPartyLogin(2, qqOpenId, accessToken, tokenExpireTime+"");
							store.savePayInfo(qqPlatform, qqPfKey, qqPayToken, qqOpenId, accessToken);
							startLoadingActivity();
							finish();
						}

					}

					@Override
					public void onCancel() {
						Toast.makeText(getApplicationContext(), R.string.author_cancel, Toast.LENGTH_SHORT).show();

					}
				};

				// The scope string lists the QQ permissions requested in this authorization.
				tencent.login(LoginListActivity.this,
						"get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
						listener);
				break;
			case R.id.tv_yujia_rule:
				// Opens the agreement page inside HtmlDisplayActivity, passing a title, the URL
				// and currentType 2.
				Intent bannerIntent = new Intent();
				bannerIntent.setClass(LoginListActivity.this, HtmlDisplayActivity.class);
				bannerIntent.putExtra("title", "条款");
				bannerIntent.putExtra("currentType", 2);
				bannerIntent.putExtra("url",
						"http://static.example/mobile/agreement/m_agreement.html");
				startActivity(bannerIntent);
			default:
				break;
			}
		}
	}

	/**
	 * Only platform code 100, the code loginWithSina passes, maps to pf 1; any other code, or a
	 * null user id or token, returns without saving anything. On success it stores login type 1
	 * with the id, token and expiry, turns fast login off, opens the loading screen and finishes.
	 */
	private void handleSsoResult(WeiboLoginManager returnedResult) {

		int pf = 0;
		switch (returnedResult.getPlatform()) {
		case 100:
			pf = 1;
			break;

		default:
			pf = -1;
			break;
		}
		
		String openid = returnedResult.getUserId();
		accessToken = returnedResult.getAccessToken();
		tokenExpireTime = returnedResult.getExpireTime();
		DebugLog.logVerbose("111", openid+"222222");
		DebugLog.logVerbose("111", pf+"");
		if (pf == -1
				|| openid == null
				|| accessToken == null) {
			return;
		}

		accountStore.setLoginType(1);	
		accountStore.saveThirdPartyLogin(1, openid, accessToken, tokenExpireTime+ "");
		accountStore.setFastLogin(false);
		startLoadingActivity();
		finish();
	}

	/**
	 * An already-authorized session and a fresh authorization are handled identically.
	 */
	private class SsoResultListener implements LoginListener {
		@Override
		public void onAlreadyLoggedIn(WeiboLoginManager returnedResult) {
			handleSsoResult(returnedResult);
		}

		@Override
		public void onLoginCompleted(WeiboLoginManager returnedResult) {
			handleSsoResult(returnedResult);
		}
	}

	/**
	 * Every successful third-party login leaves through here, so the loading screen always
	 * receives the current roomId.
	 */
	private void startLoadingActivity() {
			Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
			intent.putExtra("roomid", roomId);
			startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key triggers exit() and then still goes through the default key handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void refresh(Object... params) {
	}

	/**
	 * Every finish, including those after a successful QQ or Weibo login, sets ShowSelfApp's
	 * logged-in flag to false and starts ShowselfService before the activity closes.
	 */
	@Override
	public void finish() {
		ShowSelfApp.setLoggedIn(false);
		Intent intent = new Intent(getApplicationContext(), ShowselfService.class);
		startService(intent);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Recycles each non-null bitmap decoded in startAnimations.
		if (bitmaps != null) {
			for (int i = 0; i < bitmaps.size(); i++) {
				if (bitmaps.get(i) != null) {
					bitmaps.get(i).recycle();
				}

			}

		}
		super.onDestroy();
	}
	private void startAnimations() {

		// The same drawable is decoded three times, giving three separate bitmaps for the image
		// cycle.
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_login1));
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_login1));
		bitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.icon_login1));
		agreementText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		firstAnimSet = new AnimationSet(true);
		secondAnimSet = new AnimationSet(true);
		// Each slide moves one sixth of the overhang: with image 1920 and screen 1080,
		// slideRightAnim travels 140 px and slideLeftAnim -140 px over 6 s. Each fade starts at 6
		// s and lasts 3 s, so one image stays visible for 9 s.
		slideRightAnim = new TranslateAnimation(0, (imageWidth - screenWidth) / 6, 0, 0);
		slideRightAnim.setDuration(6000);
		slideLeftAnim = new TranslateAnimation(0, (screenWidth - imageWidth) / 6, 0, 0);
		slideLeftAnim.setDuration(6000);
		fadeOutBannerA = new AlphaAnimation(1, 0);
		fadeOutBannerA.setDuration(3000);
		fadeOutBannerA.setStartOffset(6000);
		fadeOutBannerB = new AlphaAnimation(1, 0);
		fadeOutBannerB.setDuration(3000);
		fadeOutBannerB.setStartOffset(6000);
		firstAnimSet.addAnimation(slideRightAnim);
		firstAnimSet.addAnimation(fadeOutBannerA);
		secondAnimSet.addAnimation(slideLeftAnim);
		secondAnimSet.addAnimation(fadeOutBannerB);
		// This first call flips animToggle to 1, so the first image becomes bannerViewB and
		// playCurrentAnimation starts secondAnimSet on it.
		addAnimatedImage();
		// 两张背景图交替滑动、淡出
		fadeOutBannerA.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// When the top image has faded it is removed, and the image already lying beneath
				// it starts its own set; the B listener below does the mirror step, so the two
				// sets alternate indefinitely.
				animContainer.removeView(bannerViewA);
				bannerViewB.startAnimation(secondAnimSet);
			}
		});
		fadeOutBannerB.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				animContainer.removeView(bannerViewB);
				bannerViewA.startAnimation(firstAnimSet);
			}
		});
		slideRightAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// Each slide start places the next image under the moving one, ready to be
				// revealed as the top image fades.
				addAnimatedImage();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		slideLeftAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				addAnimatedImage();

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		playCurrentAnimation();
	}

	private void playCurrentAnimation() {

		// Chooses which set to start from the toggle; at startup the toggle is 1, so B plays
		// first.
		if (animToggle == 0) {
			bannerViewA.startAnimation(firstAnimSet);
		} else {
			bannerViewB.startAnimation(secondAnimSet);
		}
	}

	/**
	 * Flips the toggle, builds an ImageView from the current bitmap, advances the index (0, 1, 2,
	 * then back to 0 with three bitmaps) and stores the view in the slot the new toggle names.
	 * Adding at index 0 puts it at the bottom of the FrameLayout, behind the image currently
	 * playing.
	 */
	protected void addAnimatedImage() {

		if (animToggle == 0) {
			animToggle = 1;
		} else {
			animToggle = 0;
		}
		ImageView tempBannerView = new ImageView(this);
		tempBannerView.setLayoutParams(imageLayoutParams);
		tempBannerView.setImageBitmap(bitmaps.get(bitmapIndex));
		if (bitmapIndex + 1 == bitmaps.size()) {
			bitmapIndex = 0;
		} else {
			bitmapIndex++;
		}
		if (animToggle == 0) {
			bannerViewA = tempBannerView;
			animContainer.addView(bannerViewA, 0);
		} else {
			bannerViewB = tempBannerView;
			animContainer.addView(bannerViewB, 0);
		}
	}
	/**
	 * Without a network it shows a toast and returns; otherwise it starts Weibo authorization with
	 * platform code 100, and both listener callbacks route the result to handleSsoResult.
	 */
	public void loginWithSina() {
		if (!Utils.isNetworkAvailable(getApplicationContext())) {
			Utils.showToast(this, getResources().getString(R.string.no_connectivity_internet));
			return;
		}else{
			WeiboLoginManager weiboLoginManager=new WeiboLoginManager(this, 100, new SsoResultListener(),
					mSsoHandler);
			weiboLoginManager.authorize();
		}	
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On RESULT_OK with a data Uri, resolves the file path through PhotoUtils and shows it in
		// a toast.
		if (Activity.RESULT_OK == resultCode) {

			Uri uri = data.getData();
			if (uri != null) {
				String path = PhotoUtils.getPhotoPath(uri, this);
				Utils.showToast(this, path);
			}
		}
	}
}
