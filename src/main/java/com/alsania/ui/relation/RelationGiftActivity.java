/*
 * Shows two paged lists for one user on a shared ListView, a ranking of gift senders and a gift
 * pack, switched by a segment control that swaps the adapter. Each tab keeps its own offset,
 * has-more flag and loading flag. Both tabs load through request 10017 and share one footer and
 * one pull-to-refresh view, so currentTab decides which tab onRefresh and the scroll listener
 * page. Because both requests use the same action, loadRank and loadPack record their tab in
 * pendingTabs before queueing, and refresh takes the oldest entry to pick which list and flags a
 * response updates. Row taps open a profile only on the ranking tab.
 */
package com.alsania.ui.relation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.PersonGiftAdapter;
import com.alsania.adapter.RelationGiftAdapter;
import com.alsania.model.GiftItem;
import com.alsania.model.UserProfile2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.utils.Utils;
import com.alsania.view.EnCustomSegmentView;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的礼物
 */
public class RelationGiftActivity extends BaseActivity implements
        PullToRefreshView.HeaderRefreshListener {
    private Button navLeftButton;
    private PullToRefreshView refreshView;
    private ListView listView;

    private RelationGiftAdapter giftRankAdapter;
    private PersonGiftAdapter giftPackAdapter;
    private Bundle extras;
    private int targetId;
    private int userId;
    private List<UserProfile2> rankList = new ArrayList<UserProfile2>();
    private ArrayList<GiftItem> giftPackList = new ArrayList<GiftItem>();
    /**
     * Offsets into each list: each grows by the number of items a successful page returns, and
     * onRefresh resets the one for the current tab to 0.
     */
    private int rankOffset = 0;
    private int packOffset = 0;
    private int pageSize = 20;
    private boolean rankHasMore = true;
    /**
     * Separate loading flags per tab let a pack load be queued while a ranking load is still
     * outstanding.
     */
    private boolean rankLoading = false;
    private boolean packHasMore = true;
    private boolean packLoading = false;
    private int scrollState;
    private View footerView;
    private LoadMoreFooter footerHelper;
    private float segmentOffset = 0.0f;
    /**
     * True until the pack tab is first shown; only that first switch starts a refresh.
     */
    private boolean firstTabSwitch = true;
    /**
     * 1 is the ranking tab and 2 is the pack tab; segment position 0 maps to 1 and position 1 maps
     * to 2.
     */
    private int currentTab = 1;
    /**
     * The tab each 10017 request was sent for, in the order the requests were added.
     */
    private List<Integer> pendingTabs = new ArrayList<Integer>();

    private void loadRank(int fuid, int startIndex, int pageSize) {
        if (!rankHasMore) {
            return;
        }
        if (!rankLoading) {
            rankLoading = true;
            if (startIndex == 0) {
                footerHelper.setState(0);
            } else {
                footerHelper.setState(1);
            }
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("fuid", fuid);
            map.put("type", 1);
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            ServiceRequest task = new ServiceRequest(
                    10017, map);
            // The tab is recorded before addTask, so the entry is already queued when the reply
            // for this request reaches refresh.
            pendingTabs.add(1);
            addTask(task, this);
        }
    }

    private void loadPack(int fuid, int startIndex, int pageSize) {
        if (!packHasMore) {
            return;
        }
        if (!packLoading) {
            packLoading = true;
            if (startIndex == 0) {
                footerHelper.setState(0);
            } else {
                footerHelper.setState(1);
            }
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("fuid", fuid);
            map.put("type", 3);
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            ServiceRequest task = new ServiceRequest(
                    10017, map);
            // Entry 2 marks this request as a pack load for refresh.
            pendingTabs.add(2);
            addTask(task, this);
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Only the visible tab is reset and reloaded; the other tab keeps its rows and its offset.
        if (currentTab == 1) {
            rankOffset = 0;
            rankHasMore = true;
            loadRank(targetId, 0, pageSize);
        } else {
            packOffset = 0;
            packHasMore = true;
            loadPack(targetId, packOffset, pageSize);
        }
    }

    @Override
    public void init() {
        navLeftButton = (Button) findViewById(R.id.btn_profile_value_leftButton);
        navLeftButton.setOnClickListener(new BackClickListener());
        footerHelper = new LoadMoreFooter(this);
        footerView = footerHelper.createFooter();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_relation_gift);
        listView = (ListView) findViewById(R.id.lv_relation_gift_rank);
        // The shared footer is added before the first adapter is set and stays when setAdapter
        // later swaps adapters, so its state reflects whichever tab loaded last.
        listView.addFooterView(footerView);
        refreshView.setOnHeaderRefreshListener(this);

        giftRankAdapter = new RelationGiftAdapter(this, rankList);
        giftPackAdapter = new PersonGiftAdapter(this, giftPackList);
        listView.setAdapter(giftRankAdapter);
        giftRankAdapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // 滚动到列表底部时加载当前标签的下一页
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    // Example: 20 ranked senders plus the footer give 21 rows; with row 16 first
                    // and 5 rows visible, 16 + 5 - 1 equals 20, so the next ranking page is
                    // requested from rankOffset 20. The check applies only while the list is not
                    // idle.
                    if (currentTab == 1) {
                        loadRank(targetId, rankOffset, pageSize);
                    } else {
                        loadPack(targetId, packOffset, pageSize);
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int state) {
                scrollState = state;
            }
        });

        // The segment texts are in display order, ranking first and pack second, matching
        // positions 0 and 1 in segmentListener.
        String[] segmentTexts = new String[]{getString(R.string.gift_ranking), "礼物包"};
        EnCustomSegmentView segmentView = (EnCustomSegmentView) findViewById(R.id.cs_relation_gift_tab_segment);
        segmentView.setSegments(segmentTexts, segmentListener, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.relation_gift_tab);
        extras = getIntent().getExtras();
        // Requires extras carrying the id of the user whose gifts are shown.
        targetId = extras.getInt("id");
        if (extras.containsKey("userId")) {
            userId = extras.getInt("userId");
        }
        init();
        // Runs after init so that refreshView exists; currentTab starts at 1, so a refresh begun
        // here targets the ranking tab.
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

    @Override
    public void refresh(Object... params) {
        // Both tabs send action 10017, so each response is matched to the tab of the oldest request
        // still in flight. The loading flag cleared and the list updated both follow that value.
        int tab = pendingTabs.isEmpty() ? currentTab : pendingTabs.remove(0);
        // Worked case: a ranking request followed by a pack request leaves pendingTabs as [1, 2];
        // the first reply removes 1 and clears rankLoading, and the second removes 2 and clears
        // packLoading. The pairing holds only if replies come back in the order the requests were
        // added; when the queue is empty, the visible tab is used.
        if (tab == 1) {
            rankLoading = false;
        } else {
            packLoading = false;
        }
        int action = ((Integer) (params[0])).intValue();
        HashMap<String, Object> map = (HashMap<String, Object>) params[1];
        if (map != null) {
            int statusCode = ((Integer) map
                    .get(ApiEndpoints.statusCodeKey)).intValue();
            String msg = (String) map.get(ApiEndpoints.messageKey);

            switch (action) {
                case 10017:
                    if (statusCode == ApiEndpoints.successCode) {
                        if (tab == 1) {
                            // Only a first-page reply replaces the ranking rows; later pages are
                            // appended.
                            if (rankOffset == 0) {
                                rankList.clear();
                            }
                            List<UserProfile2> list = (List<UserProfile2>) map
                                    .get("giftpersons");
                            if (list != null) {
                                rankList.addAll(list);
                                // A page of 20 keeps paging on and moves rankOffset from 0 to 20;
                                // a page of 5 turns paging off and puts the footer in state 2.
                                if (list.size() < pageSize) {
                                    footerHelper
                                            .setState(2);
                                    rankHasMore = false;
                                } else {
                                    footerHelper
                                            .setState(0);
                                    rankHasMore = true;
                                }
                                rankOffset += list.size();

                                Message msg2 = new Message();
                                msg2.what = 1;
                                // The rank adapter is redrawn through the handler, which also
                                // resets the pull header.
                                handler.sendMessage(msg2);

                            } else {
                                footerHelper.setState(2);
                                rankHasMore = false;
                            }
                        } else {
                            if (packOffset == 0) {
                                giftPackList.clear();
                            }
                            ArrayList<GiftItem> list = (ArrayList<GiftItem>) map
                                    .get("gifts");
                            if (list != null) {
                                giftPackList.addAll(list);
                                // setGifts receives the same giftPackList that already holds the
                                // new rows, and the adapter is notified now and again through
                                // message 2.
                                giftPackAdapter.setGifts(giftPackList);
                                giftPackAdapter.notifyDataSetChanged();
                                if (list.size() < pageSize) {
                                    footerHelper
                                            .setState(2);
                                    packHasMore = false;
                                } else {
                                    footerHelper
                                            .setState(0);
                                    packHasMore = true;
                                }
                                // The next pack page starts right after the last gift received so
                                // far.
                                packOffset += list.size();
                                Message msg2 = handler.obtainMessage();
                                msg2.what = 2;
                                handler.sendMessage(msg2);
                            } else {
                                footerHelper.setState(2);
                                packHasMore = false;
                            }
                        }
                    } else {
                        // A failed status shows the server message and leaves that tab's rows,
                        // offset and has-more flag unchanged; its loading flag was already cleared
                        // above.
                        Utils.showToast(this, msg);
                    }
                    break;
            }
        }
        // The header is reset for every response, including one with a null map.
        refreshView.resetHeaderDelayed(System.currentTimeMillis());
        // Stays registered while the other tab's request is still in flight.
        if (pendingTabs.isEmpty()) {
            RequestDispatcher.unregisterActivity(this);
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 redraws the ranking and message 2 redraws the pack; both also reset the
            // pull header.
            switch (msg.what) {
                case 1:
                    refreshView.resetHeaderDelayed(System.currentTimeMillis());
                    giftRankAdapter.notifyDataSetChanged();
                    break;

                case 2:
                    refreshView.resetHeaderDelayed(System.currentTimeMillis());
                    giftPackAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    private EnCustomSegmentView.OnSegmentChangeListener segmentListener = new EnCustomSegmentView.OnSegmentChangeListener() {
        @Override
        public void onSegmentChanged(int position) {
            switch (position) {
                case 0:
                    // Swapping adapters keeps both lists and their offsets, so returning to a tab
                    // shows what was already loaded.
                    currentTab = 1;
                    listView.setAdapter(giftRankAdapter);
                    break;
                case 1:
                    currentTab = 2;
                    listView.setAdapter(giftPackAdapter);
                    // Only the first visit to the pack tab starts a refresh; later visits load
                    // more only by scrolling or a manual pull.
                    if (firstTabSwitch)
                        refreshView.startRefresh();
                    firstTabSwitch = false;
                    break;
            }
        }
    };

    /**
     * 监听器
     */
    private class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Only the ranking tab opens a profile; taps on pack rows do nothing.
            if (currentTab == 1 && rankList != null && rankList.size() > 0) {
                // A position at or past rankList's size is the footer row, for example position 20
                // when there are 20 senders, and is ignored.
                if (rankList.size() <= position) {
                    return;
                }
                UserProfile2 person = rankList.get(position);
                Intent intent = new Intent(RelationGiftActivity.this, CardActivity.class);
                intent.putExtra("id", person.getSender());
                startActivity(intent);
            }
        }
    }

    private class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_profile_value_leftButton:
                    finish();
                    break;
            }
        }
    }
}
