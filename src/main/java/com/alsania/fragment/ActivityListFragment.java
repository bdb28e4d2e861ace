/*
 * Shows a paged list of activities with pull-to-refresh, a two-way segment switch and load-more on
 * scroll. A refresh or segment change resets the offset to zero and sends request 10040 with the
 * current type, offset and page size, and reaching the bottom during a scroll asks for the next
 * page. Each reply goes through onResult, which replaces or extends the shared activities list,
 * moves startIndex and sets hasMore, then updateList redraws the adapter and footer. The loading
 * flag and a handler made per request keep one request in flight and drop replies to replaced
 * ones.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ActivityListAdapter2;
import com.alsania.model.ActivityDetail;
import com.alsania.model.BadgeCounter;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.NextActiActivity;
import com.alsania.ui.ProceedActiActivity;
import com.alsania.ui.StopedActiActivity;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityListFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {
    private static final Map<String, String> defaultParams = new HashMap<String, String>();
    private BaseActivity activity;
    private Context appContext;
    private int type = 1;   //1-全部，2-我的
    private List<ActivityDetail> activities = new ArrayList<ActivityDetail>();
    private ActivityListAdapter2 adapter;
    /**
     * Offset of the next page to ask for, equal to the rows received since a refresh last set it
     * to zero.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * False once a reply brings fewer than pageSize rows or no list at all, which stops the scroll
     * listener from loading more.
     */
    private boolean hasMore = true;
    private boolean loading = false;                    //标识是否正在加载
    private Handler requestHandler;                     //receives the reply of the latest request

    private TextView notificationNumView;

    private PullToRefreshView refreshView;
    private ListView listView;
    private View footerView;
    Button backButton;
    EnCustomSegmentView segmentView;
    private LoadMoreFooter loadMoreHelper;
    private int scrollState;

    /**
     * Also acts as a liveness flag: onDestroy nulls it, and after that requestHandler drops its
     * replies too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                onResult(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_activity_list_left:
                    activity.finish();
                    break;
            }
        }
    };

    /**
     * Position 0 maps to type 1 and position 1 to type 2, and a refresh starts only when the type
     * really changes, so tapping the selected segment again does nothing.
     */
    private EnCustomSegmentView.OnSegmentChangeListener segmentListener = new EnCustomSegmentView.OnSegmentChangeListener() {
        @Override
        public void onSegmentChanged(int selectedPos) {
            switch (selectedPos) {
                case 0:
                    if (type != 1) {
                        type = 1;
                        refreshView.startRefresh();
                    }
                    break;
                case 1:
                    if (type != 2) {
                        type = 2;
                        refreshView.startRefresh();
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createContentView and initViews read appContext and activity, so both are assigned
        // first.
        activity = (BaseActivity) this.getActivity();
        appContext = activity.getApplicationContext();
        super.onCreate(savedInstanceState);
    }

    /**
     * Called after every reply: it puts the pull header back, sets the footer to state 0 while
     * pages remain or 2 at the end, and hands the current type to the adapter before redrawing.
     */
    private void updateList() {
        refreshView.resetHeader();
        if (hasMore) {
            loadMoreHelper.setState(0);
        } else {
            loadMoreHelper.setState(2);
        }
        adapter.setMode(type);
        adapter.notifyDataSetChanged();
    }

    private void loadActivities() {
        // Only one request may be pending at a time, except that a refresh replaces a pending
        // one. onResult clears the flag for any reply, whether it succeeds or fails.
        if (!loading) {
            loading = true;
            // The footer shows state 0 for a first-page load and state 1 for a next-page load.
            if (startIndex == 0) {
                loadMoreHelper.setState(0);
            } else {
                loadMoreHelper.setState(1);
            }
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("type", type);
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            ServiceRequest request = new ServiceRequest(10040, map);
            // A new handler per request lets the reply be matched by identity against the latest
            // request.
            requestHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Replies to a request that a later one has replaced are dropped.
                    if (handler != null && requestHandler == this) {
                        onResult(msg.what, msg.obj, msg.arg1);
                    }
                }
            };
            activity.addTask(request, appContext, requestHandler);
        }
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(appContext).inflate(R.layout.activity_list_content, null);
    }

    @Override
    protected void initViews() {
        //UI
        backButton = (Button) findView(R.id.btn_activity_list_left);
        notificationNumView = (TextView) findView(R.id.tv_activity_list_notification_num);

        //set listener
        backButton.setOnClickListener(clickListener);

        String[] strs = {getString(R.string.all_activity_list),
                getString(R.string.my_activity_list)};
        segmentView = (com.alsania.view.EnCustomSegmentView) findView(R.id.cs_activity_list_top_segment);
        segmentView.setSegments(strs, segmentListener, 0);

        loadMoreHelper = new LoadMoreFooter(activity);
        footerView = loadMoreHelper.createFooter();

        refreshView = (PullToRefreshView) findView(R.id.refresh_activity_list);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findView(R.id.lv_activity_list);
        // The footer is added before setAdapter, which older ListView releases need for a footer
        // to appear.
        listView.addFooterView(footerView);
        // The adapter holds the same activities list, so onResult only changes that list and then
        // calls updateList.
        adapter = new ActivityListAdapter2(appContext, activities);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ActivityItemClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // scrollState starts at 0, which is SCROLL_STATE_IDLE, so layout passes with no
                // user scroll never load.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {        //滑动状态
                    // True when the last row, footer included, is visible: with firstVisibleItem
                    // 15, visibleItemCount 6 and totalItemCount 21, both sides are 20.
                    if ((firstVisibleItem + visibleItemCount - 1) == (totalItemCount - 1)) {    //已经滑动到最底端
                        if (hasMore && !loading)        //有更多，并且没有在加载
                            loadActivities();            //加载更多活动
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ActivityListFragment.this.scrollState = scrollState;
            }
        });

        // The first load starts here, 200 ms after setup, through the refresh view.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshView.startRefresh();        //显示下拉刷新视图，进入刷新状态
            }
        }, 200);

        backButton.setBackgroundResource(R.drawable.naviback_imageitem_image_selecter);
    }

    @Override
    public void onDestroy() {
        // With the handler null, onResult is no longer reached from either handler once the
        // fragment is gone.
        handler = null;
        ListRecycler.recycle(activities);
        super.onDestroy();
    }

    @Override
    public void onDataReady() {
        // A null badge from the shared counter hides the number, and any other string is shown as
        // it is.
        String badge = BadgeCounter.getInstance().getTotalBadge();
        if (badge == null) {
            notificationNumView.setVisibility(View.GONE);
        } else {
            notificationNumView.setVisibility(View.VISIBLE);
            notificationNumView.setText(badge);
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Clearing loading lets a refresh go out while another request is pending, and the older
        // reply is then ignored because requestHandler has been replaced.
        startIndex = 0;
        loading = false;
        loadActivities();
    }

    /**
     * args are the message's what, obj and arg1, and arg1 is not read. The local type holds the
     * request code and shadows the list-mode field.
     */
    public void onResult(Object... args) {
        // Cleared first, so a failed, empty or unknown reply still allows the next load.
        loading = false;
        int type = (Integer) args[0];
        HashMap<String, Object> returnMap = (HashMap<String, Object>) args[1];
        if (returnMap != null) {
            int statusCode = (Integer) returnMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) returnMap.get(ApiEndpoints.messageKey);
            switch (type) {
                case 10040:
                    if (statusCode == ApiEndpoints.successCode) {
                        // A first-page reply replaces the list and later pages are appended. With
                        // pageSize 20, a first reply of 20 rows sets startIndex to 20 and keeps
                        // hasMore, and a second reply of 7 rows gives 27 and ends paging.
                        if (startIndex == 0) {
                            activities.clear();
                        }
                        List<ActivityDetail> lst = (List<ActivityDetail>) returnMap.get("activitys");
                        if (lst != null) {
                            activities.addAll(lst);
                            if (lst.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += lst.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        // On an error status the list and offset stay as they were, and only the
                        // server message is shown.
                        Utils.showToast(appContext, message);
                    }
                    break;
                default:

                    break;
            }
        }
        // Runs for every reply, including a null map, so the pull header is always reset.
        updateList();
    }

    private class ActivityItemClickListener implements AdapterView.OnItemClickListener {


        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // The footer row sits at position activities.size(), so taps on it are ignored here.
            if (position < activities.size()) {
                ActivityDetail activity = activities.get(position);
                Intent intent = new Intent();
                // 1-未开始，2-进行中，3-已结束
                switch (activity.getStatus()) {
                    case 1:
                        intent.setClass(appContext, NextActiActivity.class);
                        break;
                    case 2:
                        intent.setClass(appContext, ProceedActiActivity.class);
                        intent.putExtra("title", activity.getTitle());
                        break;
                    case 3:
                        intent.setClass(appContext, StopedActiActivity.class);
                        intent.putExtra("title", activity.getTitle());
                        break;
                }
                // The activity id is added whichever screen was chosen.
                intent.putExtra("aid", activity.getActivityId());
                ActivityListFragment.this.activity.startActivity(intent);
            }
        }
    }
}
