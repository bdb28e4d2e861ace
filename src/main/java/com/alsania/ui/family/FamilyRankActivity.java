/*
 * Shows a paged ranking of families for the board_type extra, with pull-to-refresh and loading on
 * scroll; tapping a family opens MyFamilyActivity for it. loadRanks sends request 10104 and
 * refresh applies the response. A pull made while a page is loading is recorded; refresh then
 * drops that response and requests the first page instead. boardType must be read in onCreate
 * before init, which uses it for the title.
 */
package com.alsania.ui.family;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.FamilyRankAdapter;
import com.alsania.model.FamilyInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyRankActivity extends BaseActivity implements
        PullToRefreshView.HeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView rankList;
    private FamilyRankAdapter rankAdapter;
    private List<FamilyInfo> ranks = new ArrayList<FamilyInfo>();
    private LoadMoreFooter loadMoreFooter;
    private boolean hasMore = true;
    /**
     * Offset of the next page; it advances by each returned page size and resets to 0 on a pull.
     */
    private int startIndex = 0;
    private int pageSize = 20;

    private boolean loading;
    /**
     * Set when a pull arrives while loading; refresh checks it before looking at the response.
     */
    private boolean refreshPending;
    private int scrollState;

    /**
     * Read from the board_type extra with a default of 0. A value of 1 selects the total title and
     * any other value the day title; it is also sent as board_type with every page request.
     */
    private int boardType;

    private void updateFooterState() {
        if (hasMore) {
            loadMoreFooter.setState(0);
        } else {
            loadMoreFooter.setState(2);
        }
        rankAdapter.notifyDataSetChanged();

    }

    /**
     * Sends nothing while a request is out or after the last page, so scroll events send at most
     * one request at a time.
     */
    private void loadRanks() {
        if (!loading && hasMore) {
            loading = true;
            if (startIndex == 0) {
                loadMoreFooter.setState(0);
            } else {
                loadMoreFooter.setState(1);
            }
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("board_type", boardType);
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            addTask(new ServiceRequest(10104, map), this);
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // A pull during a load is deferred rather than sent alongside it; refresh replays it.
        if (loading) {
            refreshPending = true;
            return;
        }
        startIndex = 0;
        hasMore = true;
        loadRanks();
    }

    @Override
    public void init() {

        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        if (boardType == 1) {
            title.setText(R.string.family_total_bang);
        } else {
            title.setText(R.string.family_day_bang);
        }

        Button back = (Button) findViewById(R.id.btn_nav_left);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        rankList = (ListView) findViewById(R.id.lv_family_rank);
        rankAdapter = new FamilyRankAdapter(getApplicationContext(), ranks);
        loadMoreFooter = new LoadMoreFooter(this);
        // The footer is added before setAdapter, so it is the last row and is counted in
        // totalItemCount below.
        rankList.addFooterView(loadMoreFooter.createFooter());
        rankList.setAdapter(rankAdapter);

        rankList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FamilyRankActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Fires during a scroll once the last visible row is the last row, footer
                    // included. Example: 20 families plus the footer give 21 rows, and
                    // firstVisibleItem 15 with 6 rows visible gives 15 + 6 - 1 = 20.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        loadRanks();
                    }
                }
            }
        });

        rankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows at or past ranks.size() are the footer. There is no header, so position
                // indexes ranks directly.
                if (position < ranks.size()) {
                    Intent intent = new Intent(getApplicationContext(),
                            MyFamilyActivity.class);
                    intent.putExtra("family_id", ranks.get(position).getFamilyId());
                    startActivity(intent);
                }
            }
        });

        refreshView.startRefresh();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_rank);
        boardType = getIntent().getIntExtra("board_type", 0);
        init();
    }

    @Override
    protected void onDestroy() {
        // Empties and releases the row list and the list view reference when the screen is
        // destroyed.
        if (ranks != null) {
            ranks.clear();
            ranks = null;
        }
        rankList = null;
        super.onDestroy();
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
     * Called when request 10104 finishes, with the id in params[0] and the response map or null in
     * params[1].
     */
    @Override
    public void refresh(Object... params) {
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        // A deferred pull discards this response, clears the flag and reloads from offset 0.
        // Returning early also leaves the pull header showing until that reload answers.
        if (refreshPending) {
            refreshPending = false;
            startIndex = 0;
            hasMore = true;
            loadRanks();
            return;
        }
        refreshView.resetHeader();
        int reqeustId = ((Integer) params[0]).intValue();
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) params[1];
        if (hashMap != null) {
            int statusId = ((Integer) hashMap.get(ApiEndpoints.statusCodeKey)).intValue();
            String statusContentString = (String) hashMap.get(ApiEndpoints.messageKey);
            switch (reqeustId) {
                case 10104:
                    if (statusId == 0) {
                        List<FamilyInfo> list = (List<FamilyInfo>) hashMap
                                .get("familys");
                        // An empty page keeps the current rows and ends paging; otherwise the
                        // first page replaces the rows. Example: pages of 20 and then 7 give
                        // startIndex 27 and hasMore false.
                        if (list != null && list.size() > 0) {
                            if (startIndex == 0) {
                                ranks.clear();
                            }
                            ranks.addAll(list);
                            startIndex = startIndex + list.size();
                            if (list.size() < pageSize) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                        } else {
                            hasMore = false;
                        }
                    } else {
                        Utils.showToast(getApplicationContext(),
                                statusContentString);
                    }
                    // This also runs on failure, taking the footer out of its loading state.
                    updateFooterState();
                    break;
            }
        }

    }

}
