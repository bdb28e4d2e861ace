/*
 * Hosts two tabs over a ViewPager, one fragment each, both built with the room id and anchor uid
 * read from the intent. init sets up the pager adapter, sizes the tab indicator in dp, applies the
 * indicator color, and only then attaches the tabs to the pager. applyTabColor layers a color
 * drawable with a second drawable and, once a previous layer exists, builds a 200 ms transition
 * from the old one to the new one. backgroundCallback hands drawable animation scheduling to this
 * activity's handler.
 */
package com.alsania.ui.show;

import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.hailang.ui.R;
import com.alsania.show.chat.GiftNoticeFragment;
import com.alsania.show.chat.GiftPacketFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants;
import com.alsania.view.SlidingTabToPager;

public class GiftPackActivity extends BaseActivity implements
		View.OnClickListener {
	private SlidingTabToPager tabs;
	private ViewPager pager;
	private PackPagerAdapter pagerAdapter;
	/**
	 * These strings are both the tab captions and the keys getItem matches on; changing one here
	 * without changing getItem makes that tab's fragment null.
	 */
	String[] tabTitles = { "动态", "礼物包" };
	private int indicatorColor = AppConstants.notificationColor;
	/**
	 * Last layered drawable built by applyTabColor; null until the first call, which decides
	 * whether a transition is created.
	 */
	private Drawable background = null;
	private final Handler handler = new Handler();

	private int roomId;
	private int anchorUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_pack_layout);
		// Both ids default to 0 when the extras are absent.
		roomId = getIntent().getIntExtra("roomid", 0);
		anchorUid = getIntent().getIntExtra("anchor_uid", 0);
		init();
	}

	@SuppressLint("NewApi")
	private void applyTabColor(int color) {
		tabs.setIndicatorColor(color);
		// The drawable work only runs on API 11 and later; the indicator color is still stored on
		// older versions.
		if (Build.VERSION.SDK_INT >= 11) {
			ColorDrawable colorDrawable = new ColorDrawable(color);
			ColorDrawable actionbarbuttom = new ColorDrawable(
					R.drawable.actionbar_bottom);
			Drawable[] drawables = new Drawable[2];
			drawables[0] = colorDrawable;
			drawables[1] = actionbarbuttom;
			// LayerDrawable draws in array order, so the plain color is at the bottom and the
			// second drawable on top.
			LayerDrawable ld = new LayerDrawable(drawables);
			if (background == null) {
				// Below API 17 the callback is attached explicitly so that animation scheduling
				// reaches the handler.
				if (Build.VERSION.SDK_INT < 17)
					ld.setCallback(backgroundCallback);
			} else {
				TransitionDrawable td = new TransitionDrawable(new Drawable[] {
						background, ld });
				if (Build.VERSION.SDK_INT < 17)
					td.setCallback(backgroundCallback);
				td.startTransition(200);
			}
			// Kept so that the next call transitions from this layer.
			background = ld;
		}
		indicatorColor = color;
	}

	/**
	 * invalidateDrawable does nothing; schedule and unschedule map onto the handler's postAtTime
	 * and removeCallbacks, and the times are uptime milliseconds, as Handler.postAtTime expects.
	 */
	private Drawable.Callback backgroundCallback = new Drawable.Callback() {
		@SuppressLint("NewApi")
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

	@Override
	public void refresh(Object... params) {
	}

	@Override
	public void init() {
		Button back = (Button) findViewById(R.id.bt_left);
		back.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
		back.setOnClickListener(this);
		tabs = (SlidingTabToPager) findViewById(R.id.tabs);
		pager = (ViewPager) findViewById(R.id.pager);
		pagerAdapter = new PackPagerAdapter(getSupportFragmentManager());
		pager.setAdapter(pagerAdapter);

		// dp values scale by screen density: at density 2.0 the 66 dp indicator is 132 px and the
		// 4 dp page margin is 8 px.
		final int pageWidth = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 66, getResources()
						.getDisplayMetrics());
		final int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);
		tabs.setCustomIndicatorWidth(pageWidth);
		tabs.setTabSelectTextSize(16);
		tabs.setTabUnSelectTextSize(14);
		tabs.setShouldExpand(true);
		// tabs must already be assigned, because applyTabColor sets the indicator color on it.
		applyTabColor(indicatorColor);
		tabs.setViewPager(pager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_left:
			onBackPressed();
			break;
		}
	}

	public class PackPagerAdapter extends FragmentPagerAdapter {
		public PackPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// One page per title, so two pages.
			return tabTitles.length;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// The fragment is chosen by title text, not by position.
			String title = tabTitles[position];
			if (title != null && title.equals("动态")) {
				fragment = GiftNoticeFragment.newInstance(roomId, anchorUid);
			} else if (title != null && title.equals("礼物包")) {
				fragment = GiftPacketFragment.newInstance(roomId, anchorUid);
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabTitles[position];
		}
	}
}
