/*
 * Room list for one theme, with a poster pager header and a load-more footer. createIntent packs
 * the theme id, title and start offset that onCreate reads back. loadRooms sends request 20018 for
 * 20 rooms from startIndex, and refresh either replaces or appends rows depending on
 * refreshFromStart. loading allows only one request at a time, and pendingRefresh replays a
 * pull-to-refresh that arrived during one. onResume starts a refresh each time the screen returns
 * to the foreground.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.show.model.RoomItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * 房间列表页面
 *
 */
public class RoomListActivity extends BaseActivity implements AbsListView.OnScrollListener,
		PullToRefreshView.HeaderRefreshListener {

	private PullToRefreshView refreshView;
	private ListView listView;
	private LoadMoreFooter footer;
	private View footerView;
	private int scrollState;
	private RoomThemeAnchorAdapter adapter;

	private String title;
	private int startIndex = 0;
	private boolean hasMore = false;
	private boolean loading = false;
	
	private int themeId = 0;
	/**
	 * Offset that each pull-to-refresh restores startIndex to.
	 */
	private int initialStartIndex = 0;
	
	public static Intent createIntent(Context context, int themeId, String title, int startIndex) {
		Intent intent = new Intent(context, RoomListActivity.class);
		intent.putExtra("theme_id", themeId);
		intent.putExtra("theme_title", title);
		intent.putExtra("theme_start_index", startIndex);
		return intent;
	}

	private View headerView;
	private MyViewPager viewPager;
	private ImageView closeButton;
	
	private ArrayList<View> posterViews = new ArrayList<>();
	private ArrayList<RoomItem> rooms = new ArrayList<>();
	
	private boolean refreshFromStart = true;
	private boolean pendingRefresh = false;
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The handler field is nulled in onDestroy, so messages delivered afterwards are
			// dropped.
			if (handler == null) {
				return;
			}
			try {
				// what becomes the request code and obj the response map that refresh reads from
				// params[0] and params[1].
				RoomListActivity.this.refresh(msg.what, msg.obj, msg.arg1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * 点击海报时按其 tag 打开对应页面
	 */
	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Rapid repeat taps are ignored. A tag that fails to parse, or yields no intent, opens
			// nothing.
			if (!Utils.isFastDoubleClick()) {
				String tag = (String) v.getTag();
				Intent intent;
				try {
					intent = DeepLinkParser.buildIntent(tag, RoomListActivity.this.getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
					intent = null;
				}
				if (intent != null) {
					RoomListActivity.this.startActivity(intent);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.room_list_layout);
		
		themeId = getIntent().getIntExtra("theme_id", 0);
		title = getIntent().getStringExtra("theme_title");
		initialStartIndex = getIntent().getIntExtra("theme_start_index", 0);
		startIndex = initialStartIndex;
		hasMore = false;

		((TextView) findViewById(R.id.tv_nav_title)).setText(title);
		findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_nav_right).setVisibility(View.GONE);
		findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		init();
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from initialStartIndex on every return to the foreground.
		refreshView.startRefresh();
	}

	@Override
	public void init() {
		headerView = View.inflate(this, R.layout.live_room_pager, null);
		closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The header is collapsed to zero height rather than removed, so the list
				// positions still count it.
				ShowSelfApp.pushReady = false;
				headerView.getLayoutParams().height = 0;
				closeButton.setVisibility(View.GONE);
			}
		});
		viewPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        footer = new LoadMoreFooter(this);
        footerView = footer.createFooter();
        adapter = new RoomThemeAnchorAdapter(this, themeId);
        // Header and footer are added before setAdapter, the order ListView needs on older Android
        // releases.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// refreshFromStart makes the response handler clear rooms before adding. Load more sets it
		// false so results are appended. A refresh asked for while a request is in flight runs
		// once that response arrives.
		if (loading) {
			pendingRefresh = true;
			return;
		}
		refreshFromStart = true;
		startIndex = initialStartIndex;
		loadRooms();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			return;
		int i = firstVisibleItem + visibleItemCount - 1;
		// totalItemCount counts the header and footer rows, and the hasMore and loading checks
		// keep further scrolls from queuing duplicate loads.
		if (i == totalItemCount - 1 && hasMore && !loading) {
			refreshFromStart = false;
			loadRooms();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void refresh(Object... params) {
		Utils.dismissProgressDialog(null);
		refreshView.resetHeader();
		loading = false;
		// A stored refresh replaces handling of the reply that just arrived, whose rows are
		// discarded.
		if (pendingRefresh) {
			pendingRefresh = false;
			onRefresh(refreshView);
			return;
		}
		int requestCode = ((Integer) params[0]).intValue();
		HashMap<String, Object> httpResponse = (HashMap<String, Object>) params[1];
		if (httpResponse != null) {
			int statusCode = (Integer) httpResponse
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) httpResponse
					.get(ApiEndpoints.messageKey);
			switch (requestCode) {
			case 20018:
				// Success here is compared against literal 0, not ApiEndpoints.successCode.
				if (statusCode == 0) {
					ArrayList<RoomItem> getList = (ArrayList<RoomItem>) httpResponse.get("rooms");
					JSONArray pagerArray = (JSONArray) httpResponse.get("poster");
					if (getList == null || getList.isEmpty()) {
						hasMore = false;
					}else {
						if(refreshFromStart){
                            rooms.clear();
                        }
                        rooms.addAll(getList);
                        // 20 matches the recordnum sent by loadRooms. For example, 20 rooms from
                        // offset 0 move startIndex to 20 and keep hasMore true, while 12 rooms set
                        // it to 12 and end the list.
                        if(getList.size()<20){
                            hasMore=false;
                        }else{
                            hasMore=true;
                        }
                        startIndex += getList.size();
					}
					if (hasMore) {
						footer.setState(0);
					} else {
						footer.setState(2);
					}
					adapter.setAnchors(rooms);
					adapter.notifyDataSetChanged();
				} else {
					Utils.showToast(RoomListActivity.this, message);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 加载列表
	 */
	private void loadRooms() {
		if (loading) {
			return;
		}
		loading = true;
		// The footer shows its state 1 while the request is pending, and refresh switches it to 0
		// or 2.
		footer.setState(1);
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("startindex", startIndex);
		map.put("recordnum", 20);
		map.put("theme_id", themeId);
		ServiceRequest r = new ServiceRequest(20018, map);
		addTask(r, this);
	}
	
}
