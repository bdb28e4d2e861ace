/*
 * Wraps one list, grid or scroll view in a vertical layout with a hidden header above and a footer
 * below, and turns a downward drag at the top of that content into a header refresh.
 * onInterceptTouchEvent watches raw touch positions and, once a drag passes the slop, asks
 * isPullAllowed whether the content sits at its edge; that call also records the pull direction in
 * pullState. onTouchEvent then moves the header by changing its top margin, and on release either
 * starts a refresh and notifies the listener or slides the header back. headerState and
 * footerState block new pulls while either is refreshing, and resetHeader returns the header to
 * its hidden pull state.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.utils.DebugLog;

import java.text.SimpleDateFormat;

/**
 * Expects its XML to supply the content view; the header is added first at construction and the
 * footer last when inflation finishes, so the scrolling content sits between them.
 */
public class PullToRefreshView extends LinearLayout {

	private View headerView;                                     //头部的父layout
	/**
	 * Natural height of the header, measured once in addHeader; a top margin of minus this value
	 * hides the header entirely and a margin of zero shows it fully.
	 */
	private int headerHeight;
	private ImageView headerAnimView;                                  //头部旋转的齿轮
	private TextView headerTextView;                                     //头部的提示textview
	/**
	 * Holds one of the STATE_ values; as an int field it starts at 0, which matches none of them,
	 * until the header is first moved or reset.
	 */
	private int headerState;
	private ProgressBar footerProgressBar;
	private ImageView footerImage;
	private TextView footerTextView;
	private int footerHeight;
	private int footerState;
	/**
	 * Direction chosen by isPullAllowed, PULL_DOWN_STATE or PULL_UP_STATE, which onTouchEvent
	 * reads to decide which end to move; it keeps its last value between gestures.
	 */
	private int pullState;
	private RotateAnimation  flipAnimation;
	private RotateAnimation reverseFlipAnimation;             //箭头旋转动画
	private HeaderRefreshListener headerRefreshListener;
	private FooterRefreshListener footerRefreshListener;
	/**
	 * Four frames of 300 ms each, so one loop takes 1200 ms; it is the header image's drawable and
	 * is started or stopped as the header state changes.
	 */
	private AnimationDrawable loadingAnimation;                            //转动的齿轮动画
	private static final int PULL_DOWN_STATE = 1;
	private static final int PULL_UP_STATE = 0;
	private static final int STATE_PULL = 2;
	private static final int STATE_RELEASE = 3;
	private static final int STATE_REFRESHING = 4;

	private LayoutInflater inflater;
	private AdapterView<?> adapterView;
	private ScrollView scrollView;
	private View footerView;
	/**
	 * Raw screen Y of the last handled touch; set on ACTION_DOWN during interception and advanced
	 * on each move in onTouchEvent so header movement follows per-event deltas.
	 */
	private int lastY;
	private int touchStartX;
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/ HH:mm:ss");

	/**
	 * When true, mostly horizontal drags are never intercepted and stay with child views.
	 */
	private boolean swipeSlideEnabled = false;
	/**
	 * Fraction of finger movement applied to the header margin; at 0.3, a 100 px drag moves the
	 * header 30 px.
	 */
	private float moveRatio = 0.3f;
	public PullToRefreshView(Context context) {
		super(context);
		initViews();
	}

	public PullToRefreshView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		initViews();

	}


	//测量View的内部宽高



	private void measureView(View child) {
		// Measures a view before layout so its natural size is known; a positive fixed height is
		// measured exactly, while wrap_content or match_parent heights use UNSPECIFIED so the view
		// reports the height its content wants.
		ViewGroup.LayoutParams params = child.getLayoutParams();
		//如果View没有定义过宽高new一个默认的宽高，宽为铺满包裹content
		if (params == null)
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		// Width spec comes from the params' width with no padding and a zero parent size.
		int widthSpec = getChildMeasureSpec(0, 0, params.width);
		int height = params.height;
		int heightSpec;
		if (height > 0) {
			heightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);

		} else {
			heightSpec = View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(widthSpec, heightSpec);
	}



	/**
	 * Decides whether a vertical drag of distanceY pixels should be taken from the content, and as
	 * a side effect stores the pull direction in pullState. Nothing is allowed while the header or
	 * footer is refreshing, and an empty AdapterView is never pulled.
	 */
	private boolean isPullAllowed(int distanceY) {           //是否允许刷新
		boolean flag = false;
		if (headerState != STATE_REFRESHING && footerState != STATE_REFRESHING) {                        //刷新的时候不能滑动
			if (adapterView != null) {                                 //listview或者gridview
				if (distanceY > 0) {                                 //向下拉
					View child = adapterView.getChildAt(0);
					if (child == null) {                                                        //没有子View时不拦截
						return false;
					} else if (adapterView.getFirstVisiblePosition() == 0&& child.getTop() == 0) {               //如果顶部
						pullState = PULL_DOWN_STATE;
						return true;
					}
					int top = child.getTop();
					int padding = adapterView.getPaddingTop();
					// Also accepts position 0 sitting within 8 px of the top padding; a child top
					// of 10 with padding 4 gives 6 and counts as at the top.
					if (adapterView.getFirstVisiblePosition() == 0 && Math.abs(top - padding) <= 8) {
						pullState = PULL_DOWN_STATE;
						return true;
					}
				} else if (distanceY < 0) {                                //向上拉时不拦截
					return false;
				}
			}
			if (scrollView != null) {                                                 //如果是scrollView
				View child = scrollView.getChildAt(0);
				// A ScrollView can be pulled down at scroll 0, or pulled up once its child's
				// height fits within this layout's height plus the scroll offset, that is, when
				// scrolled to the bottom.
				if (distanceY > 0 && scrollView.getScrollY() == 0) {                  //到达顶部
					pullState = PULL_DOWN_STATE;
					flag = true;
				} else if (distanceY < 0
						&& child.getMeasuredHeight() <= getHeight()
						+ scrollView.getScrollY()) {
					pullState = PULL_UP_STATE;
					flag = true;
				}
			}
		}
		return flag;
	}

	/**
	 * Moves the header and switches its label: once the top margin reaches 0 the header is fully
	 * shown and release will refresh; between fully hidden and 0 it goes back to the pull label.
	 * Margins at or below minus headerHeight leave the state unchanged, and the RELEASE check
	 * keeps the animation from being restarted on every move.
	 */
	private void onHeaderMove( int distanceY) {
		int statusMarginTop = moveHeader(distanceY);
		if (statusMarginTop >= 0 && headerState != STATE_RELEASE) {          //头部完全显示时，显示松开刷新
			headerTextView.setText(R.string.pull_to_refresh_release_label);
			headerState = STATE_RELEASE;
			loadingAnimation.start();
		} else if (statusMarginTop < 0 && statusMarginTop > -headerHeight) {    //头部未完全显示时，回到下拉状态
			headerTextView.setText(R.string.pull_to_refresh_pull_label);
			headerState = STATE_PULL;
			loadingAnimation.stop();
		}
	}

	//移动头部
	private int moveHeader( int distance) {
		LayoutParams headerLayoutParams =  (LayoutParams) headerView
				.getLayoutParams();
		float newTopMargin = 0;
	
		 // Adds the scaled delta to the current margin; a 40 px move at ratio 0.3 takes a margin
		 // of -120 to -108. The int cast truncates toward zero.
		 newTopMargin =
					(distance * moveRatio) + headerLayoutParams.topMargin;
		DebugLog.logDebug("PullToRefreshView", " newTopMargin  changingHeaderViewTopMargin"+newTopMargin+"  deltaY "+distance);
		 headerLayoutParams.topMargin = (int) newTopMargin;
		headerView.setLayoutParams(headerLayoutParams);
		invalidate();
		return headerLayoutParams.topMargin;                                 //返回头部的上边距
	}


	


	/**
	 * Builds the animations and the header once per instance; the footer waits for onFinishInflate
	 * so it lands after the XML children.
	 */
	private void initViews() {
		flipAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(250L);
		flipAnimation.setFillAfter(true);
		reverseFlipAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
		reverseFlipAnimation.setInterpolator(new LinearInterpolator());
		reverseFlipAnimation.setDuration(250L);
		reverseFlipAnimation.setFillAfter(true);
		loadingAnimation= new AnimationDrawable();
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.lehai_loading_1), 300);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.lehai_loading_2), 300);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.lehai_loading_3), 300);
		loadingAnimation.addFrame(getResources().getDrawable(R.drawable.lehai_loading_4), 300);
		inflater = LayoutInflater.from(getContext());

		addHeader();
	}

	private void addHeader() {
		// Inflated against this layout only for its layout params, then attached below with
		// explicit params.
		headerView = inflater.inflate(R.layout.refresh_header, this, false);
		headerAnimView = (ImageView) headerView
				.findViewById(R.id.iv_animation);
		headerAnimView.setVisibility(View.GONE);
		headerAnimView.setImageDrawable(loadingAnimation);
		headerTextView = (TextView) headerView.findViewById(R.id.pull_to_refresh_text);
		measureView(headerView);                                     //测量headerView
		headerHeight = headerView.getMeasuredHeight();            //得到头部的高度
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, headerHeight);
		layoutParams.topMargin = -headerHeight;                        //设置负的上边距以隐藏头部

		addView(headerView, layoutParams);
	}

	private void addFooter() {
		footerView = inflater.inflate(R.layout.refresh_footer, this, false);
		footerImage = (ImageView) footerView
				.findViewById(R.id.pull_to_load_image);
		footerTextView = (TextView) footerView
				.findViewById(R.id.pull_to_load_text);
		footerProgressBar = (ProgressBar) footerView.findViewById(R.id.pull_to_load_progress);
		measureView(footerView);
		footerHeight = footerView.getMeasuredHeight();
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, footerHeight);
		// Starts hidden, but its height is still measured so the pull-up threshold in onTouchEvent
		// can use it.
		footerView.setVisibility(View.GONE);
		addView(footerView, layoutParams);

	}

	//获取childview
	private void findContentView() {
		// Needs the header, at least one XML child and the footer, hence three children at least.
		// The loop skips the last child, the footer; if several AdapterViews or ScrollViews are
		// present, the last one found wins.
		int count = getChildCount();
		if (count < 3) {
			throw new IllegalArgumentException(
					"this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
		}
		for (int i = 0; i < count - 1; i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				adapterView = (AdapterView<?>) view;
			}
			if (view instanceof ScrollView) {
				scrollView = (ScrollView) view;
			}
		}
		if (adapterView == null && scrollView == null) {
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private void startFooterRefresh() {
		footerState = STATE_REFRESHING;
		// Parks the footer at minus half the combined header and footer height, so heights of 120
		// and 80 give -100, the same amount onTouchEvent uses as its release threshold.
		int footerMarginBottom = -(headerHeight+footerHeight)/2;
		setFooterTopMargin(footerMarginBottom);
		footerImage.setVisibility(View.GONE);
		footerImage.clearAnimation();
		footerImage.setImageDrawable(null);
		footerProgressBar.setVisibility(View.VISIBLE);
		footerTextView.setText(R.string.pull_to_refresh_footer_refreshing_label);
		if (footerRefreshListener != null) {
			footerRefreshListener.onRefresh(PullToRefreshView.this);
		}
	}

	private int getFooterTopMargin() {
		LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
		return layoutParams.topMargin;
	}

	private int getHeaderTopMargin() {
		LayoutParams layoutParams = (LayoutParams)  headerView.getLayoutParams();
		return  layoutParams.topMargin;
	}

	private void setFooterTopMargin(int margin) {
		LayoutParams layoutParams = (LayoutParams) footerView.getLayoutParams();
		 layoutParams.topMargin = margin;
		footerView.setLayoutParams(layoutParams);
		invalidate();
	}

	private void setHeaderTopMargin(int margin) {
		LayoutParams layoutParams = (LayoutParams)  this.headerView.getLayoutParams();
		layoutParams.topMargin = margin;
		this.headerView.setLayoutParams(layoutParams);
		invalidate();
	}

	/**
	 * Shows the header fully and marks it refreshing, which blocks further pulls until resetHeader
	 * runs; the listener is called synchronously, after the label changes.
	 */
	public void startRefresh() {

		this.headerState = STATE_REFRESHING;
		setHeaderTopMargin(0);                             //仅仅设置一个topMargin
		// The animation may already be running from the release state set in onHeaderMove.
		if(!loadingAnimation.isRunning())
		loadingAnimation.start();
		this.headerTextView
				.setText(R.string.pull_to_refresh_refreshing_label);
		if (headerRefreshListener != null) {
			this.headerRefreshListener.onRefresh(this);
		}

	}

	public void resetHeaderDelayed(long delayMillis) {
		resetHeader();
	}

	/**
	 * Puts the header back to fully hidden with the pull label, ready for the next pull.
	 */
	public void resetHeader() {
		setHeaderTopMargin(-this.headerHeight);
		this.headerTextView.setText(R.string.pull_to_refresh_pull_label);
		loadingAnimation.stop();
		this.headerState = STATE_PULL;
	}

	@Override
	protected void onAttachedToWindow() {
		if (!isInEditMode()) {
			super.onAttachedToWindow();

		}
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the XML children are added, so the footer goes last and the content search
		// sees the final child list.
		super.onFinishInflate();
		addFooter();

		findContentView();
	}



	


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// Raw screen coordinates keep deltas independent of this layout's own shifts as the header
		// margin changes.
		int rawY = (int) ev.getRawY();
		int rawX = (int)ev.getRawX();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = rawY;
				touchStartX = rawX;
				break;
			case MotionEvent.ACTION_MOVE:
				int deltaY = rawY - lastY;                          //垂直移动距离
				int deltaX = rawX - touchStartX;        //水平移动距离
				if (swipeSlideEnabled) {                    //允许横向滑动时，横向滑动不拦截
					int absDeltaX = Math.abs(deltaX);
					int absDeltaY = Math.abs(deltaY);
					// With dx 50 and dy 20, 50 is over 20 and over 40, so the drag counts as
					// horizontal and is left to children.
					if (Math.abs(deltaX) > 20 && absDeltaX > absDeltaY * 2) {
						break;
					}

				}
				int touchSlop = 13;                //滑动13个像素
				// Only downward moves beyond 13 px are tested, and the slop is subtracted first,
				// so a 20 px drag is checked as 7 px; shorter and upward moves leave the events
				// with children.
				if (deltaY > touchSlop) {
					deltaY = deltaY - touchSlop;
					flag = isPullAllowed(deltaY);
				}            //当距离小于13个像素时不去拦截Event直接return flag方法,子View处理事件
		}                                                             //当手指移动距离大于13个像素时执行isPullAllowed方法
		return flag;                                                  //返回true时拦截Event,由本类的onTouchEvent处理事件
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int deltaY=0;
		int rawY = (int) event.getRawY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// On the first move after interception lastY still holds the ACTION_DOWN position,
				// so the header moves by the scaled distance dragged so far; later moves use
				// per-event deltas.
				deltaY = rawY - lastY;
				if (pullState == PULL_DOWN_STATE) {                     //下拉时移动头部
					DebugLog.logDebug("PullToRefreshView", " pull down!parent view move!314");
					onHeaderMove(deltaY);
					
				} 
				else if (pullState == PULL_UP_STATE) {
					
					DebugLog.logDebug("PullToRefreshView", "pull up!parent view move!319");
				}
				lastY = rawY;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				int headerTopMargin = getHeaderTopMargin();            //返回当前headerTopMargin
				int footerTopMargin = getFooterTopMargin();
				if (pullState == PULL_DOWN_STATE) {
				
					DebugLog.logDebug("PullToRefreshView", " **************PULL_DOWN_STATE****328");
					// Releasing with the header fully shown, margin 0 or more, starts a refresh;
					// otherwise the header snaps back to hidden.
					if (headerTopMargin >= 0) {
						
						startRefresh();
					} else {
						int headerMarginTop = -headerHeight;
						setHeaderTopMargin(headerMarginTop);
					}
				}
				else if (pullState == PULL_UP_STATE) {                    //由上面onInterceptTouchEvent中拦截事件决定
					// The pull-up release threshold is half the combined header and footer height,
					// compared with the size of the footer margin.
					if (Math.abs(footerTopMargin) >= (headerHeight+footerHeight) / 2) {
						startFooterRefresh();
					} else {
						int footerMarginBottom = 0;
						setFooterTopMargin(footerMarginBottom);
					}
				}
				
		}
		return super.onTouchEvent(event);
	}

	

	/**
	 * Takes a color string such as #FF0000; Color.parseColor throws IllegalArgumentException for
	 * text it cannot parse.
	 */
	public void setHeaderTextColor(String color) {
		headerTextView.setTextColor(Color.parseColor(color));
	}

	public void setIsSwipeSlide(boolean enabled) {
		this.swipeSlideEnabled = enabled;
	}

	public void setMovePercent(float ratio) {
		this.moveRatio = ratio;
	}

	public void setOnFooterRefreshListener(FooterRefreshListener listener) {
		footerRefreshListener = listener;
	}

	public void setOnHeaderRefreshListener(HeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	/**
	 * Both listener types receive this view, so a handler can call resetHeader on it when its work
	 * is done.
	 */
	public interface FooterRefreshListener {

		void onRefresh(PullToRefreshView view);
	}

	public interface HeaderRefreshListener {

		void onRefresh(PullToRefreshView view);
	}
}
