/*
 * Shows a paged list of message entries fetched with request code 10019 and type "glory", with the
 * title chosen by the "type" extra. onCreate reads the extras, builds the views and starts a pull
 * refresh. onRefresh resets the offset to zero and calls loadData, and scrolling to the last row
 * calls loadData for the next page. refresh() takes the entries under the "systems" key, replaces
 * or appends them, advances startIndex and sets hasMore. A stale response is detected by comparing
 * the offset the request was sent with against the current offset.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.NotificationAdapter;
import com.alsania.model.MessageItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *       光荣榜
 *
 */
public class GloryNotificationActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
	
	private Button backButton;
	private TextView titleView;
	private ListView listView;
	private NotificationAdapter adapter;
	private PullToRefreshView refreshView;
	private List<MessageItem> items = new ArrayList<MessageItem>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private int scrollState;
	private LoadMoreFooter loadingFooterHelper;
	private View footerView;
	private boolean isLoading = false;
	/**
	 * startIndex sent with the request in flight.
	 */
	private int requestStartIndex = 0;
	/**
	 * Read from the "currentType" extra when present; otherwise it stays 0.
	 */
	private int currentType;
	/**
	 * Picks the title in init; any value other than "system" or "glory" leaves the title
	 * unchanged.
	 */
	private String type;
	
	/**
	 * 刷新列表
	 */
	private void refreshUi(){
		refreshView.resetHeader();
		if(hasMore){
			loadingFooterHelper.setState(0);
		}else{
			loadingFooterHelper.setState(2);
		}
		adapter.notifyDataSetChanged();
	}
	
	/** 
	 * 获取系统通知、加入光荣榜通知列表
	 */
	private void loadData(){
		if(hasMore && !isLoading){
			isLoading = true;
			// Remembered so refresh() can tell whether startIndex was reset while this request was
			// in flight.
			requestStartIndex = startIndex;
			if (startIndex == 0) {
				loadingFooterHelper.setState(0);
			} else {
				loadingFooterHelper.setState(1);
			}
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("fuid", AppPrefs.getUserInfo(this).getUserId());
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", pageSize);
			parameters.put("type", "glory");
			ServiceRequest request = new ServiceRequest(10019, parameters);
			addTask(request, this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// If a request is in flight, loadData below does nothing, and the reset offset then makes
		// refresh() discard that response. A refresh during a first-page request keeps both
		// offsets at 0, so that response is kept.
		startIndex = 0;
		hasMore = true;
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
		if("system".equals(type)){
			titleView.setText(getResources().getString(R.string.system_notification_act_title));
		}else
		if("glory".equals(type)){
			titleView.setText(getResources().getString(R.string.glory_notification_act_title));
		}
		backButton.setOnClickListener(backClickListener);
		loadingFooterHelper = new LoadMoreFooter(this);
		footerView = loadingFooterHelper.createFooter();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_system_notification);
		listView.addFooterView(footerView);
        adapter = new NotificationAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				// For example, 15 first, 6 visible and 21 rows including the footer give 20 == 20,
				// so the next page is requested.
				boolean loadMore = first + visibleCount - 1 == totalCount - 1;
				
				if(scrollState != SCROLL_STATE_IDLE && loadMore){
					loadData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GloryNotificationActivity.this.scrollState = scrollState;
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
		// Read before init, which uses it to pick the title.
		type = getIntent().getStringExtra("type");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && bundle.containsKey("currentType")){
			currentType = bundle.getInt("currentType");
		}
		init();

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
		// Cleared first so the loadData call below passes its guard.
		isLoading = false;
		// For example, a request for offset 40 answered after startIndex went back to 0 gives 40
		// != 0.
		if (requestStartIndex != startIndex) {
			// The offset was reset by pull-to-refresh while a later page was in flight; load page one instead.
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
				case 10019:
					if (nRet == ApiEndpoints.successCode) {
						// Offset 0 means a first page, which replaces the list.
						if(startIndex == 0){
							items.clear();
						}
						List<MessageItem> list = (List<MessageItem>) map.get("systems");
						if(list != null){
							items.addAll(list);
							// For example, startIndex 20 and 8 entries received make startIndex 28
							// and set hasMore to false.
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
					
					break;
				default:
					break;
			}
		}
		// Runs for failed and null responses too, so the pull header is always reset.
		refreshUi();
		RequestDispatcher.unregisterActivity(this);
	}
}
