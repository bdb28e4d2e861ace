/*
 * Shows a row of sliding tabs over a pager of ranking pages for one category, with the tab titles
 * and subcategory ids fetched from the server. onCreate reads the category, subcategory and two
 * poster lists from the arguments. initViews finds the views and sends request 1002 through the
 * host activity; the reply arrives on the handler and passes through handleResult to setMyData.
 * setMyData stores the titles and subTabs lists, and setupViewPager builds a new adapter whose
 * pages are made from those lists plus the poster lists. Pull-to-refresh repeats the same
 * first-page request.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.hailang.ui.R;
import com.alsania.model.ActivityItem2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.chat.UserRankFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.SlidingTabToPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowTabsFragment extends BaseFragment implements
		PullToRefreshView.HeaderRefreshListener {

	private BaseActivity activity;
	private Context context;
	private SlidingTabToPager tabs;
	private ViewPager pager;
	/**
	 * Taken from the arguments unchanged and passed on to every page the adapter creates.
	 */
	private List<ActivityItem2> posterInfos;
	private List<ActivityItem2> areaBoardPosters;
	/**
	 * Record count for each request; both callers start at index 0, so only the first 20 records
	 * are asked for.
	 */
	private int pageSize = 20;
	private int category = -1;// 主分类
	private int subcategory = -1;// 子分类
	/**
	 * Server-given subcategory id per tab, read by the adapter at the same position as titles, so
	 * it must hold at least as many entries as titles.
	 */
	private ArrayList<Integer> subTabs;
	/**
	 * Starts empty, so initViews skips the pager setup until a reply fills it.
	 */
	private ArrayList<String> titles = new ArrayList<>();
	private Map<String, String> params = new HashMap<>();

	/**
	 * Last layered background built by applyTabColor; null until the first call, and that null
	 * decides whether a cross-fade is made.
	 */
	private Drawable background = null;
	private int indicatorColor = Color.RED;

	/**
	 * Packs the arguments that onCreate reads back; the lists are cast to Serializable, so List
	 * implementations that are not Serializable throw ClassCastException here.
	 */
	public static FollowTabsFragment newInstance(int category,
			int subcategory,
			List<ActivityItem2> posterInfos,
			List<ActivityItem2> areaBoardPosters) {
		FollowTabsFragment fragment = new FollowTabsFragment();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putSerializable("mPosterInfos", (Serializable) posterInfos);
		args.putSerializable("area_board_posters", (Serializable) areaBoardPosters);
		args.putInt("subcategory", subcategory);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(
				R.layout.follow_notifications, null);
	}

	@Override
	protected void initViews() {
		tabs = (SlidingTabToPager) findView(R.id.tab);
		pager = (ViewPager) findView(R.id.pagers);
		// Replaces the red default before any tab colors are applied.
		indicatorColor = AppConstants.notificationColor;
		// titles is non-empty here only when an earlier reply already set it, for example when the
		// views are rebuilt for the same instance; then the tabs show at once instead of after the
		// reply.
		if (titles.size() > 0) {
			setupViewPager();
		}
		loadPosters(subcategory, 0, pageSize);
	}

	@Override
	public void onDataReady() {
	}

	/**
	 * The subcategory parameter shadows the field, and the local map is separate from the params
	 * field; category always comes from the field.
	 */
	private void loadPosters(int subcategory, int startindex, int recordnum) {
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("startindex", startindex);
		params.put("recordnum", recordnum);
		params.put("category", category);
		params.put("subcategory", subcategory);
		params.put("city", 0);// 固定传0
		params.put("type", 0);
		// 1002 is the request type that handleResult matches against msg.what when the reply
		// arrives on handler.
		ServiceRequest request = new ServiceRequest(1002, params);
		activity.addTask(request, context, handler);
	}

	private int currentTab = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Activity and context are captured before super.onCreate, so both are set before the base
		// class runs.
		activity = (BaseActivity) getActivity();
		context = activity.getApplicationContext();
		Bundle args = getArguments();
		category = args.getInt("category");
		subcategory = args.getInt("subcategory");
		posterInfos = (List<ActivityItem2>) args.getSerializable("mPosterInfos");
		areaBoardPosters= (List<ActivityItem2>) args.getSerializable("area_board_posters");
		super.onCreate(savedInstanceState);
		// Clamps to the range 1..2 after reading the argument: 0 or 3 become 1, while 2 stays 2.
		if (subcategory > 2 || subcategory < 1) {
			subcategory = 1;// subcategory不在1~2之间时默认为1
		}
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		loadPosters(subcategory, 0, pageSize);
	}

	public void handleResult(Object... args) {
		// Arguments follow the handler's order: msg.what as the request type, msg.obj as the
		// response map and msg.arg1, which is not read here.
		int type = (Integer) args[0];
		Map<String, Object> status = null;
		HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		if (data != null) {
			status = data;
			// The cast unboxes the status value, so a reply map without this key throws a
			// NullPointerException.
			int statusCode = (Integer) status.get(ApiEndpoints.statusCodeKey);
			String statusMessage = (String) status.get(ApiEndpoints.messageKey);
			switch (type) {
			case 1002:
				if (statusCode == 0) {
					// Only a zero status code updates the tabs; any other code shows the server
					// message as a toast.
					setMyData(data);
				} else {
					Utils.showToast(context, statusMessage);
				}
				break;

			default:
				break;
			}
		}
	}

	private void setMyData(HashMap<String, Object> data) {
		if (data != null) {
			// Both lists are replaced wholesale from the reply keys, so a refresh discards the
			// earlier tabs.
			subTabs = (ArrayList<Integer>) data.get("subTab");
			titles = (ArrayList<String>) data.get("title");
			setupViewPager();
		}
	}

	private void setupViewPager() {
		// A new adapter is built on each call, holding a reference to the current titles list.
		adapter = new TabPagerAdapter(getChildFragmentManager(), titles);
		pager.setAdapter(adapter);
		// Converts 65 dp and 4 dp to pixels for the current screen; at density 2.0 the indicator
		// is 130 px wide and the page margin 8 px.
		int tabWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 65, getResources()
						.getDisplayMetrics());
		int margin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(margin);
		tabs.setCustomIndicatorWidth(tabWidth);
		tabs.setTabSelectTextSize(16);
		tabs.setTabUnSelectTextSize(14);
		tabs.setShouldExpand(true);
		// Colors are set before setViewPager, so the tabs already have them when bound to the
		// pager.
		applyTabColor(indicatorColor);
		tabs.setViewPager(pager);
	}

	@SuppressLint("NewApi")
	private void applyTabColor(int color) {
		tabs.setIndicatorColor(color);

		// The layered background is only built on API level 11 (Android 3.0)
		// and up.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ColorDrawable colorDrawable = new ColorDrawable(color);
			ColorDrawable shadowDrawable = new ColorDrawable(
					R.drawable.actionbar_bottom);
			Drawable[] arrayDrawable = { colorDrawable, shadowDrawable };

			LayerDrawable editBackground = new LayerDrawable(arrayDrawable);
			// The first call has nothing to fade from, so the new layer is only kept; later calls
			// cross-fade from the previous background to the new one over 200 ms.
			if (background == null) {
				// Below API 17 the drawable's animation scheduling is routed through
				// drawableCallback, which posts to the handler.
				if (Build.VERSION.SDK_INT < 17)
					editBackground.setCallback(drawableCallback);
			} else {
				TransitionDrawable transitionDrawable = new TransitionDrawable(
						new Drawable[] { background, editBackground });

				if (Build.VERSION.SDK_INT < 17)
					transitionDrawable.setCallback(drawableCallback);

				transitionDrawable.startTransition(200);
			}
			// Stored so the next color change fades from it.
			background = editBackground;
		}
		indicatorColor = color;
	}
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy sets handler to null, so replies delivered after destruction are dropped
			// here.
			if (handler != null) {
				handleResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		@SuppressLint("NewApi")
		public void invalidateDrawable(Drawable who) {
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			// Runs the drawable's frame at the given uptime on the fragment's handler.
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	/**
	 * Inner class, so getItem reads the fragment's current subTabs and poster lists at the moment
	 * each page is created.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {

		private ArrayList<String> titles = new ArrayList<>();

		public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the shared category, the subcategory id at its position and the
			// poster lists from the arguments.
			return UserRankFragment.newInstance(category,
					subTabs.get(position),
					posterInfos,
					areaBoardPosters);
		}

	}

	private TabPagerAdapter adapter;

	@Override
	public void onDestroy() {
		// Cleared before super.onDestroy, so handleMessage ignores any reply message still queued.
		handler = null;
		super.onDestroy();
	}

}
