/*
 * Shows three tabs of items that can be sent to a friend, and sends the chosen one through the
 * request queue; the friend's uid comes from the launching intent. onCreate calls init, which
 * builds both adapters and the tab view, and then starts a pull refresh that queues the list
 * request. refresh receives each response, stores the gifts, VIP items, props and balance, then
 * posts message 10 to messageHandler to show the balance and rebind the current tab's list.
 * tabType, set by showCategory, is shared by the handler, the detail dialogs and the send buttons.
 * A successful send either finishes the activity, returning a result in one case, or reloads the
 * lists.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.GiftAdapter;
import com.alsania.adapter.GiftListAdapter;
import com.alsania.model.GiftItem;
import com.alsania.model.ShopItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;
import com.alsania.view.EnCustomTabView;
import com.alsania.view.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftActivity extends BaseActivity implements PullToRefreshView.HeaderRefreshListener{
    ImageLoader imageLoader;
    private ListView giftListView;
    private GiftListAdapter giftAdapter;
    private GiftAdapter packsackAdapter;
    /**
     * Starts empty and is bound to giftAdapter in init; each successful list response replaces
     * these references with the lists from the response, so the adapters receive the new lists
     * through setGifts or setItems.
     */
    private List<GiftItem> gifts = new ArrayList();
    private List<GiftItem> vips = new ArrayList<GiftItem>();
    /**
     * Never advanced in this class, so every refresh asks for the first 20 records.
     */
    private int startIndex = 0;
    private int pageSize = 20;
    /**
     * Read from the fuid extra in onCreate; it goes into every send request and into the intent
     * for AuctionActivity.
     */
    private int friendUid = 0;
    /**
     * Stays 0 when the launching intent has no from extra, and 0 differs from defaultFrom, so a
     * successful send then finishes the activity instead of reloading.
     */
    private int from;
    public static int defaultFrom = 1;// 默认来源
    float scale = 0;
    /**
     * One-based tab chosen in init; the tab view is given selectedTab - 1 because its positions
     * start at 0.
     */
    int selectedTab = 1;

    private NavBackListener backListener;
    private PullToRefreshView refreshView;

    /**
     * Null until the first successful list response, so packsackAdapter is constructed with null
     * in init.
     */
    private List<ShopItem> props;
    private TextView moneyView;
    private int tabType = 0;// 0是礼物，1是vip,2是道具

    /**
     * Taken from the gift extra; only the value 1 makes a successful send hand the sent item back
     * to the caller through setResult.
     */
    private int autoSendGiftId;
    /**
     * These three are recorded when the send button is pressed, so the send response can put them
     * into the result intent.
     */
    private int sendGiftId;
    private String sendGiftName;
    private String sendGiftImage;
    private int money = 0;

    /**
     * Holds a balance bracket written by messageHandler and a gender entry, fixed at 0, written in
     * init.
     */
    private Map<String, String> filters = new HashMap<String, String>();

    /**
     * Handles only what 10, which refresh posts after a successful list response. It shows the
     * balance, stores its bracket in filters and rebinds the list for the current tab. Example: a
     * balance of 5000 fails the 999 test and passes the 9999 test, so the bracket stored is
     * 1000-9999.
     */
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) { // process incoming messages here
            switch (msg.what) {
                case 10:
                    moneyView.setText(getString(R.string.my_money) + money);
                    if (money <= 999) {
                        filters.put("金币", "0-999");
                    } else if (money <= 9999) {
                        filters.put("金币", "1000-9999");
                    } else if (money <= 49999) {
                        filters.put("金币", "10000-49999");
                    } else if (money <= 99999) {
                        filters.put("金币", "50000-99999");
                    } else if (money <= 499999) {
                        filters.put("金币", "100000-499999");
                    } else if (money <= 999999) {
                        filters.put("金币", "500000-999999");
                    } else if (1000000 <= money) {
                        filters.put("金币", "1000000-");
                    }

                    // Only tab 0 shows the gift list and tab 2 the props. Every other tab value
                    // hands the VIP list to giftAdapter.
                    if (tabType == 0) {
                        giftAdapter.setDisplayMode(tabType);
                        giftAdapter.setGifts(gifts);
                    } else if (tabType == 2) {
                        packsackAdapter.setItems(props);
                    } else {
                        giftAdapter.setDisplayMode(tabType);
                        giftAdapter.setGifts(vips);
                    }
                    break;
            }

        }
    };

    /**
     * Maps the one-based tab number to a category name: 1 to gift, 2 to vip, 3 to packsack. The
     * tab listener passes position + 1, so the first tab shows gifts.
     */
    private void selectCategory(int type) {
        String category = null;
        if (type == 1) {
            category = "gift";
        } else if (type == 2) {
            category = "vip";
        } else if (type == 3) {
            category = "packsack";
        }

        showCategory(category);
    }

    /**
     * The response comes back to refresh under what 10053.
     */
    private void requestGifts(int startatindex, int pagesize) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("startindex", startatindex);
        params.put("recordnum", pagesize);
        // gift list request
        ServiceRequest request = new ServiceRequest(10053, params);
        addTask(request, getApplicationContext());
    }

    /**
     * giftNum goes under the type key: 0 for the gifts tab, 101 for the VIP tab and 102 for props.
     * gid is sent as a string, and the response reaches refresh under what 10057.
     */
    private void sendGift(int fuid, String gid, int giftNum, String msg) {
        HashMap<Object, Object> params = new HashMap<Object, Object>();
        params.put("fuid", fuid);
        params.put("type", giftNum);
        params.put("gids", gid);
        params.put("note", msg);
        // send gift request
        ServiceRequest request = new ServiceRequest(10057, params);
        addTask(request, getApplicationContext());
    }

    /**
     * tabType has to change together with the adapter, because messageHandler, the detail dialogs
     * and the send buttons all read it to pick the list and the send type.
     */
    private void showCategory(String category) {
        if (category.endsWith("gift")) {
            tabType = 0;
            giftListView.setAdapter(giftAdapter);
            giftAdapter.setDisplayMode(tabType);
            giftAdapter.setGifts(gifts);
        } else if (category.endsWith("vip")) {
            tabType = 1;
            giftListView.setAdapter(giftAdapter);
            giftAdapter.setDisplayMode(tabType);
            giftAdapter.setGifts(vips);
        } else if (category.endsWith("packsack")) {
            tabType = 2;
            giftListView.setAdapter(packsackAdapter);
            packsackAdapter.setItems(props);
        }
    }

    /**
     * Shown with the server message when a send returns status -300 or -310; its positive button
     * opens ProductsActivity.
     */
    private void showGetMoneyDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert).setMessage(msg)
                .setPositiveButton(R.string.get_money_free, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(GiftActivity.this, ProductsActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.negative, null);
        dialog.show();
    }

    /**
     * Gift id 9999 opens AuctionActivity with the friend's uid and the image of the gifts entry at
     * the tapped position. A user whose VIP level is below the gift's level gets a dialog that
     * leads to the store's VIP section. Every other gift opens the detail dialog.
     */
    public void onGiftItemClick(int position, final GiftItem gift) {
        LoginInfoStore infoStore = LoginInfoStore.getInstance();
        if(gift.getGiftId() == 9999){
        		Intent intent = new Intent(getApplicationContext(), AuctionActivity.class);
            intent.putExtra("fuid", friendUid);
            intent.putExtra("gid", 9999);
            intent.putExtra("gift_image", gifts.get(position).getImage());
            startActivity(intent);
        } else if (infoStore.getVip() < gift.getVipLevel()) {
            AlertDialog.Builder vipDialog = new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert)
                    .setMessage(R.string.vip_level_alert1).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getApplicationContext(), StorActivity.class).putExtra("enter_vip", true));
                        }
                    }).setNegativeButton(R.string.negative, null);
            vipDialog.create().show();
            return;
        } else {
            showGiftDialog(gift);
        }
    }

    /**
     * Same level check as for gifts, but with no auction case; items that pass open the prop
     * detail dialog.
     */
    public void onPropItemClick(int position, final ShopItem prop) {
        LoginInfoStore infoStore = LoginInfoStore.getInstance();
        if (infoStore.getVip() < prop.getVipLevel()) {
            AlertDialog.Builder vipDialog = new AlertDialog.Builder(this).setTitle(R.string.send_gift_alert)
                    .setMessage(R.string.vip_level_alert1).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(getApplicationContext(), StorActivity.class).putExtra("enter_vip", true));
                        }
                    }).setNegativeButton(R.string.negative, null);
            vipDialog.create().show();
            return;
        } else {
            showPropDialog(prop);
        }
    }

    /**
     * Reuses the prop dialog layout with the gold and renewal fields hidden. The description is
     * chosen by tabType: on the gifts tab it shows the price plus the beauty and wealth values,
     * and on the VIP tab it shows the price and the added service time.
     */
    public void showGiftDialog(final GiftItem gift) {
        final BaseDialog dialog = new BaseDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(gift.getImage(), image);

        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.setText(gift.getName());

        TextView gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);

        TextView renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);

        gold.setVisibility(View.GONE);
        renewals.setVisibility(View.GONE);

        TextView descr = (TextView) view.findViewById(R.id.show_prop_descr);
        if (tabType == 0)
            descr.setText("价格:" + gift.getMoney() + "\n" + "美丽+" + gift.getBeautyValue() + "\n" + "秀钻+"
                    + gift.getWealthValue());
        else if (tabType == 1)
            descr.setText("价格:" + gift.getMoney() + "\n" + getString(R.string.service_time_add) + gift.getDesc1());

        descr.setGravity(Gravity.CENTER);
        Button button = (Button) view.findViewById(R.id.bt_buy);
        button.setText("赠送");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // tabType is read when the button is pressed, and it picks send type 0 for gifts
                // or 101 for VIP items. The dialog is cancelled whether or not a request was
                // queued.
                if (tabType == 0) {
                    sendGiftId = gift.getGiftId();
                    sendGiftName = gift.getName();
                    sendGiftImage = gift.getImage();
                    sendGift(friendUid, sendGiftId + "", 0, "");
                } else if (tabType == 1) {
                    sendGiftId = gift.getGiftId();
                    sendGiftName = gift.getName();
                    sendGiftImage = gift.getImage();
                    sendGift(friendUid, sendGiftId + "", 101, "");
                }
                dialog.cancel();
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.showDialog(this, view, 1f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * The description combines the price with the validity and its unit. The send uses the item's
     * admin pid with type 102, and only while tabType is 2.
     */
    public void showPropDialog(final ShopItem gift) {
        final BaseDialog dialog = new BaseDialog();
        View view = View.inflate(this, R.layout.show_prop_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(gift.getImage(), image);

        TextView content = (TextView) view.findViewById(R.id.tv_content);
        content.setText(gift.getName());

        TextView gold = (TextView) view.findViewById(R.id.tv_show_prop_gold);

        TextView renewals = (TextView) view.findViewById(R.id.tv_show_prop_renewals);

        gold.setVisibility(View.GONE);
        renewals.setVisibility(View.GONE);

        TextView descr = (TextView) view.findViewById(R.id.show_prop_descr);

        descr.setText("价格:" + gift.getMoney() + "\n" + getString(R.string.service_time_add) + gift.getValid()
                + gift.getUnit());
        descr.setGravity(Gravity.CENTER);
        Button button = (Button) view.findViewById(R.id.bt_buy);
        button.setText("赠送");
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tabType == 2) {
                    sendGiftId = gift.getAdminPid();
                    sendGiftName = gift.getName();
                    sendGiftImage = gift.getImage();
                    sendGift(friendUid, sendGiftId+"", 102, "");
                }
                dialog.cancel();
            }
        });

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.showDialog(this, view, 1f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * Always reloads from startIndex, which stays 0, so a pull replaces the lists rather than
     * appending to them.
     */
    @Override
    public void onRefresh(PullToRefreshView view) {
        requestGifts(startIndex, pageSize);
    }

    /**
     * Called with each response as params[0] = request code and params[1] = result map. It
     * unregisters from RequestDispatcher and resets the pull header before checking the map, so
     * both happen even when the map is null.
     */
    @Override
    public void refresh(Object... params) {
        RequestDispatcher.unregisterActivity(this);
        refreshView.resetHeader();
        int what = (Integer) params[0];
        HashMap<String, Object> dataMap = (HashMap<String, Object>) params[1];
        if (dataMap != null) {
            int statusCode = (Integer) dataMap.get(ApiEndpoints.statusCodeKey);
            String message = (String) dataMap.get(ApiEndpoints.messageKey);

            switch (what) {
                case 10053: // gift list
                    if (statusCode == 0) {
                        // The three lists are replaced outright. The balance changes only when the
                        // response carries a non-empty money value; otherwise the previous balance
                        // is kept.
                        gifts = (List<GiftItem>) dataMap.get("gifts");
                        vips = (List<GiftItem>) dataMap.get("vip");
                        props = (List<ShopItem>) dataMap.get("props");
                        if (dataMap.get("money") != null && !TextUtils.isEmpty(dataMap.get("money").toString())) {
                            money = Integer.parseInt((String) dataMap.get("money"));
                        }

                        // Views are updated through messageHandler under what 10, not directly
                        // here.
                        Message msgs = new Message();
                        msgs.what = 10;
                        messageHandler.sendMessage(msgs);
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
                case 10057: // send gift
                    if (statusCode == 0) {
                        Utils.showToast(this, message);
                        // When from is not defaultFrom the activity finishes, and it first sets
                        // RESULT_OK with the gift id, name and image only when autoSendGiftId is
                        // 1. Example: with from absent (0) and gift = 1, the caller receives the
                        // sent item. When from equals defaultFrom, the lists and balance are
                        // reloaded instead.
                        if (from != defaultFrom) {
                            if (autoSendGiftId == 1) {
                                Intent intent = getIntent();
                                intent.putExtra("giftid", sendGiftId);
                                intent.putExtra("giftName", sendGiftName);
                                intent.putExtra("giftImage", sendGiftImage);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }else{
                           refreshView.startRefresh();
                        }
                    } else if (statusCode == -300 || statusCode == -310) {
                        showGetMoneyDialog(message);
                    } else {
                        Utils.showToast(this, message);
                    }
                    break;
            }
        }
    }

    /**
     * Must run before refreshView is used, since it looks up every view and builds both adapters.
     * It ends with selectCategory(selectedTab) so the first tab's list is bound.
     */
    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.card_user_sucess_gift);
        Button back = (Button) findViewById(R.id.btn_nav_left);
        backListener = new NavBackListener();
        back.setOnClickListener(backListener);
        giftListView = (ListView) findViewById(R.id.lv_gift_photo);
        refreshView = (PullToRefreshView) findViewById(R.id.refresh_gift);
        refreshView.setOnHeaderRefreshListener(this);
        moneyView = (TextView) findViewById(R.id.tv_gift_money);

        giftAdapter = new GiftListAdapter(gifts, this);
        giftListView.setAdapter(giftAdapter);
        giftAdapter.notifyDataSetChanged();
        packsackAdapter = new GiftAdapter(this, props);

        AppPrefs.getUserInfo(ShowSelfApp.getInstance().getApplicationContext()).getGender();
        filters.put("性别", 0 + "");

        String[] names = { "礼物包", "会员包", "道具包" };
        EnCustomTabView tabView = (EnCustomTabView) findViewById(R.id.custom_tab_view_friend);
        tabView.setTabs(names, selectedTab - 1);
        tabView.setTabListener(new EnCustomTabView.TabListener() {

            @Override
            public void onTabSelected(EnCustomTabView custom, int position) {
                selectCategory(position + 1);
            }
        });
        selectCategory(selectedTab);
    }

    /**
     * init comes first because startRefresh needs refreshView. The extras are read after the
     * refresh starts, and imageLoader is assigned last, before any dialog can use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift);
        init();
        refreshView.startRefresh();
        Bundle bundle = getIntent().getExtras();
        friendUid = bundle.getInt("fuid");
        if(bundle.containsKey("from")){
            from = bundle.getInt("from");
        }
        if (bundle.containsKey("gift")) {
            autoSendGiftId = bundle.getInt("gift");
        }
        imageLoader = ImageLoader.getInstance(this);
    }

    /**
     * Empties and drops the gift and VIP lists before the base teardown.
     */
    @Override
    protected void onDestroy() {
        if (gifts != null) {
            gifts.clear();
            gifts = null;
        }
        if (vips != null) {
            vips.clear();
            vips = null;
        }
        super.onDestroy();
    }

    /**
     * Reloads when the user returns, for example from ProductsActivity or the store's VIP tab, so the
     * balance and lists are current.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshView.startRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 功能:对导航条的返回事件监听器
     */
    private class NavBackListener implements View.OnClickListener {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_nav_left:
                    GiftActivity.this.finish();
                    break;
            }

        }
    }
}
