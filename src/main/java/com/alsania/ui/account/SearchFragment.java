/*
 * Searches users by keyword with paged requests (request 1007, 20 per page) and shows them above a
 * load-more footer. The search button resets paging and sends the first page. Scrolling to the
 * footer while the list moves loads the next page for the text currently in the box. At most one
 * request is in flight: a search made while loading waits in pendingKeyword and is sent when the
 * outstanding reply arrives, and that reply is dropped. The shared nav-bar right button stays
 * hidden while this fragment is shown.
 */
package com.alsania.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.SearchUserAdapter;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索界面
 */
public class SearchFragment extends Fragment {

	private EditText keywordEdit;
	private Button searchButton;
	private ListView listView;
	private LoadMoreFooter loadMoreView;
	private View footerView;
	private SearchUserAdapter adapter;
	private List<UserProfile> results;
	private BaseActivity activity;
	private Context context;
	private int scrollState;
	private int startIndex;
	private int pageSize;
	private boolean hasMore;
	private boolean loading;
	/**
	 * Keyword of a search made while a request was in flight. onTaskResult sends it and discards
	 * the reply that arrived.
	 */
	private String pendingKeyword;
	/**
	 * Set to null in onDestroy so late replies are not delivered.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				onTaskResult((Integer) msg.what, msg.obj, msg.arg1);
			}
		}
	};
	private Button rightButton;

	public SearchFragment() {
		this.startIndex = 0;
		this.pageSize = 20;
		this.hasMore = true;
		this.loading = false;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_serch_serch:
				searchFromInput();
				InputMethodManager inputMethodManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
						0);
				break;
			}
		}
	};

	/* 查询 */
	private void searchFromInput() {
		String keyword = this.keywordEdit.getText().toString().trim();
		if (keyword == null || "".equals(keyword)) {
			Utils.showToast(this.context, R.string.content_cannot_benull);
		} else {
			// Paging is reset first, so the reply to this search replaces the old results instead
			// of appending to them.
			this.startIndex = 0;
			this.hasMore = true;
			if (this.loading) {
				// The reply in flight belongs to the previous search; it is discarded and this
				// search is sent when it arrives.
				this.pendingKeyword = keyword;
			} else {
				requestSearch(keyword);
			}
		}
	}

	/* 请求下一页 */
	private void requestSearch(String keyword) {
		// Shows the loading footer, then sends the current offset and page size. The call does
		// nothing while the end has been reached or a reply is pending.
		if (this.hasMore && !this.loading) {
			this.loading = true;
			this.loadMoreView.setState(1);
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("keyword", keyword);
			params.put("startindex", this.startIndex);
			params.put("recordnum", this.pageSize);
			ServiceRequest request = new ServiceRequest(1007, params);
			this.activity.addTask(request, this.context, handler);
		}
	}

	/* 加载下一页 */
	private void loadNextPage() {
		// Reads the box again instead of reusing the last searched keyword.
		String keyword = this.keywordEdit.getText().toString().trim();
		if (keyword == null || "".equals(keyword)) {
			Utils.showToast(this.context, R.string.content_cannot_benull);
		} else {
			requestSearch(keyword);
		}
	}

	/* 重置列表 */
	private void refreshList() {
		// Footer state 0 means more pages exist, and state 2 means the end of the results.
		this.adapter.notifyDataSetChanged();
		if (this.hasMore)
			this.loadMoreView.setState(0);
		else
			this.loadMoreView.setState(2);
	}

	/* 网络请求结果回调 */
	public void onTaskResult(Object... params) {
		// loading and pendingKeyword are cleared before the isAdded check, so a detached fragment
		// is not left blocked.
		this.loading = false;
		String pending = this.pendingKeyword;
		this.pendingKeyword = null;
		if (!isAdded()) {
			return;
		}
		// Example: the user searches "a", then "b" while "a" is loading. The reply to "a" is
		// ignored here, and "b" goes out with startIndex 0, which searchFromInput already reset.
		if (pending != null) {
			requestSearch(pending);
			return;
		}
		int taskId = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];
		if (result != null) {
			int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
			String message = (String) result.get(ApiEndpoints.messageKey);
			switch (taskId) {
			case 1007: {
				if (ApiEndpoints.successCode == statusCode) {
					// An offset of 0 marks the first page of a new search, so earlier results are
					// cleared.
					if (this.startIndex == 0) {
						this.results.clear();
					}
					List<UserProfile> newSearchResults = (List<UserProfile>) result
							.get("friends");
					if (newSearchResults != null) {
						this.results.addAll(newSearchResults);
						// With pageSize 20, a reply of 13 sets hasMore false and startIndex 13. A
						// full 20 keeps paging open at offset 20.
						if (newSearchResults.size() < this.pageSize) {
							this.hasMore = false;
						} else {
							this.hasMore = true;
						}
						this.startIndex = this.startIndex
								+ newSearchResults.size();
					} else {
						this.hasMore = false;
					}
					this.adapter.notifyDataSetChanged();
				} else {
					Utils.showToast(this.context, message);
				}
				break;
			}
			}
		}
		// Runs for null replies and failures too, so the footer always leaves its loading state.
		refreshList();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (BaseActivity) getActivity();
		this.context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.search_layout, null, false);
		this.keywordEdit = (EditText) root
				.findViewById(R.id.et_search_keyword);
		this.searchButton = (Button) root.findViewById(R.id.btn_serch_serch);
		this.listView = (ListView) root.findViewById(R.id.lv_search_user);
		this.searchButton.setOnClickListener(clickListener);
		// A new list is made each time the view is built, and the adapter shares it.
		this.results = new ArrayList<UserProfile>();

		this.adapter = new SearchUserAdapter(this.activity, this.results);
		this.loadMoreView = new LoadMoreFooter(this.activity);
		this.footerView = this.loadMoreView.createFooter();
		this.listView.addFooterView(this.footerView);
		this.listView.setOnScrollListener(new SearchScrollListener());
		this.listView.setAdapter(this.adapter);
		/* 隐藏右边按钮 */
		this.rightButton = (Button) activity.findViewById(R.id.btn_nav_right);
		this.rightButton.setVisibility(View.GONE);
		return root;
	}

	@Override
	public void onDestroy() {
		this.handler = null;
		if (this.results != null) {
			this.results.clear();
			this.results = null;
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.rightButton.setVisibility(View.GONE);
	}

	/**
	 * Loads the next page when the footer, the last position, becomes visible while the list is
	 * not idle. For example, first 10 plus 11 visible minus 1 equals 21 - 1 with 20 results and
	 * the footer.
	 */
	public class SearchScrollListener implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
					loadNextPage();
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			SearchFragment.this.scrollState = scrollState;
		}
	}
}
