/*
 * Pages through the fans of the user whose id arrives as the "fuid" argument, showing them in a
 * pull-to-refresh list with a load-more footer. A header refresh or a scroll to the end calls
 * loadFans, which queues command 10015 through the host activity with this fragment's handler. The
 * handler routes each result to handleResult, which appends the page, moves startIndex on and
 * updates hasMore and the footer. The loading flag allows one page request at a time, and a
 * refresh asked for in the meantime waits in refreshPending. sendAction queues command 10118 for
 * one row and updates that row on success.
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

public class FanListFragment extends Fragment implements PullToRefreshView.HeaderRefreshListener{

    /**
     * Created in the constructor so it exists before onCreateView posts the first refresh on it.
     * onDestroy sets it to null, and handleMessage and handleResult check for null, so messages
     * arriving after destruction are dropped.
     */
    public Handler handler;
    private PullToRefreshView refreshView;
    private ListView listView;
    private FriendListAdapter adapter;
    private List<UserProfile> fans = new ArrayList<UserProfile>();
    /**
     * Offset of the next page; it equals the number of fans loaded since the last refresh.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set to false by a page shorter than pageSize, or by a success that carries no friends list.
     * While it is false loadFans does nothing, until onRefresh sets it back.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    private boolean refreshPending = false;
    private int scrollState;
    private int userId;
    private BaseActivity host;
    private LoadMoreFooter loadMoreView;
    private View footer;
    private int position;

    public FanListFragment() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	if(handler != null ) {
                    switch (msg.what) {
                        // what 1 is the message handleResult posts after adding a page. Any other
                        // value is taken as a command id, with the result map in obj.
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

    public static FanListFragment newInstance(int fuid) {

    	FanListFragment fragment = new FanListFragment();
        Bundle args = new Bundle();
        args.putInt("fuid", fuid);

        fragment.setArguments(args);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    private void handleResult(int cmd, Object obj, int id) {
        // Runs for every result, so loading is released and the header reset even on an error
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
	                        fans.clear();
	                    }
	                    List<UserProfile> lfans = (List<UserProfile>) LHttpEvent
	                            .get("friends");
	                    if (lfans != null) {
	                        fans.addAll(lfans);
	                        // A short page ends paging. With pageSize 20, pages of 20 and then 7
	                        // fans leave startIndex at 27, hasMore false and the footer in state
	                        // 2.
	                        if (lfans.size() < pageSize) {
	                            loadMoreView.setState(2);
	                            hasMore = false;
	                        } else {
	                            loadMoreView.setState(0);
	                            hasMore = true;
	                        }
	                        startIndex += lfans.size();
	                        // The list is refreshed through a posted what-1 message, which the
	                        // null check skips once the fragment is destroyed.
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
            case 10118:
            	LHttpEvent = (HashMap<String, Object>) obj;
            	if(LHttpEvent != null) {
            		int lRet = (Integer) LHttpEvent.get(ApiEndpoints.statusCodeKey);
                    String lMsg = (String) LHttpEvent.get(ApiEndpoints.messageKey);
                    Utils.showToast(host, lMsg);
                    if(lRet == ApiEndpoints.successCode) {
                    	// position is the row recorded by the last sendAction. That row's gender
                    	// is set to 1 only on a success status, while the server message is shown
                    	// either way.
                    	fans.get(position).setGender(1);
                    	adapter.notifyDataSetChanged();
                    }
            	}
                
                break;
        }
    }

    private void loadFans(int fuid, int startIndex, int size) {
        // This guard makes repeated scroll callbacks start only one request. The footer shows
        // state 0 for the first page and state 1 for later pages.
        if (hasMore && !loading) {
            loading = true;
            if(startIndex == 0) {
            	loadMoreView.setState(0);
            }else{
            	loadMoreView.setState(1);
            }
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            params.put("type", 2);
            params.put("startindex", startIndex);
            params.put("recordnum", size);

            ServiceRequest requ = new ServiceRequest(
                    10015, params);
            host.addTask(requ, host, handler);
        }
    }

    public void sendAction(int action, int fuid,int position) {
    	// position is recorded even when a page is loading and no request is sent.
    	this.position = position;
    	if (!loading) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("fuid", fuid);
            params.put("type", action);
            ServiceRequest requ = new ServiceRequest(
                    10118, params);
            host.addTask(requ, host, handler);
        }

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // A refresh asked for while a page is loading runs when that page's result arrives.
        if (loading) {
            refreshPending = true;
            return;
        }
        // Restarting at offset 0 with hasMore set lets loadFans run even after the last page was
        // reached. It also makes handleResult clear the old rows when the new first page succeeds.
        startIndex = 0;
        hasMore = true;
        loadFans(userId, 0, pageSize);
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
        // The adapter's first flag is true only when the listed user is the logged-in user.
        if (AppPrefs.getUserInfo(host).getUserId() == this.userId) {
            adapter = new FriendListAdapter(true, host,
                    fans, 4);
        } else {
            adapter = new FriendListAdapter(false, host,
                    fans, 4);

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
                // scrollState starts at 0, the idle state, so callbacks made before the first user
                // scroll, or while the list is idle, load nothing.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                // This holds when the last visible row, footer included, is the list's last row.
                // For example, first 10, visible 11 and total 21 give 20 == 20.
                if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                    loadFans(userId, startIndex, pageSize);
                    
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                FanListFragment.this.scrollState = scrollState;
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
