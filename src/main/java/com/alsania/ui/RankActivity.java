/*
 * Shows either a medal wall or a level ranking in a single ListView, chosen by the "type" extra:
 * type 3 takes the medal path and any other type takes the level path. onCreate reads the extras,
 * builds the views in init and starts the pull-to-refresh header. requestRank runs from the
 * header's onRefresh callback. Its reply arrives in refresh, which fills the matching adapter,
 * resets the header and sets the footer state. isLoading stops further pulls from queuing requests
 * until a reply arrives.
 */
package com.alsania.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.LevelRankAdapter;
import com.alsania.adapter.MedalAdapter;
import com.alsania.model.Medal;
import com.alsania.model.ImageCard;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 用户等级页面/排行榜/荣誉等级墙的实现
 */
public class RankActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener {

    private String title; // 标题
    /**
     * Replaced by the list from each reply, not appended to.
     */
    private List<ImageCard> levels = new ArrayList<ImageCard>(); // 等级墙/排行榜列表数据
    private List<Medal> medals = new ArrayList<Medal>(); // 已获得徽章墙列表数据
    private List<Medal> wantedMedals = new ArrayList<Medal>(); // 即将获得徽章墙列表数据

    private Button backButton;
    private TextView titleView;
    private PullToRefreshView refreshView;
    private ListView listView;
    private View footerView;

    private boolean isLoading = false;
    private LoadMoreFooter footerLoader;
    private LevelRankAdapter rankAdapter;
    private MedalAdapter medalAdapter;

    private int userLevelId; // 用户当前等级id，用于定位listView位置
    /**
     * Also decides which adapter exists. With type 3 only medalAdapter is created; otherwise only
     * rankAdapter, and medalAdapter stays null.
     */
    private int rankType; // 3为荣誉等级墙
    private int userId; // 用户ID
    /**
     * Defaults to 2 and is sent only with the level ranking request.
     */
    private int gender; // 排行榜性别
    private int rankId; // 等级墙 id
    /**
     * Index of the user's level in levels. If no entry matches, it keeps its earlier value (0 at
     * first), so the list scrolls there.
     */
    private int levelIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rank_medal);
        title = getIntent().getStringExtra("title");
        rankType = getIntent().getIntExtra("type", 0);
        userId = getIntent().getIntExtra("fuid", 0);
        gender = getIntent().getIntExtra("gender", 2);
        rankId = getIntent().getIntExtra("id", -1);

        init();
        // Requests are not sent here directly; requestRank runs when the header calls onRefresh.
        refreshView.startRefresh();
    }

    @Override
    public void init() {
        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setSelected(true);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) findViewById(R.id.lv_activity_rank);

        titleView.setText(title);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        footerLoader = new LoadMoreFooter(RankActivity.this);
        footerView = footerLoader.createFooter();
        // The footer is added before any adapter is set, which ListView requires on platform
        // versions before 4.4.
        listView.addFooterView(footerView);

        if (rankType == 3) { // 荣誉等级墙
            // The medal adapter is attached to the list only after data arrives in refresh.
            medalAdapter = new MedalAdapter(RankActivity.this, medals);
            listView.setDividerHeight(0);
        } else { // 排行榜
            rankAdapter = new LevelRankAdapter(RankActivity.this, levels);
            listView.setAdapter(rankAdapter);
        }
    }

    /**
     * 请求排行榜/等级墙列表
     */
    private void requestRank() {
        // Ignores refreshes while a request is outstanding; refresh clears the flag for any reply.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (rankType == 3) { // 荣誉等级墙
            HashMap<Object, Object> parms = new HashMap<Object, Object>();
            parms.put("fuid", userId);
            addTask(new ServiceRequest(10066, parms), this);
        } else { // 排行榜
            HashMap<Object, Object> parms = new HashMap<Object, Object>();
            parms.put("type", rankType);
            parms.put("fuid", userId);
            parms.put("gender", gender);
            addTask(new ServiceRequest(10067, parms), this);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void refresh(Object... params) {
        // Cleared first, so a failed or null reply still allows the next pull to load.
        isLoading = false;
        int action = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (result != null) {
            Integer statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
            String message = (String) result.get(ApiEndpoints.messageKey);
            switch (action) {
                case 10066:
                    if (statusCode == ApiEndpoints.successCode) {

                        // The adapter receives the new list and is attached here, on the first
                        // successful reply.
                        medals = (List<Medal>) result.get("rcv_medals");
                        wantedMedals = (List<Medal>) result.get("wanted_medals");
                        medalAdapter.setItems(medals);
                        listView.setAdapter(medalAdapter);
                    } else {
                        // 获取失败
                        Utils.showToast(this, message);
                    }
                    break;
                case 10067:
                    if (statusCode == ApiEndpoints.successCode) {
                        userLevelId = (Integer) result.get("user_level_id");
                        levels = (List<ImageCard>) result.get("levels");

                        // Null on the medal path, so a level reply then only computes the scroll
                        // position.
                        if(rankAdapter != null) {
                        	rankAdapter.setCurrentLevel(userLevelId);
                        	rankAdapter.setRankItems(levels);
                        	rankAdapter.notifyDataSetChanged();
                        }
                     
                        // The last matching entry wins. For example, ids [5, 7, 9] with
                        // userLevelId 7 give levelIndex 1.
                        if (levels != null && levels.size() > 0) {
                            for (int i = 0; i < levels.size(); i++) {
                                if (userLevelId == levels.get(i).getId())
                                    levelIndex = i;
                            }
                        }
                        // The 150 ms delay gives the list time to lay out the new rows before
                        // setSelection jumps to the user's level.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelection(levelIndex);
                            }
                        }, 150);

                    } else {
                        // 获取失败
                        Utils.showToast(this, message);
                    }
                    break;
                default:
                    break;
            }
        }
        // Header and footer are reset for every reply, successful or not.
        refreshView.resetHeader();
        footerLoader.setState(2);
        RequestDispatcher.unregisterActivity(this);
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        requestRank();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
