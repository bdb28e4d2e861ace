/*
 * Shows a paged list of ProductItem records whose type, subtype, title and row template come from
 * the launching intent. Pull-to-refresh restarts at the first page, and scrolling to the end loads
 * the next one. Both paths go through loadGloryPage, which uses the loading flag to keep only one
 * request queued at a time. refresh appends each page, advances startIndex, sets hasMore from the
 * page size, updates the footer and replays a pull that arrived while a request was in flight.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.GloryAdapter;
import com.alsania.model.ProductItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GloryActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private int type;//服务器获取数据类型
    private int subtype;//服务器获取数据子类型
    private String title;//标题
    private ListView gloryListView;
    private GloryAdapter gloryAdapter;
    private List<ProductItem> gloryUsers = new ArrayList();
    /**
     * Set false once a page comes back shorter than pageSize or without a glory list; a pull sets
     * it back to true.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a request is queued until refresh runs; while it is set, new page loads
     * are skipped and pulls are deferred.
     */
    private boolean loading = false;
    /**
     * Records a pull made during a request, so refresh can rerun it after the current response is
     * applied.
     */
    private boolean refreshPending = false;
    private PullToRefreshView refreshView;
    private int startIndex = 0;
    private int pageSize = 20;
    private View footerView;
    private LoadMoreFooter footerHelper;
    private int scrollState;
    private Button backButton;
    private TextView titleView;
    private int template;//判断使用哪种类型的布局

    /**
     * The footer shows state 0 while more pages remain and state 2 once the list is exhausted;
     * state 1 is set only while a scroll-triggered load is running.
     */
    private void refreshUi() {
        refreshView.resetHeader();
        if (hasMore) {
            footerHelper.setState(0);
        }else {
            footerHelper.setState(2);
        }
        gloryAdapter.notifyDataSetChanged();
    }

    /**
     * startIndex is the offset of the next record to fetch, and the response arrives in refresh
     * under what 10062.
     */
    private void loadGloryPage() {
        if (hasMore && !loading) {
            loading = true;

            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("type", type);
            params.put("subtype", subtype);
            params.put("startindex", startIndex);
            params.put("recordnum", pageSize);
            // glory list request
            ServiceRequest request = new ServiceRequest(10062, params);
            addTask(request, this);
        }
    }

    /**
     * A pull during a request is deferred rather than dropped. Otherwise it resets the offset to
     * 0, so the next response clears the list before appending.
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        footerHelper.setState(0);
        loadGloryPage();
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(title);
        titleView.setSelected(true);
        backButton.setOnClickListener(new NavBackListener());
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_glory_user);
        refreshView.setOnHeaderRefreshListener(this);
        gloryListView = (ListView) findViewById(R.id.lv_glory_user);
        footerHelper = new LoadMoreFooter(this);
        footerView = footerHelper.createFooter();
        gloryListView.addFooterView(footerView);
        gloryAdapter = new GloryAdapter(this, gloryUsers, template);
        gloryListView.setAdapter(gloryAdapter);
        // Loads the next page when the last visible row is the last item during a scroll; the
        // footer counts as an item. Example: 20 rows plus the footer make 21 items, so
        // firstVisibleItem 12 with 9 visible gives 12 + 9 - 1 = 20 = 21 - 1, and a load starts.
        gloryListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        if (hasMore) {
                            loadGloryPage();
                            footerHelper.setState(1);
                        }
                    }
                }
            }

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                GloryActivity.this.scrollState = scrollState;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glory_users);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        // type defaults to 10 when the intent has no type extra.
        type = intent.getIntExtra("type", 10);
        subtype = intent.getIntExtra("subtype", 0);
        template = intent.getIntExtra("template", 0);

        init();
        refreshView.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * loading is cleared first so that the replayed pull or the next scroll can queue a request.
     * Example: a full page of 20 moves startIndex from 0 to 20 and keeps hasMore true, while a
     * page of 7 sets hasMore false.
     */
    @Override
    public void refresh(Object... params) {
        loading = false;
        int what = (Integer) params[0];
        HashMap<String, Object> dataMap = (HashMap<String, Object>) params[1];
        if (dataMap != null) {
            Integer statusCode = (Integer) dataMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) dataMap.get(ApiEndpoints.messageKey);

            switch (what) {
                case 10062: // glory list
                    if (statusCode == 0) {
                        if (startIndex == 0) {
                            gloryUsers.clear();
                        }
                        List<ProductItem> glory = (List<ProductItem>) dataMap.get("glory");
                        if (glory != null) {
                            gloryUsers.addAll(glory);
                            if (glory.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            startIndex += glory.size();
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
        // Runs even for an error or a null map, so the pull header and footer always leave their
        // loading state.
        gloryAdapter.setGlories(gloryUsers);
        refreshUi();
        RequestDispatcher.unregisterActivity(this);
        if (refreshPending) {
            refreshPending = false;
            onRefresh(refreshView);
        }
    }

    /**
     * 功能:对导航条的返回事件监听器
     */
    private class NavBackListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    GloryActivity.this.finish();
                    break;
            }
        }
    }
}
