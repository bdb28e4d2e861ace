/*
 * Process-wide wrapper around the Weixin SDK API; getInstance keeps one instance, built with the
 * first Activity it is given. initApi must run before any share, since it creates the API and sets
 * status. The listener must be set before any check that can fail, because both checks call it.
 * Each share first passes checkAvailable (client installed and supported) and checkNotBusy (no
 * ShareImageTask running). Link shares then load the thumbnail through ShareImageTask, which calls
 * back into shareWebpage.
 */
package com.alsania.share.weixin;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.hailang.ui.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WeixinShare {

	public interface WeixinShareListener {

		void onStart2();

		void onFailure();

		void onBusy();
	}

	private static WeixinShare instance;

	private Activity activity;

	private IWXAPI api;

	private WeixinShareListener listener;
	/**
	 * -1 notReady-- 还没初始化 0 微信ready 1 微信客户端不存在 2 微信版本太低
	 */
	private int status = -1;

	/**
	 * The transaction id is the type prefix plus the current milliseconds, e.g. "img" at 123 ms
	 * gives img123. Two requests in the same millisecond get the same id.
	 */
	private String makeTransaction(String type) {
		return (type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis());
	}

	/**
	 * Later calls ignore their activity argument; use setActivity to change it.
	 */
	public static WeixinShare getInstance(Activity activity) {
		if (instance == null) {
			instance = new WeixinShare(activity);
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	/**
	 * 初始化微信接口并检查客户端状态。
	 */
	public void initApi(Activity activity) {
		// The API is created once and reused until release. It is built with the Activity passed
		// to this method, or with the stored one when null is passed.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(activity != null ? activity : this.activity, "YOUR_WEIXIN_APP_ID",
					false);
			api.registerApp("YOUR_WEIXIN_APP_ID");
		}
		if (this.api.isWXAppInstalled()) {
			if (api.isWXAppSupportAPI()) {
				status = 0;
			} else {
				status = 2;
			}
		} else {
			status = 1;
		}
	}

	private boolean checkAvailable() {
		boolean flag = false;
		// Status -1 (initApi not yet run) matches no case, so the share is dropped silently, with
		// no toast and no callback.
		switch (status) {
		case 0: // ok
			flag = true;

			break;
		case 1: // 微信客户端不存在
			Toast.makeText(activity, R.string.no_wx, Toast.LENGTH_SHORT).show();
			listener.onFailure();
			break;

		case 2: // 微信版本太低
			Toast.makeText(activity, R.string.wx_need_update,
					Toast.LENGTH_SHORT).show();
			listener.onFailure();
			break;

		}
		return flag;
	}

	private boolean checkNotBusy() {
		boolean flag = false;
		// busy true means no ShareImageTask is running, so the share may go ahead.
		if (ShareImageTask.busy == true) {
			flag = true;
		} else {
			listener.onBusy();
		}
		return flag;
	}

	public WeixinShare(Activity activity) {
		this.activity = activity;
	}

	/**
	 * After release, initApi creates and registers a new API, and the activity and listener must
	 * be set again.
	 */
	public void release() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
		activity = null;
		listener = null;
	}

	/** 分享网页 */
	public void shareWebpage(int scene, String title, String description,
			byte[] thumbData, String url) {
		if (checkAvailable()) {
			if (checkNotBusy()) {
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				WXMediaMessage msg = new WXMediaMessage();
				msg.title = title;
				msg.description = description;
				msg.mediaObject = webpage;
				msg.thumbData = thumbData;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = makeTransaction("lianjie");
				req.scene = scene;
				req.message = msg;
				api.sendReq(req);
			}

		}
	}

	/** 分享图片 */
	public void shareImage(int targetScene, String targetId, byte[] thumbImage,
			byte[] data) {
		// Exceptions while building or sending the image message are only logged, and the listener
		// is not told.
		if (checkAvailable()) {
			if (checkNotBusy()) {
				try {
					WXImageObject imgObj = new WXImageObject();
					imgObj.imageData = data;

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = imgObj;
					msg.thumbData = thumbImage;

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = makeTransaction("img");
					req.message = msg;
					req.scene = targetScene;
					api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void setListener(WeixinShareListener listener) {
		this.listener = listener;
	}

	public void shareLinkToFriend(String title, String description,
			String imgUrl, String linkUrl) {

		if (checkAvailable()) {
			if (checkNotBusy()) {
				// Scene 1 makes ShareImageTask call shareWebpage with scene 0 once the thumbnail
				// is loaded. No image URL is set, so only the thumbnail is downloaded.
				ShareImageTask imageTask = new ShareImageTask(activity);
				ShareRequest share = new ShareRequest();
				share.setScene(1);
				share.setDescription(description);
				share.setTitle(title);
				share.setUrl(linkUrl);
				share.setListener(listener);
				share.setThumbUrl(imgUrl);
				imageTask.execute(share);
				Log.i("WeixinFx", "fxLianjieToHaoyou+"+title+description+imgUrl+linkUrl);
			}
		}

	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void shareLinkToMoments(String title, String description,
			String imgUrl, String linkUrl) {

		if (checkAvailable()) {
			if (checkNotBusy()) {
				ShareImageTask imageTask = new ShareImageTask(activity);
				ShareRequest share = new ShareRequest();
				// Scene 3 ends in shareWebpage with scene 1.
				share.setScene(3);
				share.setDescription(description);
				share.setTitle(title);
				share.setUrl(linkUrl);
				share.setListener(listener);
				share.setThumbUrl(imgUrl);
				imageTask.execute(share);
				Log.i("WeixinFx", "fxLianjieToPenyouquan+"+title+description+imgUrl+linkUrl);
			}
		}
	}
}
