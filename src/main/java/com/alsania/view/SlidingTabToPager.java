/*
 * A horizontal tab strip that follows a ViewPager: it builds one tab per page, marks the selected
 * tab with color and size, and draws an indicator bar that slides between tabs as the pager
 * scrolls. setViewPager must be called once the pager has an adapter; it installs
 * InternalPageListener on the pager and builds the tabs through populateTabs. The listener stores
 * the current position and scroll fraction, scrolls the strip and triggers onDraw, which
 * interpolates the bar between the current and next tab. Callers that need page events register
 * with setOnPageChangeListener, and the internal listener forwards to them.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hailang.ui.R;

import java.util.Locale;

public class SlidingTabToPager extends HorizontalScrollView {

	/**
	 * An adapter implementing this gets image tabs built from the returned drawable ids instead of
	 * text tabs built from page titles.
	 */
	public interface PageIconProvider {
		int getPageIconResId(int position);
	}

	/**
	 * Keeps the current tab position across instance-state saves. The superclass state is written
	 * first, and the private constructor reads the fields back in that same order.
	 */
	static class SavedState extends View.BaseSavedState {
		int currentPosition;

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SlidingTabToPager.SavedState createFromParcel(Parcel in) {
				return new SlidingTabToPager.SavedState(in);
			}

			public SlidingTabToPager.SavedState[] newArray(int size) {
				return new SlidingTabToPager.SavedState[size];
			}
		};

		private SavedState(Parcel in) {
			super(in);
			this.currentPosition = in.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.currentPosition);
		}
	}

	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		private InternalPageListener() {
		}

		// scroll state changed; 0 means idle
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is the idle state; snapping to the current item realigns the strip once a
			// drag or settle has finished.
			if (state == 0) {
				SlidingTabToPager.this.scrollToChild(
						SlidingTabToPager.this.viewPager.getCurrentItem(), 0);
			}

			if (SlidingTabToPager.this.pageChangeListener != null)
				SlidingTabToPager.this.pageChangeListener
						.onPageScrollStateChanged(state);
		}

		// page scrolled
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

			// pageChanging stays true from here on, so onDraw stops recoloring the current tab and
			// coloring is left to onPageSelected.
			SlidingTabToPager.this.pageChanging = true;
			SlidingTabToPager.this.currentPosition = position;
			SlidingTabToPager.this.positionOffset = positionOffset;
			// The strip scrolls so that the tab before the current one sits at the left edge,
			// advanced by the fraction scrolled. For example, position 2 with tab 1 200 px wide
			// and offset 0.5 gives 100, so the strip scrolls to tab 1's left plus 100. Position 0
			// leaves the strip where it is.
			if (position >= 1) {
				int newScrollX = (int) (SlidingTabToPager.this.tabsContainer
						.getChildAt(position - 1).getWidth() * positionOffset);
				SlidingTabToPager.this.scrollToChild(position, newScrollX);
			}

			SlidingTabToPager.this.invalidate();
			if (SlidingTabToPager.this.pageChangeListener != null)
				SlidingTabToPager.this.pageChangeListener.onPageScrolled(
						position, positionOffset, positionOffsetPixels);
		}

		// page selected
		@Override
		public void onPageSelected(int position) {
			SlidingTabToPager.this.pageChanging = true;
			// Unlike the other two callbacks, this one forwards to the outside listener before the
			// strip updates its own tab styles.
			if (SlidingTabToPager.this.pageChangeListener != null) {
				SlidingTabToPager.this.pageChangeListener
						.onPageSelected(position);
			}

			// Every text tab is reset to the normal color and, when that size is non-zero, to the
			// unselected size before the selected tab is marked; icon tabs are skipped.
			for (int i = 0; i < SlidingTabToPager.this.tabCount; ++i) {
				View child = SlidingTabToPager.this.tabsContainer.getChildAt(i);
				if (!(child instanceof TextView)) {
					continue;
				}
				TextView tab = (TextView) child;
				tab.setTextColor(SlidingTabToPager.this.textColor);
				if (SlidingTabToPager.this.tabUnSelectTextSize != 0) {
					tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SlidingTabToPager.this.tabUnSelectTextSize);
				}
			}

			View selected = SlidingTabToPager.this.tabsContainer.getChildAt(position);
			if (selected instanceof TextView) {
				TextView tab = (TextView) selected;
				tab.setTextColor(SlidingTabToPager.this.selectedTextColor);
				if (SlidingTabToPager.this.tabSelectTextSize != 0)
					tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SlidingTabToPager.this.tabSelectTextSize);
			}
		}
	}

	/**
	 * Attribute ids are read in this order, so index 0 of the typed array is the text size and
	 * index 1 the text color.
	 */
	private static final int[] ATTRS = new int[] { android.R.attr.textSize,
			android.R.attr.textColor };

	private LinearLayout.LayoutParams tabLayoutParams;
	private LinearLayout.LayoutParams expandedTabLayoutParams;
	private final SlidingTabToPager.InternalPageListener internalPageListener = new SlidingTabToPager.InternalPageListener();
	public ViewPager.OnPageChangeListener pageChangeListener;
	private LinearLayout tabsContainer;
	private ViewPager viewPager;
	private int tabCount;
	private int currentPosition = 0;
	private float positionOffset = 0.0F;
	private Paint indicatorPaint;
	private int indicatorColor = -10066330;
	private int underlineColor = 436207616;
	private int dividerColor = 436207616;
	private boolean shouldExpand = false;
	private boolean allCaps = true;
	private int scrollOffset = 52;
	private int indicatorHeight = 3;
	private int underlineHeight = 2;
	private int dividerPadding = 12;
	private int tabPaddingLeftRight = 12;
	private int tabTextSize = 14;
	private int textColor = -10395295;
	private int selectedTextColor;
	/**
	 * The last position passed to scrollTo, used to skip repeated scrolls to the same place.
	 */
	private int lastScrollX = 0;
	private int tabBackground = R.color.WhiteColor;
	private Locale locale;
	private boolean pageChanging = false;
	private int tabSelectTextSize = 16;
	private int tabUnSelectTextSize = 14;
	/**
	 * When non-zero, the indicator is this many pixels wide and centered under the tab instead of
	 * spanning the whole tab.
	 */
	private int customIndicatorWidth = 0;

	public SlidingTabToPager(Context context) {
		this(context, null);
	}

	public SlidingTabToPager(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressLint("NewApi")
	public SlidingTabToPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Filling the viewport lets expanded tabs stretch across the full width when their natural
		// widths are narrower than the strip.
		setFillViewport(true);
		// A HorizontalScrollView skips onDraw by default; clearing that flag lets the indicator be
		// drawn.
		setWillNotDraw(false);

		setOverScrollMode(View.OVER_SCROLL_NEVER);

		this.tabsContainer = new LinearLayout(context);
		this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		addView(this.tabsContainer);

		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Defaults are kept in dp and converted to pixels here, before the styled attributes are
		// read, so values given in the layout replace them as pixel sizes.
		this.scrollOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.scrollOffset, dm));
		this.indicatorHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.indicatorHeight, dm));
		this.underlineHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.underlineHeight, dm));
		this.dividerPadding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.dividerPadding, dm));
		this.tabPaddingLeftRight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,this.tabPaddingLeftRight, dm));

		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);

		this.tabTextSize = a.getDimensionPixelSize(0, this.tabTextSize);
		this.textColor = a.getColor(1, this.textColor);

		a.recycle();
		TypedArray addr = context.obtainStyledAttributes(attrs,R.styleable.PagerSlidingTabStrip);

		this.indicatorColor = addr.getColor(0, this.indicatorColor);
		// The selected tab's text takes the indicator color; setIndicatorColor and its resource
		// variant keep the two in step.
		this.selectedTextColor = this.indicatorColor;
		this.underlineColor = addr.getColor(1, this.underlineColor);
		this.dividerColor = addr.getColor(2, this.dividerColor);
		this.indicatorHeight = addr.getDimensionPixelSize(3, this.indicatorHeight);
		this.underlineHeight = addr.getDimensionPixelSize(4, this.underlineHeight);
		this.dividerPadding = addr.getDimensionPixelSize(5, this.dividerPadding);
		this.tabBackground = addr.getResourceId(8, this.tabBackground);
		this.shouldExpand = addr.getBoolean(9, this.shouldExpand);
		this.scrollOffset = addr.getDimensionPixelSize(7, this.scrollOffset);
		this.allCaps = addr.getBoolean(10, this.allCaps);
		addr.recycle();

		this.indicatorPaint = new Paint();
		this.indicatorPaint.setAntiAlias(true);
		this.indicatorPaint.setStyle(Paint.Style.FILL);

		this.tabLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);

		// Zero width with weight 1 and full height makes all tabs share the strip width equally
		// when shouldExpand is on.
		this.expandedTabLayoutParams = new LinearLayout.LayoutParams(0, -1,1.0F);

		if (this.locale == null)
			this.locale = getResources().getConfiguration().locale;
	}

	private void addIconTab(final int position, int resId) {
		ImageButton tab = new ImageButton(getContext());
		tab.setImageResource(resId);
		addTab(position, tab);
	}

	/**
	 * position is captured so that a tap selects that page. Layout params are chosen when the tab
	 * is inserted, so a change to shouldExpand reaches only tabs added by a later populateTabs.
	 */
	private void addTab(final int position, View tab) {
		tab.setFocusable(true);
		tab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SlidingTabToPager.this.viewPager.setCurrentItem(position);
			}
		});
		tab.setPadding(this.tabPaddingLeftRight, 0, this.tabPaddingLeftRight,0);
		this.tabsContainer.addView(tab, position,this.shouldExpand ? this.expandedTabLayoutParams: this.tabLayoutParams);
	}

	private void addTextTab(final int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
	}

	/**
	 * Applies the selected text size and the normal color to every text tab; onPageSelected and
	 * onDraw then mark the selected one.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < this.tabCount; ++i) {
			View v = this.tabsContainer.getChildAt(i);
			if ((v instanceof TextView)) {
				TextView tab = (TextView) v;

				tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.tabSelectTextSize);
				tab.setTextColor(this.textColor);

				if (this.allCaps)
					if (android.os.Build.VERSION.SDK_INT >= 14)
						tab.setAllCaps(true);
					else
						tab.setText(tab.getText().toString().toUpperCase(this.locale));
			}
		}
	}

	/**
	 * Scrolls so that the tab before position, shifted by offset, sits at the left edge; position
	 * 0 or an empty strip leaves the scroll alone. Skipping an unchanged target avoids redundant
	 * scrollTo calls during a drag.
	 */
	private void scrollToChild(int position, int offset) {
		if (position - 1 < 0 || this.tabCount == 0) {
			return;
		}
		int newScrollX = this.tabsContainer.getChildAt(position - 1).getLeft()
				+ offset;
		if (newScrollX != this.lastScrollX) {
			this.lastScrollX = newScrollX;
			scrollTo(newScrollX, 0);
		}
	}

	/**
	 * Rebuilds every tab from the current adapter, so it must be called again after the page count
	 * or titles change. Text tabs need a non-null page title.
	 */
	public void populateTabs() {
		this.tabsContainer.removeAllViews();
		this.tabCount = this.viewPager.getAdapter().getCount();
		for (int i = 0; i < this.tabCount; ++i) {
			if ((this.viewPager.getAdapter() instanceof PageIconProvider))
				addIconTab(i,((PageIconProvider)this.viewPager.getAdapter()).getPageIconResId(i));
			else {
				addTextTab(i, this.viewPager.getAdapter().getPageTitle(i).toString());
			}
	
		}
		updateTabStyles();
		
		// Tab positions are known only after layout, so the scroll to the current item waits for
		// the next global layout and then removes the listener so that it runs once.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			public void onGlobalLayout() {
				// Before API 16 the listener can only be removed under its older method name.
				if (Build.VERSION.SDK_INT < 16) {
					SlidingTabToPager.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				SlidingTabToPager.this.currentPosition = SlidingTabToPager.this.viewPager.getCurrentItem();
				SlidingTabToPager.this.scrollToChild(SlidingTabToPager.this.currentPosition, 0);
			}
		});
	}

	public int getCustomIndicatorWidth() {
		return this.customIndicatorWidth;
	}

	public int getDividerColor() {
		return this.dividerColor;
	}

	public int getDividerPadding() {
		return this.dividerPadding;
	}

	public int getIndicatorColor() {
		return this.indicatorColor;
	}

	public int getIndicatorHeight() {
		return this.indicatorHeight;
	}

	public int getScrollOffset() {
		return this.scrollOffset;
	}

	public boolean getShouldExpand() {
		return this.shouldExpand;
	}

	public int getTabBackground() {
		return this.tabBackground;
	}

	public int getTabPaddingLeftRight() {
		return this.tabPaddingLeftRight;
	}

	public int getTabSelectTextSize() {
		return this.tabSelectTextSize;
	}

	public int getTabUnSelectTextSize() {
		return this.tabUnSelectTextSize;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public int getUnderlineColor() {
		return this.underlineColor;
	}

	public int getUnderlineHeight() {
		return this.underlineHeight;
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn in the layout editor or before tabs exist; otherwise currentPosition
		// must index an existing tab.
		if (isInEditMode() || this.tabCount == 0) {
			return;
		}
		int height = getHeight();

		this.indicatorPaint.setColor(this.indicatorColor);

		View currentTab = this.tabsContainer.getChildAt(this.currentPosition);
		// Until the first page event the current tab is colored here; after that, onPageSelected
		// owns the colors.
		if (!this.pageChanging && (currentTab instanceof TextView)) {
			((TextView) currentTab).setTextColor(this.selectedTextColor);
		}

		float lineLeft;
		float lineRight;

		if (this.customIndicatorWidth != 0) {
			// Centers the fixed-width bar: a 200 px tab with a 60 px custom width gives add 70, so
			// the bar runs from left+70 to right-70.
			int add = (currentTab.getWidth() - this.customIndicatorWidth) / 2;
			lineLeft = currentTab.getLeft() + add;
			lineRight = currentTab.getRight() - add;
		} else {
			lineLeft = currentTab.getLeft();
			lineRight = currentTab.getRight();
		}

		// While the pager is between pages, the bar blends linearly toward the next tab. At offset
		// 0.25 from a tab at 0 toward one at 200, the left edge is 0.25*200+0.75*0 = 50. The last
		// tab has no next tab and skips this step.
		if ((this.positionOffset > 0.0F)
				&& (this.currentPosition < this.tabCount - 1)) {
			View nextTab = this.tabsContainer.getChildAt(this.currentPosition + 1);

			int width = nextTab.getWidth();

			float nextLeft;
			float nextRight;

			if (this.customIndicatorWidth != 0) {
				int add = (width - this.customIndicatorWidth) / 2;
				nextLeft = nextTab.getLeft() + add;
				nextRight = nextTab.getRight() - add;
			} else {
				nextLeft = nextTab.getLeft();
				nextRight = nextTab.getRight();
			}

			lineLeft = this.positionOffset * nextLeft + (1.0F - this.positionOffset)
					* lineLeft;
			lineRight = this.positionOffset * nextRight + (1.0F - this.positionOffset)
					* lineRight;
		}

		// The bar sits on the bottom edge and is indicatorHeight pixels tall.
		canvas.drawRect(lineLeft, height - this.indicatorHeight, lineRight,
				height, this.indicatorPaint);
	}

	public void onRestoreInstanceState(Parcelable state) {
		// The state must be one produced by onSaveInstanceState here; the restored position is
		// drawn after the relayout.
		SlidingTabToPager.SavedState savedState = (SlidingTabToPager.SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.currentPosition = savedState.currentPosition;
		requestLayout();
	}

	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SlidingTabToPager.SavedState savedState = new SlidingTabToPager.SavedState(
				superState);
		savedState.currentPosition = this.currentPosition;
		return savedState;
	}

	public void setAllCaps(boolean allCaps) {
		this.allCaps = allCaps;
	}

	public void setCustomIndicatorWidth(int customIndicatorWidth) {
		this.customIndicatorWidth = customIndicatorWidth;
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int dividerPadding) {
		this.dividerPadding = dividerPadding;
		invalidate();
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		// selectedTextColor follows the indicator colour, as in the resource variant below.
		this.selectedTextColor = this.indicatorColor;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		this.selectedTextColor = this.indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorHeight) {
		this.indicatorHeight = indicatorHeight;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	public void setScrollOffset(int scrollOffset) {
		this.scrollOffset = scrollOffset;
		invalidate();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		requestLayout();
	}

	public void setTabBackground(int resId) {
		this.tabBackground = resId;
	}

	public void setTabPaddingLeftRight(int paddingPx) {
		this.tabPaddingLeftRight = paddingPx;
		updateTabStyles();
	}

	/**
	 * Takes effect the next time tab styles are applied or a page is selected.
	 */
	public void setTabSelectTextSize(int tabSelectTextSize) {
		this.tabSelectTextSize = tabSelectTextSize;
	}

	public void setTabUnSelectTextSize(int tabUnSelectTextSize) {
		this.tabUnSelectTextSize = tabUnSelectTextSize;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setUnderlineColor(int underlineColor) {
		this.underlineColor = underlineColor;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setViewPager(ViewPager pager) {
		this.viewPager = pager;

		// The pager must already have an adapter. Setting the internal listener replaces any
		// listener the pager had, so outside listeners must go through setOnPageChangeListener.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(this.internalPageListener);
		populateTabs();
	}
}
