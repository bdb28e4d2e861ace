/*
 * Lists rooms twenty at a time through request type 20009 with "type" 1, and starts the first load
 * only once the fragment both has its views and is visible to the user. The fragment is itself the
 * list's scroll listener and its pull-to-refresh listener. A refresh resets startIndex and calls
 * loadRooms, and scrolling to the last row loads the next page. The handler feeds each reply into
 * handleResult, which replaces or extends rooms, updates hasMore and the footer, and hands the
 * list to the adapter. loading keeps one request in flight, refreshPending replays a refresh asked
 * for meanwhile, and onDestroy nulls the handler so that later replies are skipped.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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

import java.util.ArrayList;
import java.util.HashMap;

public class RoomListFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

	private View footerView;
	private LoadMoreFooter footerLoader;
	private PullToRefreshView refreshLayout;
	private ListView listView;
	private RoomThemeAnchorAdapter adapter;
	private int startIndex = 0;
	private int scrollState;
	private boolean hasMore = true;
	private boolean loading = false;
	private boolean refreshPending = false;
	/**
	 * Set by setUserVisibleHint, which can run before initViews; initViews checks it so that a
	 * page which is already visible starts loading once its views exist.
	 */
	private boolean userVisible = false;

	private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();

	public static RoomListFragment newInstance() {
		return new RoomListFragment();
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	@Override
	protected void initViews() {
		refreshLayout = (PullToRefreshView) findView(R.id.refresh_activity);
		listView = (ListView) findView(R.id.lv_store_content);
		footerLoader = new LoadMoreFooter(getActivity());
		footerView = footerLoader.createFooter();
		adapter = new RoomThemeAnchorAdapter(getActivity(), 0);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);

		refreshLayout.setOnHeaderRefreshListener(this);
		// When the page is not yet visible, the first load waits for setUserVisibleHint.
		if (userVisible)
			refreshLayout.startRefresh();
	}

	@Override
	public void onDataReady() {

	}

	private void loadRooms() {
		if (loading)
			return;
		loading = true;

		if (startIndex == 0)
			footerLoader.setState(0);
		else
			footerLoader.setState(1);

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("startindex", startIndex);
		params.put("recordnum", 20);
		params.put("type", 1);
		ServiceRequest request = new ServiceRequest(20009, params);
		getBaseActivity().addTask(request, getBaseActivity(), handler);
	}

	private void handleResult(Object... values) {
		Utils.dismissProgressDialog((Context) null);
		refreshLayout.resetHeader();
		loading = false;
		int messageType = (Integer) values[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) values[1];
		// The progress dialog is dismissed both here and at the end, so it closes whether or not
		// the reply carries a map.
		if (null == map) {
			Utils.dismissProgressDialog(getActivity());
			return;
		}
		int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);

		switch (messageType) {
		case 20009:
			if (0 == statusCode) {
				ArrayList<RoomItem> newRooms = (ArrayList<RoomItem>) map.get("rooms");
				// Unlike the gift lists, a first page clears the rows even when the reply is
				// empty, so a refresh that finds no rooms empties the list.
				if (startIndex == 0)
					rooms.clear();
				if (newRooms != null && !newRooms.isEmpty()) {
					rooms.addAll(newRooms);
					if (newRooms.size() < 20)
						hasMore = false;
					else
						hasMore = true;
					startIndex += newRooms.size();
				} else {
					hasMore = false;
				}

				if (hasMore)
					footerLoader.setState(0);
				else
					footerLoader.setState(2);
				// The adapter receives the whole accumulated list each time, not just the new
				// page.
				adapter.setAnchors(rooms);
				adapter.notifyDataSetChanged();
			} else
				Utils.showToast(getActivity(), message);
			break;
		default:
			break;
		}

		Utils.dismissProgressDialog(getActivity());
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets this field to null, so a reply that arrives after destroy is dropped.
			if (handler != null) {
				try {
					// An exception from a malformed reply is printed and does not escape the
					// message loop, and the pending-refresh check below still runs.
					handleResult(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A refresh asked for while a page was loading starts once that page is handled.
				if (refreshPending && !loading) {
					refreshPending = false;
					onRefresh(refreshLayout);
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		loadRooms();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState == 0)
			return;
		// Loads only during user scrolling, when the last visible position reaches the footer,
		// more pages exist and no request is running.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading)
			loadRooms();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		userVisible = isVisibleToUser;
		// Loads only when the page is visible, empty and has its views, so rooms already shown are
		// not fetched again on each switch back.
		if (userVisible && rooms.size() == 0 && refreshLayout != null)
			refreshLayout.startRefresh();
	}
}
