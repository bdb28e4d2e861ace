/*
 * Builds a recommended-rooms panel for a BaseDialog: a pull-to-refresh ListView whose pages come
 * from serv_get_refrooms.php for the given room id. createView inflates the layout and starts a
 * refresh. onRefresh resets startIndex to 0 and requests a page, and onScroll requests the next
 * page when the last row comes into view during a scroll. Each reply goes to onRoomsLoaded, which
 * replaces or extends the rooms list, advances startIndex and sets the footer state. Both triggers
 * share the loadingMore flag, so only one request is in flight at a time.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.model.RoomListResponse;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.RoomItem;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendRoomsView implements View.OnClickListener,AbsListView.OnScrollListener,PullToRefreshView.HeaderRefreshListener{
	
	private ListView roomListView;
	private PullToRefreshView refreshView;
	private LoadMoreFooter footerView;
	private ImageView closeButton;
	/**
	 * Offset of the next page. It is reset to 0 on refresh and advanced by the number of rooms
	 * received.
	 */
	private int startIndex;
	private boolean loadingMore;
	private int scrollState;
	private boolean hasMore;
	private RoomThemeAnchorAdapter adapter;
	/**
	 * Sent as recordnum. A reply with fewer rooms than this ends paging.
	 */
	private final int pageSize=20;
	private ArrayList<RoomItem> rooms=new ArrayList<RoomItem>();
	private Context context;
	private BaseDialog callback;
	private int roomId;
	private View rootView;
	public RecommendRoomsView(Context context, BaseDialog callback,
			int roomId) {
		super();
		this.context = context;
		this.callback = callback;
		this.roomId = roomId;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void requestRooms() { 
		RequestParams params = new RequestParams();
		params.putParam("startindex", this.startIndex);
		params.putParam("recordnum", pageSize);
		params.putParam("roomid", roomId);
		String url = BaseRequest.encodeRequest("serv_get_refrooms.php",
				0);
		RoomListResponse resp = new RoomListResponse();
		BaseRequest request = new BaseRequest(url, params, resp, context);
		// The listener passes the result map straight to onRoomsLoaded, which also handles a null
		// result.
		request.executeDefault(new ResultListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void onComplete(BaseRequest request, Object data) {
				HashMap<Object, Object> result = (HashMap<Object, Object>) data;
				onRoomsLoaded(result);
	
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public View createView(){
		rootView=View.inflate(context, R.layout.show_recommand_dialog, null);
		refreshView=(PullToRefreshView) rootView.findViewById(R.id.refresh_recommanded_view);
		roomListView=(ListView) rootView.findViewById(R.id.lv_recommanded);
		closeButton=(ImageView) rootView.findViewById(R.id.iv_recommanded_close);
		startIndex=0;
		loadingMore=false;
		closeButton.setOnClickListener(this);
		footerView=new LoadMoreFooter((Activity) context);
		roomListView.addFooterView(footerView.createFooter());
		roomListView.setOnScrollListener(this);
		adapter=new RoomThemeAnchorAdapter((Activity) context, 0);
		roomListView.setAdapter(adapter);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.startRefresh();
		return rootView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefresh(PullToRefreshView view) {
		// A refresh while a page load is pending is ignored, so resetting startIndex cannot clash
		// with the reply still in flight.
		if (!loadingMore) {
			loadingMore=true;
			startIndex=0;
			requestRooms();
		}
	}
	
	@SuppressWarnings("unchecked")
	protected void onRoomsLoaded(HashMap<Object, Object> result) {
		// loadingMore is cleared and the header reset before any check, so a null or failed reply
		// still allows the next request.
		loadingMore=false;
		refreshView.resetHeader();
		if (result!=null) {
			int statuscode=(Integer) result.get(ApiEndpoints.statusCodeKey);
			String message=(String) result.get(ApiEndpoints.messageKey);
			if(statuscode==0){
				ArrayList<RoomItem> partData = (ArrayList<RoomItem>)result.get("rooms");
				// A reply to a refresh (startIndex 0) replaces the list; later pages append to it.
				if (startIndex==0) {
					rooms.clear();
				}
				if (partData == null || partData.isEmpty()) {
					hasMore = false;
				} else {
					rooms.addAll(partData);
					// Example with pageSize 20: a first reply of 20 rooms sets hasMore and
					// startIndex to 20. A next reply of 7 appends them, clears hasMore and moves
					// startIndex to 27.
					if (partData.size() < pageSize) {
						hasMore = false;
					} else {
						hasMore = true;
					}
					startIndex = startIndex + partData.size();
				}
				if (hasMore) {
					footerView.setState(0);
				} else {
					footerView.setState(2);
				}
				adapter.setAnchors(rooms);
				adapter.notifyDataSetChanged();
			}else {
				Utils.showToast(context, message);
				footerView.setState(2);
			}
		}else {
			// On a null result the footer goes back to the state that matches hasMore, and the
			// list is left unchanged.
			if (hasMore) {
				footerView.setState(0);
			} else {
				footerView.setState(2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Any click handled here closes the owning dialog; only the close image is wired to this
		// listener.
		callback.dismiss();
	}

	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (scrollState != SCROLL_STATE_IDLE) {
			// The sum equals totalItemCount when the last row, footer included, is visible.
			// Because scrollState must not be idle, loads fire only during a touch scroll or a
			// fling.
			if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
				if(hasMore&&!loadingMore){
					loadingMore=true;
					requestRooms();
				}else if (!hasMore) {
					footerView.setState(2);
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

}
