/*
 * Displays the store screen: a pull-to-refresh list of shop items plus the user's coin balance.
 * Pulling the header, the startRefresh posted 200 ms after the view is built, or a refresh
 * broadcast all lead to request 10083, sent through the hosting BaseActivity with callbackHandler
 * as the reply target. handleResponse then stores the balance, posts to moneyHandler to update the
 * text, and passes the returned items to the adapter. The loading flag stops a second request
 * while one is pending, and the receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.alsania.ui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.StoreAdapter;
import com.alsania.model.ShopItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.HashMap;
import java.util.List;

public class StoreFragment extends Fragment implements PullToRefreshView.HeaderRefreshListener {

    private BaseActivity activity;
    private Context appContext;
    private PullToRefreshView refreshView;
    /**
     * True from sending request 10083 until its reply reaches handleResponse.
     */
    private boolean loading;
    private List<ShopItem> props;
    private ListView listView;
    private StoreAdapter adapter;
    private LoadMoreFooter footer;
    public TextView moneyText;
    private final int initialValue = 0;
    /**
     * Coin balance from the last successful reply; it starts at initialValue until a reply
     * arrives.
     */
    private int money = initialValue;
    private RefreshReceiver refreshReceiver;

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Ignores the pull while a request is pending, so a refresh broadcast during loading adds
        // no second request.
        if (!loading) {
            loading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("type", 1);
            ServiceRequest request = new ServiceRequest(10083, map);
            activity.addTask(request, appContext, callbackHandler);
        }
    }

    private Handler callbackHandler = new Handler() {
        public void handleMessage(Message msg) {
            // onDestroy sets this field to null, so replies that arrive after destruction are
            // dropped here instead of touching released views.
            if (callbackHandler != null) {
                handleResponse(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    private Handler moneyHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 rewrites the balance label from the money field, so that field must be
                // set before the message is sent.
                case 0:
                    moneyText.setText("我的秀币:" + money);
                    break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * args holds the request code, the result map and msg.arg1; only the first two are read.
     */
    public void handleResponse(Object... args) {
        // Cleared before the null check, so a failed call with no result map still re-enables
        // pulling.
        loading = false;
        refreshView.resetHeader();

        int action = (Integer) args[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) args[1];
        Integer statusCode = null;
        String message = null;
        if (result != null) {
            statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
            message = (String) result.get(ApiEndpoints.messageKey);
            switch (action) {
                case 10083:
                    if (statusCode == 0) {
                        // The balance is stored before the empty message is sent, so moneyHandler
                        // reads the new value.
                        money = (Integer) result.get("money");
                        moneyHandler.sendEmptyMessage(0);
                        props = (List<ShopItem>) result.get("props");
                        adapter.setData(props, -1, 1);
                        break;
                    }
                    // A non-zero status skips the data update and shows the server's message.
                    Utils.showToast(appContext, message);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        appContext = activity.getApplicationContext();
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // VipFragment broadcasts this same action after a successful purchase, which makes this
        // list reload.
        intentFilter.addAction("com.haixiu.refresh.stor");
        activity.registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_layout, null, false);
        moneyText = (TextView) view.findViewById(R.id.tv_my_money);
        refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        view.findViewById(R.id.ll_my_money).setVisibility(View.VISIBLE);
        listView = (ListView) view.findViewById(R.id.lv_store_content);
        adapter = new StoreAdapter(getActivity(), props);
        footer = new LoadMoreFooter(getActivity());
        listView.addFooterView(footer.createFooter());
        listView.setAdapter(adapter);
        // The delay runs startRefresh after onCreateView has returned the view, so the first load
        // starts without a user pull.
        callbackHandler.postDelayed(new Runnable() {
            public void run() {
                refreshView.startRefresh();
            }
        }, 200);
        return view;
    }

    @Override
    public void onDestroy() {
        // Cleared before super.onDestroy so that callbackHandler's null check drops any reply
        // still queued.
        callbackHandler = null;
        super.onDestroy();
        if (refreshReceiver != null) {
            activity.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast starts a refresh, which goes through the same loading guard
            // as a manual pull.
            refreshView.startRefresh();
        }
    }
}
