/*
 * Shows a family's member list with pull-to-refresh and paging on scroll, and lets the user act on
 * a member. A tap normally opens a bottom menu; when category is 1, a tap instead asks to confirm
 * a transfer. loadMembers sends request 10102 and sendMemberAction sends request 10103, both
 * through addTask. Both responses come back to refresh, which clears the shared loading flag,
 * updates the list or reacts to the action, and then replays any pull that arrived while busy.
 * onCreate must read the extras and create menuListener before init runs, because init attaches
 * that listener and starts the first refresh.
 */
package com.alsania.ui.family;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.FamilyMemberAdapter;
import com.alsania.model.PersonInfo;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FamilyMemberActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

    /**
     * Offset of the next page; it grows by the number of rows each page returns and goes back to 0
     * on a pull.
     */
    private int startIndex;
    /**
     * Number of rows asked for per page, and also the end-of-list threshold: a page shorter than
     * 32 rows sets hasMore to false.
     */
    private int pageSize = 32;
    private boolean hasMore = true;
    /**
     * Set while a 10102 or 10103 request is out and cleared at the top of refresh; loadMembers and
     * sendMemberAction both do nothing while it is set.
     */
    private boolean loading;
    /**
     * Records a pull made while loading, so that refresh can run onRefresh once the response has
     * been applied.
     */
    private boolean refreshPending;

    private PullToRefreshView refreshView;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;
    private ListView memberList;
    private List<PersonInfo> members = new ArrayList<PersonInfo>();
    private FamilyMemberAdapter memberAdapter;

    /**
     * Last scroll state reported by the list; paging on scroll fires only while this is not idle.
     */
    private int scrollState;

    private int familyId;
    /**
     * Caller's role, taken from the my_class field of each 10102 response. It is 0 until the first
     * page arrives, which leaves only the card and chat buttons for other members.
     */
    private int myRole;
    private UserInfo userInfo;
    /**
     * Read from the category extra. A value of 1 turns a member tap into a transfer confirmation
     * and makes a successful action close the screen.
     */
    private int category;
    private Dialog contextDialog;
    private ContextMenuListener menuListener;
    /**
     * Member last passed to showMemberMenu. The menu buttons and sendMemberAction read it, so it
     * must be set before the dialog or confirmation is shown.
     */
    private PersonInfo selectedMember;

    Button btnViewCard;
    Button btnChat;
    Button btnRemove;
    Button btnUpgrade;
    Button btnDrop;
    Button btnTransfer;
    Button btnCancel;

    /**
     * Click handler shared by the back button and every button of the member menu. Each menu
     * action first dismisses the dialog, then opens a screen or asks for confirmation about
     * selectedMember.
     */
    private class ContextMenuListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    finish();
                    break;
                case R.id.btn_one: {
                    contextDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(),
                            CardActivity.class);
                    intent.putExtra("id", selectedMember.getRoomId());
                    startActivity(intent);
                    break;
                }
                case R.id.btn_two: {
                    contextDialog.dismiss();
                    Intent intent = new Intent(getApplicationContext(),
                            ChatActivity.class);
                    intent.putExtra("fuid", selectedMember.getRoomId());
                    intent.putExtra("favatar", selectedMember.getRoomCover());
                    intent.putExtra("fnickname", selectedMember.getRoomName());
                    intent.putExtra("f_gender", selectedMember.getOnlineCount());

                    startActivity(intent);
                    break;
                }
                case R.id.btn_three: {
                    contextDialog.dismiss();
                    // Kick, upgrade and drop each build their confirmation from family_sure_alert,
                    // the member's name and an action suffix. The chosen REQUEST_TYPE becomes the
                    // type field of request 10103.
                    String info = getString(R.string.family_sure_alert)
                            + selectedMember.getRoomName()
                            + getString(R.string.family_out);
                    confirmAction(info, REQUEST_TYPE_KICK_OUT);
                    break;
                }
                case R.id.btn_four: {
                    contextDialog.dismiss();
                    String info = getString(R.string.family_sure_alert)
                            + selectedMember.getRoomName()
                            + getString(R.string.family_upgrad);
                    confirmAction(info, REQUEST_TYPE_UPGRADE);
                    break;
                }
                case R.id.btn_five: {
                    contextDialog.dismiss();
                    String info = getString(R.string.family_sure_alert)
                            + selectedMember.getRoomName()
                            + getString(R.string.family_drop);
                    confirmAction(info, REQUEST_TYPE_DROP);
                    break;
                }
                case R.id.btn_six: {
                    contextDialog.dismiss();
                    String info = getString(R.string.family_transfer_alert)
                            + selectedMember.getRoomName();
                    confirmAction(info, REQUEST_TYPE_TRANSFER);
                    break;
                }
                case R.id.btn_cancle:
                    contextDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sets footer state 2 once hasMore is false and 0 otherwise, then notifies the adapter; this
     * is how changes that refresh makes to members reach the screen.
     */
    private void updateFooterState() {
        if (hasMore) {
            loadMoreFooter.setState(0);
        } else {
            loadMoreFooter.setState(2);
        }
        memberAdapter.notifyDataSetChanged();

    }

    /**
     * Sends request 10103 with the action type, family_id and the selected member's getRoomId() as
     * fuid, and shows a progress dialog that refresh dismisses. If loading is already set, for
     * example by a page request still out, the confirmed action is not sent and nothing is shown.
     */
    private void sendMemberAction(int type) {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("type", type);
            map.put("family_id", familyId);
            map.put("fuid", selectedMember.getRoomId());
            addTask(new ServiceRequest(10103, map),
                    this);
            Utils.showProgressDialog(this);
        }
    }

    private void showMessageDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setPositiveButton(R.string.positive, null).show();
    }

    /**
     * Asks before any member action; only the positive button calls sendMemberAction, and the
     * negative button just closes the dialog.
     */
    private void confirmAction(String message, final int type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder
                .setMessage(message)
                .setPositiveButton(R.string.positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                sendMemberAction(type);
                            }
                        }).setNegativeButton(R.string.negative, null).show();

    }

    /**
     * Requests the next page from startIndex, unless a request is out or the last page has already
     * been seen, so repeated scroll events send at most one request. The footer gets state 0 for
     * the first page and 1 for later ones.
     */
    private void loadMembers() {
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
            addTask(new ServiceRequest(10102, map),
                    this);
        }
    }


    private static final int REQUEST_TYPE_UPGRADE = 1;// 升级
    private static final int REQUEST_TYPE_DROP = 2;// 降级
    private static final int REQUEST_TYPE_TRANSFER = 3;// 转让
    private static final int REQUEST_TYPE_KICK_OUT = 4;// 踢出

    /**
     * Entry point for a member tap. With category 1 the menu is skipped: another member gets a
     * transfer confirmation, while the user's own row only shows an alert. Otherwise the bottom
     * menu opens, with its buttons chosen from myRole and the member's level.
     */
    public void showMemberMenu(PersonInfo member) {
        selectedMember = member;
        if (category == 1) {
            if (selectedMember.getRoomId() != userInfo.getUserId()) {
                confirmAction(getString(R.string.family_transfer_alert)
                        + selectedMember.getRoomName() + "?", REQUEST_TYPE_TRANSFER);
            } else {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.family_transfer_alert1)
                        .setNegativeButton(R.string.positive, null).show();
            }
        } else {
            // The dialog and its buttons are built once and then reused. Visibility is set again
            // on every call below because the same buttons serve every member.
            if (contextDialog == null) {
                contextDialog = new Dialog(this, R.style.dialog);
                View view = View.inflate(this,
                        R.layout.family_member_context_dialog, null);

                btnViewCard = (Button) view.findViewById(R.id.btn_one);
                btnChat = (Button) view.findViewById(R.id.btn_two);
                btnRemove = (Button) view.findViewById(R.id.btn_three);
                btnUpgrade = (Button) view.findViewById(R.id.btn_four);
                btnDrop = (Button) view.findViewById(R.id.btn_five);
                btnTransfer = (Button) view.findViewById(R.id.btn_six);
                btnCancel = (Button) view.findViewById(R.id.btn_cancle);

                // set listener
                btnViewCard.setOnClickListener(menuListener);
                btnChat.setOnClickListener(menuListener);
                btnRemove.setOnClickListener(menuListener);
                btnUpgrade.setOnClickListener(menuListener);
                btnDrop.setOnClickListener(menuListener);
                btnTransfer.setOnClickListener(menuListener);
                btnCancel.setOnClickListener(menuListener);

                // set attribute
                contextDialog.setContentView(view);
                // -1 and -2 are the layout values for match-parent width and wrap-content height,
                // so the dialog spans the screen width at the bottom.
                contextDialog.getWindow().setLayout(-1, -2);
                contextDialog.getWindow().setGravity(Gravity.BOTTOM);
                contextDialog.getWindow().setWindowAnimations(
                        R.style.animationStyle);
                contextDialog.setCanceledOnTouchOutside(true);
            }
            // The own-row check compares the current user's id with the member's getRoomId(). It
            // takes priority over any role and leaves only the card button.
            if (userInfo.getUserId() == member.getRoomId()) {
                // 1.是自己
                btnViewCard.setVisibility(View.VISIBLE);
                btnChat.setVisibility(View.GONE);
                btnRemove.setVisibility(View.GONE);
                btnUpgrade.setVisibility(View.GONE);
                btnDrop.setVisibility(View.GONE);
                btnTransfer.setVisibility(View.GONE);

            } else {
                // myRole comes from the last member page. The branches below pick which actions
                // the caller may take on another member, using the level of the tapped member.
                if (myRole == 0) {
                    // 家族成员，显示卡片，聊天
                    btnViewCard.setVisibility(View.VISIBLE);
                    btnChat.setVisibility(View.VISIBLE);
                    btnRemove.setVisibility(View.GONE);
                    btnUpgrade.setVisibility(View.GONE);
                    btnDrop.setVisibility(View.GONE);
                    btnTransfer.setVisibility(View.GONE);
                } else if (myRole == 2) {
                    // 族长
                    if (member.getLevel() == 1) {
                        // 副族长
                        btnViewCard.setVisibility(View.VISIBLE);
                        // A level 1 member can be removed, dropped or handed the family, but not
                        // upgraded.
                        btnChat.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.VISIBLE);
                        btnDrop.setVisibility(View.VISIBLE);
                        btnTransfer.setVisibility(View.VISIBLE);
                        btnUpgrade.setVisibility(View.GONE);
                    } else {
                        // 普通成员
                        btnViewCard.setVisibility(View.VISIBLE);
                        // A member at any other level can be upgraded, removed or handed the
                        // family, but not dropped.
                        btnChat.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.VISIBLE);
                        btnUpgrade.setVisibility(View.VISIBLE);
                        btnTransfer.setVisibility(View.VISIBLE);
                        btnDrop.setVisibility(View.GONE);
                    }
                } else if (myRole == 1) {
                    // 副族长
                    if (member.getLevel() == 0) {
                        // 普通成员
                        btnViewCard.setVisibility(View.VISIBLE);
                        // A caller with role 1 may only remove level 0 members; members at higher
                        // levels get card and chat only.
                        btnChat.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.VISIBLE);
                        btnUpgrade.setVisibility(View.GONE);
                        btnDrop.setVisibility(View.GONE);
                        btnTransfer.setVisibility(View.GONE);
                    } else {
                        // 族长或副族长
                        btnViewCard.setVisibility(View.VISIBLE);
                        btnChat.setVisibility(View.VISIBLE);
                        btnRemove.setVisibility(View.GONE);
                        btnUpgrade.setVisibility(View.GONE);
                        btnDrop.setVisibility(View.GONE);
                        btnTransfer.setVisibility(View.GONE);
                    }
                }
            }
            contextDialog.show();
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // A pull restarts at offset 0; the old rows stay until the first page arrives and replaces
        // them. A pull while a request is out runs once its response has been handled.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Clearing the flag here also consumes a pull replayed from refresh, so that pull runs
        // only once.
        refreshPending = false;
        startIndex = 0;
        hasMore = true;
        loadMembers();
    }

    /**
     * Wires up the title, back button, pull header, list footer, adapter and scroll paging, then
     * calls startRefresh for the first page. menuListener must already exist when this runs.
     */
    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.family_users);

        Button back = (Button) findViewById(R.id.btn_nav_left);
        back.setOnClickListener(menuListener);

        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);

        memberList = (ListView) findViewById(R.id.lv_family_member);
        loadMoreFooter = new LoadMoreFooter(this);
        footerView = loadMoreFooter.createFooter();
        // The footer is added before setAdapter and counts as a list row, so both the positions
        // after the last member and totalItemCount include it.
        memberList.addFooterView(footerView);
        memberAdapter = new FamilyMemberAdapter(this, members);
        memberList.setAdapter(memberAdapter);

        memberList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FamilyMemberActivity.this.scrollState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last visible row is the last row, and only during a
                // scroll. Example: 32 members plus the footer give a totalItemCount of 33. With
                // firstVisibleItem 25 and 8 rows visible, 25 + 8 - 1 = 32 = 33 - 1, so loadMembers
                // runs.
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        loadMembers();
                    }
                }
            }
        });

        refreshView.startRefresh();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_member);
        // family_id defaults to 0 when the extra is missing, and that value is sent as is.
        familyId = getIntent().getIntExtra("family_id", 0);
        menuListener = new ContextMenuListener();
        userInfo = AppPrefs.getUserInfo(getApplicationContext());

        category = getIntent().getIntExtra("category", 0);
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
     * Callback for both requests: params[0] is the request id as an Integer and params[1] is the
     * response map or null. The shared cleanup runs first, so even a failed or empty response
     * clears loading, the pull header and the progress dialog.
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
            // Status and message are read with the ApiEndpoints keys; status 0 is treated as
            // success below.
            int status = ((Integer) hashMap.get(ApiEndpoints.statusCodeKey)).intValue();
            String statusContentString = (String) hashMap.get(ApiEndpoints.messageKey);

            switch (reqeustId) {
                case 10102:
                    if (status == 0) {
                        // The role is updated from every page, so the menu follows the latest
                        // server answer.
                        myRole = (Integer) hashMap.get("my_class");
                        List<PersonInfo> list = (List<PersonInfo>) hashMap
                                .get("members");
                        // Rows are replaced only when the first page has data; an empty first page
                        // keeps the old rows and only sets hasMore to false. Example: pages of 32
                        // and then 10 leave startIndex at 42 and hasMore false.
                        if (list != null && list.size() > 0) {
                            if (startIndex == 0) {
                                members.clear();
                            }
                            members.addAll(list);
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
                    // This also runs on failure, so the footer leaves its loading state either
                    // way.
                    updateFooterState();

                    break;
                case 10103:
                    if (status == 0) {
                        // After a successful action with category 1 the screen closes. Otherwise
                        // the list reloads from the first page through startRefresh and the server
                        // message is shown.
                        if (category == 1) {
                            finish();
                        } else {
                            refreshView.startRefresh();
                            Utils.showToast(getApplicationContext(),
                                    statusContentString);
                        }
                    } else {
                        if (status != -100
                                && status < -2019 && status > -2001) {
                            Utils.showToast(getApplicationContext(),
                                    statusContentString);
                        } else {
                            showMessageDialog(statusContentString);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // A pull made during the request now runs, after this response has been applied.
        if (refreshPending) {
            onRefresh(refreshView);
        }
    }
}
