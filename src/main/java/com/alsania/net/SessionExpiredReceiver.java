/*
 * Handles the session-expired broadcast by clearing the client's session, stored login data, badge
 * counts and WebView cookies, then opening a sign-in or loading screen and stopping
 * ShowselfService. Extras steer it: message shows a toast, rapid_sign skips the login-state reset,
 * error_session picks that reset's argument, and roomid and skip_to_page shape the launch intent.
 * Calling ShowSelfApp.setLoggedIn(true) after the cleanup makes later broadcasts return early
 * while that flag stays true.
 */
package com.alsania.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.alsania.model.BadgeCounter;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.ui.login.LoginListActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.FoxManager;

public class SessionExpiredReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!"HAIXIU_SESSION_EXPIRED_ACTION".equalsIgnoreCase(intent.getAction())
				|| ShowSelfApp.isLoggedIn())
			return;
		Bundle extras = intent.getExtras();
		try {
			ApiClient.getInstance().session = null;
			if (extras != null && extras.containsKey("message")) {
				if (!ShowSelfApp.isLoggedIn()) {
					Utils.showToast(context, extras.getString("message"));
				}

			}
			if (FoxManager.peekInstance() != null)
				FoxManager.peekInstance().hideFox();
			AppPrefs.clearLoginInfo(context);
			// With rapid_sign present neither reset runs; otherwise error_session selects
			// resetLoginState(false) and its absence selects resetLoginState(true).
			if(extras == null || !extras.containsKey("rapid_sign")){
				if(extras != null && extras.containsKey("error_session")){
					LoginInfoStore.getInstance().resetLoginState(false);
				}else{
					LoginInfoStore.getInstance().resetLoginState(true);
				}
			}
			BadgeCounter.getInstance().clear();

			// CookieSyncManager.createInstance has to run before CookieManager is used on older
			// Android releases, and removeAllCookie drops every WebView cookie, not only this
			// server's.
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		} catch (Exception e) {
			e.printStackTrace();
		}
		ShowSelfApp.setLoggedIn(true);
		try {
			if (Utils.isNetworkAvailable(context)) {
				int roomid = 0;
				Intent loginIntent = new Intent();
				loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				roomid = extras != null ? extras.getInt("roomid", 0) : 0;
				// A roomid of 0 from the extras falls back to the room of the open
				// AudioShowActivity, which is also flagged with needLogin.
				if (roomid == 0
						&& ShowSelfApp.getInstance().getCurrentActivity() instanceof AudioShowActivity) {
					AudioShowActivity activity = (AudioShowActivity) ShowSelfApp
							.getInstance().getCurrentActivity();
					roomid = activity.getRoomId();
					activity.needLogin = true;
				}
				loginIntent.putExtra("roomid", roomid);
				if (extras != null && extras.containsKey("skip_to_page")) {
					int isSkip = extras.getInt("skip_to_page");
					// 1:跳转到登录页 2:跳转到加载页
					if (isSkip == 2) {
						loginIntent.setClass(context,LoadingActivity.class);
					} else if (isSkip == 1) {
						loginIntent.setClass(context, LoginListActivity.class);
					}
				} else {
					loginIntent.setClass(context, LoginListActivity.class);
				}

				context.startActivity(loginIntent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/**应用退出登录，主动停掉service进程*/
		Intent sintent=new Intent(context,ShowselfService.class);
		context.stopService(sintent);

	}
}
