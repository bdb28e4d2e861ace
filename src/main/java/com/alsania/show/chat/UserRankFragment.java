/*
 * Shows a pull-to-refresh, paged ranking of users in an ExpandableListView, with a looping poster
 * carousel as the list header. initViews reads the category, subcategory and poster lists from the
 * arguments, builds the list, its header and footer, and then calls bindPosters to fill the
 * carousel. onResume starts the pull view's refresh, onRefresh clears the data and asks for the
 * first 60 entries, and scrolling to the end asks for 60 more. Results come back through the
 * handler into handleResult, which appends to the stairRanks and secondRanks lists that the
 * adapter shares. The poster header stays hidden while ShowSelfApp.showTips is false, and the
 * close action is broadcast so that registered receivers hide it as well.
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
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.adapter.StarRankAdapter;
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
 * 用户排行榜
 */
public class UserRankFragment extends BaseFragment implements AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

	/**
	 * Set in initViews to the application context, and used for inflating, image loading,
	 * broadcasts and toasts.
	 */
	private Context context;
	private BaseActivity activity;
	private PullToRefreshView refreshView;
	private ExpandableListView listView;
	private StarRankAdapter adapter;

	/**
	 * Set true when a request is queued and false when any result arrives; together with hasMore
	 * it keeps onScroll from queueing a second page while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Becomes false once a page returns fewer than 60 entries, counted across both levels.
	 */
	private boolean hasMore = true;
	/**
	 * Last state from onScrollStateChanged; onScroll loads only when this isn't idle, so layout
	 * passes alone never trigger paging.
	 */
	private int scrollState;
	private int pageNumber = 0;
	/**
	 * stairRanks holds one entry per group, and secondRanks holds at the same index that group's
	 * children; onGroupClick indexes secondRanks by group position, so both lists must stay the
	 * same length.
	 */
	private ArrayList<UserInfo2> stairRanks = new ArrayList<UserInfo2>();
	private ArrayList<ArrayList<UserInfo2>> secondRanks = new ArrayList<ArrayList<UserInfo2>>();

	/**
	 * Sent unchanged in every request; subcategory is limited to 1 or 2 by initViews and also
	 * passed to the adapter.
	 */
	private int category;
	private int subcategory;
	/**
	 * Its createFooter view becomes the list footer; handleResult sets it to state 2 when no
	 * further page is expected.
	 */
	private LoadMoreFooter header;
	private View footerView;
	private FrameLayout posterContainer;
	private MyViewPager viewPager;
	private RadioGroup indicatorGroup;
	private LoopViewPagerAdapter pagerAdapter;
	private ImageView closeButton;
	private List<View> posterViews;
	/**
	 * One params object shared by every indicator dot: 5dp square with a 4dp right margin.
	 */
	private RadioGroup.LayoutParams indicatorParams;
	/**
	 * Comes from the arguments; bindPosters replaces it with a new list that has areaPosters in
	 * front.
	 */
	private List<ActivityItem2> posters;
	private List<ActivityItem2> areaPosters;

	/**
	 * The poster lists are cast to Serializable, so callers must pass serializable lists such as
	 * ArrayList or the cast throws; posterInfos must be non-null because bindPosters iterates it.
	 */
	public static UserRankFragment newInstance(int category, int viceType, List<ActivityItem2> posterInfos, List<ActivityItem2> area_board_posters) {
		UserRankFragment fragment = new UserRankFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putInt("subcategory", viceType);
		args.putSerializable("mPosterInfos", (Serializable) posterInfos);
		args.putSerializable("area_board_posters", (Serializable) area_board_posters);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.userrank_list_fragment, null);
	}

	@Override
	protected void initViews() {
		Bundle bundle = getArguments();
		category = bundle.getInt("category");
		subcategory = bundle.getInt("subcategory");
		// Any value outside 1..2 falls back to 1; for example, 0 or 3 become 1.
		if(subcategory>2||subcategory<1){
			subcategory = 1;
		}
		posters = (List<ActivityItem2>) bundle.getSerializable("mPosterInfos");
		areaPosters = (List<ActivityItem2>) bundle.getSerializable("area_board_posters");
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow);
		listView = (ExpandableListView) findView(R.id.lv_notification_follow);
		// Inflated without a parent and given AbsListView params because it is added as a list
		// header view.
		posterContainer = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.home_pager, null);
		posterContainer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		viewPager = (MyViewPager) posterContainer.findViewById(R.id.viewpager);
		// The carousel is half the screen width tall; for example, a 1080-pixel-wide display gives
		// 540.
		viewPager.getLayoutParams().height = getActivity().getWindowManager().getDefaultDisplay().getWidth()/2;

		closeButton = (ImageView) posterContainer.findViewById(R.id.iv_pager_close);

		closeButton.setVisibility(View.VISIBLE);
		header = new LoadMoreFooter(activity);
		footerView = header.createFooter();
		// The adapter gets the same list objects that onRefresh clears and handleResult appends
		// to.
		adapter = new StarRankAdapter(activity, stairRanks, secondRanks, subcategory,activity.getSsoHandler());
		// Header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(posterContainer);
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setOnScrollListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		indicatorGroup = (RadioGroup) posterContainer.findViewById(R.id.radioGroup);
		// posterViews is still null here; bindPosters supplies the real pages through setViews.
		pagerAdapter = new LoopViewPagerAdapter(context, posterViews);
		viewPager.setAdapter(pagerAdapter);
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Only subcategory 1 groups that have children can toggle; returning true consumes
				// the click, so the group stays as it is. The arrow is chosen by the state before
				// the toggle.
				if (subcategory == 1) {
					if (secondRanks.get(groupPosition).size() > 0) {
						if (parent.isGroupExpanded(groupPosition)) {
							view.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_sel);
						} else {
							view.findViewById(R.id.iv_anchor_rank_arrow).setBackgroundResource(R.drawable.expandable_arrows_dissel);
						}
					} else {
						return true;
					}
					return false;
				} else {// 点击事件无效
					return true;
				}
			}
		});
		// A false showTips means the posters were closed earlier, so the header collapses to zero
		// height.
		if (!ShowSelfApp.showTips) {
			viewPager.getLayoutParams().height = 0;
			posterContainer.setVisibility(View.GONE);
			indicatorGroup.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The broadcast lets every registered receiver hide its header, and clearing
				// showTips keeps it hidden on later results.
				Intent intent = new Intent();
				intent.setAction("com.haixiu.action_showposter_close");
				context.sendBroadcast(intent);
				ShowSelfApp.showTips = false;

				viewPager.getLayoutParams().height = 0;
				posterContainer.setVisibility(View.GONE);
				indicatorGroup.setVisibility(View.GONE);
				closeButton.setVisibility(View.GONE);

			}
		});
		// Must run after indicatorGroup and pagerAdapter are assigned above.
		bindPosters();
	}

	/**
	 * Queues request 1002 with a start index and record count, with city and type fixed at 0; the
	 * reply reaches handleResult through handler with what set to 1002.
	 */
	private void requestRankList(int vice_type, int start, int number) {
		HashMap<Object, Object> user = new HashMap<Object, Object>();
		user.put("startindex", start);
		user.put("recordnum", number);
		user.put("category", category);
		user.put("subcategory", vice_type);
		user.put("city", 0);
		user.put("type", 0);
		ServiceRequest request = new ServiceRequest(1002, user);
		loading = true;
		activity.addTask(request, context, handler);
	}

	private void bindPosters() {
		// Detaches the adapter and old pages before the pages are rebuilt.
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		// A copy is taken so the caller's list isn't changed; for example, posters [A,B] and
		// areaPosters [X] give [X,A,B].
		if (areaPosters != null) {
			posters = new ArrayList<ActivityItem2>(posters);
			posters.addAll(0, areaPosters);
		}
		if (posterViews == null)
			posterViews = new ArrayList<View>();

		posterViews.clear();
		View item = null;
		ImageView iv_avatar = null;
		ImageView iv_poster_bg = null;
		for (ActivityItem2 info : posters) {
			item = View.inflate(context, R.layout.area_board_poster, null);
			iv_avatar = (ImageView) item.findViewById(R.id.iv_avatar);
			iv_poster_bg = (ImageView) item.findViewById(R.id.iv_poster_bg);
			// With an avatar, its size is a fixed fraction of the screen width; a 1080-pixel
			// screen gives a 362-pixel square and an 84-pixel right margin.
			if (!TextUtils.isEmpty(info.getAvatar())) {
				int width = activity.getWindowManager().getDefaultDisplay().getWidth();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_avatar.getLayoutParams();
				params.width = (int) (width * 0.3359375f);
				params.height = params.width;
				params.rightMargin = (int) (width * 0.078125f);
				ImageLoader.getInstance(context).displayImage(info.getImage(), iv_poster_bg, R.drawable.viewpager_image);
				ImageLoader.getInstance(context).displayImage(info.getAvatar(), iv_avatar, 0);
				iv_avatar.setVisibility(View.VISIBLE);
			} else {
				iv_avatar.setVisibility(View.GONE);
				ImageLoader.getInstance(context).displayImage(info.getImage(), iv_poster_bg, R.drawable.viewpager_image);
			}
			// posterClickListener reads the item back from this tag.
			item.setTag(R.id.arrow, info);
			item.setOnClickListener(posterClickListener);
			posterViews.add(item);
		}
		// with two or three posters the pages are added twice so the loop has enough pages
		if (posterViews.size() == 2 || posterViews.size() == 3) {
			for (ActivityItem2 info : posters) {
				item = View.inflate(context, R.layout.area_board_poster, null);
				iv_avatar = (ImageView) item.findViewById(R.id.iv_avatar);
				iv_poster_bg = (ImageView) item.findViewById(R.id.iv_poster_bg);
				if (!TextUtils.isEmpty(info.getAvatar())) {
					int width = activity.getWindowManager().getDefaultDisplay().getWidth();
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_avatar.getLayoutParams();
					lp.width = (int) (width * 0.3359375f);
					lp.height = lp.width;
					lp.rightMargin = (int) (width * 0.078125f);
					ImageLoader.getInstance(context).displayImage(info.getImage(), iv_poster_bg, R.drawable.viewpager_image);
					ImageLoader.getInstance(context).displayImage(info.getAvatar(), iv_avatar, 0);
					iv_avatar.setVisibility(View.VISIBLE);
				} else {
					iv_avatar.setVisibility(View.GONE);
					ImageLoader.getInstance(context).displayImage(info.getImage(), iv_poster_bg, R.drawable.viewpager_image);
				}
				item.setTag(R.id.arrow, info);
				item.setOnClickListener(posterClickListener);
				posterViews.add(item);
			}
		}
		indicatorGroup.removeAllViews();
		if (indicatorParams == null) {
			indicatorParams = new RadioGroup.LayoutParams(DensityUtils.dip2px(context, 5.0F),
					DensityUtils.dip2px(context, 5.0F));
		}
		indicatorParams.rightMargin = DensityUtils.dip2px(context, 4.0F);
		RadioButton indicator = null;
		// Dots are counted by poster, not by page, so doubled pages still map to a dot through
		// position % posters.size(); with 3 posters, page 4 lights dot 1.
		int size = posters.size();
		for (int i = 0; i < size; i++) {
			indicator = new RadioButton(context);
			// An empty drawable hides the radio circle, so only the state background shows.
			indicator.setButtonDrawable(new BitmapDrawable());
			indicator.setBackgroundResource(R.drawable.ridao_state);
			indicator.setLayoutParams(indicatorParams);
			indicatorGroup.addView(indicator);
		}
		if (indicatorGroup.getChildCount() > 0)
			((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
		viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				((RadioButton) indicatorGroup.getChildAt(position % posters.size())).setChecked(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		pagerAdapter.setViews(posterViews);
		viewPager.setAdapter(pagerAdapter);
		// Starting at size*500 lets the loop swipe both ways; with 4 posters it starts at 2000,
		// and 2000 % 4 = 0 matches the first dot.
		viewPager.setCurrentItem(posters.size() * 500, 1);
		viewPager.startAutoScroll();
    }

	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each click gets a new Intent, so no extra of an earlier click, such as "template",
			// stays on it.
			Intent pageIntent = new Intent();
			// Guests get the login dialog instead of navigating.
			if (Utils.isGuest()) {
				Utils.showLoginDialog(activity, getBaseActivity().getSsoHandler());
				return;
			}
			ActivityItem2 info = (ActivityItem2) v.getTag(R.id.arrow);
			// Chooses the target screen by item type; for type 10 the status picks the screen, and
			// a status other than 1, 2 or 3 opens nothing.
			switch (info.getType()) {
			case 10:
				switch (info.getStatus()) {
				case 1:
					pageIntent.setClass(context, NextActiActivity.class);
					pageIntent.putExtra("aid", info.getActivityId());
					startActivity(pageIntent);
					break;
				case 2:
					pageIntent.setClass(context, ProceedActiActivity.class);
					pageIntent.putExtra("aid", info.getActivityId());
					pageIntent.putExtra("title", info.getRefTitle());
					startActivity(pageIntent);
					break;
				case 3:
					pageIntent.setClass(context, StopedActiActivity.class);
					pageIntent.putExtra("aid", info.getActivityId());
					pageIntent.putExtra("title", info.getRefTitle());
					startActivity(pageIntent);
					break;
				}
				break;
			case 20:
				pageIntent.setClass(context, CardActivity.class);
				pageIntent.putExtra("id", info.getUserId());
				pageIntent.putExtra("frometype", 2);
				startActivity(pageIntent);
				break;
			case 30:
				pageIntent.setClass(context, HtmlDisplayActivity.class);
				pageIntent.putExtra("title", info.getRefTitle());
				// Appends showid with "?" when the link has no query yet and "&" otherwise; for
				// example, "/p" becomes "/p?showid=42" and "/p?a=1" becomes "/p?a=1&showid=42".
				pageIntent.putExtra("url", info.getRefHtml()+(info.getRefHtml().contains("?")?"&":"?")+"showid="+AppPrefs.getUserInfo(context).getUserId());
				startActivity(pageIntent);
				break;
			case 50:
				pageIntent.setClass(context, GloryActivity.class);
				pageIntent.putExtra("title", info.getRefTitle());
				pageIntent.putExtra("type", 10);
				// refHtml holds a numeric subtype here, and Integer.valueOf throws on anything
				// else; "101" and "104" also choose a template, and other values add none.
				pageIntent.putExtra("subtype", Integer.valueOf(info.getRefHtml()));
				if (info.getRefHtml().equals("101"))
					pageIntent.putExtra("template", 1);
				else if (info.getRefHtml().equals("104"))
					pageIntent.putExtra("template", 2);
				startActivity(pageIntent);
				break;
				case 60:
					String url = info.getRefHtml();
					Intent intent = null;
					try {
						// Parse errors are printed and ignored; a null intent starts nothing.
						intent = DeepLinkParser.buildIntent(url, context);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (intent != null) {
						startActivity(intent);
					}
					break;
			}
		}
	};

	@Override
	public void onDataReady() {

	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Clearing both lists and notifying empties the list at once; the reload then starts at
		// index 0.
		stairRanks.clear();
		secondRanks.clear();
		adapter.notifyDataSetChanged();
		requestRankList(subcategory, 0, 60);
	}

	public void handleResult(Object... args) {
		// Runs before the null check, so even an empty reply ends the refresh and lets paging try
		// again.
		refreshView.resetHeader();
		loading = false;
		int what = (Integer) args[0];
		HashMap<Object, Object> result = (HashMap<Object, Object>) args[1];
		if (result == null) {
			return;
		}
		// Hides the header again in case showTips was cleared while the request was pending.
		if (!ShowSelfApp.showTips) {
			viewPager.getLayoutParams().height = 0;
			posterContainer.setVisibility(View.GONE);
			indicatorGroup.setVisibility(View.GONE);
			closeButton.setVisibility(View.GONE);
		}
		// A missing status key unboxes null and throws, which the handler's catch absorbs.
		int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
		String message = (String) result.get(ApiEndpoints.messageKey);
		switch (what) {
		case 1002:
			if (statusCode == 0) {
				ArrayList<UserInfo2> stairRank = (ArrayList<UserInfo2>) result.get("stairRank");
				ArrayList<ArrayList<UserInfo2>> secondRank = (ArrayList<ArrayList<UserInfo2>>) result.get("secondRank");
				// Without first-level data the footer shows its end state, but hasMore keeps its
				// value.
				if(stairRank==null){
					header.setState(2);
					return;
				}
				int secondSize = 0;
				if (secondRank != null)
					for (int j = 0; j < secondRank.size(); j++) {
						secondSize += secondRank.get(j).size();
					}
				// The page is counted over both levels; for example, 10 groups with 45 children
				// give 55, which is fewer than 60, so paging stops.
				if (stairRank.size() + secondSize < 60) {
					hasMore = false;
					header.setState(2);
				}else{
					hasMore = true;
				}
				stairRanks.addAll(stairRank);
				// Without a second level, one empty list per group keeps secondRanks aligned with
				// stairRanks.
				if (secondRank != null)
					secondRanks.addAll(secondRank);
				else
					for (int j = 0; j < stairRank.size(); j++)
						secondRanks.add(new ArrayList<UserInfo2>());
				adapter.updateData(stairRanks, secondRanks, subcategory);
			} else {
				Utils.showToast(context, message);
				break;
			}
			break;
		}
	}
	private void registerCloseReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.haixiu.action_showposter_close");
		// Registered on the host activity in onCreate and unregistered in onDetach.
		getActivity().registerReceiver(closeReceiver, intentFilter);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerCloseReceiver();
	}

	@Override
	public void onDestroy() {
		// Late replies still reach handleMessage, which drops them once this field is null.
		handler = null;
		super.onDestroy();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		if(closeReceiver != null)
			getActivity().unregisterReceiver(closeReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Every resume starts the pull view's refresh.
		refreshView.startRefresh();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
		// Fires while scrolling once the last visible row is the last item, footer included; for
		// example, first 50 with 10 visible out of 60 total. The next start index counts
		// first-level entries only.
		if (scrollState != SCROLL_STATE_IDLE && first + visible - 1 == total - 1 && hasMore && !loading) {
				requestRankList(subcategory, stairRanks.size(), 60);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	/**
	 * Packs what, obj and arg1 into the argument order handleResult expects; exceptions are
	 * printed so that a bad reply doesn't crash the main thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (handler != null) {
				Object[] results = { msg.what, msg.obj, msg.arg1 };
				try {
					handleResult(results);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

	/**
	 * Hides the header only when showTips is false, which the close button sets before it
	 * broadcasts.
	 */
	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.haixiu.action_showposter_close".equals(intent.getAction())) {
				if (!ShowSelfApp.showTips) {
					viewPager.getLayoutParams().height = 0;
					posterContainer.setVisibility(View.GONE);
					indicatorGroup.setVisibility(View.GONE);
					closeButton.setVisibility(View.GONE);
				}
			}
		}
	};
}
