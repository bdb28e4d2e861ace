/*
 * Starts ShowselfService for any broadcast it receives, but only when a stored user with a nonzero
 * id exists, so nothing starts without a saved account.
 */
package com.alsania.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alsania.model.UserInfo;
import com.alsania.utils.AppPrefs;

public class ShowSelfReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		UserInfo userInfo = AppPrefs.getUserInfo(context);
		if (userInfo == null || userInfo.getUserId() == 0) {
			return;
		}
		Intent serviceIntent = new Intent();
		serviceIntent.setClass(context, ShowselfService.class);
		context.startService(serviceIntent);
	}
}
