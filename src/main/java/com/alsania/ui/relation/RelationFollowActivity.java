/*
 * Shows a paged list of the accounts a user follows, loaded by pull-to-refresh and by scrolling to
 * the bottom, and lets rows send a follow change. loadFollows queues request 10015 with type 2 and
 * the offset kept in startIndex. refresh appends each returned page, advances that offset and
 * stops paging once a page comes back short. The loading flag allows one page request at a time
 * and also makes updateRelation skip its request while a page is loading. The follows list is
 * shared with the adapter, which is redrawn after each change.
 */
package com.alsania.ui.relation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.RelationPraiseAdapter2;
import com.alsania.model.UserProfile;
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
 * 我的关注
 */
public class RelationFollowActivity extends BaseActivity implements
		PullToRefreshView.HeaderRefreshListener {	
	private TextView titleView;
	private Button navLeftButton;
	private PullToRefreshView refreshView;
	private ListView listView;
	private RelationPraiseAdapter2 adapter;//联系人adapter
	private Bundle extras;
	private int targetId;
	private int userId;// 个人id
	private int pendingPosition;	
	private List<UserProfile> follows = new ArrayList<UserProfile>();
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * Cleared when a page comes back short or without a list; only onRefresh sets it again.
	 */
	private boolean hasMore = true;
	private boolean loading = false;

	private int scrollState;
	private View footerView;
	private LoadMoreFooter footerHelper;

	private void loadFollows(int fuid, int startIndex, int pageSize) {
		if (!hasMore) {
			return;
		}
		if (!loading) {
			loading = true;
			// The first page and later pages put the footer in different states.
			if (startIndex == 0) {
				footerHelper.setState(0);
			} else {
				footerHelper.setState(1);
			}
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", fuid);
			map.put("type", 2);// 1粉丝 2关注
			map.put("startindex", startIndex);
			map.put("recordnum", pageSize);
			ServiceRequest task = new ServiceRequest(10015, map);
			addTask(task, this);
		}
	}

	/**
	 * 修改关注状态
	 */
	public void updateRelation(int type, int refence, int position) {
		// Kept so the 10118 reply can find the row it concerns; nothing is sent while a page load
		// is running.
		pendingPosition = position;
		if (!loading) {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", refence); // 被关注用户id
			map.put("type", type);
			ServiceRequest task = new ServiceRequest(10118, map);
			addTask(task, getApplicationContext());
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Resets paging to the start; the old rows stay visible until the first-page reply clears
		// them.
		startIndex = 0;
		hasMore = true;
		loadFollows(targetId, 0, pageSize);
	}


	private class BackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_nav_left:
				finish();
				break;
			}
		}

	}

	@Override
	public void init() {
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navLeftButton.setOnClickListener(new BackClickListener());
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		// Whether the target is the logged-in user decides the title and the adapter's last
		// argument.
		if(AppPrefs.getUserInfo(this).getUserId() == targetId) {
			titleView.setText(R.string.my_follow);
			adapter = new RelationPraiseAdapter2(this, follows,this,true);
		} else {
			titleView.setText(R.string.ta_follow);
			adapter = new RelationPraiseAdapter2(this, follows,this,false);
		}
		
		footerHelper = new LoadMoreFooter(this);
		footerView = footerHelper.createFooter();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_follow);
		listView = (ListView) findViewById(R.id.lv_relation_follow_rank);
		// The footer is added before setAdapter and is the final row counted by the scroll check.
		listView.addFooterView(footerView);
		refreshView.setOnHeaderRefreshListener(this);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// 滚动到列表底部时加载下一页
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					// Example: 40 rows plus the footer give a total of 41; with row 35 first and 6
					// rows visible, 35 + 6 - 1 equals 40, so the page starting at startIndex 40 is
					// requested, but only while the list is not idle.
					loadFollows(targetId, startIndex, pageSize);
				}
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_follow_tab);
		extras = getIntent().getExtras();
		// Requires extras holding the id of the user whose follows are listed.
		targetId = extras.getInt("id");
		if (extras.containsKey("userId")) {
			userId = extras.getInt("userId");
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
		// The flag, the header and the registration are reset before the null check, so they are
		// reset for every response.
		loading = false;
		refreshView.resetHeader();
		RequestDispatcher.unregisterActivity(this);

		int action = ((Integer) (params[0])).intValue();
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		// A null map ends handling here, and the footer keeps the state that loadFollows set.
		if (map == null) {
			return;
		}
		int statusCode = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
		String msg = (String) map.get(ApiEndpoints.messageKey);
		switch (action) {

		case 10015:// 获取关注列表
				if (statusCode == ApiEndpoints.successCode) {
					if (startIndex == 0) {
					    follows.clear();
					}
					List<UserProfile> list = (List<UserProfile>) map
							.get("friends");
					if (list != null) {
						follows.addAll(list);
						// A full page of 20 moves startIndex, for example from 20 to 40, and keeps
						// paging on; any shorter page ends paging.
						if (list.size() < pageSize) {
							footerHelper.setState(2);
							hasMore = false;
						} else {
							footerHelper.setState(0);
							hasMore = true;
						}
						startIndex += list.size();
						Message msg2 = new Message();
						msg2.what = 1;
						handler.sendMessage(msg2);
					} else {
						footerHelper.setState(2);
						hasMore = false;
					}
				} else {
					Utils.showToast(this, msg);
				}
			break;
		case 10118:// 关注用户
			// The server message is shown for this action whatever the status.
			Utils.showToast(this, msg);
			if (statusCode == ApiEndpoints.successCode) {
			
				follows.get(pendingPosition).setGender(1);
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1://调用更新
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
