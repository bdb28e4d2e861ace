package com.alsania.ui.notificationbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.PraiseNotificationAdapter;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *       赞通知
 * Praise of the photos and videos of user "id", paged 20 at a time (request 10018, type
 * "praisephoto").
 */
public class PariseNotificationActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

	private int userId;
	private ListView listView;
	private PraiseNotificationAdapter adapter;
	private PullToRefreshView refreshView;
	private List<UserProfile> items = new ArrayList<UserProfile>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private int scrollState;
	private LoadMoreFooter loadingFooterHelper;
	private boolean isLoading = false;

	private void refreshUi() {
		refreshView.resetHeader();
		if (hasMore) {
			loadingFooterHelper.setState(0);
		} else {
			loadingFooterHelper.setState(2);
		}
		adapter.notifyDataSetChanged();
	}

	/** 获取通知列表 */
	private void loadData() {
		if (hasMore && !isLoading) {
			isLoading = true;
			if (startIndex == 0) {
				loadingFooterHelper.setState(0);
			} else {
				loadingFooterHelper.setState(1);
			}
			HashMap<Object, Object> parameters = new HashMap<Object, Object>();
			parameters.put("fuid", userId);
			parameters.put("startindex", startIndex);
			parameters.put("recordnum", pageSize);
			parameters.put("type", "praisephoto");
			addTask(new ServiceRequest(10018, parameters), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadData();
	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.parise_notification_act_title));
		loadingFooterHelper = new LoadMoreFooter(this);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_system_notification);
		listView.addFooterView(loadingFooterHelper.createFooter());
		adapter = new PraiseNotificationAdapter(this, items);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollState != SCROLL_STATE_IDLE && first + visibleCount - 1 == totalCount - 1) {
					loadData();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				PariseNotificationActivity.this.scrollState = scrollState;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		userId = getIntent().getIntExtra("id", 0);
		init();
		refreshView.startRefresh();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		isLoading = false;
		int action = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (null != map && action == 10018) {
			int nRet = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
			if (nRet == ApiEndpoints.defaultCounter) {
				if (startIndex == 0) {
					items.clear();
				}
				List<UserProfile> list = (List<UserProfile>) map.get("friends");
				if (list != null) {
					items.addAll(list);
					hasMore = list.size() >= pageSize;
					startIndex = startIndex + list.size();
				} else {
					hasMore = false;
				}
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
		refreshUi();
		RequestDispatcher.unregisterActivity(this);
	}
}
