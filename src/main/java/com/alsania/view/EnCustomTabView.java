/*
 * Builds a horizontal row of tabs, one FrameLayout each, that stacks a centred title, a 2 dp
 * underline at the bottom and a hidden badge at the top right. The title, badge and underline
 * views are kept in three parallel arrays indexed by tab position. selectTab restyles all tabs
 * from those arrays, and setTabBadge uses them to show or hide a single badge. A click selects the
 * tab, then tells the listener that was set at that moment.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of equal-width tabs; the selected one is coloured and underlined. Each tab can carry a
 * badge text at its top right. A tap selects the tab and tells the listener.
 */
public class EnCustomTabView extends LinearLayout {

	public interface TabListener {
		void onTabSelected(EnCustomTabView view, int position);
	}

	private static final int SELECTED_COLOR = Color.rgb(0xFF, 0x4E, 0x7A);
	private static final int NORMAL_COLOR = Color.rgb(0x66, 0x66, 0x66);

	private TabListener tabListener;
	/**
	 * The arrays start empty, so setTabBadge and selectTab do nothing before setTabs has run.
	 */
	private TextView[] titleViews = new TextView[0];
	private TextView[] badgeViews = new TextView[0];
	private View[] lineViews = new View[0];

	public EnCustomTabView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public EnCustomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab per name and selects the given position. The listener is not called here.
	 */
	public void setTabs(String[] names, int selected) {
		// Calling again drops the old tabs and their arrays, and any badges shown on them.
		removeAllViews();
		titleViews = new TextView[names.length];
		badgeViews = new TextView[names.length];
		lineViews = new View[names.length];
		for (int i = 0; i < names.length; i++) {
			FrameLayout tab = new FrameLayout(getContext());

			TextView title = new TextView(getContext());
			title.setText(names[i]);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, dp(10), 0, dp(10));
			tab.addView(title, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));

			View line = new View(getContext());
			line.setBackgroundColor(SELECTED_COLOR);
			// The underline is always pink; selectTab only switches its visibility.
			tab.addView(line, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(2),
					Gravity.BOTTOM));

			TextView badge = new TextView(getContext());
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setTextColor(Color.WHITE);
			badge.setGravity(Gravity.CENTER);
			// With a minimum width of 16 dp, a height of 16 dp and a radius of 8 dp, a
			// one-character badge is a circle and longer text stretches it into a pill.
			badge.setMinWidth(dp(16));
			badge.setPadding(dp(4), 0, dp(4), 0);
			GradientDrawable badgeBackground = new GradientDrawable();
			badgeBackground.setColor(Color.RED);
			badgeBackground.setCornerRadius(dp(8));
			badge.setBackgroundDrawable(badgeBackground);
			badge.setVisibility(View.GONE);
			FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, dp(16), Gravity.TOP | Gravity.RIGHT);
			badgeParams.topMargin = dp(2);
			badgeParams.rightMargin = dp(4);
			tab.addView(badge, badgeParams);

			final int index = i;
			// The listener is on the whole tab, so a tap on the title or badge also selects it.
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
					// The field is read at click time, so setTabListener may be called before or
					// after setTabs.
					if (tabListener != null) {
						tabListener.onTabSelected(EnCustomTabView.this, index);
					}
				}
			});
			// Width 0 with weight 1 makes all tabs equally wide.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			titleViews[i] = title;
			badgeViews[i] = badge;
			lineViews[i] = line;
		}
		// An out-of-range selected position leaves no tab selected.
		selectTab(selected);
	}

	public void setTabListener(TabListener listener) {
		this.tabListener = listener;
	}

	/**
	 * Shows text as the tab's badge; null hides the badge.
	 */
	public void setTabBadge(int index, String text) {
		// An index outside the built tabs is ignored.
		if (index < 0 || index >= badgeViews.length) {
			return;
		}
		// Only null hides the badge; an empty string shows an empty red badge.
		if (text == null) {
			badgeViews[index].setVisibility(View.GONE);
		} else {
			badgeViews[index].setText(text);
			badgeViews[index].setVisibility(View.VISIBLE);
		}
	}

	private void selectTab(int index) {
		for (int i = 0; i < titleViews.length; i++) {
			boolean selected = i == index;
			titleViews[i].setTextColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
			lineViews[i].setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
			// Child i is the tab whose views sit at index i of the arrays, since both were filled
			// in the same loop.
			getChildAt(i).setSelected(selected);
		}
	}
}
