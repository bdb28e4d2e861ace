/*
 * Turns a deep-link string into an Intent. For a link starting with "showself", the scheme prefix
 * is cut off and the rest is split on "/". The first segment picks the target screen, and later
 * segments become extras. Any other input, including null or empty, yields a launcher intent for
 * LoadingActivity with new-task flags.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alsania.fragment.HotPhotoFragment;
import com.alsania.ui.CardActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.LoadingActivity;
import com.alsania.ui.NextActiActivity;
import com.alsania.ui.PKActivity;
import com.alsania.ui.PlayerActivity;
import com.alsania.ui.ProceedActiActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.RedPersonActivity;
import com.alsania.ui.StopedActiActivity;
import com.alsania.ui.account.LuckFragment;
import com.alsania.ui.account.NearbyUsersFragment;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.ui.family.MyFamilyActivity;
import com.alsania.ui.show.AudioShowActivity;

public class DeepLinkParser {

	/**
	 * Returns null when a showself link matches no branch. Integer.parseInt throws
	 * NumberFormatException on a non-numeric segment, and nothing here catches it.
	 */
	public static Intent buildIntent(String deeplink, Context context) {
		Intent intent = null;
		if (!TextUtils.isEmpty(deeplink) && deeplink.startsWith("showself")) {
			String realUrl = deeplink.substring("showself://".length());
			// String.split never returns null and drops trailing empty strings, so "getgold/"
			// yields the single element "getgold".
			String[] arrays = realUrl.split("/");
			if (arrays != null && arrays.length > 2 && "activity".equals(arrays[0])) {
				// The second segment is stored as the "aid" extra. The third selects the screen
				// (1, 2 or 3), and any other value leaves the intent with no component.
				int type = Integer.parseInt(arrays[1]);
				int aid = Integer.parseInt(arrays[2]);
				intent = new Intent();
				intent.putExtra("aid", type);

				switch (aid) {
					case 1:
						intent.setClass(context, NextActiActivity.class);
						break;
					case 2:
						intent.setClass(context, ProceedActiActivity.class);
						break;

					case 3:
						intent.setClass(context, StopedActiActivity.class);
						break;

					default:
						break;
				}

			} else if (arrays != null && arrays.length > 2 && "usercard".equals(arrays[0])) {
				int id = Integer.parseInt(arrays[1]);
				int tag = Integer.parseInt(arrays[2]);
				intent = new Intent(context, CardActivity.class);
				intent.putExtra("id", id);
				intent.putExtra("tab", tag);
			} else if (arrays != null && "getgold".equals(arrays[0])) {
				intent = new Intent();
				if (arrays.length == 1) {
					intent.setClass(context, ProductsActivity.class);
				} else if ("free".equals(arrays[1])) {
				}
			} else if (arrays != null && arrays.length > 1 && "family".equals(arrays[0])) {
				intent = new Intent();
				intent.setClass(context, MyFamilyActivity.class);
				intent.putExtra("family_id", arrays[1]);
			} else if (arrays != null && arrays.length > 2 && "actperson".equals(arrays[0])) {
				intent = new Intent();
				intent.setClass(context, ActvyPersonActivity.class);
				intent.putExtra("aid", arrays[1]);
				intent.putExtra("fuid", arrays[2]);
			} else if (arrays != null && arrays.length > 2 && "webview".equals(arrays[0])) {
				intent = new Intent();
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", arrays[1]);
				intent.putExtra("url", arrays[2]);
			} else if (arrays != null && arrays.length > 1 && "browser".equals(arrays[0])) {
				// Only the second segment is used, so a link such as "browser/host/path" passes
				// just "host".
				String url = arrays[1];
				if (!url.startsWith("http:")) {
						url = "http://" + Utils.formatUrl(url);
				}
				Uri uri = Uri.parse(url);
				intent = new Intent(Intent.ACTION_VIEW, uri);
			} else if (arrays != null && arrays.length > 1 && "liveshow".endsWith(arrays[0])) {
				int id = Integer.parseInt(arrays[1]);
				intent = new Intent();
				intent.setClass(context, AudioShowActivity.class);
				intent.putExtra("roomid", id);
			} else if (arrays != null && arrays.length > 2 && "newvideo".equals(arrays[0])) {
				int videoId = Integer.parseInt(arrays[1]);
				int uid = Integer.parseInt(arrays[2]);
				intent = new Intent();;
				intent.setClass(context, PlayerActivity.class);
				intent.putExtra("videoId", videoId);
				intent.putExtra("userId", uid);
				intent.putExtra("currentType", 5);
			} else if(arrays != null && arrays.length > 1 && "hotshow".equals(arrays[0])) {
				intent = new Intent();
				intent.setClass(context, FragmentContainerActivity.class);
				intent.putExtra("className", HotPhotoFragment.class.getName());
			} else if (arrays != null && "fate".equals(arrays[0])) {
				intent = new Intent();
				intent.setClass(context, FindActivity.class);
				intent.putExtra("className", LuckFragment.class.getName());
				intent.putExtra("title", "今日缘分");
			}else if(arrays!=null&&"nearby".equals(arrays[0])){
				intent = new Intent();
				intent.setClass(context, FindActivity.class);
				intent.putExtra("className", NearbyUsersFragment.class.getName());
				intent.putExtra("title", "附近");
			} else if(arrays!=null&&"roadshow".equals(arrays[0])){
				intent = new Intent();
				intent.setClass(context, RedPersonActivity.class);
				intent.putExtra("title", "红人馆");
			} else if(arrays!=null&&"pk".equals(arrays[0])){
				intent = new Intent();
				intent.setClass(context, PKActivity.class);
			}

		} else {
			intent = new Intent();
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK allows the intent to be started from a non-activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			intent.setClass(context, LoadingActivity.class);
		}
		return intent;

	}
}
