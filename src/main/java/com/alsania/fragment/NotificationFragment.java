/*
 * Shows one list that merges system notices with chat conversations, newest first. System notices
 * come from server request 200035: the reply passes through handler to handleResponse, which
 * refills systemItems. Conversations are read from ChatDao one page at a time on a worker thread,
 * and applyLoadedItemsTask then appends them to chatItems on the UI thread. refreshList rebuilds
 * allItems from both lists for the adapter. offset, hasMore and pendingItems are shared by the
 * worker thread, the UI-thread task and NotificationReceiver, which resets paging whenever a
 * message or badge broadcast arrives.
 */
package com.alsania.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.ChatListAdapter;
import com.alsania.database.ChatDao;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.BadgeCounter;
import com.alsania.model.ChatMessageRecord;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.ui.notificationbox.DiscussNotificationAcitvity;
import com.alsania.ui.notificationbox.PariseNotificationActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.AppConstants;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.swipeview.SwipeMenu;
import com.alsania.view.swipeview.SwipeMenuCreator;
import com.alsania.view.swipeview.SwipeMenuItem;
import com.alsania.view.swipeview.SwipeMenuListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NotificationFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {
    /**
     * Backs the adapter and is rebuilt whole by refreshList. onDestroy sets it to null, which
     * turns later refreshList calls into no-ops.
     */
    private ArrayList<ChatMessageRecord> allItems = new ArrayList<ChatMessageRecord>();
    /**
     * Holds the "showselfMsg" list from the latest successful 200035 reply and is replaced whole
     * on each reply.
     */
    private ArrayList<ChatMessageRecord> systemItems = new ArrayList<ChatMessageRecord>();
    /**
     * Accumulates conversation pages from ChatDao. It is emptied when paging restarts at offset 0.
     */
    private ArrayList<ChatMessageRecord> chatItems = new ArrayList<ChatMessageRecord>();
    private FoxMessageDao cacheManager;
    private BaseActivity hostActivity;
    private ChatDao notificationDataManager;
    private LoginInfoStore appConfig;
    private UserInfo userInfo;
    private BadgeCounter notifyManager = BadgeCounter.getInstance();
    private Context context;
    private Button backButton;
    /**
     * Conversations per page. A page shorter than this ends paging.
     */
    private int pageSize = 20;
    /**
     * Cleared once a short page arrives and set again by NotificationReceiver. loadInBackground
     * and the scroll listener both check it before loading.
     */
    private boolean hasMore = true;
    private PullToRefreshView refreshView;
    private SwipeMenuListView listView;
    private LoadMoreFooter loadMoreFooterHelper;
    private ChatListAdapter adapter;
    //用于计算offset
    private int offset;
    private View footerView;

    @Override
    protected View createContentView() {
        return View.inflate(context, R.layout.notification_content, null);
    }

    /**
     * The system-notice request is queued here, so its reply reaches handleResponse through
     * handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = this.getBaseActivity();
        notificationDataManager = new ChatDao();
        context = NotificationFragment.this.getActivity();
        requestNotifications();
    }

    /**
     * Last scroll state reported to the list. onScroll loads more only while this is not idle.
     */
    private int scrollState;

    /**
     * Order matters here: the receiver is registered first, to match the unregister in onDestroy,
     * and the first page load starts only after the adapter and footer are in place.
     */
    @Override
    protected void initViews() {
        //注册广播接收器
        IntentFilter filter = new IntentFilter();
        // Each of these four actions makes NotificationReceiver recount the badge and reload
        // conversations from the first page.
        filter.addAction(AppConstants.notificationNumAction);
        filter.addAction("com.haixiu.receive_openfiremsg");
        filter.addAction("com.haixiu.send_openfiremsg_success");
        filter.addAction("com.haixiu.action_openfire_msg_sendfail");
        notificationReceiver = new NotificationReceiver();
        hostActivity.registerReceiver(notificationReceiver, filter);

        backButton = (Button) findView(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationFragment.this.getActivity().finish();
            }
        });
        TextView textView = (TextView) findView(R.id.tv_nav_title);
        textView.setText(getResources().getString(R.string.notification_box));
        userInfo = AppPrefs.getUserInfo(context);
        refreshView = (PullToRefreshView) findView(R.id.refresh_system_notification);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setIsSwipeSlide(true);
        listView = (SwipeMenuListView) findView(R.id.lv_system_notification);
        adapter = new ChatListAdapter(context, allItems, notificationDataManager);
        loadMoreFooterHelper = new LoadMoreFooter(hostActivity);
        footerView = loadMoreFooterHelper.createFooter();
        // The footer is added before the adapter is set, which older ListView versions require.
        listView.addFooterView(footerView);
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        context);
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(DensityUtils.dip2px(
                        hostActivity, 90));
                // set item title
                deleteItem.setTitleSize(18);
                // -1 as an ARGB int is 0xFFFFFFFF, opaque white.
                deleteItem.setTitleColor(-1);
                deleteItem.setTitle("删除");
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);

        // step 2. listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes allItems, the same list the adapter displays.
                final ChatMessageRecord chatMessageRecord = allItems.get(position);
                int chatType = chatMessageRecord.getFuid();
                switch (index) {
                    case 0:
                        // delete
                        if (chatType != 1000038 && chatType != 1000042 && chatType != 1000048) {
                            chatItems.remove(chatMessageRecord);
                            if (chatItems != null && chatItems.contains(chatMessageRecord)) {
                                chatItems.remove(chatMessageRecord);
                            }
                            notificationDataManager.deleteConversation(userInfo.getUserId(), chatType);
                            BadgeCounter.getInstance().setGiftCount(notificationDataManager.getUnreadTotal(userInfo.getUserId()));
                        }
                        if (systemItems != null && systemItems.contains(chatMessageRecord)) {
                            systemItems.remove(chatMessageRecord);
                        }
                        // Removed by position from the list that backs the adapter, then the view
                        // is refreshed.
                        allItems.remove(position);
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        });
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible index equals the last item index. For example, first
                // 10 + visible 11 - 1 = 20 and total 21 - 1 = 20. totalItemCount includes the
                // footer, so this fires once the footer comes into view.
                if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1
                        && hasMore)
                    loadInBackground(applyLoadedItemsTask);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
                scrollState = state;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer occupies index allItems.size(), so taps on it are ignored.
                if (position < allItems.size()) {
                    Intent intent = new Intent();
                    int chatType = allItems.get(position).getFuid();
                    // Fuid 1000038 clears the follow count and opens the discussion screen.
                    // 1000042 clears the chat count and opens the praise screen. 1000048 opens
                    // FindActivity with NotificationFollowFragment. Anything else opens a chat.
                    if (chatType == 1000038) {
                        notifyManager.setFollowCount(0);
                        intent.setClass(hostActivity, DiscussNotificationAcitvity.class);
                        startActivity(intent);
                    } else if (chatType == 1000042) {
                        notifyManager.setChatCount(0);
                        intent.setClass(hostActivity, PariseNotificationActivity.class);
                        intent.putExtra("id", userInfo.getUserId());
                        startActivity(intent);
                    } else if (chatType == 1000048) {
                        intent.setClass(hostActivity, FindActivity.class);
                        intent.putExtra("className", NotificationFollowFragment.class.getName());
                        intent.putExtra("title", "好友动态");
                        intent.putExtra("type", 2);
                        startActivity(intent);
                    } else {
                        intent.setClass(hostActivity, ChatActivity.class);
                        Bundle bundle = new Bundle();
                        if (position < allItems.size()) {
                            // This conversation's unread count is subtracted from the gift badge
                            // before the chat opens.
                            int unreadcount = notificationDataManager.getUnreadCount(AppPrefs.getUserInfo(view.getContext()).getUserId(), adapter.getMessage(position).getFuid());
                            notifyManager.setGiftCount(notifyManager.getGiftCount() - unreadcount);
                            bundle.putInt("fuid", chatType);
                            bundle.putString("favatar", allItems.get(position).getAvatar());
                            bundle.putInt("relation", allItems.get(position).getRelation());
                            bundle.putString("fnickname", allItems.get(position).getNickname());
                            bundle.putInt("f_gender", allItems.get(position).getGender());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                    // Badge listeners are notified. This fragment's own receiver also gets the
                    // broadcast, so the conversation list reloads from the first page.
                    hostActivity.sendBroadcast(new Intent(AppConstants.notificationNumAction));
                }
            }
        });
        // userInfo was already read during view setup, so the worker can use it.
        loadInBackground(applyLoadedItemsTask);
        cacheManager = FoxMessageDao.getInstance();
        userInfo = AppPrefs.getUserInfo(context);
        appConfig = LoginInfoStore.getInstance();
    }

    /**
     * At most one loader runs at a time; see loadInBackground.
     */
    Thread loadThread;

    // Loads the next page of conversations off the UI thread, then posts the task
    private void loadInBackground(final Runnable task) {
        // A call made while a load is still running is dropped, not queued.
        if (loadThread == null || !loadThread.isAlive()) {
            if (hasMore) {
                loadThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The page is left in pendingItems for the task posted to the UI thread.
                        // The offset used is whatever it is when the thread runs.
                        pendingItems = null;
                        pendingItems = notificationDataManager.getNewUserList(userInfo.getUserId(), offset, pageSize);
                        if (task != null) {
                            hostActivity.runOnUiThread(task);
                        }
                    }
                });
                loadThread.start();
            }
        }
    }

    /**
     * Queues request 200035 with no parameters through the host activity. The reply comes back on
     * handler.
     */
    private void requestNotifications() {
        HashMap<Object, Object> dic = new HashMap<Object, Object>();
        hostActivity.addTask(new ServiceRequest(200035, dic), context, handler);
    }

    /**
     * Also called from onResume, so system notices are fetched again each time the fragment
     * returns.
     */
    @Override
    public void onDataReady() {
        requestNotifications();
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        requestNotifications();
    }

    /**
     * Forwards each reply to handleResponse as (what, obj, arg1).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                int requestType = msg.what;
                handleResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * args[0] is the request type and args[1] the result map. The pull header is reset first, so
     * the spinner stops even on a null or failed reply. For 200035, only status 0 changes the
     * list.
     */
    public void handleResponse(Object... args) {
        refreshView.resetHeader();
        int requestType = (Integer) args[0];
        HashMap<String, Object> result = (HashMap<String, Object>) args[1];
        if (result != null) {
            int ret = (Integer) result.get(ApiEndpoints.statusCodeKey);
            String message = (String) result.get(ApiEndpoints.messageKey);
            switch (requestType) {
                case 200035:
                    if (ret == 0) {
                        ArrayList<ChatMessageRecord> list = (ArrayList<ChatMessageRecord>) result.get("showselfMsg");
                        // The list is cleared before adding, so a missing list empties the system
                        // entries.
                        systemItems.clear();
                        if (list != null) {
                            systemItems.addAll(list);
                        }
                        refreshList();
                    }
            }
        }
    }

    /**
     * Unregisters the receiver from initViews. Nulling allItems stops a page that lands after
     * destruction from being shown.
     */
    @Override
    public void onDestroy() {
        if (notificationReceiver != null) {
            hostActivity.unregisterReceiver(notificationReceiver);
        }
        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }
        super.onDestroy();
    }

    /**
     * Recounts the gift badge from the database and broadcasts it, which also reloads
     * conversations through the receiver, then asks the server for system notices again.
     */
    @Override
    public void onResume() {
        super.onResume();
        notifyManager.setGiftCount(notificationDataManager.getUnreadTotal(userInfo.getUserId()));
        hostActivity.sendBroadcast(new Intent(AppConstants.notificationNumAction));
        onDataReady();
    }

    private NotificationReceiver notificationReceiver;

    /**
     * Any registered action restarts conversation paging from offset 0 with hasMore set.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            BadgeCounter.getInstance().setGiftCount(notificationDataManager.getUnreadTotal(userInfo.getUserId()));
            chatItems.clear();
            offset = 0;
            hasMore = true;
            loadInBackground(applyLoadedItemsTask);
        }
    }

    /**
     * Runs on the UI thread after a worker load. With pageSize 20, a page of 20 moves offset to 20
     * and keeps hasMore. A page of 7 clears hasMore and leaves offset unchanged.
     */
    private Runnable applyLoadedItemsTask = new Runnable() {
        @Override
        public void run() {
            // read once: a load started meanwhile nulls pendingItems from its own thread
            List<ChatMessageRecord> items = pendingItems;
            if (items != null) {
                // Offset 0 marks the first page after a reset, so earlier pages are discarded
                // before this one is appended.
                if (offset == 0) {
                    chatItems.clear();
                }
                if (items.size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                    offset += pageSize;
                }
                chatItems.addAll(items);
                // The returned list is emptied after copying, and pendingItems is released so the
                // same page is not applied twice.
                items.clear();
                pendingItems = null;
                refreshList();
            }
        }

    };

    /**
     * Rebuilds the displayed list from both sources and sorts it, so deletions and reloads in
     * either source show up together.
     */
    protected void refreshList() {
        if (allItems == null) {
            return;
        }
        allItems.clear();
        allItems.addAll(systemItems);
        allItems.addAll(chatItems);
        Collections.sort(allItems, new TimeComparator());
        adapter.setMessages(allItems);
    }

    List<ChatMessageRecord> pendingItems;

    /**
     * Orders records by descending getTime. For times 5 and 9, compare(5, 9) returns 1, so 9 comes
     * first.
     */
    public class TimeComparator implements Comparator {

        public int compareTime(ChatMessageRecord record1, ChatMessageRecord record2) {
            return record2.getTime() > record1.getTime() ? 1 : (record2.getTime() < record1.getTime() ? -1 : 0);
        }

        @Override
        public int compare(Object object1, Object object2) {
            return compareTime((ChatMessageRecord) object1, (ChatMessageRecord) object2);
        }
    }
}
