/*
 * Shows the props store list and the user's money, loaded through pull-to-refresh. onCreateView
 * builds the list and starts a refresh, and onRefresh sends request 10083 through the host
 * BaseActivity with this fragment's Handler. The Handler passes each Message's what, obj and arg1
 * to handleResult, which fills the adapter or, on a successful 10084 reply, reloads the list. The
 * loading flag keeps at most one 10083 request pending.
 */
package com.alsania.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.StoreAdapter;
import com.alsania.model.ShopItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

/**
 * 道具列表Fragment 
 */
public class PropsFragment extends Fragment implements PullToRefreshView.HeaderRefreshListener{
	
	private ListView contentList;
	private TextView moneyText;
	private StoreAdapter adapter;
	private List<ShopItem> props;
	/**
	 * The pid marked current by the last successful 10083 reply, passed to the adapter together
	 * with the list.
	 */
	private int currentPid;
	/**
	 * 是否正在加载数据
	 */
	private boolean loading=false;
	private Context context;
	private BaseActivity activity;
	private LoadMoreFooter footer;
	private PullToRefreshView refreshView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be a BaseActivity; the application context is kept for
		// later requests.
		activity = (BaseActivity)getActivity();
		context = activity.getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.refresh_layout, null, false);	
		moneyText = (TextView)view.findViewById(R.id.tv_my_money);
		refreshView = (PullToRefreshView)view.findViewById(R.id.refresh_activity);
		contentList = (ListView)view.findViewById(R.id.lv_store_content);
		view.findViewById(R.id.ll_my_money).setVisibility(View.VISIBLE);
		refreshView.setOnHeaderRefreshListener(this);
		// props is still null here, and data arrives later through adapter.setData. The adapter is
		// given the same Handler this fragment uses.
		adapter = new StoreAdapter(getActivity(), props,handler);
		footer=new LoadMoreFooter(getActivity());
		// The footer is added before setAdapter, which older ListView versions require.
		this.contentList.addFooterView(footer.createFooter());	
		contentList.setAdapter(adapter);
		//加载数据
		refreshView.startRefresh();
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	
	}

	@Override
	public void onDestroy() {
		// Cleared so that a reply arriving after the fragment is gone is dropped by handleMessage.
		handler = null;
		super.onDestroy();
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		// While a load is pending, further pulls are ignored; handleResult clears the flag on any
		// reply.
		if(!loading){
			loading=true;
			HashMap<Object, Object> params=new HashMap<Object, Object>();
			// The type 2 sent here matches the 2 passed to adapter.setData when the reply arrives.
			params.put("type", 2);
			ServiceRequest request = new ServiceRequest(10083, params);
			activity.addTask(request, context, handler);
		}
	}
	/**
	 * handler收到消息时调用
	 * @param args
	 */
	public void handleResult(Object... args){
		// Loading state and header are reset before the null check, so even a reply without a
		// status map ends the pull.
		loading=false;
		refreshView.resetHeader();
		// args[0] is the request number from Message.what and args[1] is the status map from
		// Message.obj.
		int cmd = (Integer)args[0];
		@SuppressWarnings("unchecked")
		HashMap<String, Object> statusMap = (HashMap<String, Object>) args[1];
		if(statusMap == null){
			 return;
		}
		Integer statusCode = (Integer)statusMap.get(ApiEndpoints.statusCodeKey);
		String statusMessage=(String)statusMap.get(ApiEndpoints.messageKey);
		switch(cmd){
		case 10083:
			// On success the list, the current pid and the money replace what is shown; for
			// example, money 50 shows the my_money text followed by " 50".
			if (statusCode == 0) {
				currentPid=(Integer)statusMap.get("current_pid");
				props = (List<ShopItem>)statusMap.get("props");
				int money = (Integer)statusMap.get("money");
				moneyText.setText(getResources().getString(R.string.my_money)+" "+money);
				adapter.setData(props,currentPid,2);
			}else{
				Utils.showToast(getActivity(), statusMessage);
			}
			break;	
		// A 10084 reply closes the progress dialog, reloads the list by starting a new refresh on
		// success, and shows the server message in either case.
		case 10084:	
			Utils.dismissProgressDialog(getActivity());
			if (statusCode == 0) {
			refreshView.startRefresh();
			}	
			Utils.showToast(getActivity(), statusMessage);
			
			break;
		default:
			break;
		}
	}
	
@SuppressWarnings("unused")
private Handler handler=new Handler(){
		
		public void handleMessage(Message msg) {
			 if(handler==null){
				return;
			}
		// msg.arg1 goes in as a third argument, which handleResult does not read.
		handleResult(msg.what,msg.obj,msg.arg1);
			
		};
	};



	
}
