/*
 * Builds the login prompt view shown inside a BaseDialog, routes each tap to a login path, and
 * then dismisses that dialog. The two buttons open the login-list or register activity, and the
 * three icons start WeChat, QQ or Weibo sign-in. Successful QQ and Weibo results are saved through
 * LoginInfoStore and followed by LoadingActivity. Every activity started here gets roomId as the
 * "roomid" extra. createView must run before the view is shown, because it wires the click
 * handlers and clears the flag that lets through only one Weibo result.
 */
package com.alsania.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.RegisterActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.DebugLog;
import com.alsania.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class LoginNoteView implements View.OnClickListener {
    private Context context;
    private View rootView;

    /**
     * Dialog that hosts this view; each click closes it right after starting its action.
     */
    private BaseDialog dialog;

    private Button rightButton;
    private Button leftButton;
    // 三方登录
    private ImageView wxLoginIcon;
    private ImageView weiboLoginIcon;
    private ImageView qqLoginIcon;

    private String userId;
    private String accessToken;
    /**
     * Filled differently by each path: the Weibo path copies getExpireTime unchanged, while the QQ
     * path stores an absolute time in milliseconds.
     */
    private long expireTime;
    private int roomId;

    /**
     * Created once per instance; the QQ path logs out and back in on every tap.
     */
    private Tencent tencent;
    private String qqOpenId;

    private IWXAPI wxApi;
    /**
     * Passed in by the caller and handed unchanged to each WeiboLoginManager.
     */
    private com.sina.weibo.sdk.a.a.a_2 weiboAuth;
    private LoginInfoStore loginManager;
    /**
     * Set by the first Weibo result so that later callbacks on the same view are ignored;
     * createView clears it.
     */
    private boolean resultHandled;

    public LoginNoteView(Context context, BaseDialog baseDialog, int roomId,
                         com.sina.weibo.sdk.a.a.a_2 weiboAuth) {
        super();
        this.context = context;
        this.dialog = baseDialog;
        this.roomId = roomId;
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.context);
        this.weiboAuth = weiboAuth;
        loginManager = LoginInfoStore.getInstance();
    }

    private void onAuthResult(WeiboLoginManager loginRequester) {
        // AuthListener sends both the completed and the already-logged-in callbacks here, so this
        // guard stops a second callback from saving again and opening LoadingActivity twice.
        if (resultHandled) {
            return;
        }

        resultHandled = true;

        int loginType;
        // Only platform 100, the value loginWeibo passes to WeiboLoginManager, maps to a valid
        // type. Any other value gives -1, and nothing is saved.
        switch (loginRequester.getPlatform()) {
            case 100:
                loginType = 1;
                break;
            default:
                loginType = -1;
        }
        userId = loginRequester.getUserId();
        accessToken = loginRequester.getAccessToken();
        expireTime = loginRequester.getExpireTime();

        // Saving needs a user id, a token and a valid type. Login type 1 is stored with the expiry
        // turned into a decimal string.
        if (userId != null && accessToken != null && loginType != -1) {

            loginManager.setLoginType(1);
            loginManager.saveThirdPartyLogin(1, userId, accessToken, "" + expireTime);
            openLoadingActivity();
        }
    }

    /**
     * 微信登陆
     */
    private void loginWeChat() {
        wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // Without the app installed, only a toast is shown, and onClick still dismisses the
        // dialog.
        if (!wxApi.isWXAppInstalled()) {
            Utils.showToast(context, "您没有安装微信");
        } else {
            Bundle bd = new Bundle();
            bd.putInt("roomid", 123456);
            SendAuth.Req req = new SendAuth.Req(bd);
            req.scope = "snsapi_userinfo";
            // 传入房间号，以便处理返回后的逻辑
            req.state = String.valueOf(roomId);
            wxApi.sendReq(req);
        }
    }

    /**
     * QQ登陆
     */
    private void loginQQ() {
        // Turns the QQ callback into saved login data, or into a failure toast on cancel, error or
        // bad data.
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {
                Toast.makeText(context.getApplicationContext(), R.string.author_cancel, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(Object result) {
                JSONObject response = (JSONObject) result;
                qqOpenId = response.optString("openid");
                accessToken = response.optString("access_token");

                // 获得的过期时间是一个代表过期时间多少秒的整数
                expireTime = response.optLong("expires_in");
                // 转换为表示过期的时间，精确到毫秒数
                expireTime = System.currentTimeMillis() + (expireTime * 1000);

                // Logs only whether the token is set, never its value.
                DebugLog.logVerbose("LoginQQ", "accesstoken is " + (TextUtils.isEmpty(accessToken) ? "empty" : "set"));
                DebugLog.logVerbose("LoginQQ", "qq_openid is " + qqOpenId);
                DebugLog.logVerbose("LoginQQ", "expireTimeStr is " + expireTime);
                DebugLog.logVerbose("LoginQQ", "currentTimeMillis is " + System.currentTimeMillis());

                // For example, expires_in 3600 gives now plus 3,600,000 ms and passes the check. A
                // missing expires_in reads as 0, so the expiry equals the earlier current time and
                // the check fails.
                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(qqOpenId) || expireTime <= System.currentTimeMillis()) {
                    Toast.makeText(context.getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
                } else {
                    LoginInfoStore loginInfo = LoginInfoStore.getInstance();
                    // QQ logins are saved as type 2, keyed by the open id, with the expiry in
                    // epoch milliseconds.
                    loginInfo.setLoginType(2);
                    loginInfo.saveThirdPartyLogin(2, qqOpenId, accessToken, "" + expireTime);
                    openLoadingActivity();
                }
            }

            @Override
            public void onError(UiError error) {
                Toast.makeText(context.getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
            }
        };
        // Both calls cast context to BaseActivity, so this view must be built with a BaseActivity
        // context.
        tencent.logout((BaseActivity) context);
        tencent.login((BaseActivity) context,
                "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                listener);
    }


    private void openLoadingActivity() {
        // Shared by the QQ and Weibo success paths.
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }

    /**
     * Both callbacks go to onAuthResult, which acts only on whichever arrives first.
     */
    private class AuthListener implements LoginListener {

        @Override
        public void onLoginCompleted(WeiboLoginManager requester) {
            onAuthResult(requester);
        }

        @Override
        public void onAlreadyLoggedIn(WeiboLoginManager requester) {
            onAuthResult(requester);
        }

    }

    private void loginWeibo() {

        // Weibo authorization starts only when a network is available; otherwise a toast is shown,
        // and onClick still dismisses the dialog.
        boolean isNetworkAvailable = Utils.isNetworkAvailable(context.getApplicationContext());

        if (!isNetworkAvailable) {
            Utils.showToast(context, context.getResources().getString(R.string.no_connectivity_internet));
        } else {
            // Platform 100 is the value onAuthResult checks before it accepts the result.
            new WeiboLoginManager((BaseActivity) context, 100, new AuthListener(), weiboAuth).authorize();
        }
    }

    private void openLoginListActivity() {
        Intent intent = new Intent(context, LoginListActivity.class);
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }

    private void openRegisterActivity() {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("roomid", roomId);
        context.startActivity(intent);
    }


    public View createView() {
        // Clears the guard so that each newly built view accepts one Weibo result.
        resultHandled = false;
        rootView = View.inflate(context, R.layout.login_note_view_layout, null);
        rightButton = (Button) rootView.findViewById(R.id.btn_login_note_right);
        leftButton = (Button) rootView.findViewById(R.id.btn_login_note_left);

        weiboLoginIcon = (ImageView) rootView.findViewById(R.id.iv_weibo_login);
        qqLoginIcon = (ImageView) rootView.findViewById(R.id.iv_qq_login);
        wxLoginIcon = (ImageView) rootView.findViewById(R.id.iv_wx_login);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        weiboLoginIcon.setOnClickListener(this);
        qqLoginIcon.setOnClickListener(this);
        wxLoginIcon.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Each branch starts its action first and then dismisses the dialog; ids other than these
        // five are ignored.
        switch (v.getId()) {
            case R.id.btn_login_note_right:
                openLoginListActivity();
                dialog.dismiss();
                break;
            case R.id.btn_login_note_left:
                openRegisterActivity();
                dialog.dismiss();
                break;
            case R.id.iv_qq_login:
                loginQQ();
                dialog.dismiss();
                break;
            case R.id.iv_weibo_login:
                loginWeibo();
                dialog.dismiss();
                break;
            case R.id.iv_wx_login:
                loginWeChat();
                dialog.dismiss();
                break;
        }
    }
}
