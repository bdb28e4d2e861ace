/*
 * Shows a notification list for one of four type values fetched with request code 10063, with four
 * tab labels, per-tab badge counts from the shared BadgeCounter and a paging footer. onCreate
 * creates the tab listener and calls init, which wires the views, registers a broadcast receiver
 * and starts a pull refresh. onRefresh empties the list and requests the first page for
 * currentType. Scrolling to the bottom requests the next page at an offset equal to the current
 * item count. refresh() appends each page, sets hasMore and, for type 1, zeroes the follow badge
 * count, while the receiver lets a broadcast restart the refresh until onDestroy unregisters it.
 */
package com.alsania.ui.notificationbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.GiftAttentionAdapter;
import com.alsania.model.BadgeCounter;
import com.alsania.model.NotificationItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *       关注通知
 *
 */
public class FollowNotificationActivity extends com.alsania.ui.BaseActivity implements PullToRefreshView.HeaderRefreshListener {

	private Button backButton;
	private TextView titleView;
	private TextView tabView1;
	private TextView tabView2;
	private TextView tabView3;
	private TextView tabView4;
	private TextView badge1;
	private TextView badge2;
	private TextView badge3;
	private TextView badge4;
	private ImageView cursorView;
	private TabClickListener tabClickListener;
	
	private PullToRefreshView refreshView;
	private ListView listView;
	private List<NotificationItem> items = new ArrayList<NotificationItem>();
	private GiftAttentionAdapter adapter;
	private int pageSize = 20;
	private LoadMoreFooter loadingFooterHelper;
	private View footerView;
		
	private int scrollState;
	private boolean hasMore = true;
	private boolean isLoading = false;
	
	/**
	 * Type value sent with every request and used to pick the adapter mode; only values 1 to 4
	 * lead to a request or a list update.
	 */
	private int currentType = 1;
	
	/**
	 * Each badge shows its counter when it is above zero and is hidden otherwise; badge1 shows
	 * follows, badge2 praises, badge3 messages and badge4 comments.
	 */
	private void refreshBadges() {
		int friendCount = BadgeCounter.getInstance().getCounts().getFollows();
		int giftsCount = BadgeCounter.getInstance().getCounts().getPraises();
		int exposureCount = BadgeCounter.getInstance().getCounts().getMessages();
		int systemCount = BadgeCounter.getInstance().getCounts().getComments();

		if (friendCount > 0) {
			badge1.setText(friendCount + "");
			badge1.setVisibility(View.VISIBLE);
		} else {
			badge1.setVisibility(View.GONE);
		}
		if (giftsCount > 0) {
			badge2.setText(giftsCount + "");
			badge2.setVisibility(View.VISIBLE);
		} else {
			badge2.setVisibility(View.GONE);
		}
		if (exposureCount > 0) {
			badge3.setText(exposureCount + "");
			badge3.setVisibility(View.VISIBLE);
		} else {
			badge3.setVisibility(View.GONE);
		}
		if (systemCount > 0) {
			badge4.setText(systemCount + "");
			badge4.setVisibility(View.VISIBLE);
		} else {
			badge4.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取列表
	 */
	private void loadList(int type, int startindex, int recordnum) {
		HashMap<Object, Object> parameters = new HashMap<Object, Object>();
		parameters.put("type", type);
		parameters.put("startindex", startindex);
		parameters.put("recordnum", recordnum);
		ServiceRequest request = new ServiceRequest(10063, parameters);
		// Set before the request is queued; the scroll listener checks it so that no second page
		// request is sent, and refresh() clears it.
		isLoading = true;
		addTask(request, getApplicationContext());
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// The list is emptied at once, so the adapter holds nothing until the first page arrives
		// and items.size() gives offset 0 for the next scroll load.
		items.clear();
		hasMore = true;
		// All four branches send the same request; any other type value sends nothing.
		switch(currentType){
			case 1:
				loadList(currentType, 0, pageSize);
				break;
			case 2:
				loadList(currentType, 0, pageSize);
				break;
			case 3:
				loadList(currentType, 0, pageSize);
				break;
			case 4:
				loadList(currentType, 0, pageSize);
				break;
		}
	}
	
	@Override
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		// tabClickListener must already exist here, which is why onCreate creates it before
		// calling init.
		backButton.setOnClickListener(tabClickListener);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText("我的关注");
		tabView1 = (TextView) findViewById(R.id.tv_follow_tab1);
		tabView2 = (TextView) findViewById(R.id.tv_follow_tab2);
		tabView3 = (TextView) findViewById(R.id.tv_follow_tab3);
		tabView4 = (TextView) findViewById(R.id.tv_follow_tab4);
		badge1 = (TextView) findViewById(R.id.tv_follow_badge1);
		badge2 = (TextView) findViewById(R.id.tv_follow_badge2);
		badge3 = (TextView) findViewById(R.id.tv_follow_badge3);
		badge4 = (TextView) findViewById(R.id.tv_follow_badge4);
		cursorView = (ImageView) findViewById(R.id.iv_follow_cursor);
		tabView1.setOnClickListener(tabClickListener);
		tabView2.setOnClickListener(tabClickListener);
		tabView3.setOnClickListener(tabClickListener);
		tabView4.setOnClickListener(tabClickListener);
		
		// A broadcast with this action starts a pull refresh. The receiver is registered here and
		// unregistered in onDestroy().
		refreshReceiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.updata_load");
		registerReceiver(refreshReceiver, filter);
		
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_notification_follow);
		refreshView.setOnHeaderRefreshListener(this);
		
		loadingFooterHelper = new LoadMoreFooter(this);
		footerView = loadingFooterHelper.createFooter();
		listView = (ListView) findViewById(R.id.lv_notification_follow);
		adapter = new GiftAttentionAdapter(this, items);

		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Starts the first-page load before the scroll listener and cursor setup below; the
		// response is handled later in refresh().
		refreshView.startRefresh();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				boolean loadMore = (first + visibleCount - 1) == (totalCount - 1);
				
				// On this screen the isLoading check sits here rather than in the load method, and
				// hasMore is checked inside each branch.
				if(scrollState != SCROLL_STATE_IDLE && loadMore && !isLoading){
					switch(currentType){
						case 1:
							if (hasMore) {
								// The offset is the number of items already held: for example, 40
								// items after two full pages sends startindex 40.
								loadList(currentType, items.size(), pageSize);
								loadingFooterHelper.setState(1);
							}
							break;
						case 2:
							if (hasMore) {
								loadList(currentType, items.size(), pageSize);
								loadingFooterHelper.setState(1);
							}
							break;
						case 3:
							if (hasMore) {
								loadList(currentType, items.size(), pageSize);
								loadingFooterHelper.setState(1);
							}
							break;
						case 4:
							if (hasMore) {
								loadList(currentType, items.size(), pageSize);
								loadingFooterHelper.setState(1);
							}
							break;
					}
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				FollowNotificationActivity.this.scrollState = scrollState;
			}
		});

		// The cursor is a quarter of the screen width, one slot per tab; a 1080-pixel screen gives
		// a width of 270 and offsets of 0, 270, 540 and 810.
		int screenW = getWindowManager().getDefaultDisplay().getWidth();
		cursorWidth = screenW / 4;
		cursorView.getLayoutParams().width = cursorWidth;
		tabOffset0 = 0;
		tabOffset1 = tabOffset0 + cursorWidth;
		tabOffset2 = tabOffset1 + cursorWidth;
		tabOffset3 = tabOffset2 + cursorWidth;
		refreshBadges();
	}
	int cursorWidth;

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshView.startRefresh();
		}
	}

	RefreshReceiver refreshReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.follow_notification);
		// Created before init, which attaches this listener to the back button and the tabs.
		tabClickListener = new TabClickListener();
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
        // Kept until destroy, because the player opened from this list sends the refresh
        // broadcast while this screen is stopped. Nulling the field after unregistering means a
        // second call does not unregister it again, which would throw IllegalArgumentException.
        if (null != refreshReceiver) {
            unregisterReceiver(refreshReceiver);
            refreshReceiver = null;
        }
		super.onDestroy();
	}
	
	@Override
	public void refresh(Object... params) {
		// The pull header is reset for every response, successful or not.
		refreshView.resetHeader();
		isLoading = false;
		int action = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];

		if (null != map) {
			int nRet = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
			String strMsg = (String) map.get(ApiEndpoints.messageKey);

			switch (action) {
				case 10063:
					// This screen compares the status with the literal 0.
					if (nRet == 0) {
						List<NotificationItem>item_list = (List<NotificationItem>) map.get("users");
						// No list means no more entries: the footer goes to state 2, a toast is
						// shown, and the method returns before the adapter update and the
						// dispatcher unregister call.
						if (item_list == null) {
							loadingFooterHelper.setState(2);
							Utils.showToast(this, R.string.no_message);
							return ;
						}else{
							// A page shorter than 20, which matches pageSize, ends paging; a full
							// page leaves hasMore unchanged.
							if (item_list.size() < 20) {
								hasMore = false;
								loadingFooterHelper.setState(2);
							}
						}
						switch(currentType){
							case 1:
								items.addAll(item_list);
								adapter.setMode(1);
								adapter.setItems(items);
								// Loading type 1 counts its follows as seen, so the counter is
								// zeroed and the badges are redrawn.
								BadgeCounter.getInstance().getCounts().setFollows(0);
								refreshBadges();
								break;
							case 2:
								items.addAll(item_list);
								adapter.setMode(2);
								adapter.setItems(items);
								break;
							case 3:
								items.addAll(item_list);
								adapter.setMode(3);
								adapter.setItems(items);
								break;
							case 4:
								items.addAll(item_list);
								adapter.setMode(4);
								adapter.setItems(items);
								break;
						}
					}else {
						Utils.showToast(this, strMsg);
				    }
					break;
				default:
					break;
			}
		}
		RequestDispatcher.unregisterActivity(this);
	}
	
	float tabOffset0;
	float tabOffset1;
	float tabOffset2;
	float tabOffset3;
	float cursorOffset = 0;

	private class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Resets hasMore and redraws the badges; currentType and the list stay as they are.
			hasMore = true;
			v.getId();
			refreshBadges();
		}
	}

}
