/*
 * Lists the signed-in user's chat conversations from the local ChatDao in pages of pageSize rows.
 * Each page is read on a worker thread and merged into chatList on the UI thread by
 * loadCompleteTask. A pull-to-refresh sends request 10090; the persons in its reply are stored
 * through saveTemporary, and the list is then reloaded from offset zero. Three broadcast actions
 * registered in onCreate, and onRestart, run the same recount-and-reload sequence against the
 * BadgeCounter. Tapping an entry opens ChatActivity for that partner, while long-pressing one or
 * pressing the delete-all layout opens a bottom dialog and then a confirmation before rows are
 * deleted.
 */
package com.alsania.ui.notificationbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.model.UserInfo;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.BadgeCounter;
import com.alsania.model.MoneyRecord;
import com.alsania.database.ChatDao;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.BaseDialog;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatMenuActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {
    private ListView listView;
    private ChatListAdapter adapter;
    private List<ChatMessageRecord> chatList;
    /**
     * Last persons list from a successful 10090 reply; it is kept only until onDestroy clears it.
     */
    private List<MoneyRecord> persons;
    private UserInfo currentUser;
    private LoadMoreFooter loadMoreFooter;
    private View footerView;
    private Button backButton;
    private LinearLayout deleteAllLayout;
    ChatRefreshReceiver refreshReceiver;
    private PullToRefreshView refreshView;
    private ChatDao chatDb;
    /**
     * Rows requested per database read; a page shorter than this marks the end of the list.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * Latest scroll state from onScrollStateChanged; onScroll only loads more while it is not 0,
     * the idle state.
     */
    private int scrollState;
    /**
     * Row offset of the next database read: 0 for a fresh load, advanced by pageSize only after a
     * full page.
     */
    private int pageOffset;
    /**
     * Page handed from the worker to loadCompleteTask; it is set on the UI thread just before the
     * task runs, and the task nulls it.
     */
    List<ChatMessageRecord> pageBuffer;
    /**
     * The current read; resetting it to null makes a still-running older read fail the identity
     * check in loadPage, so its rows are dropped.
     */
    Thread loadThread;
    /**
     * Merges pageBuffer into chatList. Example: at offset 0 a page of 20 replaces the list, moves
     * pageOffset to 20 and keeps hasMore true; a following page of 7 is appended, hasMore becomes
     * false and pageOffset stays at 20.
     */
    private Runnable loadCompleteTask = new Runnable() {

        @Override
        public void run() {
            // chatList is null after onDestroy, so a read that finishes after the activity is
            // destroyed changes nothing.
            if (pageBuffer != null && chatList != null) {
                // An offset of 0 means a fresh load, so the page replaces the list rather than
                // extending it.
                if (pageOffset == 0) {
                    chatList.clear();
                }
                if (pageBuffer.size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    // The offset moves only after a full page; after a short page hasMore is
                    // false, and loadPage refuses further reads until a reset.
                    pageOffset = pageOffset + pageSize;
                }
                chatList.addAll(pageBuffer);
                pageBuffer.clear();
                pageBuffer = null;
                // The adapter is given the merged list after every page so it redraws.
                adapter.setMessages(chatList);

            }
        }
    };

    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_main);
        chatList = new ArrayList<ChatMessageRecord>();
        chatDb = new ChatDao();

        // Each of these actions resets and reloads the list through ChatRefreshReceiver; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.haixiu.receive_openfiremsg");
        filter.addAction("com.haixiu.send_openfiremsg_success");
        filter.addAction("com.haixiu.action_openfire_msg_sendfail");
        refreshReceiver = new ChatRefreshReceiver();
        this.registerReceiver(refreshReceiver, filter);
        // currentUser supplies the user id for every database read and badge recount in this
        // activity.
        currentUser = AppPrefs.getUserInfo(getApplicationContext());
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_system_notification);
        refreshView.setOnHeaderRefreshListener(this);
        backButton = (Button) findViewById(R.id.btn_board_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatMenuActivity.this.finish();
            }
        });
        // This layout is the delete-all control: mode 2, with zero ids and position, takes the
        // clear-all branch of DeleteChatClickListener.
        deleteAllLayout = (LinearLayout) findViewById(R.id.sex_btn);
        deleteAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(getString(R.string.delete_all_chat), 0, 0, 0, 2);
            }
        });
        listView = (ListView) findViewById(R.id.lv_system_notification);
        adapter = new ChatListAdapter(this, chatList, chatDb);
        loadMoreFooter = new LoadMoreFooter(this);
        footerView = loadMoreFooter.createFooter();
        // The footer is added before setAdapter and counts in totalItemCount and in click
        // positions, which is why positions at or past chatList.size() are ignored below.
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example of the end test: with first visible 15, 5 visible and 20 items including
                // the footer, 15+5-1 equals 19, so the next page is requested; loadPage itself
                // drops the call if a read is running.
                if (scrollState != 0) {
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        if (hasMore) {
                            loadPage(loadCompleteTask);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ChatMenuActivity.this.scrollState = scrollState;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(ChatMenuActivity.this, ChatActivity.class);
                Bundle bundle = new Bundle();
                if (position < chatList.size()) {
                    // The partner's unread count is read before opening the chat and subtracted
                    // from the badge total, then notificationNumAction is broadcast so badge
                    // displays can update.
                    int delCounter = chatDb.getUnreadCount(AppPrefs.getUserInfo(view.getContext()).getUserId(), adapter.getMessage(position).getFuid());
                    BadgeCounter bc = BadgeCounter.getInstance();
                    bc.setGiftCount(bc.getGiftCount() - delCounter);
                    sendBroadcast(new Intent(AppConstants.notificationNumAction));
                    // These extras carry the partner's id, avatar, relation, nickname and gender
                    // to ChatActivity.
                    bundle.putInt("fuid", chatList.get(position).getFuid());
                    bundle.putString("favatar", chatList.get(position).getAvatar());
                    bundle.putInt("relation", chatList.get(position).getRelation());
                    bundle.putString("fnickname", chatList.get(position).getNickname());
                    bundle.putInt("f_gender", chatList.get(position).getGender());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view sits past the last chat entry
                if (position >= chatList.size()) {
                    return false;
                }
                // The dialog text wraps the partner's nickname in two string resources; mode 1
                // deletes only the conversation between the current user and this partner.
                String msg = getString(R.string.delete_user_chat_alert1) + chatList.get(position).getNickname() + getString(R.string.delete_user_chat_alert2);
                showDeleteDialog(msg, currentUser.getUserId(), chatList.get(position).getFuid(), position, 1);
                return true;
            }
        });
        // Starts the header refresh at launch; the listener registered for it is this activity's
        // onRefresh.
        refreshView.startRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering matches the registration in onCreate; chatList is nulled afterwards, and
        // loadCompleteTask checks for that.
        unregisterReceiver(refreshReceiver);
        if (chatList != null) {
            this.chatList.clear();
            chatList = null;
        }
        if (persons != null) {
            this.persons.clear();
            persons = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return to this screen the badge total is recounted from unread rows in the database,
        // then the list reloads from the first page.
        BadgeCounter.getInstance().setGiftCount(chatDb.getUnreadTotal(currentUser.getUserId()));
        chatList.clear();
        pageOffset = 0;
        hasMore = true;
        // Clearing loadThread lets loadPage start at once even if an older read is still running;
        // that read's result is discarded.
        loadThread = null;
        loadPage(loadCompleteTask);
    }

    /**
     * Runs on any of the three registered actions and performs the same recount and reset as
     * onRestart.
     */
    public class ChatRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            BadgeCounter.getInstance().setGiftCount(chatDb.getUnreadTotal(currentUser.getUserId()));
            chatList.clear();
            pageOffset = 0;
            hasMore = true;
            loadThread = null;
            loadPage(loadCompleteTask);
        }
    }

    private void loadPersons() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Request key 10090 with an empty parameter map; the reply arrives in refresh.
        addTask(new ServiceRequest(10090, params), this);
    }

    // Reads the next page from the local database off the UI thread
    private void loadPage(final Runnable callback) {
        // Only one read is current at a time. A scroll event that arrives while it is running is
        // dropped rather than queued; a reset detaches it, so its result is ignored.
        if (loadThread != null && loadThread.isAlive()) return;
        if (!hasMore) return;
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The worker's page is handed to pageBuffer on the UI thread, and loadCompleteTask
                // reads it and then sets it to null.
                final Thread self = Thread.currentThread();
                // pageOffset and pageSize are read on the worker when it runs, after the reset
                // that scheduled it.
                final List<ChatMessageRecord> page = chatDb.getNewUserList(currentUser.getUserId(), pageOffset, pageSize);
                if (callback != null)
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (self != loadThread) return;
                            pageBuffer = page;
                            callback.run();
                        }
                    });
            }
        });
        loadThread.start();
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        loadPersons();
    }

    @Override
    public void refresh(Object... params) {
        // params[0] is the request key and params[1] the reply map; when the map is null nothing
        // is reloaded.
        RequestDispatcher.unregisterActivity(this);
        refreshView.resetHeader();
        Integer key = (Integer) params[0];
        HashMap<String, Object> content = (HashMap<String, Object>) params[1];
        if (content != null) {
            int statusCode = (Integer) content.get(ApiEndpoints.statusCodeKey);
            String message = (String) content.get(ApiEndpoints.messageKey);
            switch (key) {
                case 10090:
                    if (statusCode == 0) {
                        persons = (List<MoneyRecord>) content.get("persons");
                        if (persons != null) {

                            // Temporary rows are cleared before the new persons are saved under
                            // the current user's id, so the table holds only the latest reply.
                            chatDb.clearTemporary();
                            chatDb.saveTemporary(persons, currentUser.getUserId());
                        }
                    } else {
                        Utils.showToast(this, message);
                    }
                    // The reload runs whether or not the request succeeded, so a failed request
                    // still refreshes the list from the local database.
                    chatList.clear();
                    pageOffset = 0;
                    hasMore = true;
                    loadThread = null;
                    loadPage(loadCompleteTask);
                    break;
            }
        }
    }

    /**
     * Reuses the sex_selecte_dialog layout: the two choice buttons are hidden, and bt_all becomes
     * the action button labelled with msg.
     */
    private void showDeleteDialog(String msg, int sendId, int receiveId, int position, int deleteMode) {
        BaseDialog mBaseDialog = new BaseDialog();
        DeleteChatClickListener clickListener = new DeleteChatClickListener(mBaseDialog, sendId, receiveId, position, deleteMode);
        View view = View.inflate(ChatMenuActivity.this, R.layout.sex_selecte_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.handle);
        view.findViewById(R.id.bt_men).setVisibility(View.GONE);
        view.findViewById(R.id.bt_women).setVisibility(View.GONE);
        Button btn_all = ((Button) view.findViewById(R.id.bt_all));
        btn_all.setText(msg);
        btn_all.setTextSize(18);
        btn_all.setOnClickListener(clickListener);
        // Both buttons share one listener, and every click ends by cancelling the bottom dialog.
        view.findViewById(R.id.bt_cancle).setOnClickListener(clickListener);
        mBaseDialog.showDialog(ChatMenuActivity.this, view, 1.0f, Gravity.BOTTOM);
    }

    // deleteMode 1 removes a single conversation, anything else clears all of them
    private class DeleteChatClickListener implements View.OnClickListener {
        private BaseDialog popup;
        private int sendId;
        private int receiveId;
        private int position;
        private int deleteMode;

        public DeleteChatClickListener(BaseDialog popup, int sendId, int receiveId, int position, int deleteMode) {
            this.popup = popup;
            this.sendId = sendId;
            this.receiveId = receiveId;
            this.position = position;
            this.deleteMode = deleteMode;
        }

        @Override
        public void onClick(View v) {
            // Only bt_all opens the confirmation; the cancel button falls through to popup.cancel.
            switch (v.getId()) {
                case R.id.bt_all:
                    // The confirmation text is the delete_user_chat_alert3 prefix, followed by the
                    // action button's label and a full-width question mark.
                    new AlertDialog.Builder(ChatMenuActivity.this).setMessage(getString(R.string.delete_user_chat_alert3) + ((Button) v).getText() + "？").setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (deleteMode == 1) {
                                // Mode 1 deletes the database rows for the sender and receiver
                                // pair and removes the list entry at the position captured at
                                // long-press.
                                chatDb.deleteConversation(sendId, receiveId);
                                chatList.remove(position);
                                adapter.setMessages(chatList);
                            } else {
                                chatDb.clearAll();
                                chatList.clear();
                                adapter.setMessages(chatList);
                            }
                            // After either deletion the badge total is recomputed from the
                            // database rather than adjusted.
                            BadgeCounter.getInstance().setGiftCount(chatDb.getUnreadTotal(currentUser.getUserId()));
                            dialog.cancel();
                        }
                    }).setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show();
                    break;
            }
            popup.cancel();
        }
    }
}
