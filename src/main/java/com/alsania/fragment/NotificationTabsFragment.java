/*
 * Builds a swipeable row of tabs for one category from a server reply. initViews sends request
 * 1002 with the category and a subcategory clamped to 1 to 4. When the reply has status 0, its
 * subTab and title lists replace the stored ones, and setupPager builds a fresh adapter whose page
 * at each position is an AnchorListFragment for the matching subTab, sharing the poster lists
 * taken from the arguments. setupPager also sizes and styles the tab strip and, through
 * applyIndicatorColor, fades from the previous indicator background. The handler field carries
 * both replies and drawable scheduling and is nulled on destroy.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;

import com.hailang.ui.R;
import com.alsania.model.ActivityItem2;
import com.alsania.model.UserInfo2;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.show.chat.AnchorListFragment;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.AppConstants;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;
import com.alsania.view.SlidingTabToPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationTabsFragment extends BaseFragment implements PullToRefreshView.HeaderRefreshListener {
    private BaseActivity activity;
    private Context context;
    private List<UserInfo2> items = new ArrayList<UserInfo2>();
    private int pageSize = 20;
    private int category = -1;
    private int subcategory = -1;
    private ArrayList<Integer> subTabs;
    /**
     * Empty until a successful 1002 reply fills it; its size sets the page count, so it must match
     * subTabs position by position.
     */
    private ArrayList<String> titles = new ArrayList<String>();
    private SlidingTabToPager slidingTab;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    private Map<String, String> titleMap = new HashMap<String, String>();
    /**
     * The layered background from the previous applyIndicatorColor call, which the next call fades
     * away from.
     */
    private Drawable background = null;
    private int indicatorColor = 0xFFFF0000;
    private int currentIndex = 0;

    private List<ActivityItem2> posterInfos;
    private List<ActivityItem2> areaBoardPosters;

    /**
     * The poster lists are cast to Serializable, so callers must pass list types that implement
     * it, such as ArrayList, or the cast throws.
     */
    public static NotificationTabsFragment newInstance(int category, int subcategory,
                                                       List<ActivityItem2> mPosterInfos,
                                                       List<ActivityItem2> areaBoardPosters) {
        NotificationTabsFragment fragment = new NotificationTabsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("category", category);
        bundle.putSerializable("mPosterInfos", (Serializable) mPosterInfos);
        bundle.putSerializable("area_board_posters", (Serializable) areaBoardPosters);
        bundle.putInt("subcategory", subcategory);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                onResult(msg.what, msg.obj, msg.arg1);
            }
        }
    };
    /**
     * Used below API 17: scheduled frames of the fading drawables go onto the fragment's handler
     * at the given uptime, and are removed from it when unscheduled.
     */
    private Drawable.Callback callback = new Drawable.Callback() {

        @SuppressLint("NewApi")
        @Override
        public void invalidateDrawable(Drawable who) {
        }

        @Override
        public void scheduleDrawable(Drawable who, Runnable what, long when) {
            handler.postAtTime(what, when);
        }

        @Override
        public void unscheduleDrawable(Drawable who, Runnable what) {
            handler.removeCallbacks(what);
        }

    };

    /**
     * 设置指示器颜色，并在旧背景和新背景之间渐变
     *
     * @param color 指示器颜色
     */
    @SuppressLint("NewApi")
    private void applyIndicatorColor(int color) {
        slidingTab.setIndicatorColor(color);
        if (Build.VERSION.SDK_INT >= 11) {
            ColorDrawable front = new ColorDrawable(color);
            ColorDrawable back = new ColorDrawable(
                    R.drawable.actionbar_bottom);
            LayerDrawable newBackground = new LayerDrawable(new Drawable[]{
                    front, back});
            if (background == null) {
                if (Build.VERSION.SDK_INT < 17) {
                    newBackground.setCallback(callback);
                }
            } else {
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[]{background, newBackground});
                if (Build.VERSION.SDK_INT < 17) {
                    transitionDrawable.setCallback(callback);
                }
                transitionDrawable.startTransition(200);
            }
            // Stored in both cases so the next call fades from this colour.
            background = newBackground;
        }
        indicatorColor = color;
    }

    /**
     * City and type are always sent as 0, and the category comes from the field while the
     * subcategory is passed in; the reply reaches onResult through handler.
     */
    private void requestPosters(int subcategory, int startIndex, int pageSize) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("startindex", startIndex);
        map.put("recordnum", pageSize);
        map.put("category", category);
        map.put("subcategory", subcategory);
        map.put("city", 0);
        map.put("type", 0);
        ServiceRequest request = new ServiceRequest(1002, map);
        activity.addTask(request, context, handler);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = (BaseActivity) this.getActivity();
        context = activity.getApplicationContext();
        Bundle bundle = getArguments();
        category = bundle.getInt("category");
        subcategory = bundle.getInt("subcategory");
        posterInfos = (List<ActivityItem2>) bundle.getSerializable("mPosterInfos");
        areaBoardPosters = (List<ActivityItem2>) bundle.getSerializable("area_board_posters");
        super.onCreate(savedInstanceState);
        // Any value outside 1 to 4 falls back to 1, so an argument of 0 or 7 both request
        // subcategory 1.
        if (subcategory > 4 || subcategory < 1) {
            subcategory = 1;
        }
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        requestPosters(subcategory, 0, pageSize);
    }

    public void onResult(Object... args) {
        int type = (Integer) args[0];
        HashMap<String, Object> returnMap = (HashMap<String, Object>) args[1];
        if (returnMap != null) {
            int statusCode = (Integer) returnMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) returnMap.get(ApiEndpoints.messageKey);
            switch (type) {
                case 1002:
                    // Success here is status 0 rather than ApiEndpoints.successCode. The reply's
                    // lists replace the stored ones outright and the pager is rebuilt.
                    if (statusCode == 0) {
                        subTabs = (ArrayList<Integer>) returnMap.get("subTab");
                        titles = (ArrayList<String>) returnMap.get("title");
                        setupPager();
                    } else {
                        Utils.showToast(context, message);
                    }
                    break;
                default:

                    break;
            }
        }
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(context).inflate(R.layout.follow_notifications, null);

    }

    @Override
    protected void initViews() {

        slidingTab = (SlidingTabToPager) findView(R.id.tab);
        viewPager = (ViewPager) findView(R.id.pagers);
        indicatorColor = AppConstants.notificationColor;
        // titles is non-empty only if a reply already arrived on this instance, as when its views
        // are built again; a new request is sent either way.
        if (titles.size() > 0) {
            setupPager();
        }
        requestPosters(subcategory, 0, pageSize);
    }

    private void setupPager() {
        // Pages are children of this fragment, so they are managed by its child fragment manager.
        pagerAdapter = new TabPagerAdapter(this.getChildFragmentManager(), titles);
        viewPager.setAdapter(pagerAdapter);
        // 65 dp for the indicator and 4 dp for the page gap are turned into pixels; at density 2.0
        // these give 130 px and 8 px.
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, getActivity().getResources().getDisplayMetrics());
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        slidingTab.setCustomIndicatorWidth(width);
        slidingTab.setTabSelectTextSize(16);
        slidingTab.setTabUnSelectTextSize(14);
        slidingTab.setShouldExpand(true);
        applyIndicatorColor(indicatorColor);
        // The strip is bound only after the adapter and styling are in place, so it reads the
        // final titles.
        slidingTab.setViewPager(viewPager);
    }

    /**
     * An inner class, since its pages need the fragment's category, subTabs and poster lists.
     * FragmentPagerAdapter calls getItem only when the fragment manager holds no page for that
     * position.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<String> titles = new ArrayList<String>();

        public TabPagerAdapter(FragmentManager fm, ArrayList<String> titles) {
            super(fm);
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            // The subTab at the same position as the title decides which list each page shows.
            return AnchorListFragment.newInstance(category, subTabs.get(position), posterInfos, areaBoardPosters);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return titles.size();
        }
    }


    @Override
    public void onDestroy() {
        // After this, the handler checks discard any reply that arrives late.
        handler = null;
        super.onDestroy();
    }
}
