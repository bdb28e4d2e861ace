/*
 * Shows a paged list of contributions for one army group, whose id and name come from the
 * launching intent's "jid" and "jname" extras. init wires up the list, the load-more footer and
 * pull-to-refresh. onRefresh and onScroll call requestPage, which queues request 20023 with the
 * handler as its callback. The handler passes each reply to refresh, which merges rows into
 * contributions and updates startIndex and hasMore. The loading flag allows one request at a time,
 * and a refresh asked for mid-load is put off through refreshPending.
 */
package com.alsania.ui;

import android.annotation.SuppressLint;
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
import com.alsania.adapter.ArmyContributionAdapter;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.ArmyContributionParser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyContributionActivity extends BaseActivity implements
		View.OnClickListener, AbsListView.OnScrollListener,
		PullToRefreshView.HeaderRefreshListener {
	private Button backButton;
	private TextView titleView;
	private PullToRefreshView refreshView;
	private ListView listView;
	private ArmyContributionAdapter contributionAdapter;
	private int groupId;
	private String groupName;
	private LoadMoreFooter loadFooter;
	private View footerView;
	/**
	 * Starts true so the first scroll to the bottom may ask for more; refresh sets it false once a
	 * page returns fewer than pageSize rows.
	 */
	private boolean hasMore = true;
	private int scrollState;
	private static int pageSize = 20;
	private boolean loading = false;
	private boolean refreshPending = false;
	/**
	 * Offset of the next row to request. onRefresh resets it to 0 and refresh advances it by each
	 * page's size; a zero value makes refresh clear the old rows.
	 */
	private int startIndex = 0;
	private ArrayList<ArmyContributionParser> contributions = new ArrayList<ArmyContributionParser>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// onDestroy sets handler to null, so replies that arrive after the activity is
			// destroyed are dropped here.
			if (handler != null) {
				// Errors while handling a reply are printed and swallowed, so the pending-refresh
				// check below still runs.
				try {
					refresh(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A refresh asked for while a page was loading starts once that page is handled.
				if (refreshPending && !loading) {
					refreshPending = false;
					onRefresh(refreshView);
				}
			}
		}
	};

	private void requestPage(int groupID, int startIndex, int pageSize) {
		// A call made while a page is loading is ignored, which is why onRefresh records
		// refreshPending instead of calling this.
		if (!loading) {
			loading = true;
			if (startIndex == 0) {
				loadFooter.setState(0);
			} else {
				loadFooter.setState(1);
			}
			HashMap<Object, Object> para = new HashMap<Object, Object>();
			para.put("armyGroupId", groupID);
			para.put("startindex", startIndex);
			para.put("recordnum", pageSize);
			// Code 20023 is the value refresh switches on, which ties this request's reply to its
			// handling branch.
			ServiceRequest request = new ServiceRequest(20023, para);
			addTask(request, this, handler);

		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Example: a scroll-triggered page is in flight when the user pulls. The pull only sets
		// refreshPending; once that page's reply clears loading, the handler calls back here and
		// startIndex goes back to 0.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		requestPage(groupId, startIndex, pageSize);
	}

	@Override
	public void init() {
		groupId = getIntent().getIntExtra("jid", 0);
		groupName = getIntent().getStringExtra("jname");
		backButton = (Button) findViewById(R.id.btn_nav_left_contribution);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_nav_title_contribution);
		titleView.setText(groupName
				+ getResources().getString(R.string.title_army_contribution));

		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_armycontribution);
		listView = (ListView) findViewById(R.id.lv_activity_contribution);
		contributionAdapter = new ArmyContributionAdapter(this);
		listView.setAdapter(contributionAdapter);
		loadFooter = new LoadMoreFooter(this);
		footerView = loadFooter.createFooter();
		listView.addFooterView(footerView);
		listView.setOnItemClickListener(new CardItemClickListener());
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// init never calls requestPage itself; loading begins from the refresh view's header
		// refresh.
		refreshView.startRefresh();
	}

	public class CardItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (contributions != null) {
				Intent intent = new Intent(ArmyContributionActivity.this,
						CardActivity.class);
				// A tap opens CardActivity with the uid of the row two past the tapped position,
				// and only when more than three rows are held. With 10 rows, tapping position 3
				// sends row 5's uid, and positions 8 and 9 do nothing.
				if (contributions.size() > 3
						&& position < contributions.size() - 2) {
					intent.putExtra("id", contributions.get(position + 2)
							.getUid());
					startActivity(intent);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left_contribution:
			finish();
			break;
		default:
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_army_contribution);
		init();
	}

	protected void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstItem, int visibleItem,
			int totalItem) {
		// Zero is the idle scroll state, so only actual scrolling, not layout passes, can trigger
		// a load.
		if (scrollState != 0) {
			// True when the last visible item is the last adapter item, footer included. For
			// example, first 15, 6 visible and 21 total give 20 == 20.
			if ((firstItem + visibleItem - 1) == (totalItem - 1)) {
				if (hasMore)
					requestPage(groupId, startIndex, pageSize);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;

	}

	@Override
	public void refresh(Object... params) {
		// The header is reset and loading cleared first, so even a null or failed reply ends the
		// loading state.
		refreshView.resetHeader();
		loading = false;
		int what = ((Integer) params[0]).intValue();
		HashMap<Object, Object> receiveMap = (HashMap<Object, Object>) params[1];
		int status_counter;
		String message;
		if (receiveMap != null) {
			status_counter = ((Integer) receiveMap
					.get(ApiEndpoints.statusCodeKey)).intValue();
			message = (String) receiveMap.get(ApiEndpoints.messageKey);
			switch (what) {
			case 20023:
				if (status_counter == 0) {
					ArrayList<ArmyContributionParser> cList = (ArrayList<ArmyContributionParser>) receiveMap
							.get("armyContribution");
					// A zero offset means this reply answers a refresh, so the earlier rows are
					// replaced rather than appended to.
					if (startIndex == 0) {
						contributions.clear();
					}
					if (cList != null) {
						// Example: with startIndex 20, a 7-row page sets hasMore false and
						// startIndex 27, while a full 20-row page keeps hasMore true.
						if (cList.size() < pageSize) {
							hasMore = false;
							loadFooter.setState(2);
						} else {
							loadFooter.setState(0);
							hasMore = true;
						}
						startIndex = startIndex + cList.size();
						contributions.addAll(cList);
						contributionAdapter.setRankList(contributions);
					} else {
						loadFooter.setState(2);
					}
				} else {
					Utils.showToast(this, message);
				}
				break;
			}
		}

	}
}
