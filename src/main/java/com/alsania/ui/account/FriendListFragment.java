/*
 * Pages through the friends of the user given by the "fuid" argument, showing them in a
 * pull-to-refresh list with a load-more footer. A header refresh or a scroll to the end calls
 * loadFriends, which queues command 10015 through the host activity with this fragment's handler.
 * Each result comes back through the handler to handleResult. That method appends the page and
 * moves startIndex on, then updateFooter sets the footer from hasMore and refreshes the adapter.
 * The loading flag allows one page request at a time, and a refresh asked for meanwhile waits in
 * refreshPending. sendAction and sendActionAt queue command 10052, which on success marks one row.
 */
package com.alsania.ui.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.hailang.ui.R;
import com.alsania.adapter.FriendListAdapter;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendListFragment extends Fragment implements PullToRefreshView.HeaderRefreshListener{

    private BaseActivity host;
    /**
     * Built in the constructor so onCreateView can post the first refresh on it. It is set to null
     * in onDestroy, after which handleMessage ignores every message.
     */
    public Handler handler;
    private PullToRefreshView refreshView;
    private ListView listView;
    private FriendListAdapter adapter;
    private List<UserProfile> friends = new ArrayList<UserProfile>();
    /**
     * Offset of the next page; it equals the number of friends loaded since the last refresh.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set to false by a page shorter than pageSize, or by a success that carries no friends list.
     * Only onRefresh sets it back to true.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean refreshPending = false;
    private int scrollState;
    private LoadMoreFooter loadMoreView;
    private View footer;
    /**
     * The row that a 10052 result updates. Only sendActionAt sets it, so a sendAction result
     * applies to the last recorded row, or to row 0 if none was recorded.
     */
    private int position;
    /**
     * 要显示的用户Id
     */
    private int userId;

    public FriendListFragment() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (handler != null) {
                    switch (msg.what) {
                        // what 1 comes from handleResult after a page is added. Every other value
                        // is a command id, with its result map in obj.
                        case 1:
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            handleResult(msg.what, msg.obj,msg.arg1);
                            break;
                    }
                }

            }

        };
    }

    public static FriendListFragment newInstance(int fuid) {

        FriendListFragment fragment = new FriendListFragment();
        Bundle args = new Bundle();
        args.putInt("fuid", fuid);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * handleResult ends here for every result that is not deferred. The footer therefore ends at
     * state 0 or 2, replacing the loading state 1 even on an error status, where hasMore keeps its
     * old value.
     */
    private void updateFooter() {
        if (hasMore) {
            loadMoreView.setState(0);
        } else {
           loadMoreView.setState(2);
        }
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    private void handleResult(int cmd, Object obj, int id) {
        // These run for every result, so loading is released and the header reset even on an error
        // status or a null result, unless a waiting refresh starts in its place.
        loading = false;
        if (cmd == 10015 && refreshPending) {
            // The page that was loading is dropped and the waiting refresh runs instead.
            refreshPending = false;
            onRefresh(refreshView);
            return;
        }
        refreshView.resetHeader();
        RequestDispatcher.unregisterActivity(host);
        switch (cmd) {
            case 10015:
                HashMap<String, Object> LHttpEvent = (HashMap<String, Object>) obj;
            	if(LHttpEvent != null) {
	                int lRet = (Integer) LHttpEvent.get(ApiEndpoints.statusCodeKey);
	                String lMsg = (String) LHttpEvent.get(ApiEndpoints.messageKey);
	                if (lRet == ApiEndpoints.successCode) {
	                    // startIndex is 0 only for the first page after a refresh, so old rows are
	                    // cleared only then, and only on a success status.
	                    if (startIndex == 0) {
	                        friends.clear();
	                    }
	                    List<UserProfile> lfriends = (List<UserProfile>) LHttpEvent
	                            .get("friends");
	                    if (lfriends != null) {
	                        friends.addAll(lfriends);
	                        // With pageSize 20, pages of 20 and then 12 friends leave startIndex
	                        // at 32 and hasMore false, so further scrolls request nothing.
	                        if (lfriends.size() < pageSize) {
	                            loadMoreView.setState(2);
	                            hasMore = false;
	                        } else {
	                            loadMoreView.setState(0);
	                            hasMore = true;
	                        }
	                        startIndex += lfriends.size();
	                        // This posted what-1 message notifies the adapter once more, after
	                        // updateFooter's direct call.
	                        if (handler != null) {
	                            Message msg = new Message();
	                            msg.what = 1;
	                            handler.sendMessage(msg);
	                        }
	                    } else {
	                        loadMoreView.setState(2);
	                        hasMore = false;
	                    }
	                } else {
	                    Utils.showToast(host, lMsg);
	                }
	                          	
            	}
                break;
            case 10052:
            	LHttpEvent = (HashMap<String, Object>) obj;
            	if(LHttpEvent != null) {
                    int lRet = (Integer) LHttpEvent.get(ApiEndpoints.statusCodeKey);
                    // Status -770 is handled like success here: the row at position gets relation
                    // 3. The server message is shown in every case.
                    if (lRet == ApiEndpoints.successCode || lRet == -770) {
                    	friends.get(position).setRelation(3);
                    	adapter.notifyDataSetChanged();
                    }
                    String lMsg = (String) LHttpEvent.get(ApiEndpoints.messageKey);
                    Utils.showToast(host, lMsg);
            	}
                break;
        }
        updateFooter();
    }

    private void loadFriends(int fuid, int startIndex, int size) {
        if (hasMore && !loading) {
            loading = true;
            if(startIndex == 0) {
            	loadMoreView.setState(0);
            }else{
            	loadMoreView.setState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            // The fan list sends the same command 10015 with type 2; this list sends type 1.
            params.put("type", 1);
            params.put("startindex", startIndex);
            params.put("recordnum", size);
            ServiceRequest requ = new ServiceRequest(
                    10015, params);
            host.addTask(requ, host.getApplicationContext(), handler);
        }
    }

    /**
     * Sends no request while a page is loading, and leaves position as it is.
     */
    public void sendAction(int action, int fuid) {
        if (!loading) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            params.put("type", action);
            ServiceRequest requ = new ServiceRequest(
                    10052, params);
            host.addTask(requ, host.getApplicationContext(), handler);
        }

    }
    
    public void sendActionAt(int action, int fuid,int position) {
    	// position is stored before the loading check, so it changes even when no request goes
    	// out.
    	this.position = position;
    	if (!loading) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            params.put("type", action);
            ServiceRequest requ = new ServiceRequest(
                    10052, params);
            host.addTask(requ, host.getApplicationContext(), handler);
        }

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // A refresh asked for while a page is loading runs when that page's result arrives.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Resetting the offset and hasMore lets loadFriends run after the last page was reached.
        // It also makes handleResult clear the old rows on success.
        startIndex = 0;
        hasMore = true;
        loadFriends(userId, startIndex, pageSize);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        host = (BaseActivity) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	Bundle args = getArguments();
		userId = args.getInt("fuid");
        View contentView = inflater.inflate(R.layout.refresh_layout, null,
                false);

        refreshView = (PullToRefreshView) contentView
                .findViewById(R.id.refresh_activity);

        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) contentView
                .findViewById(R.id.lv_store_content);
        // The adapter's first flag is true only when the listed user is the logged-in user. The
        // last argument is 3 here and 4 in the fan list.
        if (AppPrefs.getUserInfo(host).getUserId() == this.userId) {
            adapter = new FriendListAdapter(true, host,
                    friends, 3);
        } else {
            adapter = new FriendListAdapter(false, host,
                    friends, 3);

        }
        loadMoreView = new LoadMoreFooter(host);
        footer = loadMoreView.createFooter();
        // The footer is added before setAdapter, as older ListView versions require.
        listView.addFooterView(footer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // scrollState starts at 0, the idle state, so nothing is loaded by callbacks
                // before the first scroll or while the list is idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // This holds when the last visible row, footer included, is the list's last row.
                // For example, first 10, visible 11 and total 21 give 20 == 20. The guard in
                // loadFriends drops repeats.
                if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {

                    loadFriends(userId, startIndex, pageSize);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FriendListFragment.this.scrollState = scrollState;

            }

        });
		// The first page is loaded by this header refresh, which starts 200 ms after the view is
		// built.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshView.startRefresh();
			}
		}, 200);
        return contentView;

    }

    @Override
    public void onDestroy() {
        handler = null;
        super.onDestroy();
    }
}
