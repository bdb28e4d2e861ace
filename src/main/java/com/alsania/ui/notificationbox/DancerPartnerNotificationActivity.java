/*
 * Shows a server-paged list of Trend entries for the current user, fetched with request 10122 from
 * offset startIndex. The user can enable or disable entries through request 10123. Both requests
 * share the loading flag: a new request is refused while another is outstanding, and refresh
 * clears the flag when any reply arrives. A pull-to-refresh that comes in during a request is
 * remembered in refreshPending and restarted after the reply. Each reply ends by setting the
 * footer state from hasMore and notifying the adapter.
 */
package com.alsania.ui.notificationbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.NotifBoxAdapter;
import com.alsania.model.Trend;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DancerPartnerNotificationActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private PullToRefreshView refreshView;
    private Button backButton;
    private TextView titleView;
    private ListView listView;
    private NotifBoxAdapter adapter;
    private int scrollState;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;
    /**
     * Rows shown by the adapter; they are cleared only when a first page, at startIndex 0,
     * succeeds.
     */
    private List<Trend> items = new ArrayList<Trend>();
    /**
     * Count of rows received so far, sent as startindex for the next page.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True from sending any request until refresh runs for its reply.
     */
    private boolean loading = false;
    /**
     * Set when a pull-to-refresh arrives while loading; refresh restarts the header refresh once
     * the reply is in.
     */
    private boolean refreshPending = false;

    private View.OnClickListener actionListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The Trend is read from the R.id.btn_action tag key of whichever view was clicked, so
            // every clickable view handled here must carry it.
            Trend trend = (Trend) v.getTag(R.id.btn_action);
            int category = trend.getCategory();
            switch (v.getId()) {
                case R.id.iv_avatar:
                    Intent intent = new Intent(getApplicationContext(), CardActivity.class);
                    intent.putExtra("id", trend.getFuid());
                    startActivity(intent);
                    break;
                case R.id.iv_small_avatar:
                    Intent otherIntent = new Intent(getApplicationContext(), CardActivity.class);
                    otherIntent.putExtra("id", trend.getOtherId());
                    startActivity(otherIntent);
                    break;
                case R.id.btn_disable:
                    // Disable (status 2) is sent only for category 1 entries, while enable (status
                    // 1) is sent for any category.
                    if (category == 1) {
                        int fuid = trend.getFuid();
                        int trendId = trend.getTrendId();
                        setTrendStatus(fuid, trendId, 2);
                    }
                    break;
                case R.id.btn_enable:
                    int fuid = trend.getFuid();
                    int trendId = trend.getTrendId();
                    setTrendStatus(fuid, trendId, 1);
                    break;
                default:
                    break;
            }
        }
    };

    private void setTrendStatus(int fuid, int trendId, int status) {
        // A status change is dropped, not queued, while any request is outstanding.
        if (loading) {
            return;
        }
        loading = true;
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", fuid);
        params.put("trend_id", trendId);
        params.put("type", status);
        addTask(new ServiceRequest(10123, params), this);
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.dp_activity);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadMoreFooter = new LoadMoreFooter(this);
        footerView = loadMoreFooter.createFooter();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_system_notification);
        listView.addFooterView(footerView);
        adapter = new NotifBoxAdapter(getApplicationContext(), items, actionListener);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end test passes when the last visible position equals the last item, footer
                // included; loadTrends itself checks hasMore and loading.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        loadTrends();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DancerPartnerNotificationActivity.this.scrollState = scrollState;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_notification_act);
        init();
        // Starts the header refresh at launch; onRefresh then resets paging and loads the first
        // page.
        refreshView.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadTrends() {
        if (!hasMore) return;
        if (loading) return;
        loading = true;
        // Footer state 0 is set for a first page and 1 for later pages; updateFooter sets it again
        // after the reply.
        if (startIndex == 0) {
            loadMoreFooter.setState(0);
        } else {
            loadMoreFooter.setState(1);
        }
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", AppPrefs.getUserInfo(this).getUserId());
        params.put("startindex", startIndex);
        params.put("recordnum", pageSize);
        addTask(new ServiceRequest(10122, params), this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {
        // loading is cleared first, so a reply of either key, success or failure, frees the next
        // request.
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        refreshView.resetHeader();
        Integer key = (Integer) params[0];
        HashMap<String, Object> content = (HashMap<String, Object>) params[1];

        if (content != null) {
            int statusCode = (Integer) content.get(ApiEndpoints.statusCodeKey);
            String message = (String) content.get(ApiEndpoints.messageKey);
            switch (key) {
                case 10122:
                    if (statusCode == ApiEndpoints.successCode) {
                        // A successful first page replaces the list, while a failed one leaves the
                        // old rows.
                        if (startIndex == 0) {
                            items.clear();
                        }
                        List<Trend> trendList = (List<Trend>) content.get("trends");
                        if (trendList != null) {
                            items.addAll(trendList);
                            // Example: a reply of 20 keeps hasMore true and moves startIndex from
                            // 0 to 20; a reply of 13 then moves it to 33 and ends paging.
                            if (trendList.size() < pageSize)
                                hasMore = false;
                            else hasMore = true;
                            startIndex += trendList.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                case 10123:
                    if (statusCode == ApiEndpoints.successCode) {
                        // After a status change succeeds, the list is reloaded from the start so
                        // the change shows.
                        refreshView.startRefresh();
                    } else {
                        Utils.showToast(getApplicationContext(), message);
                    }
                    break;
            }
        }
        updateFooter();
        // Restarts a refresh that was held back; onRefresh then clears refreshPending, because
        // loading is now false.
        if (refreshPending) {
            refreshView.startRefresh();
        }
    }

    /**
     * State 0 while more pages remain, 2 once the end is reached.
     */
    private void updateFooter() {
        if (hasMore) {
            loadMoreFooter.setState(0);
        } else {
            loadMoreFooter.setState(2);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        if (loading) {
            refreshPending = true;
            return;
        }
        refreshPending = false;
        startIndex = 0;
        hasMore = true;
        loadTrends();
    }
}
