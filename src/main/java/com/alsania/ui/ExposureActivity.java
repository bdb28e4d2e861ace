/*
 * Shows the user's balance and a list of products they can pay to expose, under a header of four
 * share targets (Weibo, QQ, WeChat, WeChat moments). Every request goes out through addTask with a
 * numeric code, and the answer comes back to refresh() under that same code. Code 1008 loads a
 * page of products and the balance, 1010 is the result of exposing a product, and 10124 returns
 * share data. After each answer, updateViews redraws the screen. Tapping a product row asks for
 * confirmation and then calls exposeProduct. Tapping a share row either fetches share data first
 * or goes straight to a Weibo or QQ login, which ends by opening ExposureSelfActivity. A roomId
 * read from the intent switches the texts, the request fields and the intent types used
 * throughout.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hailang.ui.R;
import com.alsania.adapter.VoteActivityAdapter;
import com.alsania.model.ShopProduct;
import com.alsania.net.ApiEndpoints;
import com.alsania.oauth.LoginListener;
import com.alsania.oauth.WeiboClient;
import com.alsania.oauth.WeiboLoginManager;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.share.weixin.WeixinShare;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.ShareManager;
import com.alsania.utils.Utils;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.ListRecycler;
import com.alsania.view.PullToRefreshView;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * As a LoginListener it receives the Weibo login outcome through onAlreadyLoggedIn and
 * onLoginCompleted, and as a header-refresh listener it reloads the list in onRefresh.
 */
public class ExposureActivity extends BaseActivity implements WeixinShare.WeixinShareListener, LoginListener,
        PullToRefreshView.HeaderRefreshListener {

    private TextView notificationNumText;
    private TextView myMoneyText;

    private TextView weixinText;
    private TextView weixinFriendsText;
    private TextView sinaText;
    private TextView qqText;

    private ListView exposureList;

    private View headerView;

    private RelativeLayout sinaLayout;
    private RelativeLayout qqLayout;
    private RelativeLayout weixinLayout;
    private RelativeLayout weixinFriendsLayout;

    private TextView listTitleText;

    private PullToRefreshView refreshView;

    /**
     * This is the same list instance the adapter was built with, so it is changed in place and
     * followed by notifyDataSetChanged, never replaced.
     */
    private List<ShopProduct> products;
    private VoteActivityAdapter productAdapter;

    /**
     * Offset of the next page to request. onRefresh resets it to 0, and each successful 1008
     * answer advances it by the number of items received; for example, a first page of 20 moves it
     * to 20.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Set from the server on each successful 1008 answer and lowered locally by the product's
     * spend when a 1010 answer succeeds.
     */
    private int balance = 0;
    /**
     * Index into products of the row being exposed, with the header offset already removed; it is
     * read back when the 1010 answer arrives.
     */
    private int selectedPosition = -1;

    /**
     * Keeps requestProducts from sending a second 1008 while one is pending. It is cleared at the
     * start of refresh() whatever the request code.
     */
    private boolean requesting = false;

    private WeiboClient weiboClient;

    private com.sina.weibo.sdk.a.a.a_2 weiboSsoHandler;

    private Tencent tencent;

    // room id when opened from a live room, -1 otherwise
    private int roomId = -1;
    /**
     * Compared with the logged-in user's id in requestShareData to choose the share subtype.
     */
    private int fuid = -1;

    // share target chosen by the user: 1 Weibo, 2 WeChat, 3 WeChat moments, 4 QQ
    private int shareType;

    /**
     * text_info from the last successful 10124 answer. When it is non-empty, it replaces the
     * randomly chosen text in startExposureSelf and in both QQ paths.
     */
    private String shareContent = "";
    /**
     * Taken from the "avatar" extra and used as the picture only in room mode. When it stays null,
     * the room-mode intents carry no "picurl".
     */
    private String avatarUrl = null;

    private com.sina.weibo.sdk.a.a_2 weiboAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exposure_act_content);

        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        // Both extras default to -1 when absent, and -1 in roomId is the check for "not opened
        // from a room" everywhere below.
        roomId = getIntent().getIntExtra("roomid", -1);
        fuid = getIntent().getIntExtra("fuid", -1);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {

            if (bundle.containsKey("avatar")) {
                avatarUrl = bundle.getString("avatar");
            }
        }

        // The WeChat share singleton gets this activity both for API setup and as its listener
        // before any share row can be tapped.
        WeixinShare.getInstance(this).initApi(this);
        WeixinShare.getInstance(this).setListener(this);

        // Runs after roomId has been read, because init picks the title and header texts from it.
        init();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed to the Tencent instance so a QQ login started in loginQqAndShare
        // can reach its listener.
        tencent.onActivityResult(requestCode, resultCode, data);

        // The Weibo handler only exists after loginWeibo has run, hence the null check.
        if (weiboSsoHandler != null) {
            weiboSsoHandler.a(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts the header refresh on every resume; the reload itself happens in onRefresh, which
        // init registers as the listener.
        refreshView.startRefresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops result delivery to this activity and hands the product list to ListRecycler once
        // the screen is gone.
        RequestDispatcher.unregisterActivity(this);
        ListRecycler.recycle(products);
    }

    @Override
    public void init() {
        TextView titleText = (TextView) findViewById(R.id.tv_nav_title);
        Button leftButton = (Button) findViewById(R.id.btn_nav_left);

        weiboClient = WeiboClient.getInstance("YOUR_WEIBO_APP_KEY");

        leftButton.setOnClickListener(clickListener);

        notificationNumText = (TextView) findViewById(R.id.tv_notification_num);

        myMoneyText = (TextView) findViewById(R.id.tv_exposure_my_money);
        myMoneyText.setText(getResources().getString(R.string.my_money));

        // The header is inflated without a parent and added as a list header, so every list
        // position below it is one higher than its products index.
        headerView = LayoutInflater.from(this).inflate(R.layout.askvote_act_header_view, null);

        headerView.findViewById(R.id.ll_headerview_weixin_fg).setVisibility(View.VISIBLE);
        headerView.findViewById(R.id.ll_headerview_qq_fg).setVisibility(View.VISIBLE);

        sinaLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_sina);
        qqLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_qq);
        weixinLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_weixin);
        weixinFriendsLayout = (RelativeLayout) headerView.findViewById(R.id.ll_headerview_weixinpenyou);

        weixinLayout.setVisibility(View.VISIBLE);
        weixinFriendsLayout.setVisibility(View.VISIBLE);

        sinaLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        weixinLayout.setOnClickListener(clickListener);
        weixinFriendsLayout.setOnClickListener(clickListener);

        weixinText = (TextView) headerView.findViewById(R.id.tv_headerview_weixin);
        weixinFriendsText = (TextView) headerView.findViewById(R.id.tv_headerview_weixinpenyou);
        sinaText = (TextView) headerView.findViewById(R.id.tv_headerview_sina);
        qqText = (TextView) headerView.findViewById(R.id.tv_headerview_qq);
        listTitleText = (TextView) headerView.findViewById(R.id.tv_headerview_list_title);

        // texts differ when opened from a room
        if (roomId != -1) {
            titleText.setText("\u62c9\u4eba\u6c14");
            weixinText.setText(R.string.larenqi_weixin);
            weixinFriendsText.setText(R.string.larenqi_weixinpengyou);
            sinaText.setText(R.string.larenqi_sina);
            qqText.setText(R.string.larenqi_qq);
        } else {
            titleText.setText(R.string.notification_exposure);
            weixinText.setText(R.string.exposure_weixin);
            weixinFriendsText.setText(R.string.exposure_weixinpenyou);
            sinaText.setText(R.string.exposure_sina);
            qqText.setText(R.string.exposure_qq);
        }

        listTitleText.setText(R.string.exposure_showself);

        exposureList = (ListView) findViewById(R.id.lv_exposure);

        // The header is added before setAdapter, an order older Android versions require.
        exposureList.addHeaderView(headerView);

        products = new ArrayList<ShopProduct>();
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_exposure);
        refreshView.setOnHeaderRefreshListener(this);
        // The adapter reads the same products list that refresh() fills.
        productAdapter = new VoteActivityAdapter(this, products);
        exposureList.setAdapter(productAdapter);

        exposureList.setOnItemClickListener(new ProductItemClickListener());
    }

    /**
     * Called at the end of every refresh(). The list title is shown only outside room mode and
     * only when there are products. In room mode the products are cleared after each answer, so
     * only the share header stays visible.
     */
    private void updateViews() {
        refreshView.resetHeader();

        if (products.size() > 0) {

            if (roomId == -1) {
                listTitleText.setVisibility(View.VISIBLE);
            }

        } else {
            listTitleText.setVisibility(View.GONE);
        }
        // The balance is appended to the localized label, e.g. the label followed by 120.
        myMoneyText.setText(getResources().getString(R.string.my_money) + balance);

        if (roomId != -1) {
            products.clear();
        }

        productAdapter.notifyDataSetChanged();
    }

    // shares the first entry of the server's share data to WeChat friends or moments
    private void shareByTarget(HashMap<Object, Object> map) {
        // Only the first share entry is used. Its own "target" field, not shareType, decides
        // between WeChat friends (2) and moments (3), and any other value shares nothing.
        JSONArray arrayObject = (JSONArray) map.get("shares");
        JSONObject object = arrayObject.optJSONObject(0);

        String shareContent = object.optString("text_info");
        String descString = object.optString("hidden_info");
        // The picture is the user's own avatar, or the room avatar from the intent in room mode.
        String url = AppPrefs.getUserInfo(this).getAvatar();
        if (roomId != -1) {
            url = avatarUrl;
        }
        int target = object.optInt("target");
        switch (target) {
        case 2:
            // shareContent is passed as both title and text, and hidden_info as the description.
            WeixinShare.getInstance(this).shareLinkToFriend(shareContent, shareContent, url, descString);
            WeixinShare.getInstance(this).setActivity(this);
            break;
        case 3:
            WeixinShare.getInstance(this).shareLinkToMoments(shareContent, shareContent, url, descString);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshView view) {
        startIndex = 0;
        requestProducts();
    }

    private void requestProducts() {
        // Room mode adds "roomid" to the request so the server can scope the page. Code 1008
        // routes the answer to the matching case in refresh().
        if (!requesting) {
            requesting = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            map.put("type", "BAO");
            if (roomId != -1) {
                map.put("roomid", roomId);
            }
            map.put("startindex", startIndex);
            map.put("recordnum", pageSize);
            map.put("subcategory", "android");
            ServiceRequest request = new ServiceRequest(1008, map);
            addTask(request, this);
        }
    }

    @Override
    public void refresh(Object... params) {
        Utils.dismissProgressDialog(this);
        requesting = false;
        int key = (Integer) params[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) params[1];
        if (null != result) {
            switch (key) {
            case 1008:
                int statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
                String message = (String) result.get(ApiEndpoints.messageKey);
                if (ApiEndpoints.successCode == statusCode) {
                    balance = (Integer) result.get("money");
                    // An offset of 0 means this is the first page, so old rows are dropped. For
                    // example, a refresh with 20 products received clears the list, adds 20 and
                    // leaves startIndex at 20.
                    if (startIndex == 0) {
                        products.clear();
                    }
                    List<ShopProduct> list = (List<ShopProduct>) result.get("products");
                    if (null != list) {
                        products.addAll(list);
                        startIndex += list.size();
                    }
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 1010:
                statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
                message = (String) result.get(ApiEndpoints.messageKey);
                if (ApiEndpoints.successCode == statusCode) {
                    Utils.showToast(this, R.string.exposure_success);
                    // The product is looked up by the index stored in exposeProduct. With a
                    // balance of 100 and a spend of 30, the label then shows 70 without a reload.
                    ShopProduct product = products.get(selectedPosition);
                    balance -= product.getSpend();
                    myMoneyText.setText(getResources().getString(R.string.my_money) + balance);
                } else if (-300 == statusCode) {
                    showNoMoneyDialog();
                } else {
                    Utils.showToast(this, message);
                }
                break;
            case 10124:

                statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);

                // Success for the share-data request is checked against 0 rather than
                // ApiEndpoints.successCode.
                if (statusCode == 0) {
                    HashMap<Object, Object> map = (HashMap<Object, Object>) result.get("share_data");

                    JSONArray arrayObject = (JSONArray) map.get("shares");
                    JSONObject object = arrayObject.optJSONObject(0);

                    String shareContent = object.optString("text_info");

                    // The field is kept so that a later Weibo or QQ share uses the server's text.
                    this.shareContent = shareContent;

                    Log.i("ListBoard", "content" + this.shareContent);

                    // shareType was set by the click that asked for this data: 1 starts the Weibo
                    // login, 4 the QQ flow, and 2 and 3 share to WeChat directly.
                    if (shareType == 1) {
                        loginWeibo();
                    } else if (shareType == 4) {
                        loginQqAndShare();
                    } else if (shareType == 2) {

                        shareByTarget(map);

                    } else if (shareType == 3) {

                        shareByTarget(map);

                    }
                }

                break;
            default:
                ;
            }
        }
        // These steps run for every answer, including unknown codes and null results.
        updateViews();
        RequestDispatcher.unregisterActivity(this);
    }

    // spends money to expose the product at the given list position
    public void exposeProduct(int position) {
        // The position has already had the header offset removed by the item click listener. The
        // progress dialog shown here is dismissed in refresh().
        selectedPosition = position;
        Utils.showProgressDialog(this);
        ShopProduct product = products.get(position);
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        map.put("pid", product.getProductId());
        ServiceRequest request = new ServiceRequest(1010, map);
        addTask(request, this);

    }

    @Override
    public void onFailure() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utils.dismissProgressDialog(ExposureActivity.this);
            }
        });
    }

    @Override
    public void onStart2() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Utils.showProgressDialog(ExposureActivity.this);
            }
        });
    }

    @Override
    public void onBusy() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), getString(R.string.shareing_wait), Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * Asks for confirmation before spending balance on a product, and ignores taps on the header.
     */
    private class ProductItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // position 0 is the header view
            if (position > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ExposureActivity.this);
                builder.setTitle(R.string.prompt);
                builder.setMessage(R.string.exposure_alert);
                builder.setPositiveButton(R.string.go_on, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Converts the list position to a products index; tapping position 3
                        // exposes products.get(2).
                        exposeProduct(position - 1);
                    }
                });
                // The negative button does nothing extra; the dialog closes on its own.
                builder.setNegativeButton(R.string.negative, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                builder.create().show();
            }
        }

    }

    /**
     * Shared handler for the back button and the four share rows. As a field initializer, it
     * exists before init registers it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_nav_left:
                finish();
                break;

            case R.id.ll_headerview_sina:
                // In room mode the share data is fetched first, and the Weibo login is then
                // started from refresh() case 10124. Otherwise the login starts at once.
                if (roomId != -1) {
                    requestShareData(1);
                    shareType = 1;

                } else {
                    loginWeibo();
                }
                break;

            case R.id.ll_headerview_qq:
                // Same split as Weibo: room mode fetches share data first, normal mode starts the
                // QQ flow directly.
                if (roomId != -1) {
                    requestShareData(4);
                    shareType = 4;

                } else {

                    loginQqAndShare();
                }
                break;

            case R.id.ll_headerview_weixin:
                // WeChat targets always go through the server's share data, then shareByTarget.
                shareType = 2;
                requestShareData(2);
                break;

            case R.id.ll_headerview_weixinpenyou:
                shareType = 3;
                requestShareData(3);
                break;
            default:
                break;
            }
        }

    };

    /**
     * Builds the 10124 request. A token is sent only for Weibo (SINA) or QQ targets; WeChat sends
     * an empty one. Type is 7 normally and 9 in room mode; subtype becomes 2 only in room mode
     * when fuid differs from the current user. For example, room 55 opened with another user's
     * fuid and target 1 gives type 9, subtype 2, roomid 55, target "1".
     */
    private void requestShareData(int tartget) {

        String token = "";

        if (tartget == 1) {
            token = ShareManager.getAccessToken("SINA");

        } else if (tartget == 4 || tartget == 5) {
            token = ShareManager.getAccessToken("QQ");
        }

        int fromID = AppPrefs.getUserInfo(this).getUserId();

        // subtype 2 when sharing someone else's room
        int type = 7;
        int subType = 1;
        if (fromID != fuid && roomId != -1) {
            subType = 2;
        }

        String selfName = AppPrefs.getUserInfo(this).getNickname();
        String otherName = "";
        String activitiesName = "";

        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if (roomId != -1) {
            type = 9;
        }
        map.put("type", type);
        map.put("subtype", subType);
        if (roomId != -1) {
            map.put("roomid", roomId);
        }
        // The target is sent as a string, while bnickname and act_name are always empty.
        map.put("target", "" + tartget);
        map.put("token", token);
        map.put("anickname", selfName);
        map.put("bnickname", otherName);
        map.put("act_name", activitiesName);
        ServiceRequest request = new ServiceRequest(10124, map);
        addTask(request, this);

    }

    /**
     * Lets the user either close the dialog or open ProductsActivity.
     */
    private void showNoMoneyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.no_money_alert);
        builder.setNegativeButton(R.string.negative, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(R.string.get_money_free, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setClass(ExposureActivity.this, ProductsActivity.class);
                startActivity(intent);
            }
        });
        builder.create().show();
    }

    /**
     * Opens ExposureSelfActivity after a Weibo login. Room mode sends type 7 with the room avatar
     * if known; otherwise it sends type 1 with the user's own avatar.
     */
    private void startExposureSelf() {

        String avatar = AppPrefs.getUserInfo(this).getAvatar();
        // nextInt(4) picks 0 to 3, so playShareTexts must hold at least four format strings, each
        // taking the nickname.
        int index = new Random().nextInt(4);

        String selfName = AppPrefs.getUserInfo(this).getNickname();

        String content = String.format(ProfileConstants.playShareTexts[index], selfName);

        Intent intent = new Intent(ExposureActivity.this, ExposureSelfActivity.class);

        if (roomId != -1) {
            intent.putExtra("type", 7);
            if (avatarUrl != null) {
                intent.putExtra("picurl", avatarUrl);
            }

        } else {
            intent.putExtra("type", 1);
            intent.putExtra("picurl", avatar);
        }

        if (!TextUtils.isEmpty(shareContent)) {
            content = shareContent;
        }

        intent.putExtra("content", content);
        startActivity(intent);

    }

    // uses the stored QQ login if still valid, otherwise logs in to QQ first
    private void loginQqAndShare() {
        // Stored login slot 2 holds the QQ openid, access token and expiry as a millisecond
        // string.
        String nickName = "";
        String avatar = AppPrefs.getUserInfo(this).getAvatar();
        Random random = new Random();
        int index = random.nextInt(4);

        HashMap<Object, Object> qqLogin = LoginInfoStore.getInstance().getLoginInfo(2);
        String openId = (String) qqLogin.get("account");
        String token = (String) qqLogin.get("accesstoken");
        String time = (String) qqLogin.get("expiretime");

        // Short-circuiting means the expiry is parsed only when openid and token are both
        // non-empty; a non-numeric stored expiry would make parseLong throw.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token) && Long.parseLong(time) > System.currentTimeMillis()) {
            nickName = AppPrefs.getUserInfo(this).getNickname();

            String content = String.format(ProfileConstants.playShareTexts[index], nickName);

            if (!TextUtils.isEmpty(shareContent)) {
                content = shareContent;
            }

            Intent intent = new Intent(ExposureActivity.this, ExposureSelfActivity.class);
            if (roomId != -1) {
                // QQ shares use type 8 in room mode and 4 otherwise, and pass the token and openid
                // on to the next screen.
                intent.putExtra("type", 8);

                if (avatarUrl != null) {
                    intent.putExtra("picurl", avatarUrl);
                }

            } else {

                intent.putExtra("type", 4);
                intent.putExtra("picurl", avatar);
            }

            intent.putExtra("content", content);
            intent.putExtra("token", token);
            intent.putExtra("openid", openId);
            startActivity(intent);
        } else {
            IUiListener listener = new IUiListener() {

                @Override
                public void onComplete(Object response) {
                    JSONObject obj = (JSONObject) response;
                    String openId = obj.optString("openid");
                    String token = obj.optString("access_token");
                    // expires_in arrives in seconds and is turned into an absolute millisecond
                    // time; for example, 7776000 becomes now plus 7,776,000,000 ms.
                    long expirestime = obj.optLong("expires_in") * 1000 + System.currentTimeMillis();
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(openId) && expirestime > System.currentTimeMillis()) {
                        // Saved as a string so the stored-login branch can parse it and skip the
                        // login next time.
                        LoginInfoStore.getInstance().saveThirdPartyLogin(2, openId, token, expirestime + "");
                        String selfName = AppPrefs.getUserInfo(ExposureActivity.this).getNickname();
                        int index = new Random().nextInt(4);
                        String content = String.format(ProfileConstants.playShareTexts[index], selfName);

                        if (!TextUtils.isEmpty(shareContent)) {
                            content = shareContent;
                        }

                        Intent intent = new Intent(ExposureActivity.this, ExposureSelfActivity.class);
                        if (roomId != -1) {
                            intent.putExtra("type", 8);
                            if (avatarUrl != null) {
                                intent.putExtra("picurl", avatarUrl);
                            }
                        } else {
                            intent.putExtra("type", 4);
                            intent.putExtra("picurl", avatar);
                        }

                        intent.putExtra("content", content);
                        intent.putExtra("token", token);
                        intent.putExtra("openid", openId);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(UiError error) {
                    Toast.makeText(getApplicationContext(), R.string.author_fail, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onCancel() {
                    Toast.makeText(getApplicationContext(), R.string.author_cancel, Toast.LENGTH_SHORT).show();

                }
            };
            // Logging out first makes the QQ SDK run a fresh authorization rather than reuse a
            // session.
            tencent.logout(this);
            tencent.login(this,
                    "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,add_t,add_pic_t,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo",
                    listener);
        }
    }

    private void loginWeibo() {
        // New auth objects are made on each call. The handler is kept in a field so
        // onActivityResult can forward results to it. WeiboLoginManager reports back through this
        // activity's LoginListener methods.
        weiboAuth = new com.sina.weibo.sdk.a.a_2(this, "YOUR_WEIBO_APP_KEY", "http://www.liveshow.example",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog");
        weiboSsoHandler = new com.sina.weibo.sdk.a.a.a_2(this, weiboAuth);
        new WeiboLoginManager(this, 100, this, weiboSsoHandler).authorize();
    }

    @Override
    public void onAlreadyLoggedIn(WeiboLoginManager manager) {
        startExposureSelf();
    }

    @Override
    public void onLoginCompleted(WeiboLoginManager manager) {
        startExposureSelf();
    }
}
