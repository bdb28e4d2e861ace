/*
 * Shows the current user's recently watched rooms as a single list, fetched with a URL request
 * through BaseRequest instead of addTask. Loading starts from pull-to-refresh or on first show,
 * triggered by whichever of initViews and setUserVisibleHint finds the views and the visibility
 * together. loadHistory sends the user's uid, and its callback passes the parsed map to
 * handleHistoryResult. There is no paging: each reply that has rows replaces the whole list.
 * loading blocks a second request until the reply arrives, and no refresh is deferred.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.HistoryRoomRequest;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.RoomItem;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class WatchHistoryFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {

	private ListView listView;
	private RoomThemeAnchorAdapter adapter;
	private PullToRefreshView refreshLayout;
	private LoadMoreFooter footerLoader;
	private View footerView;
	private boolean loading = false;
	/**
	 * Set in setUserVisibleHint, which may run before initViews; initViews reads it to start the
	 * first load.
	 */
	private boolean visibleToUser = false;

	private ArrayList<RoomItem> rooms = new ArrayList<RoomItem>();

	public static WatchHistoryFragment newInstance() {
		return new WatchHistoryFragment();
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.latelywatch_anchor, null);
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
		refreshLayout.setOnHeaderRefreshListener(this);
		if (visibleToUser)
			refreshLayout.startRefresh();
	}

	@Override
	public void onDataReady() {

	}

	private void loadHistory() {
		// A pull made during a load is dropped here rather than deferred.
		if (loading)
			return;
		loading = true;
		UserInfo user = AppPrefs.getUserInfo(getActivity());
		RequestParams params = new RequestParams();
		// The only parameter is the stored user's id; the query carries no offset or count.
		params.putParam("uid", user.getUserId());
		String url = BaseRequest.encodeRequest("lehaicoreservice/roomViewHistory/getRoomHistoryList.do", 1);

		HistoryRoomRequest parser = new HistoryRoomRequest();
		// The parser goes to BaseRequest, and onComplete treats the response as the status map
		// that handleHistoryResult reads.
		new BaseRequest(url, params, parser, getBaseActivity()).executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object response) {
				HashMap<Object, Object> map = (HashMap<Object, Object>) response;
				handleHistoryResult(map);
			}
		});
	}

	private void handleHistoryResult(HashMap<Object, Object> map) {
		Utils.dismissProgressDialog((Context) null);
		refreshLayout.resetHeader();
		// Cleared before the null check, so a failed reply still allows the next refresh.
		loading = false;
		if (null == map) {
			Utils.dismissProgressDialog(getActivity());
			return;
		}
		int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);

		if (0 == statusCode) {
			ArrayList<RoomItem> newRooms = (ArrayList<RoomItem>) map.get("rooms");
			// An empty or missing list keeps the rooms shown before, and if none were shown,
			// setUserVisibleHint retries on the next show.
			if (newRooms != null && !newRooms.isEmpty()) {
				rooms.clear();
				rooms.addAll(newRooms);
			}

			adapter.setAnchors(rooms);
			adapter.notifyDataSetChanged();
		} else
			Utils.showToast(getActivity(), message);

		Utils.dismissProgressDialog(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Fetches only when nothing is shown yet, so switching back to a filled page does not
		// reload it.
		if (visibleToUser && rooms.size() == 0 && refreshLayout != null)
			refreshLayout.startRefresh();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		loadHistory();
	}
}
