/*
 * Exercises three view pieces under Robolectric: the country picker dialog of the phone
 * registration screen together with ContactComparator, the touch handling of PullToRefreshView's
 * header, and DotPageListener's dot marking. AppRun is created before each test and stopped after
 * it, and it starts the registration screen; the other two tests build their views straight from
 * the application context. The helpers at the end lay a view out at 480 by 800, make synthetic
 * touch events at a fixed x, and read a view's top margin, which is how the header's pull state is
 * observed.
 */
package com.alsania.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alsania.AppRun;
import com.alsania.model.Option;
import com.alsania.ui.PhoneRegActivity;
import com.hailang.ui.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules of the list and pager views that screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class ViewRulesTest {
	private AppRun run;

	@Before
	public void setUp() throws Exception {
		// A fresh AppRun for every test; run.stop in tearDown ends whatever it started.
		run = new AppRun();
	}

	@After
	public void tearDown() {
		run.stop();
	}

	/**
	 * The country picker of the phone login gives each country the pinyin letter of its name and
	 * lists them A to Z with a header on each letter's first row; ContactComparator puts "@" first
	 * and "#" last and orders equal values consistently.
	 */
	@Test
	public void countriesSortByPinyinLetterWithAtFirstAndHashLast() {
		PhoneRegActivity screen = run.start(PhoneRegActivity.class);
		// Tapping the phone tag opens the country picker as a dialog, taken here as the latest
		// dialog ShadowDialog saw.
		screen.findViewById(R.id.tv_reg_phone_tag).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = (ListView) dialog.findViewById(R.id.lv_country_content);
		ListAdapter adapter = list.getAdapter();
		StringBuilder letters = new StringBuilder();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Option country = (Option) adapter.getItem(i);
			letters.append(country.getValue());
			labels.add(country.getLabel());
		}
		// Each row's value is its letter, so twelve countries give twelve letters in list order,
		// with equal letters next to each other.
		assertEquals("AAHJMMRTXXYZ", letters.toString());
		assertEquals(Arrays.asList("澳门", "澳大利亚", "韩国", "加拿大", "美国", "马来西亚", "日本", "台湾", "香港", "新加坡",
				"英国", "中国"), labels);
		// A header letter on each letter's first row only, and the side bar's letter finds that row.
		assertEquals(View.VISIBLE, adapter.getView(4, null, list).findViewById(R.id.alpha).getVisibility());
		assertEquals(View.GONE, adapter.getView(5, null, list).findViewById(R.id.alpha).getVisibility());
		// The section is a letter char: 'M' gives row 4, and 'B', which no country has, gives -1.
		assertEquals(4, ((SectionIndexer) adapter).getPositionForSection('M'));
		assertEquals(-1, ((SectionIndexer) adapter).getPositionForSection('B'));

		List<Option> options = new ArrayList<Option>();
		// Every value appears more than once, "@" and "#" included, so the check below also covers
		// equal pairs.
		for (String value : new String[] { "#", "B", "@", "A", "#", "Z", "B", "@" }) {
			Option option = new Option();
			option.setValue(value);
			options.add(option);
		}
		ContactComparator comparator = new ContactComparator();
		for (Option a : options) {
			for (Option b : options) {
				// For every pair, including an option against itself, compare(a, b) and compare(b,
				// a) must have opposite signs, or both be 0; Collections.sort relies on this.
				assertEquals(a.getValue() + " against " + b.getValue(), Integer.signum(comparator.compare(a, b)),
						-Integer.signum(comparator.compare(b, a)));
			}
		}
		Collections.sort(options, comparator);
		StringBuilder sorted = new StringBuilder();
		for (Option option : options) {
			sorted.append(option.getValue());
		}
		// "@" comes before the letters, the letters run A to Z, "#" comes after, and equal values
		// stay together.
		assertEquals("@@ABBZ##", sorted.toString());
	}

	/**
	 * The header of a PullToRefreshView shows only on a downward pull at the top of its list: a short
	 * pull snaps back, a full one turns to "release" and refreshes on release (and no pull is taken
	 * while refreshing), and resetHeader hides it again.
	 */
	@Test
	public void pullToRefreshHeaderFollowsPullReleaseAndReset() {
		Context context = RuntimeEnvironment.getApplication();
		// The system notification layout supplies a real PullToRefreshView wrapping a ListView, so
		// the list's scroll position is the one the view checks.
		View root = LayoutInflater.from(context).inflate(R.layout.system_notification_act, null);
		PullToRefreshView refresh = (PullToRefreshView) root.findViewById(R.id.refresh_system_notification);
		ListView list = (ListView) root.findViewById(R.id.lv_system_notification);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			rows.add("row " + i);
		}
		// Forty rows are enough for the list to scroll, which the last part needs to put a row
		// other than 0 at the top.
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		final int[] refreshes = { 0 };
		refresh.setOnHeaderRefreshListener(new PullToRefreshView.HeaderRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshView view) {
				refreshes[0]++;
			}
		});
		// Laid out first so that the header's margin and the list's positions come from a real 480
		// by 800 screen.
		layout(root);
		View header = refresh.getChildAt(0);
		TextView headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		// The header hides behind a negative top margin; this value is the baseline that a short
		// release and resetHeader must return to.
		int hidden = topMargin(header);
		assertTrue(hidden < 0);
		// The test takes the margin to move by 0.3 of the finger's travel, so a pull of
		// -hidden/0.3 px brings it to 0 and 10 px more passes that. With hidden = -60: ceil(200) +
		// 10 = 210.
		int pullFull = (int) Math.ceil(-hidden / 0.3) + 10;

		// Upward moves and moves within 13px are left to the list.
		assertFalse(press(refresh, 500, 400));
		// 10 px down stays under the threshold; the next press goes 20 px down and is taken.
		assertFalse(press(refresh, 500, 510));
		// A short pull shows the pull label and snaps back hidden on release, without refreshing.
		assertTrue(press(refresh, 500, 520));
		// Later moves go to onTouchEvent, as they do once the view has intercepted; 40 px of
		// travel brings the header only part of the way down.
		refresh.onTouchEvent(event(MotionEvent.ACTION_MOVE, 540));
		assertTrue(topMargin(header) > hidden && topMargin(header) < 0);
		assertEquals(context.getString(R.string.pull_to_refresh_pull_label), headerText.getText().toString());
		refresh.onTouchEvent(event(MotionEvent.ACTION_UP, 540));
		// Released short of a full pull, the header returns to exactly the hidden margin.
		assertEquals(hidden, topMargin(header));
		assertEquals(0, refreshes[0]);
		// A full pull turns to release, and releasing it refreshes once with the header shown.
		assertTrue(press(refresh, 500, 520));
		// pullFull px of travel from the press carries the margin past 0, which switches the label
		// to release.
		refresh.onTouchEvent(event(MotionEvent.ACTION_MOVE, 500 + pullFull));
		assertEquals(context.getString(R.string.pull_to_refresh_release_label), headerText.getText().toString());
		refresh.onTouchEvent(event(MotionEvent.ACTION_UP, 500 + pullFull));
		assertEquals(1, refreshes[0]);
		// After a full release the header rests at margin 0 with the refreshing label, and the
		// listener has run once.
		assertEquals(0, topMargin(header));
		assertEquals(context.getString(R.string.pull_to_refresh_refreshing_label), headerText.getText().toString());
		// While refreshing, even a 100 px downward pull is not intercepted.
		assertFalse(press(refresh, 500, 600));
		// resetHeader hides it; pulls are taken again, but not when the list is scrolled down.
		refresh.resetHeader();
		assertEquals(hidden, topMargin(header));
		assertEquals(context.getString(R.string.pull_to_refresh_pull_label), headerText.getText().toString());
		// After reset a 100 px pull at the top is taken again; the UP ends that gesture, and the
		// unchanged count at the end shows it did not refresh.
		assertTrue(press(refresh, 500, 600));
		refresh.onTouchEvent(event(MotionEvent.ACTION_UP, 600));
		// Selecting row 20 and laying out again puts a row other than 0 at the top, and from then
		// on pulls are left to the list.
		list.setSelection(20);
		layout(root);
		assertTrue(list.getFirstVisiblePosition() > 0);
		assertFalse(press(refresh, 500, 600));
		assertEquals(1, refreshes[0]);
	}

	/** DotPageListener marks the dot of the page shown, for the endless pager's positions too. */
	@Test
	public void dotPageListenerSelectsTheDotOfTheShownPage() {
		Context context = RuntimeEnvironment.getApplication();
		List<GridView> pages = new ArrayList<GridView>();
		// The overridden setBackgroundResource records the last drawable given to each dot, so the
		// test reads exactly what the listener set.
		final int[] backgrounds = new int[4];
		ImageView[] dots = new ImageView[4];
		for (int i = 0; i < 4; i++) {
			pages.add(new GridView(context));
			final int index = i;
			dots[i] = new ImageView(context) {
				@Override
				public void setBackgroundResource(int resid) {
					backgrounds[index] = resid;
					super.setBackgroundResource(resid);
				}
			};
		}
		DotPageListener listener = new DotPageListener(pages, dots);
		// Positions go past the page count, as an endless pager's do, and each maps to its
		// position mod 4: 300→0, 301→1, 302→2, 7→3.
		int[] positions = { 300, 301, 2, 3, 302, 7 };
		int[] shown = { 0, 1, 2, 3, 2, 3 };
		for (int p = 0; p < positions.length; p++) {
			listener.onPageSelected(positions[p]);
			for (int i = 0; i < 4; i++) {
				// After each selection the shown page's dot has foucson and every other dot
				// foucssoff, so the previously marked dot must have been cleared.
				assertEquals("position " + positions[p] + " dot " + i,
						i == shown[p] ? R.drawable.foucson : R.drawable.foucssoff, backgrounds[i]);
			}
		}
	}

	private static void layout(View root) {
		// EXACTLY specs force 480 by 800 whatever size the layout asks for.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** A press at fromY and a move to toY; whether the view takes the move. */
	private static boolean press(PullToRefreshView view, int fromY, int toY) {
		// The DOWN sets the press's starting y; the MOVE's return value says whether the view
		// takes the rest of the gesture from the list.
		view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, fromY));
		return view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, toY));
	}

	private static MotionEvent event(int action, int y) {
		// Both times are 0, x is fixed at 100 and the meta state is 0, so only the action and y
		// vary.
		return MotionEvent.obtain(0, 0, action, 100, y, 0);
	}

	private static int topMargin(View view) {
		// The pull position is read from topMargin, so this cast assumes MarginLayoutParams.
		return ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).topMargin;
	}
}
