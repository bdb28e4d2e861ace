/*
 * Launch screen that prepares the app and signs the user back in from stored credentials. onCreate
 * records the first run and may start the Shumeng SDK. It then either stops on a missing
 * phone-state permission or sends the device registration and starts location updates. onResume
 * waits one second, reads the stored login type and credentials into fields, and calls
 * loginWithPassword or loginWithToken, or opens the login screen directly. Replies come back
 * through refresh by request code and end in enterMainScreen or enterLoginScreen, and both of
 * these finish this activity.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import cn.shuzilm.core.Main;

import com.hailang.ui.R;
import com.alsania.image.ImageSaver;
import com.alsania.model.Medal;
import com.alsania.model.SystemInfo;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.LocationHelper;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LoadingActivity extends BaseActivity {

    /**
     * Assigned only in onResume's delayed task. Refresh's code 1003 branch reads it, and that code
     * is sent only from loginWithToken, which runs after the assignment.
     */
    private LoginInfoStore settings;
    
    /**
     * These login fields are filled by onResume's delayed task from the stored login info, just
     * before the login method that reads them.
     */
    private int loginType;
    private String account;
    private String password;
    private String accessToken;
    private String expireTime;
    /**
     * Taken from the launch intent's roomid extra and 0 when that extra is absent, which sends the
     * user to the home screen instead of a room.
     */
    private int roomId;
    
    private String customUrl;//用户自定义URL
	private ArrayList<Medal> banners = new ArrayList<Medal>();
	private Tencent tencent;

    @Override
    public void init() {

    }

    private void initShumeng()
    {
        try {
            // Reads the app's manifest meta-data, where a missing shumeng_switch entry reads as
            // false. Any failure, such as absent meta-data, is printed and the SDK is not started.
            ApplicationInfo appInfo = ShowSelfApp.getInstance().getApplicationContext().getPackageManager()
                    .getApplicationInfo(ShowSelfApp.getInstance().getPackageName(), PackageManager.GET_META_DATA);
            boolean loadShuMengLib = appInfo.metaData.getBoolean("shumeng_switch");
            if (loadShuMengLib)
            {
                String id = SystemInfo.getInstance().getDefaultDeviceId();
                if (!TextUtils.isEmpty(id)) {
                    // The SDK starts only with a non-empty default device id, together with the
                    // channel from ApiEndpoints.
                    Main.go(this, ApiEndpoints.getChannel(this), id);
                }
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        roomId = this.getIntent().getIntExtra("roomid", 0);
        // Preference key for the first-run flag, stored in the showself_guide preferences file.
        String sign = AppConstants.cachePath + "shortcut_icon";
        Utils.initContext(this);
        initShumeng();
        // The first-run flag is read and then written false at once, so setShortcutResult runs
        // only on the first launch ever.
        SharedPreferences settings = getBaseContext().getSharedPreferences("showself_guide", Context.MODE_PRIVATE);
        boolean firstRun = settings.getBoolean(sign, true);
        if (firstRun)
        {
        	setShortcutResult();
        }
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(sign, false);
        editor.commit();
        tencent = Tencent.createInstance("YOUR_TENCENT_APP_ID", getApplicationContext());
        customUrl = this.getIntent().getStringExtra("custom_url");
        setContentView(R.layout.loading_act);
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_in);
        // The launch goes on only when file logging is enabled or the launch is not blocked;
        // otherwise this activity finishes at once.
        if (DebugLog.fileLogEnabled || !Utils.isLaunchBlocked()) {
            if (!hasPhoneStatePermission()) {
                // Without phone-state permission the user gets a dialog that cannot be cancelled,
                // and confirming it finishes this activity. onResume also skips the login in this
                // case.
                new AlertDialog.Builder(LoadingActivity.this)
                        .setTitle(R.string.dialog_title_notice)
                        .setMessage(R.string.phone_state_permission_wrong)
                        .setPositiveButton(R.string.dialog_button_confirm,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        LoadingActivity.this.finish();
                                    }
                                }).setCancelable(false).create().show();
            } else {
                // The registration request is sent on each launch until a 10055 response with
                // successCode marks the device activated.
                if (!LoginInfoStore.getInstance().isActivated()) {
                    submitDeviceRegistration();
                }
                LocationHelper.getInstance(getApplicationContext()).startLocation();
            }
        } else {
            finish();
        }
	}
	
	private void setShortcutResult()
	{
        // Only a create-shortcut request gets a shortcut result, made of the app name, the
        // launcher icon and an intent that reopens this activity. Any other launch gets
        // RESULT_CANCELED.
        if ("android.intent.action.CREATE_SHORTCUT".equals(getIntent().getAction())) {
        	Intent shortcut = new Intent();
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.haixiu);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            setResult(RESULT_OK, shortcut);
        } 
        else
        {
        	setResult(RESULT_CANCELED);
        }
	}

    private boolean hasPhoneStatePermission() {
        return getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

	private void submitDeviceRegistration() {
        HashMap<Object, Object> data = new HashMap<Object, Object>();
        // The map is empty, so the request code alone selects the registration call, and its reply
        // is handled under case 10055 in refresh.
        ServiceRequest request = new ServiceRequest(10055, data);
        this.addTask(request, this);
	}
	
	private void loginWithPassword() {
		// A missing stored account or password skips the network and opens the login screen.
		if (account == null || password == null) {
			enterLoginScreen();
		} else {
	        HashMap<Object, Object> data = new HashMap<Object, Object>();
	        data.put("account", this.account);
	        data.put("password", this.password);  
	        data.put("roomid", this.roomId);
	        ServiceRequest request = new ServiceRequest(1000, data);
	        this.addTask(request, this);			
		}
	}
	
	private void loginWithToken() {
		// A loginType of -1, a null account or token, or an expiry that is not numeric sends the
		// user to login. isNumeric is checked before Long.parseLong reads the expiry.
		if (loginType == -1 || account == null || accessToken == null || !Utils.isNumeric(expireTime)) {
			enterLoginScreen();
		} else {
			HashMap<Object, Object> data = new HashMap<Object, Object>();
			data.put("roomid", this.roomId);
			data.put("type", this.loginType);
			data.put("account", this.account);
			data.put("accesstoken", this.accessToken);
			data.put("expiretime", Long.parseLong(this.expireTime));
			ServiceRequest request = new ServiceRequest(1003, data);
			this.addTask(request, this);			
		}
	}
	
	private void enterMainScreen() {
        Intent itemIntent = null;
        // roomId is 0 when no room was requested at launch.
        if (this.roomId == 0) {
            itemIntent = new Intent(this, HomeActivity.class);
            UserInfo userInfo = AppPrefs.getUserInfo(this);
            // The ad extras are added only when ad info exists with a non-empty display url, and
            // the image is cached before the home screen starts.
            if (userInfo.adInfo != null && !TextUtils.isEmpty(userInfo.adInfo.displayUrl)) {
                cacheAdImage(userInfo.adInfo.displayUrl);
            	itemIntent.putExtra("ad_display_url", userInfo.adInfo.displayUrl);
            	itemIntent.putExtra("ad_hyper_link", userInfo.adInfo.hyperLink);
            	itemIntent.putExtra("time_count", userInfo.adInfo.timeCount);
            }
            itemIntent.putExtra("custom_url", customUrl);
        } else {
            itemIntent = new Intent(this, AudioShowActivity.class);
            itemIntent.putExtra("roomid", roomId);
        }
        this.startActivity(itemIntent);
        this.finish();
	}
	
	private void cacheAdImage(String url) {
    	if (TextUtils.isEmpty(url)) {
    		return;
    	}
        // The cache file name comes from the URL, so an ad image already stored with a non-zero
        // length is not fetched again.
        File file = new File(getCacheDir(), FileNameUtils.getFileName(url));
    	if (file.exists() && (file.length() > 0)) {
    		return;
    	}
        ImageSaver imageSaver = new ImageSaver();
        imageSaver.downloadToCache(url);
        // After the download starts, the file named by the previously saved ad path is deleted and
        // the new name is saved, so the stored path always points at the latest ad.
        String path = AppPrefs.getAdPath(this);
        if (!TextUtils.isEmpty(path)) {
            File oldFile = new File(getCacheDir(), path);
          if (oldFile.exists()) {
        	  oldFile.delete();
          }
        }
        AppPrefs.saveAdPath(this, FileNameUtils.getFileName(url));
	}
	
	private void enterLoginScreen() {
		Intent itemIntent = new Intent(this, LoginListActivity.class);
		itemIntent.putExtra("roomid", this.roomId);
		this.startActivity(itemIntent);
		// This screen finishes here, as it does in enterMainScreen.
		this.finish();
	}
		
	@Override
	public void refresh(Object... params) {
		// params[0] is the request code and params[1] the result map; a null map is ignored. Codes
		// 1000 and 20015 succeed on status 0; 1003 and 10055 succeed on
		// ApiEndpoints.successCode.
		int key = (Integer) params[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
		if (result == null) {
			return;
		}
		String message = (String) result.get(ApiEndpoints.messageKey);
		switch(key) {
		case 1000:
			// Password login reply: status 0 continues to the main screen, and any other status
			// shows the server message and returns to login.
			int code = (Integer) result.get(ApiEndpoints.statusCodeKey);
			if (code == 0) {
                enterMainScreen();
            } else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // 进入登陆界面
                enterLoginScreen();
            }
			break;
        case 10055:
            code = (Integer) result.get(ApiEndpoints.statusCodeKey);
            if (code == ApiEndpoints.successCode) {
                LoginInfoStore.getInstance().setActivated(true);
            }
            break;
		case 1003:
			int errno = (Integer) result.get(ApiEndpoints.statusCodeKey);
			if (errno == ApiEndpoints.successCode) {
                UserInfo userInfo = AppPrefs.getUserInfo(this);
                LoginInfoStore settings = this.settings;
                // Both the history check and the history entry use the user id paired with the
                // current app version.
                String userKey = userInfo.getUserId() + "";
                String version = SystemInfo.getInstance()
                        .getAppVersion();
                if (settings.hasHistoryUser(userKey, version)) {
                    // 历史用户 直接进入主页
                } else {
                    // 记录历史用户，再进入主页
                    this.settings.addHistoryUser(userInfo.getUserId() + "", SystemInfo
                            .getInstance().getAppVersion());
                }
                enterMainScreen();
			} else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // 进入登陆界面
                enterLoginScreen();
			}
			break;
		case 20015:
			errno = (Integer) result.get(ApiEndpoints.statusCodeKey);
			if (errno == 0) {	
				// Login type 4 is stored here, and on a later resume onResume sends that type to
				// the login screen.
				LoginInfoStore.getInstance().setLoginType(4);
                enterMainScreen();
			} else {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                // 进入登陆界面
                enterLoginScreen();
			}
			break;
		}
	}

    @Override
    public void finish() {
        super.finish();
        // Every finish, including those from enterMainScreen and enterLoginScreen, plays this zoom
        // transition pair.
        overridePendingTransition(R.anim.activity_zoom_in, R.anim.activity_zoom_out);
    }

	@Override
	protected void onResume() {
		super.onResume();
		// No login is tried while the permission is missing, since the dialog from onCreate covers
		// that case.
		if (!hasPhoneStatePermission()) {
			return;
		}
		Handler handler = new Handler();
		// The 1000 ms delay keeps the loading layout up for a second before the login starts, and
		// each resume posts a new delayed login.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
                settings = LoginInfoStore.getInstance();
                loginType = settings.getLoginType();
                HashMap<Object, Object> loginInfo = settings
                        .getLoginInfo(loginType);
                // Types 1, 2 and 3 read the same stored token fields and take the same token
                // login. Type 5 uses its token with the expiry fixed at "0", so it passes the
                // numeric check. Type 0 uses password login, and 4 or any other value opens the
                // login screen.
                switch (loginType) {
                case 0:
                    account = (String) loginInfo.get("account");
                    password = (String) loginInfo.get("password");
                    loginWithPassword();
                    break;
                case 1:
                    account = (String) loginInfo.get("account");
                    accessToken = (String) loginInfo.get("accesstoken");
                    expireTime = (String) loginInfo.get("expiretime");
                    loginWithToken();
                    break;
                case 2:
                    account = (String) loginInfo.get("account");
                    accessToken = (String) loginInfo.get("accesstoken");
                    expireTime = (String) loginInfo.get("expiretime");
                    loginWithToken();
                    break;
                case 3:
                    account = (String) loginInfo.get("account");
                    accessToken = (String) loginInfo.get("accesstoken");
                    expireTime = (String) loginInfo.get("expiretime");
                    loginWithToken();
                    break;
                case 5:
                    account = (String) loginInfo.get("account");
                    accessToken = (String) loginInfo.get("accesstoken");
                    expireTime = "0";
                    loginWithToken();
                    break;
                case 4:
                    // 启动登陆界面
                    enterLoginScreen();
                    break;
                default:
                    // 启动登陆界面
                    enterLoginScreen();
                    break;
                }
                // The vibrate setting is applied from the stored sound flag on each delayed run,
                // whichever login path was taken.
                ShowSelfApp
                        .setVibrateEnabled(settings.isSound());
			}
		}, 1000);
	}
}
