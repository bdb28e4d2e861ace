/*
 * Shows VIP store offers as rows of four cells, opens a detail dialog when a cell is tapped, and
 * sends a purchase request after the user confirms. getView maps row n to list entries 2n and 2n +
 * 1, and each entry fills two cells with its first and second products. Every cell gets a
 * PropClickListener holding its entry and product index; that listener calls showPropDialog, whose
 * confirmed buy button calls purchaseProduct. The purchase goes through the hosting BaseActivity's
 * addTask, using the constructor's handler when one was given, and a progress dialog is shown
 * right after. Cell width is a quarter of the screen width, fixed at construction.
 */
package com.alsania.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.database.FoxMessageDao;
import com.alsania.model.VipInfo;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;
import com.alsania.view.BaseDialog;

import java.util.HashMap;
import java.util.List;

public class PropStoreAdapter extends BaseAdapter {
    /**
     * Public and held by reference. getCount and getView both read its current size, so changes
     * show after the adapter is refreshed.
     */
    public List<VipInfo> items;
    Context context;
    /**
     * One quarter of the display width in pixels: 1080 / 4 = 270, and integer division drops any
     * remainder, so 1078 gives 269.
     */
    int itemWidth;
    ImageLoader imageLoader;
    private Handler handler;
    private FoxMessageDao settings;

    public PropStoreAdapter(BaseActivity activity, List<VipInfo> vipList, Handler handler) {
        // Stored as a plain Context. purchaseProduct casts it back to BaseActivity, and that cast
        // holds because this constructor only accepts a BaseActivity.
        context = activity;
        items = vipList;
        this.handler = handler;
        imageLoader = ImageLoader.getInstance(activity);
        WindowManager wm = activity.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        itemWidth = width / 4;
        settings = FoxMessageDao.getInstance();
    }

    /**
     * Builds a request with service code 10080 and a single product_id parameter, queues it on the
     * hosting activity, then shows the progress dialog. When a handler was supplied it is passed
     * to addTask; otherwise the two-argument addTask is used. The progress dialog is shown in both
     * cases.
     */
    public void purchaseProduct(int id) {
        if (handler != null) {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("product_id", id);
            ServiceRequest request = new ServiceRequest(10080, params);
            ((BaseActivity) context).addTask(request, context, handler);
        } else {
            HashMap<Object, Object> params = new HashMap<Object, Object>();
            params.put("product_id", id);
            ServiceRequest request = new ServiceRequest(10080, params);
            ((BaseActivity) context).addTask(request, context);
        }
        Utils.showProgressDialog(context);
    }

    /**
     * Fills show_prop_dialog with the entry's image, one product's name and spend, and the
     * descriptions of all its perms, then shows it centred through BaseDialog with the
     * anim_sclae_inout_style style. position picks the product: 0 for the first, 1 for the second.
     * Any other value leaves the name and price as the layout defines them. Buying needs a second
     * confirmation in an AlertDialog.
     */
    public void showPropDialog(final VipInfo info, final int position) {
        final BaseDialog dialog = new BaseDialog();
        View view = View.inflate(context, R.layout.show_prop_dialog, null);
        ImageView propPic = (ImageView) view.findViewById(R.id.iv_show_prop_pic);
        imageLoader.displayImage(info.getImage(), propPic);
        TextView propName = (TextView) view.findViewById(R.id.tv_content);
        TextView propMoney = (TextView) view.findViewById(R.id.tv_show_prop_gold);
        TextView propDays = (TextView) view.findViewById(R.id.tv_show_prop_renewals);
        // position is the product index set by getView: cells 1 and 3 pass 0, and cells 2 and 4
        // pass 1.
        if (position == 0) {
            propName.setText(info.getProducts().get(0).getName());
            propMoney.setText(info.getProducts().get(0).getSpend() + "");
        } else if (position == 1) {
            propMoney.setText(info.getProducts().get(1).getSpend() + "");
            propName.setText(info.getProducts().get(1).getName());
        }
        propDays.setVisibility(View.GONE);
        TextView vipDescription = (TextView) view.findViewById(R.id.show_prop_descr);
        // Each perm description is followed by a newline, so perms "A" and "B" give "A\nB\n". With
        // no perms the string stays empty and the description view keeps its layout text.
        String vipDescributionStr = "";
        for (int i = 0; i < info.getPerms().size(); i++) {
            vipDescributionStr += info.getPerms().get(i).getDescription() + "\n";
        }
        if (!"".equals(vipDescributionStr)) {
            vipDescription.setText(vipDescributionStr);
        }
        Button button = (Button) view.findViewById(R.id.bt_buy);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Utils.isFastDoubleClick() drops rapid repeat taps, so one tap opens one confirmation
                // dialog.
                if (!Utils.isFastDoubleClick()) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.buy_prop_prompt);
                    // Confirming cancels the prop dialog before purchaseProduct runs. The
                    // AlertDialog itself closes through the platform's default button handling.
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.cancel();
                            // Uses the same product index as the dialog display, so the product
                            // bought matches the name and price shown.
                            if (position == 0) {
                                purchaseProduct(info.getProducts().get(0).getProductId());
                            } else if (position == 1) {
                                purchaseProduct(info.getProducts().get(1).getProductId());
                            }
                        }
                    });
                    // Cancelling also closes the prop dialog underneath, not only the prompt, and
                    // the repeat-tap guard applies here too.
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            if (!Utils.isFastDoubleClick()) {
                                dialog.cancel();
                            }
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }
        });
        View closeButton = view.findViewById(R.id.iv_close);
        // The close icon dismisses only the prop dialog and sends no request.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.showDialog(context, view, 1.0f, Gravity.CENTER,
                R.style.anim_sclae_inout_style);
    }

    @Override
    public int getCount() {
        // Two entries fill one row, plus two extra rows. For 5 entries that is 5 / 2 + 2 = 4 rows,
        // which map to i = 0, 2, 4 and 6. Row 2 then shows only entry 4 in cells 1 and 2, and row
        // 3 shows no cells. A null list gives no rows.
        return items == null ? 0 : items.size() / 2 + 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not a VipInfo; getView reads row contents straight from items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoreViewHolder vipHolder;
        // On first inflation every cell view is looked up and each cell layout's width is set to
        // itemWidth. Recycled rows already carry both, so this runs once per row view.
        if (convertView == null) {
            vipHolder = new StoreViewHolder();
            convertView = View.inflate(context, R.layout.store_list_item, null);
            vipHolder.storeBackground = (LinearLayout) convertView.findViewById(R.id.store_bg);
            vipHolder.layout1 = (RelativeLayout) convertView.findViewById(R.id.rl_store_itme_layout1);
            vipHolder.image1 = (ImageView) convertView.findViewById(R.id.iv_store_image1);
            vipHolder.vip1 = (ImageView) convertView.findViewById(R.id.iv_store_vip1);
            vipHolder.usingIcon1 = (ImageView) convertView.findViewById(R.id.iv_is_using1);
            vipHolder.moneyText1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money1);
            vipHolder.moneyDescText1 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text1);

            vipHolder.layout2 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout2);
            vipHolder.image2 = (ImageView) convertView.findViewById(R.id.iv_store_image2);
            vipHolder.vip2 = (ImageView) convertView.findViewById(R.id.iv_store_vip2);
            vipHolder.usingIcon2 = (ImageView) convertView.findViewById(R.id.iv_is_using2);
            vipHolder.moneyText2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money2);
            vipHolder.moneyDescText2 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text2);

            vipHolder.layout3 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout3);
            vipHolder.image3 = (ImageView) convertView.findViewById(R.id.iv_store_image3);
            vipHolder.vip3 = (ImageView) convertView.findViewById(R.id.iv_store_vip3);
            vipHolder.usingIcon3 = (ImageView) convertView.findViewById(R.id.iv_is_using3);
            vipHolder.moneyText3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money3);
            vipHolder.moneyDescText3 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text3);

            vipHolder.layout4 = (RelativeLayout) convertView.findViewById(R.id.rl_store_item_layout4);
            vipHolder.image4 = (ImageView) convertView.findViewById(R.id.iv_store_image4);
            vipHolder.vip4 = (ImageView) convertView.findViewById(R.id.iv_store_vip4);
            vipHolder.usingIcon4 = (ImageView) convertView.findViewById(R.id.iv_is_using4);
            vipHolder.moneyText4 = (TextView) convertView.findViewById(R.id.tv_store_nane_money4);
            vipHolder.moneyDescText4 = (TextView) convertView.findViewById(R.id.tv_store_nane_money_text4);

            vipHolder.layout1.getLayoutParams().width = itemWidth;
            vipHolder.layout2.getLayoutParams().width = itemWidth;
            vipHolder.layout3.getLayoutParams().width = itemWidth;
            vipHolder.layout4.getLayoutParams().width = itemWidth;

            convertView.setTag(vipHolder);
        } else {
            vipHolder = (StoreViewHolder) convertView.getTag();
        }
        // Row 0 gets the top background, and row size / 2 + 1, the last row getCount allows, gets
        // the bottom one. With 5 entries, row 3 is the bottom and rows 1 and 2 are middle.
        if (position == 0) {//切换背景
            vipHolder.storeBackground.setBackgroundResource(R.drawable.store_vip_top);
        } else if (position == (items.size() / 2 + 1)) {
            vipHolder.storeBackground.setBackgroundResource(R.drawable.store_vip_bottom);
        } else {
            vipHolder.storeBackground.setBackgroundResource(R.drawable.store_vip_middle);
        }

        // Row n shows entry 2n in cells 1 and 2 and entry 2n + 1 in cells 3 and 4. A cell whose
        // entry lies past the end of the list is set GONE, so recycled rows do not keep old
        // offers.
        int i = position * 2;
        if (i < items.size()) {
            VipInfo item = items.get(i);
            imageLoader.displayImage(item.getImage(), vipHolder.image1);
            // Cells 1 and 2 read products 0 and 1 of the same entry without a size check, so every
            // entry needs at least two products.
            vipHolder.moneyDescText1.setText(item.getProducts().get(0).getSpend() + "");
            vipHolder.moneyText1.setText(item.getProducts().get(0).getName());
            // A new listener is set on every bind, so a recycled cell always opens the dialog for
            // the entry it now shows.
            vipHolder.layout1.setOnClickListener(new PropClickListener(item, 0));
            vipHolder.layout1.setVisibility(View.VISIBLE);
        } else {
            vipHolder.layout1.setVisibility(View.GONE);
        }

        if (i < items.size()) {
            VipInfo item = items.get(i);
            imageLoader.displayImage(item.getImage(), vipHolder.image2);
            vipHolder.moneyDescText2.setText(item.getProducts().get(1).getSpend() + "");
            vipHolder.moneyText2.setText(item.getProducts().get(1).getName());
            vipHolder.layout2.setOnClickListener(new PropClickListener(item, 1));
            vipHolder.layout2.setVisibility(View.VISIBLE);
        } else {
            vipHolder.layout2.setVisibility(View.GONE);
        }

        if (i + 1 < items.size()) {
            VipInfo item = items.get(i + 1);
            imageLoader.displayImage(item.getImage(), vipHolder.image3);
            vipHolder.moneyDescText3.setText(item.getProducts().get(0).getSpend() + "");
            vipHolder.moneyText3.setText(item.getProducts().get(0).getName());
            vipHolder.layout3.setOnClickListener(new PropClickListener(item, 0));
            vipHolder.layout3.setVisibility(View.VISIBLE);
        } else {
            vipHolder.layout3.setVisibility(View.GONE);
        }

        if (i + 1 < items.size()) {
            VipInfo item = items.get(i + 1);
            imageLoader.displayImage(item.getImage(), vipHolder.image4);
            vipHolder.moneyDescText4.setText(item.getProducts().get(1).getSpend() + "");
            vipHolder.moneyText4.setText(item.getProducts().get(1).getName());
            vipHolder.layout4.setOnClickListener(new PropClickListener(item, 1));
            vipHolder.layout4.setVisibility(View.VISIBLE);
        } else {
            vipHolder.layout4.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child views of the four cells, numbered 1 to 4 in cell order, so getView looks
     * them up only on inflation.
     */
    private class StoreViewHolder {
        LinearLayout storeBackground;
        RelativeLayout layout1;
        ImageView image1;
        ImageView vip1;
        ImageView usingIcon1;
        TextView moneyText1;
        TextView moneyDescText1;
        RelativeLayout layout2;
        ImageView image2;
        ImageView vip2;
        ImageView usingIcon2;
        TextView moneyText2;
        TextView moneyDescText2;
        RelativeLayout layout3;
        ImageView image3;
        ImageView vip3;
        ImageView usingIcon3;
        TextView moneyText3;
        TextView moneyDescText3;
        RelativeLayout layout4;
        ImageView image4;
        ImageView vip4;
        ImageView usingIcon4;
        TextView moneyText4;
        TextView moneyDescText4;
    }

    /**
     * Captures one entry and its product index at bind time and passes both to showPropDialog when
     * tapped.
     */
    private class PropClickListener implements View.OnClickListener {
        private VipInfo product;
        private int position;

        public PropClickListener(VipInfo item, int position) {
            this.product = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            showPropDialog(product, position);
        }

    }
}
