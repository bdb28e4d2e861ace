/*
 * Shows a paged, role-filtered list of the people in the current room inside a pull-to-refresh
 * list, with tabs that switch between three role values and rows that expand into an action menu.
 * A load goes through loadAudience, which posts a ServiceRequest with task id 20005 to the hosting
 * AudioShowActivity; the reply comes back through the Handler into handleTaskResult, which fills
 * audienceList and advances pageOffset. The fields loading, hasMore, pageOffset and refreshPending
 * are shared by the scroll listener, onRefresh and the reply handler, so a new page is asked for
 * only when no request is pending and the previous page was full. onCreate has to run before
 * initViews, because initViews reads activity and context, and initViews assigns nothing until the
 * activity holds room info.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.BaseUser;
import com.alsania.show.model.UserInfo;
import com.alsania.ui.CardActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the header-refresh listener of its PullToRefreshView, so every pull and
 * every startRefresh call ends in onRefresh, which restarts paging from offset 0 for the selected
 * tab.
 */
public class AudienceListFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener
{

	// 观众列表
	private ListView listView;
	// 观众角色：0：管理员 2：魔法师 3：观众
	private int userType = 3;
	/**
	 * Application context taken in onCreate, not the activity itself; it is used for inflation,
	 * animations, image loading and dp conversion throughout the class.
	 */
	private Context context;
	/**
	 * Each startRefresh on this view ends in onRefresh here; handleTaskResult calls resetHeader on
	 * it for every reply that is not superseded by a pending refresh.
	 */
	private PullToRefreshView refreshView;
	
	// 已加载的条目数，作为下一次请求的起始位置
	private int pageOffset;
	//每次加载的大小
	private int pageSize=20;
	//还有没有更多
	private boolean hasMore = true;
	//滚动的状态
	private int scrollState;
	//加载的状态，true为正在加载，false为加载完毕
	private boolean loading;
	//下拉刷新在上一个请求返回后再加载
	private boolean refreshPending;

	/**
	 * Backs the adapter. The first page replaces its contents with the anchor list followed by
	 * users, later pages append users, and on the type-3 tab its last item can be the shared
	 * visitor entry.
	 */
	private List<UserInfo> audienceList=new ArrayList<UserInfo>();
	
	//tab页
	private LinearLayout tabLayout ;
	
	//tab的三个选项
	private TextView adminTab;
	/**
	 * Hidden by default and shown in initViews only when shallChests in the activity contains a 1.
	 */
	private TextView wandTab;
	private TextView audienceTab;

	//如果有游客的话，显示游客条目
	private UserInfo visitorInfo;

	/**
	 * Inflates with no parent view, so the root's layout attributes are not applied against a
	 * container at this point.
	 */
	@Override
	protected View createContentView() {
		return View.inflate(context, R.layout.show_stage_audience, null);

	}

	/**
	 * Looks up the tab, list and refresh views, wires all listeners, and ends by starting a
	 * refresh that performs the first load. When the activity has no room info yet it returns
	 * before any view field is assigned, so code that touches adminTab, refreshView or adapter
	 * relies on a later successful call.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void initViews()
	{
		if (activity.roomInfo == null)
		{
			// 暂时未获得房间信息
			return;
		}
		tabLayout = (LinearLayout) findView(R.id.ll_audience_tab);
		adminTab = (TextView) findView(R.id.ctv_tab1);
		wandTab = (TextView) findView(R.id.ctv_tab3);
		wandTab.setVisibility(View.GONE);
		// The wand tab becomes visible as soon as any element equals 1; an empty list leaves it
		// hidden.
		for(int i=0;i<activity.shallChests.size();i++){
			if(activity.shallChests.get(i)==1){
				wandTab.setVisibility(View.VISIBLE);
				break;
			}
		}
		audienceTab = (TextView) findView(R.id.ctv_tab4);
		adminTab.setText(R.string.audience_list_tab_admin);
		wandTab.setText(R.string.audience_list_tab_wand);
		audienceTab.setText(R.string.audience_list_tab_audience);
		
		// The three tabs and, later, each row's avatar views share one listener that tells them
		// apart by view id.
		adminTab.setOnClickListener(tabClickListener);
		wandTab.setOnClickListener(tabClickListener);
		audienceTab.setOnClickListener(tabClickListener);
		
		refreshView = (PullToRefreshView) findView(R.id.refreshView);
		refreshView.setMovePercent(0.6f);
		listView = (ListView) findView(R.id.lv_audience);
		adapter = new AudienceAdapter();
		listView.setAdapter(adapter);
		// Requests the next page when the last row is on screen during a user scroll or fling.
		// loadAudience drops the call while a request is pending or after a short page, so the
		// burst of onScroll callbacks at the bottom sends at most one request.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
				                int visibleItemCount, int totalItemCount) {
				// The idle state is skipped so the first layout, where all rows may already fit
				// (first 0 + visible 5 == total 5), does not trigger a load without user action.
				if (scrollState != SCROLL_STATE_IDLE) {
				//如果滚动到底部，加载更多
				if ((firstVisibleItem+visibleItemCount)==totalItemCount) {
					// pageOffset is the start index, so it has to equal the number of users
					// already received for this tab.
					loadAudience(activity.getRoomId(), pageOffset, pageSize);
					}
				 }
			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Kept in a field because onScroll is not given the current scroll state.
				AudienceListFragment.this.scrollState=scrollState;
			}
		});

		// Toggles a row's action menu. The UserInfo comes from the action layout's tag set in
		// getView, and its enabled flag is updated so that a recycled row view redraws the correct
		// open or closed state.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LinearLayout actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
				UserInfo audience = (UserInfo) actionLayout.getTag();

				// Rows with uid 0 or the logged-in user's id never expand, matching getView, which
				// hides their arrow.
				if (audience != null && audience.getUid() != activity.loginUser.getUserId()
						&& audience.getUid() != 0) {
					if (actionLayout.getVisibility() == View.VISIBLE) {
						audience.enabled = false;
						actionLayout.setVisibility(View.GONE);
						view.findViewById(R.id.iv_arrow).setBackgroundResource(R.drawable.show_down_arrow);
					} else {
						audience.enabled = true;
						actionLayout.setVisibility(View.VISIBLE);
						actionLayout.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(context, R.anim.top_to_bottom)));
						view.findViewById(R.id.iv_arrow).setBackgroundResource(R.drawable.show_up_arrow);
						// Moves the expanded row to the top of the list so its newly shown menu
						// stays on screen.
						listView.setSelection(position);
					}
				}

			}
		});

		// Shows or hides the tab bar by raw vertical drag distance since ACTION_DOWN: moving down
		// more than 3 px shows it, moving up more than 13 px hides it. Returning false leaves
		// scrolling and item clicks to the ListView.
		listView.setOnTouchListener(new View.OnTouchListener() {
		    int startY;
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				int action = motionEvent.getAction();
				int speed = 0;

				switch (action)
				{
					case MotionEvent.ACTION_DOWN:
						startY = (int) motionEvent.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Example: down at y=500, a move to y=490 gives -10 and changes nothing,
						// while y=486 gives -14 and hides a visible bar.
						speed = (int) (motionEvent.getRawY() - startY);
						if(speed > 3 && tabLayout.getVisibility() != View.VISIBLE) {
							// 显示tab
							tabLayout.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_enter);
							tabLayout.setAnimation(animation);
							animation.start();
						}else if (speed < -13 && tabLayout.getVisibility() == View.VISIBLE) {
							// 隐藏tab
							tabLayout.setVisibility(View.GONE);
							Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_exit);
							tabLayout.setAnimation(animation);
							animation.start();
						}
						break;
					default:
						break;
				}

				return false;
			}
		});
		// stopRefresh, called next, starts the refresh that issues the first load, so this
		// listener has to be registered before it.
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setHeaderTextColor("#5a5a5a");
		//自动刷新
		stopRefresh();

	}

	
	
	private AudienceAdapter adapter;
	
	/**
	 * Each tab click sets userType, highlights the chosen tab in the notification color with the
	 * other two in grey, and starts a refresh so onRefresh reloads from offset 0 for the new role.
	 * Clicks that Utils.isFastDoubleClick flags are ignored.
	 */
	private View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(Utils.isFastDoubleClick()){
				return;
			}
			switch (v.getId())
			{
				case R.id.ctv_tab1:
					// 显示管理员列表
					userType = 0;
					int normalColor = Color.parseColor("#616161");
					adminTab.setTextColor(AppConstants.notificationColor);
					wandTab.setTextColor(normalColor);
					audienceTab.setTextColor(normalColor);
					// If a request for the previous tab is still pending, onRefresh only sets
					// refreshPending, and the reply that then arrives is discarded in favour of a
					// new load for this tab.
					refreshView.startRefresh();
					break;
				case R.id.ctv_tab3:
					// 显示魔导师列表
					userType = 2;
					normalColor = Color.parseColor("#616161");
					wandTab.setTextColor(AppConstants.notificationColor);
					adminTab.setTextColor(normalColor);
					audienceTab.setTextColor(normalColor);
					refreshView.startRefresh();
					break;
				case R.id.ctv_tab4:
					// 显示观众列表
					userType = 3;  
					normalColor = Color.parseColor("#616161");
					audienceTab.setTextColor(AppConstants.notificationColor);
					adminTab.setTextColor(normalColor);
					wandTab.setTextColor(normalColor);
					refreshView.startRefresh();

					break;

				// Avatar clicks read the row's user from the tag set in getView and open
				// CardActivity with its uid; guests get the login dialog instead, and uid 0 does
				// nothing.
				case R.id.iv_head:
				case R.id.iv_head_mask:
					// 点击了用户头像,显示用户名片
					if(Utils.isGuest()){
						//未登录
						Utils.showLoginDialog(activity, getBaseActivity().getSsoHandler());
					}else{
						BaseUser user = (BaseUser) v.getTag();
						if(user.getUid()!=0){
							Intent intent = new Intent(activity,CardActivity.class);
			               intent.putExtra("id", user.getUid());
					       startActivity(intent);
						}
					}
					
					break;
				default:
					break;
			}

		}
	};


	/**
	 * Receives the task id, the reply map and msg.arg1 from the handler; only the first two are
	 * read. loading is cleared before anything else, so a failed, ignored or discarded reply still
	 * lets the next load go out.
	 */
	@SuppressWarnings("unchecked")
	private void handleTaskResult(Object... args) {
		loading = false;
		// A refresh asked for while this request was pending drops this reply and loads now.
		if (refreshPending) {
			refreshPending = false;
			// onRefresh already reset pageOffset to 0, so this sends the first page for the
			// current userType and the stale reply is never parsed.
			loadAudience(activity.getRoomId(), pageOffset, pageSize);
			return;
		}
		refreshView.resetHeader();
		int taskId = (Integer) args[0];
		HashMap<String, Object> info = (HashMap<String, Object>) args[1];
		if (info != null)
		{
			int status = (Integer) info.get(ApiEndpoints.statusCodeKey);
			String prompt = (String) info.get(ApiEndpoints.messageKey);
			switch (taskId)
			{
			// 20005 is the task id loadAudience sends, so every reply for this list is handled in
			// this branch.
			case 20005:
				//观众列表信息，包括观众以及游客的人数
				int roleType = (Integer) info.get("type");
				//如果查询的类型不一样，直接忽略
				if(roleType != userType){
					// A reply for a tab the user has since left is ignored; pageOffset, hasMore
					// and the list stay as they are.
					return;
				}
				// Status 0 is treated as success; any other status shows the reply's message as a
				// toast and leaves the list unchanged.
				if (status == 0)
				{
					List<UserInfo> tempAnchorList = (List<UserInfo>) info.get("anchor");
					List<UserInfo> tempUserList = (List<UserInfo>) info.get("user");
					
					// On the first page the list is rebuilt with anchors first and users after
					// them; later pages add users only.
					if (pageOffset == 0) {
						audienceList.clear();
						if (tempAnchorList != null)
						{
							audienceList.addAll(tempAnchorList);
						}
					}
					
					// 游客头像
					String visitorIcon = (String) info.get("visitor_avatar");
					String allAnchor = (String) info.get("vnum_plus_guest");
					// 游客个数
					String visitorTotal = (String) info.get("guest");
					// 游客条目显示的名称
		    		String visitorName = "游客" + (TextUtils.isEmpty(visitorTotal)?0:visitorTotal) + "人";		    		
		    		((ShowBottomFragment)getParentFragment()).setAudienceCount(String.valueOf(allAnchor), null);
		    		// Tab counts are refreshed from every successful reply for the selected tab,
		    		// so all three titles stay current whichever tab is selected.
		    		updateTabTitles((String) info.get("admin_num"),(String) info.get("wand_num"),allAnchor);
					
					if (tempUserList != null)
					{
						// Counted before the visitor entry is appended, so that extra row affects
						// neither hasMore nor pageOffset.
						int pageUserCount = tempUserList.size();
						// Only the type-3 list gets a visitor row, and only when the reply carries
						// a visitor avatar. The same visitorInfo object is reused for every page
						// and is the one updateVisitorCount renames.
						if (roleType == 3 && !TextUtils.isEmpty(visitorIcon)) {
							if(visitorInfo==null){
								visitorInfo=new UserInfo();
							}
							visitorInfo.setAvatar(visitorIcon);				
				    		visitorInfo.setNickname(visitorName);
							tempUserList.add(visitorInfo);
							
							// On later pages the previous visitor row sits at the end, so it is
							// removed before appending, keeping exactly one visitor row last.
							// Example: 20 users plus visitor make 21 items; a next page of 5 drops
							// the visitor, giving 20 + 5 + visitor = 26.
							if(pageOffset!=0 && audienceList.size()>0){
								//如果不是第一页，把最后一个游客条目删除
								audienceList.remove(audienceList.size()-1);
							}
						}
						audienceList.addAll(tempUserList);
						
						// A short page ends paging: with pageSize 20, a reply of 7 users sets
						// hasMore false, and scrolling to the bottom then sends nothing until a
						// refresh resets it.
						if (pageUserCount < pageSize)
						{
							hasMore = false;
						} else {
							hasMore = true;
						}
                        // The offset advances by the number of users received in this page,
                        // which becomes the next startindex.
                        pageOffset+=pageUserCount;
					}else {
						// A reply without a user list also ends paging for this tab.
						hasMore=false;
					}
					adapter.notifyDataSetChanged();
	
				} else {
					Utils.showToast(context, prompt);
				}
				break;
			default:
				break;
			}
		}
		
	}

	/*
	 * 加载观众列表
	 */
	public void loadAudience(int roomId, int start, int limit)
	{
		// 正在加载或没有更多数据时不再请求
		if(loading||!hasMore){
			return;
		}
		// Set before the request is queued and cleared only in handleTaskResult, so while a reply
		// is outstanding, scroll loads are dropped and a refresh is deferred through
		// refreshPending.
		loading = true;
		// The request carries the room, the selected tab's role type, the start index and the page
		// size; the reply comes back through handler, whose message what is read as the task id.
		HashMap<Object, Object> args = new HashMap<Object, Object>();
		args.put("roomid", roomId);
		args.put("type", userType);
		args.put("startindex", start);
		args.put("recordnum",limit);
		// The type sent here is read back from the reply's type field in handleTaskResult to match
		// the reply to the selected tab.
		activity.addTask(new ServiceRequest(20005, args), context, handler);
	}



	/**
	 * Renames the visitor row in place and redraws the list; before any type-3 reply has created
	 * visitorInfo it does nothing. The count string is used as given.
	 */
	public void updateVisitorCount(String visitorTotal) {
		if (visitorInfo!=null) {
			visitorInfo.setNickname("游客" + visitorTotal + "人");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Draws one row per entry of audienceList. Every optional icon is explicitly shown or hidden
	 * on each bind, because row views are recycled and would otherwise keep another user's icons
	 * and text.
	 */
	private class AudienceAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return audienceList==null?0:audienceList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A newly inflated row sends its menu actions to the activity's shared click listener,
			// while its avatar views use tabClickListener; recycled rows keep these listeners.
			if (view == null) {
				View.OnClickListener clickListener =activity.clickListener;
				view = View.inflate(context, R.layout.show_audience_menu_normal, null);
				view.findViewById(R.id.ll_talkto_other_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_private_words_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_send_gift_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_his_home_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_forbid_talk_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_kick_out_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_tip_off_normal).setOnClickListener(clickListener);
				view.findViewById(R.id.ll_stamp).setOnClickListener(clickListener);
				
				

				holder = new ViewHolder();
				holder.headIcon = (ImageView) view.findViewById(R.id.iv_head);
				holder.headIcon.setOnClickListener(tabClickListener);
				holder.headMaskIcon = (ImageView) view.findViewById(R.id.iv_head_mask);
				holder.headMaskIcon.setOnClickListener(tabClickListener);
				holder.roleIcon = (ImageView) view.findViewById(R.id.iv_role);
				holder.treasureIcon = (ImageView) view.findViewById(R.id.iv_treasure);
				holder.userTreasureIcon = (ImageView) view.findViewById(R.id.iv_user_treasure);
				holder.nicknameText = (TextView) view.findViewById(R.id.tv_nickname);
				holder.roomIdText = (TextView) view.findViewById(R.id.tv_room_id);
				holder.rankIcon = (ImageView) view.findViewById(R.id.iv_rank);
				holder.nobleIcon = (ImageView) view.findViewById(R.id.iv_noble);
				holder.levelIcon = (ImageView) view.findViewById(R.id.iv_level);
				holder.vipIcon = (ImageView) view.findViewById(R.id.iv_vip);
				holder.familyIcon = (ImageView) view.findViewById(R.id.iv_falily);
				holder.weekStarIcon = (ImageView) view.findViewById(R.id.iv_week_star);
				holder.luckNumberText = (TextView) view.findViewById(R.id.tv_luck_number);
				holder.rankMaskIcon = (ImageView) view.findViewById(R.id.iv_rank_mask);
				holder.arrowIcon = (ImageView) view.findViewById(R.id.iv_arrow);
				holder.actionLayout = (LinearLayout) view.findViewById(R.id.ll_action);
				holder.stampIcon = (ImageView) view.findViewById(R.id.iv_stamp);
                holder.medal1Icon =  (ImageView) view.findViewById(R.id.iv_medals1);
                holder.medal2Icon =  (ImageView) view.findViewById(R.id.iv_medals2);
                holder.medal3Icon =  (ImageView) view.findViewById(R.id.iv_medals3);
                holder.medal4Icon =  (ImageView) view.findViewById(R.id.iv_medals4);
                holder.medal5Icon =  (ImageView) view.findViewById(R.id.iv_medals5);
				holder.armyBadgeView = (ArmyBadgeView)view.findViewById(R.id.bv_army_badge);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			UserInfo audience = audienceList.get(position);

			// The action layout carries the row's UserInfo so the item click listener can find it
			// from the clicked row view.
			holder.actionLayout.setTag(audience);
			// Expanded state lives in UserInfo.enabled rather than in the view, so it follows the
			// user when row views are reused.
			if (audience.enabled) {
				holder.actionLayout.setVisibility(View.VISIBLE);
				holder.arrowIcon.setBackgroundResource(R.drawable.show_up_arrow);
			} else {
				holder.actionLayout.setVisibility(View.GONE);
				holder.arrowIcon.setBackgroundResource(R.drawable.show_down_arrow);
			}
			if (audience.getUid() != activity.loginUser.getUserId() && audience.getUid() != 0) {
				holder.arrowIcon.setVisibility(View.VISIBLE);
			} else {
				holder.arrowIcon.setVisibility(View.GONE);
			}

            // 根据勋章的具体情况：1个，2个，3个，4个，5个勋章的情况
            holder.medal1Icon.setVisibility(View.GONE);
            holder.medal2Icon.setVisibility(View.GONE);
            holder.medal3Icon.setVisibility(View.GONE);
            holder.medal4Icon.setVisibility(View.GONE);
            holder.medal5Icon.setVisibility(View.GONE);
            // All five medal views are hidden first, then the first N are filled for N from 1 to
            // 5; a list longer than five matches no case and shows none. Example: three URLs fill
            // and show medal1 to medal3 while medal4 and medal5 stay hidden.
            if(audience.medalUrls!=null && audience.medalUrls.size()>0){
            	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.medal1Icon.getLayoutParams();
                // The first medal gets an 11 dp left margin by default; a row with an army badge
                // later narrows it to 1 dp.
                params.setMargins(DensityUtils.dip2px(context,11), 0,0, 0);
                holder.medal1Icon.setLayoutParams(params);
                switch (audience.medalUrls.size()){
                    case 1:
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(0),holder.medal1Icon);
                        holder.medal1Icon.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(0),holder.medal1Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(1),holder.medal2Icon);
                        holder.medal1Icon.setVisibility(View.VISIBLE);
                        holder.medal2Icon.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(0),holder.medal1Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(1),holder.medal2Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(2),holder.medal3Icon);
                        holder.medal1Icon.setVisibility(View.VISIBLE);
                        holder.medal2Icon.setVisibility(View.VISIBLE);
                        holder.medal3Icon.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(0),holder.medal1Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(1),holder.medal2Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(2),holder.medal3Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(3),holder.medal4Icon);
                        holder.medal1Icon.setVisibility(View.VISIBLE);
                        holder.medal2Icon.setVisibility(View.VISIBLE);
                        holder.medal3Icon.setVisibility(View.VISIBLE);
                        holder.medal4Icon.setVisibility(View.VISIBLE);
                        break;
                    case 5:
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(0),holder.medal1Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(1),holder.medal2Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(2),holder.medal3Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(3),holder.medal4Icon);
                        ImageLoader.getInstance(context).displayImage(audience.medalUrls.get(4),holder.medal5Icon);
                        holder.medal1Icon.setVisibility(View.VISIBLE);
                        holder.medal2Icon.setVisibility(View.VISIBLE);
                        holder.medal3Icon.setVisibility(View.VISIBLE);
                        holder.medal4Icon.setVisibility(View.VISIBLE);
                        holder.medal5Icon.setVisibility(View.VISIBLE);
                        break;
                }
            }

            holder.medal1Icon.setTag(audience);
            holder.medal2Icon.setTag(audience);
            holder.medal3Icon.setTag(audience);
            holder.medal4Icon.setTag(audience);
            holder.medal5Icon.setTag(audience);

            ImageLoader.getInstance(context).displayImage(audience.getAvatar(), holder.headIcon);
            holder.headIcon.setTag(audience);
			holder.headMaskIcon.setTag(audience);
			// An online value of 2 leaves the avatar unmasked; any other value draws
			// show_status_bg over it.
			if (audience.online == 2) {
				holder.headMaskIcon.setBackgroundColor(Color.TRANSPARENT);
			} else {
				holder.headMaskIcon.setBackgroundResource(R.drawable.show_status_bg);
			}

			if (!TextUtils.isEmpty(audience.roleUrl)) {
				holder.roleIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayShowImage(audience.roleUrl,holder.roleIcon, new RelativeIconListener(holder.roleIcon));
			} else {
				holder.roleIcon.setVisibility(View.GONE);
			}

			holder.nicknameText.setText(audience.getNickname());

            // Room id 0 clears the text, which a recycled row would otherwise keep.
            if(audience.roomId != 0) {
                holder.roomIdText.setText("(房间：" + audience.roomId + ")");
            }else{
                holder.roomIdText.setText("");
            }

			holder.treasureIcon.setVisibility(View.GONE);
			// Type-2 rows use treasureIcon for levelUrl and hide userTreasureIcon; rows of other
			// types make userTreasureIcon visible when a levelUrl is present.
			if (audience.getType() == 2) {
				holder.userTreasureIcon.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(audience.levelUrl)) {
					holder.treasureIcon.setVisibility(View.VISIBLE);
					ImageLoader
							.getInstance(context)
							.displayShowImage(
									audience.levelUrl,
									holder.treasureIcon,
									new LinearIconListener(holder.treasureIcon));
				} else {
					holder.treasureIcon.setVisibility(View.GONE);
				}
			} else {
				if (!TextUtils.isEmpty(audience.levelUrl)) {
					holder.userTreasureIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(context).displayShowImage(audience.levelUrl, holder.treasureIcon,new LinearIconListener(holder.userTreasureIcon));
				} else {
					holder.userTreasureIcon
							.setVisibility(View.GONE);
				}
			}

            // 如果有主播军团的徽章，调整勋章的间距并显示徽章
            if (!TextUtils.isEmpty(audience.badgeUrl)){
                // An army badge moves the first medal to a 1 dp margin, and the badge view gets a
                // negative left margin, -23 dp with a title image and -6 dp without, so it
                // overlaps the view before it.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.medal1Icon.getLayoutParams();
                params.setMargins(DensityUtils.dip2px(context, 1), 0,0, 0);
                holder.medal1Icon.setLayoutParams(params);

                holder.armyBadgeView.setVisibility(View.VISIBLE);
				holder.armyBadgeView.setShowBadge(audience.armyLevel, audience.armyName, audience.badgeUrl);
				if (!TextUtils.isEmpty(audience.armyTitleUrl)){
					holder.armyBadgeView.setArmyTitle(audience.armyTitleUrl);
					LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) holder.armyBadgeView.getLayoutParams();
					parameter.setMargins(DensityUtils.dip2px(context, -23), 0, 0, 0);
					holder.armyBadgeView.setLayoutParams(parameter);
				} else {
					LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) holder.armyBadgeView.getLayoutParams();
					parameter.setMargins(DensityUtils.dip2px(context, -6), 0, 0, 0);
					holder.armyBadgeView.setLayoutParams(parameter);
					holder.armyBadgeView.setArmyTitle(null);
				}
            }else{
                holder.armyBadgeView.setVisibility(View.GONE);
            }

			// The contribution mask is shown only together with a credit icon; with no credit URL
			// both are hidden.
			if (!TextUtils.isEmpty(audience.creditUrl)) {
				holder.rankIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(audience.creditUrl,
						holder.rankIcon);
				if (!TextUtils.isEmpty(audience.contributeUrl)) {
					holder.rankMaskIcon.setVisibility(View.VISIBLE);
					ImageLoader.getInstance(context).displayImage(audience.contributeUrl,
							holder.rankMaskIcon);
				} else {
					holder.rankMaskIcon.setVisibility(View.GONE);
				}
			} else {
				holder.rankMaskIcon.setVisibility(View.GONE);
				holder.rankIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(audience.nobleUrl)) {
				holder.nobleIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayShowImage(audience.nobleUrl,holder.nobleIcon, new LinearIconListener(holder.nobleIcon));
			} else {
				holder.nobleIcon.setVisibility(View.GONE);
			}

			if (!TextUtils.isEmpty(audience.wandUrl)) {
				holder.levelIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayShowImage(audience.wandUrl,holder.levelIcon, new LinearIconListener(holder.levelIcon));
			} else {
				holder.levelIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(audience.vipUrl)) {
				holder.vipIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayShowImage(audience.vipUrl,
						holder.vipIcon, new LinearIconListener(holder.vipIcon));
			} else {
				holder.vipIcon.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(audience.familyUrl)) {
				holder.familyIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayShowImage(audience.familyUrl,
						holder.familyIcon, new LinearIconListener(holder.familyIcon));
			} else {
				holder.familyIcon.setVisibility(View.GONE);
			}
			// hasMedal 1 shows the week-star icon, with a separate drawable for type-2 rows and
			// another for everyone else.
			if (audience.hasMedal == 1) {
				holder.weekStarIcon.setVisibility(View.VISIBLE);
				if (audience.getType() == 2) {
					holder.weekStarIcon
							.setImageResource(R.drawable.live_show_weekstar_anchor);
				} else {
					holder.weekStarIcon
							.setImageResource(R.drawable.live_show_weekstar_audience);
				}
			} else {
				holder.weekStarIcon.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(audience.stampUrl)) {
				// 印记
				holder.stampIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(audience.stampUrl,holder.stampIcon);
			}else{
				holder.stampIcon.setVisibility(View.GONE);
			}
            // 如果有主播军团的徽章情况
            if (!TextUtils.isEmpty(audience.badgeUrl)){
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.medal1Icon.getLayoutParams();
                params.setMargins(DensityUtils.dip2px(context, 1), 0,0, 0);
                holder.medal1Icon.setLayoutParams(params);

                holder.armyBadgeView.setVisibility(View.VISIBLE);
				holder.armyBadgeView.setShowBadge(audience.armyLevel, audience.armyName, audience.badgeUrl);
				if (!TextUtils.isEmpty(audience.armyTitleUrl)){
					holder.armyBadgeView.setArmyTitle(audience.armyTitleUrl);
					LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) holder.armyBadgeView.getLayoutParams();
					parameter.setMargins(DensityUtils.dip2px(context, -23), 0, 0, 0);
					holder.armyBadgeView.setLayoutParams(parameter);
				} else {
					LinearLayout.LayoutParams parameter = (LinearLayout.LayoutParams) holder.armyBadgeView.getLayoutParams();
					parameter.setMargins(DensityUtils.dip2px(context, -6), 0, 0, 0);
					holder.armyBadgeView.setLayoutParams(parameter);
					holder.armyBadgeView.setArmyTitle(null);
				}
            }else{
                holder.armyBadgeView.setVisibility(View.GONE);
            }
			if (!TextUtils.isEmpty(audience.stampUrl)) {
				// 印记
				holder.stampIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance(context).displayImage(audience.stampUrl,holder.stampIcon);
			}else{
				holder.stampIcon.setVisibility(View.GONE);
			}

			// A luck number of "0" counts as none. The typeface is created from assets again on
			// every bind of a row that shows a number.
			if (!TextUtils.isEmpty(audience.luckNumber) && !audience.luckNumber.equals("0")) {
				holder.luckNumberText.setVisibility(View.VISIBLE);
				holder.luckNumberText.setText(audience.luckNumber);
				// 设置字体
				Typeface fontFace = Typeface.createFromAsset(context.getAssets(),"fonts/NewRankBoardRankNumberFont.ttf");
				holder.luckNumberText.setTypeface(fontFace);
			}else{
				holder.luckNumberText.setVisibility(View.GONE);
			}

			return view;
		}
	}


	/**
	 * Caches a row's child views so getView looks each one up once per inflated row; it is stored
	 * as the row view's tag.
	 */
	private class ViewHolder {
		ImageView treasureIcon, userTreasureIcon, headIcon, roleIcon,arrowIcon;
		TextView nicknameText, roomIdText;
		ImageView rankIcon, nobleIcon, levelIcon, vipIcon, familyIcon,
				weekStarIcon;
		ImageView rankMaskIcon;
		TextView luckNumberText;
		LinearLayout actionLayout;
		ImageView headMaskIcon;
		ImageView stampIcon;
        ImageView medal1Icon;
        ImageView medal2Icon;
        ImageView medal3Icon;
        ImageView medal4Icon;
        ImageView medal5Icon;
        // 军团徽章
		ArmyBadgeView armyBadgeView;
	}

	/**
	 * Sizes a loaded image to 15 dp high, keeps its aspect ratio for the width and adds a 4 dp
	 * right margin, using RelativeLayout params. An error or empty bitmap leaves the view
	 * unchanged.
	 */
	private class RelativeIconListener implements ImageLoader.ImageListener {
		private ImageView imageView;
		private RelativeLayout.LayoutParams layoutParams;

		public RelativeIconListener(ImageView view) {
			imageView = view;
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response != null && response.getBitmap() != null) {
				layoutParams.height = DensityUtils.dip2px(context, 15);
				layoutParams.width = DensityUtils
						.dip2px(context, response.getBitmap().getWidth()* 15/ response.getBitmap().getHeight());
				layoutParams.rightMargin = DensityUtils.dip2px(context, 4);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(response.getBitmap());
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	/**
	 * Same sizing as RelativeIconListener, 15 dp high with aspect-kept width and a 4 dp right
	 * margin, but producing LinearLayout params for the target view.
	 */
	private class LinearIconListener implements ImageLoader.ImageListener {
		private ImageView imageView;
		private LinearLayout.LayoutParams layoutParams;

		public LinearIconListener(ImageView view) {
			imageView = view;
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			if (response != null && response.getBitmap() != null) {
				layoutParams.height = DensityUtils.dip2px(context, 15);
				layoutParams.width = DensityUtils
						.dip2px(context, response.getBitmap().getWidth()* 15 / response.getBitmap().getHeight());
				layoutParams.rightMargin = DensityUtils.dip2px(context, 4);
				imageView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(response.getBitmap());
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}
	
	/**
	 * 更新观众列表的Tab标题显示
	 * @param adminNumStr 管理员的数量
	 * @param wandNumStr 魔导师的数量
	 * @param allAudience 观众总数
	 */
	private void updateTabTitles(String adminNumStr, String wandNumStr, String allAudience) {
		// Empty or null counts show as 0; for example an empty admin count and wand "4" give the
		// admin label with (0) and the wand label with (4).
		if(TextUtils.isEmpty(adminNumStr)){
			adminNumStr = "0";
		}
		if(TextUtils.isEmpty(wandNumStr)){
			wandNumStr = "0";
		}
		if(TextUtils.isEmpty(allAudience)){
			allAudience = "0";
		}
		String adminShow = getString(R.string.audience_list_tab_admin) + "(" + adminNumStr + ")";
		String wandShow = getString(R.string.audience_list_tab_wand) + "(" + wandNumStr + ")";
		String audienceShow = getString(R.string.audience_list_tab_audience) + "(" + allAudience + ")";

		adminTab.setText(adminShow);
		wandTab.setText(wandShow);
		audienceTab.setText(audienceShow);
	}
	

	/**
	 * Set in onCreate; room id, login user, shallChests, the task queue and the shared row click
	 * listener are all read through it.
	 */
	private AudioShowActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The cast requires this fragment to be hosted by AudioShowActivity.
		activity = (AudioShowActivity) getActivity();
		context = activity.getApplicationContext();
	}

	@Override
	public void onDestroy() {
		// Clearing handler makes handleMessage return early, so replies arriving after destruction
		// never reach handleTaskResult or the views.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Both values are reset first, otherwise loadAudience would refuse once hasMore had gone
		// false. While an earlier request is pending, the load runs when its reply arrives.
		pageOffset = 0;
		hasMore = true;
		if (loading) {
			refreshPending = true;
			return;
		}
		loadAudience(activity.getRoomId(), pageOffset, pageSize);
	}

	@Override
	public void onDataReady() {

	}
	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the fragment,
	 * which is the thread handleTaskResult then runs on and touches views from.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler == null) {
				return;
			}
			int taskId = msg.what;
			handleTaskResult(taskId, msg.obj, msg.arg1);
		}
	};
	/**
	 * Starts a refresh on the pull-to-refresh view, which runs onRefresh and loads the first page;
	 * before initViews has assigned refreshView it does nothing.
	 */
	public void stopRefresh(){
		if(refreshView!=null){
			refreshView.startRefresh();
		}
	}
	
}
