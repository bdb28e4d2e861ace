/*
 * Drives the family tab: a pull-to-refresh list whose only content is a header with a looping
 * poster banner and four entry images. Each resume starts the header refresh 200 ms later, and a
 * refresh sends request 10098 through the host activity with this fragment's handler. The handler
 * passes replies to onTaskResult, which stores the family fields, rebuilds or clears the banner,
 * and then calls onDataReady to set the right nav button and badge. Tapping the "mine" image sends
 * request 10106, whose reply handleFamilyEntry turns into a page launch. Both requests share the
 * loading flag, and onCreate sets hostActivity, context and imageLoader, which the other methods
 * read.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ActivityItem2;
import com.alsania.model.BadgeCounter;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.NextActiActivity;
import com.alsania.ui.ProceedActiActivity;
import com.alsania.ui.StopedActiActivity;
import com.alsania.ui.family.CreateFamilyActivity;
import com.alsania.ui.family.FamilyDiscussActivity;
import com.alsania.ui.family.FamilyExamineActivity;
import com.alsania.ui.family.FamilyMessageActivity;
import com.alsania.ui.family.FamilyRankActivity;
import com.alsania.ui.family.MyFamilyActivity;
import com.alsania.ui.family.SearchFamilyActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {

	/**
	 * Set in onCreate by casting getActivity(). It queues requests, supplies the screen width and
	 * hosts the progress dialog.
	 */
	private BaseActivity hostActivity;
	/**
	 * This is the application context, not the activity. It is used for inflation, intents,
	 * broadcasts and toasts.
	 */
	private Context context;
	private PullToRefreshView refreshView;

	/**
	 * One listener instance serves both nav buttons and the four header images, and it dispatches
	 * on the view id.
	 */
	private NavClickListener navClickListener;
	private Button btnNavLeft;
	private Button btnNavRight;
	/**
	 * Shows BadgeCounter's order count next to the right nav button.
	 */
	private TextView applyNumText;

	private View headerView;
	private ImageLoader imageLoader;
	// 广告banner
	private MyViewPager viewPager;
	private FrameLayout viewPagerParent;
	/**
	 * Stays null until the first refreshPosters call. That method creates it, refills it and hands
	 * it to the adapter through setViews.
	 */
	private List<View> posterViews;
	private RadioGroup dotGroup;
	/**
	 * Created lazily as a 10 dp square and shared by every dot RadioButton.
	 */
	android.widget.FrameLayout.LayoutParams dotLayoutParams;
	private LoopViewPagerAdapter posterAdapter;
	/**
	 * Replaced by the list in each successful 10098 reply. It becomes null if the reply has no
	 * posters, or after onDestroy.
	 */
	private List<ActivityItem2> posters = new ArrayList<ActivityItem2>();

	private ImageView dailyRankImage;
	private ImageView totalRankImage;
	private ImageView joinImage;
	private ImageView mineImage;

	/**
	 * Set when request 10098 or 10106 is sent and cleared at the top of onTaskResult. While it is
	 * set, further pulls and "mine" taps are dropped.
	 */
	private boolean loading;// 正在请求标志
	/**
	 * Looks up the entry image URLs by name for loadEntryIcons.
	 */
	private FoxMessageDao imageUrlManager;

	private String familyName;
	/**
	 * This and the fields around it are filled from the 10098 reply and stay zero or null before
	 * that. A flag above 0 together with familyStatus 1 counts as an active member.
	 */
	private int familyMemberFlag;
	private int myClass;
	private int familyId;
	private int familyStatus;

	@Override
	public void onDataReady() {
		// The messages button needs an active member whose my_class is 1 or 2. For example, flag
		// 1, status 1 and class 3 hides both the button and the badge.
		if (familyMemberFlag > 0 && familyStatus == 1 && (myClass == 1 || myClass == 2)) {
			btnNavRight.setVisibility(View.VISIBLE);
			if (BadgeCounter.getInstance().getOrderCount() > 0) {
				applyNumText.setVisibility(View.VISIBLE);
				// The count is concatenated into a String because setText(int) would treat the
				// number as a resource id.
				applyNumText.setText(BadgeCounter.getInstance().getOrderCount() + "");
			} else {
				applyNumText.setVisibility(View.GONE);
			}
		} else {
			btnNavRight.setVisibility(View.GONE);
			applyNumText.setVisibility(View.GONE);
		}
	}

	/**
	 * 下拉刷新时请求家族数据
	 */
	@Override
	public void onRefresh(PullToRefreshView view) {
		// A pull that arrives while a request is in flight sends nothing.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			// 10098 is the id onTaskResult matches for the family data. It is sent with empty
			// params.
			ServiceRequest request = new ServiceRequest(10098, params);
			hostActivity.addTask(request, context, handler);
		}
	}

	private class NavClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:
				getActivity().finish();
				break;
			case R.id.btn_nav_right:
				// The badge count is zeroed and notificationNumAction is broadcast before the
				// messages page opens.
				BadgeCounter.getInstance().setOrderCount(0);
				Intent badgeIntent = new Intent();
				badgeIntent.setAction(AppConstants.notificationNumAction);
				context.sendBroadcast(badgeIntent);
				Intent messageIntent = new Intent(context, FamilyMessageActivity.class);
				messageIntent.putExtra("family_id", familyId);
				// Request code 522 is matched in onActivityResult, which zeroes the count again on
				// return.
				startActivityForResult(messageIntent, 522);
				break;
			case R.id.iv_family_rank_dialy:
				Intent dailyIntent = new Intent(context, FamilyRankActivity.class);
				// The daily image passes board_type 2 and the total image passes 1 to the same
				// rank page.
				dailyIntent.putExtra("board_type", 2);
				startActivity(dailyIntent);
				break;
			case R.id.iv_family_join:
				// This uses the same active-member test as onDataReady without the class check.
				// Members open the discussion page with the id and name, and everyone else gets
				// the search page.
				if (familyMemberFlag > 0 && familyStatus == 1) {
					Intent joinIntent = new Intent(context, FamilyDiscussActivity.class);
					joinIntent.putExtra("family_id", familyId);
					joinIntent.putExtra("family_name", familyName);
					startActivity(joinIntent);
				} else {
					startActivity(new Intent(context, SearchFamilyActivity.class));
				}
				break;
			case R.id.iv_family_rank_total:
				Intent totalIntent = new Intent(context, FamilyRankActivity.class);
				totalIntent.putExtra("board_type", 1);
				startActivity(totalIntent);
				break;
			case R.id.iv_family_mine:
				// The "mine" image opens nothing directly. It asks the server first, and
				// handleFamilyEntry picks the page.
				requestFamilyStatus();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code, including a cancel, clears the badge.
		if (requestCode == 522) {
			BadgeCounter.getInstance().setOrderCount(0);
			Intent badgeIntent = new Intent();
			badgeIntent.setAction(AppConstants.notificationNumAction);
			context.sendBroadcast(badgeIntent);
		}
	}

	/**
	 * args[0] is the request id and args[1] the result map. The handler also passes msg.arg1 as a
	 * third value, which is not read here. The flag, header and dialog are reset before the null
	 * check, so they also reset on an empty reply.
	 */
	public void onTaskResult(Object... args) {
		loading = false;

		refreshView.resetHeader();
		Utils.dismissProgressDialog((Context) null);

		/** 处理请求返回信息 */
		int requestId = (Integer) args[0];
		HashMap<?, ?> detailInfos = (HashMap<?, ?>) args[1];
		if (null != detailInfos) {
			Integer status = (Integer) detailInfos.get(ApiEndpoints.statusCodeKey);
			String message = (String) detailInfos.get(ApiEndpoints.messageKey);
			switch (requestId) {
			case 10098:
				// Only status 0 updates the stored fields. Otherwise the server message is shown
				// and the old values stay.
				if (status == 0) {
					familyName = (String) detailInfos.get("family_name");
					familyMemberFlag = (Integer) detailInfos.get("is_family_member");
					familyId = (Integer) detailInfos.get("family_id");
					familyStatus = (Integer) detailInfos.get("family_status");
					myClass = (Integer) detailInfos.get("my_class");
					// The previous list is emptied before the reference is replaced with the
					// reply's list.
					if (null != posters) {
						posters.clear();
					}
					posters = (List<ActivityItem2>) detailInfos.get("posters");
					if (null != posters && posters.size() > 0) {
						refreshPosters();
					} else {
						// With no posters, auto scroll stops and the pages and dots are removed.
						// loadEntryIcons is only reached through refreshPosters, so the entry
						// images are not reloaded in this branch.
						viewPager.stopAutoScroll();
						viewPager.setAdapter(null);
						viewPager.removeAllViews();
						dotGroup.removeAllViews();
					}
				} else {
					Utils.showToast(context, message);
				}
				break;
			case 10106:
				handleFamilyEntry(detailInfos);
				break;
			default:
				break;
			}
		}

		// Runs after every reply, including failures and null maps, so the nav bar reflects the
		// last stored fields.
		onDataReady();
	}

	/**
	 * 处理用户请求家族相关入口时的结果<br>
	 * 
	 * @param result
	 */
	private void handleFamilyEntry(HashMap<?, ?> result) {
		Integer status = (Integer) result.get(ApiEndpoints.statusCodeKey);
		// The outer code says whether the call succeeded. The inner status selects the entry: 0
		// opens the create page with the given url, 1 opens the review page, and 2 or 3 open the
		// user's family. Other values do nothing.
		if (status == 0) {
			status = (Integer) result.get("status");
			switch (status) {
			case 0:
				String url = (String) result.get("url");
				Intent intent = new Intent(context, CreateFamilyActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				break;
			case 1:
				Intent examineIntent = new Intent(context, FamilyExamineActivity.class);
				// The review page gets the family details straight from this reply, not from the
				// stored fields.
				examineIntent.putExtra("family_id", (Integer) result.get("family_id"));
				examineIntent.putExtra("family_name", (String) result.get("family_name"));
				examineIntent.putExtra("family_image", (String) result.get("family_image_url"));
				examineIntent.putExtra("family_icon", (String) result.get("family_medal_imgurl"));
				examineIntent.putExtra("examine_status", (Integer) result.get("family_verify_result"));
				examineIntent.putExtra("owner", (String) result.get("family_owner_name"));
				examineIntent.putExtra("introduction", (String) result.get("family_introduction"));
				startActivity(examineIntent);
				break;
			case 2:
			case 3:
				// This local shadows the field and takes the id from this reply.
				int familyId = ((Integer) result.get("family_id")).intValue();
				Intent myFamilyIntent = new Intent(context, MyFamilyActivity.class);
				myFamilyIntent.putExtra("family_id", familyId);
				startActivity(myFamilyIntent);
				break;
			default:
				break;
			}
		} else {
			String message = (String) result.get(ApiEndpoints.messageKey);
			Utils.showToast(context, message);
		}
	}

	@Override
	protected View createContentView() {
		// Inflated with no parent, so root layout params from the XML are not applied.
		return LayoutInflater.from(context).inflate(R.layout.famility_tab, null);
	}

	@Override
	protected void initViews() {
		navClickListener = new NavClickListener();
		btnNavRight = (Button) findView(R.id.btn_nav_right);
		applyNumText = (TextView) findView(R.id.tv_apply_num);
		btnNavRight.setBackgroundDrawable(null);
		btnNavRight.setOnClickListener(navClickListener);

		btnNavLeft = (Button) findView(R.id.btn_nav_left);
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
		refreshView.setOnHeaderRefreshListener(this);
		ListView lv = (ListView) findView(R.id.lv_family_content);
		headerView = View.inflate(context, R.layout.family_header, null);
		viewPagerParent = (FrameLayout) headerView.findViewById(R.id.viewpager_parent);
		int screenWidth = hostActivity.getWindowManager().getDefaultDisplay().getWidth();
		// The banner is half as tall as the screen is wide. For example, 1080 px gives 540 px.
		viewPagerParent.getLayoutParams().height = screenWidth / 2;
		viewPager = (MyViewPager) headerView.findViewById(R.id.viewpager);
		dotGroup = (RadioGroup) headerView.findViewById(R.id.radioGroup);
		posterAdapter = new LoopViewPagerAdapter(context, posterViews);
		viewPager.setAdapter(posterAdapter);

		dailyRankImage = (ImageView) headerView.findViewById(R.id.iv_family_rank_dialy);
		totalRankImage = (ImageView) headerView.findViewById(R.id.iv_family_rank_total);
		joinImage = (ImageView) headerView.findViewById(R.id.iv_family_join);
		mineImage = (ImageView) headerView.findViewById(R.id.iv_family_mine);
		btnNavLeft.setOnClickListener(navClickListener);
		dailyRankImage.setOnClickListener(navClickListener);
		totalRankImage.setOnClickListener(navClickListener);
		joinImage.setOnClickListener(navClickListener);
		mineImage.setOnClickListener(navClickListener);

		// Worked example at 1080 px width with padding 9 px: imageWidth 1071, rank width 717,
		// daily height 504, join height 353, square total 353 and mine 353 by 504. The left column
		// (717) plus padding plus the right column (353) is 1079. On the left, 504 + 9 + 353 is
		// 866, and on the right, 353 + 9 + 504 is also 866.
		int padding = DensityUtils.dip2px(context, 3.0F);
		int imageWidth = screenWidth - padding;
		float rankIconWidth = imageWidth * 0.66993463f;
		float rankIconHeight = rankIconWidth * 0.702439f;
		float btnIconHeight = imageWidth * 0.33006537f;
		float btnIconWidth = btnIconHeight * 1.4257426f;
		LinearLayout.LayoutParams rankParams = (LinearLayout.LayoutParams) dailyRankImage.getLayoutParams();
		rankParams.width = (int) rankIconWidth;
		rankParams.height = (int) rankIconHeight;
		dailyRankImage.setLayoutParams(rankParams);
		LinearLayout.LayoutParams joinParams = (LinearLayout.LayoutParams) joinImage.getLayoutParams();
		joinParams.width = (int) rankIconWidth;
		joinParams.height = (int) (rankIconWidth * 0.49268293f);
		joinParams.topMargin = padding;
		joinImage.setLayoutParams(joinParams);
		LinearLayout.LayoutParams totalParams = (LinearLayout.LayoutParams) totalRankImage.getLayoutParams();
		// The total image is a square btnIconHeight on each side. The mine image below it is
		// btnIconHeight wide and btnIconWidth tall.
		totalParams.width = (int) btnIconHeight;
		totalParams.height = (int) btnIconHeight;
		totalParams.leftMargin = padding;
		totalRankImage.setLayoutParams(totalParams);
		LinearLayout.LayoutParams mineParams = (LinearLayout.LayoutParams) mineImage.getLayoutParams();
		mineParams.width = (int) btnIconHeight;
		mineParams.height = (int) btnIconWidth;
		mineParams.topMargin = padding;
		mineParams.leftMargin = padding;
		mineImage.setLayoutParams(mineParams);
		imageUrlManager = FoxMessageDao.getInstance();

		// The list has no adapter rows of its own, so the header is its whole content.
		lv.addHeaderView(headerView);
		lv.setAdapter(null);

		// The fields are still zero here, so the right button and badge start hidden.
		onDataReady();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// These fields are set before super.onCreate so that code reached from the base class can
		// already use them.
		hostActivity = (BaseActivity) getActivity();
		context = hostActivity.getApplicationContext();
		imageLoader = ImageLoader.getInstance(context);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		// Nulling the handler makes handleMessage ignore replies that arrive after destruction.
		handler = null;
		if (null != viewPager) {
			viewPager.stopAutoScroll();
		}

		// onPageSelected checks posters for null, so a late page change after this does nothing.
		if (null != posters) {
			posters.clear();
			posters = null;
		}

		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume triggers a new header refresh after 200 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshView.startRefresh();
			}
		}, 200);
	}

	private View.OnClickListener posterClickListener = new View.OnClickListener() {
		// This field is replaced by a new Intent on every click, so no extras carry over between
		// taps.
		Intent intent = new Intent();

		@Override
		public void onClick(View v) {
			// refreshPosters stores the poster on its page under the R.id.arrow tag.
			ActivityItem2 poster = (ActivityItem2) v.getTag(R.id.arrow);
			intent = new Intent();
			// Types other than 10, 20, 30 and 60 do nothing. Under type 10, statuses other than 1
			// to 3 also do nothing.
			switch (poster.getType()) {
			case 10: // 活动跳转
				switch (poster.getStatus()) {
				case 1: // 未开始
					intent.setClass(context, NextActiActivity.class);
					intent.putExtra("aid", poster.getActivityId());
					startActivity(intent);
					break;
				case 2: // 进行中
					intent.setClass(context, ProceedActiActivity.class);
					intent.putExtra("aid", poster.getActivityId());
					intent.putExtra("title", poster.getRefTitle());
					startActivity(intent);
					break;
				case 3: // 已结束
					intent.setClass(context, StopedActiActivity.class);
					intent.putExtra("aid", poster.getActivityId());
					startActivity(intent);
					break;
				}
				break;
			case 20: // 个人名片跳转
				intent.setClass(context.getApplicationContext(), CardActivity.class);
				intent.putExtra("id", poster.getUserId());
				intent.putExtra("frometype", 2);
				startActivity(intent);
				break;
			case 30: // 活动详情HTML跳转
				intent.setClass(context.getApplicationContext(), HtmlDisplayActivity.class);
				intent.putExtra("title", poster.getRefTitle());
				intent.putExtra("url", poster.getRefHtml());
				startActivity(intent);
				break;
			case 60: // DeepLink跳转
				String url = poster.getRefHtml();
				Intent deepIntent = null;
				// A link that fails to parse is only logged. A null intent is skipped, so the tap
				// does nothing.
				try {
					deepIntent = DeepLinkParser.buildIntent(url, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (null != deepIntent) {
					startActivity(deepIntent);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 系统请求的handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// After onDestroy the field is null, so queued replies are dropped instead of touching
			// released views.
			if (null != handler) {
				// msg.what carries the request id and msg.obj the result map.
				onTaskResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};

	/**
	 * 更新广告banner
	 */
	private void refreshPosters() {
		// The adapter is detached and the old pages are removed before the page list is rebuilt.
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		if (null == posterViews) {
			posterViews = new ArrayList<View>();
		}
		posterViews.clear();
		int size = posters.size();
		for (int i = 0; i < size; i++) {
			ActivityItem2 poster = posters.get(i);
			View posterView = View.inflate(context, R.layout.area_board_poster, null);
			ImageView imageView = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
			imageLoader.displayImage(poster.getImage(), imageView, R.drawable.viewpager_image);
			posterView.setTag(R.id.arrow, poster);
			posterView.setOnClickListener(posterClickListener);
			posterViews.add(posterView);
		}

		// Two or three posters are duplicated, giving four or six pages. One poster, or four and
		// more, are used as they are.
		if (posterViews.size() == 2 || posterViews.size() == 3) {
			for (ActivityItem2 poster : posters) {
				View posterView = View.inflate(context, R.layout.area_board_poster, null);
				ImageView imageView = (ImageView) posterView.findViewById(R.id.iv_poster_bg);
				imageLoader.displayImage(poster.getImage(), imageView, R.drawable.viewpager_image);
				posterView.setTag(R.id.arrow, poster);
				posterView.setOnClickListener(posterClickListener);
				posterViews.add(posterView);
			}
		}

		dotGroup.removeAllViews();
		if (null == dotLayoutParams) {
			dotLayoutParams = new FrameLayout.LayoutParams(DensityUtils.dip2px(context, 10.0F), DensityUtils.dip2px(context, 10.0F));
		}
		size = posters.size();
		// There is one dot per poster, not per page, so duplicated pages share dots.
		for (int i = 0; i < size; i++) {
			RadioButton radioButton = new RadioButton(context);
			radioButton.setButtonDrawable(new BitmapDrawable());
			radioButton.setBackgroundResource(R.drawable.ridao_state);
			radioButton.setLayoutParams(dotLayoutParams);
			dotGroup.addView(radioButton);
		}
		((RadioButton) dotGroup.getChildAt(0)).setChecked(true);
		viewPager.setOnPageChangeListener(new MyViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// Maps the page index onto a dot by the poster count. For example, with 3 posters
				// on 6 pages, page 4 lights dot 4 % 3 = 1.
				if (null != posters && posters.size() > 0) {
					((RadioButton) dotGroup.getChildAt(index % posters.size())).setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		posterAdapter.setViews(posterViews);
		viewPager.setAdapter(posterAdapter);
		// The start index is a multiple of the poster count, so the first page shown is poster 0.
		// For example, 3 posters give 1500, and 1500 % 3 = 0, which matches the dot checked above.
		viewPager.setCurrentItem(posters.size() * 500, 1);
		viewPager.startAutoScroll();

		// Entry images load only after a non-empty poster list has been rebuilt.
		loadEntryIcons();
	}

	/**
	 * 加载广告下方的家族入口按钮
	 */
	private void loadEntryIcons() {
		imageLoader.displayImage(imageUrlManager.getChatReplayByKey(129, "family_today_rank"), dailyRankImage, -1);
		// The join image follows the same active-member test as its click handler: the chat room
		// image for members, the join image otherwise.
		if (familyMemberFlag > 0 && familyStatus == 1) {
			imageLoader.displayImage(imageUrlManager.getChatReplayByKey(129, "family_chat_room"), joinImage, -1);
		} else {
			imageLoader.displayImage(imageUrlManager.getChatReplayByKey(129, "join_family"), joinImage, -1);
		}
		imageLoader.displayImage(imageUrlManager.getChatReplayByKey(129, "family_total_rank"), totalRankImage, -1);
		imageLoader.displayImage(imageUrlManager.getChatReplayByKey(129, "my_family"), mineImage, -1);
	}

	/**
	 * 查询用户在家族的状态
	 */
	private void requestFamilyStatus() {
		// Shares the loading flag with onRefresh. The progress dialog shown here is dismissed in
		// onTaskResult when the reply arrives.
		if (!loading) {
			loading = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			ServiceRequest request = new ServiceRequest(10106, params);
			hostActivity.addTask(request, context, handler);
			Utils.showProgressDialog(hostActivity);
		}
	}
}
