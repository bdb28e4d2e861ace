/*
 * Shows a paged list of gift-notice records for one room and anchor, fetched twenty rows at a time
 * through request type 20014 with "type" 2. initViews wires up the list, the footer and the
 * pull-to-refresh header. onRefresh resets startIndex to 0 and calls loadGifts, and scrolling to
 * the last row while hasMore is set and nothing is loading fetches the next page. Each reply
 * arrives on the handler, which passes it to handleResult to merge the page, update hasMore and
 * the footer, and clear loading. Only one request runs at a time: a refresh asked for during a
 * load is held in refreshPending and replayed after the reply is handled.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.adapter.GiftNotificationAdapter;
import com.alsania.show.model.ContributionUser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftNoticeFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener{
	
	/**
	 * Read from the "roomid" argument in initViews and sent with every page request.
	 */
	private int roomId;
	private int anchorUid;
	private ListView listView;
	
	private GiftNotificationAdapter adapter;
	private ArrayList<ContributionUser>gifts=new ArrayList<ContributionUser>();
	/**
	 * Offset of the next page. It grows by the size of each non-empty page, and onRefresh resets
	 * it to 0, which also makes handleResult replace the rows instead of appending.
	 */
	private int startIndex=0;
	/**
	 * Cleared when a page is empty or shorter than 20 rows, which stops scroll loading until a
	 * refresh brings back a full page.
	 */
	private boolean hasMore=true;
	/**
	 * Set in loadGifts and cleared at the start of handleResult, so requests never overlap.
	 */
	private boolean loading=false;
	private boolean refreshPending=false;
	
	private LoadMoreFooter footerLoader;
	private View footerView;
	private PullToRefreshView refreshLayout;
	
	/**
	 * The ids travel in the argument Bundle under the keys that initViews reads back.
	 */
	public static GiftNoticeFragment newInstance(int roomId,int anchorUid){
		GiftNoticeFragment fragment = new GiftNoticeFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("roomid", roomId);
		bundle.putInt("anchor_uid", anchorUid);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.refresh_layout, null);
	}

	@Override
	protected void initViews() {
		roomId=getArguments().getInt("roomid");
		anchorUid=getArguments().getInt("anchor_uid");
		listView=(ListView) findView(R.id.lv_store_content);
		refreshLayout=(PullToRefreshView) findView(R.id.refresh_activity);
		footerLoader = new LoadMoreFooter(getActivity());
		footerView = footerLoader.createFooter();
		listView.addFooterView(footerView);
		
		adapter=new GiftNotificationAdapter(gifts, getActivity(), anchorUid);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			// Kept per listener so that onScroll ignores callbacks fired while the list is idle
			// (state 0) and loads only during user scrolling.
			int scrollState;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState=scrollState;
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(scrollState==0)
					return;
				// True when the last visible position is the last adapter position, footer
				// included; for example, first 5 plus 8 visible minus 1 is 12, which equals a
				// total of 13 minus 1.
				if(firstVisibleItem+visibleItemCount-1==totalItemCount-1&&hasMore&&!loading)
					loadGifts();
			}
		});
		
		refreshLayout.setOnHeaderRefreshListener(this);
		refreshLayout.startRefresh();
	}

	@Override
	public void onDataReady() {
		
	}

	private void loadGifts(){
		if(loading)
			return;
		
		loading=true;
		// The footer shows state 0 for a first page and state 1 for a later page.
		if(startIndex==0)
			footerLoader.setState(0);
		else
			footerLoader.setState(1);
			
		
		final HashMap<Object, Object> params = new HashMap<Object, Object>();
		ServiceRequest request=new ServiceRequest(20014, params);
		params.put("recordnum", 20);
		params.put("startindex", startIndex);
		params.put("type", 2);
		params.put("roomid", roomId);
		params.put("anchor_uid", anchorUid);
		getBaseActivity().addTask(request, getActivity(), handler);
	}
	
	private void handleResult(Object... values) {
		// Cleanup runs before the null check, so a reply with no map still resets the header and
		// the loading flag.
		Utils.dismissProgressDialog((Context) null);
		refreshLayout.resetHeader();
		loading=false;
		// values[0] is msg.what (the request type) and values[1] is msg.obj (the reply map);
		// values[2] is never read.
		int messageType = (Integer) values[0];
		HashMap<Object, Object> map = (HashMap<Object, Object>) values[1];
		if (null == map) {
			return;
		}
		int statusCode = (Integer) map.get(ApiEndpoints.statusCodeKey);
		String message = (String) map.get(ApiEndpoints.messageKey);

		switch (messageType) {
		case 20014:
			if (0 == statusCode) {
				
				ArrayList<ContributionUser>temp=(ArrayList<ContributionUser>) map.get("giftnotice");
				if(temp==null||temp.isEmpty())
					hasMore=false;
				else{
					// Old rows are cleared only on a first page and only when the reply has rows,
					// so an empty refresh leaves the previous list on screen.
					if(startIndex==0)
						gifts.clear();
					gifts.addAll(temp);
					// A full page of 20 means more may follow; for example, pages of 20 and then 7
					// rows give startIndex 27 and hasMore false.
					if(temp.size()<20)
						hasMore=false;
					else
						hasMore=true;
					startIndex+=temp.size();
				}
				
				// The footer shows state 0 while more pages exist and state 2 once the end is
				// reached.
				if(hasMore)
					footerLoader.setState(0);
				else
					footerLoader.setState(2);
				adapter.notifyDataSetChanged();
			} else
				Utils.showToast(getActivity(), message);
			break;
		default:
			break;
		}
	}
	
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			handleResult(msg.what, msg.obj,msg.arg1);
			// A refresh asked for while a page was loading starts once that page is handled, if the
			// fragment is still attached to send it.
			if(refreshPending&&!loading&&isAdded()){
				refreshPending=false;
				onRefresh(refreshLayout);
			}
		}
	};
	
	@Override
	public void onRefresh(PullToRefreshView view) {
		// Resetting startIndex during a load would misplace the page on its way, so the refresh is
		// deferred instead.
		if(loading){
			refreshPending=true;
			return;
		}
		startIndex=0;
		loadGifts();
	}

}
