/*
 * Shows a paged list of user profiles fetched for a target id, where pulling down reloads from the
 * start and scrolling to the end of the list fetches the next page. onCreate reads the id from the
 * intent, builds the views in init, then starts a refresh. onRefresh and the scroll listener both
 * go through loadPraise, which queues request 10018 with addTask, and refresh handles the reply
 * for that id. startIndex, hasMore and loading are shared across these paths: loading blocks
 * overlapping requests, hasMore stops paging after a short page, and startIndex is the offset of
 * the next page.
 */
package com.alsania.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class RelationPraseActivity extends BaseActivity implements
		PullToRefreshView.HeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private List<UserProfile> items = new ArrayList<UserProfile>();
	private FriendListAdapter adapter;

	private TextView titleView;
	private Bundle extras;
	/**
	 * Compared with the logged-in user's id in init to pick the title and the adapter's first
	 * flag.
	 */
	private int targetId;// 目标id
	private Button backButton;// 返回键
	private int extraUserId;
	/**
	 * Offset sent with the next request; reset to 0 on pull refresh and advanced by each page's
	 * size, so full pages of 20 ask for 0, 20, 40.
	 */
	private int startIndex = 0;// 开始位置
	private int pageSize = 20;// 每页数量
	private boolean hasMore = true;// 默认有更多
	/**
	 * Set by loadPraise and cleared by refresh, so only one request is in flight at a time.
	 */
	private boolean loading = false;
	/**
	 * Last state from onScrollStateChanged; onScroll ignores calls made while idle, so only an
	 * actual scroll can start a page load.
	 */
	private int scrollState;
	private LoadMoreFooter footerHelper;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relation_prase_tab);
		extras = this.getIntent().getExtras();
		targetId = extras.getInt("id");
		if (extras.containsKey("userId")) {
			extraUserId = extras.getInt("userId");
		}
		init();
		// Must come after init, which creates refreshView and registers this activity as its
		// header listener.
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
	public void init() {
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(new NavClickListener());
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		// Viewing your own list (target id equals the logged-in user id) selects the "me" title
		// and passes true to the adapter; anyone else's passes false.
		if (AppPrefs.getUserInfo(this).getUserId() == targetId) {
			titleView.setText(R.string.prase_me);
			adapter = new FriendListAdapter(true, this, items, 5);
		} else {
			titleView.setText(R.string.prase_ta);
			adapter = new FriendListAdapter(false, this, items, 5);

		}
		footerHelper = new LoadMoreFooter(this);
		footerView = footerHelper.createFooter();
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_prase);
		listView = (ListView) findViewById(R.id.lv_relation_prase_rank);
		// The footer is added before setAdapter, which older Android versions require for footer
		// views.
		listView.addFooterView(footerView);
		refreshView.setOnHeaderRefreshListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener());
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				RelationPraseActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
					return;
				// totalItemCount includes the footer row, so reaching the footer triggers loading:
				// first visible 15 with 6 visible gives 20, which equals 21 - 1.
				int lastItemId = firstVisibleItem + visibleItemCount - 1;
				if (lastItemId == totalItemCount - 1) {
					// Repeated scroll callbacks are harmless because loadPraise returns while
					// loading or once hasMore is false.
					loadPraise(targetId, startIndex, pageSize);
				}
			}
		});
	}

	private class NavClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				finish();
				break;
			}
		}

	}

	@Override
	public void refresh(Object... params) {
		// Cleared before any checks so a failed or empty reply still allows the next load.
		loading = false;
		int id = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (null != result) {
			int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			String message = (String) result.get(ApiEndpoints.messageKey);
			switch (id) {
			case 10018:
				if (statusCode == ApiEndpoints.successCode) {

					// An offset of 0 means this reply answers a refresh from the top, so old rows
					// are replaced rather than appended.
					if (startIndex == 0) {
						items.clear();
					}
					List<UserProfile> newItems = (List<UserProfile>) result
							.get("friends");

					if (newItems != null) {
						items.addAll(newItems);
						// A page shorter than pageSize ends paging: 13 items against 20 set footer
						// state 2 and hasMore false.
						if (newItems.size() < pageSize) {
							footerHelper.setState(2);
							hasMore = false;
						} else {
							footerHelper.setState(0);
							hasMore = true;
						}
						// After pages of 20 and 13 the offset becomes 33.
						startIndex += newItems.size();
						// The adapter is notified through the handler, as message what 1.
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						footerHelper.setState(2);
						hasMore = false;
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			}
		}
		// Runs for every reply, including error and null results, so the header is always reset.
		refreshView.resetHeaderDelayed(System.currentTimeMillis());
		RequestDispatcher.unregisterActivity(this);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// A pull during a pending request is ignored; otherwise hasMore must be reset here because
		// loadPraise returns early when it is false.
		if (loading)
			return;
		startIndex = 0;
		hasMore = true;
		loadPraise(targetId, 0, pageSize);
	}

	private void loadPraise(int fuid, int startindex, int recordnum) {
		// Both guards make this a no-op when paging has ended or a request is pending.
		if ((!hasMore) || loading)
			return;
		loading = true;

		// Footer state 0 is used for the first page and 1 for later pages.
		if (startindex == 0)
			footerHelper.setState(0);
		else
			footerHelper.setState(1);

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("fuid", fuid);
		params.put("type", "profilepraisephoto");
		params.put("startindex", startindex);
		params.put("recordnum", recordnum);

		ServiceRequest request = new ServiceRequest(
				10018, params);
		addTask(request, this);
	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The bounds check skips the footer row, whose position equals items.size().
			if (items != null && items.size() > 0 && position < items.size()) {
				UserProfile mUserProfile = items.get(position);
				Intent data = new Intent(RelationPraseActivity.this,
						CardActivity.class);
				// The profile's room id is what CardActivity receives as its "id" extra.
				data.putExtra("id", mUserProfile.getRoomId());
				startActivity(data);
			}
		}
	}

	/**
	 * Only what 1 has an effect, and it redraws the list from items.
	 */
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
