/*
 * Wraps the adapter so that every row is a SwipeRow: the adapter's view fills the row, and a strip
 * of buttons sits just past its right edge, uncovered when the row scrolls. A small state machine
 * steers each gesture. STATE_NONE lets the list scroll and click normally, STATE_SWIPE drags the
 * touched row after a mostly horizontal move past the touch slop, and STATE_CLOSING swallows a
 * gesture whose down closed the open row. onInterceptTouchEvent and onTouchEvent share
 * startGesture and startsSwipe, so the decision is the same whether the down is first seen by the
 * list or by a child. At most one row is open, tracked in openRow; recycling a row closes it.
 */
package com.alsania.view.swipeview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * ListView whose rows slide left under a horizontal swipe to show the buttons of a SwipeMenu
 * (made by the menu creator for every row). A swipe past half the menu width leaves it open; a
 * tap on a button reports the row position and button index and closes the row, and a touch
 * anywhere else closes the open row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private static final int STATE_NONE = 0;
	private static final int STATE_SWIPE = 1;
	private static final int STATE_CLOSING = 2;

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	/**
	 * The horizontal distance a finger must travel before a drag counts as a swipe.
	 */
	private final int touchSlop;
	private int touchState = STATE_NONE;
	private float downX, downY;
	/**
	 * The row's scroll offset at the down, so dragging a row that is already open continues from
	 * where it is.
	 */
	private int startScrollX;
	private SwipeRow touchRow;
	private SwipeRow openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter passes through unwrapped; otherwise the list holds the MenuAdapter
		// wrapper.
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	private void startGesture(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		touchState = STATE_NONE;
		// pointToPosition returns an adapter position, while getChildAt needs an index among the
		// visible children, hence the subtraction.
		int position = pointToPosition((int) downX, (int) downY);
		View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
		touchRow = child instanceof SwipeRow ? (SwipeRow) child : null;
		// Example: an open row 480 wide with a 160 menu has scrollX 160, so its buttons begin at x
		// = 320. A down at x = 400 on that row leaves it open so a button can be tapped, while x =
		// 100, or a down on any other row, closes it and swallows the gesture.
		if (openRow != null && (touchRow != openRow || downX < openRow.getWidth() - openRow.getScrollX())) {
			openRow.close();
			openRow = null;
			touchState = STATE_CLOSING;
		}
		startScrollX = touchRow != null ? touchRow.getScrollX() : 0;
	}

	private boolean startsSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		return touchRow != null && touchRow.getMenuWidth() > 0 && dx > touchSlop && dx > dy;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			// Intercepting this down keeps a child from also treating it as a tap.
			if (touchState == STATE_CLOSING) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Intercepting here sends the child a cancel, and later moves arrive in onTouchEvent.
			if (touchState == STATE_NONE && startsSwipe(ev)) {
				touchState = STATE_SWIPE;
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// After a closing down, openRow is already null, so running startGesture again would
			// reset the state to STATE_NONE and let the list act on the gesture.
			if (touchState != STATE_CLOSING) {
				startGesture(ev);
			}
			if (touchState == STATE_CLOSING) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchState == STATE_NONE && startsSwipe(ev)) {
				touchState = STATE_SWIPE;
				// the list stops its own handling of this gesture (no scroll, no item click)
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (touchState == STATE_SWIPE) {
				// Example: a closed row (start 0), a down at x = 300 and the finger at x = 220
				// give scrollX 80. The clamp keeps the row between its rest position and fully
				// open.
				int scrollX = startScrollX + (int) (downX - ev.getX());
				touchRow.scrollTo(Math.max(0, Math.min(scrollX, touchRow.getMenuWidth())), 0);
				return true;
			}
			if (touchState == STATE_CLOSING) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The state is reset before the checks so that the next gesture always starts at
			// STATE_NONE.
			int state = touchState;
			touchState = STATE_NONE;
			if (state == STATE_SWIPE) {
				// Example: with a 160 menu, release at 90 (over 80) snaps the row open and release
				// at 70 snaps it shut; the snap is an instant scrollTo.
				if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
					touchRow.open();
					openRow = touchRow;
				} else {
					touchRow.close();
				}
				return true;
			}
			if (state == STATE_CLOSING) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Wraps each row of the given adapter in a SwipeRow; everything else goes to that adapter.
	 */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are SwipeRows, and the content inside them goes back to the wrapped
			// adapter as its convertView.
			SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
			View content = adapter.getView(position, row != null ? row.getContentView() : null, parent);
			if (row == null) {
				// The menu is built once per new SwipeRow, not once per position; a recycled row
				// keeps the menu it was built with.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new SwipeRow(getContext(), content, menu);
			} else {
				row.setContentView(content);
				// A recycled row now stands for another position, so it is closed and no longer
				// counted as open.
				if (row == openRow) {
					openRow = null;
				}
				row.close();
			}
			// Updated on every bind, so a button click reports the row's current position.
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers go to the wrapped adapter, so its change notifications reach the list
			// directly.
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// View types pass through, so a recycled SwipeRow holds content of the same type as
			// the row being built.
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}

	/**
	 * A row: the adapter's view across the full width, the menu buttons laid out to its right.
	 * Scrolling the row to the left uncovers the menu.
	 */
	private class SwipeRow extends ViewGroup {
		private View contentView;
		private final LinearLayout menuView;
		/**
		 * The sum of the button widths, which is also the largest scroll offset.
		 */
		private int menuWidth;
		/**
		 * The adapter position last bound to this row, read by the button clicks.
		 */
		int position;

		SwipeRow(Context context, View contentView, final SwipeMenu menu) {
			super(context);
			this.contentView = contentView;
			// The content is child 0 and the menu comes after it; setContentView puts a new
			// content back at index 0 to keep that order.
			addView(contentView);
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(context);
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				if (item.getBackground() != null) {
					button.setBackgroundDrawable(item.getBackground());
				}
				final int index = i;
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onMenuItemClickListener != null) {
							onMenuItemClickListener.onMenuItemClick(position, menu, index);
						}
						close();
						// openRow is cleared only if it still points at this row.
						if (openRow == SwipeRow.this) {
							openRow = null;
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				menuWidth += item.getWidth();
			}
			addView(menuView);
			// AbsListView layout params are set because ListView expects them on its rows.
			setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		View getContentView() {
			return contentView;
		}

		void setContentView(View view) {
			// When the adapter hands back the same view it reused, nothing needs to be removed or
			// added.
			if (view != contentView) {
				removeView(contentView);
				contentView = view;
				addView(view, 0);
			}
		}

		int getMenuWidth() {
			return menuWidth;
		}

		void open() {
			// Jumps straight to fully open, with no animation.
			scrollTo(menuWidth, 0);
		}

		void close() {
			scrollTo(0, 0);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = contentView.getLayoutParams();
			// Content with a fixed height in pixels is measured at exactly that height;
			// wrap_content or match_parent is measured unbounded, taking its natural height.
			int contentHeightSpec = lp != null && lp.height >= 0
					? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
			int height = contentView.getMeasuredHeight();
			// The menu is given the content's height, so the buttons fill the row vertically.
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = r - l;
			contentView.layout(0, 0, width, contentView.getMeasuredHeight());
			// The menu is laid out just past the right edge, outside the row; scrolling by
			// menuWidth slides the content off to the left and brings the menu into view.
			menuView.layout(width, 0, width + menuWidth, contentView.getMeasuredHeight());
		}
	}
}
