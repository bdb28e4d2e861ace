/*
 * Paged list of persons with pull-to-refresh and a load-more footer. loadPersons sends request
 * 1002 for pageSize records starting at startIndex, and the reply in refresh either replaces the
 * list (when startIndex is 0) or appends to it, then finishLoad updates the footer and adapter.
 * The loading flag keeps one request in flight at a time. A pull-to-refresh made during a request
 * is stored in refreshPending and replayed when the reply arrives, and init ends by starting the
 * refresh view.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.AlbumGridAdapter2;
import com.alsania.model.PersonInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RedPersonActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {


	/**
	 * Zero is the idle state, in which onScroll ignores calls so that layout passes do not trigger
	 * loads.
	 */
	private int scrollState;

	private List<PersonInfo> persons = new ArrayList<PersonInfo>();
	
	private boolean loading = false;
	private boolean refreshPending = false;
	private int gender = 2;
	private int areaId = 0;
	private int category = 6;
	private boolean hasMore = true;
	/**
	 * Offset of the next page. It is reset to 0 by a refresh, and that makes the next reply clear
	 * persons before adding.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	
	private AlbumGridAdapter2 adapter;
	
	private ListView listView;
	private LoadMoreFooter loadingFooter;
	private View footerView;
	private PullToRefreshView refreshView;
	
    ArrayList<ImageView> avatarViews = new ArrayList<ImageView>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.red_party);

		init();
	}

	/**
	 * 加载数据
	 */
	private void loadPersons()
	{
		// Silently ignored while a request is in flight or after a short page has ended the list.
		if(loading || !hasMore)
		{
			return;
		}
		loading = true;
		// The footer state depends on whether this is the first page or a further one.
		if(startIndex==0)
		{
			loadingFooter.setState(0);
		}
		else
		{
			loadingFooter.setState(1);
		}

		HashMap<Object, Object> map_ = new HashMap<Object, Object>();
        map_.put("startindex", startIndex);
        map_.put("recordnum", pageSize);
        map_.put("gender", gender);
        map_.put("category", category);
        map_.put("area_id", areaId);
        map_.put("city", 1);
        map_.put("type", 1);
        ServiceRequest r = new ServiceRequest(1002, map_);
        this.addTask(r, this);
	}
	
	/**
	 * 加载完成
	 */
	private void finishLoad() {
		if (hasMore) {
			loadingFooter.setState(0);
		} else {
			loadingFooter.setState(2);
		}
		// The adapter receives the same list instance each time, now holding the merged rows.
		adapter.setItems(persons);
	}
	
	/**
	 * 下拉刷新回调接口
	 */
	@Override
	public void onRefresh(PullToRefreshView view) {
		// Remembered instead of dropped, so the refresh runs as soon as the current reply arrives.
		if (loading) {
			refreshPending = true;
			return;
		}
		startIndex = 0;
		hasMore = true;
		loadPersons();
	}

	@Override
	public void init() {

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");

		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(title);

		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingFooter = new LoadMoreFooter(this);
		footerView = loadingFooter.createFooter();
		
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_red);
		refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findViewById(R.id.lv_activity_red);
		listView.addFooterView(footerView);
		adapter = new AlbumGridAdapter2(this, persons);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				RedPersonActivity.this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == 0)
					return;
				// totalItemCount includes the footer row, so this fires when the footer comes into
				// view during a scroll.
				int lastPosition = firstVisibleItem + visibleItemCount - 1;
				if (lastPosition == totalItemCount - 1) {
					loadPersons();
				}
			}
		});

		refreshView.startRefresh();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// loading is cleared before the pending check so that the replayed loadPersons gets past
		// its guard. A stored refresh discards the reply it interrupted.
		RequestDispatcher.unregisterActivity(this);
		loading = false;
		if (refreshPending) {
			refreshPending = false;
			startIndex = 0;
			hasMore = true;
			loadPersons();
			return;
		}
		refreshView.resetHeader();
		int requestCode = ((Integer) params[0]).intValue();
		HashMap<String, Object> httpResponse = (HashMap<String, Object>) params[1];
		if (httpResponse != null) {
			int statusCode = (Integer) httpResponse.get(ApiEndpoints.statusCodeKey);
			String message = (String) httpResponse.get(ApiEndpoints.messageKey);
			switch (requestCode) {
				case 1002: {
					if (statusCode == ApiEndpoints.successCode) {
						List<PersonInfo> list = (List<PersonInfo>) httpResponse.get("persons");
						// With startIndex 20, a 20-row page moves it to 40 and keeps hasMore true,
						// while a 7-row page moves it to 27 and ends the list. An empty page also
						// ends it.
						if (list != null && list.size() > 0) {
							if (startIndex == 0) {
								persons.clear();
							}
							persons.addAll(list);
							startIndex += list.size();
							if(list.size()<pageSize){
								hasMore=false;
							}else{
								hasMore=true;
							}
						}else{
							hasMore=false;
						}
					} else {
						Utils.showToast(RedPersonActivity.this, message);
					}
					// Also runs on an error status so that the footer leaves its loading state.
					finishLoad();
					break;
				}
				default:
					break;
			}
		}
	}
}
