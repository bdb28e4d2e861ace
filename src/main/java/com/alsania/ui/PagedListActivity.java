/*
 * Base for screens that read a list page by page. The subclass supplies the adapter and each
 * page's parameters, and this class does the fetching and bookkeeping. onCreate sets the layout,
 * runs init and starts a pull refresh; onRefresh resets to the first row, and scrolling to the
 * last row calls loadPage for the next page. Each reply reaches refresh, which clears items on the
 * first page, appends the rows, advances startIndex by the number of rows received and sets
 * hasMore. The loading flag allows only one page request at a time.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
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
 * A titled list (system_notification_act unless a layout is given) that request "action" reads 20
 * rows at a time, the rows standing under "rowsKey" in the reply: pulling down reloads from the
 * first row, scrolling to the end reads the next page. Subclasses give the adapter over items and a
 * page's parameters.
 */
public abstract class PagedListActivity<T> extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

	private int layoutId;
	private int refreshId;
	private int listId;
	private int titleId;
	private int action;
	private String rowsKey;
	protected ListView listView;
	protected PullToRefreshView refreshView;
	protected List<T> items = new ArrayList<T>();
	private BaseAdapter adapter;
	private LoadMoreFooter footerHelper;
	/**
	 * Index of the next row to ask for; when it is 0, refresh also clears items before adding the
	 * rows.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * Becomes false once a page returns fewer than pageSize rows or no row list at all; onRefresh
	 * sets it back to true.
	 */
	private boolean hasMore = true;
	private boolean loading = false;
	/**
	 * Last state from onScrollStateChanged; onScroll loads a page only while this is not idle.
	 */
	private int scrollState;

	protected PagedListActivity(int titleId, int action, String rowsKey) {
		this(R.layout.system_notification_act, R.id.refresh_system_notification, R.id.lv_system_notification,
				titleId, action, rowsKey);
	}

	/** titleId 0 leaves the title to the subclass. */
	protected PagedListActivity(int layoutId, int refreshId, int listId, int titleId, int action, String rowsKey) {
		this.layoutId = layoutId;
		this.refreshId = refreshId;
		this.listId = listId;
		this.titleId = titleId;
		this.action = action;
		this.rowsKey = rowsKey;
	}

	protected abstract BaseAdapter createAdapter();

	/** The parameters of the page of pageSize rows from startIndex. */
	protected abstract HashMap<Object, Object> pageParams(int startIndex, int pageSize);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		init();
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		if (titleId != 0) {
			((TextView) findViewById(R.id.tv_nav_title)).setText(titleId);
		}
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refreshView = (PullToRefreshView) findViewById(refreshId);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(listId);
		footerHelper = new LoadMoreFooter(this);
		// The footer is added before setAdapter and counts as one more row in onScroll's
		// totalCount.
		listView.addFooterView(footerHelper.createFooter());
		adapter = createAdapter();
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int first, int visibleCount, int totalCount) {
				// Example: with 20 rows plus the footer, totalCount is 21. Showing rows 12 to 20
				// gives first 12 and visibleCount 9, which adds up to 21, so the next page is
				// requested.
				if (scrollState != SCROLL_STATE_IDLE && first + visibleCount == totalCount) {
					loadPage();
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}
		});
	}

	private void loadPage() {
		if (hasMore && !loading) {
			loading = true;
			// Footer state 0 is used for the first page and 1 for later pages; refresh then sets
			// it to 0 or 2 after the reply.
			footerHelper.setState(startIndex == 0 ? 0 : 1);
			addTask(new ServiceRequest(action, pageParams(startIndex, pageSize)), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Going back to row 0 also makes the next reply replace items instead of adding to them.
		startIndex = 0;
		hasMore = true;
		loadPage();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... params) {
		// Cleared for every reply, even a failed or foreign one, so the next load can start.
		loading = false;
		RequestDispatcher.unregisterActivity(this);
		HashMap<Object, Object> map = (HashMap<Object, Object>) params[1];
		if (map != null && (Integer) params[0] == action) {
			int code = (Integer) map.get(ApiEndpoints.statusCodeKey);
			if (code == ApiEndpoints.successCode) {
				if (startIndex == 0) {
					items.clear();
				}
				List<T> list = (List<T>) map.get(rowsKey);
				if (list != null) {
					items.addAll(list);
					// Example: a page of 20 keeps hasMore true and moves startIndex from 0 to 20.
					// A following page of 7 moves it to 27 and stops further loads.
					hasMore = list.size() >= pageSize;
					startIndex += list.size();
				} else {
					hasMore = false;
				}
			} else {
				Utils.showToast(this, (String) map.get(ApiEndpoints.messageKey));
			}
		}
		// Runs after every reply, so the header and the footer never stay in their loading state.
		refreshView.resetHeader();
		footerHelper.setState(hasMore ? 0 : 2);
		adapter.notifyDataSetChanged();
	}
}
