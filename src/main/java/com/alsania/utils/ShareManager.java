/*
 * Runs QQ and Sina Weibo authorization and share flows and reports outcomes to a ShareListener,
 * with type 1 for QQ Zone, 2 for QQ Weibo and 5 for Sina Weibo. Static helpers handle login and
 * token lookup through LoginInfoStore, using slot 2 for QQ and slot 1 for Sina. Instance share
 * methods all post the shared content field. Sina sharing goes through OAuthClient with this
 * object as the AuthCallback, so onSuccess and onError2 below produce its listener calls.
 */
package com.alsania.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.OAuthClient;
import com.alsania.oauth.OAuthException;
import com.alsania.oauth.RequestParams;
import com.alsania.oauth.WeiboClient;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.share.QzonePhotoUploader;
import com.alsania.share.QzoneShare;
import com.alsania.share.ShareCompletion;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class ShareManager implements OAuthClient.AuthCallback {
	private Context context;
	private String content;
    private static com.sina.weibo.sdk.a.a_2 sinaSsoHandler;
	public static String shareMsg;
	private ShareListener listener;

    static {
        // Read once at class load from the application resources, so ShowSelfApp must already be
        // initialized when this class is first touched.
        shareMsg = ShowSelfApp.getInstance().getResources().getString(R.string.share_msg);
    }

	public ShareManager(Context context, ShareListener listener, String content) {
		this.context = context;
		// The app's share message is appended here. For example, "hello" becomes "hello " followed
		// by shareMsg. setContent replaces the text without adding the suffix.
		this.content = content + " " + shareMsg;
		this.listener = listener;
	}

	/**
	 * Builds an SSO handler, which is also kept in the static field, and wraps it. It then starts
	 * WeiboLoginManager with request code 100 and returns the wrapper it handed to the manager.
	 */
	public static com.sina.weibo.sdk.a.a.a_2 authorizeSina(BaseActivity activity, LoginListener listener) {
		WeiboClient.setAppKey("YOUR_WEIBO_APP_KEY");
		String redirctUrl = "http://www.redirect.example";
		String scope = "email," + "direct_messages_read," + "direct_messages_write,"
				+ "friendships_groups_read," + "friendships_groups_write," + "statuses_to_me_read,"
				+ "follow_app_official_microblog";
		sinaSsoHandler = new com.sina.weibo.sdk.a.a_2(activity, "YOUR_WEIBO_APP_KEY", redirctUrl, scope);
		com.sina.weibo.sdk.a.a.a_2 shandler = new com.sina.weibo.sdk.a.a.a_2(activity, sinaSsoHandler);
		WeiboLoginManager manager = new WeiboLoginManager(activity, 100, listener, shandler);
		manager.authorize();
		return shandler;
	}

	/**
	 * Reuses the stored QQ login when it is still valid, and otherwise runs the interactive login.
	 * callback runs only on success and completion only on error or cancel. Both success paths
	 * post callback to a new Handler on the current thread, so it runs after this method returns.
	 */
	public static void loginQq(final Tencent tencent, final BaseActivity activity,
			final Runnable callback, final ShareCompletion completion) {
		String accessToken;
		String openId;

		HashMap<Object, Object> map = LoginInfoStore.getInstance().getLoginInfo(2);
		openId = (String) map.get("account");
		accessToken = (String) map.get("accesstoken");
		String et = (String) map.get("expiretime");

		// When openId and accessToken are both present, expiretime must be a numeric string of
		// epoch milliseconds, because Long.parseLong throws otherwise.
		if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)
				&& Long.parseLong(et) > System.currentTimeMillis()) {
			if (callback != null) {
				new Handler().post(callback);
			}
			return;
		}
		String scope = "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,"
				+ "add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,"
				+ "get_vip_info,get_vip_rich_info,"
				+ "get_intimate_friends_weibo,match_nick_tips_weibo";
		tencent.login(activity, scope, new IUiListener() {
			@Override
			public void onError(UiError error) {
				Toast.makeText(activity.getApplicationContext(), 
						ShowSelfApp.getInstance().getString(R.string.author_fail), Toast.LENGTH_SHORT).show();
				if (completion != null) {
					completion.onDone();
				}
			}

			@Override
			public void onComplete(Object obj) {
				JSONObject jsonObj = null;
				String accesstoken;
				long expires;
				String openid;
				jsonObj = (JSONObject) obj;
				openid = jsonObj.optString("openid");
				accesstoken = jsonObj.optString("access_token");
				expires = jsonObj.optLong("expires_in");
				// expires_in is in seconds and is turned into an absolute millisecond time. For
				// example, 7,776,000 s becomes now plus 7,776,000,000 ms, stored as a string that
				// the check above parses.
				expires = expires * 1000 + System.currentTimeMillis();

				long currentTime = System.currentTimeMillis();
				// A missing token or openid, or an expiry not in the future (such as expires_in of
				// 0), is handled like an error: a toast is shown and completion is called.
				if (TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(openid)
						|| expires <= currentTime) {
					Toast.makeText(activity.getApplicationContext(), 
							ShowSelfApp.getInstance().getString(R.string.author_fail), Toast.LENGTH_SHORT).show();
					if (completion != null) {
						completion.onDone();
					}
					return;
				}

				LoginInfoStore.getInstance().saveThirdPartyLogin(
						2, openid, accesstoken, expires + "");
				if (callback != null) {
					new Handler().post(callback);
				}
			}

			@Override
			public void onCancel() {
				Toast.makeText(activity.getApplicationContext(), 
						ShowSelfApp.getInstance().getString(R.string.author_cancel), Toast.LENGTH_SHORT).show();
				if (completion != null) {
					completion.onDone();
				}
			}

		});
	}

	/**
	 * Only "QQ" and "SINA" are recognized. Any other value, or a missing stored token, yields
	 * null.
	 */
	public static String getAccessToken(String where) {
		String token = null;

		if ("QQ".equals(where)) {
			HashMap<Object, Object> map = LoginInfoStore.getInstance().getLoginInfo(2);
			token = (String) map.get("accesstoken");
		} else if ("SINA".equals(where)) {
			HashMap<Object, Object> map = LoginInfoStore.getInstance().getLoginInfo(1);
			if (map.containsKey("accesstoken")) {
				token = (String) map.get("accesstoken");
			} else {
				token = null;
			}
		}

		return token;
	}

	@Override
	public void onError2(OAuthException e) {
		if (listener != null) {
			listener.onShareError(
					ShowSelfApp.getInstance().getString(R.string.sina_weibo_share_error), 5);
		}
	}

	@Override
	public void onSuccess(String accessToken) {
		if (listener != null) {
			listener.onShareSuccess(
					ShowSelfApp.getInstance().getString(R.string.sina_weibo_share_sucesse), 5);
		}
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Uses the app's current activity for the share. A cancelled share reports nothing to the
	 * listener.
	 */
	public void shareToQqZone(String path) {
		Activity activity =ShowSelfApp.getInstance().getCurrentActivity();
		IUiListener listener = new IUiListener() {
			@Override
			public void onError(UiError error) {
				if (ShareManager.this.listener != null) {
					ShareManager.this.listener.onShareError(
							ShowSelfApp.getInstance().getString(R.string.qq_zone_share_error), 1);
				}
			}

			@Override
			public void onComplete(Object result) {
				if (ShareManager.this.listener != null) {
					ShareManager.this.listener.onShareSuccess(
							ShowSelfApp.getInstance().getString(R.string.qq_zone_sucsse), 1);
				}
			}

			@Override
			public void onCancel() {
			}
		};
		String appId = "YOUR_QQ_APP_ID";
		Tencent tencent = Tencent.createInstance(appId, activity.getApplicationContext());
		QzoneShare.shareToQzone(activity, tencent, path, content, listener);
	}

	public void shareToQqWeibo(String path) {
		String account;
		String accessToken;
		// The account and token come from the same QQ slot that loginQq saves, so a login must
		// have stored them first.
		HashMap<Object, Object> map = LoginInfoStore.getInstance().getLoginInfo(2);
		account = (String) map.get("account");
		accessToken = (String) map.get("accesstoken");

		File photo = new File(path);
		QzonePhotoUploader.uploadPhoto(content, photo, account, accessToken,
				new com.alsania.share.ShareListener() {
					@Override
					public void onSuccess() {
						if (ShareManager.this.listener != null) {
							ShareManager.this.listener.onShareSuccess(
									ShowSelfApp.getInstance().getString(R.string.qq_weibo_share_sucesse), 2);
						}
					}

					@Override
					public void onFailure(int statusCode) {
						if (ShareManager.this.listener != null) {
							ShareManager.this.listener.onShareError(
									ShowSelfApp.getInstance().getString(R.string.qq_weibo_share_error), 2);
						}
					}
				});
	}

	/**
	 * Posts content and the image at path to the upload endpoint. The result comes back through
	 * onSuccess or onError2 above.
	 */
	public void shareToSinaWeibo(String path) {
		String url = WeiboClient.UPLOAD_BASE_URL + "statuses/upload.json";
		String httpMethod = "POST";
		WeiboClient weibo = WeiboClient.getInstance();

		RequestParams params = new RequestParams();
		params.add("source", WeiboClient.getAppKey());
		params.add("status", content);
		params.add("pic", path); // 指定上传的图片路径

		OAuthClient client = new OAuthClient(weibo);
		client.login(context, url, params, httpMethod, this);
	}

	public interface ShareListener {
		public void onShareSuccess(String msg, Integer type);

		public void onShareError(String msg, Integer type);
	}
}
