/*
 * Shows a room's gift packets in a grid, paged twenty at a time through request type 20014 with
 * "type" 1. Both pull-to-refresh and scrolling to the last cell call loadPackets, first setting
 * loadMode so the reply step knows whether the previous footer cell is still in the list.
 * handleResult updates startIndex and hasMore, then onPacketsLoaded appends the page, pads the
 * list with null cells and adds a null footer cell whose state the adapter displays. Only one
 * request runs at a time, and a refresh asked for mid-load waits in refreshPending until the reply
 * is handled.
 */
package com.alsania.show.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.hailang.ui.R;
import com.alsania.adapter.GiftPacketAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.GiftItem;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftPacketFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {
	private int roomId;
	private int anchorUid;
	private Context appContext;
	private GridView gridView;
	private PullToRefreshView refreshLayout;
	private GiftPacketAdapter adapter;
	
	/**
	 * Holds modeScroll when the page came from scrolling and modeRefresh when it came from
	 * onRefresh; only modeScroll removes the old footer cell.
	 */
	private int loadMode;
	private int startIndex=0;
	private boolean hasMore=true;
	private boolean loading=false;
	private boolean refreshPending=false;
	
	private final int modeScroll=1;
	private final int modeRefresh=2;
	/**
	 * Holds gift items plus null cells, namely the padding after the data and one trailing footer
	 * cell, so its size is not the item count.
	 */
	private ArrayList<GiftItem>packets=new ArrayList<GiftItem>();

	public static GiftPacketFragment newInstance(int roomId, int anchorUid) {
		GiftPacketFragment fragment = new GiftPacketFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("roomid", roomId);
		bundle.putInt("anchor_uid", anchorUid);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	protected View createContentView() {
		return View.inflate(getActivity(), R.layout.fragment_gift_packet, null);
	}

	@Override
	protected void initViews() {
		roomId = getArguments().getInt("roomid");
		anchorUid = getArguments().getInt("anchor_uid");
		appContext = getActivity().getApplicationContext();
		refreshLayout = (PullToRefreshView) findView(R.id.refresh_activity);
		gridView = (GridView) findView(R.id.gv_gift_packet);
		adapter = new GiftPacketAdapter(getBaseActivity(), packets);
		gridView.setAdapter(adapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			int scrollState;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				this.scrollState = scrollState;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (scrollState == 0)
					return;
				if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1 && hasMore && !loading) {
					// Footer state 1 is set before the request goes out, so the footer cell
					// changes while the next page loads.
					loadMode=modeScroll;
					adapter.setFooterState(1);
					loadPackets();
				}
			}
		});

		refreshLayout.setOnHeaderRefreshListener(this);
		refreshLayout.startRefresh();
	}

	@Override
	public void onDataReady() {
	}
	
	private void onPacketsLoaded(ArrayList<GiftItem>packs){
		//去掉上拉的footer
		if(loadMode==modeScroll&&adapter.isHasFooter()){
			packets.remove(packets.get(packets.size()-1));
		}
		
		//添加新数据，并填充为4的倍数
		if(packs!=null&&!packs.isEmpty()){
			packets.addAll(packs);
			// For example, an empty list plus 7 new items gives 7, remainder 3, so one null brings
			// it to 8, and the footer below makes 9.
			int size=packets.size()%4;
			if(size==1){
				packets.add(null);
				packets.add(null);
				packets.add(null);
			}else if(size==2){
				packets.add(null);
				packets.add(null);
			}else if(size==3){
				packets.add(null);
			}
		}
		
		//加入footer
		packets.add(null);
		adapter.setHasFooter(true);
		// State 2 marks the end: either the page was shorter than 20 or the reply had no rows.
		if(!hasMore||(packs==null||(packs!=null&&packs.isEmpty()))){
			adapter.setFooterState(2);
		}
	}
	
	private void handleResult(Object... values) {
		Utils.dismissProgressDialog((Context) null);
		refreshLayout.resetHeader();
		loading=false;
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
				
				ArrayList<GiftItem>temp=(ArrayList<GiftItem>) map.get("giftpack");
				// An empty or missing page leaves startIndex unchanged but is still passed to
				// onPacketsLoaded, so the footer cell and its end state are set.
				if(temp!=null&&!temp.isEmpty()){
					if(startIndex==0)
						packets.clear();
					if(temp.size()<20)
						hasMore=false;
					else
						hasMore=true;
					startIndex+=temp.size();
				}else{
					hasMore=false;
				}
				
				onPacketsLoaded(temp);
				// Runs after onPacketsLoaded, so the grid sees the padded list with its footer.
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
	
	/**
	 * No footer state is set here; onScroll sets state 1 before calling this, and a refresh leaves
	 * the footer alone.
	 */
	private void loadPackets(){
		if(loading)
			return;
		loading=true;
		
		final HashMap<Object, Object> params = new HashMap<Object, Object>();
		ServiceRequest request=new ServiceRequest(20014, params);
		params.put("recordnum", 20);
		params.put("startindex", startIndex);
		params.put("type", 1);
		params.put("roomid", roomId);
		params.put("anchor_uid", anchorUid);
		getBaseActivity().addTask(request, getActivity(), handler);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		if(loading){
			refreshPending=true;
			return;
		}
		startIndex=0;
		// With modeRefresh, onPacketsLoaded keeps the last element, because on a refresh that
		// returned rows the list was cleared before the append.
		loadMode=modeRefresh;
		loadPackets();
	}

}
