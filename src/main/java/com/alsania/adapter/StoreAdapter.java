/*
 * Shows shop items as list rows that each hold up to four cells, and lets the user buy or use an
 * item from a detail dialog. setData sets the mode: a usingPropId of -1 means buying, and any
 * other value means using, with that same value marking the item already in use. A tap on a cell
 * goes through PropClickListener to showPropDialog or to a detail screen. A purchase posts service
 * 10085, whose reply comes back on taskHandler and ends in onTaskResult, while using an item posts
 * 10084 with its reply sent to the caller's callbackHandler. buyProp and onTaskResult share the
 * buying flag so that only one purchase request is open at a time.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.ShopItem;
import com.alsania.model.UserInfo;
import com.alsania.database.FoxMessageDao;
import com.alsania.net.ApiEndpoints;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.LoginNotifyPropDetialActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.StorActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.HashMap;
import java.util.List;

/**
 * Each adapter row is a strip of four cells, so adapter positions are row numbers and item indexes
 * are computed as position * 4 plus the cell's offset.
 */
public class StoreAdapter extends BaseAdapter {

    private Context context;
    private List<ShopItem> propList;
    /**
     * -1 puts the adapter in buy mode; any other value is the admin pid of the item in use and
     * switches taps to use mode. It stays 0 until setData is called.
     */
    private int usingPropId;
    private String usingPropName;
    /**
     * Set by buyProp and cleared by onTaskResult, so a second buy tap while a request is open is
     * ignored.
     */
    private boolean buying;
    private int styleType;
    /**
     * Created on the thread that builds the adapter, so purchase replies are handled on that
     * thread's looper, which is the UI thread when the adapter is built from an activity.
     */
    private Handler taskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (taskHandler != null) {
                int what = msg.what;
                // msg.what carries the service id and msg.obj the result map; they become data[0]
                // and data[1] in onTaskResult, while arg1 is passed as data[2] and not read there.
                onTaskResult(msg.what, msg.obj, msg.arg1);
            }
        }

    };
    /**
     * Receives replies to use requests; only the second constructor sets it.
     */
    private Handler callbackHandler;
    ImageLoader imageLoader;
    /**
     * A quarter of the screen width, applied to each of the four cells in a row; on a 1080 px wide
     * display each cell is 270 px.
     */
    int itemWidth;
    private FoxMessageDao imageUrlHelper;

    /**
     * Leaves callbackHandler null, and useProp passes that null on to addTask as it is.
     */
    public StoreAdapter(Context context, List<ShopItem> propList) {
        this.context = context;
        this.propList = propList;
        imageLoader = ImageLoader.getInstance(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException; the same
        // cast is relied on again in buyProp and useProp.
        itemWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4;
        imageUrlHelper = FoxMessageDao.getInstance();
    }

    public StoreAdapter(Context context, List<ShopItem> propList, Handler callbackHandler) {
        this.context = context;
        this.propList = propList;
        this.callbackHandler = callbackHandler;
        imageLoader = ImageLoader.getInstance(context);
        itemWidth = ((BaseActivity) context).getWindowManager().getDefaultDisplay().getWidth() / 4;
        imageUrlHelper = FoxMessageDao.getInstance();
    }

    /**
     * The positive button picks its destination by comparing its own label. get_money_free opens
     * ProductsActivity, and any other label opens the store's VIP tab. Both callers must pass the matching
     * resource string.
     */
    private void showVipDialog(String msg, final String positiveText, String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg);

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (context.getString(R.string.get_money_free).equals(positiveText)) {
                    // 免费获得
                    Intent intent = new Intent(context, ProductsActivity.class);
                    context.startActivity(intent);
                } else {
                    // 购买vip
                    Intent intent = new Intent(context, StorActivity.class).putExtra("enter_vip", true);
                    context.startActivity(intent);
                }
            }
        });
        // A null listener means the negative button only closes the dialog.
        builder.setNegativeButton(negativeText, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    // 购买道具
    private void buyProp(ShopItem prop) {
        // Without this guard a fast second tap would queue a second purchase before the first
        // reply resets the flag.
        if (!buying) {
            buying = true;
            UserInfo userInfo = AppPrefs.getUserInfo(context);
            HashMap<Object, Object> map = new HashMap<>();
            map.put("admin_pid", prop.getAdminPid());
            map.put("uid", userInfo.getUserId());
            map.put("fuid", userInfo.getUserId());
            map.put("used", 1);
            // Service id 10085 is the one onTaskResult handles; the reply is routed to taskHandler
            // so that it clears buying.
            ServiceRequest request = new ServiceRequest(10085, map);
            ((BaseActivity) context).addTask(request, context, taskHandler);
            Utils.showProgressDialog(context);
        }
    }

    // 使用道具
    private void useProp(ShopItem prop) {
        // Unlike buyProp there is no in-flight guard, and the reply goes to callbackHandler, so
        // this adapter never dismisses the progress dialog shown below; onTaskResult only sees
        // replies that arrive on taskHandler.
        UserInfo userInfo = AppPrefs.getUserInfo(context);
        HashMap<Object, Object> map = new HashMap<>();
        map.put("admin_pid", prop.getAdminPid());
        map.put("uid", userInfo.getUserId());
        map.put("fuid", userInfo.getUserId());
        ServiceRequest request = new ServiceRequest(10084, map);
        ((BaseActivity) context).addTask(request, context, callbackHandler);
        Utils.showProgressDialog(context);
    }

    public void showPropDialog(final ShopItem prop) {
        final BaseDialog dialog = new BaseDialog();
        View view = View.inflate(context, R.layout.show_prop_dialog, null);
        ImageView image = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(prop.getImage(), image);
        TextView tvName = (TextView) view.findViewById(R.id.tv_content);
        tvName.setText(prop.getName());
        TextView tvPrice = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView tv = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        tv.setVisibility(View.GONE);
        TextView tvDescr = (TextView) view.findViewById(R.id.show_prop_descr);
        tvDescr.setText(prop.getDescription());
        Button btn = (Button) view.findViewById(R.id.bt_buy);
        // In buy mode the price is shown. In use mode the price is hidden, the button is
        // relabelled, and it stays visible only for category 4, so only those items can be used
        // from this dialog.
        if (usingPropId == -1) {
            tvPrice.setText("购买价格" + prop.getMoney() + "/个");
        } else {
            tvPrice.setVisibility(View.GONE);
            btn.setText("使用");
            if (prop.getCategory() != 4) {
                btn.setVisibility(View.GONE);
            }
        }

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps that come too close together, so a double tap cannot open two
                // confirmation dialogs.
                if (Utils.isFastDoubleClick())
                    return;
                // The button's action follows the mode that was set when the dialog was built:
                // buying asks for confirmation first, while using sends the request at once.
                if (usingPropId == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.buy_prop_prompt);
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (Utils.isFastDoubleClick())
                                return;
                            // Compares the item's required VIP level with the logged-in user's
                            // level.
                            int vipLevelUser = LoginInfoStore.getInstance().getVip();
                            String textVipLevelProp = null;
                            // Levels 1 to 3 map to their display strings; any other level leaves
                            // the text null.
                            if (prop.getVipLevel() == 1) {
                                textVipLevelProp = context.getString(R.string.card_vip_level1);
                            } else if (prop.getVipLevel() == 2) {
                                textVipLevelProp = context.getString(R.string.card_vip_level2);
                            } else if (prop.getVipLevel() == 3) {
                                textVipLevelProp = context.getString(R.string.card_vip_level3);
                            }

                            String msg = context.getString(R.string.card_prop_alert1) + textVipLevelProp +
                                    context.getString(R.string.card_prop_alert2) + textVipLevelProp +
                                    context.getString(R.string.card_prop_alert3);
                            // For example, an item of level 2 and a user at level 1 gives 2 > 1,
                            // so the upgrade dialog opens instead of a purchase; a user at level 2
                            // or 3 goes straight to buyProp. Level 0 items never trigger the
                            // dialog, because the user's level is compared with 0.
                            if (prop.getVipLevel() > vipLevelUser) {
                                showVipDialog(msg, context.getString(R.string.buy_vip),
                                        context.getString(R.string.negative));
                            } else {
                                buyProp(prop);
                            }
                            // The detail dialog closes whether the purchase started or the upgrade
                            // prompt appeared.
                            dialog.cancel();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (Utils.isFastDoubleClick())
                                return;
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                } else {
                    // The detail dialog is closed right after the request is queued; the result
                    // goes to callbackHandler.
                    useProp(prop);
                    dialog.cancel();
                }

            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.showDialog(context, view, 1.0f, Gravity.CENTER, R.style.anim_sclae_inout_style);
    }

    /**
     * Keeps the given list object itself, not a copy, so later changes to it show up on the next
     * redraw; notifyDataSetChanged makes the list call getView again with the new mode.
     */
    public void setData(List<ShopItem> list, int usingPropId, int styleType) {
        propList = list;
        this.usingPropId = usingPropId;
        this.styleType = styleType;
        notifyDataSetChanged();
    }

    // 任务回调
    public void onTaskResult(Object... data) {
        // Reset first, so the flag and progress dialog are cleared for every reply that arrives on
        // taskHandler, whatever the status code.
        buying = false;
        Utils.dismissProgressDialog(context);
        int serviceId = (Integer) data[0];
        HashMap<String, Object> inData = (HashMap<String, Object>) data[1];
        // Expects an Integer under the status code key; a missing value would throw on unboxing.
        int code = (Integer) inData.get(ApiEndpoints.statusCodeKey);
        String msg = (String) inData.get(ApiEndpoints.messageKey);
        switch (serviceId) {
            case 10085:
                // A status of -300 opens the dialog whose positive label is get_money_free, which
                // showVipDialog sends to ProductsActivity; any other status is handled as done.
                if (code == -300) {
                    showVipDialog(msg, context.getString(R.string.get_money_free),
                            context.getString(R.string.negative));
                } else {
                    // Broadcasts the store refresh action so that listening screens reload, then
                    // shows the server's message.
                    context.sendBroadcast(new Intent("com.haixiu.refresh.stor"));
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getCount() {
        // One row per four items plus two more. For example, 5 items give 5 / 4 + 2 = 3 rows: row
        // 0 holds items 0 to 3, row 1 holds item 4, and row 2 starts at index 8, so it shows no
        // cells and only carries the bottom background. An empty list still gives 2 rows, and a
        // null list gives 0.
        return propList == null ? 0 : (propList.size() / 4 + 2);
    }

    @Override
    public Object getItem(int position) {
        // Returns the row number, not a ShopItem; callers that need an item must go through
        // propList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the views of one row, grouped by cell: background, cell layout, item image, VIP badge,
     * in-use marker, name and price.
     */
    private class ViewHolder {
        LinearLayout storeBg;
        RelativeLayout layout1;
        ImageView image1;
        ImageView vipImage1;
        ImageView usingImage1;
        TextView nameMoney1;
        TextView nameMoneyText1;

        RelativeLayout layout2;
        ImageView image2;
        ImageView vipImage2;
        ImageView usingImage2;
        TextView nameMoney2;
        TextView nameMoneyText2;

        RelativeLayout layout3;
        ImageView image3;
        ImageView vipImage3;
        ImageView usingImage3;
        TextView nameMoney3;
        TextView nameMoneyText3;

        RelativeLayout layout4;
        ImageView image4;
        ImageView vipImage4;
        ImageView usingImage4;
        TextView nameMoney4;
        TextView nameMoneyText4;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.store_list_item, null);
            holder.storeBg = (LinearLayout) convertView.findViewById(R.id.store_bg);

            holder.layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_store_itme_layout1);
            holder.image1 = (ImageView) convertView.findViewById(R.id.iv_store_image1);
            holder.vipImage1 = (ImageView) convertView.findViewById(R.id.iv_store_vip1);
            holder.usingImage1 = (ImageView) convertView.findViewById(R.id.iv_is_using1);
            holder.nameMoney1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money1);
            holder.nameMoneyText1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text1);

            holder.layout2 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout2);
            holder.image2 = (ImageView) convertView.findViewById(R.id.iv_store_image2);
            holder.vipImage2 = (ImageView) convertView.findViewById(R.id.iv_store_vip2);
            holder.usingImage2 = (ImageView) convertView.findViewById(R.id.iv_is_using2);
            holder.nameMoney2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money2);
            holder.nameMoneyText2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text2);

            holder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout3);
            holder.image3 = (ImageView) convertView.findViewById(R.id.iv_store_image3);
            holder.vipImage3 = (ImageView) convertView.findViewById(R.id.iv_store_vip3);
            holder.usingImage3 = (ImageView) convertView.findViewById(R.id.iv_is_using3);
            holder.nameMoney3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money3);
            holder.nameMoneyText3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text3);

            holder.layout4 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout4);
            holder.image4 = (ImageView) convertView.findViewById(R.id.iv_store_image4);
            holder.vipImage4 = (ImageView) convertView.findViewById(R.id.iv_store_vip4);
            holder.usingImage4 = (ImageView) convertView.findViewById(R.id.iv_is_using4);
            holder.nameMoney4 = (TextView) convertView.findViewById(R.id.tv_store_nane_money4);
            holder.nameMoneyText4 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text4);

            // A chained assignment that gives all four cells the same itemWidth, so each row
            // splits the screen evenly; it runs only when a row is first inflated, and recycled
            // rows keep the width.
            holder.layout1.getLayoutParams().width =
                    holder.layout2.getLayoutParams().width =
                            holder.layout3.getLayoutParams().width =
                                    holder.layout4.getLayoutParams().width = itemWidth;
            // The holder is stored on the view so that recycled rows skip the findViewById calls.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 设置背景
        if (position == 0) {
            holder.storeBg.setBackgroundResource(R.drawable.store_vip_top);
        } else if (position == propList.size() / 4 + 1) {
            holder.storeBg.setBackgroundResource(R.drawable.store_vip_bottom);
        } else {
            holder.storeBg.setBackgroundResource(R.drawable.store_vip_middle);
        }

        // The first item of this row; row 2, for example, covers indexes 8 to 11.
        int index = position * 4;
        // Each cell is shown only if its index falls inside the list; otherwise it is hidden,
        // which also clears what a recycled row showed before.
        if (index < propList.size()) {
            ShopItem prop = propList.get(index);
            imageLoader.displayImage(prop.getImage(), holder.image1);
            holder.nameMoneyText1.setText(prop.getMoney() + "");
            holder.nameMoney1.setText(prop.getName());

            // Items with a non-zero VIP level get a badge, whose image is the value that
            // getChatReplayContent returns for that level and 0; level 0 hides the badge again on
            // recycled rows.
            if (prop.getVipLevel() != 0) {
                holder.vipImage1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlHelper.getChatReplayContent(prop.getVipLevel(), 0),
                        holder.vipImage1);
            } else {
                holder.vipImage1.setVisibility(View.GONE);
            }

            // The cell whose admin pid matches usingPropId gets the in-use marker. A usingPropId
            // of 0, the value before setData, never marks a cell.
            if (usingPropId != 0 && usingPropId == prop.getAdminPid()) {
                holder.usingImage1.setBackgroundResource(R.drawable.prop_using);
                holder.usingImage1.setVisibility(View.VISIBLE);
                // Keeps the name of the last in-use cell that was rendered.
                usingPropName = prop.getName();
            } else {
                holder.usingImage1.setVisibility(View.GONE);
            }

            // A new listener is attached on every bind, so a recycled cell always opens the item
            // it shows now and not the one it showed before.
            holder.layout1.setOnClickListener(new PropClickListener(prop));
            holder.layout1.setVisibility(View.VISIBLE);
        } else {
            holder.layout1.setVisibility(View.GONE);
        }
        // The second, third and fourth cells repeat the first cell's steps with offsets 1, 2 and
        // 3.
        if (index + 1 < propList.size()) {
            ShopItem prop = propList.get(index + 1);
            imageLoader.displayImage(prop.getImage(), holder.image2);
            holder.nameMoneyText2.setText(prop.getMoney() + "");
            holder.nameMoney2.setText(prop.getName());

            if (prop.getVipLevel() != 0) {
                holder.vipImage2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlHelper.getChatReplayContent(prop.getVipLevel(), 0),
                        holder.vipImage2);
            } else {
                holder.vipImage2.setVisibility(View.GONE);
            }

            if (usingPropId != 0 && usingPropId == prop.getAdminPid()) {
                holder.usingImage2.setBackgroundResource(R.drawable.prop_using);
                holder.usingImage2.setVisibility(View.VISIBLE);
                usingPropName = prop.getName();
            } else {
                holder.usingImage2.setVisibility(View.GONE);
            }

            holder.layout2.setOnClickListener(new PropClickListener(prop));
            holder.layout2.setVisibility(View.VISIBLE);
        } else {
            holder.layout2.setVisibility(View.GONE);
        }

        if (index + 2 < propList.size()) {
            ShopItem prop = propList.get(index + 2);
            imageLoader.displayImage(prop.getImage(), holder.image3);
            holder.nameMoneyText3.setText(prop.getMoney() + "");
            holder.nameMoney3.setText(prop.getName());

            if (prop.getVipLevel() != 0) {
                holder.vipImage3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlHelper.getChatReplayContent(prop.getVipLevel(), 0),
                        holder.vipImage3);
            } else {
                holder.vipImage3.setVisibility(View.GONE);
            }

            if (usingPropId != 0 && usingPropId == prop.getAdminPid()) {
                holder.usingImage3.setBackgroundResource(R.drawable.prop_using);
                holder.usingImage3.setVisibility(View.VISIBLE);
                usingPropName = prop.getName();
            } else {
                holder.usingImage3.setVisibility(View.GONE);
            }

            holder.layout3.setOnClickListener(new PropClickListener(prop));
            holder.layout3.setVisibility(View.VISIBLE);
        } else {
            holder.layout3.setVisibility(View.GONE);
        }

        if (index + 3 < propList.size()) {
            ShopItem prop = propList.get(index + 3);
            imageLoader.displayImage(prop.getImage(), holder.image4);
            holder.nameMoneyText4.setText(prop.getMoney() + "");
            holder.nameMoney4.setText(prop.getName());

            if (prop.getVipLevel() != 0) {
                holder.vipImage4.setVisibility(View.VISIBLE);
                imageLoader.displayImage(imageUrlHelper.getChatReplayContent(prop.getVipLevel(), 0),
                        holder.vipImage4);
            } else {
                holder.vipImage4.setVisibility(View.GONE);
            }

            if (usingPropId != 0 && usingPropId == prop.getAdminPid()) {
                holder.usingImage4.setBackgroundResource(R.drawable.prop_using);
                holder.usingImage4.setVisibility(View.VISIBLE);
                usingPropName = prop.getName();
            } else {
                holder.usingImage4.setVisibility(View.GONE);
            }

            holder.layout4.setOnClickListener(new PropClickListener(prop));
            holder.layout4.setVisibility(View.VISIBLE);
        } else {
            holder.layout4.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Handles a tap on one cell and holds the item that was bound to that cell.
     */
    private class PropClickListener implements View.OnClickListener {
        private ShopItem prop;

        public PropClickListener(ShopItem prop) {
            super();
            this.prop = prop;
        }

        @Override
        public void onClick(View view) {
            // In buy mode every item opens the purchase dialog.
            if (usingPropId == -1) {
                showPropDialog(prop);
            } else if (prop.getCategory() == 1 || prop.getCategory() == 2) {
                Intent intent = new Intent(context.getApplicationContext(),
                        LoginNotifyPropDetialActivity.class);
                intent.putExtra("admin_pid", prop.getAdminPid());
                intent.putExtra("type", prop.getCategory());
                context.startActivity(intent);
            } else {
                showPropDialog(prop);
            }
        }
    }

}
