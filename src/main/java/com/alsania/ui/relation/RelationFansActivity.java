/*
 * Shows a paged list of a user's fans, loaded by pull-to-refresh and by scrolling to the bottom,
 * and lets rows change the follow relation. onRefresh and the scroll listener both go through
 * loadFans, which queues request 10015 with the offset kept in startIndex. refresh appends the
 * returned page, advances startIndex and decides from the page size whether more pages remain. The
 * loading flag allows one page request at a time. The adapter reads the shared fans list, so each
 * change to that list is followed by a notify.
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
import com.alsania.adapter.RelationPraiseAdapter;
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
 *  我的粉丝
 */
public class RelationFansActivity extends BaseActivity implements
		PullToRefreshView.HeaderRefreshListener {
	private TextView titleView;
	private Button navLeftButton;
	private PullToRefreshView refreshView;
	private ListView listView;
	private RelationPraiseAdapter adapter;
	// 中间类型
	public int currentType;
	private Bundle extras;
	private int targetId;
	private int userId;
	private int pendingPosition;
	private List<UserProfile> fans = new ArrayList<UserProfile>();
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * Becomes false once a page comes back shorter than pageSize or without a list; loadFans then
	 * does nothing until onRefresh sets it back to true.
	 */
	private boolean hasMore = true;
	private boolean loading = false;

	private int scrollState;
	private View footerView;
	private LoadMoreFooter footerHelper;

	/**
	 * Runs at the end of every refresh, including failures and relation changes, so the footer
	 * always ends in the state matching hasMore and the list is redrawn.
	 */
	private void updateFooterState() {
		if (hasMore) {
			footerHelper.setState(0);
		} else {
			footerHelper.setState(2);
		}
		adapter.notifyDataSetChanged();
	}

	// 加载粉丝
	private void loadFans(int fuid, int startIndex, int pageSize) {
		if (!hasMore) {
			return;
		}
		if (!loading) {
			loading = true;
			// A first-page load at offset 0 and a load of a later page set different footer
			// states.
			if (startIndex == 0) {
				footerHelper.setState(0);
			} else {
				footerHelper.setState(1);
			}
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", fuid);
			map.put("type", 1);// 1粉丝 2关注
			map.put("startindex", startIndex);
			map.put("recordnum", pageSize);
			ServiceRequest task = new ServiceRequest(
					10015, map);
			addTask(task, this);
		}
	}

	/**
	 * 修改粉丝关注状态
	 */
	public void updateRelation(int type, int refence, int position) {
		// The row position is stored before the request because refresh needs it to mark the row
		// when the 10052 reply arrives; while a page load is in flight, the request is dropped
		// without feedback.
		pendingPosition = position;
		if (!loading) {  
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("fuid", refence); // 被关注用户id
			map.put("type", type);
			ServiceRequest task = new ServiceRequest(10052, map);
			addTask(task, getApplicationContext());
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Pull-to-refresh restarts at offset 0 and turns paging back on; the old rows stay until
		// the reply arrives, because refresh clears them only when startIndex is 0.
		startIndex = 0;
		hasMore = true;
		loadFans(targetId, startIndex, pageSize);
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
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		navLeftButton = (Button) findViewById(R.id.btn_nav_left);
		navLeftButton.setOnClickListener(new BackClickListener());

		// Comparing the logged-in user with targetId picks both the title and the adapter's final
		// flag.
		if (AppPrefs.getUserInfo(this).getUserId() == targetId) {
			// 自己的粉丝
			titleView.setText(R.string.my_fans);
			adapter = new RelationPraiseAdapter(this, fans, this, true);
		} else {
			// 她的粉丝
			adapter = new RelationPraiseAdapter(this, fans, this, false);
			titleView.setText(R.string.ta_fans);
		}

		footerHelper = new LoadMoreFooter(this);
		footerView = footerHelper.createFooter();

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_fan_relation);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_relation_fan_rank);
		// The footer is added before setAdapter and counts as the last row in totalItemCount in
		// the scroll check below.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// 滚动到列表底部时加载下一页
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					// Example: 20 fans plus the footer give a total of 21; with row 16 first and 5
					// rows visible, 16 + 5 - 1 equals 20, so the next page is requested. The
					// non-idle check restricts this to active scrolling, and loadFans drops the
					// call if a load is running or no pages remain.
					loadFans(targetId, startIndex, pageSize);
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
		setContentView(R.layout.relation_fans_tab);
		extras = getIntent().getExtras();
		// Requires the intent to carry extras that include the id of the user whose fans are
		// listed.
		targetId = extras.getInt("id");

		if (extras.containsKey("currentType")) {
			currentType = extras.getInt("currentType");
		}
		if (extras.containsKey("userId")) {
			userId = extras.getInt("userId");
		}
		init();
		// Runs after init, because that is where refreshView is created.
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
		// loading is cleared for every response, including relation changes, which never set it.
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		refreshView.resetHeader();
		int action = ((Integer) (params[0])).intValue();
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null) {
			int statusCode = ((Integer) map.get(ApiEndpoints.statusCodeKey)).intValue();
			String msg = (String) map.get(ApiEndpoints.messageKey);
			switch (action) {
			case 10015:// 获取粉丝列表
				if (statusCode == ApiEndpoints.successCode) {
					if (startIndex == 0) {
						// Only a first-page reply replaces the rows; later pages are appended.
						fans.clear();
					}
					List<UserProfile> list = (List<UserProfile>) map
							.get("friends");
					if (list != null) {
						fans.addAll(list);
						// Worked case: a full page of 20 keeps paging on and moves startIndex from
						// 0 to 20; a page of 7 turns paging off and puts the footer in state 2.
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
						// The redraw is posted through the handler, and updateFooterState at the
						// end of refresh notifies the adapter as well.
						handler.sendMessage(msg2);

					} else {
						footerHelper.setState(2);
						hasMore = false;
					}
				} else {
					Utils.showToast(this, msg);
				}
				break;
			case 10052:// 关注用户
				if (statusCode == ApiEndpoints.successCode
						|| statusCode == -770) {
					fans.get(pendingPosition).setRelation(3);
					adapter.notifyDataSetChanged();
				} else {
					Utils.showToast(this, msg);
				}
				break;
			}
		}
		updateFooterState();
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
