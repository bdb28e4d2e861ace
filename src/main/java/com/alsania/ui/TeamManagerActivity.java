/*
 * Shows the members of the team named by the intent's jid extra as a paged pull-to-refresh list
 * with row actions. requestMemberList fetches pages of 20 from startIndex. handleMemberList
 * appends each page to members, advances startIndex and uses the page size to decide whether
 * scrolling may load more. Row buttons go through MemberActionListener, which can toggle
 * expansion, change roles, remove members, open chat or a card, or fetch rewards for a dialog.
 * Member and reward requests share loading; a refresh asked for while it is set waits in
 * refreshPending.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.TeamManagerAdapter;
import com.alsania.model.RewardListParser;
import com.alsania.model.StatusParser;
import com.alsania.model.ArmyMembersResponse;
import com.alsania.model.UserInfo;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.net.ApiEndpoints;
import com.alsania.show.model.ArmyMember;
import com.alsania.show.model.TeamInfo;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.ArmyRewardDialog;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.BaseDialog;

import java.util.ArrayList;
import java.util.HashMap;

public class TeamManagerActivity extends BaseActivity implements
        View.OnClickListener, AbsListView.OnScrollListener,
        PullToRefreshView.HeaderRefreshListener {
    private int teamId;
    private String teamName;
    private PullToRefreshView refreshView;
    private ListView memberListView;
    private TeamManagerAdapter memberAdapter;
    private LoadMoreFooter footerHelper;
    private View footerView;
    /**
     * Holds the last state reported by onScrollStateChanged. onScroll pages only while this is not
     * idle.
     */
    private int scrollState;
    private TextView titleView;
    /**
     * Offset of the next page. onRefresh resets it to 0, and each page adds its own size.
     */
    private int startIndex = 0;
    /**
     * True only when the last page came back full at 20 rows.
     */
    private boolean hasMore = false;
    private MemberActionListener clickListener;
    private UserInfo currentUser;
    private TeamInfo teamInfo;
    /**
     * targetName and targetUid hold the member picked for a reward until the asynchronous reward
     * list reply builds the dialog.
     */
    private String targetName;
    private int targetUid;
    private boolean loading = false;
    /**
     * Set when a refresh is asked for while a request holds the loading flag. The refresh runs
     * once that request completes.
     */
    private boolean refreshPending = false;
    /**
     * Set just before updateMemberRole and read in handleUpdateRoleResult to choose the toast for
     * 0, 1 or 3.
     */
    private int operationType = 0;
    /**
     * The adapter receives this list through setData, and MemberActionListener indexes it by row
     * position.
     */
    private ArrayList<ArmyMember> members = new ArrayList<ArmyMember>();

    private void requestRewardList() {
        // Shares loading with the member list, so a reward request is dropped while a page loads,
        // and the other way round.
        if (!loading) {
            loading = true;
            RequestParams param = new RequestParams();
            param.putParam("armyGroupId", teamId);
            // Sends start 0 and count 0 regardless of which page is shown.
            param.putParam("startindex", 0);
            param.putParam("recordnum", 0);
            String url = BaseRequest
                    .encodeRequest(
                            "armyservice/custarmygroupreward/custarmygrouprewardlist.do",
                            1);
            RewardListParser rewardjsonParser = new RewardListParser();
            BaseRequest request = new BaseRequest(url, param,
                    rewardjsonParser, this);
            request.executeDefault(new ResultListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onComplete(BaseRequest request, Object result) {
                    HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                    showRewardDialog(data);
                }
            });
        }
    }

    /**
     * Sends uids as the member, armyRole as updateType and disposeUid as the acting user. This
     * request is not held back by loading.
     */
    private void updateMemberRole(int updateType, int uids, int disposeUid) {
        RequestParams params = new RequestParams();
        params.putParam("uids", uids);
        params.putParam("armyRole", updateType);
        params.putParam("disposeUid", disposeUid);
        String url = BaseRequest
                .encodeRequest(
                        "armyservice/armygroupmemberinfo/updatearmygroupmemberarmyrole.do",
                        1);
        StatusParser statusParser = new StatusParser();
        BaseRequest request = new BaseRequest(url, params, statusParser, this);
        request.executeDefault(new ResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(BaseRequest request, Object result) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                handleUpdateRoleResult(data);
            }
        });
    }

    private void requestMemberList() {
        if (!loading) {
            loading = true;
            // Sets footer state 0 for a first page and 1 for a later one. handleMemberList then
            // sets state 0 or 2.
            if (startIndex == 0) {
                footerHelper.setState(0);
            } else {
                footerHelper.setState(1);
            }
            RequestParams param = new RequestParams();
            param.putParam("armyGroupId", teamId);
            param.putParam("uid", currentUser.getUserId());
            param.putParam("startindex", startIndex);
            // Requests 20 per page. handleMemberList treats fewer than 20 returned as the last
            // page, so the two numbers must match.
            param.putParam("recordnum", 20);
            String url = BaseRequest
                    .encodeRequest(
                            "armyservice/armygroupmemberinfo/getArmyGroupMeberList.do",
                            1);
            ArmyMembersResponse memberjsonParser = new ArmyMembersResponse();
            BaseRequest request = new BaseRequest(url, param,
                    memberjsonParser, this);
            request.executeDefault(new ResultListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onComplete(BaseRequest request, Object result) {
                    HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                    handleMemberList(data);
                }
            });

        }
    }

    private void handleUpdateRoleResult(HashMap<Object, Object> data) {
        if (data != null) {
            int status = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (status == 0) {
                // Only operationType 0, 1 and 3 have a toast; any other value succeeds silently.
                if (operationType == 0) {
                    Utils.showToast(this,
                            getResources().getString(
                                    R.string.delete_manaaer_army_succeed));
                } else if (operationType == 1) {
                    Utils.showToast(this,
                            getResources().getString(
                                    R.string.add_manmager_army_succeed));
                } else if (operationType == 3) {
                    Utils.showToast(this,
                            getResources()
                                    .getString(R.string.kicker_army_succeed));
                }

                // Any successful change reloads the list from the first page, so roles and
                // membership show their current values.
                refreshView.startRefresh();
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    private void handleMemberList(HashMap<Object, Object> data) {
        // The header is reset and loading is cleared before the null check, so a failed or null
        // reply still unblocks later requests.
        refreshView.resetHeader();
        loading = false;
        if (data != null) {
            int status = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (status == ApiEndpoints.successCode) {
                ArrayList<ArmyMember> membersList = (ArrayList<ArmyMember>) data
                        .get("memberList");
                teamInfo = (TeamInfo) data.get("teamperson");
                // The title shows the team's total member count from teamperson, not the number of
                // members loaded so far.
                titleView.setText(teamInfo.getArmyMemberTotalNum()
                        + getResources().getString(R.string.family_users));
                // A first page replaces the list; later pages are appended.
                if (startIndex == 0) {
                    members.clear();
                }
                if (membersList != null && !membersList.isEmpty()) {
                    members.addAll(membersList);
                    // From startIndex 0, a page of 20 gives startIndex 20 and hasMore true. A next
                    // page of 7 then gives startIndex 27, hasMore false and footer state 2.
                    if (membersList.size() < 20) {
                        hasMore = false;
                    } else {
                        hasMore = true;
                    }
                    startIndex += membersList.size();
                } else {
                    hasMore = false;
                }
                if (hasMore) {
                    footerHelper.setState(0);
                } else {
                    footerHelper.setState(2);
                }
                memberAdapter.setData(members, teamInfo);
            } else {
                Utils.showToast(this, message);
            }
        }
        // Runs last, so loading is already false and onRefresh gets past its guard.
        if (refreshPending) {
            refreshPending = false;
            onRefresh(refreshView);
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // While a request is in flight, the refresh is only recorded. The handler that clears
        // loading runs it later.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Starting at 0 makes handleMemberList clear members before adding the new first page.
        startIndex = 0;
        requestMemberList();
    }

    @Override
    public void refresh(Object... params) {
    }

    protected void showRewardDialog(HashMap<Object, Object> data) {
        // Clears the shared flag and runs any waiting refresh before the reply is read, so a
        // pending member reload starts even when the reward request failed.
        loading = false;
        if (refreshPending) {
            refreshPending = false;
            onRefresh(refreshView);
        }
        if (data != null) {
            int status = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (status == ApiEndpoints.successCode) {
                ArrayList rewardList = (ArrayList) data
                        .get("rewardlist");
                BaseDialog baseDialog = new BaseDialog();
                // The dialog gets the reward list, the target member saved by the send-gift click,
                // the current user's id and the team id.
                ArmyRewardDialog armyRewardDialog = new ArmyRewardDialog(this,
                        baseDialog, rewardList, targetName, targetUid,
                        currentUser.getUserId(), teamId);
                // The dialog is shown at the bottom of the screen, at full width and wrapping its
                // height.
                baseDialog.showDialog(this, armyRewardDialog.createView(), 1.0F,
                        Gravity.BOTTOM, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT, 0);
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    @Override
    public void init() {
        View nav_left = findViewById(R.id.btn_nav_left);
        nav_left.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        memberListView = (ListView) findViewById(R.id.lv_store_content);
        footerHelper = new LoadMoreFooter(this);
        footerView = footerHelper.createFooter();
        memberListView.addFooterView(footerView);
        clickListener = new MemberActionListener();
        memberAdapter = new TeamManagerAdapter(this, clickListener);
        memberListView.setAdapter(memberAdapter);
        memberListView.setOnScrollListener(this);
        // The listener is set before startRefresh so that the first load has this activity to
        // report to.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_nav_left:
            finish();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_manager_layout);
        // The user and team id are read before init because requests built here send them. A
        // missing jid extra gives team id 0.
        currentUser = AppPrefs.getUserInfo(this);
        teamId = getIntent().getIntExtra("jid", 0);
        teamName = getIntent().getStringExtra("name");
        init();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // 滚动到底部且还有更多时加载下一页
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
                && hasMore && !loading) {
            // The sum check holds when the last row, footer included, is on screen: with 10 items,
            // 0 + 10 - 1 equals 10 - 1. The non-idle condition limits paging to scrolls and
            // flings.
            requestMemberList();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Stored for onScroll, which the list calls without passing the state.
        this.scrollState = scrollState;
    }

    /**
     * A single listener serves every row button. The clicked view's id picks the action, and its
     * tag carries the row data.
     */
    class MemberActionListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // 点击用户名之后展开角色选择按钮
            case R.id.rl_team_manager_id:
                // The tag normally holds the row's Integer position; with no tag, the view id is
                // used as the position.
                int position = 0;
                if (v.getTag() == null) {
                    position = v.getId();
                } else {
                    position = (Integer) (v.getTag());
                }
                // The tapped row flips and every other row collapses, so at most one row is
                // expanded. With row 1 open, tapping row 1 closes all rows; tapping row 2 opens 2
                // and closes 1.
                for (int i = 0; i < members.size(); i++) {
                    ArmyMember member = members.get(i);
                    if (position == i) {
                        if (member.isExpanded()) {
                            member.setExpanded(false);
                        } else {
                            member.setExpanded(true);
                        }
                    } else {
                        member.setExpanded(false);
                    }
                }
                memberAdapter.notifyDataSetChanged();
                break;
            // 切换成员的副将身份
            case R.id.team_undo_btn1:
                ArmyMember member = (ArmyMember) v.getTag();
                // Acts only when the viewer's team role is 2. A member with role 1 is sent
                // armyRole 0, a member with role 0 is sent armyRole 1, and other roles do nothing.
                if (teamInfo.getArmyRole() == 2 && member.getArmyRole() == 1) {
                    operationType = 0;
                    updateMemberRole(operationType, member.getUid(),
                            currentUser.getUserId());
                } else if (teamInfo.getArmyRole() == 2 && member.getArmyRole() == 0) {
                    operationType = 1;
                    updateMemberRole(operationType, member.getUid(),
                            currentUser.getUserId());
                }
                break;
            case R.id.team_kicked_btn1:
            case R.id.team_kicked_btn2:
                ArmyMember kickedMember = (ArmyMember) v.getTag();
                // Removal is allowed when the viewer's role is 2 or 1, and it is sent as armyRole
                // 3.
                if (teamInfo.getArmyRole() == 2 || teamInfo.getArmyRole() == 1) {
                    operationType = 3;
                    updateMemberRole(operationType, kickedMember.getUid(),
                            currentUser.getUserId());
                }
                break;
            case R.id.team_message_btn1:
            case R.id.team_message_btn2:
            case R.id.team_message_btn3:
                // Guests get the login dialog instead of chat. Other users open ChatActivity with
                // the member's uid, avatar, nickname and gender.
                if (Utils.isGuest()) {
                    Utils.showLoginDialog(TeamManagerActivity.this, mSsoHandler);
                } else {
                    ArmyMember armyMember = (ArmyMember) v.getTag();
                    Intent intent = new Intent(TeamManagerActivity.this,
                            ChatActivity.class);
                    intent.putExtra("fuid", armyMember.getUid());
                    intent.putExtra("favatar", armyMember.getAvatar());
                    intent.putExtra("fnickname", armyMember.getNickname());
                    intent.putExtra("f_gender", armyMember.getGender());
                    startActivity(intent);
                }
                break;
            case R.id.team_home_btn1:
            case R.id.team_home_btn2:
            case R.id.team_home_btn3:
                // Uses the same guest check. The card screen receives only the member's uid, as
                // id.
                if (Utils.isGuest()) {
                    Utils.showLoginDialog(TeamManagerActivity.this, mSsoHandler);
                } else {
                    ArmyMember armyMember = (ArmyMember) v.getTag();
                    Intent intent = new Intent(TeamManagerActivity.this,
                            CardActivity.class);
                    intent.putExtra("id", armyMember.getUid());
                    startActivity(intent);
                }
                break;
            case R.id.team_sendgift_btn1:
            case R.id.team_sendgift_btn4:
                ArmyMember armyMember = (ArmyMember) v.getTag();
                // Saved in fields because the reward dialog is built later, when
                // requestRewardList's reply arrives.
                targetName = armyMember.getNickname();
                targetUid = armyMember.getUid();
                requestRewardList();
                break;
            }
        }
    }
}
