/*
 * Downloads an animation resource bundle over HTTP into the app cache, unpacks it into a directory
 * named after the resource key, then scans that directory for a .png, .plist and .ExportJson file
 * and passes their paths to a listener as a JSON object. start() either reads an already unpacked
 * directory or launches a DownloadTask. The task's onPostExecute runs loadAnimation(), which
 * downloads again, up to three more times, while a required file is missing. The static
 * pendingUrls list is shared by every loader, so start() skips the download for a key that is
 * already listed.
 */
package com.alsania.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.alsania.ui.ShowSelfApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class AnimResLoader {

	/**
	 * Computed once when the class loads, so ShowSelfApp.getInstance() must already return the
	 * application by then.
	 */
	private static final String animCacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "animres";
	/**
	 * Keys are added in doInBackground and removed in onDownloaded on the main thread.
	 */
	private static ArrayList<String> pendingUrls = new ArrayList<String>();
	/**
	 * Counts only downloads started from loadAnimation(); the first download from start() is not
	 * counted, so at most four downloads run per loader.
	 */
	private int retryCount = 0;
	private String resourceKey;// 动画资源key
	private AnimResListener callback;
	private int requestId;
	private String nickname;
	private String eventType;
	private String newLevel;

	/**
	 * Only prepares the cache root and stores the values; nothing is fetched until start() is
	 * called.
	 */
	public AnimResLoader(String key, AnimResListener listener, int requestId, String nickname, String newlevel, String eventType) {
		File cacheDir = new File(animCacheDir);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		this.resourceKey = key;
		this.callback = listener;
		this.requestId = requestId;
		this.nickname = nickname;
		this.eventType = eventType;
		this.newLevel = newlevel;
	}

	private class DownloadTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			// Both start() and the retry path pass resourceKey, so the URL and the key are the
			// same string.
			String uri = params[0];
			pendingUrls.add(uri);
			InputStream in = null;
			try {
				URL url = new URL(uri);
				HttpURLConnection connection = (HttpURLConnection)url.openConnection();
				connection.setDoInput(true);
				connection.setConnectTimeout(5000);
				connection.setReadTimeout(5000);
				connection.connect();
				in = connection.getInputStream();

				// The body is written under a temp name first, so an interrupted copy never sits
				// under the .res name that extractZip reads.
				File tempFile = new File(animCacheDir + File.separator + FileNameUtils.getFileName(uri) + "temp.restemp");
				if (tempFile.exists()) {
					tempFile.delete();
				}
				StreamUtil.copyToFile(in, tempFile);// 写入到temp文件
				// When the download yields no bytes, nothing is extracted, and loadAnimation()
				// then finds no directory and returns without calling the listener.
				if (tempFile.exists() && tempFile.length() > 0) {
					// 以文件名为key命名文件路径
					File f = new File(animCacheDir + File.separator + FileNameUtils.getFileName(resourceKey) + ".res");
					if (f.exists()) {
						f.delete();
					}
					tempFile.renameTo(f);// 修改文件名
					// This delete only has an effect if renameTo did not move the file.
					tempFile.delete();
					extractZip(f);// 解压ZIP文件
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The URI is returned even after an exception, so onDownloaded always clears the
			// pending entry and checks the files again.
			return uri;
		}

		@Override
		protected void onPostExecute(String result) {
			onDownloaded(result);
		}

		protected void onDownloaded(String key) {
			pendingUrls.remove(key);
			loadAnimation();
		}
	}

	/**
	 *
	 * 方法名：extractZip 功能描述：解压资源包，并删除文中zip文件 input：zipFile - 解压的目标文件
	 **/
	private void extractZip(File zipFile) {
		try {
			ZipFile zFile = new ZipFile(zipFile);
			@SuppressWarnings("unchecked")
			Enumeration<ZipEntry> ens = (Enumeration<ZipEntry>) zFile.entries();
			// Strips the extension from the last dot. For example, ".../animres/abc.res" becomes
			// ".../animres/abc", which is the same directory that start() and loadAnimation() look
			// for.
			String cacheDirName = zipFile.getAbsolutePath().substring(0, zipFile.getAbsolutePath().lastIndexOf(".")); // 目标文件路径
			File cacheDir = new File(cacheDirName);
			cacheDir.mkdirs();
			while (ens.hasMoreElements()) {
				ZipEntry mZipEntry = ens.nextElement();
				if (mZipEntry.isDirectory()) {// 遇到文件夹去创建
					String dirstr = cacheDirName + File.separator + mZipEntry.getName();
					File f = new File(dirstr);
					// Skips directory entries whose canonical path falls outside the target, such
					// as names containing "../".
					if (!isInsideDir(cacheDir, f)) {
						continue;
					}
					// mkdir creates only the last level, so this entry's parent must already
					// exist.
					f.mkdir();
					continue;
				} else {
					File targetFile = new File(cacheDir, mZipEntry.getName());
					if (!isInsideDir(cacheDir, targetFile)) {
						continue;
					}
					InputStream in = zFile.getInputStream(mZipEntry);
					if (targetFile.exists()) {
						targetFile.delete();//除内容避免错误
					}
					StreamUtil.copyToFile(in, targetFile);
				}
			}
			zFile.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The bundle is deleted whether or not extraction succeeded.
		zipFile.delete();//删除资源包文件
	}

	private static boolean isInsideDir(File baseDir, File file) throws IOException {
		// The trailing separator stops a sibling such as ".../abc2/x" from matching the base
		// ".../abc".
		String basePath = baseDir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(basePath);
	}

	/**
	 * Only top-level files supply png, plist and json. A subdirectory contributes only its
	 * .ExportJson, as subname and subjson. Empty files are ignored, and a later match replaces an
	 * earlier one.
	 */
	private void loadAnimation(){
		String pngPath = null;
		String plistPath = null;
		String jsonPath = null;
		String config_name = null;
		String subjson = null;
		String subname = null;
		String resKey = FileNameUtils.getFileName(resourceKey);
		File rootDir = new File(animCacheDir + File.separator + resKey);
		if (!rootDir.exists() || !rootDir.isDirectory()) {
			return;
		}
		File[] dirs = rootDir.listFiles();
		for (File dir : dirs) {
			if(dir.isDirectory()) {
				for (File file : dir.listFiles()) {
					if (file.length() > 0 && file.getName().endsWith(".ExportJson")) {
						subname = file.getName();
						subjson = file.getAbsolutePath();
					}
				}
				continue;
			}
			if (dir.length() <= 0) {
				continue;
			}
			if (dir.getName().endsWith(".ExportJson")) {
				String name = dir.getName();
				// For example, "hero.ExportJson" gives the config name "hero".
				config_name = name.substring(0, name.lastIndexOf("."));
				jsonPath = dir.getAbsolutePath();
			}
			else if (dir.getName().endsWith(".png")) {
				pngPath = dir.getAbsolutePath();
			} else if (dir.getName().endsWith(".plist")) {
				plistPath = dir.getAbsolutePath();
			}
		}
		// subname and subjson may stay null. Only the four required values trigger a new download,
		// and after three retries the listener is never called.
		if (TextUtils.isEmpty(pngPath) || TextUtils.isEmpty(plistPath) || TextUtils.isEmpty(jsonPath) || TextUtils.isEmpty(config_name)) {
			if (retryCount < 3) {
				retryCount ++;
				new DownloadTask().execute(resourceKey);
			}
		} else {
			JSONObject json = new JSONObject();
			try {
				json.put("png", pngPath);
				json.put("plist", plistPath);
				json.put("json", jsonPath);
				json.put("name", config_name);
				// org.json drops a key whose value is null, so a missing sub-animation leaves
				// these keys out entirely.
				json.put("subname", subname);
				json.put("subjson", subjson);
				json.put("nickname", nickname);
				json.put("newlevel", newLevel);
				json.put("eventtype", eventType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onAnimReady(json, requestId);
		}
	}

	/**
	 * If the directory already exists, the listener is called straight away on the caller's
	 * thread. If the key is already pending, this loader does nothing and its own listener is not
	 * called.
	 */
	public void start() {
		String key = FileNameUtils.getFileName(resourceKey);
		File rootDir = new File(animCacheDir + File.separator + key);
		if (!rootDir.exists()) {//尚未下载资源
			if (!pendingUrls.contains(resourceKey)) {
				new DownloadTask().execute(resourceKey);
			}
		} else {
			loadAnimation();
		}
	}

	public interface AnimResListener {
		void onAnimReady(JSONObject resPath, int requestId);
	}

}
