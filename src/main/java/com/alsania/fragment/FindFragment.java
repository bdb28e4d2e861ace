/*
 * Builds a tab screen of fixed entries, shown or hidden by stored feature switches, plus a list of
 * server-supplied link rows. initViews wires the fixed entries to one shared click listener and
 * requests the link list. Replies come back through the handler into handleResult, which either
 * rebuilds the link rows or opens the first featured page in an HTML screen. onResume refreshes
 * the activity dot and the family count badge each time the screen returns. onDestroy clears the
 * handler so that late replies are dropped.
 */
package com.alsania.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.BadgeCounter;
import com.alsania.model.Link;
import com.alsania.model.ShareInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.FamilyActivity;
import com.alsania.ui.FindActivity;
import com.alsania.ui.FragmentContainerActivity;
import com.alsania.ui.HtmlDisplayActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.ServiceCenterActivity;
import com.alsania.ui.account.SearchFragment;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DeepLinkParser;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.List;

public class FindFragment extends BaseFragment {
    /**
     * Set in onCreate and used as the host for queued requests, so requestDiscovers and
     * requestBoutique need onCreate to have run.
     */
    private BaseActivity activity;
    /**
     * The application context taken from the host activity, used for preferences, image loading,
     * toasts and starting screens.
     */
    private Context context;
    private LinearLayout containerLayout;
    private TextView familyNumView;
    private ImageView activityDot;
    private FindClickListener clickListener;
    /**
     * Holds the latest list from command 10129 and is read only by showDiscovers.
     */
    private List<Link> discoverList;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * fragment. The null check reads the field, so a reply delivered after onDestroy clears it is
     * ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (handler != null) {
                int what = msg.what;
                // Passes the command id first and the reply map second, which is the argument
                // order handleResult casts.
                handleResult(msg.what, msg.obj, msg.arg1);
            }
        }
    };

    /**
     * Rebuilds the link container from discoverList, or hides it when the list is null or empty.
     * Every row is preceded by a gray 0.5dp divider, and one more divider closes the list. For 3
     * links that gives 7 children: line, row, line, row, line, row, line.
     */
    private void showDiscovers() {
        if (discoverList != null && discoverList.size() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 56.0f));
            containerLayout.setVisibility(View.VISIBLE);
            // Rows from an earlier reply are removed first, so a repeated reply replaces the list
            // rather than adding to it.
            containerLayout.removeAllViews();
            LinearLayout.LayoutParams line_params = null;
            int size = discoverList.size();
            for (int i = 0; i < size; i++) {
                Link link = discoverList.get(i);
                View view = View.inflate(context, R.layout.find_item, null);
                ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
                // The link's text field is used as the icon image address, while its title is the
                // label.
                ImageLoader.getInstance(context).displayImage(link.text, icon);
                TextView tv = (TextView) view.findViewById(R.id.tv_name);
                tv.setText(link.title);
                // The link's url is stored on the row so the click listener can read it back as a
                // deep link from the tag.
                view.setTag(link.url);
                view.setOnClickListener(clickListener);
                // One LayoutParams object is created once and shared by every divider in this
                // pass.
                if (line_params == null) {//创建分割线
                    line_params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 0.5f));
                }
                ImageView line = new ImageView(activity);
                line.setBackgroundColor(Color.GRAY);
                line.setLayoutParams(line_params);
                containerLayout.addView(line);
                containerLayout.addView(view, params);
            }
            // This closing divider goes after the last row and reuses the shared params when the
            // loop has already created them.
            if (line_params == null) {//创建分割线
                line_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 0.5f));
            }
            ImageView line = new ImageView(activity);
            line.setBackgroundColor(Color.GRAY);
            line.setLayoutParams(line_params);
            containerLayout.addView(line);
        } else {
            containerLayout.setVisibility(View.GONE);
        }
    }

    private void requestDiscovers() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Command 10129 fetches the link list, which handleResult hands to showDiscovers.
        ServiceRequest request = new ServiceRequest(10129, params);
        activity.addTask(request, context, handler);
    }

    private void requestBoutique() {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        // Command 30003 fetches featured pages, and handleResult opens the first one.
        ServiceRequest request = new ServiceRequest(30003, params);
        activity.addTask(request, context, handler);
    }

    @Override
    public void onDataReady() {
        // Refreshes two badges: the activity dot depends on the stored hot flag, and the family
        // count comes from the order counter.
        int orderNum = BadgeCounter.getInstance().getOrderCount();

        int isShowHot = LoginInfoStore.getInstance().getIsShowHot();
        if (isShowHot > 0) {
            activityDot.setVisibility(View.VISIBLE);
        } else {
            activityDot.setVisibility(View.GONE);
        }
        if (orderNum > 0) {
            familyNumView.setVisibility(View.VISIBLE);
            // Counts above 99 are capped in the text. For example, 150 shows "99+" and 7 shows
            // "7", while 0 or below hides the badge.
            if (orderNum > 99) {
                familyNumView.setText("99+");
            } else {
                familyNumView.setText("" + orderNum);
            }
        } else {
            familyNumView.setVisibility(View.GONE);
        }
    }

    /**
     * Expects args[0] to be the Integer command and args[1] to be the reply map. A null map ends
     * the method silently, and a nonzero status shows the reply's message as a toast. Commands
     * other than the two handled here are ignored.
     */
    public void handleResult(Object... args) {
        int command = (Integer) args[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) args[1];
        if (result == null) {
            return;
        }
        Integer statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
        String message = (String) result.get(ApiEndpoints.messageKey);
        switch (command) {
            case 10129:
                if (statusCode == 0) {
                    discoverList = (List<Link>) result.get("discovers");
                    showDiscovers();
                } else {
                    Utils.showToast(context, message);
                }
                break;
            case 30003:
                if (statusCode == 0) {
                    List<ShareInfo> boutique_list = (List<ShareInfo>) result.get("boutique");
                    // An empty featured list does nothing. Only the first entry is used even when
                    // more come back.
                    if (boutique_list.size() >= 1) {
                        ShareInfo boutique = boutique_list.get(0);
                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplicationContext(), HtmlDisplayActivity.class);
                        intent.putExtra("title", boutique.title);
                        intent.putExtra("url", boutique.url);
                        startActivity(intent);
                    }
                } else {
                    Utils.showToast(context, message);
                }
                break;
        }
    }

    @Override
    protected View createContentView() {
        // Inflated with a null parent, so the layout's root keeps no LayoutParams from a
        // container.
        return LayoutInflater.from(getBaseActivity()).inflate(R.layout.find_layout, null);
    }

    @Override
    protected void initViews() {
        ((TextView) findView(R.id.tv_nav_title)).setText(getResources().getString(R.string.tab_find));
        findView(R.id.btn_nav_left).setVisibility(View.GONE);
        LinearLayout findActivity = (LinearLayout) findView(R.id.ll_find_activity);
        if (AppPrefs.getFindSwitch(context, "activity_switch")) {
            findActivity.setVisibility(View.VISIBLE);
        }
        activityDot = (ImageView) findView(R.id.iv_acti_dot);
        LinearLayout findStars = (LinearLayout) findView(R.id.ll_find_starts);
        if (AppPrefs.getFindSwitch(context, "stars_switch")) {
            findView(R.id.line_second_top).setVisibility(View.VISIBLE);
            findView(R.id.line_second_bottom).setVisibility(View.VISIBLE);
            findStars.setVisibility(View.VISIBLE);
        }
        LinearLayout findFamily = (LinearLayout) findView(R.id.ll_find_familly);
        if (AppPrefs.getFindSwitch(context, "familly_switch")) {
            findView(R.id.line_second_top).setVisibility(View.VISIBLE);
            findView(R.id.line_second_bottom).setVisibility(View.VISIBLE);
            //如果明星开启则显示分割线,否则不显示
            if (AppPrefs.getFindSwitch(context, "stars_switch")) {
                findView(R.id.line_find_familly).setVisibility(View.VISIBLE);
            }
            findFamily.setVisibility(View.VISIBLE);
        }
        LinearLayout findSearch = (LinearLayout) findView(R.id.ll_find_search);
        // The search divider depends on the family switch, since that is the entry above it.
        if (AppPrefs.getFindSwitch(context, "search_switch")) {
            //如果家族开启则显示分割线,否则不显示
            if (AppPrefs.getFindSwitch(context, "familly_switch")) {
                findView(R.id.line_find_search).setVisibility(View.VISIBLE);
            }
            findSearch.setVisibility(View.VISIBLE);
        }
        LinearLayout findStore = (LinearLayout) findView(R.id.ll_find_store);
        if (AppPrefs.getFindSwitch(context, "store_switch")) {
            findView(R.id.line_third_top).setVisibility(View.VISIBLE);
            findView(R.id.line_third_bottom).setVisibility(View.VISIBLE);
            findStore.setVisibility(View.VISIBLE);
        }
        LinearLayout customService = (LinearLayout) findView(R.id.ll_custom_service);
        if (AppPrefs.getFindSwitch(context, "custom_service_switch")) {
            findView(R.id.line_four_top).setVisibility(View.VISIBLE);
            customService.setVisibility(View.VISIBLE);
        }
        LinearLayout findGetGold = (LinearLayout) findView(R.id.ll_find_getgold);
        if (AppPrefs.getFindSwitch(context, "getgold_switch")) {
            //如果商城开启，则显示分割线
            if (AppPrefs.getFindSwitch(context, "store_switch")) {
                findView(R.id.line_find_getgold).setVisibility(View.VISIBLE);
            }
            findGetGold.setVisibility(View.VISIBLE);
        }
        LinearLayout findBoutique = (LinearLayout) findView(R.id.ll_find_boutique);
        // Boutique shares its section lines with store, and its inner divider depends on getgold,
        // the entry above it.
        if (AppPrefs.getFindSwitch(context, "boutique_switch")) {
            findView(R.id.line_third_top).setVisibility(View.VISIBLE);
            findView(R.id.line_third_bottom).setVisibility(View.VISIBLE);
            if (AppPrefs.getFindSwitch(context, "getgold_switch")) {
                findView(R.id.line_find_boutique).setVisibility(View.VISIBLE);
            }
            findBoutique.setVisibility(View.VISIBLE);
        }

        familyNumView = (TextView) findView(R.id.tv_familly_num);
        containerLayout = (LinearLayout) findView(R.id.ll_find_container);
        clickListener = new FindClickListener();
        // The listener is attached to every entry whether or not it is visible, and it dispatches
        // on view id.
        findActivity.setOnClickListener(clickListener);
        findStars.setOnClickListener(clickListener);
        findFamily.setOnClickListener(clickListener);
        findSearch.setOnClickListener(clickListener);
        findStore.setOnClickListener(clickListener);
        findGetGold.setOnClickListener(clickListener);
        customService.setOnClickListener(clickListener);
        findBoutique.setOnClickListener(clickListener);
        // Called last, because the reply path in showDiscovers uses containerLayout and
        // clickListener, which are assigned just above.
        requestDiscovers();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity and context are assigned before super.onCreate, so they are already set if the
        // base class calls back into this fragment during its own onCreate.
        activity = (BaseActivity) getActivity();
        context = activity.getApplicationContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the badge counts each time the screen returns, then dismisses any progress
        // dialog on the host.
        onDataReady();
        Utils.dismissProgressDialog(getActivity());
    }

    @Override
    public void onDestroy() {
        // Cleared so that a reply arriving after the fragment is gone is dropped by handleMessage.
        handler = null;
        super.onDestroy();
    }

    /**
     * Shared by the fixed entries and by the inflated link rows. Each branch starts a different
     * screen, and several of them name the fragment to host through the "className" extra.
     */
    class FindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.ll_find_activity:
                    Intent intent = new Intent();
                    intent.setClass(context,
                            FragmentContainerActivity.class);
                    intent.putExtra("className",
                            ActivityListFragment.class.getName());
                    startActivity(intent);
                    break;
                case R.id.ll_find_starts:
                    Intent stars = new Intent();
                    stars.setClass(context,
                            FragmentContainerActivity.class);
                    stars.putExtra("className", StarsFragment.class.getName());
                    startActivity(stars);
                    break;
                case R.id.ll_find_familly:
                    startActivity(new Intent(getBaseActivity(), FamilyActivity.class));
                    break;
                case R.id.ll_find_search:
                    startActivity(new Intent(getBaseActivity(), FindActivity.class)
                            .putExtra("className", SearchFragment.class.getName())
                            .putExtra("title", "搜索用户"));
                    break;
                case R.id.ll_find_store:
                    Intent store = new Intent();
                    store.setClass(context, FragmentContainerActivity.class);
                    store.putExtra("className", StoreFragment.class.getName());
                    startActivity(store);
                    break;
                // Handles the inflated link rows, reading the url stored by showDiscovers from the
                // tag. An empty tag, a parser exception or a null intent all end without starting
                // anything.
                case R.id.ll_find_item:
                    String deepLink = (String) view.getTag();
                    if (TextUtils.isEmpty(deepLink)) {
                        break;
                    }
                    Intent deepLinkIntent = null;
                    try {
                        deepLinkIntent = DeepLinkParser.buildIntent(deepLink, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (deepLinkIntent != null) {
                        startActivity(deepLinkIntent);
                    }
                    break;
                case R.id.ll_find_getgold:
                    startActivity(new Intent(context, ProductsActivity.class));
                    break;
                // Does not navigate directly. It sends command 30003, and the screen opens only
                // when the reply reaches handleResult.
                case R.id.ll_find_boutique:
                    requestBoutique();
                    break;
                case R.id.ll_custom_service:
                    Intent serviceIntent = new Intent();
                    serviceIntent.setClass(context,
                            ServiceCenterActivity.class);
                    // The title comes from resources while the page address is fixed in the code.
                    serviceIntent.putExtra("title", getResources().getText(R.string.custom_service));
                    serviceIntent.putExtra("url", "http://www.liveapp.example/sresource/html/level/customServiceH5.html");
                    startActivity(serviceIntent);
                    break;
            }
        }
    }
}
