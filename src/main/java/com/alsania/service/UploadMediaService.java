/*
 * Keeps the in-memory list of the user's upload records in step with MediaDatabase and runs at
 * most one upload at a time. onStartCommand changes the list for each action. startNext picks the
 * first record in state 4, marks it 3, remembers its path in uploadingPath and sends request 10096
 * through RequestDispatcher with the service's handler. The reply reaches onUploadResult on that
 * handler, which settles the record, starts sharing and calls startNext again, so the queue drains
 * one record after another. All list changes, progress updates included, happen on the handler's
 * thread.
 */
package com.alsania.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.dreamwin.upload.VideoInfo;
import com.alsania.database.MediaDatabase;
import com.alsania.model.MediaInfo;
import com.alsania.model.MediaRecord;
import com.alsania.net.ApiEndpoints;
import com.alsania.net.NetworkClient;
import com.alsania.oauth.OAuthException;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Upload queue of the signed-in user's recorded videos. Records are kept in MediaDatabase and
 * uploaded one at a time with request 10096. States: 1 done, 2 paused or failed, 3 uploading,
 * 4 waiting. Every change is broadcast with the whole list as the "bundle" extra, which
 * MediaUploadManage shows; so is the uploaded size (in KB, as the size is) while the video goes out.
 *
 * Actions: none (app start: resume waiting uploads), "com.alsania.upload.VIDEO" (queue the
 * "videoInfo" record, shared afterwards to "shareTo"), "dao_modification" (send the list),
 * "upload_pause" / "upload_continue" / "upload_delete" ("media_info"), "clear_media_task" (drop
 * all of the user's records) and "clear_media_task_complete" (drop the finished ones).
 */
public class UploadMediaService extends Service {

	private MediaDatabase database;
	private ArrayList<MediaRecord> records = new ArrayList<MediaRecord>();
	/** Share targets of queued records, by media path. */
	private HashMap<String, ArrayList<Integer>> shareTargets = new HashMap<String, ArrayList<Integer>>();
	/** Media path of the record being uploaded; null while idle. */
	private String uploadingPath;

	/**
	 * Created along with the service; each message arriving here carries the result map of the
	 * running upload in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			onUploadResult(msg.obj);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		database = MediaDatabase.getInstance(getApplicationContext());
		// A static hook on NetworkClient, so only one listener exists per process; onDestroy
		// clears it again.
		NetworkClient.uploadProgressListener = new NetworkClient.UploadProgressListener() {
			@Override
			public void onProgress(final File file, final long sent) {
				// Posting to the handler keeps the lookup and the size change on the thread that
				// owns records.
				handler.post(new Runnable() {
					@Override
					public void run() {
						MediaRecord record = findByPath(file.getPath());
						if (record != null) {
							// Converts bytes to KB by integer division: 3,000,000 bytes sent shows
							// as 2929.
							record.setUploadSize(sent / 1024);
							broadcast("com.haixiu.action_refresh_progress");
						}
					}
				});
			}
		};
	}

	@Override
	public void onDestroy() {
		NetworkClient.uploadProgressListener = null;
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent != null ? intent.getAction() : null;
		int userId = AppPrefs.getUserInfo(this).getUserId();
		if (action == null) {
			records = database.getVideosByUser(userId);
			for (MediaRecord record : records) {
				// After a restart, a record left in state 3 is not really running unless it is the
				// one uploadingPath names. It goes back to waiting so that startNext can pick it
				// up.
				if (record.getState() == 3 && (uploadingPath == null || !uploadingPath.equals(record.getMediaPath()))) {
					setState(record, 4);
				}
			}
			startNext();
		} else if (action.equals("com.alsania.upload.VIDEO")) {
			MediaRecord record = (MediaRecord) intent.getSerializableExtra("videoInfo");
			if (record != null) {
				if (intent.hasExtra("shareTo")) {
					shareTargets.put(record.getMediaPath(), (ArrayList<Integer>) intent.getSerializableExtra("shareTo"));
				}
				// Put at the front of the list, so startNext, which takes the first waiting
				// record, picks it before older waiting ones.
				record.setState(4);
				database.insertMedia(record, new VideoInfo());
				records.add(0, record);
				broadcast("com.haixiu.action_status");
				startNext();
			}
		} else if (action.equals("dao_modification")) {
			records = database.getVideosByUser(userId);
			broadcast("dao_modification_broadcast_haixiu");
		} else if (action.equals("upload_pause")) {
			MediaRecord record = find((MediaRecord) intent.getSerializableExtra("media_info"));
			if (record != null) {
				// Only the state changes; a request already sent for this record keeps running,
				// and onUploadResult will set its final state.
				setState(record, 2);
				broadcast("com.haixiu.action_status");
			}
		} else if (action.equals("upload_continue")) {
			MediaRecord record = find((MediaRecord) intent.getSerializableExtra("media_info"));
			if (record != null) {
				setState(record, 4);
				broadcast("com.haixiu.action_status");
				startNext();
			}
		} else if (action.equals("upload_delete")) {
			// The caller deletes the database row and broadcasts the new list itself.
			MediaRecord record = find((MediaRecord) intent.getSerializableExtra("media_info"));
			if (record != null) {
				records.remove(record);
				shareTargets.remove(record.getMediaPath());
			}
		} else if (action.equals("clear_media_task")) {
			// Clears the database too, unlike the delete actions where the caller has already done
			// that.
			records.clear();
			shareTargets.clear();
			database.deleteAllByUser(userId);
		} else if (action.equals("clear_media_task_complete")) {
			// The caller has already deleted the finished rows from the database.
			Iterator<MediaRecord> iterator = records.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getState() == 1) {
					iterator.remove();
				}
			}
		}
		// Not restarted if killed; the next start with no action reloads the list and resumes
		// waiting uploads.
		return START_NOT_STICKY;
	}

	private MediaRecord find(MediaRecord media) {
		return media != null ? findByPath(media.getMediaPath()) : null;
	}

	private MediaRecord findByPath(String path) {
		for (MediaRecord record : records) {
			if (record.getMediaPath() != null && record.getMediaPath().equals(path)) {
				return record;
			}
		}
		return null;
	}

	private void setState(MediaRecord record, int state) {
		record.setState(state);
		database.updateMedia(record);
	}

	private void broadcast(String action) {
		Intent intent = new Intent(action);
		intent.putExtra("bundle", records);
		sendBroadcast(intent);
	}

	/** Starts the first waiting record unless an upload is running. */
	private void startNext() {
		// Keeps uploads strictly one at a time; onUploadResult clears uploadingPath before it
		// calls here.
		if (uploadingPath != null) {
			return;
		}
		for (MediaRecord record : records) {
			if (record.getState() == 4) {
				uploadingPath = record.getMediaPath();
				setState(record, 3);
				broadcast("com.haixiu.action_status");
				HashMap<Object, Object> params = new HashMap<Object, Object>();
				params.put("aid", 0);
				params.put("tags", record.getTag());
				params.put("note", record.getVideoDescribe());
				params.put("mediopath", record.getMediaPath());
				params.put("duration", record.getMediaTime());
				params.put("imagePath", record.getImagePath());
				RequestDispatcher.dispatchRequestWithHandler(new ServiceRequest(10096, params), this, handler);
				return;
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void onUploadResult(Object result) {
		// The record is looked up before uploadingPath is cleared; if it was deleted in the
		// meantime, only the queue moves on.
		MediaRecord record = findByPath(uploadingPath);
		uploadingPath = null;
		HashMap<Object, Object> map = (HashMap<Object, Object>) result;
		if (record != null) {
			if (map != null && (Integer) map.get(ApiEndpoints.statusCodeKey) == ApiEndpoints.successCode) {
				// Shows the upload at full size even if the last progress report was lower.
				record.setUploadSize(record.getSize());
				setState(record, 1);
				broadcast("com.haixiu.action_finish");
				sendBroadcast(new Intent("com.haixiu.updata"));
				share(record, (MediaInfo) map.get("MediaInfo"));
			} else {
				setState(record, 2);
				broadcast("com.haixiu.action_exception");
				if (map != null) {
					Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
				}
			}
		}
		startNext();
	}

	/** Shares an uploaded video to the targets chosen when it was queued: 1 QZone, 2 QQ Weibo, 5 Sina Weibo. */
	private void share(MediaRecord record, MediaInfo mediaInfo) {
		// Removing the targets means each record is shared at most once, while a failed upload
		// keeps its targets for a later retry.
		ArrayList<Integer> targets = shareTargets.remove(record.getMediaPath());
		if (targets == null || targets.isEmpty()) {
			return;
		}
		ShareManager shareManager = new ShareManager(this, new ShareManager.ShareListener() {
			@Override
			public void onShareSuccess(String msg, Integer type) {
				Utils.showToast(getApplicationContext(), msg);
			}

			@Override
			public void onShareError(String msg, Integer type) {
				Utils.showToast(getApplicationContext(), msg);
			}
		}, record.getVideoDescribe());
		for (int target : targets) {
			switch (target) {
			case 1:
				// QZone gets the video URL from the upload reply, so it is skipped when the reply
				// has no MediaInfo; the two Weibo targets use the local image path. For example,
				// shareTo [1, 5] with a reply lacking MediaInfo shares only to Sina Weibo.
				if (mediaInfo != null) {
					shareManager.shareToQqZone(mediaInfo.getVideoUrl());
				}
				break;
			case 2:
				shareManager.shareToQqWeibo(record.getImagePath());
				break;
			case 5:
				try {
					// Caught here so that a failed Sina Weibo share stops neither this loop nor
					// the startNext call in onUploadResult.
					shareManager.shareToSinaWeibo(record.getImagePath());
				} catch (OAuthException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
}
