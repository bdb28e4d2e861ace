/*
 * Shows room categories as swipeable pages under a sliding tab strip, with a grid overlay for
 * jumping to a category. Tags come from the "tag" argument. If that is missing or empty, loadTags
 * fetches them from the server and onTagsLoaded builds the same views. tagList drives the pages;
 * displayTags is a shallow copy padded with blank Medals to a multiple of three for the grid. The
 * arrow listener opens and closes the grid and marks the current page's cell. Search and task
 * icons open other screens.
 */
package com.alsania.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.hailang.ui.R;
import com.alsania.model.GameListParser;
import com.alsania.model.Medal;
import com.alsania.net.ApiEndpoints;
import com.alsania.request.BaseRequest;
import com.alsania.request.RequestParams;
import com.alsania.request.ResultListener;
import com.alsania.show.adapter.HomeTagAdapter;
import com.alsania.show.chat.ShowListFragment;
import com.alsania.show.chat.RoomListFragment;
import com.alsania.show.chat.RoomSearchFragment;
import com.alsania.show.chat.WatchHistoryFragment;
import com.alsania.show.chat.TagRoomFragment;
import com.alsania.ui.FindActivity;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.TaskAwardActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.AppConstants;
import com.alsania.view.SlidingTabToPager;

import java.util.ArrayList;
import java.util.HashMap;

public class RoomsListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Runs drawable animation frames scheduled through drawableCallback.
     */
    private final Handler handler = new Handler();
    private Drawable actionBarBackground = null;
    /**
     * Replaced in initViews by AppConstants.notificationColor before any use.
     */
    private int indicatorColor = 0xFFFF0000;
    private ViewPager viewPager;
    private SlidingTabToPager tabs;
    /**
     * Grid copy of tagList. Index i matches tagList for the real tags, and blank padding cells
     * follow them.
     */
    ArrayList<Medal> displayTags = new ArrayList<Medal>();
    private ArrowClickListener arrowListener;
    private ImageView taskIcon;
    private GridView tagGridView;
    private HomeTagAdapter gridAdapter;

    private ArrayList<Medal> tagList = new ArrayList<Medal>();
    /**
     * Current page index, read when the grid opens.
     */
    private int selectedIndex = 0;

    /**
     * Stores the tag list serialized under "tag". initViews reads it back and clones it.
     */
    public static RoomsListFragment newInstance(ArrayList<Medal> tag) {
        RoomsListFragment pageFragment = new RoomsListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("tag", tag);
        pageFragment.setArguments(bundle);
        return pageFragment;
    }

    @Override
    protected View createContentView() {
        return View.inflate(getActivity(), R.layout.roomslist_layout, null);
    }

    @Override
    protected void initViews() {
        // The host must be a HomeActivity, otherwise this cast throws ClassCastException.
        activity = (HomeActivity) getBaseActivity();
        indicatorColor = AppConstants.notificationColor;
        findView(R.id.iv_search).setOnClickListener(this);
        taskIcon = (ImageView) findView(R.id.iv_task);
        taskIcon.setOnClickListener(this);
        // The task icon shows only when the "mission_switch" preference is on.
        if (AppPrefs.getOtherSwitch(activity, "mission_switch")) {
            taskIcon.setVisibility(View.VISIBLE);
        } else {
            taskIcon.setVisibility(View.GONE);
        }
        tabs = (SlidingTabToPager) findView(R.id.tabs);
        viewPager = (ViewPager) findView(R.id.pager);
        tagGridView = (GridView) findView(R.id.tag_gridview);
        tagGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridAdapter = new HomeTagAdapter(activity);
        arrowListener = new ArrowClickListener();
        ArrayList<Medal> array = (ArrayList<Medal>) getArguments().getSerializable("tag");
        if (array != null) {
            // Each clone is a separate ArrayList, so padding displayTags adds no pages. The copies
            // are shallow, so the Medal objects are shared with tagList.
            tagList = (ArrayList<Medal>) array.clone();
            displayTags = (ArrayList<Medal>) array.clone();
        }
        findView(R.id.rl_pagerslidingtab_arrow).setOnClickListener(arrowListener);
        findView(R.id.girdviewtab_arrow).setOnClickListener(arrowListener);
        findView(R.id.rl_gridview).setOnClickListener(arrowListener);
        tagGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // Positions past tagList are padding cells and do nothing.
                if (pos < tagList.size()) {
                    findView(R.id.rl_gridview).setVisibility(View.GONE);
                    viewPager.setCurrentItem(pos);
                }
            }
        });
        if (tagList != null && tagList.size() > 0) {
            tagAdapter = new TagPagerAdapter(getChildFragmentManager(), tagList);
            viewPager.setAdapter(tagAdapter);
            // Pads the grid to a multiple of three. For example, 7 tags give 7 % 3 = 1, so 2
            // blanks are added for 9 cells; 6 tags need none.
            int game = 0;
            if (displayTags.size() % 3 != 0) {
                game = 3 - displayTags.size() % 3;
            }
            for (int i = 0; i < game; i++) {
                Medal medal = new Medal();
                displayTags.add(medal);
            }
            gridAdapter.setItems(displayTags);
            tagGridView.setAdapter(gridAdapter);
            gridAdapter.notifyDataSetChanged();
            // Converts 4 dp to pixels for the gap between pages.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            viewPager.setPageMargin(pageMargin);
            tabs.setTabSelectTextSize(16);
            tabs.setTabUnSelectTextSize(14);
            tabs.setViewPager(viewPager);
            updateIndicatorColor(indicatorColor);
        } else {
            loadTags();
        }
    }

    @Override
    public void onDataReady() {
    }

    /**
     * Sets the tab indicator color. On API 11 and later it builds a layered drawable: the first
     * call just keeps it, and later calls cross-fade from the previous one over 200 ms. Below API
     * 17 the drawable callback is attached so animation frames run through handler.
     */
    @SuppressLint("NewApi")
    private void updateIndicatorColor(int color) {
        tabs.setIndicatorColor(color);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            ColorDrawable cd = new ColorDrawable(color);
            ColorDrawable main = new ColorDrawable(R.drawable.actionbar_bottom);
            LayerDrawable ld = new LayerDrawable(new Drawable[]{cd, main});
            if (actionBarBackground == null) {
                if (Build.VERSION.SDK_INT < 17) {
                    ld.setCallback(drawableCallback);
                }
            } else {
                TransitionDrawable td = new TransitionDrawable(new Drawable[]{actionBarBackground, ld});
                if (Build.VERSION.SDK_INT < 17) {
                    td.setCallback(drawableCallback);
                }
                td.startTransition(200);
            }
            actionBarBackground = ld;
        }
        indicatorColor = color;
    }

    /**
     * Posts scheduled drawable frames to handler and removes them on unschedule. Invalidation does
     * nothing.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {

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
    private TagPagerAdapter tagAdapter;
    private Activity activity;

    /**
     * One page per tag, reading the list passed in rather than a copy. Tag ids 1, 2 and 3 map to
     * fixed fragments, and any other id opens TagRoomFragment for that id.
     */
    public class TagPagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Medal> tags = new ArrayList<Medal>();

        public TagPagerAdapter(FragmentManager fm, ArrayList<Medal> tag) {
            super(fm);
            this.tags = tag;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Fragment getItem(int position) {
            int type = tags.get(position).getId();
            if (type == 1) {
                return ShowListFragment.newInstance();
            } else if (type == 2) {
                return RoomListFragment.newInstance();
            } else if (type == 3) {
                return WatchHistoryFragment.newInstance();
            } else {
                return TagRoomFragment.newInstance(tags.get(position).getId());
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tags.get(position).getName();
        }

    }

    /**
     * The pager arrow opens the grid and sets level 1 on the current page's cell and 0 on the
     * others. It loops only over tagList, so padding cells are untouched. The grid background and
     * the grid arrow both close it.
     */
    class ArrowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_pagerslidingtab_arrow:
                    findView(R.id.rl_gridview).setVisibility(View.VISIBLE);
                    selectedIndex = viewPager.getCurrentItem();
                    for (int i = 0; i < tagList.size(); i++) {
                        if (i == selectedIndex) {
                            displayTags.get(i).setLevel(1);
                        } else {
                            displayTags.get(i).setLevel(0);
                        }
                    }
                    gridAdapter.notifyDataSetChanged();
                    break;
                case R.id.rl_gridview:
                    findView(R.id.rl_gridview).setVisibility(View.GONE);
                    break;
                case R.id.girdviewtab_arrow:
                    findView(R.id.rl_gridview).setVisibility(View.GONE);
                    break;
            }

        }

    }

    /**
     * The dialog cannot be cancelled, and confirming closes the host activity.
     */
    private void showErrorDialog(String message) {
        new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_notice).setMessage(message)
                .setPositiveButton(R.string.dialog_button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        activity.finish();
                    }
                }).setCancelable(false)
                .create().show();
    }

    /**
     * Null data is ignored. A status equal to ApiEndpoints.successCode counts as success, and
     * any other status shows the server message and closes the screen. The status value is unboxed
     * straight from the map.
     */
    private void onTagsLoaded(HashMap<Object, Object> data) {
        if (data != null) {
            int code = (Integer) data.get(ApiEndpoints.statusCodeKey);
            String message = (String) data.get(ApiEndpoints.messageKey);
            if (code == ApiEndpoints.successCode) {

                // The server list replaces tagList, and the grid copy is padded exactly as in
                // initViews.
                tagList = (ArrayList<Medal>) data.get("tag");
                displayTags = (ArrayList<Medal>) tagList.clone();
                // A new adapter is built for the new list and handed to the pager and tab strip.
                tagAdapter = new TagPagerAdapter(getChildFragmentManager(), tagList);
                viewPager.setAdapter(tagAdapter);
                int game = 0;
                if (displayTags.size() % 3 != 0) {
                    game = 3 - displayTags.size() % 3;
                }
                for (int i = 0; i < game; i++) {
                    Medal medal = new Medal();
                    displayTags.add(medal);
                }
                gridAdapter.setItems(displayTags);
                tagGridView.setAdapter(gridAdapter);
                gridAdapter.notifyDataSetChanged();
                final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
                viewPager.setPageMargin(pageMargin);
                tabs.setTabSelectTextSize(16);
                tabs.setTabUnSelectTextSize(14);
                tabs.setViewPager(viewPager);
                updateIndicatorColor(indicatorColor);
            } else {
                showErrorDialog(message);
            }
        }
    }

    /**
     * Requests serv_getroomtag.php with no parameters, parsed by GameListParser. The result map is
     * passed to onTagsLoaded.
     */
    private void loadTags() {
        RequestParams params = new RequestParams();
        String url = BaseRequest.encodeRequest("serv_getroomtag.php", 0);
        GameListParser parser = new GameListParser();
        final BaseRequest request = new BaseRequest(url, params, parser, this.getBaseActivity());

        request.executeDefault(new ResultListener() {
            @Override
            public void onComplete(final BaseRequest request, final Object data) {
                final HashMap<Object, Object> result = (HashMap<Object, Object>) data;
                onTagsLoaded(result);
            }
        });
    }

    /**
     * Search opens FindActivity hosting RoomSearchFragment by class name. The task icon shows a
     * login dialog to guests and opens TaskAwardActivity for everyone else.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent(getActivity(), FindActivity.class);
                intent.putExtra("className", RoomSearchFragment.class.getName());
                intent.putExtra("title", "搜索");
                getActivity().startActivity(intent);
                break;
            case R.id.iv_task:
                if (Utils.isGuest()) {
                    Utils.showLoginDialog(activity,getBaseActivity().getSsoHandler());

                } else {
                    startActivity(new Intent(activity, TaskAwardActivity.class));
                }
                break;
            default:
                break;
        }
    }
}
