/*
 * Runs the app's main screen: a bottom bar of five tabs that swaps fragments into one container,
 * with an optional full-screen ad overlay shown on top at start. onCreate reads the intent extras
 * and calls init, which wires the tabs, shows the liveshow tab, starts the background services,
 * registers the badge receiver, asks for version and upgrade info and sets the JPush alias. Server
 * answers come back through refresh (tasks 10031 and 10130) or a ResultListener. currentFragment
 * is shared state: tab switches set it, and activity results and badge refreshes are forwarded to
 * it.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.fragment.ArmyMainFragment;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.FindFragment;
import com.alsania.fragment.RoomsListFragment;
import com.alsania.fragment.UserCardFragment;
import com.alsania.model.BadgeCounter;
import com.alsania.model.Medal;
import com.alsania.model.RapidLoginInfo;
import com.alsania.model.SystemInfo;
import com.alsania.model.UpgradeInfoParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UploadMediaService;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DebugLog;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.RapidLoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeActivity extends BaseActivity {
	/**
	 * Public so code outside this activity can reach the message tab's badge; within this file it
	 * is only assigned.
	 */
	public TextView messageBadge;
	/**
	 * Fragment most recently chosen by switchTab; it receives onActivityResult and onDataReady
	 * calls.
	 */
	public BaseFragment currentFragment;
	private FragmentManager fragmentManager;
	private View liveShowTab;
	private View boardTab;
	private View messageTab;
	private View findTab;
	private View meTab;
	private TextView meBadge;
	private TextView findBadge;
	RapidLoginDialog rapidLoginDialog;
	UserInfo currentUser;
	RapidLoginInfo rapidLoginResult;
	/**
	 * Medal list from the "tag" intent extra, passed to RoomsListFragment when the liveshow tab
	 * builds its fragment.
	 */
	private ArrayList<Medal> tags;
	private ImageView adImageView;
	private TextView adSkipView;
	private RelativeLayout adLayout;
	/**
	 * Seconds left on the ad overlay; initAdViews overwrites it from the "time_count" extra, which
	 * also defaults to 3.
	 */
	private int adCountdown = 3;
	/**
	 * Drives the ad skip label: each what == 0 message counts down once and posts the next tick
	 * one second later.
	 */
	private Handler countdownHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// With a start of 3, the first tick arrives 1.5 s after display and shows 2, then
				// 1; at 0 tickAdCountdown hides the overlay.
				adSkipView.setText("跳过 " + tickAdCountdown());
				countdownHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};
	/**
	 * Handles taps on the ad picture and on its skip label.
	 */
	private View.OnClickListener adClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick())
				return;

			switch (view.getId()) {
				case R.id.iv_ad_pic:
					// initAdViews stores the "ad_hyper_link" extra as the picture's tag, so the
					// tag is the link to open.
					String tag = (String)view.getTag();
					if (tag != null && !TextUtils.isEmpty(tag)) {
						Intent intent = null;
						try {
							intent = DeepLinkParser.buildIntent(tag, getApplicationContext());
						} catch (Exception e) {
							e.printStackTrace();
						}

						if (intent != null) {
							startActivity(intent);
							// The overlay is hidden one second after the target activity starts,
							// not at once.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									adLayout.setVisibility(View.GONE);
								}
							}, 1000);
						}
					}
					break;
				case R.id.tv_ad_pic:
					adLayout.setVisibility(View.GONE);
					break;
			}
		}
	};

	/**
	 * Tab bar handler: tapping the tab that is already selected does nothing, and guests get the
	 * login dialog instead of the message, find and me tabs.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (Utils.isFastDoubleClick())
				return;
			switch (view.getId()) {
				case R.id.home_bottom_tab1:
					if (liveShowTab.isSelected()) {
						return;
					}
					switchTab("liveshow");

					break;
				case R.id.home_bottom_tab2:
					if (boardTab.isSelected()) {
						return;
					}
					switchTab("board");

					break;
				case R.id.home_bottom_tab3:
					if (Utils.isGuest()) {
						Utils.showLoginDialog(HomeActivity.this, mSsoHandler);
						return;
					} else {
						if (messageTab.isSelected()) {
							return;
						}
						switchTab("message");
					}
					break;
				case R.id.home_bottom_tab4:
					if (Utils.isGuest()) {
						Utils.showLoginDialog(HomeActivity.this, mSsoHandler);
						return;
					} else {
						if (findTab.isSelected()) {
							return;
						}
						switchTab("find");
					}
					break;
				case R.id.home_bottom_tab5:
					if (Utils.isGuest()) {
						Utils.showLoginDialog(HomeActivity.this, mSsoHandler);
						return;
					} else {
						if (meTab.isSelected()) {
							return;
						}
						switchTab("me");
					}
					break;
				default:
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		overridePendingTransition(0, 0);
		fragmentManager = getSupportFragmentManager();
		// Read before init, because init calls switchTab("liveshow"), which hands this list to
		// RoomsListFragment.newInstance.
		tags = (ArrayList<Medal>) this.getIntent().getSerializableExtra("tag");
		init();

		// A "custom_url" extra is turned into an intent and opened on top once the home screen is
		// built; if parsing throws or returns null, nothing opens.
		String url = getIntent().getStringExtra("custom_url");
		if (url != null) {
			Intent intent = null;
			try {
				intent = DeepLinkParser.buildIntent(url, this);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (intent != null) {
				DebugLog.logVerbose("HomeActivity", url);
				startActivity(intent);
			}
		}

		currentUser = AppPrefs.getUserInfo(this);
		// Called after currentUser is loaded, because it may show the rapid login dialog.
		checkRapidLogin();
	}

	/**
	 * Shows the start-up ad only when the image behind "ad_display_url" is already in the cache
	 * directory, under the name FileNameUtils gives that URL.
	 */
	private void initAdViews() {
		adImageView = (ImageView)findViewById(R.id.iv_ad_pic);
		adSkipView = (TextView)findViewById(R.id.tv_ad_pic);
		adLayout = (RelativeLayout)findViewById(R.id.rl_ad_pic);
		adSkipView.setOnClickListener(adClickListener);
		String url = getIntent().getStringExtra("ad_display_url");
		String link = getIntent().getStringExtra("ad_hyper_link");
		adCountdown = getIntent().getIntExtra("time_count", 3);
		adImageView.setOnClickListener(adClickListener);
		adImageView.setTag(link);

		if (!TextUtils.isEmpty(url)) {
			File file = new File(getCacheDir(), FileNameUtils.getFileName(url));
			// A missing or zero-length cache file hides the overlay. A file that exists but does
			// not decode to a bitmap leaves the overlay's visibility as the layout sets it.
			if (file.exists() && file.length() > 0) {
				try {
					FileInputStream fis = new FileInputStream(file);
					Bitmap adBmp = BitmapFactory.decodeStream(fis);
					if (adBmp != null) {
						adLayout.setVisibility(View.VISIBLE);
						adSkipView.setText("跳过 " + adCountdown);
						adImageView.setImageBitmap(adBmp);
						// Starts the countdown; the label already shows the full count, so the
						// first decrement waits 1.5 s.
						countdownHandler.sendEmptyMessageDelayed(0, 1500);
					}
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}

			} else {
				adLayout.setVisibility(View.GONE);
			}
		} else {
			adLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void init() {
		// The ad views come first so the overlay is set up before the tab content loads beneath
		// it.
		initAdViews();
		liveShowTab = findViewById(R.id.home_bottom_tab1);
		boardTab = findViewById(R.id.home_bottom_tab2);
		messageTab = findViewById(R.id.home_bottom_tab3);
		findTab = findViewById(R.id.home_bottom_tab4);
		meTab = findViewById(R.id.home_bottom_tab5);

		liveShowTab.findViewById(R.id.iv_icon).setBackgroundResource(
				R.drawable.home_bottom_show_iv_selector);
		boardTab.findViewById(R.id.iv_icon).setBackgroundResource(
				R.drawable.home_bottom_board_iv_selector);
		messageTab.findViewById(R.id.iv_icon).setBackgroundResource(
				R.drawable.home_bottom_message_iv_selector);
		findTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_find_iv_selector);
		meTab.findViewById(R.id.iv_icon).setBackgroundResource(R.drawable.home_bottom_me_iv_selector);
		((TextView) liveShowTab.findViewById(R.id.tv_text)).setText("秀场");
		((TextView) boardTab.findViewById(R.id.tv_text)).setText("排行");
		((TextView) messageTab.findViewById(R.id.tv_text)).setText("军团");
		((TextView) findTab.findViewById(R.id.tv_text)).setText("发现");
		((TextView) meTab.findViewById(R.id.tv_text)).setText("我");

		// 消息提示的Tv
		messageBadge = (TextView) messageTab.findViewById(R.id.tv_msg);
		meBadge = (TextView) meTab.findViewById(R.id.tv_msg);
		findBadge = (TextView) findTab.findViewById(R.id.tv_msg);

		liveShowTab.setOnClickListener(tabClickListener);
		boardTab.setOnClickListener(tabClickListener);
		messageTab.setOnClickListener(tabClickListener);
		findTab.setOnClickListener(tabClickListener);
		meTab.setOnClickListener(tabClickListener);
		// Preselects the first tab so the bar shows a selection at once; switchTab below sets it
		// again.
		liveShowTab.setSelected(true);

		switchTab("liveshow");

		registerOpenFireReceiver();

		// The result of this version check task comes back to refresh as task 10031.
		addTask(Utils.createVersionCheckTask(), this);

		Intent intent = new Intent(this.getApplicationContext(), ShowselfService.class);
		this.startService(intent);

		intent = new Intent(getApplicationContext(), UploadMediaService.class);
		startService(intent);

		// Badges are refreshed one second later rather than at once, after the first fragment
		// transaction has been queued.
		liveShowTab.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshMessageBadge();
			}
		}, 1000);

		checkUpgrade();

		initJPush();
	}

	/**
	 * Shows the fragment for tag ("liveshow", "board", "message", "find" or "me"). It reuses the
	 * fragment the manager already holds under that tag, or builds a new one. Any other tag,
	 * including null, selects no tab and changes nothing.
	 */
	private void switchTab(String tag) {
		// 首先找到Fragment，若没有，则创建一个
		BaseFragment fragment = null;
		if ("liveshow".equals(tag)) {
			selectTab(liveShowTab);
			fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = RoomsListFragment.newInstance(tags);
			}
		} else if ("board".equals(tag)) {
			selectTab(boardTab);
			fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new RankingListActivity();
			}
		} else if ("message".equals(tag)) {
			selectTab(messageTab);
			fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new ArmyMainFragment();
			}
		} else if ("find".equals(tag)) {
			selectTab(findTab);
			fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				fragment = new FindFragment();
			}
		} else if ("me".equals(tag)) {
			selectTab(meTab);
			fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
			if (fragment == null) {
				UserInfo userInfo = AppPrefs.getUserInfo(getApplicationContext());
				// The me tab opens the stored user's own card by user ID.
				fragment = UserCardFragment.newInstance(userInfo.getUserId(), 1, true);
			}
		}

		if (fragmentManager != null && fragment != null) {
			// currentFragment is updated even when the fragment is already added, so forwarding
			// follows the selected tab.
			currentFragment = fragment;
			if (!fragment.isAdded()) {
				// Replaces the container's content and records the change on the back stack under
				// the tab's tag. commitAllowingStateLoss lets this run from onResume or
				// onNewIntent after state may have been saved.
				fragmentManager.beginTransaction()
						.replace(R.id.home_container, fragment, tag)
						.addToBackStack(tag).commitAllowingStateLoss();
			}
		}
	}

	/**
	 * Keeps exactly one tab selected: all five are cleared, then v is set.
	 */
	private void selectTab(View v) {
		liveShowTab.setSelected(false);
		boardTab.setSelected(false);
		messageTab.setSelected(false);
		findTab.setSelected(false);
		meTab.setSelected(false);
		v.setSelected(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (currentFragment != null) {
			// Results go on to the visible tab's fragment, which may have started the activity
			// that returned them.
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void refresh(Object... params) {
		// params[0] is the task ID and params[1] the result map; a null map is ignored.
		int taskID = (Integer) params[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result != null) {
			int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			switch (taskID) {
				// Version check: only status 0 passes the "is_new_android" value on to
				// Utils.handleVersionInfo.
				case 10031:
					if (statusCode == 0) {
						Utils.handleVersionInfo(this, (String) result.get("is_new_android"), false);
					}
					break;
				case 10130:
					// Closes the progress dialog that checkRapidLogin opened, whether or not the
					// request succeeded.
					Utils.dismissProgressDialog(null);
					if (statusCode != 0) {
						return;
					}
					// Task 10130 is the rapid login request made by requestRapidLogin; on status 0
					// its result fills a dialog the user cannot dismiss by touching outside.
					rapidLoginResult = (RapidLoginInfo) result.get("rapidloginresult");
					rapidLoginDialog = new RapidLoginDialog(this, R.style.dialog, rapidLoginResult, mSsoHandler);
					rapidLoginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					rapidLoginDialog.setCanceledOnTouchOutside(false);
					rapidLoginDialog.show();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes the registration made in init and drops any pending JPush alias retry, so neither
		// outlives the activity.
		if (openFireReceiver != null) {
			unregisterReceiver(openFireReceiver);
		}
		if(rapidLoginDialog != null) {
			rapidLoginDialog.dismiss();
		}
		if (jPushHandler != null) {
			jPushHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation instead of closing. The message is a stored prompt from
		// FoxMessageDao, and if that is empty or null, a built-in string chosen by gender (1 gives
		// shutdown_alert1, anything else shutdown_alert2).
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			UserInfo userinfo = AppPrefs.getUserInfo(getApplicationContext());
			String promptValue = FoxMessageDao.getInstance().getPrivilegePrompt(122, 0, userinfo.getGender(), "0");
			if (promptValue == null || "".equals(promptValue)) {
				if (userinfo.getGender() == 1) {
					promptValue = getString(R.string.shutdown_alert1);
				} else {
					promptValue = getString(R.string.shutdown_alert2);
				}
			}
			AlertDialog.Builder exit = new AlertDialog.Builder(this).setMessage(
					promptValue).setPositiveButton(R.string.shutdown_alert3,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								Intent intent = new Intent();
								intent.addCategory(Intent.CATEGORY_HOME);
								intent.setAction(Intent.ACTION_MAIN);
								// Confirming first sends the user to the launcher, then calls
								// BaseActivity.exit 500 ms later.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
							liveShowTab.postDelayed(new Runnable() {
								@Override
								public void run() {
									BaseActivity.exit();
								}
							}, 500);
						}
					});
			exit.setNegativeButton(R.string.shutdown_alert4, null);
			AlertDialog alt = exit.create();
			alt.show();
			// Returning true consumes the back key, so the activity is not finished by the default
			// handling.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A new intent may carry a "to" tab tag; without one, switchTab leaves the current tab in
		// place.
		String to = intent.getStringExtra("to");
		switchTab(to);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		refreshMessageBadge();
		// Re-reads the stored user on every return, and sends guests back to the liveshow tab, the
		// only guest-visible tab besides board.
		ShowSelfApp.setLoggedIn(false);
		currentUser = AppPrefs.getUserInfo(this);
		if (Utils.isGuest()) {
			switchTab("liveshow");
		}
		super.onResume();
	}

	/**
	 * Either of the two actions registered in registerOpenFireReceiver triggers a badge refresh.
	 */
	private BroadcastReceiver openFireReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (AppConstants.notificationNumAction.equals(intent.getAction()) ||
					"com.haixiu.receive_openfiremsg".equals(intent.getAction())) {
				refreshMessageBadge();
			}
		}
	};

	private void requestRapidLogin() {
		HashMap<Object, Object> data = new HashMap<>();
		// Type 1 request sent as task 10130; its answer is handled in refresh.
		data.put("type", 1);
		addTask(new ServiceRequest(10130, data), this);
	}

	private void registerOpenFireReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.notificationNumAction);
		intentFilter.addAction("com.haixiu.receive_openfiremsg");
		registerReceiver(openFireReceiver, intentFilter);
	}

	/**
	 * The me badge is shown only while BadgeCounter has a primary badge. The current fragment is
	 * also told via onDataReady so it can update its own counts.
	 */
	private void refreshMessageBadge() {
		if (BadgeCounter.getInstance().getPrimaryBadge() != null) {
			meBadge.setVisibility(View.VISIBLE);
		} else {
			meBadge.setVisibility(View.GONE);
		}
		if (currentFragment != null)
			currentFragment.onDataReady();
	}

	/**
	 * Decrements the ad counter and returns the new value; at zero or below it hides the overlay
	 * and drops pending ticks.
	 */
	private int tickAdCountdown() {
		adCountdown -= 1;
		if (adCountdown <= 0) {
			adLayout.setVisibility(View.GONE);
			countdownHandler.removeCallbacksAndMessages(null);
		}

		return adCountdown;
	}

	/**
	 * Fetches upgrade info asynchronously; the parsed map reaches onUpgradeInfo through the
	 * listener.
	 */
	private void checkUpgrade() {
		RequestParams params = new RequestParams();
		String url = BaseRequest.encodeRequest("games/games/upgradeInfo", 1);
		UpgradeInfoParser parser = new UpgradeInfoParser();
		BaseRequest upgradeRequest = new BaseRequest(url, params, parser, this);
		upgradeRequest.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object object) {
				HashMap<Object, Object> result = (HashMap<Object, Object>) object;
				onUpgradeInfo(result);
			}
		});
	}

	private void onUpgradeInfo(HashMap<Object, Object> hashMap) {
		if (hashMap != null) {
			int statusCode = (Integer) hashMap.get(ApiEndpoints.statusCodeKey);
			String message = (String)hashMap.get(ApiEndpoints.messageKey);

			// Status 0 saves the "upgradeInfo" list as game resources; any other status shows the
			// server's message as a toast.
			if (statusCode == 0) {
				ArrayList resources = (ArrayList)hashMap.get("upgradeInfo");
				AppPrefs.saveGameResources(resources);
			}
			else
				Utils.showToast(this, message);
		}
	}

	/**
	 * Empty aliases and ones failing isValidAlias are dropped; valid ones are sent to jPushHandler
	 * as message 1001 with the alias in obj.
	 */
	private void setJPushAlias(String alias) {
		if (!TextUtils.isEmpty(alias)) {
			if (isValidAlias(alias)) {
				jPushHandler.sendMessage(jPushHandler.obtainMessage(1001, alias));
			}
		}
	}

	private final Handler jPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1001:
					Log.d("JPush", "Set alias in handler.");
					JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
					// The alias is marked as set when the request is sent, before aliasCallback
					// reports the result, so initJPush skips it on later launches.
					LoginInfoStore.getInstance().setIsAlias(true);
					break;
				default:
					Log.i("JPush", "Unhandled msg - " + msg.what);
			}
		}
	};

	private final TagAliasCallback aliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
				case 0:
					Log.i("JPush", "Set tag and alias success");
					break;
				// Code 6002 re-sends message 1001 with the same alias after 60 s, but only if a
				// network is connected at that moment; other failure codes are only logged.
				case 6002:
					Log.i("JPush", "Failed to set alias and tags due to timeout. Try again after 60s.");
					if(isNetworkAvailable(getApplicationContext())) {
						jPushHandler.sendMessageDelayed(jPushHandler.obtainMessage(1001, alias), 1000 * 60);
					} else {
						Log.i("JPush", "No network");
					}
					break;
				default:
					Log.e("JPush", "Failed with errorCode = " + code);
			}
		}
	};

	/**
	 * The JPush registration ID serves as the push alias (set once) and is also stored as the bpi
	 * and the account ID.
	 */
	private void initJPush() {
		String registrationId = JPushInterface.getRegistrationID(getApplicationContext());
		if (!LoginInfoStore.getInstance().getIsAlias()) {
			setJPushAlias(registrationId);
		}
		LoginInfoStore.getInstance().setBpi(registrationId);
		SystemInfo.getInstance().setAccountId(registrationId);
	}

	public boolean isValidAlias(String alias) {
		// The whole string must be one or more characters from the class: ASCII letters, digits,
		// the range 一 to 龥, and _!@#$&*+=.|; an empty string fails.
		Pattern pattern = Pattern.compile("^[一-龥0-9a-zA-Z_!@#$&*+=.|]+$");
		Matcher matcher = pattern.matcher(alias);
		return matcher.matches();
	}

	/**
	 * The rapid tip flag is consumed once: it is cleared whether or not a request was made, and
	 * only login type 4 shows the progress dialog and requests rapid login data.
	 */
	public void checkRapidLogin() {
		if (LoginInfoStore.getInstance().getRapidTip()) {
				if (LoginInfoStore.getInstance().getLoginType() == 4) {
					Utils.showProgressDialog(this, getString(R.string.rapid_login_getInfo_dialog_text), false, false);
					requestRapidLogin();
				}
			LoginInfoStore.getInstance().setRapidTip(false);
		}
	}

	public boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// True only when there is an active network and it reports connected.
		return info != null && info.isConnected();
	}
}
