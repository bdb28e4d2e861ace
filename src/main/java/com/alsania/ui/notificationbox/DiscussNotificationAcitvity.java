/*
 * Lists Comment2 entries fetched from the server with request 10064, using the number of comments
 * already held as the next start index. A pull-to-refresh clears the list and loads from index 0.
 * Scrolling to the footer loads the next pageSize comments while hasMore is true and no load-more
 * is pending. Replies come back through refresh, which appends the comments, sets the footer and
 * clears loadingMore.
 */
package com.alsania.ui.notificationbox;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.CommentAdapter;
import com.alsania.model.Comment2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.service.RequestDispatcher;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DiscussNotificationAcitvity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private PullToRefreshView refreshView;
    private ListView listView;
    private Button backButton;
    private TextView titleView;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;
    private CommentAdapter adapter;
    private int scrollState;
    private List<Comment2> comments = new ArrayList<Comment2>();
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Set when a scroll load is sent and cleared in refresh; pull-to-refresh does not check it.
     */
    private boolean loadingMore = false;
    private BackClickListener backListener;

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        // backListener must already exist when init runs, which onCreate ensures.
        backButton.setOnClickListener(backListener);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText(R.string.notification_my_discuss);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_notification_discuss);
        refreshView.setOnHeaderRefreshListener(this);
        loadMoreFooter = new LoadMoreFooter(this);
        footerView = loadMoreFooter.createFooter();
        listView = (ListView) findViewById(R.id.lv_notification_discuss);
        listView.addFooterView(footerView);
        adapter = new CommentAdapter(this, comments);
        listView.setAdapter(adapter);
        // Starts the header refresh during init; the first page then comes through onRefresh.
        refreshView.startRefresh();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        if (hasMore && !loadingMore) {
                            loadingMore = true;
                            // The start index is the current list size: with 20 comments loaded,
                            // the next request asks for 20 starting at index 20.
                            loadComments(comments.size(), pageSize);
                            loadMoreFooter.setState(1);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                DiscussNotificationAcitvity.this.scrollState = scrollState;
            }
        });
    }

    /**
     * Sends request 10064 with the given window; the reply reaches refresh.
     */
    private void loadComments(int startIndex, int recordNum) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("startindex", startIndex);
        params.put("recordnum", recordNum);
        addTask(new ServiceRequest(10064, params), this.getApplicationContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.discuss_notification);
        // Created before init, which attaches it to the back button; created afterwards, the
        // button would get a null listener.
        backListener = new BackClickListener();
        init();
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
        refreshView.resetHeader();
        // loadingMore is cleared for every reply so the next scroll can load again.
        loadingMore = false;
        RequestDispatcher.unregisterActivity(this);
        Integer key = (Integer) params[0];
        HashMap<String, Object> content = (HashMap<String, Object>) params[1];
        if (content != null) {
            int statusCode = (Integer) content.get(ApiEndpoints.statusCodeKey);
            String message = (String) content.get(ApiEndpoints.messageKey);
            switch (key) {
                case 10064:
                    if (statusCode == 0) {
                        List<Comment2> newComments = (List<Comment2>) content.get("comments");
                        // A missing list sets footer state 2 and shows a no_message toast, then
                        // returns before the adapter is updated; hasMore is left unchanged.
                        if (newComments == null) {
                            loadMoreFooter.setState(2);
                            Utils.showToast(this, R.string.no_message);
                            return;
                        }
                        // The fixed 20 equals pageSize. Example: with 20 held, a reply of 8 gives
                        // 28 comments and stops further loads.
                        if (newComments.size() < 20) {
                            hasMore = false;
                            loadMoreFooter.setState(2);
                        }
                        comments.addAll(newComments);
                        adapter.setComments(comments);
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                case 10065:
                    // A successful 10065 reply restarts the header refresh to reload the list.
                    if (statusCode == 0) {
                        refreshView.startRefresh();
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // The list is emptied as soon as the refresh starts, before the reply arrives; the reply
        // then refills it from index 0.
        comments.clear();
        hasMore = true;
        loadMoreFooter.setState(0);
        loadComments(0, pageSize);
    }

    private class BackClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Only the navigation back button closes the screen.
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
            }
        }
    }
}
