/*
 * Shows a paged ranking list of users under a looping poster carousel. initViews reads the
 * arguments from newInstance, builds the list with the carousel as header and a load-more footer,
 * then calls bindPosters to fill the carousel. Rank pages of 20 are requested as action 1002
 * through the hosting activity's task queue, and the replies come back on the handler to
 * onTaskResult, which appends them and advances startIndex. A pull refresh restarts from offset 0,
 * and scrolling to the bottom asks for the next page while more may remain. The carousel is hidden
 * whenever the app-wide ShowSelfApp.showTips flag is false; the close button clears that flag and
 * broadcasts the close action.
 */
package com.alsania.show.chat;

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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.adapter.PkRankAdapter;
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
import com.alsania.view.PullToRefreshView.HeaderRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 排行榜
 */
public class AnchorRankFragment extends BaseFragment implements OnScrollListener, HeaderRefreshListener {
	// 控件
	private ListView listView;
	/**
	 * Footer helper that draws the load-more row; state 2 is set once no further page is expected.
	 */
	private LoadMoreFooter loadingLayout;
	private View footerView;
	private PullToRefreshView loadingFooter;
	private FrameLayout loadingHeader;// 滚动条
	private List<View> viewList;// 滚动条viewList
	private MyViewPager viewPager;
	private RadioGroup radioGroup;
	private LoopViewPagerAdapter loopViewPagerAdapter;
	private ImageView ivPagerClose;
	//
	private int category;
	private int subCategory;
	private BaseActivity baseActivity;
	private Context context;
	private PkRankAdapter adapter;
	private List<ActivityItem2> mPosterInfos;
	private int position;
	/**
	 * Offset of the next rank page. It grows by the size of each page received and is reset to 0
	 * by a pull refresh.
	 */
	private int startIndex = 0;
	/**
	 * Set in requestRank and cleared at the start of onTaskResult, so at most one rank request is
	 * outstanding.
	 */
	private boolean isRequesting = false;// 服务器请求中
	private ArrayList<Integer> subTab;
	/**
	 * True while more pages may remain. A page shorter than 20 rows turns it false, which stops
	 * onScroll from requesting more, and a full page sets it back to true.
	 */
	private boolean isLast = true;

	/**
	 * Last value from onScrollStateChanged. onScroll ignores calls while it is idle, so only
	 * scrolling can start a page load.
	 */
	private int scrollState;// 滚动状态

	/**
	 * Passed to PkRankAdapter. It is cleared when a first page arrives and appended to for later
	 * pages.
	 */
	private List<UserInfo2> rankList = new ArrayList<UserInfo2>();

	/**
	 * Packs the values into the Bundle that initViews reads. Non-null poster lists are cast to
	 * Serializable, so they must implement it or the cast throws.
	 */
	public static AnchorRankFragment newInstance(int category, int subcategory, List<ActivityItem2> mPosterInfos,List<ActivityItem2> area_board_posters ,int position) {
		AnchorRankFragment fragment = new AnchorRankFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putInt("subcategory", subcategory);
		args.putInt("position", position);
		args.putSerializable("mPosterInfos", (Serializable) mPosterInfos);
		args.putSerializable("area_board_posters", (Serializable) area_board_posters);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.anchor_list_fragment, null);
	}

	@Override
	protected void initViews() {

		// mPosterInfos must be non-null because bindPosters iterates over it. area_board_posters
		// may be null, in which case only mPosterInfos is shown.
		Bundle bundle = getArguments();
		category = bundle.getInt("category");
		subCategory = bundle.getInt("subcategory");
		mPosterInfos = (List<ActivityItem2>) bundle.getSerializable("mPosterInfos");
		area_board_posters = (List<ActivityItem2>) bundle.getSerializable("area_board_posters");
		position = bundle.getInt("position");
		baseActivity = (BaseActivity) getActivity();
		// The application context is used for inflating, image loading, the close broadcast and
		// ServiceRequest.
		context = baseActivity.getApplicationContext();

		loadingFooter = (PullToRefreshView) findView(R.id.refresh_notification_follow);
		listView = (ListView) findView(R.id.lv_notification_follow);

		// 初始化滚动条
		loadingHeader = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.home_pager, null);
		loadingHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		viewPager = (MyViewPager) loadingHeader.findViewById(R.id.viewpager);
		// The carousel height is half the display width, e.g. 540 px on a 1080 px wide screen.
		viewPager.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getWidth() / 2;
		ivPagerClose = (ImageView) loadingHeader.findViewById(R.id.iv_pager_close);
		ivPagerClose.setVisibility(View.VISIBLE);

		// 初始化尾部加载更多条
		loadingLayout = new LoadMoreFooter(baseActivity);
		footerView = loadingLayout.createFooter();
		adapter = new PkRankAdapter(baseActivity, rankList,baseActivity.getSsoHandler(),position);
		// The header and footer are added before setAdapter, so both count in the totalItemCount
		// that onScroll sees.
		listView.addHeaderView(loadingHeader);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		listView.setOnScrollListener(this);
		loadingFooter.setOnHeaderRefreshListener(this);

		radioGroup = (RadioGroup) loadingHeader.findViewById(R.id.radioGroup);

		// viewList is still null at this point. bindPosters later fills it through setViews and
		// attaches the adapter again.
		loopViewPagerAdapter = new LoopViewPagerAdapter(context, viewList);
		viewPager.setAdapter(loopViewPagerAdapter);

		// When the app-wide flag is false, the carousel is collapsed to zero height and hidden
		// together with its dots and close button.
		if (!ShowSelfApp.showTips) {
			viewPager.getLayoutParams().height = 0;
			loadingHeader.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
			ivPagerClose.setVisibility(View.GONE);
		}

		ivPagerClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast reaches every registered closeReceiver, this fragment's included,
				// so other rank fragments hide their carousels too. The flag is cleared in this
				// same handler, so their check sees it as false.
				Intent intent = new Intent();
				intent.setAction("com.haixiu.action_showposter_close");
				context.sendBroadcast(intent);
				ShowSelfApp.showTips = false;
				viewPager.getLayoutParams().height = 0;
				loadingHeader.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				ivPagerClose.setVisibility(View.GONE);
			}
		});

		bindPosters();
	}

	@Override
	public void onDataReady() {

	}

	/**
	 * Receives task results from the activity's queue: msg.what is the action and msg.obj the
	 * result map. Once onDestroy nulls the field, late messages are dropped. An exception from
	 * onTaskResult is printed instead of propagating.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					onTaskResult(msg.what, msg.obj, msg.arg1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * The request flag and pull header are reset first, so even a null map or an unknown action
	 * ends the refresh. params[0] is the action code and params[1] the result map; only action
	 * 1002 is handled.
	 */
	public void onTaskResult(Object... params) {
		isRequesting = false;
		loadingFooter.resetHeader();
		int action = (Integer) params[0];
		HashMap<String, Object> map = (HashMap<String, Object>) params[1];
		if (map != null) {
			// The hidden state is applied again on each reply, since the flag may have been
			// cleared after the views were built.
			if (!ShowSelfApp.showTips) {
				viewPager.getLayoutParams().height = 0;
				loadingHeader.setVisibility(View.GONE);
				radioGroup.setVisibility(View.GONE);
				ivPagerClose.setVisibility(View.GONE);
			}
			// statusCode is unboxed from the map, so a reply without it throws here, and the
			// handler prints the exception.
			int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
			String message = (String) map.get(ApiEndpoints.messageKey);
			switch (action) {
			case 1002:
				switch (statusCode) {
				case 0:
					subTab = (ArrayList<Integer>) map.get("subTab");
					List<UserInfo2> people = (List<UserInfo2>) map.get("rankArray");
					// A status 0 reply with no rankArray only marks the footer finished; rankList
					// and startIndex stay unchanged.
					if (people == null) {
						loadingLayout.setState(2);
					} else {
						// Offset 0 means an initial load or a refresh, so the received page
						// replaces the list instead of being appended.
						if (startIndex == 0) {
							rankList.clear();
						}
						startIndex = startIndex + people.size();
						// Example: at offset 40, receiving 20 rows moves the offset to 60 and
						// keeps more pages possible. Receiving 7 rows moves it to 47, sets isLast
						// false and footer state 2.
						if (people.size() < 20) {
							isLast = false;
							loadingLayout.setState(2);
						} else {
							isLast = true;
						}
						rankList.addAll(people);
						adapter.setRanks(rankList);
					}
					break;
				default:
					Utils.showToast(context, message);
					break;
				}
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only the first one, so the pull header starts refreshing each
		// time the fragment comes back.
		loadingFooter.startRefresh();
	}

	// 滑动加载
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			return;
		}
		// 滑动到底部
		if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
			if (isLast && !isRequesting) {
				// 请求数据
				requestRank(subCategory, startIndex, 20);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// With the offset back at 0, onTaskResult clears rankList when this reply arrives.
		startIndex = 0;
		requestRank(subCategory, 0, 20);
	}

	/**
	 * Builds the parameter map for action 1002 and queues it on the hosting activity, with this
	 * fragment's handler receiving the reply. city and type are always 0 and category comes from
	 * the arguments. Nothing is sent while isRequesting is true.
	 */
	private void requestRank(int subCategory, int startIndex, int recordNum) {
		if (!isRequesting) {
			isRequesting = true;
			HashMap<Object, Object> hashMap = new HashMap<Object, Object>();
			hashMap.put("startindex", startIndex);
			hashMap.put("recordnum", recordNum);
			hashMap.put("category", category);
			hashMap.put("subcategory", subCategory);
			hashMap.put("city", 0);
			hashMap.put("type", 0);
			ServiceRequest request = new ServiceRequest(1002, hashMap);
			baseActivity.addTask(request, context, handler);
		}
	}

	/**
	 * Shared by every carousel page. It reads the ActivityItem2 stored under the R.id.arrow tag
	 * and opens a screen chosen by its type; types other than 10, 20, 30, 50 and 60 do nothing.
	 */
	private OnClickListener posterClickListener = new OnClickListener() {
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			ActivityItem2 item = (ActivityItem2) v.getTag(R.id.arrow);
			intent = new Intent();
			switch (item.getType()) {
			case 20:
				intent.setClass(context, CardActivity.class);
				intent.putExtra("id", item.getUserId());
				intent.putExtra("frometype", 2);
				startActivity(intent);
				break;
			case 30:
				intent.setClass(context, HtmlDisplayActivity.class);
				intent.putExtra("title", item.getRefTitle());
				// showid is joined with ? or & depending on whether the URL already has a query,
				// e.g. page.html becomes page.html?showid=N and page?x=1 becomes
				// page?x=1&showid=N.
				intent.putExtra("url", item.getRefHtml() + (item.getRefHtml().contains("?") ? "&showid=" : "?showid=") + AppPrefs.getUserInfo(context).getShowId());
				startActivity(intent);
				break;
			case 50:
				intent.setClass(context, GloryActivity.class);
				intent.putExtra("title", item.getRefTitle());
				intent.putExtra("type", 10);
				// refHtml must be a decimal integer here or Integer.valueOf throws. 101 and 104
				// also pick templates 1 and 2; other values set no template.
				intent.putExtra("subtype",Integer.valueOf(item.getRefHtml()));
				if (item.getRefHtml().equals("101")){
					intent.putExtra("template", 1);
				}else if (item.getRefHtml().equals("104")){
					intent.putExtra("template", 2);
				}

				startActivity(intent);
				break;
			case 60:
				String refHtml = item.getRefHtml();
				Intent linkIntent = null;
				// A link that fails to parse is printed and ignored, so the tap opens nothing.
				try {
					linkIntent = DeepLinkParser.buildIntent(refHtml, context);
				} catch (Exception e) {
					e.printStackTrace();
					linkIntent = null;
				}
				if (linkIntent != null) {
					startActivity(linkIntent);
				}
				break;
			case 10:
				// For activities the status picks the screen from 1, 2 or 3; any other status
				// opens nothing.
				switch (item.getStatus()) {
				case 1:
					intent.setClass(context, NextActiActivity.class);
					intent.putExtra("aid", item.getActivityId());
					startActivity(intent);
					break;
				case 2:
					intent.setClass(context, ProceedActiActivity.class);
					intent.putExtra("aid", item.getActivityId());
					intent.putExtra("title", item.getRefTitle());
					startActivity(intent);
					break;
				case 3:
					intent.setClass(context, StopedActiActivity.class);
					intent.putExtra("aid", item.getActivityId());
					intent.putExtra("title", item.getRefTitle());
					startActivity(intent);
					break;
				}
				break;
			}

		}
	};
	private List<ActivityItem2> area_board_posters;
	private RadioGroup.LayoutParams lp;

	/**
	 * Rebuilds the carousel from mPosterInfos. It detaches the adapter, creates one page view per
	 * poster, adds a second copy of the pages when there are 2 or 3, builds one dot per poster,
	 * then reattaches the adapter at a start page and starts auto scrolling.
	 */
	private void bindPosters() {
		// 先清空
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		if (area_board_posters != null) {
			// Area board posters go in front of the other posters, in a copy of the list.
			mPosterInfos = new ArrayList<ActivityItem2>(mPosterInfos);
			mPosterInfos.addAll(0, area_board_posters);
		}
		if (viewList == null) {
			viewList = new ArrayList<View>();
		}
		viewList.clear();
		for (ActivityItem2 mPosterInfo : mPosterInfos) {
			View view = View.inflate(context, R.layout.area_board_poster, null);
			ImageView iv_avatar = (ImageView) view.findViewById(R.id.iv_avatar);
			ImageView iv_poster_bg = (ImageView) view.findViewById(R.id.iv_poster_bg);
			// Without an avatar only the background is shown. Otherwise the avatar is sized from
			// the display width, e.g. on a 1080 px screen it is 362 px square with an 84 px right
			// margin.
			if (TextUtils.isEmpty(mPosterInfo.getAvatar())) {
				iv_avatar.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(mPosterInfo.getImage(), iv_poster_bg, R.drawable.viewpager_image);
			} else {
				WindowManager wm = baseActivity.getWindowManager();
				int width = wm.getDefaultDisplay().getWidth();
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_avatar.getLayoutParams();
				lp.width = (int) (width * 0.3359375f);
				lp.height = lp.width;
				lp.rightMargin = (int) (width * 0.078125f);
				ImageLoader.getInstance(context).displayImage(mPosterInfo.getImage(), iv_poster_bg, R.drawable.viewpager_image);
				ImageLoader.getInstance(context).displayImage(mPosterInfo.getAvatar(), iv_avatar, 0);
				iv_avatar.setVisibility(View.VISIBLE);
			}
			// The poster is stored on its page so that posterClickListener can read it on a tap.
			view.setTag(R.id.arrow, mPosterInfo);
			view.setOnClickListener(posterClickListener);
			viewList.add(view);
		}
		// 海报只有2或3张时再复制一遍，便于循环滚动
		if (viewList.size() == 2 || viewList.size() == 3) {

			// The copy doubles the pages to 4 or 6, but the dots below still count mPosterInfos,
			// so onPageSelected maps pages back to dots with a modulo.
			for (ActivityItem2 p : mPosterInfos) {
				View v = View.inflate(context, R.layout.area_board_poster, null);
				ImageView avatar = (ImageView) v.findViewById(R.id.iv_avatar);
				ImageView bg = (ImageView) v.findViewById(R.id.iv_poster_bg);
				if (TextUtils.isEmpty(p.getAvatar())) {
					avatar.setVisibility(View.GONE);
					ImageLoader.getInstance(context).displayImage(p.getImage(), bg, R.drawable.viewpager_image);
				} else {
					WindowManager wm = baseActivity.getWindowManager();
					int width = wm.getDefaultDisplay().getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) avatar.getLayoutParams();
					lp.width = (int) (width * 0.3359375f);
					lp.height = lp.width;
					lp.rightMargin = (int) (width * 0.078125f);
					ImageLoader.getInstance(context).displayImage(p.getImage(), bg, R.drawable.viewpager_image);
					ImageLoader.getInstance(context).displayImage(p.getAvatar(), avatar, 0);
					avatar.setVisibility(View.VISIBLE);
				}
				v.setTag(R.id.arrow, p);
				v.setOnClickListener(posterClickListener);
				viewList.add(v);
			}
		}

		radioGroup.removeAllViews();
		// One LayoutParams object, 4 dp square with a 4 dp right margin, is shared by every dot
		// and kept across calls.
		if (lp == null) {
			lp = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 4.0f), DensityUtils.dip2px(context, 4.0f));
		}
		lp.rightMargin = DensityUtils.dip2px(context, 4.0f);
		int size = mPosterInfos.size();
		for (int i = 0; i < size; i++) {
			RadioButton r = new RadioButton(context);
			// An empty BitmapDrawable replaces the radio circle, leaving the ridao_state
			// background as the dot.
			r.setButtonDrawable(new BitmapDrawable());
			r.setBackgroundResource(R.drawable.ridao_state);
			r.setLayoutParams(lp);
			radioGroup.addView(r);
		}
		// The first dot is checked only when one exists.
		if (size > 0) {
			((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
		}
		// Each selected page index is reduced modulo the poster count to its dot, e.g. with 3
		// posters page 1501 checks dot 1.
		viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) radioGroup.getChildAt(position % mPosterInfos.size())).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		loopViewPagerAdapter.setViews(viewList);
		viewPager.setAdapter(loopViewPagerAdapter);
		// The start page is a multiple of the poster count, so page % size is 0 and the first dot
		// matches, e.g. 3 posters start at page 1500.
		viewPager.setCurrentItem(mPosterInfos.size() * 500, 1);
		viewPager.startAutoScroll();
	}

	/**
	 * Hides this carousel when the close broadcast arrives and the app-wide flag is already false.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.haixiu.action_showposter_close".equals(action)) {
				if (!ShowSelfApp.showTips) {
					viewPager.getLayoutParams().height = 0;
					loadingHeader.setVisibility(View.GONE);
					radioGroup.setVisibility(View.GONE);
					ivPagerClose.setVisibility(View.GONE);
				}
			}

		}
	};

	/**
	 * Called from onCreate; the matching unregister is in onDetach, on the same activity.
	 */
	private void registerCloseReceiver() {

		// initFilter
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.action_showposter_close");
		getActivity().registerReceiver(closeReceiver, filter);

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

		if (closeReceiver != null) {
			// getActivity must still return the activity this receiver was registered on in
			// onCreate.
			getActivity().unregisterReceiver(closeReceiver);
		}
	}
}
