/*
 * Lists a family's messages with pull-to-refresh and paging on scroll, and deletes them: a long
 * press removes one message and the right title button removes all. loadMessages sends request
 * 10107, confirmAction sends 10108 and deleteMessage sends 10099, each through addTask, and
 * refresh handles every response. Only page loads set or check loading; the delete requests are
 * sent whatever its state. After a successful delete the list reloads from the first page.
 */
package com.alsania.ui.family;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.FamilyMessageAdapter;
import com.alsania.model.FamilyMessage;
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

public class FamilyMessageActivity extends BaseActivity implements
        View.OnClickListener, PullToRefreshView.HeaderRefreshListener {

    private PullToRefreshView refreshView;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;

    private ListView messageList;
    private FamilyMessageAdapter messageAdapter;
    private List<FamilyMessage> messages = new ArrayList<FamilyMessage>();

    private int scrollState;
    private int familyId;
    /**
     * Offset of the next page; it advances by the size of each returned page and resets to 0 on a
     * pull.
     */
    private int startIndex = 0;
    /**
     * 20 rows are asked for per request; a shorter page marks the end of the list.
     */
    private int pageSize = 20;
    /**
     * Set by loadMessages and cleared in refresh; it only guards page loads.
     */
    private boolean loading;
    private boolean hasMore = true;

    private void updateFooterState() {
        if (hasMore) {
            loadMoreFooter.setState(0);
        } else {
            loadMoreFooter.setState(2);
        }
        messageAdapter.notifyDataSetChanged();

    }

    /**
     * Type 1 deletes the message at position and sends its id. Type 2 sends only family_id and
     * type, so position is unused. Position is read when the user confirms, not when the dialog
     * opens.
     */
    private void confirmAction(String message, final int type, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                HashMap<Object, Object> map = new HashMap<Object, Object>();
                                map.put("family_id", familyId);
                                map.put("type", type);
                                if (type == 1) {
                                    map.put("id", messages.get(position).getId());
                                }
                                addTask(
                                        new ServiceRequest(10108,
                                                map), FamilyMessageActivity.this);
                            }
                        }).setNegativeButton(R.string.negative, null).show();

    }

    /**
     * Requests the next page unless one is out or the end has been reached. The footer gets state
     * 0 for the first page and 1 for later pages.
     */
    private void loadMessages() {
        if (!loading && hasMore) {
            loading = true;
            if (startIndex == 0) {
                loadMoreFooter.setState(0);
            } else {
                loadMoreFooter.setState(1);
            }
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("family_id", familyId);
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            addTask(new ServiceRequest(10107, map), this);
        }
    }

    /**
     * Sends request 10099 with type 3 and the given id, and shows a progress dialog that refresh
     * dismisses when any response arrives.
     */
    public void deleteMessage(int id) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("type", 3);
        map.put("family_id", familyId);
        map.put("id", id);
        addTask(new ServiceRequest(10099, map),
                this);
        Utils.showProgressDialog(this);
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Resets paging without checking loading. If a request is out, loadMessages then sends
        // nothing and only the reset to 0 takes effect.
        startIndex = 0;
        hasMore = true;
        loadMessages();
    }

    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.family_activities);

        Button back = (Button) findViewById(R.id.btn_nav_left);
        back.setOnClickListener(this);
        Button send = (Button) findViewById(R.id.btn_nav_right);
        // The right title button loses its background and becomes the delete-all text button.
        send.setBackgroundDrawable(null);
        send.setText(R.string.family_delete_all);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);

        messageList = (ListView) findViewById(R.id.lv_family_member);
        loadMoreFooter = new LoadMoreFooter(this);
        footerView = loadMoreFooter.createFooter();
        messageList.addFooterView(footerView);
        messageAdapter = new FamilyMessageAdapter(this, messages);
        messageList.setAdapter(messageAdapter);

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FamilyMessageActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Same last-row check used as the paging trigger. Example: 20 messages plus
                    // the footer give a totalItemCount of 21; firstVisibleItem 14 with 7 rows
                    // visible gives 14 + 7 - 1 = 20, so the next page loads while scrolling.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        loadMessages();
                    }
                }
            }
        });

        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Positions at or past messages.size() belong to the footer and are ignored.
                if (position < messages.size()) {
                    confirmAction(
                            getString(R.string.family_delete_alert),
                            1, position);
                }
                return false;
            }
        });
        refreshView.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nav_right:
                confirmAction(getString(R.string.family_delete_alert),
                        2, 0);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_member);
        // family_id defaults to 0 if the extra is missing.
        familyId = getIntent().getIntExtra("family_id", 0);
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

    /**
     * Callback for all three requests, with the request id in params[0] and the response map or
     * null in params[1]. loading, the pull header and the progress dialog are reset first for
     * every response.
     */
    @Override
    public void refresh(Object... params) {
        loading = false;
        RequestDispatcher.unregisterActivity(this);
        refreshView.resetHeader();
        Utils.dismissProgressDialog(this);
        int reqeustId = ((Integer) params[0]).intValue();
        @SuppressWarnings("unchecked")
        HashMap<Object, Object> hashMap = (HashMap<Object, Object>) params[1];
        if (hashMap != null) {
            int statusCode = ((Integer) hashMap.get(ApiEndpoints.statusCodeKey)).intValue();
            String statusContentString = (String) hashMap.get(ApiEndpoints.messageKey);
            switch (reqeustId) {
                case 10107:
                    if (statusCode == 0) {
                        if (statusCode == 0) {
                            List<FamilyMessage> list = (List<FamilyMessage>) hashMap
                                    .get("messages");
                            // The first page clears the old rows before the size check, so an
                            // empty first page leaves the list empty. Example: pages of 20 and
                            // then 5 give startIndex 25 and hasMore false.
                            if (startIndex == 0) {
                                messages.clear();
                            }
                            if (list != null && list.size() > 0) {
                                messages.addAll(list);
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
                        // The footer is updated only on success; a failed page shows the message
                        // and leaves the footer as loadMessages set it.
                        updateFooterState();
                    } else {
                        Utils.showToast(getApplicationContext(),
                                statusContentString);
                    }
                    break;
                case 10099:
                    Utils.showToast(getApplicationContext(),
                            statusContentString);
                    // Both delete requests show the server message whatever the status, and reload
                    // from the first page only on success, through the same startRefresh call that
                    // init uses.
                    if (statusCode == 0) {
                        refreshView.startRefresh();
                    }
                    break;
                case 10108:
                    Utils.showToast(getApplicationContext(),
                            statusContentString);
                    if (statusCode == 0) {
                        refreshView.startRefresh();
                    }
                    break;
            }
        }
    }
}
