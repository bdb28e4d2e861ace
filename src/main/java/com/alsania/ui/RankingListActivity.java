/*
 * Loads the set of ranking boards once the views are initialised and shows the first board in a
 * child fragment, with a popup list for switching boards. initViews calls requestBoards, whose
 * listener passes the result map to handleBoardResult. Only a successful reply with a non-empty
 * board list calls setupViews, which builds the title, popup, adapter and first child fragment.
 * Choosing a popup row marks that board as default, retitles the bar and swaps the child fragment
 * through showBoardFragment. The posters and area posters from the same reply are passed into
 * every board fragment.
 */
package com.alsania.ui;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.adapter.RankListAdapter;
import com.alsania.fragment.BaseFragment;
import com.alsania.fragment.FollowTabsFragment;
import com.alsania.fragment.NotificationTabsFragment;
import com.alsania.fragment.NotificationTabsFragment2;
import com.alsania.model.ActivityItem2;
import com.alsania.model.CategoryInfo;
import com.alsania.model.GameInfoParser;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenInfo;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RankingListActivity extends BaseFragment {
    /**
     * The popup adapter shows this same list, so a popup row position indexes straight into
     * boards.
     */
    private ArrayList<CategoryInfo> boards;// 排行榜列表


    private PopupWindow popupWindow;
    private ListView popupListView; // 显示榜单标题的ListView
    private TextView titleView; // 标题栏文字
    private Button rightButton; // 标题栏右按钮
    private RelativeLayout titleLayout; // 标题栏布局
    private RelativeLayout arrowLayout; // 下拉箭头布局


    private RankListAdapter boardAdapter; // 榜单标题列表数据源

    private FragmentManager fragmentManager;
    /**
     * Holds the board fragment most recently swapped in. It is left unchanged when the style type
     * matches no fragment.
     */
    public BaseFragment contentFragment; // 当前显示的榜单fragment

    private List<ActivityItem2> posters;
    private List<ActivityItem2> areaPosters;

    /**
     * Blocks a second board request until the first completes.
     */
    private boolean isLoading = false; // 排行榜是否正在加载
    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        return inflater.inflate(R.layout.activity_rankinglistactivity, null);
    }

    @Override
    public void onDataReady() {

    }

    @Override
    protected void initViews() {
        // The board request is sent once, when the views are initialised.
        requestBoards(); // 获取所有榜单
    }

    /**
     * 根据样式类型显示对应的榜单fragment
     *
     * @param styleType 显示样式类型
     * @param category  标签id
     */
    private void showBoardFragment(int styleType, int category, int subcategory) {

        // Style types 1, 2 and 3 each pick a fragment class. Any other value leaves tabsFragment
        // null, so nothing is swapped.
        BaseFragment tabsFragment = null;
        if (styleType == 1) {
            tabsFragment = NotificationTabsFragment.newInstance(category, subcategory, posters, areaPosters);
        } else if (styleType == 2) {
            tabsFragment = FollowTabsFragment.newInstance(category, subcategory, posters, areaPosters);
        } else if (styleType == 3) {
            tabsFragment = NotificationTabsFragment2.newInstance(category, subcategory, posters, areaPosters);
        }
        // fragmentManager is null until setupViews runs, so no swap can happen before the board
        // list is loaded.
        if (fragmentManager != null && tabsFragment != null) {
            contentFragment = tabsFragment;
            if (!tabsFragment.isAdded()) {
                // replace removes the previous board fragment from the container, and the fragment
                // is tagged with its style type as a string. commitAllowingStateLoss does not
                // throw if the host state has already been saved.
                fragmentManager.beginTransaction().replace(R.id.anchor_rank_container, tabsFragment, styleType + "").commitAllowingStateLoss();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void handleBoardResult(HashMap<Object, Object> result) {
        isLoading = false;
        if (result != null) {
            int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
            String message = (String) result.get(ApiEndpoints.messageKey);

            if (statusCode == ApiEndpoints.successCode) {
                boards = (ArrayList<CategoryInfo>) result.get("boards");
                posters = (List<ActivityItem2>) result.get("posters");
                areaPosters = (List<ActivityItem2>) result.get("area_board_poster");
                // setupViews reads boards.get(0), so it runs only for a non-empty list.
                if (boards != null && !boards.isEmpty()) {
                    setupViews();
                }
            } else {
                Utils.showToast(getActivity(), message);
            }
        }
        // Runs for every result, including a null map or an error status.
        Utils.dismissProgressDialog(getActivity());
    }
    /**
     * 请求排行榜
     */
    private void requestBoards() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        RequestParams params = new RequestParams();
        // The same fixed gender, xc_rank and city values are sent on every board request.
        params.putParam("gender",1);
        params.putParam("xc_rank",1);
        params.putParam("city",0);

        String url = BaseRequest.encodeRequest(ApiEndpoints.getBoard, 0);
        GameInfoParser parser = new GameInfoParser();
        BaseRequest baseRequest = new BaseRequest(url, params, parser, getBaseActivity());
        baseRequest.executeDefault(new ResultListener() {

            @Override
            public void onComplete(BaseRequest request, Object result) {
                isLoading = false;
                handleBoardResult((HashMap<Object, Object>) result);
            }
        });
    }
    /**
     * 弹出窗适配数据
     */
    private void setPopupAdapter() {
        popupListView.setAdapter(boardAdapter);
    }

    /**
     * 根据榜单数据初始化界面
     */
    public void setupViews() {
        // Must run before the views are built, since it takes the screen metrics from the host
        // activity.
        ScreenInfo.init(getActivity());
        fragmentManager = getChildFragmentManager();
        boardAdapter = new RankListAdapter(getActivity(), boards);
        titleView = (TextView) findView(R.id.tv_nav_title);
        titleView.setText(boards.get(0).getCategoryName());
        titleLayout = (RelativeLayout) findView(R.id.btn_title_relative);
        arrowLayout = (RelativeLayout) findView(R.id.rl_pull_down_arrow);
        arrowLayout.setVisibility(View.VISIBLE);
        rightButton = (Button) findView(R.id.btn_nav_right);
        View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.ranklist_popwindow, null);
        popupListView = (ListView) popupWindowView.findViewById(R.id.popuwindow_listview);
        popupListView.setAdapter(boardAdapter);
        popupListView.setFocusableInTouchMode(true);
        popupListView.setFocusable(true);
        // The popup is 141 dp wide and sized to its content in height.
        popupWindow = new PopupWindow(popupWindowView, DensityUtils.dip2px
                (getBaseActivity(), 141.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // A non-null background is set because on older platform versions a PopupWindow closes on
        // outside touches only when it has one.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 显示榜单fragment
        showBoardFragment(boards.get(0).getStyleType(), boards.get(0).getCategory(), boards.get(0).getSubcategory());
        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                // Clearing every flag before setting the chosen one keeps exactly one board marked
                // as default, and boardAdapter.refresh then redraws the highlight.
                for (int i = 0; i < boards.size(); i++) {
                    boards.get(i).setDefaultStyle(false);
                }
                boards.get(position).setDefaultStyle(true);
                titleView.setText(boards.get(position).getCategoryName());
                // 显示选中榜单对应的fragment
                showBoardFragment(boards.get(position).getStyleType(), boards.get(position).getCategory(), boards.get(position).getSubcategory());
                boardAdapter.refresh();
            }
        });

        arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boardAdapter != null) {
                    boardAdapter.getCount();
                }
                // The popup is placed from the right nav button's window position: 101 dp to its
                // left and 8 dp below its top. For example, with the button at (600, 40) and
                // dip2px returning 202 and 16, the popup appears at (398, 56).
                int[] location = new int[2];
                rightButton.getLocationInWindow(location);
                int x = location[0];
                int y = location[1];
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, x - DensityUtils.dip2px(getBaseActivity(), 101.0F),
                        y + DensityUtils.dip2px(getActivity(), 8.0F));
            }
        });
        setPopupAdapter();
    }
}
