/*
 * Shows a horizontally scrolling row of tabs, one per page of a ViewPager, with a colored bar
 * under the selected tab. setViewPager stores the pager, installs InternalPageListener on it and
 * calls notifyDataSetChanged, which rebuilds one text or icon tab per adapter page; since those
 * steps read the pager, setViewPager must run before notifyDataSetChanged is called directly. As
 * the pager scrolls, the listener updates currentPosition and positionOffset, scrolls the strip
 * and invalidates, and onDraw paints the bar between the current and next tab from those two
 * fields. Page events are passed on to externalPageListener, and only currentPosition survives
 * instance-state saving.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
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

public class PagerSlidingTabStrip extends HorizontalScrollView {

	public interface TabTitleProvider {
		/**
		 * The returned int is passed to ImageButton.setImageResource, so it must be a drawable
		 * resource id; an adapter implementing this interface gets icon tabs instead of page-title
		 * text tabs.
		 */
		int getTabTitle(int position);
	}

	/**
	 * Order matters: the constructor reads index 0 as the text size and index 1 as the text color
	 * from the obtained TypedArray.
	 */
	private static final int[] TEXT_ATTRS = {
	/* 0 */android.R.attr.textSize,
	/* 1 */android.R.attr.textColor };

	/**
	 * One LayoutParams object is shared by every tab added in addTab; this one lets each tab wrap
	 * its own width.
	 */
	private final LinearLayout.LayoutParams defaultTabLayoutParams;

	/**
	 * Width 0 with weight 1 gives each tab an equal share of the container width; the
	 * fill-viewport setting in the constructor is what gives the container that width.
	 */
	private final LinearLayout.LayoutParams expandedTabLayoutParams;

	private final com.alsania.view.PagerSlidingTabStrip.InternalPageListener internalPageListener = new com.alsania.view.PagerSlidingTabStrip.InternalPageListener();

	private boolean allCaps;
	private LinearLayout tabsContainer;

	private int tabCount;
	/**
	 * Index of the tab the indicator starts from; written by onPageScrolled and restored from
	 * SavedState.
	 */
	private int currentPosition;

	/**
	 * Fraction in [0, 1) of the way from currentPosition toward the next page, as reported by
	 * onPageScrolled; onDraw uses it to blend the bar's edges.
	 */
	private float positionOffset;
	private Paint rectPaint;
	private Paint dividerPaint;

	private int indicatorColor;
	private int underlineColor;
	private int dividerColor;
	/**
	 * Color given to the selected text tab; kept equal to indicatorColor by the constructor and by
	 * both indicator color setters.
	 */
	private int selectedTextColor;
	private boolean shouldExpand;
	/**
	 * Pixels kept to the left of the target tab when scrolling to it, so a tab that is not first
	 * does not sit flush against the left edge.
	 */
	private int scrollOffset;
	private int indicatorHeight;
	private int underlineHeight;
	private int dividerPadding;

	private int tabPaddingLeftRight;

	private int dividerWidth;
	private int textSize;
	private int textColor;
	private Typeface typeface;
	private int typefaceStyle;
	/**
	 * Last value passed to scrollTo, used to skip repeated scrolls to the same position during a
	 * drag.
	 */
	private int lastScrollX;
	private int tabBackgroundResId;

	/**
	 * Set by onPageScrolled; while true, onDraw leaves tab text colors to onPageSelected instead
	 * of recoloring the current tab.
	 */
	private boolean isScrolling;
	private Locale locale;

	public PagerSlidingTabStrip(Context context,
			AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The defaults below are in dp (text size in sp) and are converted to pixels after the
		// container is built; XML attributes read afterwards override the converted values.
		this.currentPosition = 0;
		this.positionOffset = 0.0F;
		this.indicatorColor = -10066330;
		this.underlineColor = 436207616;
		this.dividerColor = 436207616;
		this.shouldExpand = false;
		this.allCaps = true;
		this.scrollOffset = 52;
		this.indicatorHeight = 3;
		this.underlineHeight = 2;
		this.dividerPadding = 12;
		this.tabPaddingLeftRight = 12;
		this.dividerWidth = 1;
		this.textSize = 14;
		this.textColor = -10066330;
		this.typeface = null;

		this.typefaceStyle = 1;

		this.lastScrollX = 0;

		this.tabBackgroundResId = R.color.WhiteColor;

		this.isScrolling = false;

		// Stretches the tab container to the strip's width when the tabs are narrower, which the
		// weighted expanded tabs need.
		setFillViewport(true);

		// Turns on drawing for this ViewGroup so that onDraw runs and paints the indicator.
		setWillNotDraw(false);

		this.tabsContainer = new LinearLayout(context);
		this.tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		addView(this.tabsContainer);
		DisplayMetrics metrics = getResources()
				.getDisplayMetrics();
		this.scrollOffset = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.scrollOffset, metrics));

		this.indicatorHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.indicatorHeight, metrics));

		this.underlineHeight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.underlineHeight, metrics));

		this.dividerPadding = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.dividerPadding, metrics));

		this.tabPaddingLeftRight = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.tabPaddingLeftRight, metrics));

		this.dividerWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				this.dividerWidth, metrics));

		// Example: 14 sp at a scaled density of 2.0 becomes 28 px, which an android:textSize
		// attribute can still replace below.
		this.textSize = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this.textSize,
				metrics));

		TypedArray textAttrs = context.obtainStyledAttributes(
				attrs, TEXT_ATTRS);
		this.textSize = textAttrs.getDimensionPixelSize(0, this.textSize);
		this.textColor = textAttrs.getColor(1, this.textColor);
		textAttrs.recycle();

		TypedArray stripAttrs = context.obtainStyledAttributes(
				attrs,
				R.styleable.PagerSlidingTabStrip);
		this.indicatorColor = stripAttrs.getColor(0, this.indicatorColor);
		// The selected text color is not an attribute of its own; it mirrors the indicator color.
		this.selectedTextColor = this.indicatorColor;
		this.underlineColor = stripAttrs.getColor(1, this.underlineColor);
		this.dividerColor = stripAttrs.getColor(2, this.dividerColor);
		this.indicatorHeight = stripAttrs.getDimensionPixelSize(3,
				this.indicatorHeight);
		this.underlineHeight = stripAttrs.getDimensionPixelSize(4,
				this.underlineHeight);
		this.dividerPadding = stripAttrs.getDimensionPixelSize(5,
				this.dividerPadding);

		this.tabBackgroundResId = stripAttrs.getResourceId(8,
				this.tabBackgroundResId);

		this.shouldExpand = stripAttrs.getBoolean(9, this.shouldExpand);

		this.scrollOffset = stripAttrs.getDimensionPixelSize(7,
				this.scrollOffset);
		this.allCaps = stripAttrs.getBoolean(10, this.allCaps);
		stripAttrs.recycle();

		this.rectPaint = new Paint();
		this.rectPaint.setAntiAlias(true);
		this.rectPaint.setStyle(Paint.Style.FILL);

		this.dividerPaint = new Paint();
		this.dividerPaint.setAntiAlias(true);
		this.dividerPaint.setStrokeWidth(this.dividerWidth);
		this.defaultTabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		this.expandedTabLayoutParams = new LinearLayout.LayoutParams(
				0, -1, 1.0F);
		// The locale is used only by updateTabStyles, to uppercase tab text on API levels below
		// 14.
		if (this.locale == null)
			this.locale = getResources().getConfiguration().locale;
	}

	private void addIconTab(final int position, int resId) {
		ImageButton tab = new ImageButton(getContext());
		tab.setImageResource(resId);
		addTab(position, tab);
	}

	/**
	 * The click listener captures position, so each tab selects its own page. Tabs are inserted at
	 * index position, which requires adding them in ascending order as notifyDataSetChanged does.
	 * The expanded or wrapping layout is chosen here, so setShouldExpand affects only tabs added
	 * later.
	 */
	private void addTab(final int position, View tabView) {
		tabView.setFocusable(true);
		tabView
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						pager.setCurrentItem(position);
					}
				});
		tabView.setPadding(this.tabPaddingLeftRight, 0,
				this.tabPaddingLeftRight, 0);
		this.tabsContainer.addView(
				tabView,
				position,
				this.shouldExpand ? this.expandedTabLayoutParams
						: this.defaultTabLayoutParams);
	}

	private void addTextTab(int position, String title) {
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setSingleLine();
		addTab(position, tab);
	}

	/**
	 * Restyles only TextView tabs; icon tabs are ImageButtons and are skipped. Below API 14 the
	 * uppercase conversion replaces the text itself, so turning allCaps off later does not bring
	 * lower case back.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < this.tabCount; ++i) {
			View tab = this.tabsContainer.getChildAt(i);

			if ((tab instanceof TextView)) {
				TextView textTab = (TextView) tab;
				textTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
				textTab.setTextColor(this.textColor);

				if (this.allCaps)
					if (Build.VERSION.SDK_INT >= 14)
						textTab.setAllCaps(true);
					else
						textTab.setText(textTab.getText()
								.toString().toUpperCase(this.locale));
			}
		}
	}

	/**
	 * Scrolls the strip so the tab at position, shifted right by offset pixels, lands scrollOffset
	 * pixels from the left edge. Example: tab left 300, offset 0, scrollOffset 104 gives scrollX
	 * 196. With no tabs it does nothing.
	 */
	private void scrollToChild(int position, int offset) {
		if (this.tabCount == 0) {

		} else {
			int newScrollX = this.tabsContainer.getChildAt(position).getLeft()
					+ offset;

			// For position 0 with offset 0 nothing is subtracted, so the first tab stays flush
			// with the left edge instead of a negative scroll being requested.
			if ((position > 0) || (offset > 0)) {
				newScrollX -= this.scrollOffset;

			}

			if (newScrollX != this.lastScrollX) {
				this.lastScrollX = newScrollX;
				scrollTo(newScrollX, 0);
			}
		}
	}

	/**
	 * Rebuilds every tab from the pager's adapter, so setViewPager must have run first; each page
	 * needs a non-null title unless the adapter implements TabTitleProvider.
	 */
	public void notifyDataSetChanged() {
		this.tabsContainer.removeAllViews();
		this.tabCount = pager.getAdapter().getCount();

		for (int i = 0; i < this.tabCount; ++i) {
			if ((pager.getAdapter() instanceof TabTitleProvider)) {
				addIconTab(i,
						((TabTitleProvider) pager.getAdapter()).getTabTitle(i));
			} else {
				addTextTab(i, pager.getAdapter().getPageTitle(i).toString());
			}
		}
		updateTabStyles();

		// Tabs have no positions until layout runs, so scrolling to the pager's current item is
		// deferred to the next global layout. The listener removes itself so it runs once, using
		// the older method name before API 16.
		getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint({ "NewApi" })
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT < 16)
							getViewTreeObserver().removeGlobalOnLayoutListener(
									this);
						else {
							getViewTreeObserver().removeOnGlobalLayoutListener(
									this);
						}
						currentPosition = pager.getCurrentItem();
						scrollToChild(currentPosition, 0);
					}
				});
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
		return this.tabBackgroundResId;
	}

	public int getTabPaddingLeftRight() {
		return this.tabPaddingLeftRight;
	}

	public int getTextColor() {
		return this.textColor;
	}

	public int getTextSize() {
		return this.textSize;
	}

	public int getUnderlineColor() {
		return this.underlineColor;
	}

	public int getUnderlineHeight() {
		return this.underlineHeight;
	}

	/**
	 * Draws only the indicator bar, indicatorHeight pixels tall along the bottom edge; nothing is
	 * drawn in edit mode or when there are no tabs.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode() || this.tabCount == 0) {

		} else {
			int height = getHeight();

			this.rectPaint.setColor(this.indicatorColor);
			View currentTab = this.tabsContainer.getChildAt(this.currentPosition);
			float left;
			if (!isScrolling && (currentTab instanceof TextView)) {
				((TextView) currentTab).setTextColor(this.selectedTextColor);
			}
			left = currentTab.getLeft();
			float right = currentTab.getRight();
			// At the last tab or with zero offset the bar covers just the current tab; otherwise
			// both edges are blended linearly toward the next tab. Example: current 100..200, next
			// 200..320, offset 0.25 gives left 125 and right 230.
			if ((this.positionOffset <= 0.0F)
					|| (this.currentPosition >= this.tabCount - 1)) {

			} else {
				View nextTab = this.tabsContainer
						.getChildAt(1 + this.currentPosition);
				float nextLeft = nextTab.getLeft();
				float nextRight = nextTab.getRight();
				left = this.positionOffset * nextLeft + left * (1.0F - this.positionOffset);
				right = this.positionOffset * nextRight + (1.0F - this.positionOffset)
						* right;
			}
			canvas.drawRect(left, height - this.indicatorHeight, right, height,
					this.rectPaint);
		}
	}

	/**
	 * Assumes the state came from onSaveInstanceState; only the indicator position is restored,
	 * and requestLayout makes the strip lay out again with it.
	 */
	public void onRestoreInstanceState(Parcelable state) {
		com.alsania.view.PagerSlidingTabStrip.SavedState savedState = (com.alsania.view.PagerSlidingTabStrip.SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		this.currentPosition = savedState.position;
		requestLayout();
	}

	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		com.alsania.view.PagerSlidingTabStrip.SavedState savedState = new com.alsania.view.PagerSlidingTabStrip.SavedState(
				superState);
		savedState.position = this.currentPosition;
		return savedState;
	}

	/**
	 * Only stores the flag; it applies at the next updateTabStyles, which notifyDataSetChanged and
	 * the text setters run.
	 */
	public void setAllCaps(boolean enabled) {
		this.allCaps = enabled;
	}

	public void setDividerColor(int color) {
		this.dividerColor = color;
		invalidate();
	}

	public void setDividerColorResource(int resId) {
		this.dividerColor = getResources().getColor(resId);
		invalidate();
	}

	public void setDividerPadding(int padding) {
		this.dividerPadding = padding;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		this.indicatorColor = color;
		// The selected tab's text color follows the indicator color, as in the constructor and the
		// resource variant.
		this.selectedTextColor = color;
		invalidate();
	}

	public void setIndicatorColorResource(int resId) {
		this.indicatorColor = getResources().getColor(resId);
		this.selectedTextColor = this.indicatorColor;
		invalidate();
	}

	public void setIndicatorHeight(int height) {
		this.indicatorHeight = height;
		invalidate();
	}

	/**
	 * Receives the page events that internalPageListener forwards. setViewPager replaces the
	 * pager's page change listener with the internal one, so callers register here rather than on
	 * the pager.
	 */
	public ViewPager.OnPageChangeListener externalPageListener;

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.externalPageListener = listener;
	}

	public void setScrollOffset(int offset) {
		this.scrollOffset = offset;
		invalidate();
	}

	public void setShouldExpand(boolean expand) {
		this.shouldExpand = expand;
		requestLayout();
	}

	public void setTabBackground(int resId) {
		this.tabBackgroundResId = resId;
	}

	public void setTabPaddingLeftRight(int padding) {
		this.tabPaddingLeftRight = padding;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		this.textColor = color;
		updateTabStyles();
	}

	public void setTextColorResource(int resId) {
		this.textColor = getResources().getColor(resId);
		updateTabStyles();
	}

	public void setTextSize(int size) {
		this.textSize = size;
		updateTabStyles();
	}

	public void setUnderlineColor(int color) {
		this.underlineColor = color;
		invalidate();
	}

	public void setUnderlineColorResource(int resId) {
		this.underlineColor = getResources().getColor(resId);
		invalidate();
	}

	public void setUnderlineHeight(int height) {
		this.underlineHeight = height;
		invalidate();
	}

	private ViewPager pager;

	/**
	 * Throws IllegalStateException when the pager has no adapter; otherwise it installs the
	 * internal listener and builds the tabs.
	 */
	public void setViewPager(ViewPager viewPager) {
		this.pager = viewPager;
		if (viewPager.getAdapter() == null) {
			throw new IllegalStateException(
					"ViewPager does not have adapter instance.");
		}

		viewPager.setOnPageChangeListener(this.internalPageListener);
		notifyDataSetChanged();
	}

	/**
	 * Keeps the strip in step with the pager and forwards each callback to externalPageListener
	 * when one is set.
	 */
	private class InternalPageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
			// State 0 is ViewPager's idle state: once a drag or settle ends, the strip snaps to
			// the selected page with no partial offset.
			if (state == 0) {
				scrollToChild(pager.getCurrentItem(), 0);
			}
			if (externalPageListener != null) {
				externalPageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			isScrolling = true;
			currentPosition = position;
			PagerSlidingTabStrip.this.positionOffset = positionOffset;
			// The offset is the share of the current tab's width already scrolled past. For
			// positionOffset 0.5 and a 180 px tab, 90 px is added to that tab's left edge before
			// scrollOffset is subtracted.
			scrollToChild(
					position,
					(int) (positionOffset * tabsContainer.getChildAt(position)
							.getWidth()));
			invalidate();
			if (externalPageListener != null) {
				externalPageListener.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			if (externalPageListener != null) {
				externalPageListener.onPageSelected(position);
			}

			// Resets every text tab to the normal color first, so only the newly selected tab
			// keeps selectedTextColor.
			for (int i = 0; i < tabCount; ++i) {
				if (tabsContainer.getChildAt(i) instanceof TextView)
					((TextView) tabsContainer.getChildAt(i)).setTextColor(textColor);
			}
			if (tabsContainer.getChildAt(position) instanceof TextView)
				((TextView) tabsContainer.getChildAt(position))
						.setTextColor(selectedTextColor);
		}
	}

	/**
	 * Parcelable state that carries the superclass state plus the selected tab index.
	 */
	static class SavedState extends View.BaseSavedState {
		public static final Parcelable.Creator<com.alsania.view.PagerSlidingTabStrip.SavedState> CREATOR = new Parcelable.Creator<com.alsania.view.PagerSlidingTabStrip.SavedState>() {
			public com.alsania.view.PagerSlidingTabStrip.SavedState createFromParcel(
					Parcel source) {
				return new com.alsania.view.PagerSlidingTabStrip.SavedState(
						source);
			}

			public com.alsania.view.PagerSlidingTabStrip.SavedState[] newArray(
					int size) {
				return new com.alsania.view.PagerSlidingTabStrip.SavedState[size];
			}
		};

		int position;

		/**
		 * Reads the fields in the order writeToParcel writes them: superclass state first, then
		 * position.
		 */
		private SavedState(Parcel source) {
			super(source);
			this.position = source.readInt();
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.position);
		}
	}
}
