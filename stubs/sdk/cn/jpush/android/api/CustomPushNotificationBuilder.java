// Stand-in for the JPush SDK (cn.jpush.android.api.CustomPushNotificationBuilder): the layout and
// flags pushed notifications are shown with.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

	public int statusBarDrawable;
	public int layoutIconDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	/**
	 * Keeps none of the layout ids, which the SDK uses to lay out the notifications it shows.
	 */
	public CustomPushNotificationBuilder(Context context, int layoutId, int iconViewId,
			int titleViewId, int contentViewId) {
	}
}
