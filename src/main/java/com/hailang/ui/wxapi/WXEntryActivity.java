/*
 * Receives the Weixin client's answer to a sign-in request and turns a granted one into a stored
 * login. onCreate picks the IWXAPI of whichever screen sent the request, clears both pending flags
 * and hands the intent to that API, which calls back onReq or onResp. onResp drops anything but a
 * successful SendAuth reply, then exchanges the auth code for tokens on a worker thread and posts
 * the reply back to the main thread for signIn. signIn saves the login, starts LoadingActivity and
 * finishes the screen.
 */
package com.hailang.ui.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alsania.net.NetworkClient;
import com.alsania.net.ServerUrls;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.login.HaixiuLoginListActivity;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.RapidLoginDialog;
import com.hailang.ui.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

/**
 * The screen the Weixin client starts with its answer to a sign-in (the Weixin SDK's fixed name
 * under the app's package). A granted sign-in becomes the stored Weixin login (type 5: union id as
 * account, refresh token as access token), which LoadingActivity then logs in with.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the screen that sent the sign-in request holds the API that reads its answer
		IWXAPI wxApi = HaixiuLoginListActivity.wxLoginPending ? HaixiuLoginListActivity.wxApi
				: LoginListActivity.wxAuthStarted ? LoginListActivity.wxApi : RapidLoginDialog.wxApi;
		// Both flags are cleared whichever branch was taken, so a later answer with no fresh
		// request from either list screen falls through to RapidLoginDialog's API.
		HaixiuLoginListActivity.wxLoginPending = false;
		LoginListActivity.wxAuthStarted = false;
		wxApi.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests from the Weixin client are not handled; the screen only closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		if (!(resp instanceof SendAuth.Resp)) {
			finish();
		} else if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			// A cancelled sign-in shows author_cancel, and every other error code shows
			// author_fail.
			Toast.makeText(getApplicationContext(), resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
					? R.string.author_cancel : R.string.author_fail, Toast.LENGTH_SHORT).show();
			finish();
		} else {
			final SendAuth.Resp auth = (SendAuth.Resp) resp;
			// The token exchange is a blocking HTTP call, so it runs off the main thread; signIn
			// shows Toasts and starts an activity, so it is posted back with runOnUiThread.
			new Thread() {
				@Override
				public void run() {
					final String reply = NetworkClient.httpGet(ServerUrls.weixinTokenUrl
							+ "?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + auth.code
							+ "&grant_type=authorization_code");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// auth.state holds the value sent along with the request, and signIn
							// reads it as a room id.
							signIn(reply, auth.state);
						}
					});
				}
			}.start();
		}
	}

	/** Stores the token service's reply as the Weixin login and lets LoadingActivity log in with it. */
	private void signIn(String reply, String state) {
		JSONObject token;
		try {
			token = new JSONObject(reply);
		} catch (Exception e) {
			// A reply that cannot be parsed becomes an empty object, so the check below fails and
			// author_fail shows instead of an exception escaping.
			token = new JSONObject();
		}
		String unionId = token.optString("unionid");
		String refreshToken = token.optString("refresh_token");
		// The union id and the refresh token must both be present; if either is missing, no login
		// is saved.
		if (TextUtils.isEmpty(unionId) || TextUtils.isEmpty(refreshToken)) {
			Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
		} else {
			LoginInfoStore store = LoginInfoStore.getInstance();
			store.setLoginType(5);
			store.saveThirdPartyLogin(5, unionId, refreshToken,
					System.currentTimeMillis() + token.optLong("expires_in") * 1000 + "");
			Intent intent = new Intent(getApplicationContext(), LoadingActivity.class);
			// A state that Utils.isNumeric accepts becomes the roomid extra ("42" gives 42); any
			// other state gives 0.
			intent.putExtra("roomid", Utils.isNumeric(state) ? Integer.parseInt(state) : 0);
			startActivity(intent);
		}
		// The screen finishes after failure and success alike.
		finish();
	}
}
