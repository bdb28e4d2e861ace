/*
 * Lists the user's media upload tasks and lets them be swiped away or cleared in bulk. The screen
 * starts with no data: init empties mediaList and asks UploadMediaService for it, and the
 * registered UploadStatusReceiver takes the list from each broadcast. For the database-change
 * action it rebuilds the adapter through handler message 1, and for the other actions it pushes
 * the list into the existing adapter. Swipe deletion and both clear options change mediaList
 * locally, notify UploadMediaService with an action Intent and send a status broadcast carrying
 * the new list. isForeground is a static flag set in onResume and cleared in onPause.
 */
package com.alsania.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.nhaarman.listviewanimations.itemmanipulation.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.hailang.ui.R;
import com.alsania.adapter.UploadAdapter;
import com.alsania.database.MediaDatabase;
import com.alsania.model.MediaRecord;
import com.alsania.model.UserInfo;
import com.alsania.service.UploadMediaService;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaUploadManage extends BaseActivity
		implements View.OnClickListener, OnDismissCallback, ContextualUndoAdapter.DeleteItemCallback {
	private MediaDatabase uploadManager;
	private Button navLeftButton;
	private Button navRightButton;
	private TextView titleView;
	private ListView listView;
	/**
	 * Set to null once unregistered; the clear-all option and onDestroy both check this before
	 * unregistering, because unregistering the same receiver twice throws.
	 */
	private UploadStatusReceiver statusReceiver;
	/**
	 * The receiver reassigns this field rather than filling it, so the adapter must be re-pointed
	 * with setMediaList after each replacement.
	 */
	private ArrayList<MediaRecord> mediaList = new ArrayList<MediaRecord>();
	private UploadAdapter uploadAdapter;
	private MediaRecord mediaInfo;
	private ArrayList<Integer> shareIds;
	private boolean hasPendingUpload = false;
	/**
	 * Static, so other classes can read whether this screen is between onResume and onPause.
	 */
	public static boolean isForeground;
	private UserInfo userInfo;

	private void setupAdapter() {
		// Wraps uploadAdapter for swipe-to-delete with undo: a swiped row shows the undo view,
		// whose tv_upload_undo brings it back; otherwise the delete callback routes to
		// deleteItem. A new wrapper is built each time message 1 arrives.
		ContextualUndoAdapter adapter = new ContextualUndoAdapter(uploadAdapter, R.layout.media_manage_undoview,
				R.id.tv_upload_undo, this);
		adapter.setAbsListView(listView);
		listView.setAdapter(adapter);
	}

	/**
	 * Handles the clear dialog's three buttons and cancels the dialog after every choice, the
	 * cancel button included.
	 */
	private class ClearOptionListener implements OnClickListener {
		private BaseDialog dialog;

		public ClearOptionListener(BaseDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_women:
				// Removal goes through the iterator, since removing from the list inside the loop
				// would throw ConcurrentModificationException; only records with state 1 are
				// dropped.
				Iterator<MediaRecord> iterator = mediaList.iterator();
				while (iterator.hasNext()) {
					MediaRecord uploadInfo = iterator.next();
					if (uploadInfo.getState() == 1) {
						iterator.remove();
					}
				}
				// The database side then runs deleteCompletedByUser for the logged-in user's id,
				// and the service receives the records that remain.
				MediaDatabase.getInstance(MediaUploadManage.this).deleteCompletedByUser(userInfo.getUserId());
				Intent intent = new Intent(MediaUploadManage.this, UploadMediaService.class);
				intent.setAction("clear_media_task_complete");
				intent.putExtra("bundle", mediaList);
				startService(intent);
				uploadAdapter.notifyDataSetChanged();

				Intent intentStatus = new Intent();
				intentStatus.setAction("com.haixiu.action_status");
				intentStatus.putExtra("bundle", mediaList);
				sendBroadcast(intentStatus);
				break;
			case R.id.bt_men:
				// The service Intent is given the list before mediaList.clear() runs below.
				Intent serviceIntent = new Intent(MediaUploadManage.this, UploadMediaService.class);
				serviceIntent.setAction("clear_media_task");
				serviceIntent.putExtra("bundle", mediaList);
				startService(serviceIntent);
				mediaList.clear();
				uploadAdapter.notifyDataSetChanged();

				Intent intentClear = new Intent();
				intentClear.setAction("com.haixiu.action_status");
				intentClear.putExtra("bundle", mediaList);
				sendBroadcast(intentClear);
				// Unregistering here stops later service broadcasts from refilling the now-empty
				// list.
				if (statusReceiver != null) {
					unregisterReceiver(statusReceiver);
					statusReceiver = null;
				}
				break;
			case R.id.bt_cancle:
				break;
			}
			dialog.cancel();
		}

	}

	/**
	 * Reuses a generic choice dialog layout: bt_men clears everything, bt_women clears state-1
	 * records, and bt_cancle only closes. bt_all and the title are hidden, and all visible buttons
	 * share one ClearOptionListener.
	 */
	private void showClearDialog() {
		final BaseDialog dialog = new BaseDialog();
		OnClickListener clickListener = new ClearOptionListener(dialog);
		View view = View.inflate(this, R.layout.sex_selecte_dialog, null);
		Button men = (Button) view.findViewById(R.id.bt_men);
		Button women = (Button) view.findViewById(R.id.bt_women);
		Button recall = (Button) view.findViewById(R.id.bt_all);
		men.setText("清除所有项目");
		women.setText("清除已完成的项目");
		men.setOnClickListener(clickListener);
		women.setOnClickListener(clickListener);
		recall.setVisibility(View.GONE);
		view.findViewById(R.id.bt_cancle).setOnClickListener(clickListener);
		TextView title = (TextView) view.findViewById(R.id.tv_title);
		title.setVisibility(View.GONE);
		dialog.showDialog(this, view, 1f, Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read only if a bundle exists and contains the key.
		setContentView(R.layout.media_upload_manage);
		Intent intentReceiver = getIntent();
		Bundle bundle = intentReceiver.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("meidainfo")) {
				mediaInfo = (MediaRecord) intentReceiver.getSerializableExtra("meidainfo");
			}
			if (bundle.containsKey("share")) {
				shareIds = (ArrayList<Integer>) intentReceiver.getSerializableExtra("share");
			}
		}

		userInfo = AppPrefs.getUserInfo(this);
		// The receiver is registered before init asks the service for data, so a broadcast sent in
		// response can be caught.
		statusReceiver = new UploadStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.action_refresh_progress");
		filter.addAction("com.haixiu.action_finish");
		filter.addAction("com.haixiu.action_exception");
		filter.addAction("com.haixiu.action_status");
		filter.addAction("dao_modification_broadcast_haixiu");
		registerReceiver(statusReceiver, filter);

		uploadManager = MediaDatabase.getInstance(MediaUploadManage.this);
		init();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(R.string.media_manager);
		navRightButton = (Button) findViewById(R.id.btn_nav_right);
		navRightButton.setVisibility(Button.VISIBLE);
		navRightButton.setText(R.string.media_manage_clear);
		listView = (ListView) findViewById(R.id.lv_media_upload_menage);
		navLeftButton.setOnClickListener(this);
		navRightButton.setOnClickListener(this);

		// The list is filled only when a broadcast carrying a list arrives; the progress dialog
		// shown here is dismissed in handler message 1.
		mediaList.clear();
		Intent intent = new Intent(MediaUploadManage.this, UploadMediaService.class);
		intent.setAction("dao_modification");
		startService(intent);
		Utils.showProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.btn_nav_right:
			showClearDialog();
			break;
		}
	}

	/**
	 * Created during activity construction, so it is bound to the main thread's looper and message
	 * 1 updates the adapter on the UI thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The inner adapter is created only once. Later messages give it the current list and
				// rewrap the same instance.
				if (null == uploadAdapter) {
					uploadAdapter = new UploadAdapter(mediaList, MediaUploadManage.this);
				} else {
					uploadAdapter.setMediaList(mediaList);
				}
				setupAdapter();
				Utils.dismissProgressDialog(MediaUploadManage.this);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onDestroy() {

		// Skipped when the clear-all option has already unregistered the receiver.
		if (statusReceiver != null) {
			unregisterReceiver(statusReceiver);
			statusReceiver = null;
		}
		if (mediaList != null) {
			// Stops at the first record in state 3 or 4.
			for (int i = 0; i < mediaList.size(); i++) {
				if (mediaList.get(i).getState() == 3 || mediaList.get(i).getState() == 4) {
					hasPendingUpload = true;
					break;
				}
			}
		}
		if (!hasPendingUpload) {
		}
		super.onDestroy();
	}

	private class UploadStatusReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A broadcast replaces mediaList with its "bundle" extra only when it carries a list.
			ArrayList<MediaRecord> received = (ArrayList<MediaRecord>) intent.getSerializableExtra("bundle");
			if (received != null) {
				mediaList = received;
			}
			// Only the database-change action rebuilds the adapter via the handler; any other
			// action just re-points an existing adapter and is ignored before one exists.
			if (action.equals("dao_modification_broadcast_haixiu")) {
				handler.sendEmptyMessage(1);
			} else {
				if (mediaList != null) {
					if (null != uploadAdapter) {
						uploadAdapter.setMediaList(mediaList);
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	

	@Override
	public void onDismiss(AbsListView listView, int[] reverseSortedPositions) {

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}

	@Override
	public void deleteItem(int deleteIndex) {
		// The record is removed before the Intents are built, so both the service and the status
		// broadcast get the shortened list. For example, deleting index 2 of five records sends
		// four in videolist and the third record as media_info. The database row is then deleted
		// by that record's media path.
		MediaRecord uploadInfo = mediaList.remove(deleteIndex);
		Intent intent = new Intent(this, UploadMediaService.class);
		intent.setAction("upload_delete");
		intent.putExtra("media_info", uploadInfo);
		intent.putExtra("videolist", mediaList);
		startService(intent);
		MediaDatabase.getInstance(getApplicationContext()).deleteByMediaPath(uploadInfo.getMediaPath());
		Intent intentStatus = new Intent();
		intentStatus.setAction("com.haixiu.action_status");
		intentStatus.putExtra("bundle", mediaList);
		sendBroadcast(intentStatus);
	}

	@Override
	public void refresh(Object... params) {

	}

	public void setTextChar() {
	}

}
