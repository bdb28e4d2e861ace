/*
 * Runs on the IntentService worker thread. It reads the app name and download URL from the intent,
 * lets UpdateFiles set up the target file, streams the package into it over HttpURLConnection and
 * then starts the package installer on it. Every failure, from missing storage or URL to a non-200
 * status or an exception during the copy, ends in the same toast, posted to the main thread.
 */
package com.alsania.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.hailang.ui.R;
import com.alsania.show.update.UpdateFiles;
import com.alsania.utils.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app package from "Key_Down_Url" into UpdateFiles' apk file (named after
 * "Key_App_Name") and opens the installer when it is complete.
 */
public class UpdateService extends IntentService {

	/** Created with the service, so toasts are posted to the main thread. */
	private Handler handler = new Handler();

	public UpdateService() {
		super("update_service");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String appName = intent.getStringExtra("Key_App_Name");
		String downUrl = intent.getStringExtra("Key_Down_Url");
		// Must run before storageReady and apkFile are read below.
		UpdateFiles.prepare(appName);
		if (!UpdateFiles.storageReady || downUrl == null) {
			showToast(R.string.download_update_fail);
			return;
		}
		if (download(downUrl)) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(UpdateFiles.apkFile), "application/vnd.android.package-archive");
			// A Service has no task of its own, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} else {
			showToast(R.string.download_update_fail);
		}
	}

	private boolean download(String downUrl) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(downUrl).openConnection();
			// Gives up after 10 s without a connection or 20 s without data; either timeout
			// throws, and download then returns false.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = connection.getInputStream();
			// false truncates the file, so a package left from an earlier download is overwritten
			// rather than appended to.
			OutputStream out = new FileOutputStream(UpdateFiles.apkFile, false);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showToast(final int resId) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Utils.showToast(getApplicationContext(), resId);
			}
		});
	}
}
