/*
 * Shows the army groups the user can join, loading 20 records at a time, and lets the user apply
 * to one of them. A pull-to-refresh resets the offset and calls loadGroups, and scrolling to the
 * end of the list calls it again while more pages remain. Each list reply goes through
 * onGroupListLoaded, which appends rows to the accumulated groupItems and updates startIndex,
 * hasMore and the footer. The loading and requestSeq fields keep a single list request in effect
 * and drop replies that a newer request has superseded. Join taps go to applyToGroup and end in a
 * toast.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.TeamGroupAdapter;
import com.alsania.model.ArmyGroupListResponse;
import com.alsania.model.StatusParser;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.ArmyGroupItem;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class JoinTeamGroupActivity extends BaseActivity
        implements
        View.OnClickListener,
        AbsListView.OnScrollListener,
        PullToRefreshView.HeaderRefreshListener {

    private PullToRefreshView refreshView;
    private ListView listView;
    private TeamGroupAdapter adapter;
    private UserInfo userInfo;


    private LoadMoreFooter footerHelper;
    /**
     * Set to true only when a full page of 20 rows comes back; it gates the load started by
     * scrolling.
     */
    private boolean hasMore = false;
    private boolean loading = false;
    private View footerView;
    /**
     * Holds the last state given to onScrollStateChanged, and onScroll ignores events while it is
     * idle.
     */
    private int scrollState;
    /**
     * Offset of the next page. It grows by the size of each non-empty page and is reset to 0 by a
     * refresh.
     */
    private int startIndex = 0;
    private ArrayList<ArmyGroupItem> groupItems = new ArrayList<>();
    /**
     * Incremented for each list request, and a reply is used only if the number it captured is
     * still the latest.
     */
    private int requestSeq = 0;

    private void loadGroups() {
        // Allows only one list request at a time; the flag is cleared in onGroupListLoaded or when
        // a refresh replaces the pending request.
        if (loading) {
            return;
        }
        loading = true;
        // For example, if a page request captured 3 and a refresh then sent 4, the reply for 3 no
        // longer matches and is dropped.
        final int seq = ++requestSeq;
        // The footer gets state 0 for a first-page load and 1 for a later page, and
        // onGroupListLoaded sets it again when the reply arrives.
        if (startIndex == 0) {
            footerHelper.setState(0);
        } else {
            footerHelper.setState(1);
        }
        RequestParams params = new RequestParams();
        params.putParam("uid", userInfo.getUserId());
        params.putParam("startindex", startIndex);
        params.putParam("recordnum", 20);
        String url = BaseRequest.encodeRequest("armyservice/armygroupinfo/getarmygrouplist.do", 1);
        ArmyGroupListResponse result = new ArmyGroupListResponse();
        BaseRequest request = new BaseRequest(url, params, result, this);
        request.executeDefault(new ResultListener() {
            @SuppressWarnings("unchecked")
            public void onComplete(BaseRequest request, Object object) {
                // A superseded reply is discarded without touching loading or the header, which
                // stay under the newer request's control.
                if (seq != requestSeq) {
                    return;
                }
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) object;
                onGroupListLoaded(hashMap);
            }
        });
    }

    private void applyToGroup(int groupId) {
        RequestParams params = new RequestParams();
        params.putParam("uid", userInfo.getUserId());
        params.putParam("armyGroupId", groupId);
        String url = BaseRequest.encodeRequest("armyservice/custarmygroupmemberapply/savearmygroupmemberapply.do", 1);
        StatusParser result = new StatusParser();
        BaseRequest request = new BaseRequest(url, params, result, this);
        request.executeDefault(new ResultListener() {
            @SuppressWarnings("unchecked")
            public void onComplete(BaseRequest request, Object object) {
                HashMap<Object, Object> hashMap = (HashMap<Object, Object>) object;
                onApplyResult(hashMap);
            }
        });
    }

    private void onGroupListLoaded(HashMap<Object, Object> hashMap) {
        // The header is reset and loading is cleared before any check, so a null or failed reply
        // still lets the next refresh or scroll load again.
        refreshView.resetHeader();
        loading = false;
        if (hashMap == null) {
            return;
        }
        int status = (int) hashMap.get(ApiEndpoints.statusCodeKey);
        String message = (String) hashMap.get(ApiEndpoints.messageKey);
        // The list call succeeds on ApiEndpoints.successCode, while applyToGroup's result
        // counts 0 as success. Any other status is only toasted.
        if (status != ApiEndpoints.successCode) {
            Utils.showToast(this, message);
            return;
        }
        // This local list holds only the new page and shadows the field. Existing rows are cleared
        // only once a successful reply for offset 0 arrives, so a failed refresh keeps the old
        // rows on screen.
        ArrayList<ArmyGroupItem> groupItems = (ArrayList<ArmyGroupItem>) hashMap.get("armyGroupList");
        if (startIndex == 0) {
            this.groupItems.clear();
        }
        if (groupItems == null || groupItems.isEmpty()) {
            hasMore = false;
        } else {
            this.groupItems.addAll(groupItems);
            // A short page ends paging. With startIndex 0 and 20 rows returned, hasMore stays true
            // and startIndex becomes 20. If 7 rows come back next, hasMore turns false and
            // startIndex becomes 27.
            if (groupItems.size() < 20) {
                hasMore = false;
            } else {
                hasMore = true;
            }
            startIndex += groupItems.size();
        }
        if (hasMore) {
            footerHelper.setState(0);
        } else {
            footerHelper.setState(2);
        }
        adapter.setMembers(this.groupItems);
    }

    private void onApplyResult(HashMap<Object, Object> hashMap) {
        if (hashMap == null) {
            return;
        }
        int status = (int) hashMap.get(ApiEndpoints.statusCodeKey);
        String message = (String) hashMap.get(ApiEndpoints.messageKey);
        if (status == 0) {
            Utils.showToast(this, getResources().getString(R.string.army_team_apply_success_tip));
        } else {
            Utils.showToast(this, message);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Clearing loading lets the refresh start even while a page request is pending, and that
        // older reply is then dropped through requestSeq.
        startIndex = 0;
        loading = false;
        loadGroups();
    }

    @Override
    public void init() {

        findViewById(R.id.btn_nav_left).setOnClickListener(this);
        TextView view = (TextView) findViewById(R.id.tv_nav_title);
        view.setText(getResources().getString(R.string.join_team));

        view = (TextView) findViewById(R.id.tv_nav_right_more);
        view.setText(R.string.found_army);
        view.setVisibility(View.VISIBLE);
        view.setOnClickListener(this);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        listView = (ListView) findViewById(R.id.lv_store_content);
        footerHelper = new LoadMoreFooter(this);
        footerView = footerHelper.createFooter();
        // The footer joins the list as its last item, so onScroll's totalItemCount counts it and
        // reaching it means every loaded row has been passed.
        listView.addFooterView(footerView);
        adapter = new TeamGroupAdapter(this, this, this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);

        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startRefresh();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.tv_team_group_join:
                // Guests get the login dialog instead of a request. For a signed-in user, the
                // apply uses the ArmyGroupItem stored as the tapped view's tag.
                if (Utils.isGuest()) {
                    Utils.showLoginDialog(this, mSsoHandler);
                    return;
                }
                ArmyGroupItem item = (ArmyGroupItem) view.getTag();
                applyToGroup(item.getId());
                break;
            case R.id.tv_nav_right_more:
                startActivity(new Intent(this, ArmyCreateActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manager_layout);
        // userInfo must be loaded before init, because loadGroups and applyToGroup both read its
        // user id.
        userInfo = AppPrefs.getUserInfo(this);
        init();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE) {
            return;
        }
        // Example: with the first visible item at 10 and 5 items visible, the last item is 14.
        // With 15 items in total, footer included, that is the end, so a load starts if more pages
        // remain and none is running.
        int lastItem = firstVisibleItem + visibleItemCount - 1;
        if (lastItem == totalItemCount - 1) {
            if (hasMore && !loading) {
                loadGroups();
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }
}
