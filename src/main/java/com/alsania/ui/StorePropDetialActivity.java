/*
 * Shows the details of one store prop passed in the prop extra and lets the user buy it. Pressing
 * buy compares the prop's VIP level with the user's level from LoginInfoStore: a higher
 * requirement shows a dialog leading to the VIP tab of StorActivity, otherwise a confirmation
 * dialog leads to buyProp. buyProp sends request 10085 and shows a progress dialog; refresh clears
 * the buying flag and either offers a link to ProductsActivity or broadcasts a store refresh and
 * shows the server message.
 */
package com.alsania.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.ShopItem;
import com.alsania.model.UserInfo;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.HashMap;

/**
 * 功能描述:产品详细
 */
public class StorePropDetialActivity extends BaseActivity {
    private ShopItem prop;
    private Button backButton;
    private ImageView propImage;
    private ImageView previewImage;
    private ImageView vipIcon;
    private TextView nameText;
    private TextView priceText;
    private TextView sellText;
    private TextView descText;
    private Button buyButton;
    /**
     * True from the moment a purchase is sent until refresh runs, so repeated confirmations send
     * only one request.
     */
    private boolean buying;
    ImageLoader imageLoader;
    /**
     * Supplies the VIP badge image address for a prop's VIP level in init.
     */
    private FoxMessageDao propImageHelper;

    private void confirmBuy() {
        new AlertDialog.Builder(StorePropDetialActivity.this)
                .setMessage(getString(R.string.buy_prop_prompt))
                .setPositiveButton(
                        getString(R.string.positive),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                buyProp();
                            }
                        })
                .setNegativeButton(
                        getString(R.string.negative), null)
                .create()
                .show();
    }

    /**
     * The positive label picks the destination. If it equals get_money_free, it opens
     * ProductsActivity; any other label opens the store's VIP tab.
     */
    private void showVipDialog(String message, final String positive,
                               final String negative) {
        new AlertDialog.Builder(StorePropDetialActivity.this)
                .setMessage(message)
                .setPositiveButton(positive,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent intent;

                                // The label is compared with the loaded string, so the destination
                                // depends on the exact text the caller passed: refresh passes
                                // get_money_free and the buy button passes buy_vip.
                                if (getString(R.string.get_money_free).equals(positive)) {
                                    intent = new Intent(getApplicationContext(), ProductsActivity.class);
                                    startActivity(intent);
                                } else {
                                    // enter_vip true makes StorActivity open its fragment at index
                                    // 1.
                                    intent = new Intent(getApplicationContext(), StorActivity.class).putExtra("enter_vip", true);
                                    startActivity(intent);
                                }
                            }
                        })
                .setNegativeButton(negative, null).create()
                .show();
    }

    private void buyProp() {
        if (!buying) {
            buying = true;
            UserInfo user = AppPrefs.getUserInfo(getApplicationContext());
            HashMap<Object, Object> body = new HashMap<Object, Object>();
            // The user's own id goes into both uid and fuid, and used is sent as 1.
            body.put("admin_pid", prop.getAdminPid());
            body.put("uid", user.getUserId());
            body.put("fuid", user.getUserId());
            body.put("used", 1);
            this.addTask(new ServiceRequest(10085, body), this);
            // The dialog stays up until refresh dismisses it.
            Utils.showProgressDialog(this);
        }

    }

    @Override
    public void init() {
        TextView title = (TextView) findViewById(R.id.tv_nav_title);
        title.setText(R.string.product_info);
        backButton = (Button) findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        propImage = (ImageView) findViewById(R.id.iv_prop_image);
        imageLoader.displayImage(prop.getImage(), propImage);
        vipIcon = (ImageView) findViewById(R.id.iv_prop_vip);
        // A level of 0 keeps the badge hidden; any other level loads a badge address from
        // propImageHelper.
        if (prop.getVipLevel() != 0) {
            imageLoader.displayImage(propImageHelper.getChatReplayContent(prop.getVipLevel(), 0), vipIcon);
            vipIcon.setVisibility(View.VISIBLE);
        }
        previewImage = (ImageView) findViewById(R.id.iv_propt_preview);
        // An empty or null preview address removes the preview view from the layout instead of
        // leaving a blank image.
        if (TextUtils.isEmpty(prop.getPreviewImage())) {
            previewImage.setVisibility(View.GONE);
        } else {
            imageLoader.displayImage(prop.getPreviewImage(), previewImage);
        }
        nameText = (TextView) findViewById(R.id.tv_prop_name);
        nameText.setText(prop.getName());
        priceText = (TextView) findViewById(R.id.tv_prop_price);
        priceText.setText(prop.getMoney() + "秀币/个");
        sellText = (TextView) findViewById(R.id.tv_prop_sell);
        sellText.setText("" + prop.getRecentNum());
        descText = (TextView) findViewById(R.id.tv_prop_desc);
        descText.setText(prop.getDescription());
        buyButton = (Button) findViewById(R.id.btn_buy);
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A user whose VIP level is at least the prop's requirement goes straight to
                // confirmation; e.g. a level 2 prop with a level 1 user shows the VIP dialog
                // instead.
                int vip = LoginInfoStore.getInstance().getVip();
                String name = null;
                if (prop.getVipLevel() == 1) {
                    name = getString(R.string.card_vip_level1);
                } else if (prop.getVipLevel() == 2) {
                    name = getString(R.string.card_vip_level2);
                } else if (prop.getVipLevel() == 3) {
                    name = getString(R.string.card_vip_level3);
                }
                // The level name appears twice in the alert text and is only set for levels 1 to
                // 3.
                String message = getString(R.string.card_prop_alert1) + name + getString(R.string.card_prop_alert2) + name + getString(R.string.card_prop_alert3);
                if (prop.getVipLevel() > vip) {
                    showVipDialog(message, getString(R.string.buy_vip),
                            getString(R.string.negative));
                } else {
                    confirmBuy();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prop_detial_of_store);
        prop = (ShopItem) getIntent().getSerializableExtra("prop");
        imageLoader = ImageLoader.getInstance(getApplicationContext());
        propImageHelper = FoxMessageDao.getInstance();
        // init needs prop, imageLoader and propImageHelper, so all three are set first.
        init();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void refresh(Object... params) {
        // State is reset and the dispatcher released before the reply is read, so the buy button
        // works again whatever the outcome.
        buying = false;
        Utils.dismissProgressDialog(this);
        RequestDispatcher.unregisterActivity(this);
        int action = (Integer) params[0];
        HashMap<Object, Object> content = (HashMap<Object, Object>) params[1];
        int code = (Integer) content
                .get(ApiEndpoints.statusCodeKey);
        String message = (String) content
                .get(ApiEndpoints.messageKey);
        switch (action) {
            case 10085:
                // Status -300 gets a dialog whose get_money_free label sends the user to
                // ProductsActivity; any other status, success or not, broadcasts the store refresh
                // action and shows the server message.
                if (code == -300) {
                    showVipDialog(message, getString(R.string.get_money_free),
                            getString(R.string.negative));
                } else {
                    sendBroadcast(new Intent(
                            "com.haixiu.refresh.stor"));
                    Toast.makeText(this, message,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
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
