package com.alsania.share;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传照片
 */
public class QzonePhotoUploader {

	/** Base of the QQ open API; a setting, so a run or test can point it at this machine. */
	public static String API_BASE_URL = "https://graph.qq.com/";

	/**
	 * Uploads on a new thread, so the listener's callbacks run off the main thread.
	 */
	public static void uploadPhoto(final String mAccessToken, final File photo,
			final String mOpenId, final String app_id,
			final ShareListener response) {
		new Thread() {
			@Override
			public void run() {

				String url = API_BASE_URL + "t/add_pic_t";
				String string = HttpUploader.uploadFile(url, photo, mAccessToken, mOpenId, app_id);
				int ret = -1;
				// ret stays -1 if the reply is null, empty, not JSON, or has no "ret" field.
				if (string != null && !"".equals(string)) {
					try {
						JSONObject jsonObject = new JSONObject(string);
						ret = jsonObject.getInt("ret");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Only ret 0 counts as success. Any other value goes to onFailure.
				if (ret == 0) {
					response.onSuccess();
				} else {
					response.onFailure(ret);
				}
			}
		}.start();
	}
}
