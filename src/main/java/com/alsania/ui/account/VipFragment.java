/*
 * Shows the VIP card screen: remaining days for the three card tiers, a list of VIP offers, and
 * purchase and payment handling. A refresh sends request 10078 with the user's gender, and its
 * reply fills the card texts and the list. The adapter gets the same handler, so replies to 10079,
 * 10076 and 10080 also arrive in handleResponse. For 10076, a worker thread runs the payment and
 * posts its result string back to the handler as message 1, which is parsed to choose the success
 * or failure toast. A successful 10080 purchase reloads this screen and broadcasts the refresh
 * action that StoreFragment listens for.
 */
package com.alsania.ui.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.adapter.PropStoreAdapter;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.UserInfo;
import com.alsania.model.VipInfo;
import com.alsania.model.VipOwnItem;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.PullToRefreshView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VipFragment extends Fragment implements PullToRefreshView.HeaderRefreshListener {

    private BaseActivity activity;
    private Context appContext;
    private PullToRefreshView refreshView;
    private boolean loading;
    private UserInfo userInfo;
    private LinearLayout vipHeader;
    /**
     * Backing list handed to PropStoreAdapter; replies refill it in place instead of replacing it.
     */
    private List<VipInfo> vips = new ArrayList<VipInfo>();
    private ListView listView;
    private PropStoreAdapter adapter;
    private LinearLayout myVipLayout;
    private ImageView goldCardImage;
    private ImageView silverCardImage;
    private ImageView copperCardImage;
    private TextView goldCardText;
    private TextView silverCardText;
    private TextView copperCardText;
    private TextView bottomMoneyText;
    ImageLoader imageLoader;
    /**
     * Source of the card image URLs looked up in onCreateView.
     */
    FoxMessageDao imageUrls;

    @Override
    public void onRefresh(PullToRefreshView view) {
        if (!loading) {
            loading = true;
            HashMap<Object, Object> map = new HashMap<Object, Object>();
            // userInfo is read in onCreateView before the first refresh is posted, so it is set by
            // the time this runs.
            map.put("gender", userInfo.getGender());
            ServiceRequest request = new ServiceRequest(10078, map);
            activity.addTask(request, appContext, handler);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (handler != null) {
                try {
                    switch (msg.what) {
                        // What 1 is kept for the payment result posted by the payment thread;
                        // every other what is treated as a request code.
                        case 1:
                            // 支付宝支付结果
                            String resultString = (String) msg.obj;
                            dismissProgress();

                            int index1 = resultString.indexOf("resultStatus={");
                            // Takes the text between the status marker and ";memo=". For
                            // "resultStatus={9000};memo={};result={success=\"true\"}" the start is
                            // index1 + 14, and the substring is "9000".
                            String statusCode = resultString.substring(index1 + "resultStatus={".length(),
                                    resultString.indexOf("};memo=")).trim();
                            boolean bc = resultString.contains("success=\"true\"");
                            // Both checks must pass: the status must equal "9000" and the string
                            // must contain success="true"; anything else shows the failure toast.
                            if ("9000".equals(statusCode) && bc) {
                                Utils.showToast(appContext, R.string.recharge_success);
                            } else {
                                Utils.showToast(appContext, R.string.recharge_fail);
                            }
                            break;
                        default:
                            handleResponse(msg.what, msg.obj, msg.arg1);
                            break;
                    }
                    super.handleMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Cleared when the 10076 reply arrives.
     */
    boolean paying;

    public void handleResponse(Object... args) {
        loading = false;
        refreshView.resetHeader();
        // The cast picks the Context overload of dismissProgressDialog.
        Utils.dismissProgressDialog((Context) null);
        int action = (Integer) args[0];
        HashMap<Object, Object> result = (HashMap<Object, Object>) args[1];
        if (result != null) {
            Integer statusCode = (Integer) result.get(ApiEndpoints.statusCodeKey);
            String message = (String) result.get(ApiEndpoints.messageKey);
            switch (action) {
                case 10078:
                    if (statusCode == 0) {
                        bindVipInfo(result);
                        List<VipInfo> vipInfos = (List<VipInfo>) result.get("vips");
                        // The list is replaced only when the reply includes vips; otherwise the
                        // old entries stay, but the header is still shown.
                        if (vipInfos != null) {
                            vips.clear();
                            adapter.items.clear();
                            vips.addAll(vipInfos);
                        }
                        vipHeader.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    Utils.showToast(appContext, message);
                    break;
                // The server message is shown whatever the status, and a refresh follows only on
                // success.
                case 10079:
                    Utils.showToast(appContext, message);
                    if (statusCode == 0) {
                        refreshView.startRefresh();
                    }
                    break;
                case 10076:
                    paying = false;
                    if (statusCode == 0) {
                        Integer ret = (Integer) result.get("ret");
                        final String retmsg = (String) result.get("retmsg");
                        if (ret != null && ret == 0) {
                            // The order string is URL-decoded and paid inside the runnable, so the
                            // payment call runs off the main thread; its result returns through
                            // handler as message 1.
                            Runnable payRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    String orderInfo = URLDecoder.decode(retmsg);
                                    PayTask alipay = new PayTask(activity);
                                    String payResult = alipay.pay(orderInfo);
                                    Message msg = new Message();
                                    msg.what = 1;
                                    msg.obj = payResult;
                                    handler.sendMessage(msg);
                                }
                            };
                            new Thread(payRunnable).start();
                        } else {
                            // A non-zero ret shows retmsg in a dialog instead of starting a
                            // payment.
                            showAlertDialog(retmsg);
                        }
                    } else {
                        Utils.showToast(appContext, message);
                    }
                    break;
                case 10080:
                    if (statusCode == 0) {
                        Integer type = (Integer) result.get("type");
                        final String retmsg = (String) result.get("retmsg");
                        // Type 1 reloads this screen and sends the broadcast that reloads the
                        // store list; any other type shows retmsg with an option to open
                        // ProductsActivity. A non-zero status does nothing.
                        if (type == 1) {// 购买成功
                            refreshView.startRefresh();
                            Utils.showToast(appContext, R.string.buy_success);
                            activity.sendBroadcast(new Intent("com.haixiu.refresh.stor"));
                        } else {
                            showPromptDialog(retmsg);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * All three labels are reset to the zero-days text first, so a tier the user does not own
     * never keeps a stale count. Each owned item then overwrites the label for its card type (3, 2
     * or 1); other types are skipped, and when a type repeats, the last one wins.
     */
    private void bindVipInfo(HashMap<Object, Object> result) {
        bottomMoneyText.setText((String) result.get("info"));
        List<VipInfo> vipInfos = (List<VipInfo>) result.get("vips");
        List<VipOwnItem> ownItems = (List<VipOwnItem>) result.get("owns");
        int showBtn = (Integer) result.get("btn_show");
        // Clears the header's own-VIP container on every refresh.
        myVipLayout.removeAllViews();
        goldCardText.setText("剩余0天");
        silverCardText.setText("剩余0天");
        copperCardText.setText("剩余0天");
        if (ownItems != null && ownItems.size() > 0) {
            int num = ownItems.size();
            for (int i = 0; i < num; i++) {
                if (ownItems.get(i).getCardType() == 3)// 金卡
                {
                    goldCardText.setText("剩余" + ownItems.get(i).getRemainingDays() + "天");
                } else if (ownItems.get(i).getCardType() == 2) {
                    silverCardText.setText("剩余" + ownItems.get(i).getRemainingDays() + "天");
                } else if (ownItems.get(i).getCardType() == 1) {
                    copperCardText.setText("剩余" + ownItems.get(i).getRemainingDays() + "天");
                }
            }
        }
    }

    /**
     * The positive button opens ProductsActivity; the negative button only closes the dialog.
     */
    private void showPromptDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.prompt);
        builder.setMessage(text);
        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(appContext, ProductsActivity.class));
            }
        });
        builder.setNegativeButton(R.string.negative, null);
        builder.create().show();
    }

    private void showAlertDialog(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.recharge_alert);
        builder.setMessage(text);
        // The only button has an empty listener, so pressing it just closes the dialog.
        builder.setNegativeButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        Dialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (BaseActivity) getActivity();
        appContext = activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.refresh_layout, null, false);
        imageLoader = ImageLoader.getInstance(getActivity());
        imageUrls = FoxMessageDao.getInstance();
        refreshView = (PullToRefreshView) view.findViewById(R.id.refresh_activity);
        refreshView.setOnHeaderRefreshListener(this);
        listView = (ListView) view.findViewById(R.id.lv_store_content);
        // The header is inflated hidden and shown only after a successful 10078 reply.
        vipHeader = (LinearLayout) LayoutInflater.from(appContext).inflate(R.layout.vip_content_header, null);
        vipHeader.setVisibility(View.GONE);
        // Passing handler lets list actions report their replies to handleResponse.
        adapter = new PropStoreAdapter(activity, vips, handler);
        listView.setAdapter(adapter);
        view.findViewById(R.id.vip_bottom_money).setVisibility(View.VISIBLE);
        goldCardImage = (ImageView) view.findViewById(R.id.vip_goldcard_img);
        goldCardText = (TextView) view.findViewById(R.id.vip_goldcard_text);
        silverCardImage = (ImageView) view.findViewById(R.id.vip_silvercard_img);
        silverCardText = (TextView) view.findViewById(R.id.vip_silvercard_text);
        copperCardImage = (ImageView) view.findViewById(R.id.vip_coppercard_img);
        copperCardText = (TextView) view.findViewById(R.id.vip_coppercard_text);
        // Keys 3, 2 and 1 match the card types that bindVipInfo maps to the gold, silver and
        // copper labels.
        imageLoader.displayImage(imageUrls.getChatReplayContent(3, 0),goldCardImage);
        imageLoader.displayImage(imageUrls.getChatReplayContent(2, 0),silverCardImage);
        imageLoader.displayImage(imageUrls.getChatReplayContent(1, 0),copperCardImage);
        bottomMoneyText = (TextView) view.findViewById(R.id.vip_bottom_money_text);
        myVipLayout = (LinearLayout) vipHeader.findViewById(R.id.ll_vip_content_myvip);
        userInfo = AppPrefs.getUserInfo(appContext);
        // The delay runs startRefresh after the view is returned, and after userInfo is loaded,
        // which onRefresh needs.
        handler.postDelayed(new Runnable() {
            public void run() {
                refreshView.startRefresh();
            }
        }, 200);
        return view;
    }

    private ProgressDialog progressDialog = null;

    /**
     * Sets the field to null after dismissing, so a later call does nothing; any exception from
     * dismiss is printed and swallowed.
     */
    void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Set to null before super.onDestroy so the handler's null check drops late replies and
        // payment results.
        handler = null;
        super.onDestroy();
    }
}
