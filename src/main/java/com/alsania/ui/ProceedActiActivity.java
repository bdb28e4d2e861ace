/*
 * Shows one activity's details with a paged ranking of its partners, and lets the user apply to it
 * or open their own entry. Pull-to-refresh resets the paging and calls requestPartners, which
 * sends the activity id, the user id, a start index and a page size; scrolling to the end of the
 * list asks for the next page. Each response is handled in refresh, which updates the title, apply
 * button and header image from the activity detail, then clears or appends partners and decides
 * whether more exist. The hasMore and loading flags gate requestPartners so only one request is
 * sent at a time.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PartnerRankAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ActivityDetail;
import com.alsania.model.UserInfo;
import com.alsania.model.UserProfile;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.activity.ActivityDiscussActivity;
import com.alsania.ui.activity.ActvyPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ListRecycler;
import com.alsania.utils.Utils;
import com.alsania.view.LoadMoreFooter;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProceedActiActivity extends BaseActivity implements View.OnClickListener, PullToRefreshView.HeaderRefreshListener {

    private Button leftButton;

    private Button rightButton;

    private TextView titleView;

    private ListView rankListView;

    private int scrollState;

    /**
     * Latest activity detail from a response; it is handed to ApplyActivity when the user applies.
     */
    private ActivityDetail activity;

    private boolean hasMore;

    private int activityId;

    private String activityName;

    private String ruleUrl;

    private int startIndex;

    private boolean loading;

    private PullToRefreshView refreshView;

    private List<UserProfile> partners;

    private PartnerRankAdapter partnersAdapter;

    /**
     * Partners asked for per request; it starts at 21, and onCreate can replace it with a stored
     * value.
     */
    private int pageSize;

    private int fuid;

    private String title;

    /**
     * Join state from the activity detail, or 1 once ApplyActivity returns result 101; zero means
     * the user has not applied.
     */
    private int applyStatus;

    private View headerView;

    private LoadMoreFooter footerLoader;

    private View footerView;

    private UserInfo userInfo;

    /**
     * Only a value of zero lets updateApplyButton show and style the right-hand button.
     */
    private int activityState;

    ImageLoader imageLoader;

    /**
     * Initial paging state: more pages are assumed until a short response arrives, and paging
     * starts at index 0.
     */
    public ProceedActiActivity() {
        hasMore = true;
        loading = false;
        startIndex = 0;
        pageSize = 21;
        partners = new ArrayList<UserProfile>();
    }

    private void updateApplyButton() {
        // For any other activity state the button keeps whatever visibility and look it already
        // had.
        if (activityState == 0) {
            rightButton.setVisibility(View.VISIBLE);
            if (applyStatus == 0) {
                rightButton.setText(getString(R.string.apply));
            } else {
                // A user who has applied gets a text-less button drawn from a pressed and normal
                // drawable pair, and clicking it then opens their own entry instead of applying.
                rightButton.setText("");
                rightButton.setBackgroundDrawable(Utils.getSelectorDrawable(R.drawable.myactivitybutton_pressed, R.drawable.myactivitybutton));
            }
        }
    }

    private void updatePartnerList() {
        refreshView.resetHeader();
        // footer state 0: more to load, 2: all loaded
        if (hasMore) {
            footerLoader.setState(0);
        } else {
            footerLoader.setState(2);
        }
        partnersAdapter.setItems(partners);
        partnersAdapter.notifyDataSetChanged();

    }

    private void requestPartners() {
        // Nothing is sent once the last page has arrived or while a request is pending; refresh
        // clears loading again.
        if (hasMore) {
            if (!loading) {
                loading = true;
                HashMap<Object, Object> para = new HashMap<Object, Object>();
                para.put("aid", activityId);
                para.put("fuid", fuid);
                para.put("startindex", startIndex);
                para.put("recordnum", pageSize);
                ServiceRequest request = new ServiceRequest(10037,
                        para);
                addTask(request, this);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        // Resetting startIndex to zero makes the next response clear partners, and hasMore must be
        // true or requestPartners would send nothing.
        startIndex = 0;
        hasMore = true;
        footerLoader.setState(0);
        requestPartners();
    }

    @Override
    public void init() {
        leftButton = (Button) findViewById(R.id.btn_nav_left);
        rightButton = (Button) findViewById(R.id.btn_nav_right);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setSelected(true);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_activity);
        rankListView = (ListView) findViewById(R.id.lv_activity_rank);
        activityId = getIntent().getIntExtra("aid", 0);
        // The user id comes from userInfo, so onCreate loads userInfo before calling init.
        fuid = userInfo.getUserId();
        title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setSelected(true);// 起到走马灯的效果
        }
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        headerView = View.inflate(ProceedActiActivity.this, R.layout.activity_lv_header, null);
        footerLoader = new LoadMoreFooter(ProceedActiActivity.this);
        footerView = footerLoader.createFooter();
        rankListView.addHeaderView(headerView);
        rankListView.addFooterView(footerView);
        rankListView.setCacheColorHint(0); //设置没有拖动状态时ListView的背景色为全透明
        // Tapping the header opens the discussion screen with the id, name and rule URL taken from
        // the last response; before any response the name and URL are still null.
        headerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), ActivityDiscussActivity.class);
                intent.putExtra("aid", activityId);
                intent.putExtra("aname", activityName);
                intent.putExtra("ruleUrl", ruleUrl);
                startActivity(intent);

            }
        });
        partnersAdapter = new PartnerRankAdapter(ProceedActiActivity.this, partners);
        partnersAdapter.setAlbumId(activityId);
        rankListView.setAdapter(partnersAdapter);
        rankListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    // True when the last visible position is the last item, header and footer
                    // included; the footer is set to its loading state after the request call.
                    if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {
                        if (hasMore) {
                            requestPartners();
                            // footer state 1: loading
                            footerLoader.setState(1);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ProceedActiActivity.this.scrollState = scrollState;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 from the screen started with request code 100 marks the user as applied;
        // the request code itself is not checked.
        if (resultCode == 101) {
            applyStatus = 1;
            updateApplyButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;
            case R.id.btn_nav_right:
                if (applyStatus == 0) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ApplyActivity.class);
                    intent.putExtra("aid", activityId);
                    intent.putExtra("activityInfo", activity);
                    startActivityForResult(intent, 100);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ActvyPersonActivity.class);
                    intent.putExtra("aid", activityId);
                    intent.putExtra("fuid", fuid);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proceedactivity);
        userInfo = AppPrefs.getUserInfo(this);
        init();
        // A stored value under these keys overrides the default page size before startRefresh
        // sends the first request.
        String page = FoxMessageDao.getInstance().getChatReplayByKey(133, "act_partners");
        if (!TextUtils.isEmpty(page)) {
            pageSize = Integer.parseInt(page);
        }
        refreshView.startRefresh();
        imageLoader = ImageLoader.getInstance(this.getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListRecycler.recycle(partners);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void refresh(Object... params) {
        // Every response clears loading, and the request key in params[0] is not examined; any
        // result is read as the activity detail with its partners.
        loading = false;
        HashMap<String, Object> result = ((HashMap<String, Object>) params[1]);
        if (result != null) {
            int statusCode = ((Integer) result.get(ApiEndpoints.statusCodeKey));
            if (statusCode == 0) {
                activity = (ActivityDetail) result.get("activity");
                titleView.setText(activity.getTitle());
                titleView.setSelected(true);
                ruleUrl = activity.getRuleUrl();
                activityName = activity.getTitle();
                applyStatus = activity.getJoinId();
                activityState = activity.getJoinFlag();
                updateApplyButton();
                ImageView headerImage = (ImageView) headerView.findViewById(R.id.iv_activity_header);
                ViewGroup.LayoutParams layoutParams = headerImage.getLayoutParams();
                Display display = getWindowManager().getDefaultDisplay();
                // The header image is given a height of half the display width, for example 540
                // pixels on a display 1080 pixels wide.
                layoutParams.height = display.getWidth() / 2;
                imageLoader.displayImage(activity.getImage(), headerImage,
                        R.drawable.larg_image);
                // A response for index 0, as after a refresh, replaces the list, while later pages
                // append to it.
                if (startIndex == 0) {
                    partners.clear();
                }
                List<UserProfile> aPartners = activity.getPartners();
                if (aPartners != null) {
                    partners.addAll(aPartners);
                }
                // With pageSize 21: 21 partners from index 0 keep hasMore true and move startIndex
                // to 21; 5 more set hasMore false and startIndex to 26; a null list ends paging
                // without moving the index.
                if (aPartners == null) {
                    hasMore = false;
                } else if (aPartners.size() < pageSize) {
                    hasMore = false;
                } else {
                    hasMore = true;
                }
                if (aPartners != null) {
                    startIndex = startIndex + aPartners.size();
                }
            } else {
                String msf = (String) result.get(ApiEndpoints.messageKey);
                Toast.makeText(this, getString(R.string.get_date_fail) + msf, Toast.LENGTH_SHORT)
                        .show();
            }

        }
        // Runs even when the result is missing or the status failed, so the refresh header is
        // reset and the footer follows hasMore either way.
        updatePartnerList();
        RequestDispatcher.unregisterActivity(this);
    }

}
