/*
 * Shows the home list of room themes under a header with an auto-scrolling poster carousel, with
 * pull-to-refresh and load-more paging. A refresh calls loadFirstPage, which queues request 20017;
 * scrolling to the last row calls loadNextPage, which queues 20018 for the last theme starting at
 * roomOffset. Both replies reach handleResponse through the handler, which updates themes,
 * roomOffset, hasMore and the footer state, then redraws the adapter. The loading flag keeps to
 * one request at a time and is cleared by any reply. Posters show only when the reply has some and
 * ShowSelfApp.pushReady is set; the close button clears that flag.
 */
package com.alsania.show.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.adapter.RoomThemeAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.RoomList;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowListFragment extends BaseFragment implements
		AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

	private PullToRefreshView refreshView;

	private ListView listView;
	private RoomThemeAdapter roomAdapter;

	private LoadMoreFooter loadingFooter;
	private View footerView;
	/**
	 * 房间列表id偏移量，分页查询基数
	 */
	private int roomOffset = 0;

	/**
	 * Set true after a non-empty first page, and false when a next page brings fewer than 20 rooms
	 * or none; onScroll loads more only while it is true.
	 */
	private boolean hasMore = false;
	/**
	 * true正在加载中，false加载完成
	 */
	private boolean loading = false;
	private View headerView;
	private MyViewPager posterPager;

	private ArrayList<View> posterViews = new ArrayList<View>();
	/**
	 * Room groups from the first page; paging only ever grows the last group's rooms.
	 */
	private LinkedList<RoomList> themes = new LinkedList<RoomList>();
	private RadioGroup indicatorGroup;
	private RadioGroup.LayoutParams indicatorParams;
	private ImageView closeButton;
	private BaseActivity activity;
	private Context appContext;
	/**
	 * Last state passed to onScrollStateChanged; onScroll loads more only while it is not 0, the
	 * idle state.
	 */
	private int scrollState;
	/**
	 * Time of the last first-page request; onResume refreshes again once ten minutes have passed
	 * since then.
	 */
	private long lastRefreshTime;

	/**
	 * onDestroy sets this field to null, so messages that arrive after it are skipped; exceptions
	 * from handleResponse are printed and dropped.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (handler != null) {
				try {
					handleResponse(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void showPosters(JSONArray posters) {
		posterPager.setAdapter(null);
		posterPager.removeAllViews();
		posterViews.clear();
		for (int i = 0; i < posters.length(); i++) {
			JSONObject poster = posters.optJSONObject(i);
			View v = View.inflate(getActivity(), R.layout.area_board_poster,
					null);
			ImageView posterImageView = (ImageView) v
					.findViewById(R.id.iv_poster_bg);
			posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			v.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
			ImageLoader.getInstance(getActivity()).displayImage(
					poster.optString("image"), posterImageView,
					R.drawable.viewpager_image);
			v.setOnClickListener(posterClickListener);
			v.setTag(poster.optString("action"));
			posterViews.add(v);
		}
		// With 2 or 3 posters every view is made a second time, so 3 posters give 6 pages, while
		// the dots stay at posters.length(); onPageSelected uses page % posters.length(), so page
		// 4 lights dot 1.
		if(posterViews.size()==2||posterViews.size()==3){
			for (int i = 0; i < posters.length(); i++) {
				JSONObject poster = posters.optJSONObject(i);
				View v = View.inflate(getActivity(), R.layout.area_board_poster,
						null);
				ImageView posterImageView = (ImageView) v
						.findViewById(R.id.iv_poster_bg);
				posterImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				v.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
				ImageLoader.getInstance(getActivity()).displayImage(
						poster.optString("image"), posterImageView,
						R.drawable.viewpager_image);
				v.setOnClickListener(posterClickListener);
				v.setTag(poster.optString("action"));
				posterViews.add(v);
			}
		}
		indicatorGroup.removeAllViews();
		// The dot layout params are made once and then reused on later refreshes.
		if (indicatorParams == null) {
			indicatorParams = new RadioGroup.LayoutParams(
					DensityUtils.dip2px(appContext, 4),
					DensityUtils.dip2px(appContext, 4));
		}
		indicatorParams.rightMargin=DensityUtils.dip2px(appContext, 4);
		int count = posters.length();
		for (int i = 0; i < count; i++) {
			RadioButton videoList = new RadioButton(appContext);
			videoList.setButtonDrawable(new BitmapDrawable());
			videoList.setBackgroundResource(R.drawable.ridao_state);
			videoList.setLayoutParams(indicatorParams);
			indicatorGroup.addView(videoList);
		}
		((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		posterPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int page) {
				((RadioButton) indicatorGroup.getChildAt(page
						% posters.length())).setChecked(true);
			}

			@Override
			public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		LoopViewPagerAdapter adapter = new LoopViewPagerAdapter(getActivity(),
				posterViews);
		posterPager.setAdapter(adapter);
		// Starts at posterViews.size() * 500, a multiple of the view count far from zero; with 6
		// views that is 3000, and 3000 % 3 lights dot 0.
		posterPager
				.setCurrentItem(posterViews.size() * 500, 1);
		posterPager.startAutoScroll();
	}

	/**
	 * The header is reset and loading cleared before the reply is read, so a failed or empty reply
	 * still allows the next load; the progress dialog is dismissed at the end in every case.
	 */
	private void handleResponse(Object... response) {
		refreshView.resetHeader();
		loading = false;
		int messageId = (Integer) response[0];
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> messageBody = (HashMap<Object, Object>) response[1];
		if (messageBody != null) {
			int code = (Integer) messageBody.get(ApiEndpoints.statusCodeKey);
			String message = (String) messageBody.get(ApiEndpoints.messageKey);
			switch (messageId) {
			case 20017: {
				if (code == 0) {
					LinkedList<RoomList> themeRooms = (LinkedList<RoomList>) messageBody
							.get("themelist");
					JSONArray posters = (JSONArray) messageBody.get("poster");
					// With posters the header is 50dp tall and closable; without them its height
					// is 0 and the dots are hidden.
					if (posters != null && posters.length() > 0&&ShowSelfApp.pushReady) {
						headerView.getLayoutParams().height = DensityUtils
								.dip2px(getActivity(), 50);
						closeButton.setVisibility(View.VISIBLE);
						showPosters(posters);
					} else {
						headerView.getLayoutParams().height = 0;
						closeButton.setVisibility(View.GONE);
						indicatorGroup.setVisibility(View.GONE);
					}
					// themes is replaced only by a non-empty list, so an empty reply keeps the old
					// rows. roomOffset becomes the size of the last group's rooms: 20 rooms there
					// means the next page starts at 20.
					if (themeRooms != null && !themeRooms.isEmpty()) {
						themes.clear();
						themes.addAll(themeRooms);
						roomOffset = themes.get(themes.size() - 1).rooms.size();
						hasMore = true;
						loadingFooter.setState(0);
					}
					roomAdapter.setRows(themes);
					roomAdapter.notifyDataSetChanged();
				} else {
					Utils.showToast(getActivity(), message);
				}
				break;
			}
			case 20018: {
				if (code == 0) {
					ArrayList moreRooms = (ArrayList) messageBody
							.get("rooms");
					if (moreRooms != null && !moreRooms.isEmpty()) {
						// 20 matches the recordnum loadNextPage asks for, so 13 rooms means the
						// last page: hasMore goes false and the footer gets state 3.
						if (moreRooms.size() < 20) {
							hasMore = false;
						} else {
							hasMore = true;
						}
						RoomList lastRoomList = themes.get(themes.size() - 1);
						lastRoomList.rooms.addAll(moreRooms);
						roomOffset = lastRoomList.rooms.size();
					} else {
						hasMore = false;
					}
					if (hasMore) {
						loadingFooter.setState(0);
					} else {
						loadingFooter.setState(3);
					}
					roomAdapter.setRows(themes);
					roomAdapter.notifyDataSetChanged();
				} else {
					Utils.showToast(getActivity(), message);
				}
				break;
			}
			default:
				break;
			}
		}
		Utils.dismissProgressDialog(getActivity());
	}

	public static ShowListFragment newInstance() {
		return new ShowListFragment();
	}

	/**
	 * Sends no parameters, sets footer state 0 and records the request time for onResume's
	 * ten-minute check.
	 */
	private void loadFirstPage() {
		if (!loading) {
			loading = true;
			loadingFooter.setState(0);
			lastRefreshTime = System.currentTimeMillis();
			HashMap<Object, Object> requestData = new HashMap<Object, Object>();
			ServiceRequest request = new ServiceRequest(
					20017, requestData);
			getBaseActivity().addTask(request, getBaseActivity(), handler);
		}
	}

	/**
	 * Reads the last theme's typeId; hasMore only becomes true after themes has been filled, so
	 * onScroll never calls this while themes is empty.
	 */
	private void loadNextPage() {
		if (!loading) {
			loading = true;
			loadingFooter.setState(1);
			HashMap<Object, Object> requestData = new HashMap<Object, Object>();
			requestData.put("startindex", roomOffset);
			int recordNum = 20;
			requestData.put("recordnum", recordNum);
			requestData.put("theme_id", themes.get(themes.size() - 1).typeId);
			ServiceRequest request = new ServiceRequest(
					20018, requestData);
			getBaseActivity().addTask(request, getBaseActivity(), handler);
		}
	}

	@Override
	public void onDataReady() {
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Offset is reset before the first page is asked for; handleResponse sets it again from
		// the reply.
		roomOffset = 0;
		loadFirstPage();
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	@Override
	protected void initViews() {
		// Builds the header in code and adds it and the footer to the list before setAdapter, then
		// starts a refresh for the first load.
		activity = (BaseActivity) getActivity();
		appContext = activity.getApplicationContext();
		headerView = View
				.inflate(getActivity(), R.layout.live_room_pager, null);
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		indicatorGroup = (RadioGroup) headerView
				.findViewById(R.id.radioGroup);
		closeButton = (ImageView) headerView.findViewById(R.id.iv_pager_close);
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing pushReady keeps the header hidden after later refreshes too, because
				// handleResponse checks it.
				ShowSelfApp.pushReady=false;
				headerView.getLayoutParams().height = 0;
				closeButton.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.GONE);
			}
		});
		posterPager = (MyViewPager) headerView.findViewById(R.id.viewpager);

		findView(R.id.iv_home_get_task_award).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (Utils.isGuest()) {
							Utils.showLoginDialog(getActivity(), getBaseActivity().getSsoHandler());
						}else{
							startActivity(new Intent(getBaseActivity(),TaskAwardActivity.class));
						}
					}
				});
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		listView = (ListView) findView(R.id.lv_store_content);
		loadingFooter = new LoadMoreFooter(getActivity());
		footerView = loadingFooter.createFooter();
		roomAdapter = new RoomThemeAdapter(getActivity());
		listView.addHeaderView(headerView);
		listView.addFooterView(footerView);
		listView.setAdapter(roomAdapter);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startRefresh();
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 10 * 60 * 1000 ms is ten minutes; an offline flag also forces a refresh and is cleared
		// first.
		if ((System.currentTimeMillis() - lastRefreshTime) >= 10 * 60 * 1000||ShowSelfApp.isOffline()) {
			ShowSelfApp.setOffline(false);
			refreshView.startRefresh();
		}
	}

	private View.OnClickListener posterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The view's tag holds the poster action; DeepLinkParser turns it into an intent, and
			// if building fails or yields null nothing is started.
			if (!Utils.isFastDoubleClick()) {
				String action = (String) v.getTag();
				Intent intent = null;
				try {
					intent = DeepLinkParser.buildIntent(action, getActivity()
							.getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (intent != null)
					startActivity(intent);
			}
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads more only while the user is scrolling and the last visible row is the last item:
		// first 15, 5 visible, 20 total gives 19 == 19.
		if (scrollState != 0) {
			if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {
				if (hasMore && !loading) {
					loadNextPage();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
