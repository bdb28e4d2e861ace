/*
 * Shows a paged list of army groups that starts as a default listing and switches to keyword
 * results once the right nav button is tapped. init wires the pull-to-refresh header, which fires
 * onRefresh; that, the search button and scrolling to the list end all go through startSearch,
 * whose asynchronous reply lands in onSearchResult. The fields startIndex, loading, hasMore and
 * searchMode are shared by these paths: startIndex is the paging offset, loading blocks
 * overlapping requests, and hasMore gates scroll-triggered loads. searchMode is set once and never
 * cleared, so later refreshes repeat the keyword search.
 */
package com.alsania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ArmyListAdapter;
import com.alsania.model.ArmySearchResponse;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ShowStatus;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchArmyActivity extends BaseActivity implements View.OnClickListener,
		ListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {
	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadMoreFooter footer;
	private View footerView;
	private ArmyListAdapter adapter;
	/**
	 * Offset of the next record to request; zero means the next reply replaces the list rather
	 * than appending to it.
	 */
	private int startIndex = 0;
	/**
	 * Last state reported by onScrollStateChanged, so onScroll can ignore callbacks that arrive
	 * while the list is idle.
	 */
	private int scrollState;
	private boolean hasMore = false;
	private boolean loading = false;
	private UserInfo user;
	private ArrayList<ShowStatus> armies = new ArrayList<ShowStatus>();
	private EditText searchInput;
	private TextView clearButton;
	private TextView titleTip;
	private TextView emptyTip;
	private boolean searchMode = false;

	/**
	 * Sends one page request for the current offset and mode. In search mode a blank keyword stops
	 * here with a toast before the loading flag is touched; otherwise the call is dropped while a
	 * request is pending. The flag is cleared only in onSearchResult.
	 */
	private void startSearch() {
		if (searchMode) {
			if (searchInput.getText().toString() == null
					|| "".equals(searchInput.getText().toString())) {
				Utils.showToast(
						SearchArmyActivity.this,
						getResources().getString(
								R.string.input_keyword_text_search_tip));
				return;
			}
		}
		if (loading)
			return;
		loading = true;
		// The footer is put in state 0 for a first page and state 1 for a later page.
		if (startIndex == 0) {
			footer.setState(0);
		} else {
			footer.setState(1);
		}
		RequestParams params = new RequestParams();
		params.putParam("uid", user.getUserId());
		params.putParam("startindex", startIndex);
		params.putParam("searchtext", searchInput.getText().toString());
		// The default listing asks for 10 records with search type 0, a keyword search for 20 with
		// type 1.
		if (!searchMode) {
			params.putParam("recordnum", 10);
			params.putParam("searchtype", 0);
		} else {
			params.putParam("recordnum", 20);
			params.putParam("searchtype", 1);
		}
		String url = BaseRequest.encodeRequest(
				"armyservice/armygroupinfo/searcharmygroup.do",
				1);
		ArmySearchResponse response = new ArmySearchResponse();
		BaseRequest request = new BaseRequest(url, params, response, this);
		// The callback hands the parsed map on; a null result is handled in onSearchResult.
		request.executeDefault(new ResultListener() {
			@Override
			public void onComplete(BaseRequest request, Object result) {
				HashMap<Object, Object> resultMap = (HashMap<Object, Object>) result;
				onSearchResult(resultMap);
			}
		});
	}

	/**
	 * Always resets the pull header and the loading flag first, so even a null reply lets the next
	 * request through, then branches on the status code.
	 */
	private void onSearchResult(HashMap<Object, Object> result) {
		refreshView.resetHeader();
		loading = false;
		if (searchMode)
			titleTip.setText(getResources().getString(R.string.search_result));
		else {
			titleTip.setText(getResources().getString(R.string.hot_army));
		}
		emptyTip.setVisibility(View.GONE);
		titleTip.setVisibility(View.VISIBLE);
		if (result == null)
			return;

		int code = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String message = (String) result.get(ApiEndpoints.messageKey);
		if (code == ApiEndpoints.successCode) {
			ArrayList<ShowStatus> found = (ArrayList<ShowStatus>) result
					.get("searchArmy");
			// A first-page reply replaces the list; later pages append to it.
			if (startIndex == 0) {
				armies.clear();
			}
			if (found != null && !found.isEmpty()) {
				armies.addAll(found);
				// A full page of 20 implies more may follow. E.g. offset 0 with 20 results moves
				// to 20 and keeps paging, while 7 more results then move it to 27 and stop. A
				// default-listing page asks for only 10, so it always ends paging.
				if (found.size() < 20)
					hasMore = false;
				else
					hasMore = true;
				startIndex += found.size();
			} else {
				hasMore = false;
			}
			if (hasMore) {
				footer.setState(0);
			} else {
				footer.setState(2);
			}

			adapter.setArmies(armies);
		} else if (code == -4100) {
			emptyTip.setText(message);
			emptyTip.setVisibility(View.VISIBLE);
			titleTip.setVisibility(View.GONE);
			armies.clear();
			adapter.setArmies(armies);
		} else {
			// Other failures toast only in search mode and leave the current list as it was.
			if (searchMode)
				Utils.showToast(this, message);
			titleTip.setText(getResources().getString(R.string.hot_army));
		}
	}

	@Override
	public void refresh(Object... params) {

	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Pulling down always restarts at offset zero in whatever mode is active.
		startIndex = 0;
		startSearch();
	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		findViewById(R.id.btn_nav_right).setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.et_search_army);
		clearButton = (TextView) findViewById(R.id.search_army_close);
		clearButton.setOnClickListener(this);
		titleTip = (TextView) findViewById(R.id.tv_search_army_tip);
		emptyTip = (TextView) findViewById(R.id.tv_search_no_army_tip);
		emptyTip.setVisibility(View.GONE);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		listView = (ListView) findViewById(R.id.lv_store_content);
		footer = new LoadMoreFooter(this);
		footerView = footer.createFooter();
		listView.addFooterView(footerView);
		adapter = new ArmyListAdapter(this, this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		// Starting the header refresh fires onRefresh, which loads the first page.
		refreshView.startRefresh();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			this.finish();
			break;
		case R.id.btn_nav_right:
			InputMethodManager imm = (InputMethodManager) this
					.getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			// Switching to search mode here lasts for the rest of this screen; the offset resets
			// so results replace the current list.
			searchMode = true;
			startIndex = 0;
			startSearch();
			break;
		case R.id.search_army_close:
			// Only clears the text; the list keeps its results until the next search.
			searchInput.setText("");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_army_layout);
		user = AppPrefs.getUserInfo(this);
		init();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			return;
		// True when the last adapter position, footer included, is on screen; e.g. first 5, 6
		// visible, 11 total gives 10 == 10.
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				startSearch();
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
