/*
 * Shows one of four kinds of notifications in a paged list, with a tab bar whose badges mirror the
 * shared BadgeCounter counts. A tab choice goes through selectTabByIndex to switchType, which
 * clears the list, zeroes that kind's counter and asks for the first page. Pull-to-refresh and a
 * broadcast start the same first-page request, and scrolling to the end asks for the next page.
 * Every reply reaches onMessage, which appends the page to the item list and decides whether more
 * pages remain. The loading, hasMore and requestSerial fields keep scroll loads from overlapping
 * and keep stale replies out of the list.
 */
package com.alsania.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.GiftAttentionAdapter;
import com.alsania.model.BadgeCounter;
import com.alsania.model.NotificationItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomTabView;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotificationFollowFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener{
	
	private PullToRefreshView refreshView;
	private ListView listView;
	private GiftAttentionAdapter adapter;
	private BaseActivity activity;
	private Context context;
	/**
	 * The same list is given to the adapter in initViews and again through setItems after each
	 * page, so clearing or appending here changes what the adapter works from.
	 */
	private List<NotificationItem> items = new ArrayList<NotificationItem>();
	private LoadMoreFooter footer;
	private View footerView;
	
	RefreshReceiver receiver;
	
	private int pageSize = 20;
	/**
	 * Last state reported by the scroll listener; a next-page load starts only while it is not
	 * idle, so layout passes with no user scrolling start no request.
	 */
	private int scrollState;
	/**
	 * Set false by a short page and back to true only by switchType and onRefresh, so a finished
	 * list stays finished until the next reset.
	 */
	private boolean hasMore = true;
	private boolean loading;
	/**
	 * Bumped on every list reset; each request captures the value at send time, so a reply is used
	 * only if no reset happened in between.
	 */
	private int requestSerial;
	
	private EnCustomTabView tabView;
	/**
	 * One-based tab to open first; onCreate resets values outside 1 to 4 to 1.
	 */
	int tabIndex = 1;
	private int currentType = 1;//1上传 2礼物 3关注 4荣誉

	
	/**
	 * Only positions 1 to 4 give a type, and anything else leaves it null for switchType.
	 * Positions 3 and 4 map to honor and attention, which switchType turns into currentType 4 and
	 * 3, so tab position and currentType differ for those two.
	 */
	private void selectTabByIndex(int i) {
		String type = null;
		if (i == 1) {
			type = "uploading";
		} else if (i == 2) {
			type = "gift";
		} else if (i == 3) {
			type = "honor";
		} else if (i == 4) {
			type = "attention";
		}
		switchType(type);
	}
	
	/**
	 * Replies come back through a handler to onMessage under the same code 10063, and replies to
	 * requests sent before the last list reset are dropped. startIndex is an
	 * offset into the list, so after one full page the next request starts at 20.
	 */
	private void requestNotifications(int type,int startIndex, int recordNum) {
		HashMap<Object,Object> data = new HashMap<Object,Object>();
		data.put("type", type);
		data.put("startindex", startIndex);
		data.put("recordnum", recordNum);
		ServiceRequest request = new ServiceRequest(10063, data);
		final int serial = requestSerial;
		// Set before sending; onMessage clears it on any reply, and the scroll listener starts no
		// page while it is set.
		loading = true;
		activity.addTask(request, context, new Handler() {
			public void handleMessage(Message msg) {
				// The fragment's handler field is null once onDestroy has run, so replies that
				// arrive after that are dropped as well.
				if (NotificationFollowFragment.this.handler != null && serial == requestSerial) {
					onMessage(msg.what, msg.obj, msg.arg1);
				}
			}
		});
	}

	/**
	 * 根据类型切換通知数据
	 */
	private void switchType(String type){
		// Clearing and notifying before bumping the serial removes the old kind's rows from view,
		// and any reply still in flight for the old kind is then ignored.
		hasMore = true;
		if(type.endsWith("uploading")){
			currentType = 1;
			BadgeCounter.getInstance().getCounts().setMessages(0);
		}else if (type.endsWith("gift")) {
			currentType = 2;
			BadgeCounter.getInstance().getCounts().setPraises(0);
		}else if(type.endsWith("attention")){
			currentType = 3;
			BadgeCounter.getInstance().getCounts().setFollows(0);
		}else if(type.endsWith("honor")){
			currentType = 4;
			BadgeCounter.getInstance().getCounts().setComments(0);
		}
		refreshBadges();
		items.clear();
		adapter.notifyDataSetChanged();
		requestSerial++;
		requestNotifications(currentType, 0, pageSize);
		footer.setState(1);
	}
	
	/**
	 * Each counter becomes badge text the same way: 0 or below gives null (no badge), 1 to 99 the
	 * number itself, above 99 the text 99+, so 7 shows 7 and 150 shows 99+. Counters go to tab
	 * slots follows 3, praises 1, comments 2 and messages 0, and the closing broadcast tells other
	 * receivers the counts changed.
	 */
	private void refreshBadges() {
		int num = BadgeCounter.getInstance().getCounts().getFollows();
		String numText = null;
		if (num > 0) {
			if (num > 99) {
				numText = "99+";
			} else {
				numText = num + "";
			}
		}
		tabView.setTabBadge(3, numText);
		
		num = BadgeCounter.getInstance().getCounts().getPraises();
		numText = null;
		if (num > 0) {
			if (num > 99) {
				numText = "99+";
			} else {
				numText = num + "";
			}
		}
		tabView.setTabBadge(1, numText);
		
		num = BadgeCounter.getInstance().getCounts().getComments();
		numText = null;
		if (num > 0) {
			if (num > 99) {
				numText = "99+";
			} else {
				numText = num + "";
			}
		}
		tabView.setTabBadge(2, numText);
		
		num = BadgeCounter.getInstance().getCounts().getMessages();
		numText = null;
		if (num > 0) {
			if (num > 99) {
				numText = "99+";
			} else {
				numText = num + "";
			}
		}
		tabView.setTabBadge(0, numText);
		
		activity.sendBroadcast(new Intent(AppConstants.notificationNumAction));

	}
	
	
	@Override
	public void onDataReady() {
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// Items are cleared without notifying the adapter here; the list is next handed to the
		// adapter when the first page arrives and setItems is called. Every known type sends the
		// same first-page request, and an unknown currentType sends nothing.
		items.clear();
		hasMore = true;
		requestSerial++;
		switch (currentType) {
		case 1:
			requestNotifications(currentType,0, pageSize);
			break;
		case 2:
			requestNotifications(currentType,0, pageSize);
			break;
		case 3:
			requestNotifications(currentType,0, pageSize);
			break;
		case 4:
			requestNotifications(currentType,0, pageSize);
			break;

		default:
			break;
		}		
	}
	
	@SuppressWarnings("unchecked")
	public void onMessage(Object... args) {
		// Runs for every reply, success or not, so the pull header is reset and scroll loads are
		// unblocked even when the reply data is null.
		refreshView.resetHeader();
		loading = false;
		int requestType = (Integer) args[0];
		HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		if (data == null) return;
		int statusCode = ((Integer) data.get(ApiEndpoints.statusCodeKey)).intValue();
		String desc = (String) data.get(ApiEndpoints.messageKey);		
		switch (requestType) {
		case 10063:
			
			if (statusCode == 0) {
				// The page comes under the users key; a missing list marks the footer done but
				// leaves hasMore unchanged.
				List<NotificationItem> gifts = (List<NotificationItem> ) data.get("users");
				if (gifts == null) {
					footer.setState(2);
				} else {
					// A page shorter than 20 is taken as the last one. hasMore then stays false
					// until switchType or onRefresh resets it, which blocks further scroll loads.
					if (gifts.size() < 20) {
						hasMore = false;
						footer.setState(2);
					}
					
					switch (currentType) {
					case 1:
						items.addAll(gifts);
						// The adapter mode follows currentType, so rows are drawn for the kind on
						// screen; the uploading kind also zeroes the messages counter on every
						// page and redraws the badges.
						adapter.setMode(1);
						adapter.setItems(items);
						BadgeCounter.getInstance().getCounts().setMessages(0);
						refreshBadges();
						break;
					case 2:
						items.addAll(gifts);
						adapter.setMode(2);
						adapter.setItems(items);
						break;
					case 3:
						items.addAll(gifts);
						adapter.setMode(3);
						adapter.setItems(items);
						break;
					case 4:
						items.addAll(gifts);
						adapter.setMode(4);
						adapter.setItems(items);
						break;	
					}
				
					
				}
			} else {
				// A non-zero status shows the server's message and leaves the items, hasMore and
				// footer as they were.
				Utils.showToast(context, desc);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Routes messages to onMessage and carries the delayed refresh; onDestroy sets it to null,
	 * which the per-request handlers read as a sign that the fragment is gone.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (NotificationFollowFragment.this.handler != null) {
				onMessage(msg.what, msg.obj, msg.arg1);
			}
		}
	};
	
	@Override
	protected void initViews() {
		// A broadcast on this action starts the pull refresh again; onDestroy unregisters the
		// receiver.
		receiver = new RefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.haixiu.updata_load");
		activity.registerReceiver(receiver, filter);
		refreshView = (PullToRefreshView)findView(R.id.refresh_notification_follow);
		refreshView.setOnHeaderRefreshListener(this);
		footer = new LoadMoreFooter(activity);
		footerView = footer.createFooter();
		listView = (ListView)findView(R.id.lv_notification_follow);
		adapter = new GiftAttentionAdapter(activity,this.items);
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		String[] tabTitles = { "上传", "礼物", "荣誉", "关注" };
		tabView = (EnCustomTabView) findView(R.id.custom_tab_view_friend);
		// setTabs takes a zero-based index, hence tabIndex minus one; the tab callback adds one
		// back before selectTabByIndex.
		tabView.setTabs(tabTitles, this.tabIndex - 1);
		tabView.setTabListener(new EnCustomTabView.TabListener() {
			@Override
			public void onTabSelected(EnCustomTabView view, int index) {
				selectTabByIndex(index + 1);
			}
		});
		// Sends the first-page request for the starting tab.
		selectTabByIndex(this.tabIndex);
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.startRefresh();
			}
		}, 200);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		    @Override
		    public void onScrollStateChanged(AbsListView view, int scrollState){
		    	NotificationFollowFragment.this.scrollState = scrollState;
		    }
		    @Override
		    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		        // Fires when the last visible position equals the last position, and the total
		        // counts the footer row too. With first 15, 6 visible and 21 in total, 15+6-1 = 20
		        // equals 21-1 = 20, so a load starts at items.size(), which is 20 after one full
		        // page.
		        if( !loading && NotificationFollowFragment.this.scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 ) {
		        		switch (currentType) {
					case 1:
						if(hasMore){
			     			requestNotifications(currentType,items.size(),pageSize);
							footer.setState(1);
			     		}
						break;
					case 2:
						if(hasMore){
			     			requestNotifications(currentType,items.size(),pageSize);
							footer.setState(1);
			     		}
						break;
					case 3:
						if(hasMore){
			     			requestNotifications(currentType,items.size(),pageSize);
							footer.setState(1);
			     		}
						break;
					case 4:
						if(hasMore){
			     			requestNotifications(currentType,items.size(),pageSize);
							footer.setState(1);
			     		}
						break;

					default:
						break;
					}
	        	}
	      }
	    });
		refreshBadges();
		// Opening on the uploading kind zeroes the messages counter once more and redraws the
		// badges.
		if(currentType == 1){
			BadgeCounter.getInstance().getCounts().setMessages(0);
			refreshBadges();
		}
	}

	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.follow_notification, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// activity and context are set before super.onCreate; context is the application context
		// used for inflating, for requests and for toasts.
		activity = (BaseActivity)super.getActivity();
		context = activity.getApplicationContext();
		super.onCreate(savedInstanceState);		
		if(this.tabIndex > 4 || this.tabIndex < 1){
			this.tabIndex = 1;
		}
	}
	
	@Override
	public void onDestroy() {
		// Clearing handler makes late replies, both here and in the per-request handlers, be
		// dropped instead of reaching onMessage.
		handler = null;
		if(receiver != null){
			activity.unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	class RefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast matching the filter set in initViews starts the pull refresh on the
			// list.
			refreshView.startRefresh();
		}		
	}
}
