/*
 * Shows a paged ranking list for one category and subcategory, with a looping poster banner as the
 * list header. Pull-to-refresh and scrolling to the list end both call requestRanks, which queues
 * a request through the host activity. The result comes back on the handler, which passes it to
 * handleTaskResult to replace or extend rankList and update the adapter. The fields loading,
 * hasMore and loadedCount are shared by these paths: loading blocks a second request until a
 * result arrives, and loadedCount is the start index of the next page. The banner is built in
 * initViews by fillPosters and is collapsed whenever ShowSelfApp.showTips is false, including
 * after a close broadcast.
 */
package com.alsania.show.chat;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.AnchorRankAdapter;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.model.ActivityItem2;
import com.alsania.model.UserInfo2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.GloryActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NextActiActivity;
import com.alsania.ui.ProceedActiActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.StopedActiActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 榜单分类项列表界面<br>
 */
public class AnchorListFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

	// 榜单分类
	private int category;
	// 榜单子分类
	private int subcategory;
	// 已加载人数总数
	private int loadedCount = 0;
	// 标识是否正在请求
	private boolean loading = false;
	// 标识是否还有更多数据
	private boolean hasMore = true;
	// 滚动状态
	private int scrollState;
	// 榜单分类列表项
	private PullToRefreshView refreshView;
	private ListView listView;
	// 榜单分类列表项适配器
	private AnchorRankAdapter adapter;
	// 榜单分类列表项集合
	private List<UserInfo2> rankList = new ArrayList<UserInfo2>();
	// 加载项
	private LoadMoreFooter loadMoreView;
	private View footerView;
	// 二级标题集合
	private ArrayList<Integer> subTabs;
	/**
	 * Application context taken from the host activity in initViews; used for inflating, image
	 * loading, toasts and broadcasts.
	 */
	private Context context;
	/**
	 * Host activity cast to BaseActivity: requests are queued through its addTask, and its
	 * getSsoHandler is passed to the login dialog and the adapter.
	 */
	private BaseActivity activity;

	// 轮播广告条
	private FrameLayout viewPagerContainer;
	private MyViewPager viewPager;
	private LoopViewPagerAdapter posterAdapter;
	/**
	 * Banner pages rebuilt by fillPosters, holding each poster once, or twice when there are two
	 * or three posters.
	 */
	private List<View> posterViews;
	private ImageView closeButton;
	// 存放viewpage的指示布局
	private RadioGroup indicatorGroup;
	// 指示指标布局参数
	private RadioGroup.LayoutParams indicatorParams;
	// 广告
	private List<ActivityItem2> posterInfos;
	// 这里存放单独放在片区榜的广告
	private List<ActivityItem2> areaBoardPosters;

	/**
	 * Packs the values that initViews reads back by the same keys. Both poster lists are cast to
	 * Serializable, so a list that does not implement it fails here with a ClassCastException.
	 */
	public static AnchorListFragment newInstance(int category,
			int subcategory, List<ActivityItem2> posterInfos,
			List<ActivityItem2> areaBoardPosters) {
		AnchorListFragment newFragment = new AnchorListFragment();
		Bundle data = new Bundle();
		data.putInt("category", category);
		data.putInt("subcategory", subcategory);
		// 广告
		data.putSerializable("mPosterInfos", (Serializable) posterInfos);
		// 片区榜广告
		data.putSerializable("area_board_posters",
				(Serializable) areaBoardPosters);
		newFragment.setArguments(data);
		return newFragment;
	}

	// 接收请求结果的消息处理器
	private Handler handler = new Handler() {
		// what, obj and arg1 are packed in the order handleTaskResult reads them: index 0 is the
		// request code and index 1 the result map. Once onDestroy sets the field to null, later
		// messages are ignored, and exceptions while handling are printed and dropped.
		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					// 处理回调信息
					handleTaskResult(new Object[] { msg.what, msg.obj,
							msg.arg1 });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 请求接口
	private void requestRanks(int subcategory, int startindex, int recordnum) {
		// 添加正在请求标记变量
		if (!loading) {
			// Only one request runs at a time: a call while loading is true does nothing, and
			// handleTaskResult clears the flag. For example, with 20 rows loaded, onScroll asks
			// for startindex 20 and recordnum 20.
			loading = true;
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			map.put("startindex", startindex);
			map.put("recordnum", recordnum);
			map.put("category", category);
			map.put("subcategory", subcategory);
			map.put("city", 0);
			map.put("type", 0);
			// The request code 1002 is the value handleTaskResult switches on to recognize the
			// rank result.
			ServiceRequest task = new ServiceRequest(
					1002, map);
			activity.addTask(task, context, handler);
		}
	}

	// 广告点击监听器
	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		// The Intent field is replaced on each click, so extras from earlier clicks do not carry over.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// Guests get the login dialog instead of any navigation.
			if (Utils.isGuest()) {
				Utils.showLoginDialog(activity, 
						activity.getSsoHandler());
			} else {
				intent = new Intent();
				// The poster item is put on each page view under R.id.arrow by fillPosters.
				ActivityItem2 item = (ActivityItem2) v
						.getTag(R.id.arrow);
				// The item type selects the target screen; any type not listed below starts
				// nothing.
				switch (item.getType()) {
				case 10:
					// 活动
					switch (item.getStatus()) {
					case 1:// 未开始
						intent.setClass(context,
								NextActiActivity.class);
						intent.putExtra("aid", item.getActivityId());
						startActivity(intent);
						break;
					case 2:// 进行中
						intent.setClass(context,
								ProceedActiActivity.class);
						intent.putExtra("aid", item.getActivityId());
						intent.putExtra("title", item.getRefTitle());
						startActivity(intent);
						break;
					case 3:// 已结束
						intent.setClass(context,
								StopedActiActivity.class);
						intent.putExtra("aid", item.getActivityId());
						intent.putExtra("title", item.getRefTitle());
						startActivity(intent);
						break;
					}
					break;
				case 20:
					intent.setClass(context, CardActivity.class);
					intent.putExtra("id", item.getUserId());
					intent.putExtra("frometype", 2);
					startActivity(intent);
					break;
				case 30:
					intent.setClass(context,
							HtmlDisplayActivity.class);
					intent.putExtra("title", item.getRefTitle());
					// Appends showid as a query parameter, using "&" when the URL already has "?"
					// and "?" otherwise; for example "page?x=1" becomes "page?x=1&showid="
					// followed by the user's show id.
					intent.putExtra(
							"url",
							item.getRefHtml()
									+ (item.getRefHtml().contains("?") ? "&showid="
											: "?showid=")
									+ AppPrefs.getUserInfo(context)
											.getShowId());
					startActivity(intent);
					break;
				case 50:
					intent.setClass(context, GloryActivity.class);
					intent.putExtra("title", item.getRefTitle());
					intent.putExtra("type", 10);
					// 用subtype指定显示哪个功能
					intent.putExtra("subtype",
							Integer.valueOf(item.getRefHtml()));

					// Only two reference values set a template extra; any other value leaves it
					// out.
					if (item.getRefHtml().equals("101")) {
						intent.putExtra("template", 1);
					} else if (item.getRefHtml()
							.equals("104")) {
						intent.putExtra("template", 2);
					}
					startActivity(intent);
					break;
				case 60:
					String url = item.getRefHtml();
					Intent linkIntent = null;
					// A parse failure is printed and leaves linkIntent null, so no screen is
					// started.
					try {
						linkIntent = DeepLinkParser
								.buildIntent(
										url, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (linkIntent != null) {
						startActivity(linkIntent);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	// 获取广告显示状态的广播
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every fragment registered for this action receives it, but it only collapses the
			// banner while ShowSelfApp.showTips is false, which the close button sets.
			if ("com.haixiu.action_showposter_close".equals(intent
					.getAction()) && !ShowSelfApp.showTips) {
				// The pager height is set to 0 as well as hiding the views, the same four steps
				// used everywhere the banner is collapsed.
				viewPager.getLayoutParams().height = 0;
				viewPagerContainer.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
			}
		}
	};

	// 注册广告显示状态广播
	private void registerCloseReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.action_showposter_close");
		// Registered on the host activity in onCreate and unregistered from it in onDetach.
		getActivity().registerReceiver(closeReceiver, filter);
	}

	@Override
	public void onDataReady() {
		
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Resetting loadedCount makes handleTaskResult replace rankList instead of appending to
		// it.
		loadedCount = 0;
		// The page size of 20 matches the threshold handleTaskResult uses to decide whether more
		// pages exist.
		requestRanks(subcategory, 0, 20);
	}

	// 处理回调函数
	public void handleTaskResult(Object... params) {
		// The flag is cleared first, so a failed or empty result still lets the next request
		// through.
		loading = false;
		refreshView.resetHeader();
		@SuppressWarnings("unchecked")
		HashMap<Object, Object> infoMap = (HashMap<Object, Object>) params[1];
		if (infoMap != null) {
			// The banner is collapsed again on every result while showTips is false.
			if (!ShowSelfApp.showTips) {
				viewPager.getLayoutParams().height = 0;
				viewPagerContainer.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);
			}
			// A code of 0 takes the success path below; any other code shows the server message as
			// a toast.
			int code = (Integer) infoMap
					.get(ApiEndpoints.statusCodeKey);
			String message = (String) infoMap.get(ApiEndpoints.messageKey);
			switch ((Integer) params[0]) {
			// 获取排行信息
			case 1002: {
				if (code == 0) {
					subTabs = (ArrayList<Integer>) infoMap.get("subTab");
					ArrayList<UserInfo2> dataList = (ArrayList<UserInfo2>) infoMap
							.get("rankArray");
					// A missing rankArray only sets the footer to state 2, leaving rankList,
					// loadedCount and hasMore unchanged.
					if (dataList == null) {
						loadMoreView.setState(2);
					} else {
						// A loadedCount of 0 means this result is a first page, so the old rows
						// are dropped before adding the new ones.
						if (loadedCount == 0) {
							rankList.clear();
						}
						loadedCount += dataList.size();
						// A page shorter than 20 ends paging: with 40 loaded, a page of 7 makes
						// loadedCount 47 and sets hasMore false, so onScroll stops requesting.
						if (dataList.size() < 20) {
							hasMore = false;
							loadMoreView.setState(2);
						} else {
							hasMore = true;
						}
						rankList.addAll(dataList);
						// 更新数据
						adapter.updateAnchors(rankList);
					}
				} else {
					Utils.showToast(context, message);
				}
			}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.anchor_list_fragment,
				null);
	}

	@SuppressLint("InflateParams") @Override
	protected void initViews() {
		Bundle args = getArguments();
		// Reads the values newInstance stored, so the fragment must be created through it.
		category = args.getInt("category");
		subcategory = args.getInt("subcategory");
		posterInfos = (List<ActivityItem2>) args.getSerializable("mPosterInfos");
		areaBoardPosters = (List<ActivityItem2>) args.getSerializable("area_board_posters");
		
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();

		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow);
		listView = (ListView) findView(R.id.lv_notification_follow);
		// 加载广告布局
		viewPagerContainer = (FrameLayout) LayoutInflater.from(context).inflate(
				R.layout.home_pager, null);
		// AbsListView layout params are used because the container is added to the list as a
		// header view.
		viewPagerContainer.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		// 广告
		viewPager = (MyViewPager) viewPagerContainer.findViewById(R.id.viewpager);
		// The banner is half the display width tall; a display 1080 pixels wide gives 540.
		viewPager.getLayoutParams().height = getActivity()
				.getWindowManager().getDefaultDisplay().getWidth() / 2;
		// 关闭广告按钮
		closeButton = (ImageView) viewPagerContainer
				.findViewById(R.id.iv_pager_close);
		closeButton.setVisibility(View.VISIBLE);
		
		loadMoreView = new LoadMoreFooter(activity);
		footerView = loadMoreView.createFooter();
		// 设置适配器
		adapter = new AnchorRankAdapter(activity, rankList, activity.getSsoHandler());
		// Header and footer are added before setAdapter, since ListView on older platform releases
		// only accepts headers added before an adapter is set.
		listView.addHeaderView(viewPagerContainer);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);

		indicatorGroup = (RadioGroup) viewPagerContainer
				.findViewById(R.id.radioGroup);

		// posterViews is still null here; fillPosters below fills the list and hands it to the
		// adapter.
		posterAdapter = new LoopViewPagerAdapter(context, posterViews);
		viewPager.setAdapter(posterAdapter);
		// 不显示广告时隐藏条幅
		if (!ShowSelfApp.showTips) {
			viewPager.getLayoutParams().height = 0;
			viewPagerContainer.setVisibility(View.GONE);
			indicatorGroup.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}

		// 关闭广告条幅
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast tells every registered fragment to collapse its banner, and this
				// fragment also collapses its own right away.
				Intent intent = new Intent();
				intent.setAction("com.haixiu.action_showposter_close");
				context.sendBroadcast(intent);

				ShowSelfApp.showTips = false;
				viewPager.getLayoutParams().height = 0;
				viewPagerContainer.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);

			}
		});

		// fillPosters needs viewPager, indicatorGroup, posterAdapter and the argument lists set
		// above.
		fillPosters();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerCloseReceiver();
	}

	@Override
	public void onDestroy() {
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 解除广播接收器
		if (closeReceiver != null) {
			getActivity().unregisterReceiver(closeReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshView.startRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The index of the last visible item equals totalItemCount - 1 only when the final row,
		// the footer, is on screen; for example first 15, visible 6, total 21 gives 20 == 20. The
		// scroll-state check means paging only follows a scroll, not a list that merely fits on
		// screen.
		if (this.scrollState != SCROLL_STATE_IDLE
				&& firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (hasMore && !loading) {
				requestRanks(subcategory, loadedCount, 20);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Remembered for the check in onScroll.
		this.scrollState = scrollState;
	}

	@SuppressLint("InflateParams") private void fillPosters() {
		// The adapter is detached and old pages removed before the page list is rebuilt.
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		if(areaBoardPosters != null){
			// The area-board posters are inserted at the front of a copy of posterInfos, so they lead
			// both the pages and the indicators.
			posterInfos = new ArrayList<ActivityItem2>(posterInfos);
			posterInfos.addAll(0,areaBoardPosters);
		}
		if (posterViews == null) {
			posterViews = new ArrayList<View>();
		}
		posterViews.clear();
		for (ActivityItem2 item : posterInfos) {
			View v = View.inflate(context,
					R.layout.area_board_poster, null);
			ImageView avatar = (ImageView) v.findViewById(R.id.iv_avatar);
			ImageView poster = (ImageView) v.findViewById(R.id.iv_poster_bg);
			// With an avatar, the avatar is made square and sized from the screen width: a
			// 1080-pixel screen gives a width of (int) 362.8125 = 362 and a right margin of (int)
			// 84.375 = 84.
			if (!TextUtils.isEmpty(item.getAvatar())) {
				int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar
						.getLayoutParams();
				lp.width = (int) (0.3359375F * screenWidth);
				lp.height = lp.width;
				lp.rightMargin = (int) (screenWidth * 0.078125F);
				ImageLoader.getInstance(context).displayImage(
						item.getImage(), poster,
						R.drawable.viewpager_image);
				ImageLoader.getInstance(context).displayImage(
						item.getAvatar(), avatar, 0);
				avatar.setVisibility(View.VISIBLE);
			} else {
				avatar.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(item.getImage(),
						poster, R.drawable.viewpager_image);
			}
			v.setTag(R.id.arrow, item);
			v.setOnClickListener(posterClickListener);
			posterViews.add(v);
		}
		// 只有两张或三张广告时再添加一遍
		if (posterViews.size() == 2 || posterViews.size() == 3) {
			for (ActivityItem2 item : posterInfos) {
				View v = View.inflate(context,
						R.layout.area_board_poster, null);
				ImageView avatar = (ImageView) v
						.findViewById(R.id.iv_avatar);
				ImageView poster = (ImageView) v
						.findViewById(R.id.iv_poster_bg);
				if (!TextUtils.isEmpty(item.getAvatar())) {
					int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar
							.getLayoutParams();
					lp.width = (int) (0.3359375F * screenWidth);
					lp.height = lp.width;
					lp.rightMargin = (int) (screenWidth * 0.078125F);
					ImageLoader.getInstance(context).displayImage(
							item.getImage(), poster,
							R.drawable.viewpager_image);
					ImageLoader.getInstance(context).displayImage(
							item.getAvatar(), avatar, 0);
					avatar.setVisibility(View.VISIBLE);
				} else {
					avatar.setVisibility(View.GONE);
					ImageLoader.getInstance(context).displayImage(item.getImage(),
							poster, R.drawable.viewpager_image);
				}
				v.setTag(R.id.arrow, item);
				v.setOnClickListener(posterClickListener);
				posterViews.add(v);
			}
		}
		// 设置指示
		indicatorGroup.removeAllViews();
		if (indicatorParams == null) {
			indicatorParams = new RadioGroup.LayoutParams(
					DensityUtils.dip2px(context, 4.0F),
					DensityUtils.dip2px(context, 4.0F));
		}
		indicatorParams.rightMargin = DensityUtils.dip2px(context, 4.0F);
		// One indicator per poster, not per page, so duplicated pages share indicators.
		int count = posterInfos.size();
		View v;
		// 向RadioGroup中加入若干单选按钮
		for (int i = 0; i < count; i++) {
			v = new RadioButton(context);
			((RadioButton) v).setButtonDrawable(new BitmapDrawable());
			v.setBackgroundResource(R.drawable.ridao_state);
			v.setLayoutParams(indicatorParams);
			indicatorGroup.addView(v);
		}
		if (count > 0) {
			((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		}
		viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// The page position is reduced modulo the poster count to pick the indicator; with 3
			// posters, position 1501 checks indicator 1.
			@Override
			public void onPageSelected(int position) {
				((RadioButton) indicatorGroup.getChildAt(position
						% posterInfos.size())).setChecked(true);
			}
		});
		posterAdapter.setViews(posterViews);
		viewPager.setAdapter(posterAdapter);
		// The start position is a multiple of the poster count, so it maps to indicator 0, the one
		// checked above; with 3 posters it is 1500.
		viewPager.setCurrentItem(posterInfos.size() * 500, 1);
		viewPager.startAutoScroll();
	}

}
