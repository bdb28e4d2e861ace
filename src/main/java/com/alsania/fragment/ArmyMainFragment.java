/*
 * Shows an army home screen: a list whose header holds a looping poster pager and a segment bar,
 * with a second copy of that bar floated over the list once the header bar reaches the title.
 * Segment index i asks the server for list type i+1, one page of pageSize rows at a time, through
 * the base activity's task queue. Replies come back on the handler and are handled in
 * onTaskResult, which fills the list and also the membership fields (identity, armyType, teamId,
 * counts) that the function dialog, title icons and badges read. initViews must run before any
 * request, scroll or result callback, since all of them use the views it looks up.
 */
package com.alsania.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.ArmyListAdapter2;
import com.alsania.adapter.LoopViewPagerAdapter;
import com.alsania.model.BadgeCounter;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.ArmyHomeInfo;
import com.alsania.show.model.ArmyBrief;
import com.alsania.show.model.MassHint;
import com.alsania.ui.ArmyApproveAdd;
import com.alsania.ui.ArmyContributionActivity;
import com.alsania.ui.ArmyCreateActivity;
import com.alsania.ui.ArmyMassListActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.JoinTeamGroupActivity;
import com.alsania.ui.SearchArmyActivity;
import com.alsania.ui.SendMassTeamActivity;
import com.alsania.ui.TeamManagerActivity;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;
import com.alsania.view.EnCustomSegmentView.OnSegmentChangeListener;
import com.alsania.view.FragmentDialog;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.PullToRefreshView.HeaderRefreshListener;
import com.sina.weibo.sdk.a.a.a_2;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 部落主页 <br/>
 */
public class ArmyMainFragment extends BaseFragment implements OnClickListener,
		OnScrollListener, HeaderRefreshListener {

	private View headView, footerView;
	/**
	 * Placed below the status bar and title bar by showCoverDialog, with the same geometry as the
	 * function dialog.
	 */
	private Dialog coverDialog;// 遮罩dialog
	private MyViewPager viewPager;
	private RelativeLayout titleRightLayout, searchLayout, searchLayout2;
	private RelativeLayout approveLayout, mineLayout, gatherLayout,
			memberLayout, contributionLayout, stateLayout;// 弹出框
	private RelativeLayout imageLayout;
	private RelativeLayout selectBarLayout;
	private RelativeLayout floatingSelectBar;
	private RelativeLayout titleLayout;
	private RelativeLayout dialogTitleRightLayout;
	private EnCustomSegmentView segmentView, segmentView2;
	private ImageView  titleRightImage, titleRightTagView,dialogTagView;
	private Button closeButton,approveNumberButton,stateNumberButton;
	private ListView listView;
	private LoadMoreFooter loadMoreView;
	private Context context;
	private PullToRefreshView refreshView;
	/**
	 * Replaced by a new instance whenever a first page arrives, so outside holders of this
	 * reference may see an old adapter.
	 */
	public ArmyListAdapter2 adapter;

	/**
	 * Zero-based segment position; the list type sent to the server is always segmentIndex + 1,
	 * and refreshList does nothing while it is -1.
	 */
	private int segmentIndex;
	/**
	 * Last state from onScrollStateChanged; onScroll only pages in more rows while this is not
	 * idle.
	 */
	private int scrollState;
	private FragmentDialog functionDialog;// 弹出框
	private LinearLayout functionMainLayout;

	/**
	 * A page shorter than this ends paging for the current list.
	 */
	private static int pageSize = 20;
	/**
	 * Offset of the next page to ask for; reset to 0 by refreshes and segment changes, advanced by
	 * the number of rows each page delivers.
	 */
	private int startIndex = 0;
	/**
	 * Lets only one list request be in flight at a time.
	 */
	private boolean loading = false;
	/**
	 * Type and offset of the request in flight, compared on reply with the current segment and
	 * offset to tell whether the reply is stale.
	 */
	private int loadingType;
	private int loadingStart;
	private boolean hasMore;

	private ArmyHomeInfo armyHomeInfo;
	private ArrayList<ArmyBrief> armyList;
	private ArrayList<MassHint> massHints;
	/**
	 * Views shown in the poster pager, rebuilt on each poster reply.
	 */
	private ArrayList<View> posterViews = new ArrayList<View>();

	private UserInfo userInfo;
	private a_2 ssoHandler;

	/**
	 * Set from armyHomeInfo on each successful list reply; it picks the dialog layout, the title
	 * icons and what each dialog entry opens.
	 */
	private int identity = 0;// 部落身份，0 为非会员
	/**
	 * 0 hides the gather and approve entries and keeps the pending-orders badge at zero.
	 */
	private int armyType;
	private int teamId;
	private String teamName;
	private int approveCount = 0;// 待申请人数
	/**
	 * Feeds the pending-payments badge and the state number button in the dialog.
	 */
	private int stateCount = 0;

	/**
	 * Packs what, obj and arg1 into the array onTaskResult expects (task id, result map, extra);
	 * any exception is printed and swallowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				try {
					onTaskResult(new Object[] { msg.what, msg.obj, msg.arg1 });
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected View createContentView() {
		// Called by BaseFragment.onCreateView only when no earlier root view can be reused.
		return View.inflate(getActivity(),
				R.layout.fragment_army_main, null);
	}

	@Override
	protected void initViews() {
		ssoHandler = getBaseActivity().getSsoHandler();
		context = getActivity();
		coverDialog = new Dialog(context, R.style.armydialog);
		coverDialog.setContentView(R.layout.dialog_army_cover);
		segmentIndex = 0;
		// The header is built by hand and added to the list, so it scrolls away with the rows.
		headView = View.inflate(getActivity(),
				R.layout.army_fragment_pager_and_tab_list_head, null);
		headView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		imageLayout = (RelativeLayout) headView
				.findViewById(R.id.layout_army_image);
		viewPager = (MyViewPager) headView.findViewById(R.id.viewpager_army);
		// The reply arrives later through the handler; viewPager is already looked up, so
		// showPosters can fill it.
		requestPosters();
		selectBarLayout = (RelativeLayout) headView
				.findViewById(R.id.layout_army_select_bar);
		closeButton = (Button) headView.findViewById(R.id.imageButton_army_image_close);
		closeButton.setOnClickListener(this);

		floatingSelectBar = (RelativeLayout) findView(R.id.layout_army_select_bar2);
		// Keeps the floating bar drawn above the list it overlaps.
		floatingSelectBar.bringToFront();
		titleLayout = (RelativeLayout) findView(R.id.layout_army_title);

		listView = (ListView) findView(R.id.viewPager_army_list);
		loadMoreView = new LoadMoreFooter(getActivity());
		footerView = loadMoreView.createFooter();
		// Footer and header are added before setAdapter, which older ListView versions require.
		listView.addFooterView(footerView);
		listView.setOnScrollListener(this);
		listView.addHeaderView(headView);
		armyList = new ArrayList<ArmyBrief>();
		adapter = new ArmyListAdapter2(getActivity(), armyList,
				segmentIndex, getBaseActivity()
						.getSsoHandler());
		listView.setAdapter(adapter);

		refreshView = (PullToRefreshView) findView(R.id.refresh_notification_follow_army);
		refreshView.setOnHeaderRefreshListener(this);

		titleRightLayout = (RelativeLayout) findView(R.id.layout_army_title_right);
		titleRightImage = (ImageView) findView(R.id.imageView_army_title_right);
		titleRightTagView = (ImageView) findView(R.id.textView_army_title_right_tag);
		titleRightLayout.setOnClickListener(this);
		
		// Built here with identity still 0, so the visitor layout is used until the first list
		// reply rebuilds it.
		initFunctionDialog();

		String[] titles = {
				getString(R.string.army_girl_shouhu_list),
				getString(R.string.army_girl_week_list),
				getString(R.string.army_army_week_list),
				getString(R.string.army_army_all_list) };
		segmentView = (EnCustomSegmentView) findView(R.id.cs_army_select_bar_segment);
		segmentView2 = (EnCustomSegmentView) findView(R.id.cs_army_select_bar_segment2);
		// Both bars share the same titles; each listener keeps the other bar's selection in step.
		segmentView2.setSegments(titles, bottomSegmentListener, segmentIndex);
		segmentView.setSegments(titles, topSegmentListener, segmentIndex);
		// Calling the listener directly sends the first list request, for type 1 at offset 0;
		// while it is in flight, any further loadArmyList call only resets the pull header.
		topSegmentListener.onSegmentChanged(segmentIndex);

		refreshView.startRefresh();
	}

	@Override
	public void onDataReady() {
	}

	public void updateHomeTip() {
		// The host activity must be a HomeActivity, or this cast throws.
		HomeActivity activity = (HomeActivity) getActivity();
		if (BadgeCounter.getInstance().getPendingTotal() > 0) {
			activity.messageBadge.setVisibility(View.VISIBLE);
		} else {
			activity.messageBadge.setVisibility(View.GONE);
		}
	}

	// //// 部落首页请求接口////////////
	private void loadArmyList(int listType, int startIndex, int pageSize) {
		// A call made while a request is in flight is dropped, not queued, apart from resetting
		// the pull header; the stale check in onTaskResult later requests whatever is current.
		if (!loading) {
			loading = true;
			loadingType = listType;
			loadingStart = startIndex;
			// A stored user is assumed; the user id goes into every list request.
			userInfo = AppPrefs.getUserInfo(getActivity());
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("type", listType);

			params.put("startindex", startIndex);
			params.put("uid", userInfo.getUserId());
			params.put("recordnum", pageSize);
			// The reply carries the same id, 20020, which onTaskResult handles as a list page.
			ServiceRequest request = new ServiceRequest(20020, params);
			getBaseActivity().addTask(request, getBaseActivity(), handler);
			// Re-enabled once a current (non-stale) list reply has been handled, so the dialog
			// cannot open mid-request.
			titleRightLayout.setClickable(false);
		} else {
			refreshView.resetHeader();
		}

	}

	public void refreshList() {
		// For example, with segmentIndex 2 this requests type 3 from offset 0.
		startIndex = 0;
		if (segmentIndex != -1) {
			loadArmyList(segmentIndex + 1, startIndex, pageSize);
		}
	}

	private void showPosters(JSONArray posters) {
		// Old adapter, views and list are cleared first, so a repeated poster reply replaces the
		// pager instead of adding to it.
		viewPager.setAdapter(null);
		viewPager.removeAllViews();
		posterViews.clear();
		for (int i = 0; i < posters.length(); i++) {
			final JSONObject data = posters.optJSONObject(i);
			View posterView = View.inflate(getActivity(),
					R.layout.area_board_poster, null);
			ImageView iv = (ImageView) posterView
					.findViewById(R.id.iv_poster_bg);
			iv.setScaleType(ScaleType.CENTER_CROP);
			ImageLoader.getInstance(getActivity()).displayImage(
					data.optString("image"), iv, R.drawable.viewpager_image);
			posterView.setOnClickListener(posterClickListener);
			posterView.setTag(data.optString("actUrl"));
			posterViews.add(posterView);
		}
		// 只有两张或三张海报时，再添加一遍
		if(posterViews.size() == 2 || posterViews.size() == 3){
			// With 2 posters this gives 4 views and with 3 it gives 6, each copy carrying the same
			// image and link.
			for (int i = 0; i < posters.length(); i++) {
				final JSONObject data = posters.optJSONObject(i);
				View posterView = View.inflate(getActivity(),
						R.layout.area_board_poster, null);
				ImageView iv = (ImageView) posterView
						.findViewById(R.id.iv_poster_bg);
				iv.setScaleType(ScaleType.CENTER_CROP);
				ImageLoader.getInstance(getActivity()).displayImage(
						data.optString("image"), iv, R.drawable.viewpager_image);
				posterView.setOnClickListener(posterClickListener);
				posterView.setTag(data.optString("actUrl"));
				posterViews.add(posterView);
			}
		}

		LoopViewPagerAdapter adapter = new LoopViewPagerAdapter(getActivity(),posterViews);
		viewPager.setAdapter(adapter);
		// Starts far from position 0, at a multiple of the view count, e.g. item 2000 for 4 views.
		viewPager.setCurrentItem(posterViews.size() * 500, 1);
		viewPager.startAutoScroll();

	}

	private OnSegmentChangeListener topSegmentListener = new OnSegmentChangeListener() {

		@Override
		public void onSegmentChanged(final int index) {
			// Rows are dropped at once so the old segment's data does not show while the new one
			// loads.
			if (armyList != null) {
				armyList.clear();
			}
			segmentIndex = index;
			// Mirrors the choice onto the floating bar, so both bars always show the same segment.
			segmentView2.setTitleSelected(segmentIndex);
			startIndex = 0;
			loadArmyList(segmentIndex + 1, startIndex, pageSize);
		}
	};
	
	private OnSegmentChangeListener bottomSegmentListener = new OnSegmentChangeListener() {
		
		@Override
		public void onSegmentChanged(final int index) {
			if (armyList != null) {
				armyList.clear();
			}
			segmentIndex = index;
			// Mirrors the choice onto the header bar.
			segmentView.setTitleSelected(segmentIndex);
			startIndex = 0;
			loadArmyList(segmentIndex + 1, startIndex, pageSize);
		}
	};


	// 处理网络请求结果
	@SuppressWarnings("unchecked")
	private void onTaskResult(Object... params) {
		// Runs for every reply, so the pull header stops spinning even when the reply is stale or
		// failed.
		refreshView.resetHeader();
		int taskId = (Integer) params[0];
		// Cleared before the null check, so every list result releases the loading guard. A poster
		// result leaves it, so a list request still pending stays the one checked below.
		if (taskId == 20020) {
			loading = false;
		}
		HashMap<Object, Object> data = (HashMap<Object, Object>) params[1];
		if (data == null) {
			return;
		}
		// Every reply map must carry a status code, or this unboxing throws.
		int stateCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
		String errString = (String) data.get(ApiEndpoints.messageKey);
		switch (taskId) {
		case 20020: {
			// A result for a list or page that is no longer current is dropped and the current one
			// is loaded instead.
			if (loadingType != segmentIndex + 1 || loadingStart != startIndex) {
				loadArmyList(segmentIndex + 1, startIndex, pageSize);
				break;
			}
			// Cleared first so a failed reply leaves it null, and a title click then only shows
			// the no-data toast.
			armyHomeInfo = null;
			if (stateCode == 0) {
				armyHomeInfo = (ArmyHomeInfo) data.get("armyhomeinfo");
				ArrayList<ArmyBrief> list = (ArrayList<ArmyBrief>) data
						.get("armylist");
				// A first page replaces the adapter; later pages only append to armyList.
				if (startIndex == 0) {
					armyList.clear();
					adapter = new ArmyListAdapter2(context, list,
							 segmentIndex, getBaseActivity()
									.getSsoHandler());
					listView.setAdapter(adapter);
				}
				if (list != null && !list.isEmpty()) {
					armyList.addAll(list);

					// E.g. 20 rows keep paging on and move startIndex from 0 to 20; 7 rows stop
					// paging and move it to 27.
					if (list.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex += list.size();
				} else {
					hasMore = false;
				}
				if (hasMore) {
					loadMoreView.setState(0);
				} else {
					loadMoreView.setState(2);
				}
				massHints = (ArrayList<MassHint>) data.get("massHint");
				// The adapter is told the current segment as well as the rows.
				adapter.setArmies(armyList, segmentIndex);
				if (armyHomeInfo != null) {
					teamId = armyHomeInfo.getTeamId();
					armyType = armyHomeInfo.getArmyType();
					identity = armyHomeInfo.getIdentity();
					teamName = armyHomeInfo.getTeamName();
					approveCount = armyHomeInfo.getApproveCount();
					stateCount = armyHomeInfo.getStateCount();
					if (identity == 0) {// 0 非会员
						titleRightImage
								.setImageResource(R.drawable.icon_army_title_open);
					} else {
						titleRightImage
								.setImageResource(R.drawable.icon_army_title_down);
					}
				} else {
					titleRightImage
							.setImageResource(R.drawable.icon_army_title_open);
				}
				// Pending payments come from stateCount; pending orders count only for non-zero
				// armyType, and the title tag shows while their total is above zero.
				BadgeCounter.getInstance().setPendingPayments(stateCount);
				if (armyType == 0) {
					BadgeCounter.getInstance().setPendingOrders(0);
				} else {
					BadgeCounter.getInstance()
							.setPendingOrders(approveCount);
				}
				if (BadgeCounter.getInstance().getPendingTotal() > 0) {
					titleRightTagView.setVisibility(View.VISIBLE);
				} else {
					titleRightTagView.setVisibility(View.INVISIBLE);
				}
				BadgeCounter.getInstance().setPendingPayments(stateCount);
				// The dialog is rebuilt so its layout, counts and visible entries match this
				// reply.
				initFunctionDialog();
				updateHomeTip();
			} else {
				Utils.showToast(context, errString);
			}
			// Reached on both success and failure of a current reply.
			titleRightLayout.setClickable(true);
		}
			break;

		case 20024:{
			if (stateCode == 0) {
				JSONArray poster = (JSONArray) data.get("poster");
				// An empty or missing poster array leaves the poster area unchanged.
				if (poster != null && poster.length() > 0){
					// Sizes the poster area in proportion to the screen width, e.g. a width of
					// 1080 px gives 1080 * 100 / 750 = 144 px.
					imageLayout.getLayoutParams().height = getResources()
							.getDisplayMetrics().widthPixels * 100 / 750;
					showPosters(poster);
				}
			} else {
				Utils.showToast(getActivity(), errString);
			}
		}
			break;
		default:
			break;
		}
	}

	private void requestPosters() {
		// No parameters are sent; the reply is handled under id 20024.
		HashMap<Object, Object> params = new HashMap<Object, Object>();
		ServiceRequest request = new ServiceRequest(
				20024, params);
		getBaseActivity().addTask(request, getBaseActivity(), handler);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Pulling down always restarts the current segment from its first page.
		refreshList();
	}

	public void initFunctionDialog(){
		// A new dialog is built on each call and replaces the field, so views looked up below
		// belong to this instance.
		functionDialog = new FragmentDialog(context, this, R.style.armydialog);
		functionDialog.setCanceledOnTouchOutside(true);
		if (identity == 0) {// 非会员
			functionDialog.setContentView(R.layout.dialog_army_function_visitor);
		}else{
			functionDialog.setContentView(R.layout.dialog_army_function);
			dialogTagView = (ImageView) functionDialog.findViewById(R.id.textView_army_title_right_tag_dialog);
			approveNumberButton = (Button) functionDialog.findViewById(R.id.button_dialog_army_frunction_approve_number);
			stateNumberButton = (Button) functionDialog.findViewById(R.id.button_dialog_army_frunction_state_number);
			// The corner tag shows if either count is above zero.
			if (approveCount > 0 || stateCount > 0) {
				dialogTagView.setVisibility(View.VISIBLE);
			}else{
				dialogTagView.setVisibility(View.INVISIBLE);
			}
			
			if (approveCount > 0) {
				approveNumberButton.setVisibility(View.VISIBLE);
				// Text is built as a string because setText with an int would be read as a
				// resource id.
				approveNumberButton.setText(""+approveCount);
			}else{
				approveNumberButton.setVisibility(View.GONE);
			}
			
			if (stateCount > 0) {
				stateNumberButton.setVisibility(View.VISIBLE);
				stateNumberButton.setText(""+stateCount);
			}else{
				stateNumberButton.setVisibility(View.GONE);
			}
		}
		
		searchLayout2 = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_search2);
		searchLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_search);
		functionMainLayout = (LinearLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_main);
		memberLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_member);
		dialogTitleRightLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_title_right);
		approveLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_approve);
		mineLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_mine);
		gatherLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_gather);
		stateLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_state);
		contributionLayout = (RelativeLayout) functionDialog.findViewById(R.id.layout_dialog_army_function_contribution);
		functionMainLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				functionDialog.dismiss();
			}
		});
		dialogTitleRightLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				functionDialog.dismiss();
			}
		});
		// Visitors go to army creation, members to their team's page with its id and name.
		mineLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
					Intent intent = new Intent(context,
							ArmyCreateActivity.class);
					context.startActivity(intent);
					functionDialog.dismiss();
				} else {
					Intent intent = new Intent(context,
							TeamPersonActivity.class);
					intent.putExtra("jid", teamId);
					intent.putExtra("name", teamName);
					context.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});
		
		approveLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
				} else {
					Intent intent = new Intent(context,
							ArmyApproveAdd.class);
					intent.putExtra("jid", teamId);
					context.startActivity(intent);
					// Opening approvals clears the pending-orders count.
					BadgeCounter.getInstance().setPendingOrders(0);
				}
				functionDialog.dismiss();
			}
		});
		
		gatherLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
				} else {
					Intent intent = new Intent(context,
							SendMassTeamActivity.class);
					if (massHints != null) {
						intent.putExtra("massHint", massHints);
					}
					intent.putExtra("jid", teamId);
					context.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});
		
		stateLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
				} else {
					Intent intent = new Intent(context,
							ArmyMassListActivity.class);
					intent.putExtra("jid", teamId);
					context.startActivity(intent);
					// Opening the state list clears the pending-payments count.
					BadgeCounter.getInstance().setPendingPayments(0);
				}
				functionDialog.dismiss();
			}
		});
		
		contributionLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
				} else {
					Intent intent = new Intent(context,
							ArmyContributionActivity.class);
					intent.putExtra("jid", teamId);
					intent.putExtra("jname", teamName);
					context.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});
		memberLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				if (identity == 0) {
					Intent intent = new Intent(context,
							JoinTeamGroupActivity.class);
					context.startActivity(intent);
				} else {
					if (Utils.isGuest()){
						Utils.showLoginDialog(getActivity(), ssoHandler);
						return;
					}
					Intent intent = new Intent(context,
							TeamManagerActivity.class);
					intent.putExtra("jid", teamId);
					context.startActivity(intent);
				}
				functionDialog.dismiss();
			}
		});
		searchLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				Intent intent = new Intent(context,
						SearchArmyActivity.class);
				context.startActivity(intent);
				functionDialog.dismiss();
			}
		});
		
		searchLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (Utils.isGuest()){
					Utils.showLoginDialog(getActivity(), ssoHandler);
					return;
				}
				Intent intent = new Intent(context,
						SearchArmyActivity.class);
				context.startActivity(intent);
				functionDialog.dismiss();
			}
		});
		if (identity == 0) {
			
		}else{
			// Types 1 and 2 show the full set of entries; type 0 uses the second search entry
			// instead of the first; any other value leaves the layout's own visibility.
			switch (armyType) {
			case 0:
				gatherLayout.setVisibility(View.GONE);
				approveLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				searchLayout2.setVisibility(View.VISIBLE);
				break;

			case 1:
				gatherLayout.setVisibility(View.VISIBLE);
				approveLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				searchLayout2.setVisibility(View.GONE);
				break;
			case 2:
				gatherLayout.setVisibility(View.VISIBLE);
				approveLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				searchLayout2.setVisibility(View.GONE);
				break;
			}
		}
		//设置dialog位置大小
		int windowHigh = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		// The top of the visible frame is taken as the status bar height.
		int statusBarHeight = rect.top;
		functionDialog.getWindow().setWindowAnimations(
				R.style.dialogWindowAnim);

		Window dialogWindow = functionDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.x = 0;
		int titleHigh = (int) getResources().getDimension(
				R.dimen.titlebar_high);
		lp.y = titleHigh + statusBarHeight;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = windowHigh - titleHigh - statusBarHeight;
		dialogWindow.setAttributes(lp);
	}
	
	public void updateTitleArrow(){
		// Sets the closed-state icon matching the role, once a dialog exists.
		if (functionDialog != null) {
			if (identity == 0) {
				titleRightImage.setImageResource(R.drawable.icon_army_title_open);
			}else{
				titleRightImage.setImageResource(R.drawable.icon_army_title_down);
			}
		}
	}

	public void showCoverDialog() {
		// Same placement as the function dialog, but with a different window animation.
		int windowHigh = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
		Rect rect = new Rect();
		getActivity().getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(rect);
		int statusBarHeight = rect.top;
		coverDialog.getWindow().setWindowAnimations(
				R.style.dialogWindowAnimCover);
		Window dialogWindow = coverDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP);
		lp.x = 0;
		int titleHigh = (int) getResources().getDimension(
				R.dimen.titlebar_high);
		lp.y = titleHigh + statusBarHeight;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = windowHigh - titleHigh - statusBarHeight;
		dialogWindow.setAttributes(lp);
		coverDialog.show();
	}

	public void dismissCoverDialog() {
		if (coverDialog != null) {
			coverDialog.dismiss();
		}
	}
    

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The dialog only opens after a successful list reply; the icon switches to the open-state
		// form for the role.
		case R.id.layout_army_title_right:
			if (armyHomeInfo != null) {
				if (identity == 0) {// 0 非会员
					titleRightImage
							.setImageResource(R.drawable.icon_army_title_close);
				} else {
					titleRightImage
							.setImageResource(R.drawable.icon_army_title_up);
				}
				functionDialog.show();
			} else {
				Utils.showToast(
						getActivity(),
						getResources().getString(
								R.string.army_dialog_nodata));
			}
			break;
		case R.id.imageButton_army_image_close:
			// Hides the poster area until the view is created again.
			imageLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog so it is not left showing over another screen.
		if (functionDialog != null) {
			functionDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the first page; on the first resume the request sent by initViews is
		// usually still in flight, so this one only resets the header.
		refreshList();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The floating bar shows once the header bar is within 48 dp + 2 px of the title's top,
		// e.g. 146 px at density 3; a gap of 150 px keeps it hidden.
		int minTitleHeight = DensityUtils.dip2px(context, 48.0F);
		int[] a = new int[2];
		selectBarLayout.getLocationInWindow(a);
		int barLocation = a[1];
		titleLayout.getLocationInWindow(a);
		int titlebarLocation = a[1];
		if (barLocation - titlebarLocation >= minTitleHeight + 2) {
			floatingSelectBar.setVisibility(View.GONE);
		} else {
			floatingSelectBar.setVisibility(View.VISIBLE);
		}
		if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
			// True when the last adapter item, the footer, is visible.
			if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 ) {
				if (hasMore) {
					// Cleared before requesting so repeated scroll callbacks send no more requests
					// until a reply sets it again.
					hasMore = false;
					loadArmyList(segmentIndex + 1, startIndex, pageSize);
				} else {
					if (!hasMore)
						loadMoreView.setState(2);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Stored so onScroll can tell a user scroll from layout changes.
		this.scrollState = scrollState;
	}
	
	private OnClickListener posterClickListener = new OnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick())
				return;
			// The tag is the actUrl set in showPosters; a link that fails to parse is printed and
			// nothing opens.
			String deepLink = (String) v.getTag();
			Intent intent = null;
			try {
				intent = DeepLinkParser.buildIntent(deepLink, getActivity().getApplicationContext());
			}catch (Exception e) {
				e.printStackTrace();
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	};

}
