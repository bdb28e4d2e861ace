/*
 * Builds a Qzone share bundle from a fixed title and site label, the caller's summary, the
 * download URL as target and a one-element image list. It then hands the bundle to the Tencent SDK
 * on a new background thread, and the result arrives through the given IUiListener.
 */
package com.alsania.share;

import android.app.Activity;
import android.os.Bundle;

import com.alsania.utils.ProfileConstants;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QzoneShare {
		public static void shareToQzone(final Activity activity,final Tencent tencent,String imageUrl,String summary,IUiListener iListener) {
			final Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", "星河分享");
			bundle.putString("summary", summary);
			bundle.putString("targetUrl",
					ProfileConstants.downloadUrl);
			bundle.putString("site",
					"来自星河");
			ArrayList<String> array = new ArrayList<String>();
			array.add(imageUrl);
			bundle.putStringArrayList("imageUrl", array);
			
			new Thread(new Runnable() {

				@Override
				public void run() {
					tencent.shareToQzone(activity, bundle,iListener);
				}
			}).start();
		}
}
