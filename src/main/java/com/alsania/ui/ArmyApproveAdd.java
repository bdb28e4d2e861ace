/*
 * Lists join requests for a group page by page and lets the user accept or reject each one. Pages
 * are loaded by loadApplyList, either from onRefresh, starting at 0, or from onScroll when the
 * last row is reached, and handleApplyList appends them while advancing startIndex. The accept and
 * reject buttons in each row call onClick, which sends a status update; on success the list is
 * refreshed through refreshView.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ArmyApproveAdapter;
import com.alsania.model.UserInfo;
import com.alsania.model.SecondaryRequest;
import com.alsania.model.ProfileRequest;
import com.alsania.net.ApiClient;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ArmyApplication;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class ArmyApproveAdd extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener,PullToRefreshView.HeaderRefreshListener{
	private ListView listView;
	private ArmyApproveAdapter adapter;
	private Button backButton;
	private TextView titleView;
	private Context context;
	private int armyGroupId;
	private UserInfo userInfo;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerLoader;
	private View footerView;
	
	private static int pageSize = 20;
	/**
	 * Static, so it is shared by every instance of this screen; onRefresh resets it to 0 before
	 * loading the first page.
	 */
	private static int startIndex = 0;
	/**
	 * Set false once a page returns fewer than pageSize entries, which stops onScroll from
	 * requesting more.
	 */
	private boolean hasMore = true;
	private int scrollState;
	/**
	 * Blocks overlapping page requests; cleared in handleApplyList.
	 */
	private boolean loading = false;
	private ArrayList<ArmyApplication> applyList = new ArrayList<ArmyApplication>();
	
	@SuppressWarnings("unchecked")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_army_approveadd);
        userInfo = AppPrefs.getUserInfo(this);
        context = this;
        armyGroupId  = getIntent().getIntExtra("jid", 0);
        // Created before init because init attaches it to the list; this activity is passed as the
        // click listener for the row buttons.
        adapter = new ArmyApproveAdapter(context, applyList, this);
        init();
    }
	
	/**
	 * The startIndex parameter shadows the static field, but both callers pass the field. Footer
	 * state 0 is set for the first page and 1 for later pages.
	 */
	private void loadApplyList(int startIndex,int armyGroupId){
		if(!loading){
			loading = true;
			if (startIndex == 0) {
				footerLoader.setState(0);
			} else {
				footerLoader.setState(1);
			}
			RequestParams params = new RequestParams();
			params.putParam("uid", userInfo.getUserId());
			params.putParam("armyGroupId", armyGroupId);
			params.putParam("startindex", startIndex);
			params.putParam("recordnum", pageSize);
			String url = ApiClient.getInstance().buildUrl("armyservice/custarmygroupmemberapply/armyGroupMemberApply.do");
			ProfileRequest request = new ProfileRequest();
			BaseRequest baseRequest = new BaseRequest(url, params, request,this);
			baseRequest.executeDefault(new ResultListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onComplete(BaseRequest baseRequest, Object resultObj) {
					HashMap<Object, Object> data = (HashMap<Object, Object>) resultObj;
					handleApplyList(data);
				}
			});
		}
		
	}
	
	/**
	 * Advances paging from the response. Example: a first page of 20 entries leaves hasMore true
	 * and startIndex 20; a next page of 7 gives startIndex 27, hasMore false and footer state 2. A
	 * null list sets footer state 2 without changing hasMore or startIndex.
	 */
	private void handleApplyList(HashMap<Object, Object> data){
		refreshView.resetHeader();
		loading = false;
		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String message = (String) data.get(ApiEndpoints.messageKey);
			if (statusCode == ApiEndpoints.successCode) {
				ArrayList<ArmyApplication> listTemp = (ArrayList<ArmyApplication>) data.get("armyapproveadd");
				// Clearing only when startIndex is 0 makes a refresh replace the list while scroll
				// loads append to it.
				if (this.startIndex == 0) {
					applyList.clear();
				}
				if (listTemp == null) {
					footerLoader.setState(2);
					adapter.setApplications(applyList);
				} else {
					if (listTemp.size() < pageSize) {
						hasMore = false;
						footerLoader.setState(2);
					} else {
						footerLoader.setState(0);
						hasMore = true;
					}
					this.startIndex += listTemp.size();
					applyList.addAll(listTemp);
					adapter.setApplications(applyList);
				}

			} else {
				Utils.showToast(this,message);
			}
		}
	}
	
	/**
	 * Sends one decision for one user; onClick passes status 1 for the yes button and 2 for the no
	 * button.
	 */
	private void updateApplyStatus(int uid, int status) {
		RequestParams params = new RequestParams();
		params.putParam("armyGroupId", armyGroupId);
		params.putParam("uids", uid);
		params.putParam("status", status);
		params.putParam("disposeUid", userInfo.getUserId());
		String url = ApiClient.getInstance().buildUrl("armyservice/custarmygroupmemberapply/updatearmygroupmemberapplystatus.do");
		SecondaryRequest request = new SecondaryRequest();
		BaseRequest baseRequest = new BaseRequest(url, params, request, context);
		baseRequest.executeDefault(new ResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onComplete(BaseRequest baseRequest, Object resultObj) {
				HashMap<Object, Object> data = (HashMap<Object, Object>) resultObj;
				handleStatusUpdate(data);
			}
		});
	}
	
	private void handleStatusUpdate(HashMap<Object, Object> data) {
		if (data != null) {
			int statusCode = (Integer) data.get(ApiEndpoints.statusCodeKey);
			String message = (String) data.get(ApiEndpoints.messageKey);
			if (statusCode == ApiEndpoints.successCode) {
				// Reloads through the same refresh-view call that init uses for the first load.
				refreshView.startRefresh();
 				Utils.showToast(context,getResources().getString(R.string.army_team_update_success_tip));
			} else {
				Utils.showToast(context,message);
			}
		}
	}
	 
	@Override
	public void refresh(Object... params) {
		
	}

	@Override
	public void init() {
		refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity_army_approveadd);
		listView = (ListView) findViewById(R.id.listView_army_approveadd);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		titleView.setText(getResources().getString(R.string.army_approved_title));
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(this);
		listView.setAdapter(adapter);
		footerLoader = new LoadMoreFooter(this);
		footerView= footerLoader.createFooter();
		listView.addFooterView(footerView);
		refreshView.setOnHeaderRefreshListener(this);
		listView.setOnScrollListener(this);//滚动事件
		// The first page is requested through the refresh view; loadApplyList itself is called
		// only from onRefresh and onScroll.
		refreshView.startRefresh();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_nav_left:
			finish();
			break;
		case R.id.button_item_army_approveadd_yes:
			// The button's tag must hold the row's ArmyApplication, since its uid is read without
			// a check.
			ArmyApplication fApplication= (ArmyApplication) view.getTag();
			int uid=fApplication.getUid();
			updateApplyStatus(uid, 1);
			break;
		case R.id.button_item_army_approveadd_no:
			ArmyApplication tApplication= (ArmyApplication) view.getTag();
			int uidT=tApplication.getUid();
			updateApplyStatus(uidT, 2);
			break;
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Loads the next page only while a scroll is in progress and the last visible row is the
		// last row. Example: firstVisibleItem 10, visibleItemCount 11 and totalItemCount 21 give
		// 20 == 20. totalItemCount includes the footer view.
		if (scrollState != 0) {
			if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
				if (hasMore) {
					loadApplyList(startIndex, armyGroupId);
				}
			}
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Kept so onScroll can ignore calls made while the list is idle (state 0).
		this.scrollState = scrollState;
	}
	
	@Override
	public void onRefresh(PullToRefreshView view) {		
		startIndex = 0;
		loadApplyList(startIndex, armyGroupId);
	}
}
