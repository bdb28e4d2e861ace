/*
 * Lists the signed-in user's tasks in a pull-to-refresh ListView and shows a reward dialog for a
 * successful 10082 result. A refresh calls requestTaskList, which queues a 10081 ServiceRequest
 * through the base activity with the handler. Replies come back as handler messages into refresh,
 * which checks the status and passes control to handleResult to rebind the adapter or open the
 * dialog. The adapter is given the same handler. A share-finish broadcast, or closing the reward
 * dialog, starts a new refresh.
 */
package com.alsania.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.TaskAdapter;
import com.alsania.model.RewardItem;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DebugLog;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.HeaderRefreshListener {
	private ListView taskListView;
	private View footerView;
	private PullToRefreshView refreshView;
	private ShareFinishReceiver shareReceiver;
	private ArrayList<RewardItem> tasks;
	private BaseActivity activity;
	private TaskAdapter taskAdapter;
	/**
	 * Passes msg.what, msg.obj and msg.arg1 to refresh as params[0], [1] and [2]. The null check
	 * drops messages that arrive after onDestroy has cleared the field.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			if (handler != null) {
				refresh(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the receiver lives only as long as
	 * this activity.
	 */
	private void registerShareReceiver() {
		shareReceiver = new ShareFinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.haixiu.sharefinish");
		activity.registerReceiver(shareReceiver, intentFilter);
	}

	private class ShareFinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			DebugLog.logInfo("MyReceiver", "onReceive");
			String action = intent.getAction();
			if ("com.haixiu.sharefinish".equals(action)) {
				// The listener is re-attached before startRefresh so that a refresh started here
				// reports back to this activity's onRefresh.
				if (refreshView != null) {
					refreshView
							.setOnHeaderRefreshListener(TaskActivity.this);
					refreshView.startRefresh();
				}
			}

		}
	}

	/**
	 * For 10081, taskData is ignored and the list comes from the tasks field that refresh set. The
	 * adapter is built only if none exists; otherwise it is handed the new list.
	 */
	private void handleResult(int resultCode, HashMap<Object, Object> taskData) {
		switch (resultCode) {
		// 任务列表结果
		case 10081:
			// Stops the pull header whether or not the request succeeded, because refresh calls
			// this for both outcomes.
			refreshView.resetHeader();
			if (taskAdapter == null) {
				taskAdapter = new TaskAdapter(activity, tasks, handler);
				taskListView.setAdapter(taskAdapter);
			} else {
				taskAdapter.setTasks(tasks);
			}
			break;
		case 10082:
			showAwardDialog(taskData);
			break;
		}

	}

	/**
	 * Fills the dialog from the map keys title, detail, icon and detail_icon. An empty or missing
	 * image URL hides its ImageView instead of leaving a blank slot.
	 */
	private void showAwardDialog(final HashMap<Object, Object> taskData) {

		final String title = (String) taskData.get("title");
		String detailIcon = (String) taskData.get("detail_icon");
		String detail = (String) taskData.get("detail");
		String icon = (String) taskData.get("icon");
		int statuCode = (Integer) taskData.get("status_code");
		ImageLoader imageLoader = ImageLoader.getInstance(this);
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View dialogView = View.inflate(activity, R.layout.task_award_dialog,
				null);
		dialogView.findViewById(R.id.bt_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Closing the dialog starts a fresh task list load and broadcasts the
						// refresh action so that listening screens can update.
						dialog.dismiss();
						refreshView.setOnHeaderRefreshListener(TaskActivity.this);
						refreshView.startRefresh();
						activity.sendBroadcast(new Intent(
								"com.haixiu.refresh.stor"));
					}
				});
		TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
		TextView tv_content = (TextView) dialogView
				.findViewById(R.id.tv_content);
		ImageView iv_head = (ImageView) dialogView.findViewById(R.id.iv_title);
		ImageView iv_content = (ImageView) dialogView
				.findViewById(R.id.iv_content);
		tv_title.setText(title);
		tv_content.setText(detail);
		if (!TextUtils.isEmpty(icon)) {
			imageLoader.displayImage(icon, iv_content);
		} else {
			iv_content.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(detailIcon)) {
			imageLoader.displayImage(detailIcon, iv_head);
		} else {
			iv_head.setVisibility(View.GONE);
		}

		// The content's minimum width is set to the display width so the dialog spans the screen.
		dialogView.setMinimumWidth(dialog.getWindow().getWindowManager()
				.getDefaultDisplay().getWidth());
		dialog.setContentView(dialogView);
		dialog.show();
	}

	private void requestTaskList() {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		UserInfo userInfo = AppPrefs.getUserInfo(activity);
		// The request needs the stored user's id, which is sent as fuid.
		params.put("fuid", userInfo.getUserId());
		ServiceRequest request = new ServiceRequest(
				10081, params);
		// The base activity runs the request and returns the reply through handler, which ends in
		// refresh with code 10081.
		activity.addTask(request, activity, handler);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		requestTaskList();

	}

	@Override
	public void init() {
		View nav_left = findViewById(R.id.btn_nav_left);
		nav_left.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(R.string.task);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		taskListView = (ListView) findViewById(R.id.lv_my_task);
		// The load-more footer is added before setAdapter. It is removed only once a non-empty
		// list arrives.
		footerView = new LoadMoreFooter(activity).createFooter();
		taskListView.addFooterView(footerView);

		// A first adapter is bound here while tasks is still null, so handleResult later only
		// swaps its list.
		taskAdapter = new TaskAdapter(activity, tasks, handler);
		taskListView.setAdapter(taskAdapter);
		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LinearLayout contentView = (LinearLayout) view
						.findViewById(R.id.l_layout_content);
				RewardItem taskItem = taskAdapter.getTask(position);
				if (taskItem != null) {
					// Toggling enabled expands or collapses the row. On expand, a top-to-bottom
					// layout animation is set on the row's content so its children animate when
					// notifyDataSetChanged redraws it.
					taskItem.enabled = !taskItem.enabled;
					if (taskItem.enabled) {
						Animation animation = AnimationUtils.loadAnimation(
								activity, R.anim.top_to_bottom);
						LayoutAnimationController laController = new LayoutAnimationController(
								animation);
						contentView.setLayoutAnimation(laController);
					}
					taskAdapter.notifyDataSetChanged();
				}
			}

		});

		refreshView.setOnHeaderRefreshListener(this);
		// The first refresh runs on the handler 200 ms later rather than inside init.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.startRefresh();
			}
		}, 200);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// activity must be set before registerShareReceiver, which registers through it.
		activity = this;
		registerShareReceiver();
		setContentView(R.layout.task_layout);
		init();
	}

	@Override
	public void onDestroy() {
		// Clearing handler first turns any later message into a no-op. Unregistering pairs with
		// the registration made in onCreate.
		handler = null;
		activity.unregisterReceiver(shareReceiver);
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(this);
		HashMap<Object, Object> data = null;
		int resultCode = -1;
		// params[0] is the result code and params[1] is the reply map. A null map returns here
		// without resetting the header.
		resultCode = (Integer) params[0];
		data = (HashMap<Object, Object>) params[1];
		if (data == null) {
			return;
		}
		switch (resultCode) {
		// 任务列表结果
		case 10081:
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String statusMsg = (String) data.get(ApiEndpoints.messageKey);
			// A status equal to successCode marks a successful response.
			if (ApiEndpoints.successCode == statusCode) {
				// On success, tasks is replaced even by an empty or null list. The footer is
				// removed only when at least one task came back, so it stays for an empty list.
				tasks = (ArrayList<RewardItem>) data.get("tasks");
				if (tasks != null && !tasks.isEmpty()) {
					taskListView.removeFooterView(footerView);
				}
			} else {
				Utils.showToast(this, statusMsg);
			}
			// Called on both success and failure so the header always resets. On failure, tasks
			// keeps its old value.
			handleResult(10081, null);
			break;
		case 10082:
			int statusCode2 = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String statusMsg2 = (String) data.get(ApiEndpoints.messageKey);
			if (ApiEndpoints.successCode == statusCode2) {
				// Only a successful 10082 reply opens the dialog, and the whole reply map is
				// passed as its data.
				handleResult(10082, data);
			} else {
				Utils.showToast(this, statusMsg2);
			}
			break;
		}
	}
}
