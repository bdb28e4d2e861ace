/*
 * Shows a pull-to-refresh list of entries loaded from the server with request 10062; tapping an
 * entry opens a detail screen. initViews wires the list, footer and adapter, then starts a header
 * refresh 200 ms later. onRefresh sends the request unless one is already in flight, and the reply
 * reaches handleResult through the handler. A successful reply replaces items, which both the
 * adapter and the click listener read, so the two stay aligned.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.AvenueOfStarsAdapter;
import com.alsania.model.BadgeCounter;
import com.alsania.model.BannerItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.GloryActivity;
import com.alsania.ui.PKActivity;
import com.alsania.ui.RedPersonActivity;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StarsFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {
   private BaseActivity activity;
   private Context context;
   private PullToRefreshView refreshView;
   private ListView listView;
   Button backButton;
   private AvenueOfStarsAdapter adapter;
   private LoadMoreFooter loadingFooter;
   private View footerView;
   private TextView notificationNum;
   private List<BannerItem> items = new ArrayList<>();
   private boolean hasMore = false;
   /**
    * Guards against overlapping requests: set when a request is sent and cleared when any reply
    * arrives.
    */
   private boolean isLoading = false;
   
   private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (handler != null) {
				handleResult(msg.what, msg.obj, msg.arg1);
			}
		}
	};
	
   /**
    * Picks the footer state from hasMore, then redraws the list.
    */
   private void updateFooter() {
	    if (hasMore) {
            loadingFooter.setState(0);
        } else {
        	loadingFooter.setState(2);
        }
        adapter.notifyDataSetChanged();
    }
   
   @Override
   public void onDataReady() {
       // A null badge hides the counter; any other string is shown as it is.
       String num = BadgeCounter.getInstance().getTotalBadge();
       if(num == null){
    	   notificationNum.setVisibility(View.GONE);
       } else {
    	   notificationNum.setText(num);
    	   notificationNum.setVisibility(View.VISIBLE);
       }
   }

   @Override
   public void onRefresh(PullToRefreshView view) {
       if (!isLoading) {
       	isLoading = true;
           HashMap<Object, Object> params = new HashMap<>();
           params.put("type", 10);
           params.put("subtype", 0);
           params.put("startindex", 0);
           // Every refresh sends the same first-page request, and the reply replaces the whole
           // list rather than appending to it.
           params.put("recordnum", 0);
           ServiceRequest request = new ServiceRequest(10062, params);
           activity.addTask(request, context, handler);
       }
   }

	public void handleResult(Object... args) {
		// Reset before the reply is checked, so even a null response ends the loading state and
		// collapses the header.
		isLoading = false;
		refreshView.resetHeader();
		int type = (Integer) args[0];
		Map<String, Object> status = null;
		HashMap<String, Object> data = (HashMap<String, Object>) args[1];
		if (data != null) {
			status = data;
			// The comparison with 0 below unboxes this value, so a reply without this key throws a
			// NullPointerException.
			Integer statusCode = (Integer) status.get(ApiEndpoints.statusCodeKey);
			String statusMessage = (String) status.get(ApiEndpoints.messageKey);
			switch (type) {
			case 10062:
				if (statusCode == 0) {
					// The reply's list becomes the items field, so the click listener reads the
					// same list the adapter shows.
					items = (ArrayList<BannerItem>) data
							.get("funcs");
					adapter.setData(items);
					updateFooter();
				} else {
					Utils.showToast(context, statusMessage);
				}
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	protected View createContentView() {
		return LayoutInflater.from(context).inflate(R.layout.avenue_of_stars, null);
	}

	@Override
	protected void initViews() {
		notificationNum = (TextView) findView(R.id.tv_notification_num);
		backButton = (Button) findView(R.id.btn_nav_left);
		TextView titleView = (TextView) findView(R.id.tv_nav_title);
		titleView.setText(R.string.left_menu_stars);
		refreshView = (PullToRefreshView) findView(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
		listView = (ListView) findView(R.id.lv_activity_rank);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		// The footer is added before setAdapter, which ListView requires on older platform
		// versions.
		loadingFooter = new LoadMoreFooter(activity);
		footerView = loadingFooter.createFooter();
		listView.addFooterView(footerView);
		adapter = new AvenueOfStarsAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				// The footer row sits after the data rows, so with 5 items a tap at position 5
				// lands on the footer and is ignored.
				if (position < items.size()) {	
                    Intent intent = new Intent();
					BannerItem item = items.get(position);
					// Template 4 opens RedPersonActivity with the title; otherwise subtype 1 opens
					// PKActivity with no extras, and anything else opens GloryActivity with the
					// title, type, subtype and template.
					if(item.getTemplate()==4){
						intent.setClass(context, RedPersonActivity.class);
						intent.putExtra("title", item.getTitle());
					}else{
						if (item.getSubtype() == 1) {
							intent.setClass(context, PKActivity.class);
						} else {
							intent.setClass(context, GloryActivity.class);
							intent.putExtra("title", item.getTitle());
							intent.putExtra("type", item.getType());
							intent.putExtra("subtype", item.getSubtype());
							intent.putExtra("template", item.getTemplate());
						}
					}
					startActivity(intent);
				}
			}
			
		});
		backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
        // Posted through the handler, so the header refresh starts 200 ms after the views are set
        // up.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startRefresh();
            }
        }, 200L);
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Captured before super.onCreate, so both fields are set before the base class runs.
	    activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();
		super.onCreate(savedInstanceState);
	}

    @Override
    public void onDestroy() {
        // Later replies are dropped by the null check in handleMessage.
        handler = null;
        ListRecycler.recycle(items);
        super.onDestroy();
    }
	

}
