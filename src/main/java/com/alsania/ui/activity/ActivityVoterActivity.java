package com.alsania.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.VoterListAdapter;
import com.alsania.model.ActivityMedia;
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
 * Users who voted for participant "fuid" in activity "aid", paged 20 at a time (request 10044).
 */
public class ActivityVoterActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

	private int activityId;
	private int friendUid;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerHelper;
	private VoterListAdapter adapter;
	private List<ActivityMedia> voters = new ArrayList<ActivityMedia>();
	private int startIndex = 0;
	private int pageSize = 20;
	private boolean hasMore = true;
	private boolean loading = false;
	private int scrollState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_act);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			activityId = extras.getInt("aid");
			friendUid = extras.getInt("fuid");
		}
		init();
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		((TextView) findViewById(R.id.tv_nav_title)).setText(R.string.activity_voter_title);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
		refreshView.setOnHeaderRefreshListener(this);
		ListView listView = (ListView) findViewById(R.id.lv_system_notification);
		footerHelper = new LoadMoreFooter(this);
		listView.addFooterView(footerHelper.createFooter());
		adapter = new VoterListAdapter(this, voters);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				if (scrollState != SCROLL_STATE_IDLE && first + visibleCount == totalCount) {
					loadVoters();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
	}

	private void loadVoters() {
		if (hasMore && !loading) {
			loading = true;
			footerHelper.setState(startIndex == 0 ? 0 : 1);
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", 0);
			params.put("aid", activityId);
			params.put("fuid", friendUid);
			params.put("startindex", startIndex);
			params.put("recordnum", pageSize);
			addTask(new ServiceRequest(10044, params), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		startIndex = 0;
		hasMore = true;
		loadVoters();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null && (Integer) params[0] == 10044) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			if (code == ApiEndpoints.defaultCounter) {
				if (startIndex == 0) {
					voters.clear();
				}
				List<ActivityMedia> list = (List<ActivityMedia>) map.get("voters");
				if (list != null) {
					voters.addAll(list);
					hasMore = list.size() >= pageSize;
					startIndex += list.size();
				} else {
					hasMore = false;
				}
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
		refreshView.resetHeader();
		footerHelper.setState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}
}
