/*
 * Shows the rooms for one tag id in a pull-to-refresh list that loads pages of 20. loadRooms sends
 * action 200091 through the base activity's task queue, and the reply comes back on the handler to
 * onTaskResult, which replaces or appends rooms and sets the footer state. A pull refresh during a
 * running request is deferred through refreshPending, and scrolling to the bottom fetches the next
 * page while more may remain.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.RoomItem;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.HeaderRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;

public class TagRoomFragment extends BaseFragment implements OnScrollListener, HeaderRefreshListener {

	private int tagId;

	private LoadMoreFooter loadingLayout;
	private PullToRefreshView refreshView;

	private ListView listView;

	private View footerView;

	private RoomThemeAnchorAdapter adapter;

	private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();

	// 下一页起始位置
	private int startIndex = 0;
	// 是否还能加载更多
	private boolean isLast = true;

	// 请求中
	private boolean isRequesting = false;
	// 请求中收到下拉刷新
	private boolean refreshPending = false;
	private int scrollState;

	public static TagRoomFragment newInstance(int tagId) {

		TagRoomFragment fragment = new TagRoomFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("id", tagId);
		fragment.setArguments(bundle);

		return fragment;
	}

	/**
	 * When a refresh was deferred, the finished reply is discarded and a new load from offset 0
	 * starts. The pull header is reset only when that new reply arrives.
	 */
	private void onTaskResult(Object... params) {
		if (refreshPending) {
			refreshPending = false;
			isRequesting = false;
			startIndex = 0;
			loadRooms();
			return;
		}
		Utils.dismissProgressDialog((Context) null);
		refreshView.resetHeader();
		isRequesting = false;
		int action = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null) {
			// 状态码
			int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			// 错误信息
			String message = (String) map.get(ApiEndpoints.messageKey);
			switch (action) {
			case 200091:
				switch (statusCode) {
				case 0: {
					ArrayList<RoomItem> data = (ArrayList<RoomItem>) map.get("rooms");

					// Offset 0 replaces the list even when the reply is empty, so a refresh that
					// returns no rooms leaves the list empty. Example: at offset 20, receiving 20
					// rooms moves the offset to 40 and more stays possible. Receiving 5 moves it
					// to 25 and sets footer state 2.
					if (startIndex == 0) {
						rooms.clear();
					}
					if (data == null || data.isEmpty()) {
						isLast = false;
					} else {
						rooms.addAll(data);
						if (data.size() < 20) {
							isLast = false;
						} else {
							isLast = true;
						}
						startIndex = startIndex + data.size();
					}
					if (isLast) {
						loadingLayout.setState(0);
					} else {
						loadingLayout.setState(2);
					}
					adapter.setAnchors(rooms);
					adapter.notifyDataSetChanged();
					break;
				}
				default:
					Utils.showToast(getActivity(), message);
					break;
				}
				break;
			default:
				break;
			}
		}
		Utils.dismissProgressDialog(getActivity());
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					onTaskResult(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void loadRooms() {
		if (!isRequesting) {
			isRequesting = true;
			// Footer state 0 is used for a first page and 1 while loading more; onTaskResult then
			// sets 0 or 2.
			if (startIndex == 0) {
				loadingLayout.setState(0);
			} else {
				loadingLayout.setState(1);
			}
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("startindex", startIndex);
			params.put("recordnum", 20);
			params.put("tag_id", tagId);
			ServiceRequest request = new ServiceRequest(200091, params);
			getBaseActivity().addTask(request, getBaseActivity(), handler);
		}
	}

	@Override
	public void onDataReady() {
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Sending now would be refused, so only the flag is set and onTaskResult restarts from 0.
		if (isRequesting) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		loadRooms();
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	@Override
	protected void initViews() {

		Bundle args = getArguments();

		tagId = args.getInt("id");

		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		listView = (ListView) findView(R.id.lv_store_content);
		loadingLayout = new LoadMoreFooter(getActivity());
		footerView = loadingLayout.createFooter();

		adapter = new RoomThemeAnchorAdapter(getActivity(), tagId);

		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView.startRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// 未滑动时返回
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// 滑动到底部更新数据
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (isLast && !isRequesting) {
				loadRooms();
			}
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
