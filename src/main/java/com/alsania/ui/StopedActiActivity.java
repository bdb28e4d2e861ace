/*
 * Shows one activity's participant list as a paged ListView with a banner header and a load-more
 * footer, fetched from the server with request 10038. Pull-to-refresh resets paging to the first
 * page, and scrolling to the last row while the list is moving asks for the next one;
 * requestActivities guards both with the loading and hasMore flags. Each response arrives in
 * refresh, which fills the title, banner address and right-button visibility from the returned
 * ActivityDetail, appends or replaces partners, advances startIndex and then redraws through
 * updateViews. The header image and right button open discussion and participant screens with the
 * values kept from the last successful response.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.ActivityListAdapter;
import com.alsania.model.ActivityDetail;
import com.alsania.model.UserInfo;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.activity.ActivityDiscussActivity;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StopedActiActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.HeaderRefreshListener {
	private Button leftButton;
	private Button rightButton;
	private PullToRefreshView refreshView;
	private ListView activityList;
	private View headerView;
	private View footerView;
	private ImageView headerImage;
	private List<UserProfile> items = new ArrayList<UserProfile>();
	private ActivityListAdapter activityAdapter;
	/**
	 * Last state reported by onScrollStateChanged; onScroll reads it to ignore calls made while
	 * the list is idle.
	 */
	private int scrollState;
	private int activityId;
	private int friendUid;
	private String activityImage;
	/**
	 * Offset of the next page to request; reset to 0 on refresh and advanced by the number of
	 * partners each response returns.
	 */
	private int startIndex = 0;
	private LoadMoreFooter loadMoreView;
	private boolean hasMore = true;
	private int pageSize = 20;
	/**
	 * Set while a request is pending so overlapping scroll events and refreshes do not send
	 * another; cleared first thing in refresh.
	 */
	private boolean loading = false;

	private UserInfo user;
	private ActivityDetail activity;
	private String ruleUrl;

	ImageLoader imageLoader;

	private TextView titleText;

	private int activityStatus;

	private String activityName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stopedactivity);

		// Loaded before init, which reads the user id into friendUid.
		user = AppPrefs.getUserInfo(this);
		init();
		refreshView.startRefresh();

		imageLoader = ImageLoader.getInstance(getApplicationContext());
	}

	@Override
	public void init() {
		leftButton = (Button) findViewById(R.id.btn_nav_left);
		rightButton = (Button) findViewById(R.id.btn_nav_right);
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
		activityList = (ListView) findViewById(R.id.lv_activity_rank);
		titleText = (TextView) findViewById(R.id.tv_nav_title);

		String titleString = getIntent().getStringExtra("title");
		if (!TextUtils.isEmpty(titleString)) {
			titleText.setText(titleString);
			titleText.setSelected(true);
		}
		
		activityId = getIntent().getIntExtra("aid", 202);
		friendUid = user.getUserId();

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);

		refreshView.setOnHeaderRefreshListener(this);

		headerView = View.inflate(this, R.layout.activity_lv_header, null);
		headerImage = (ImageView) headerView.findViewById(R.id.iv_activity_header);
		// Makes the banner half as tall as the screen is wide, e.g. 360 px high on a 720 px wide
		// display.
		headerImage.getLayoutParams().height = getWindowManager().getDefaultDisplay().getWidth() / 2;
		loadMoreView = new LoadMoreFooter(this);
		footerView = loadMoreView.createFooter();
		activityList.addHeaderView(headerView);
		activityList.addFooterView(footerView);
		headerImage.setOnClickListener(this);

		activityAdapter = new ActivityListAdapter(this, items);
		activityAdapter.setActivityId(activityId);
		activityList.setAdapter(activityAdapter);

		activityList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					return;
				}
				// Fires when the last visible position equals the last list position, which counts
				// the header and footer; e.g. first 15 with 8 visible and 23 total gives 22 == 22.
				// Repeated scroll callbacks here are absorbed by the loading check inside
				// requestActivities.
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore) {
					requestActivities();
					loadMoreView.setState(1);
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				StopedActiActivity.this.scrollState = scrollState;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		// The activity name and rule address are only filled by a successful response, so a tap
		// before that sends null for them.
		case R.id.iv_activity_header:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ActivityDiscussActivity.class);
			intent.putExtra("aid", activityId);
			intent.putExtra("aname", activityName);
			intent.putExtra("ruleUrl", ruleUrl);
			startActivity(intent);
			break;
		case R.id.btn_nav_right:
			Intent personIntent = new Intent();
			personIntent.setClass(getApplicationContext(), ActvyPersonActivity.class);
			personIntent.putExtra("aid", activityId);
			personIntent.putExtra("fuid", friendUid);
			personIntent.putExtra("activityInfo", activity);

			startActivity(personIntent);
			break;
		}
	}

	/**
	 * 刷新页面
	 */
	private void updateViews() {
		// Runs after every response, including failures and a null map, so the pull header is
		// reset and the footer leaves its loading state.
		refreshView.resetHeader();
		imageLoader.displayImage(activityImage, headerImage);
		if (hasMore) {
			loadMoreView.setState(0);
		} else {
			loadMoreView.setState(2);
		}
		activityAdapter.setData(items);
		activityAdapter.notifyDataSetChanged();
	}

	private void requestActivities() {
		// Both flags must allow it: no request once the last page has arrived or while one is
		// still pending.
		if (hasMore && !loading) {
			loading = true;
			HashMap<Object, Object> body = new HashMap<Object, Object>();
			body.put("aid", activityId);
			body.put("fuid", friendUid);
			body.put("startindex", startIndex);
			body.put("recordnum", pageSize);
			// The reply comes back through refresh with this activity as the target.
			this.addTask(new ServiceRequest(10038, body), this);
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Starting from index 0 makes refresh clear the old items before adding the new page.
		startIndex = 0;
		hasMore = true;
		loadMoreView.setState(0);
		requestActivities();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void refresh(Object... param) {
		loading = false;
		// param[1] holds the response map; a null map skips all parsing but still redraws.
		HashMap<Object, Object> map = (HashMap<Object, Object>) param[1];
		if (map != null) {
			int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			if (statusCode == 0) {
				activity = (ActivityDetail) map.get("activity");
				titleText.setText(activity.getTitle());
				titleText.setSelected(true);
				activityImage = activity.getImage();
				activityName = activity.getTitle();
				ruleUrl = activity.getRuleUrl();
				activityStatus = activity.getJoinId();

				// The right button, which opens the participant screen, is only made visible when
				// getJoinId returns 1.
				if (activityStatus == 1) {
					rightButton.setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.user_info_navi_item_image_pressed,
							R.drawable.user_info_navi_item_image));
					rightButton.setVisibility(View.VISIBLE);
				}
				if (startIndex == 0) {
					items.clear();
				}
				List<UserProfile> list = activity.getPartners();
				if (list != null) {
					items.addAll(list);
					// A short page marks the end: with pageSize 20, a reply of 13 partners at
					// startIndex 20 sets hasMore false and startIndex to 33.
					if (list.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					this.startIndex += list.size();
				} else {
					hasMore = false;
				}
			} else {
				String message = (String) map.get(ApiEndpoints.messageKey);
				Toast.makeText(this, getString(R.string.get_date_fail) + message, Toast.LENGTH_SHORT).show();
			}
		}
		updateViews();
		// Done after each response, whether or not it succeeded.
		RequestDispatcher.unregisterActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Hands the partner list to ListRecycler once the screen is being destroyed.
		ListRecycler.recycle(items);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
