/*
 * Shows a paged list of rooms for one theme, with a closable header pager above the list and a
 * footer that reports load state. The theme id, title and first start index come from the
 * launching intent that newIntent builds. Pull-to-refresh and scrolling to the end both go through
 * loadRooms, which asks for twenty records starting at nextStartIndex. Each response is handled in
 * refresh, which replaces or appends rooms, advances the index and decides whether more pages
 * exist. The loading, refreshing and refreshPending flags keep at most one request in flight and
 * let a refresh wait for it.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.RoomThemeAnchorAdapter;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.model.RoomItem;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.MyViewPager;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class PkRoomListActivity extends BaseActivity implements AbsListView.OnScrollListener, PullToRefreshView.HeaderRefreshListener {

    private ListView roomListView;
    private PullToRefreshView refreshView;
    private MyViewPager viewPager;
    private ImageView closeButton;
    private LoadMoreFooter footerLoader;
    private View footerView;
    private RoomThemeAnchorAdapter adapter;
    private View headerView;
    /**
     * Rooms gathered over all pages loaded since the last refresh; the adapter is given this list
     * after every successful response.
     */
    private ArrayList<RoomItem> rooms;

    /**
     * Latest scroll state from onScrollStateChanged; onScroll does nothing while it is idle, so
     * only active scrolling can trigger a page load.
     */
    private int scrollState;
    private int nextStartIndex = 0;
    private boolean hasMore = false;
    private boolean loading = false;
    /**
     * True when the next response should replace rooms instead of appending; it starts true so the
     * first page clears the list.
     */
    private boolean refreshing = true;
    /**
     * Set when pull-to-refresh fires while a page is still loading; refresh checks it before
     * reading any response.
     */
    private boolean refreshPending = false;
    private int themeId = 0;
    /**
     * Start index taken from the intent; each refresh resets nextStartIndex to this value rather
     * than to zero.
     */
    private int initialStartIndex = 0;
    private String themeTitle;
    private ArrayList<View> headerViews = new ArrayList<>();

    /**
     * onCreate reads these same three extra keys, and defaults the id and start index to 0 when
     * they are absent.
     */
    public static Intent newIntent(Context context, int themeId, String title, int startIndex) {
        Intent intent = new Intent(context, PkRoomListActivity.class);
        intent.putExtra("theme_id", themeId);
        intent.putExtra("theme_title", title);
        intent.putExtra("theme_start_index", startIndex);
        return intent;
    }

    private void loadRooms() {
        if (!loading) {
            // Set before the request is queued so scroll callbacks that arrive meanwhile cannot
            // send a second one; refresh clears it.
            loading = true;
            // footer state 1: loading
            footerLoader.setState(1);
            HashMap<Object, Object> para = new HashMap<Object, Object>();
            para.put("startindex", nextStartIndex);
            para.put("recordnum", 20);
            para.put("theme_id", themeId);
            // The request asks for 20 records, and refresh compares the returned count with 20 to
            // decide whether another page exists.
            ServiceRequest request = new ServiceRequest(20018, para);
            addTask(request, this);
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        if (loading) {
            // A page request is still in flight; the reload starts when its response arrives.
            refreshPending = true;
            return;
        }
        refreshing = true;
        // Restart paging from the intent's start index; with refreshing set, the response clears
        // the old rooms before adding the new ones.
        nextStartIndex = initialStartIndex;
        loadRooms();
    }

    @Override
    public void init() {
        headerView = View.inflate(PkRoomListActivity.this, R.layout.live_room_pager, null);
        closeButton = ((ImageView) headerView.findViewById(R.id.iv_pager_close));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSelfApp.pushReady = false;
                // Collapses the header by setting its height to zero and hides the close button;
                // the header view itself stays in the list.
                ViewGroup.LayoutParams params = headerView.getLayoutParams();
                params.height = 0;
                closeButton.setVisibility(View.GONE);
            }
        });
        viewPager = ((MyViewPager) headerView.findViewById(R.id.viewpager));
        refreshView = ((PullToRefreshView) findViewById(R.id.refresh_activity));
        roomListView = ((ListView) findViewById(R.id.lv_store_content));

        footerLoader = new LoadMoreFooter(PkRoomListActivity.this);
        footerView = footerLoader.createFooter();

        adapter = new RoomThemeAnchorAdapter(PkRoomListActivity.this, themeId);
        // The header and footer are added before setAdapter, so both count in the totalItemCount
        // that onScroll compares against.
        roomListView.addHeaderView(headerView);
        roomListView.addFooterView(footerView);
        roomListView.setAdapter(adapter);
        roomListView.setOnScrollListener(this);
        refreshView.setOnHeaderRefreshListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rooms = new ArrayList<RoomItem>();

        setContentView(R.layout.room_list_layout);
        themeId = getIntent().getIntExtra("theme_id", 0);
        themeTitle = getIntent().getStringExtra("theme_title");
        initialStartIndex = getIntent().getIntExtra("theme_start_index", 0);
        nextStartIndex = initialStartIndex;
        hasMore = false;
        ((TextView) findViewById(R.id.tv_nav_title)).setText(themeTitle);
        findViewById(R.id.btn_nav_left).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_nav_right).setVisibility(View.GONE);
        findViewById(R.id.btn_nav_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        init();
    }

    @Override
    public void onDestroy() {
        // Clearing the handler makes handleMessage skip any message that arrives after the
        // activity is destroyed.
        messageHandler = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh is started on every resume, not just the first, so the list reloads each time
        // the screen comes back.
        refreshView.startRefresh();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // True when the last visible position is the last item, header and footer included; for
        // example first 5, visible 8 and total 13 give 12 == 12.
        if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
            if (hasMore) {
                if (!loading) {
                    // A scroll-triggered load appends to the list, so refreshing is cleared before
                    // the request goes out.
                    refreshing = false;
                    loadRooms();
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(null);
        if (refreshPending) {
            // Drop the page that was in flight and run the waiting reload.
            refreshPending = false;
            loading = false;
            onRefresh(refreshView);
            return;
        }
        refreshView.resetHeader();
        loading = false;
        // params[0] is the request key and params[1] the result map, the order in which
        // messageHandler passes them.
        int key = (Integer) params[0];
        HashMap<String, Object> result = ((HashMap<String, Object>) params[1]);
        if (result != null) {
            int statusCode = ((Integer) result.get(ApiEndpoints.statusCodeKey));
            String msg = ((String) result.get(ApiEndpoints.messageKey));
            switch (key) {
                case 20018:
                    if (statusCode == 0) {
                        ArrayList<RoomItem> items = (ArrayList<RoomItem>) result.get("rooms");
                        JSONArray poster = (JSONArray) result.get("poster");
                        // An empty or missing page stops paging and leaves both the held rooms and
                        // nextStartIndex unchanged.
                        if(items==null || items.isEmpty()){
                            hasMore = false;
                        }else{
                            if (refreshing) {
                                rooms.clear();
                            }
                            rooms.addAll(items);
                            // A full page of 20 means more may follow; for example 20 items from
                            // index 0 set nextStartIndex to 20 with hasMore true, then 7 more set
                            // it to 27 with hasMore false.
                            if (items.size() < 20) {
                                hasMore = false;
                            } else {
                                hasMore = true;
                            }
                            nextStartIndex += items.size();
                        }
                        // footer state 0: more to load, 2: all loaded
                        if (hasMore) {
                            footerLoader.setState(0);
                        } else {
                            footerLoader.setState(2);
                        }
                        adapter.setAnchors(rooms);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A nonzero status only shows the server message; the rooms and the paging
                        // index stay as they were.
                        Utils.showToast(this, msg);
                    }
                    break;
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Utils.isFastDoubleClick()) {
                return;
            }
            // The clicked view's tag holds the link string; an exception from DeepLinkParser is
            // only logged, and nothing starts when no intent was built.
            String data = (String) v.getTag();
            Intent intent = null;
            try {
                intent = DeepLinkParser.buildIntent(data, getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            if (messageHandler != null) {
                try {
                    // Passes the message's what, obj and arg1 to refresh as key, result and a
                    // third value, and logs any exception so it does not propagate out of
                    // handleMessage.
                    refresh(message.what, message.obj, message.arg1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
}
