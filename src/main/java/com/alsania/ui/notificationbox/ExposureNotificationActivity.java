/*
 * Shows a paged list of user profiles fetched with request code 10018 and type "showoff", and
 * opens a card screen for the tapped entry. onCreate builds the views and starts a pull refresh.
 * That refresh resets the offset through onRefresh and calls loadData, and scrolling to the bottom
 * calls loadData for the next page. Each response comes back through refresh(), which replaces or
 * appends items, advances startIndex, updates hasMore and redraws. The isLoading and
 * refreshPending flags allow only one request at a time, and a refresh made during a request
 * restarts from the first page.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.FriendListAdapter;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *       曝光通知
 */
public class ExposureNotificationActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
	
	private Button backButton;
	private TextView titleView;
	
	private ListView listView;
	private FriendListAdapter adapter;
	private PullToRefreshView refreshView;
	
	private List<UserProfile> items = new ArrayList<UserProfile>();
	/**
	 * Offset of the next page, grown by the size of each page received: for example 0, then 20,
	 * then 27 after a short page of 7.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * Cleared once a page comes back shorter than pageSize or without a list, which stops further
	 * loadData calls until a refresh sets it again.
	 */
	private boolean hasMore = true;
	
	private int scrollState;
	private LoadMoreFooter loadingFooterHelper;
	private View footerView;
	private boolean isLoading = false;
	/**
	 * Set when pull-to-refresh happens during a request; that response is dropped and the first page is requested.
	 */
	private boolean refreshPending = false;

	
	/**
	 * 刷新列表
	 */
	private void refreshUi(){
		// Called after every handled response; footer state 2 is used only when no further page is
		// expected, and state 0 otherwise.
		refreshView.resetHeader();
		if(hasMore){
			loadingFooterHelper.setState(0);
		}else{
			loadingFooterHelper.setState(2);
		}
		adapter.notifyDataSetChanged();
	}
	
	/** 获取通知列表 */
	private void loadData(){
		// Repeated scroll callbacks are harmless because only the first one after a response sends
		// a request.
		if(hasMore && !isLoading){
			isLoading = true;
			// Footer state 0 is used for a first-page load and state 1 for a later page.
			if (startIndex == 0) {
				loadingFooterHelper.setState(0);
			} else {
				loadingFooterHelper.setState(1);
			}
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("fuid", AppPrefs.getUserInfo(this).getUserId());
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", pageSize);
			parameters.put("type", "showoff");
			ServiceRequest request = new ServiceRequest(10018, parameters);
			addTask(request, this);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		// A request is in flight, so loadData would be blocked; the flag makes refresh() discard
		// that response and request page one instead.
		if (isLoading) {
			refreshPending = true;
			return;
		}
		loadData();
	}

	@Override
	public void addTask(ServiceRequest serviceRequest, Context context) {
		super.addTask(serviceRequest, context);
	}

	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.exposure_notification_act_title));
		backButton.setOnClickListener(backClickListener);
		loadingFooterHelper = new LoadMoreFooter(this);
		footerView = loadingFooterHelper.createFooter();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
		adapter = new FriendListAdapter(false, this, items,1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				// True when the last visible position is the last adapter position, footer
				// included: for example 15 first + 6 visible - 1 = 20 = 21 total - 1.
				boolean loadMore = first + visibleCount - 1 == totalCount - 1;
				// scrollState starts as 0, the idle value, so nothing loads here until the user
				// has actually scrolled.
				if (scrollState != SCROLL_STATE_IDLE && loadMore) {
					loadData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				ExposureNotificationActivity.this.scrollState = scrollState;
			}
		});
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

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
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		init();
		// Triggers onRefresh, which loads the first page.
		refreshView.startRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Cleared first so that the loadData call in either branch below passes its guard.
		isLoading = false;
		if (refreshPending) {
			refreshPending = false;
			RequestDispatcher.unregisterActivity(this);
			loadData();
			return;
		}
		int action = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];

		if (null != map) {
			int nRet = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
			String strMsg = (String) map.get(ApiEndpoints.messageKey);
			switch (action) {
				case 10018:
					if (nRet == ApiEndpoints.successCode) {
						// A response for offset 0 replaces the list; later pages are appended.
						if(startIndex == 0){
							items.clear();
						}
						List<UserProfile> list = (List<UserProfile>) map.get("friends");
						if(list != null){
							items.addAll(list);
							if (list.size() < pageSize) {
								hasMore = false;
							}else{
								hasMore = true;
							}
							startIndex = startIndex + list.size();
						}else{
							hasMore = false;
						}
					}else {
						Utils.showToast(this, strMsg);
					}
				default:
					break;
			}
		}
		refreshUi();
		RequestDispatcher.unregisterActivity(this);
	}
	
	/**
	 * 列表Item监听
	 */
	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A tap on the footer row has a position equal to items.size(), so it is ignored here.
			if (items == null || items.size() <= 0 || position >= items.size()) {
				return;
			}
			Intent intent = new Intent();
			intent.setClass(ExposureNotificationActivity.this, CardActivity.class);
			UserProfile friend = items.get(position);
			intent.putExtra("id", friend.getRoomId());
			ExposureNotificationActivity.this.startActivity(intent);
		}
	}
}
