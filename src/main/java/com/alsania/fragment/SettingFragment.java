/*
 * Builds the settings screen: it relabels a set of identical row views, binds three toggle
 * switches to stored preferences, and routes row taps to other screens, cache clearing, a version
 * check and logout. onCreate sets activity and appContext, which createContentView and initViews
 * read, so it must run before them. initViews wires views, listeners and a broadcast receiver
 * once, while onResume refreshes the bound phone and login-name text each time the screen returns.
 * A version-check reply arrives through the Handler, goes to handleResult and may open the update
 * dialog that starts UpdateService; onDestroy clears the handler and unregisters the receiver.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.database.MediaDatabase;
import com.alsania.model.BadgeCounter;
import com.alsania.model.SystemInfo;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.service.UpdateService;
import com.alsania.service.UploadMediaService;
import com.alsania.show.adapter.AppDescAdapter;
import com.alsania.ui.AboutActivity;
import com.alsania.ui.AdviceActivity;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.BindPhoneActivity;
import com.alsania.ui.BlacklistActivity;
import com.alsania.ui.ChangePasswordActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.login.FindPassGetIdentifyActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.alsania.view.AccountLoginDialog;
import com.alsania.view.BaseDialog;
import com.alsania.view.SlipButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class SettingFragment extends BaseFragment {
	/**
	 * Each switch is the SlipButton inside its row. The telephone row is hidden, but its switch is
	 * still bound to a preference.
	 */
	private SlipButton telephoneSwitch, messageReminderSwitch, giftEffectSwitch;
	private TextView notificationNumView, loginNameText, versionText, bindPhoneText;
	private BaseActivity activity;
	private LoginInfoStore settingsManager;
	private View passwordItem;
	private LinearLayout contentLayout;
	private Button logoutButton;
	private ImageView notificationIcon;
	/**
	 * Registered in initViews and unregistered in onDestroy; its onReceive only toggles
	 * notificationIcon, and only when that field is non-null.
	 */
	private NotificationReceiver notificationReceiver;
	private SettingClickListener itemClickListener;
	private UserInfo userInfo;
	private Context appContext;
	ImageLoader imageLoader;
	/**
	 * 微博认证授权类
	 */
	private com.sina.weibo.sdk.a.a_2 weiboAuthInfo;

	/** 微博操作接口类 */
	private com.sina.weibo.sdk.a.a.a_2 weiboShareHandler;

	/**
	 * Created on the thread that builds the fragment, so request replies are handled there.
	 * onDestroy sets the field to null, so messages that arrive after destruction are dropped by
	 * the null check.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (SettingFragment.this.handler != null) {
				int what = msg.what;
				// Boxes what, obj and arg1 into varargs; handleResult casts args[0] back to the
				// request id and args[1] to the result map, and never reads arg1.
				SettingFragment.this.handleResult(Integer.valueOf(msg.what), msg.obj, Integer.valueOf(msg.arg1));
			}
		}
	};

	@Override
	public void onDataReady() {
		// A null total hides the badge; any non-null string, even "0", is shown as it is.
		String total = BadgeCounter.getInstance().getTotalBadge();
		if (total == null) {
			notificationNumView.setVisibility(View.GONE);
		} else {
			notificationNumView.setVisibility(View.VISIBLE);
			notificationNumView.setText(total);
		}
	}

	@Override
	protected View createContentView() {
		// Inflated with no parent, so the root's XML layout params are not resolved against a
		// container; appContext must already be set by onCreate.
		return LayoutInflater.from(appContext).inflate(R.layout.setting_content, null);
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initViews() {
		userInfo = AppPrefs.getUserInfo(appContext);
		// Reads the login type from the same LoginInfoStore singleton that is assigned to
		// settingsManager two lines later.
		int loingType = LoginInfoStore.getInstance().getLoginType();
		imageLoader = ImageLoader.getInstance(activity);
		settingsManager = LoginInfoStore.getInstance();
		// All four actions lead to the same recount in NotificationReceiver; which action arrived
		// is never checked.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.action_refresh_progress");
		filter.addAction("com.haixiu.action_finish");
		filter.addAction("com.haixiu.action_exception");
		filter.addAction("com.haixiu.action_status");
		notificationReceiver = new NotificationReceiver();
		activity.registerReceiver(notificationReceiver, filter);
		contentLayout = (LinearLayout) findView(R.id.ll_setting_content);
		// Every row uses one item layout with a switch, an arrow area, a label and a value text;
		// the block below chooses which of these each row shows and sets its label.
		View telephone = findView(R.id.telephone), gifeffect = findView(R.id.setting_gift_effect), msgreminder = findView(R.id.setting_message_reminder), deleteImage = findView(R.id.setting_delete_image), deleteMedia = findView(R.id.setting_delete_media), loginname = findView(R.id.setting_login_name), blackname = findView(R.id.setting_black_name), bindPhone = findView(R.id.setting_bind_phone), updatePassword = findView(R.id.setting_modification_password), ideaBack = findView(R.id.setting_idea_back), softWareUpdata = findView(R.id.setting_soft_update), clause = findView(R.id.setting_clause), about = findView(R.id.setting_about);
		// 隐藏听筒模式项
		telephone.setVisibility(View.GONE);
		((SlipButton) telephone.findViewById(R.id.slipbutton_telephone)).setVisibility(View.VISIBLE);
		// The telephone row is hidden, yet it is still configured so that telephoneSwitch, looked
		// up later from it, gets its listener and saved state.
		telephone.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
		((TextView) telephone.findViewById(R.id.tv_text)).setText("开启听筒模式");
		((SlipButton) gifeffect.findViewById(R.id.slipbutton_telephone)).setVisibility(View.VISIBLE);
		gifeffect.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
		((TextView) gifeffect.findViewById(R.id.tv_text)).setText("特效开关");
		((SlipButton) msgreminder.findViewById(R.id.slipbutton_telephone)).setVisibility(View.VISIBLE);
		msgreminder.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
		((TextView) msgreminder.findViewById(R.id.tv_text)).setText("消息提示音");
		((SlipButton) deleteImage.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		deleteImage.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) deleteImage.findViewById(R.id.tv_text)).setText("清除图片缓存");
		((SlipButton) deleteMedia.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		deleteMedia.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) deleteMedia.findViewById(R.id.tv_text)).setText("清除多媒体缓存");
		((SlipButton) loginname.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		loginname.findViewById(R.id.ll_setting_arrows).setVisibility(View.GONE);
		((TextView) loginname.findViewById(R.id.tv_text)).setText("登录名");
		((SlipButton) blackname.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		blackname.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) blackname.findViewById(R.id.tv_text)).setText("黑名单");
		((SlipButton) bindPhone.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		bindPhone.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) bindPhone.findViewById(R.id.tv_text)).setText("绑定手机");
		// Kept as a field because onResume fills it with the bound number or a not-bound notice.
		bindPhoneText = (TextView) bindPhone.findViewById(R.id.tv_setting_item_username);
		bindPhoneText.setVisibility(View.VISIBLE);
		((SlipButton) updatePassword.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		updatePassword.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		passwordItem = updatePassword;
		TextView tvPsw = ((TextView) updatePassword.findViewById(R.id.tv_text));
		// The fast-login flag picks the label here and also the target screen in
		// SettingClickListener, so the label and the action stay in step.
		if (settingsManager.getFastLogin()) {
			tvPsw.setText("设置密码");
		} else {
			tvPsw.setText("修改密码");
		}
		((SlipButton) ideaBack.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		ideaBack.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) ideaBack.findViewById(R.id.tv_text)).setText("意见反馈");
		((SlipButton) softWareUpdata.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		softWareUpdata.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		TextView item_name = ((TextView) softWareUpdata.findViewById(R.id.tv_text));
		versionText = (TextView) softWareUpdata.findViewById(R.id.tv_setting_item_username);
		SystemInfo systemInfo = AppPrefs.getSystemConfig(appContext);
		versionText.setVisibility(View.VISIBLE);
		// The version shown comes from the stored system config, not from the installed package.
		versionText.setText(new StringBuilder().append("当前版本:").append(systemInfo.getPackageVersion()).toString());
		item_name.setText("软件更新");
		((SlipButton) clause.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		clause.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) clause.findViewById(R.id.tv_text)).setText("条款");
		((SlipButton) about.findViewById(R.id.slipbutton_telephone)).setVisibility(View.GONE);
		about.findViewById(R.id.ll_setting_arrows).setVisibility(View.VISIBLE);
		((TextView) about.findViewById(R.id.tv_text)).setText("关于");
		TextView btnNavLeft = (TextView) findView(R.id.btn_nav_left);
		((TextView) findView(R.id.tv_nav_title)).setText("设置");
		// The marker is only ever turned on here; it stays hidden unless the stored flag says an
		// update is needed.
		if (AppPrefs.isNeedUpdate(appContext)) {
			softWareUpdata.findViewById(R.id.tv_n).setVisibility(View.VISIBLE);
		}
		notificationNumView = (TextView) findView(R.id.tv_notification_num);
		itemClickListener = new SettingClickListener();
		messageReminderSwitch = (SlipButton) msgreminder.findViewById(R.id.slipbutton_telephone);
		telephoneSwitch = (SlipButton) telephone.findViewById(R.id.slipbutton_telephone);
		giftEffectSwitch = (SlipButton) gifeffect.findViewById(R.id.slipbutton_telephone);
		// Each toggle pushes its new state to a ShowSelfApp flag and to settingsManager, and
		// setState then restores the switch from settingsManager's stored value.
		messageReminderSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				ShowSelfApp.setVibrateEnabled(checkState);
				SettingFragment.this.settingsManager.setSound(checkState);
			}
		});
		messageReminderSwitch.setState(settingsManager.isSound());
		telephoneSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				ShowSelfApp.setFeatureFlag(checkState);
				SettingFragment.this.settingsManager.setTele(checkState);
			}
		});
		telephoneSwitch.setState(settingsManager.isTele());

		giftEffectSwitch.setOnChangedListener(new SlipButton.OnChangedListener() {
			@Override
			public void onChanged(boolean checkState) {
				ShowSelfApp.setNotifyEnabled(checkState);
				// The gift-effect setting is keyed by user id. The listener reads the userInfo
				// field when it fires, so after onResume reloads userInfo it uses the current
				// user.
				SettingFragment.this.settingsManager.setGiftEffect(userInfo.getUserId(), checkState);
			}
		});
		giftEffectSwitch.setState(settingsManager.isGiftEffect(userInfo.getUserId()));
		// One shared listener dispatches by view id. The three switch rows and the login-name row
		// are never registered, so tapping them does nothing.
		btnNavLeft.setOnClickListener(itemClickListener);
		about.setOnClickListener(itemClickListener);
		clause.setOnClickListener(itemClickListener);
		ideaBack.setOnClickListener(itemClickListener);
		softWareUpdata.setOnClickListener(itemClickListener);
		updatePassword.setOnClickListener(itemClickListener);
		deleteImage.setOnClickListener(itemClickListener);
		deleteMedia.setOnClickListener(itemClickListener);
		blackname.setOnClickListener(itemClickListener);
		bindPhone.setOnClickListener(itemClickListener);
		loginNameText = (TextView) loginname.findViewById(R.id.tv_setting_item_username);
		loginNameText.setVisibility(View.VISIBLE);
		// 第三方账号登录时不能修改密码
		if (loingType != 0) {
			// For any login type other than 0 (a third-party login), both the password row
			// container and its separator line are hidden.
			findView(R.id.rl_setting_modification_password).setVisibility(View.GONE);
			findView(R.id.setting_modifcation_pw_line).setVisibility(View.GONE);
		}
		Map<Object, Object> map = settingsManager.getLoginInfo(1);
		String expLongString = (String) map.get("expiretime");
		logoutButton = (Button) findView(R.id.btn_setting_logout);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLogoutDialog();
			}
		});
		btnNavLeft.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
	}

	public void showLogoutDialog() {
		// The login type here comes from the stored UserInfo, not from LoginInfoStore. Type 1
		// opens AccountLoginDialog in mode 1 instead of the confirmation, which is the same dialog
		// the password row opens in mode 0.
		if (AppPrefs.getUserInfo(appContext.getApplicationContext()).getLoginType() == 1) {
			AccountLoginDialog loginDialog = new AccountLoginDialog(getActivity(), 1);
			loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loginDialog.show();
		} else {
			new AlertDialog.Builder(activity).setTitle("退出登录").setMessage("退出后你将无法收到别人的信息，别人也无法找到你，正在上传的视频也将取消，是否继续？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 登出时清除本地上传任务
					activity.addTask(new ServiceRequest(10128, new HashMap<String, String>()), appContext, null);
					// Steps run in a fixed order: a server request with empty parameters, the
					// upload service told to clear its tasks, local fox messages deleted, the
					// session-expired broadcast, and finish() last, so the broadcast is sent while
					// the activity still exists.
					Intent intent = new Intent(appContext, UploadMediaService.class);
					intent.setAction("clear_media_task");
					activity.startService(intent);
					FoxMessageDao.getInstance().deleteAllFoxMessages();
					Intent logoutIntent = new Intent();
					logoutIntent.setAction("HAIXIU_SESSION_EXPIRED_ACTION");
					// skip_to_page 1 travels with the session-expired action for whichever
					// receiver handles it.
					logoutIntent.putExtra("skip_to_page",1);
					activity.sendBroadcast(logoutIntent);
					activity.finish();
				}
			}).show();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are forwarded only while the handler exists; onDestroy sets it to null.
		if (weiboShareHandler != null) {
			weiboShareHandler.a(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The host must be a BaseActivity, or this cast throws ClassCastException; appContext is
		// the application context, so it outlives the activity.
		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		/** 创建微博认证授权类 */
		weiboAuthInfo = new com.sina.weibo.sdk.a.a_2(activity, "YOUR_WEIBO_APP_KEY", "http://www.app.example",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
		/** 创建微博操作接口类 */
		weiboShareHandler = new com.sina.weibo.sdk.a.a.a_2(activity, weiboAuthInfo);
		// super.onCreate runs after the fields are set, so the rest of the fragment setup can
		// already use them.
		super.onCreate(savedInstanceState);
	}

	private void handleResult(Object... args) {
		// Dismisses the progress dialog shown before the version request, ahead of the null check,
		// so the spinner closes even when the reply map is null.
		Utils.dismissProgressDialog((Context) null);
		int id = (Integer) args[0];
		HashMap<String, Object> result = (HashMap<String, Object>) args[1];
		if (result == null) {
			return;
		}
		// The map must hold an Integer under the status key; a missing value would fail when it is
		// unboxed to int.
		int status = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String statusMessage = (String) result.get(ApiEndpoints.messageKey);
		switch (id) {
			// Only replies with this id are handled, and only status 0 is read as update data; any
			// other id is ignored.
			case 10031:
				switch (status) {
					case 0:
						String is_new_android = (String) result.get("is_new_android");
						String dt = (String) result.get("dt");
						String version = (String) result.get("ver");
						String sz = (String) result.get("sz");
						String url = (String) result.get("url");
						ArrayList<String> descString = (ArrayList<String>) result.get("desc");
						// An empty or missing "ver" means no newer build, so a toast appears. A
						// value such as "2.1" opens the dialog with dt, sz, desc and url.
						if (TextUtils.isEmpty(version)) {
							Utils.showToast(appContext, ShowSelfApp.getInstance().getString(R.string.already_newest_versions));
						} else {
							showUpdateDialog(dt, version, sz, descString, url);
						}
						break;
					default:
						// Any non-zero status shows the server's own message text.
						Utils.showToast(appContext, statusMessage);
						break;
				}
				break;
			default:
				break;
		}
	}

	/** 显示更新对话框 */
	private void showUpdateDialog(String dt, String version, String sz, ArrayList<String> desc, final String url) {
		// Final so that both button listeners can cancel the same dialog.
		final BaseDialog dialog = new BaseDialog();
		View updateDialog = View.inflate(appContext, R.layout.app_update_dialog, null);
		TextView appVersion = (TextView) updateDialog.findViewById(R.id.tv_version);
		TextView appSize = (TextView) updateDialog.findViewById(R.id.tv_app_size);
		TextView appUpdateDate = (TextView) updateDialog.findViewById(R.id.app_update_date);
		appVersion.setText("版本: " + version);
		appSize.setText("大小: " + sz);
		appUpdateDate.setText("更新时间:" + dt);
		Button btnUpdateLeft = (Button) updateDialog.findViewById(R.id.btn_update_left);
		Button btnUpdateRight = (Button) updateDialog.findViewById(R.id.btn_update_right);
		btnUpdateLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isFastDoubleClick filters rapid repeat taps, so a double tap cannot cancel twice
				// or start two downloads.
				if (!Utils.isFastDoubleClick()) {
					dialog.cancel();
				}
			}
		});
		btnUpdateRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utils.isFastDoubleClick()) {
					// UpdateService gets the app name and the download URL from the reply; the
					// dialog closes before the prompt toast.
					Intent intent = new Intent(activity, UpdateService.class);
					intent.putExtra("Key_App_Name", activity.getResources().getString(R.string.app_name));
					intent.putExtra("Key_Down_Url", url);
					activity.startService(intent);
					dialog.cancel();
					Toast.makeText(activity, activity.getResources().getString(R.string.download_update_package_prompt), Toast.LENGTH_SHORT).show();
				}
			}
		});
		ListView lvDesc = (ListView) updateDialog.findViewById(R.id.lv_app_desc);
		lvDesc.setDivider(null);
		lvDesc.setVisibility(View.VISIBLE);
		ArrayList<String> list = new ArrayList<>();
		// Copies desc into a new list, so desc must not be null; a reply without "desc" would fail
		// here.
		for (int i = 0; i < desc.size(); i++) {
			list.add(desc.get(i));
		}
		AppDescAdapter adapter = new AppDescAdapter(appContext, list);
		lvDesc.setAdapter(adapter);

		// 按条目高度估算列表高度，最多 130dp
		int totalHeight = 0;
		// Each row is measured with unspecified specs (0, 0) and padded by 1.3. The int += double
		// narrows the sum at each step: rows of 41px add 53.3 each, giving 53, then 106, then 159.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, lvDesc);
			listItem.measure(0, 0);
			double itemHeight = listItem.getMeasuredHeight();
			itemHeight *= 1.3;
			totalHeight += itemHeight;
		}
		int maxHeight = DensityUtils.dip2px(appContext, 130);
		// Caps the list at 130dp, for example 260px at density 2, so a long changelog scrolls
		// instead of growing the dialog.
		totalHeight = totalHeight > maxHeight ? maxHeight : totalHeight;
		ViewGroup.LayoutParams params = lvDesc.getLayoutParams();
		// The params are changed before the dialog attaches the view, so the new height is used at
		// first layout without a requestLayout call.
		params.height = totalHeight;
		// The dialog is 276dp wide with wrap-content height, centred, using the scale in/out
		// animation style.
		dialog.showDefaultDialog(activity, updateDialog, 1f, Gravity.CENTER, DensityUtils.dip2px(appContext, 276), ViewGroup.LayoutParams.WRAP_CONTENT, R.style.anim_sclae_inout_style);
	}

	@Override
	public void onDestroy() {
		// Nulling the handler first makes any queued version reply a no-op before the receiver and
		// the remaining state are torn down.
		handler = null;
		if (notificationReceiver != null) {
			activity.unregisterReceiver(notificationReceiver);
		}
		weiboShareHandler = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		contentLayout.setVisibility(View.VISIBLE);
		// Reloads userInfo so that a phone bound or a name changed on another screen shows up when
		// returning here.
		userInfo = AppPrefs.getUserInfo(appContext);
		final int loginFrom = settingsManager.getLoginType();
		// Mobile status 1 shows the number in gray; any other value shows the not-bound text in
		// red.
		if (userInfo.getMobileStatus() == 1) {
			bindPhoneText.setText(userInfo.getMobile());
			bindPhoneText.setTextColor(getResources().getColor(R.color.ccapl_gray));
		} else {
			bindPhoneText.setText(R.string.not_bind);
			bindPhoneText.setTextColor(Color.parseColor("#ff4b45"));
		}
		// Login types 0, 1, 2 and 5 each get a label; any other value leaves the text unchanged.
		switch (loginFrom) {
			case 0:
				loginNameText.setText(userInfo.getUserName());
				break;
			case 1:
				loginNameText.setText("@新浪微博");
				break;
			case 2:
				loginNameText.setText("QQ空间");
				break;
			case 5:
				loginNameText.setText("微信登录");
				break;
		}
	}

	private class SettingClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.setting_idea_back:
					Intent ideaBack = new Intent();
					ideaBack.putExtra("type", 1);
					ideaBack.setClass(appContext, AdviceActivity.class);
					startActivity(ideaBack);
					break;
				case R.id.setting_soft_update:
					// The progress dialog stays up until handleResult dismisses it; replies are
					// sent to this fragment's handler.
					Utils.showProgressDialog(activity);
					ServiceRequest request = Utils.createVersionCheckTask();
					activity.addTask(request, appContext, handler);
					break;
				case R.id.setting_clause:
					Intent clause = new Intent();
					clause.setClass(appContext, HtmlDisplayActivity.class);
					clause.putExtra("title", "条款");
					clause.putExtra("currentType", 2);
					clause.putExtra("url", "http://imgs.app.example/mobile/agreement/m_agreement.html");
					startActivity(clause);
					break;
				case R.id.setting_about:
					Intent about = new Intent();
					about.setClass(appContext, AboutActivity.class);
					startActivity(about);
					break;
				case R.id.btn_nav_left:
					activity.finish();
					break;
				case R.id.setting_modification_password:
					// 修改密码还是设置密码
					if (AppPrefs.getUserInfo(appContext.getApplicationContext()).getLoginType() == 1) {
						// Mode 0 here, compared with mode 1 from the logout path, lets the same
						// dialog tell the password case from the logout case.
						AccountLoginDialog loginDialog = new AccountLoginDialog(getActivity(), 0);
						loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						loginDialog.show();
					} else {
						Intent updatePassword = new Intent();
						// A fast-login account has no password yet, so it goes to the
						// identity-verification flow with fastLogin set; other accounts go to the
						// change-password screen.
						if (settingsManager.getFastLogin()) {
							updatePassword.setClass(appContext, FindPassGetIdentifyActivity.class);
							updatePassword.putExtra("fastLogin", true);
						} else {
							updatePassword.setClass(appContext, ChangePasswordActivity.class);
						}
						startActivity(updatePassword);
					}
					break;
				case R.id.setting_bind_phone:
					Intent bindPhone = new Intent(appContext, BindPhoneActivity.class);
					startActivity(bindPhone);
					break;
				case R.id.setting_black_name:
					Intent blackName = new Intent();
					blackName.setClass(appContext, BlacklistActivity.class);
					startActivity(blackName);
					break;
				case R.id.setting_delete_image:
					// The cache is cleared on a new thread with a non-cancelable spinner, and the
					// success toast is posted back through runOnUiThread.
					final ProgressDialog progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("正在清除缓存...");
					progressDialog.setCancelable(false);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					Thread thread = new Thread() {
						@Override
						public void run() {
							ImageLoader.getInstance(activity).clearDiscCache(activity);
							PhotoUtils.clearPhotoCache();
							PhotoUtils.clearMyPhotos();
							progressDialog.dismiss();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.showToast(appContext, "清除图片缓存成功");
								}
							});
						}
					};
					thread.start();
					break;
				case R.id.setting_delete_media:
					// Same pattern as image clearing, but only Utils.clearMediaCache runs in the
					// worker thread.
					final ProgressDialog progressDiag = new ProgressDialog(activity);
					progressDiag.setMessage("正在清除缓存...");
					progressDiag.setCancelable(false);
					progressDiag.setCanceledOnTouchOutside(false);
					progressDiag.show();
					Thread mediaCacheThread = new Thread() {
						@Override
						public void run() {
							Utils.clearMediaCache();
							progressDiag.dismiss();
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Utils.showToast(appContext, "清除多媒体缓存成功");
								}
							});
						}
					};
					mediaCacheThread.start();
					break;
			}
		}
	}

	private class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The icon shows if the current user has any media rows in states 3 or 4, or in state
			// 2; otherwise it is hidden. Both queries use the userInfo field, which is the one
			// onResume last loaded.
			if (MediaDatabase.getInstance(appContext).countByUserAndStates(userInfo.getUserId(), 3, 4) > 0 || MediaDatabase.getInstance(appContext).countByUserAndState(userInfo.getUserId(), 2) > 0) {
				if (notificationIcon != null) {
					notificationIcon.setVisibility(View.VISIBLE);
				}
			} else {
				if (notificationIcon != null) {
					notificationIcon.setVisibility(View.GONE);
				}
			}
		}
	}
}
