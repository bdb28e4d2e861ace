/*
 * Downloads the image bytes and a thumbnail for one ShareRequest off the UI thread. Then, on the
 * UI thread, it dismisses the progress dialog and passes both to WeixinShare according to the
 * request's scene code. The static busy flag is shared with WeixinShare: it is false while a task
 * runs and true once the task ends or a download fails, and WeixinShare turns shares away while it
 * is false. doInBackground stores the request in a field that downloadBytes and onPostExecute read
 * later.
 */
package com.alsania.share.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alsania.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ShareImageTask extends AsyncTask<ShareRequest, Void, Void> {

	private byte[] imageData;

	private byte[] thumbData;

	public static boolean busy = true;// 无任务可执行
	private ShareRequest request;
	private Activity activity;

	public ShareImageTask(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Decodes the image at half resolution (inSampleSize 2), scales it to 150x150 and compresses
	 * it as JPEG at quality 70. Any failure is only logged and leaves thumbData unset, so
	 * onPostExecute sends nothing.
	 */
	private void loadThumbnail(String thumbnailUrl) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 2;
			Bitmap bmp = BitmapFactory.decodeStream(new URL(thumbnailUrl)
					.openStream(), null, options);
			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			if (bmp != null) {
				bmp.recycle();
			}
			ByteArrayOutputStream output = new ByteArrayOutputStream();

			thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 70, output);

			if (thumbBitmap != null) {
				thumbBitmap.recycle();
			}

			thumbData = output.toByteArray();

			output.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Buffers the whole response body in 1024-byte chunks. Returns null for an empty URL or any
	 * caught error; on those errors it also reports onFailure and marks the task idle.
	 */
	private byte[] downloadBytes(String url) {
		byte[] b = null;
		if (!TextUtils.isEmpty(url)) {
			HttpClient client = new DefaultHttpClient();

			final HttpGet getRequest = new HttpGet(url.trim());

			try {
				HttpResponse response = client.execute(getRequest);
				final int statusCode = response.getStatusLine()
						.getStatusCode();
				ByteArrayOutputStream baos = null;
				if (statusCode == HttpStatus.SC_OK) {
					final HttpEntity entity = response.getEntity();

					InputStream inputStream = null;

					inputStream = entity.getContent();

					baos = new ByteArrayOutputStream();
					byte[] tempBytes = new byte[1024];

					int len = 0;
					while ((len = inputStream.read(tempBytes, 0, 1024)) > 0) {
						baos.write(tempBytes, 0, len);
					}
					inputStream.close();
				}
				// 非200时baos为null，抛出的NullPointerException按失败处理
				b = baos.toByteArray();
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				request.getListener().onFailure();
				busy = true;
			} catch (IOException e1) {
				e1.printStackTrace();
				request.getListener().onFailure();
				busy = true;
			} catch (NullPointerException e) {
				e.printStackTrace();
				request.getListener().onFailure();
				busy = true;
			}
		}
		return b;
	}

	@Override
	protected Void doInBackground(ShareRequest... params) {

		busy = false;
		request = params[0];
		request.getListener().onStart2();
		// 加载imageData
		imageData = downloadBytes(request.getImageUrl());

		// 获得thumbData
		loadThumbnail(request.getThumbUrl());

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		Utils.dismissProgressDialog(activity);
		// The flag must be reset to idle before calling WeixinShare; otherwise its checkNotBusy
		// would see a running task and report onBusy instead of sending.
		busy = true;
		try {
			if (thumbData != null) {
				// Scenes 0 and 2 send an image, and scenes 1 and 3 send a webpage. The first
				// argument is 0 for scenes 0 and 1 and 1 for scenes 2 and 3, and it is passed on
				// as the message scene.
				switch (request.getScene()) {
				case 0:
					WeixinShare.getInstance(activity).shareImage(0,
							request.getImageUrl(), thumbData, imageData);
					break;
				case 1:
					WeixinShare.getInstance(activity).shareWebpage(0,
							request.getTitle(), request.getDescription(),
							thumbData, request.getUrl());
					break;
				case 2:
					WeixinShare.getInstance(activity).shareImage(1,
							request.getImageUrl(), thumbData, imageData);
					break;

				case 3:
					WeixinShare.getInstance(activity).shareWebpage(1,
							request.getTitle(), request.getDescription(),
							thumbData, request.getUrl());
					break;
				default:
					break;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			busy = true;
		}

	}

}
