/*
 * Login screen that offers account-and-password login and third-party sign-in through
 * WeiboLoginManager, the Tencent QQ SDK and the WeChat SDK. It also links to registration, phone
 * login and password recovery. The roomid extra read in onCreate is carried along every path, so a
 * successful login goes to that room, or to the home screen when it is 0. Password login is queued
 * as request 1000 and handled in refresh. Third-party logins store their tokens in LoginInfoStore
 * and open LoadingActivity directly. Every exit runs through the overridden finish.
 */
package com.alsania.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.image.ImageSaver;
import com.alsania.model.SystemInfo;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.PhoneRegActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class HaixiuLoginListActivity extends BaseActivity {
    /**
     * Public and static, so code outside this activity can still reach the API object and the
     * pending flag after this screen finishes, which it does right after sending the auth request.
     */
    public static IWXAPI wxApi;
    public static boolean wxLoginPending = false;
    private LoginClickListener clickListener = new LoginClickListener();
    private LoginInfoStore loginInfoStore;
    private ScrollView scrollView;
    private RelativeLayout scrollContent;
    private EditText accountEdit;
    private EditText passwordEdit;
    private String account;
    private String password;
    private int roomId;
    /**
     * Set by the click handler just before a third-party flow starts: 1 for the SSO row, 2 for QQ.
     */
    private int loginType = -1; // 记录快速登录的登录方式
    private String qqOpenId;
    private String accessToken;
    private long expireTime;

    private Tencent tencent;// 腾讯实例
    private String qqPf;
    private String qqPfKey;
    private String qqPayToken;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginlistact);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        // 0 means no target room; refresh then opens HomeActivity instead of AudioShowActivity.
        roomId = getIntent().getIntExtra("roomid", 0);

        loginInfoStore = LoginInfoStore.getInstance();
        init();
    }

    private void onSsoAuthResult(WeiboLoginManager weiboLoginManager) {
        // 授权类型对应的登录方式
        int loginType;
        // Only platform 100 maps to a login type. Any other platform leaves the local value at -1,
        // and nothing is saved.
        switch (weiboLoginManager.getPlatform()) {
            case 100:
                loginType = 1;
                break;
            default:
                loginType = -1;
                break;
        }
        userId = weiboLoginManager.getUserId();
        accessToken = weiboLoginManager.getAccessToken();
        expireTime = weiboLoginManager.getExpireTime();

        // Saving needs a mapped platform plus both a user id and a token. The record is stored
        // under the loginType field set by the click, and the user then goes to LoadingActivity
        // and this screen closes.
        if (loginType != -1 && userId != null && accessToken != null) {
            loginInfoStore.setLoginType(1);
            loginInfoStore.saveThirdPartyLogin(this.loginType, userId, accessToken, "" + expireTime);
            enterRoom();
            this.finish();  // 登录成功退出 HaixiuLoginListActivity
        }
    }

    /**
     * 首次缓存广告图片到本地
     */
    private void cacheAdImage(String adDisplayImageUrl) {
        // If a file for this URL already exists in the cache dir with nonzero length, nothing
        // happens. Otherwise the download starts, the cached file named by the previously recorded
        // ad path is deleted, and the new file name is recorded in AppPrefs.
        if (!TextUtils.isEmpty(adDisplayImageUrl)) {
            File f = new File(getCacheDir(), FileNameUtils.getFileName(adDisplayImageUrl));
            if (!f.exists() || f.length() <= 0) {
                ImageSaver saver = new ImageSaver();
                saver.downloadToCache(adDisplayImageUrl);
                String name = AppPrefs.getAdPath(this); // 删除旧的广告图片
                if (!TextUtils.isEmpty(name)) {
                    f = new File(getCacheDir(), name);
                    if (f.exists()) {
                        f.delete();
                    }
                }
                AppPrefs.saveAdPath(this, FileNameUtils.getFileName(adDisplayImageUrl));
            }
        }
    }

    /**
     * 进入加载页
     */
    private void enterRoom() {
        // LoadingActivity gets the same roomid extra, so the third-party and skip paths carry the
        // requested room too.
        Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        startActivity(intent);
    }

    /**
     * 登陆
     */
    public void login() {
        // The network check comes before the fields are read, so with no connection no validation
        // toast appears.
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            Utils.showToast(this, getResources().getString(R.string.no_connectivity_internet));
            return;
        }
        this.account = accountEdit.getText().toString().trim();
        // Values are trimmed, so input of only spaces counts as empty.
        this.password = passwordEdit.getText().toString().trim();
        if (this.account == null || this.account.equals("")) {
            Utils.showToast(this, R.string.input_login_username);
            return;
        } else if (this.password == null || this.password.equals("")) {
            Utils.showToast(this, R.string.input_pwd);
            return;
        } else {
            Utils.showProgressDialog(this);
            // The typed account and password stay in fields so that refresh can save them once the
            // server accepts the login.
            HashMap<Object, Object> data = new HashMap<Object, Object>();
            data.put("roomid", roomId);
            data.put("account", account);
            data.put("password", password);
            ServiceRequest mServiceRequest = new ServiceRequest(1000, data);
            addTask(mServiceRequest, this);
        }
    }

    /**
     * SSO 登录、授权
     */
    public void loginBySso() {
        if (!Utils.isNetworkAvailable(getApplicationContext())) {
            Utils.showToast(this, getResources().getString(R.string.no_connectivity_internet));
        } else {
            // The outcome arrives in SsoLoginCallback, which passes both a new login and an
            // existing session to onSsoAuthResult.
            WeiboLoginManager weiboLoginManager = new WeiboLoginManager(this, 100, new SsoLoginCallback(), mSsoHandler);
            weiboLoginManager.authorize();
        }
    }

    @Override
    public void finish() {
        // Runs on every exit path, including right after a successful login: the logged-in flag in
        // ShowSelfApp is cleared and ShowselfService is started.
        ShowSelfApp.setLoggedIn(false);
        Intent intent = new Intent(getApplicationContext(), ShowselfService.class);
        startService(intent);
        super.finish();
    }

    @Override
    public void init() {
        TextView tv = (TextView) findViewById(R.id.tv_nav_title);
        tv.setText(R.string.login);

        Button leftBtn = (Button) findViewById(R.id.btn_nav_left);
        leftBtn.setOnClickListener(clickListener);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_login_list_sina_login);
        layout.setOnClickListener(clickListener);

        layout = (RelativeLayout) findViewById(R.id.rl_login_list_qq_login);
        layout.setOnClickListener(clickListener);

        layout = (RelativeLayout) findViewById(R.id.rl_login_list_wx_login);
        layout.setOnClickListener(clickListener);

        tv = (TextView) findViewById(R.id.tv_loginlist_register);
        tv.setOnClickListener(clickListener);
        findViewById(R.id.tv_phone_login).setOnClickListener(clickListener);
        findViewById(R.id.rl_login_list_phone_login).setOnClickListener(clickListener);

        tv = (TextView) findViewById(R.id.tv_loginlist_forget_password);
        tv.setOnClickListener(clickListener);
        accountEdit = (EditText) findViewById(R.id.et_loginact_account);
        passwordEdit = (EditText) findViewById(R.id.et_loginact_pass);
        // The fields are prefilled from the credentials stored under index 0, the same index
        // refresh writes after a successful password login.
        HashMap<Object, Object> loginInfo = loginInfoStore.getLoginInfo(0);
        String account = (String) loginInfo.get("account");
        String password = (String) loginInfo.get("password");
        if (account != null || !"".equals(account)) {
            accountEdit.setText(account);
        }
        if (password != null || !"".equals(password)) {
            passwordEdit.setText(password);
        }
        Button button = (Button) findViewById(R.id.btn_loginact_login);
        button.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.sv_login_list_root);
        scrollContent = (RelativeLayout) findViewById(R.id.rl_login_list_scroll_content);
        // Tapping empty space clears focus from both fields, moves focus to the scroll view and
        // hides the soft keyboard.
        scrollContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordEdit.hasFocus()) {
                    passwordEdit.clearFocus();
                }
                if (accountEdit.hasFocus()) {
                    accountEdit.clearFocus();
                }
                scrollView.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // On an OK result the returned content URI is resolved to a file path and shown as a
            // toast.
            Uri uri = data.getData();
            if (uri != null) {
                Utils.showToast(this, PhotoUtils.getPhotoPath(uri, this));
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the overridden finish, so the flag reset and service start
        // happen on this exit too.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Unregistering and closing the dialog come first, so they happen even when the response
        // map is null.
        RequestDispatcher.unregisterActivity(this);
        Utils.dismissProgressDialog(this);
        int key = (Integer) params[0];
        HashMap<String, Object> data = (HashMap<String, Object>) params[1];
        if (data != null) {
            switch (key) {
                case 1000:
                    int recode = ((Integer) data.get(ApiEndpoints.statusCodeKey)).intValue();
                    // On status 0 the login type and credentials are saved, and the account is
                    // added to the history for the current app version if it is not already there.
                    // roomId then picks the next screen.
                    if (recode == 0) {
                        loginInfoStore.setLoginType(0);
                        loginInfoStore.saveAccountCredentials(0, account, password);

                        if (!loginInfoStore.hasHistoryUser(account, SystemInfo.getInstance().getAppVersion())) {
                            loginInfoStore.addHistoryUser(account, SystemInfo.getInstance().getAppVersion());
                        }
                        Intent intent;
                        if (roomId == 0) {
                            intent = new Intent(HaixiuLoginListActivity.this, HomeActivity.class);
                            UserInfo userInfo = AppPrefs.getUserInfo(this);
                            // Ad extras are added only when the stored user info has an ad with a
                            // non-empty display URL; the image is cached before HomeActivity
                            // starts.
                            if (userInfo.adInfo != null && !TextUtils.isEmpty(userInfo.adInfo.displayUrl)) { // 如果有大厅信息
                                cacheAdImage(userInfo.adInfo.displayUrl);
                                intent.putExtra("ad_display_url", userInfo.adInfo.displayUrl);
                                intent.putExtra("ad_hyper_link", userInfo.adInfo.hyperLink);
                                intent.putExtra("time_count", userInfo.adInfo.timeCount);
                            }
                        } else {
                            intent = new Intent(HaixiuLoginListActivity.this, AudioShowActivity.class);
                            intent.putExtra("roomid", roomId);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        String msg = (String) data.get(ApiEndpoints.messageKey);
                        Utils.showToast(this, msg);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * One listener serves every clickable view on the screen, and the switch on view id picks the
     * path.
     */
    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    // The nav button skips login: the login type is set to 4 and LoadingActivity
                    // opens with the roomid.
                    loginInfoStore.setLoginType(4);
                    Intent intent = new Intent(HaixiuLoginListActivity.this, LoadingActivity.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                    finish();
                    break;
                case R.id.btn_loginact_login:
                    login();
                    break;
                case R.id.rl_login_list_sina_login:
                    loginType = 1;
                    loginBySso();
                    break;
                case R.id.rl_login_list_qq_login:
                    // Any existing session is logged out before a new login starts, and loginType
                    // is set to 2 for this flow.
                    tencent.logout(HaixiuLoginListActivity.this);
                    loginType = 2;
                    IUiListener qqloginListener = new IUiListener() {
                        @Override
                        public void onCancel() {
                            Toast.makeText(HaixiuLoginListActivity.this.getApplicationContext(), R.string.author_cancel, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onComplete(Object response) {
                            JSONObject json = (JSONObject) response;
                            qqOpenId = json.optString("openid");
                            accessToken = json.optString("access_token");
                            expireTime = json.optLong("expires_in");
                            qqPf = json.optString("pf");
                            qqPfKey = json.optString("pfkey");
                            qqPayToken = json.optString("pay_token");
                            // expires_in is in seconds and becomes an absolute time in
                            // milliseconds. For example, 7776000 gives now plus 7,776,000,000 ms.
                            // A missing value reads as 0, which sets the expiry to roughly now and
                            // fails the check below.
                            expireTime = System.currentTimeMillis() + expireTime * 1000;
                            // Both openid and token must be present and the expiry must be in the
                            // future. Then the login record and the pf, pfkey and pay token are
                            // stored before LoadingActivity opens and this screen closes.
                            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(qqOpenId) && expireTime > System.currentTimeMillis()) {
                                LoginInfoStore tmpLoginStore = LoginInfoStore.getInstance();
                                tmpLoginStore.setLoginType(2);
                                tmpLoginStore.saveThirdPartyLogin(2, qqOpenId, accessToken, "" +
                                        expireTime);
                                tmpLoginStore.savePayInfo(qqPf, qqPfKey, qqPayToken, qqOpenId, accessToken);
                                enterRoom();
                                finish();
                            } else {
                                Toast.makeText(HaixiuLoginListActivity.this.getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onError(UiError e) {
                            Toast.makeText(HaixiuLoginListActivity.this.getApplicationContext(), R.string.author_fail,
                                    Toast.LENGTH_SHORT).show();
                        }
                    };
                    // Requests the listed permission scopes; the result comes back through
                    // qqloginListener, with cancel and error each shown as a toast.
                    tencent.login(HaixiuLoginListActivity.this,
                            "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
                                    + "add_share,add_topic,list_album,upload_pic,add_album,"
                                    + "add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info"
                                    + ",get_intimate_friends_weibo,match_nick_tips_weibo",
                            qqloginListener);
                    break;
                case R.id.rl_login_list_wx_login:
                    wxApi = WXAPIFactory.createWXAPI(HaixiuLoginListActivity.this, "YOUR_WX_APP_ID", true);
                    wxApi.registerApp("YOUR_WX_APP_ID");
                    if (!wxApi.isWXAppInstalled()) {
                        Utils.showToast(HaixiuLoginListActivity.this, getResources().getString(R.string.no_install_wx_tip));
                    } else {
                        int wxSdkVersion = wxApi.getWXAppSupportAPI();
                        // The supported API level reported by the installed app must exceed this
                        // threshold; otherwise only a version-too-low toast is shown and the
                        // screen stays open.
                        if (wxSdkVersion > 553779201) {
                            // The static pending flag is set and roomId travels in the request's
                            // state field as text, because this activity finishes right after
                            // sending the request.
                            wxLoginPending = true;
                            final SendAuth.Req req = new SendAuth.Req();
                            req.scope = "snsapi_userinfo";
                            req.state = String.valueOf(roomId);
                            wxApi.sendReq(req);
                            finish();
                        } else {
                            Utils.showToast(HaixiuLoginListActivity.this, getResources().getString(R.string.wx_verson_low_tip));
                        }
                    }
                    break;
                case R.id.tv_loginlist_register:
                    intent = new Intent(getApplicationContext(), RegisterActivity.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                    break;
                case R.id.tv_phone_login:
                case R.id.rl_login_list_phone_login:
                    intent = new Intent(getApplicationContext(), PhoneRegActivity.class);
                    intent.putExtra("roomid", roomId);
                    startActivity(intent);
                    break;
                // Recovery is opened without the fastLogin extra, so FindPassGetIdentifyActivity
                // runs in its normal mode with an editable account.
                case R.id.tv_loginlist_forget_password:
                    intent = new Intent();
                    intent.setClass(HaixiuLoginListActivity.this, FindPassGetIdentifyActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Both callbacks are handled the same way: onSsoAuthResult reads the user id, token and expiry
     * from the manager either way.
     */
    private class SsoLoginCallback implements LoginListener {

        @Override
        public void onLoginCompleted(WeiboLoginManager weiboLoginManager) {
            onSsoAuthResult(weiboLoginManager);
        }

        @Override
        public void onAlreadyLoggedIn(WeiboLoginManager weiboLoginManager) {
            onSsoAuthResult(weiboLoginManager);
        }
    }
}
