/*
 * Shows the user's task rewards in a pull-to-refresh list and claims one when a row button is
 * tapped. A header refresh calls requestAwardList. A tap on a view wired to rewardClickListener
 * calls requestReward with the task id taken from the view's tag. Both send a BaseRequest parsed
 * by TaskAwardRequest and hand the resulting map to a handler. Each handler resets the header,
 * clears loading and, on status 0, refills the shared awards list and pushes it to the adapter.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.TaskAwardAdapter;
import com.alsania.model.UserInfo;
import com.alsania.model.TaskAwardRequest;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.model.TaskAward;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskAwardActivity extends BaseActivity implements
        PullToRefreshView.HeaderRefreshListener {
    private ListView listView;
    private ArrayList<TaskAward> awards;
    private PullToRefreshView refreshView;
    private TextView titleView;
    private TaskAwardAdapter awardAdapter;
    private LoadMoreFooter footerHelper;
    private View footerView;
    /**
     * Set by requestAwardList and cleared by both result handlers, so a reward reply also frees
     * the list request.
     */
    private boolean loading = false;

    /**
     * The adapter attaches this listener to row views. Each view must carry an Integer tag holding
     * the user task id, or the cast fails.
     */
    public View.OnClickListener rewardClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int userTaskId = (Integer) v.getTag();
            requestReward(userTaskId);
        }
    };

    public TaskAwardActivity() {
        // Created up front so both handlers can clear and refill it before any list has arrived.
        awards = new ArrayList<TaskAward>();
    }

    private void requestAwardList() {
        // A list request made while another is in flight is dropped, not queued.
        if (!loading) {
            loading = true;
            UserInfo uInfo = AppPrefs.getUserInfo(this);
            RequestParams param = new RequestParams();
            param.putParam("uid", uInfo.getUserId());
            String url = BaseRequest
                    .encodeRequest("lehaicoreservice/systemtask/findAllTask.do",
                            1);
            TaskAwardRequest taskAwardRequest = new TaskAwardRequest();
            BaseRequest request = new BaseRequest(url, param,
                    taskAwardRequest, this);
            request.executeDefault(new ResultListener() {

                @SuppressWarnings("unchecked")
                @Override
                public void onComplete(BaseRequest request, Object result) {
                    HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                    handleAwardListResult(data);
                }
            });
        }
    }

    private void requestReward(int userTaskId) {
        UserInfo uInfo = AppPrefs.getUserInfo(this);
        RequestParams param = new RequestParams();
        param.putParam("uid", uInfo.getUserId());
        // The reward request names the task by userTaskId and is not held back by the loading
        // flag.
        param.putParam("userTaskId", userTaskId);
        String url = BaseRequest
                .encodeRequest(
                        "lehaicoreservice/systemtask/getTaskReward.do",
                        1);
        TaskAwardRequest taskAwardRequest = new TaskAwardRequest();
        BaseRequest request = new BaseRequest(url, param,
                taskAwardRequest, this);
        request.executeDefault(new ResultListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onComplete(BaseRequest request, Object result) {
                HashMap<Object, Object> data = (HashMap<Object, Object>) result;
                handleRewardResult(data);
            }
        });
    }

    /**
     * On status 0, the reply's taskaward_list replaces the shown awards and the server message is
     * toasted. Any other status only toasts the message. A null reply changes nothing after the
     * header reset.
     */
    private void handleRewardResult(HashMap<Object, Object> data) {
        Utils.dismissProgressDialog(null);
        refreshView.resetHeader();
        loading = false;
        if (data != null) {
            int status = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (status == 0) {
                ArrayList<TaskAward> taskList = (ArrayList<TaskAward>) data
                        .get("taskaward_list");
                awards.clear();
                awards.addAll(taskList);
                // The same list object is passed each time, and notifying afterwards makes the
                // adapter redraw with the new contents.
                awardAdapter.setAwards(awards);
                awardAdapter.notifyDataSetChanged();
                Utils.showToast(this, message);
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    /**
     * Status 0 counts as success here. An empty or missing list leaves the previous awards in
     * place: with three awards shown and an empty reply, the three stay.
     */
    private void handleAwardListResult(HashMap<Object, Object> data) {
        Utils.dismissProgressDialog(null);
        refreshView.resetHeader();
        loading = false;
        if (data != null) {
            int status = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (status == 0) {
                ArrayList<TaskAward> obTaskList = (ArrayList<TaskAward>) data
                        .get("taskaward_list");
                if (obTaskList != null && !obTaskList.isEmpty()) {
                    awards.clear();
                    awards.addAll(obTaskList);
                }
                awardAdapter.setAwards(awards);
                awardAdapter.notifyDataSetChanged();
            } else {
                Utils.showToast(this, message);
            }
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        requestAwardList();
    }

    @Override
    public void init() {
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        final Button back = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        // The title is set here and set again in onResume.
        titleView.setText("做任务赚秀币");
        listView = (ListView) findViewById(R.id.lv_store_content);
        footerHelper = new LoadMoreFooter(this);
        // The footer is added before setAdapter.
        footerView = footerHelper.createFooter();
        awardAdapter = new TaskAwardAdapter(this, rewardClickListener);
        listView.addFooterView(footerView);
        listView.setAdapter(awardAdapter);
        // The listener is set before startRefresh so that the header refresh has this activity to
        // report to.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.startRefresh();
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_award_layout);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        titleView.setText("做任务赚秀币");
        // On first start, onResume runs after onCreate, so a refresh is asked for twice. The
        // loading check in requestAwardList drops a list request made while the first is still in
        // flight. Each later return to this screen reloads the list.
        refreshView.startRefresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
