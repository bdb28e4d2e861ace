/*
 * Shows a list of gift packets, each row an image with its count, and opens a dialog with the
 * gift's details when the image is tapped. When hasFooter is set, the last slot of the list shows
 * a load-more footer in place of the last packet. That footer is built once in the constructor,
 * and setFooterState passes state changes on to it. A tapped image hands its GiftItem, stored in
 * the image's tag, through one shared PacketClickListener to showGiftDialog, which keeps at most
 * one dialog open at a time.
 */
package com.alsania.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.GiftItem;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.BaseDialog;
import com.alsania.view.LoadMoreFooter;

import java.util.ArrayList;

public class GiftPacketAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private ArrayList<GiftItem> packets;
    private Context context;
    private int screenWidth;
    private boolean hasFooter = false;
    private PacketClickListener clickListener = new PacketClickListener();
    private BaseDialog dialog;
    private LoadMoreFooter footerHelper;
    private View footerView;
    
    private BaseActivity activity;

    public GiftPacketAdapter(BaseActivity activity, ArrayList<GiftItem> packets) {
        this.activity = activity;
        // The application context serves inflation and image loading, while the dialog is built
        // and shown on the activity itself.
        this.context = activity.getApplicationContext();
        this.packets = packets;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        footerHelper = new LoadMoreFooter(this.activity);
        footerView = footerHelper.createFooter();
        // The footer spans the full screen width in pixels and wraps its height.
        footerView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, AbsListView.LayoutParams.WRAP_CONTENT));
    }
    
    public void setFooterState(int state) {
        if(footerHelper != null)
            footerHelper.setState(state);
    }
    
    public void showGiftDialog(GiftItem giftItem) {
        // An open dialog is dismissed before a new one is created, so a second tap replaces the
        // details dialog rather than stacking another on top.
        if(dialog != null)
            if(dialog.isShowing())
                dialog.dismiss();
        dialog = new BaseDialog();
        View view;
        view = View.inflate(activity, R.layout.dialog_giftpacket_gift, null);
        ImageView packetImage = (ImageView) view.findViewById(R.id.iv_gift_packet);
        imageLoader.displayImage(giftItem.picUrl, packetImage);
        TextView nameT = (TextView) view.findViewById(R.id.tv_gift_name);
        TextView priceT = (TextView) view.findViewById(R.id.tv_gift_price_num);
        TextView starT = (TextView) view.findViewById(R.id.tv_gift_star_value_num);
        TextView jewelT = (TextView) view.findViewById(R.id.tv_jewel_num);
        nameT.setText("" + giftItem.name);
        priceT.setText("  " + giftItem.price);
        starT.setText("+" + giftItem.addValue);
        jewelT.setText("+" + giftItem.giftDiamond);
        ImageView closeBT = (ImageView) view.findViewById(R.id.iv_close);
        closeBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(dialog != null)
                    if(dialog.isShowing())
                        dialog.dismiss();
            }
        });
        // The dialog is 219 dp wide, converted to pixels, centered, and its height wraps the
        // content.
        dialog.showDialog(activity, view,
                1.0f, Gravity.CENTER, DensityUtils.dip2px(context, 219f), ViewGroup.LayoutParams.WRAP_CONTENT, 0, R.style.dialog);
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }

    public boolean isHasFooter() {
        return hasFooter;
    }

    @Override
    public int getCount() {
        return packets != null ? packets.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null list; the index itself is not range-checked.
        return packets != null ? packets.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A shared field that getView reassigns on every call; it holds the current row's holder only
     * during that call.
     */
    private PacketHolder holder;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a footer, the last index shows footerView instead of the last entry of packets, so
        // that entry is counted but never drawn; for example, 10 entries show 9 packets and the
        // footer.
        if(hasFooter && position == packets.size() -1) {
            convertView = footerView;
        } else {
            // A recycled footer carries no PacketHolder tag, so it is never reused as a packet row
            // and a new row is inflated instead.
            if(convertView == null || (convertView != null && convertView == footerView)) {
                holder = new PacketHolder();
                convertView = inflater.inflate(R.layout.item_gift_packet, null);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_gift_packet_pic);
                holder.countText = (TextView) convertView.findViewById(R.id.tv_gift_packet_num);
                convertView.setTag(holder);
            } else {
                holder = (PacketHolder) convertView.getTag();
            }
            GiftItem item = packets.get(position);
            // A null entry leaves the recycled row's image and count untouched.
            if (item != null) {
                imageLoader.displayImage(item.picUrl, holder.image);
                //这里是礼包的数量
                holder.countText.setText(item.num + "个");
                holder.countText.setBackgroundResource(R.drawable.icon_giftpacket_gift_num);
                holder.image.setTag(item);
                holder.image.setOnClickListener(clickListener);
            }
        }
        return convertView;
    }

    class PacketHolder {
        ImageView image;
        TextView countText;
    }
    
    public class PacketClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Reads the GiftItem that getView stored in the image's tag; an image without an item
            // opens nothing.
            GiftItem item = (GiftItem) v.getTag();
            if (item != null) {
                showGiftDialog(item);
            }
        }
    }
}
