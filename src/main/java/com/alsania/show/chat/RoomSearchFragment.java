/*
 * Shows a pull-to-refresh list of rooms, paged 20 at a time, as either a recommended list or the
 * results of a keyword search. Both loaders queue request 20010 on the host activity with handler
 * as the reply target. handleResponse adds each reply to the list for the current mode and chooses
 * the adapter. The flags and startIndex are shared by every path: at most one request is in
 * flight, and searching records the mode of the last request sent.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.adapter.SearchRoomAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.RoomItem;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择房间。
 */
public class RoomSearchFragment extends BaseFragment implements View.OnClickListener, PullToRefreshView.HeaderRefreshListener {

	private TextView titleView;
	private EditText keywordInput;
	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadMoreFooter footerLoader;
	private View footerView;

	private SearchRoomAdapter searchAdapter;
	private RoomThemeAnchorAdapter recommendAdapter;

	/**
	 * Offset sent as startindex. It is reset to 0 for a first page and grows by the size of each
	 * non-empty page received.
	 */
	private int startIndex = 0;
	private boolean hasMore = true;
	/**
	 * Set from the moment a request is queued until its reply reaches handleResponse; both loaders
	 * refuse to start while it is set.
	 */
	private boolean loading = false;
	/**
	 * Set when a refresh is asked for during a load, so the handler can run it right after that
	 * load's reply.
	 */
	private boolean refreshPending = false;
	/**
	 * Set by whichever loader last sent a request, and read by refresh, scroll paging and
	 * handleResponse to choose the mode.
	 */
	private boolean searching = false;
	private ArrayList<RoomItem> recommendRooms = new ArrayList<RoomItem>();
	private ArrayList<RoomItem> searchRooms = new ArrayList<RoomItem>();
	/**
	 * Sent as the type of every keyword search; nothing in this class changes it from 0.
	 */
	private int searchType = 0;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy nulls handler, so replies that arrive after that are dropped instead of
			// touching views.
			if (RoomSearchFragment.this.handler == null) {
				return;
			}
			handleResponse(msg.what, msg.obj, msg.arg1);
			if (refreshPending && !loading) {
				refreshPending = false;
				onRefresh(refreshView);
			}
		};
	};

	private void handleResponse(Object... responses) {
		// The header and loading flag are reset before the null-payload check, so even a reply
		// with no data ends the load and allows the next one.
		refreshView.resetHeader();
		loading = false;
		int method = (Integer) responses[0];
		HashMap<String, Object> data = (HashMap<String, Object>) responses[1];
		int status;
		String message;
		if (null != data) {
			status = (Integer) data.get(ApiEndpoints.statusCodeKey);
			message = (String) data.get(ApiEndpoints.messageKey);
		} else {
			return;
		}
		switch (method) {
		case 20010:
			switch (status) {
			case 0:
				ArrayList<RoomItem> rooms = (ArrayList<RoomItem>) data.get("rooms");
				// searching still holds the mode of the request this reply answers, since no new
				// request can be sent while loading was set.
				if (searching) {
					if (this.startIndex == 0) {
						searchRooms.clear();
					}
					titleView.setText("搜索结果");
					if (rooms != null && !rooms.isEmpty()) {
						searchRooms.addAll(rooms);
						// A full page of 20 means more may follow. For example, pages of 20 then 7
						// take startIndex from 0 to 20 to 27, and the short page sets hasMore
						// false and footer state 2.
						if (rooms.size()<20){
							hasMore = false;
						}else{
							hasMore=true;
						}
						startIndex+=rooms.size();
					} else {
						hasMore = false;
					}
					if (hasMore) {
						footerLoader.setState(0);
					} else {
						footerLoader.setState(2);
					}
					listView.setAdapter(searchAdapter);
					searchAdapter.setRooms(searchRooms);
				} else {
					if (this.startIndex == 0) {
						recommendRooms.clear();
					}
					titleView.setText("推荐房间");
					if (rooms != null && !rooms.isEmpty()) {
						recommendRooms.addAll(rooms);
						if (rooms.size()<20){
							hasMore = false;
						}else{
							hasMore=true;
						}
						startIndex+=rooms.size();
					} else {
						hasMore = false;
					}
					if (hasMore) {
						footerLoader.setState(0);
					} else {
						footerLoader.setState(2);
					}
					listView.setAdapter(recommendAdapter);
					recommendAdapter.setAnchors(recommendRooms);
				}
				break;
			default:
				// A non-zero status only shows the server's message; the lists, startIndex and
				// hasMore stay as they were.
				Utils.showToast(getActivity(), message);
			}
		}
	}

	@Override
	public void onDataReady() {
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// A refresh restarts from the first page of whichever mode was last requested, once the
		// load in flight has been handled.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		if (searching) {
			searchByKeyword();
		} else {
			loadRecommendRooms();
		}
	}

	private void loadRecommendRooms() {
		if (loading) {
			return;
		}
		loading = true;
		if (startIndex == 0) {
			footerLoader.setState(0);
		} else {
			footerLoader.setState(1);
		}
		HashMap<Object, Object> connectInfo = new HashMap<Object, Object>();
		ServiceRequest request = new ServiceRequest(20010, connectInfo);
		connectInfo.put("recordnum", 20);
		connectInfo.put("startindex", startIndex);
		connectInfo.put("search", false);
		getBaseActivity().addTask(request, getActivity(), handler);
		searching = false;
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.room_search_layout, null);

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findView(R.id.tv_lab);
		keywordInput = (EditText) findView(R.id.ed_key);
		findView(R.id.bt_search).setOnClickListener(this);
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		listView = (ListView) findView(R.id.lv_store_content);
		footerLoader = new LoadMoreFooter(getActivity());
		footerView = footerLoader.createFooter();
		listView.addFooterView(footerView);
		searchAdapter = new SearchRoomAdapter(getBaseActivity(), recommendRooms, true);
		recommendAdapter = new RoomThemeAnchorAdapter(getActivity(), 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps on the footer row are ignored. Any other row opens AudioShowActivity with
				// the room id and media URL that searchAdapter holds at that position.
				if (view != footerView) {
					Intent intent = new Intent(getBaseActivity(), AudioShowActivity.class);
					intent.putExtra("roomid", searchAdapter.getRoom(position).roomId);
					intent.putExtra("media_url", searchAdapter.getRoom(position).mediaUrl);
					getBaseActivity().startActivity(intent);
				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int scrollState = 0;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only load more while the list is being scrolled
				if (scrollState == SCROLL_STATE_IDLE) {
					return;
				}
				// The last visible position equals the last item position, footer included. For
				// example, first 15, 6 visible and 21 total gives 20 == 20, which loads the next
				// page.
				if ((firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) && hasMore && (!loading)) {
					if (searching) {
						searchByKeyword();
					} else {
						loadRecommendRooms();
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;

			}

		});
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startRefresh();

	}

	@Override
	public void onClick(View v) {
		if (Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.bt_search:
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			// A button press starts a new search from the first page when no load is in flight
			// and a request is sent. searching only becomes true once a non-empty keyword is sent.
			if (loading) {
				break;
			}
			// searchByKeyword may return without sending when the keyword is empty, leaving
			// loading false. The old offset is then restored so paging of the list on screen
			// carries on.
			int previousIndex = startIndex;
			startIndex = 0;
			searchByKeyword();
			if (!loading) {
				startIndex = previousIndex;
			}
			break;
		default:
			break;
		}
	}

	private void searchByKeyword() {
		if (loading) {
			return;
		}
		if (startIndex == 0) {
			footerLoader.setState(0);
		} else {
			footerLoader.setState(1);
		}
		String keyword = keywordInput.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			Utils.showToast(getActivity(), R.string.content_cannot_benull);
			refreshView.resetHeader();
			// Only when already in search mode is the footer set to state 2; an empty keyword
			// leaves searching unchanged.
			if (searching) {
				footerLoader.setState(2);
			}
			return;
		}
		loading = true;
		HashMap<Object, Object> connectInfo = new HashMap<Object, Object>();
		ServiceRequest request = new ServiceRequest(20010, connectInfo);
		connectInfo.put("recordnum", 20);
		connectInfo.put("startindex", startIndex);
		connectInfo.put("type", searchType);
		connectInfo.put("keyword", keyword);
		connectInfo.put("search", true);
		getBaseActivity().addTask(request, getActivity(), handler);
		// From here on, refresh and scroll paging repeat the keyword search, reading the text box
		// afresh each time.
		searching = true;
	}

	public void onDestroy() {
		handler = null;
		super.onDestroy();
	};

}
