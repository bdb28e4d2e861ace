/*
 * Builds a tabbed pager of AnchorRankFragment pages whose tab titles and per-tab sub values come
 * from the server. newInstance packs the category, subcategory and two poster lists into arguments
 * that onCreate reads back. initViews sends request 1002, and the reply, routed through handler to
 * onMessage, stores the titles and sub values and calls setupTabs to attach a new TabPagerAdapter
 * to the ViewPager. Pull-to-refresh repeats the same request and rebuilds the tabs.
 * applyIndicatorColor colors the tab indicator and builds a layered background that fades from the
 * previous one.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.alsania.model.UserInfo2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.chat.AnchorRankFragment;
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

public class NotificationTabsFragment2 extends BaseFragment implements PullToRefreshView.HeaderRefreshListener{
	private BaseActivity activity;
	private Context context;
	private TabPagerAdapter pagerAdapter;	
	
	private SlidingTabToPager slidingTab;
	private ViewPager viewPager;

	private List<UserInfo2> boardItems = new ArrayList<UserInfo2>();
	private int pageSize = 20; 

	private int category = -1;
	private int subcategory = -1;
	
	private List<ActivityItem2> posterInfos;
	private List<ActivityItem2> areaBoardPosters;
	private ArrayList<Integer> subTabs;
	
	/**
	 * The poster lists are cast to Serializable, so the lists passed in must be serializable
	 * (ArrayList is); the keys match the ones onCreate reads back.
	 */
	public static NotificationTabsFragment2 newInstance(int category,int subcategory,List<ActivityItem2> posterInfos,List<ActivityItem2> areaBoardPosters) {
		NotificationTabsFragment2 fragment = new NotificationTabsFragment2();
		Bundle args = new Bundle();
		args.putInt("category", category);
		args.putSerializable("mPosterInfos", (Serializable) posterInfos);
		args.putSerializable("area_board_posters", (Serializable) areaBoardPosters);
		args.putInt("subcategory", subcategory);
		fragment.setArguments(args);
		return fragment;
	}

	private ArrayList<String> titles = new ArrayList<String>();
	private Map<String, String> titleMap = new HashMap<String, String>();

	private Drawable background = null;
	private int indicatorColor = 0xffff0000;

	@SuppressLint("NewApi")
	private Drawable.Callback drawableCallback = new Drawable.Callback() {
		@Override
		public void invalidateDrawable(Drawable who) {
		}

		@Override
		public void scheduleDrawable(Drawable who, Runnable what, long when) {
			handler.postAtTime(what, when);
		}

		@Override
		public void unscheduleDrawable(Drawable who, Runnable what) {
			handler.removeCallbacks(what);
		}
	};

	@SuppressLint("NewApi")
	private void applyIndicatorColor(int color) {
		slidingTab.setIndicatorColor(color);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ColorDrawable cd = new ColorDrawable(color);
			ColorDrawable bd = new ColorDrawable(R.drawable.actionbar_bottom);
			LayerDrawable ld = new LayerDrawable(new Drawable[] { cd, bd });
			if (background == null) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					ld.setCallback(drawableCallback);
				}
			} else {
				TransitionDrawable td = new TransitionDrawable(
						new Drawable[] { background, ld });
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					td.setCallback(drawableCallback);
				}
				td.startTransition(200);
			}
			background = ld;
		}

		indicatorColor = color;
	}

	private int unusedOffset = 0;

	/**
	 * Sends the paging window with the category field and the given subcategory, with city and
	 * type fixed at 0; the reply comes back on handler under code 1002.
	 */
	private void requestBoard(int subcategory,int startIndex, int recordNum) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("startindex", startIndex);
		data.put("recordnum", recordNum);
		data.put("category", category);
		data.put("subcategory", subcategory);
		data.put("city", 0);
		data.put("type", 0);
		ServiceRequest request = new ServiceRequest(1002, data);
		activity.addTask(request, context, handler);
	}

	private void setupTabs() {
		// A new adapter is made on every call over the current titles list, using the child
		// fragment manager so the pages belong to this fragment.
		pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), this.titles);
		viewPager.setAdapter(pagerAdapter);

		// Converts 65 dp for the indicator width and 4 dp for the page margin to pixels for the
		// screen density; at density 2.0 these become 130 and 8 px.
		int tabCustomWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getActivity().getResources().getDisplayMetrics());

		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());

		viewPager.setPageMargin(pageMargin);

		slidingTab.setCustomIndicatorWidth(tabCustomWidth);
		slidingTab.setTabSelectTextSize(16);
		slidingTab.setTabUnSelectTextSize(14);
		slidingTab.setShouldExpand(true);
		applyIndicatorColor(indicatorColor);
		slidingTab.setViewPager(viewPager);
	}

	/**
	 * getItem indexes subTabs at the same position as titles, so subTabs must hold at least as
	 * many entries as titles.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		private ArrayList<String> titles = new ArrayList<String>();

		public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
			super(fm);
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Fragment getItem(int position) {
			return AnchorRankFragment.newInstance(category, subTabs.get(position),posterInfos,areaBoardPosters,position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return this.titles.get(position);
		}
	}
	
	@Override
	public void onDataReady() {
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Repeats the first request; a successful reply replaces the titles and rebuilds the
		// pager.
		requestBoard(subcategory, 0, pageSize);
	}
	
	@SuppressWarnings("unchecked")
	public void onMessage(Object... args) {
		int requestType = (Integer) args[0];
		HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		if (data == null) return;
		int statusCode = ((Integer) data.get(ApiEndpoints.statusCodeKey)).intValue();
		String desc = (String) data.get(ApiEndpoints.messageKey);
		switch (requestType) {
		case 1002:			
			if (statusCode == 0) {
				// Both lists are taken as the server sends them and replace the fields; the
				// rebuilt adapter then has one page per title.
				this.subTabs = (ArrayList<Integer>) data.get("subTab");
				this.titles = (ArrayList<String>) data.get("title");
				setupTabs();
				
			} else {
				Utils.showToast(context, desc);
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (NotificationTabsFragment2.this.handler != null) {
				onMessage(msg.what, msg.obj, msg.arg1);
			}
		}
	};
	
	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.follow_notifications, null);
	}

	@Override
	protected void initViews() {
		slidingTab = (SlidingTabToPager)findView(R.id.tab);
		viewPager = (ViewPager) findView(R.id.pagers);
		this.indicatorColor = AppConstants.notificationColor;
		// Titles already held from an earlier reply give tabs at once; a new request is sent in
		// either case and rebuilds them when it returns.
		if(titles.size() > 0){
			setupTabs();
		}
		requestBoard(subcategory, 0, pageSize);

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = (BaseActivity)super.getActivity();
		context = activity.getApplicationContext();
		Bundle bundle = this.getArguments();
		// getArguments is expected to be non-null, which newInstance always sets up.
		this.category = bundle.getInt("category");
		this.subcategory = bundle.getInt("subcategory");
		this.posterInfos = (List<ActivityItem2>) bundle.getSerializable("mPosterInfos");
		this.areaBoardPosters = (List<ActivityItem2>) bundle.getSerializable("area_board_posters");
		super.onCreate(savedInstanceState);		
		// A subcategory outside 1 to 3 falls back to 1 before the first request is sent.
		if(this.subcategory > 3 || this.subcategory < 1){
			this.subcategory = 1;
		}
	}	
	@Override
	public void onDestroy() {
		// With handler cleared, onMessage is no longer called for replies that arrive later.
		handler = null;
		super.onDestroy();
	}

}
