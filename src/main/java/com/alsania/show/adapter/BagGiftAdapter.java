/*
 * Binds one page of gift items into a grid, one cell per item, and tracks which gift the user has
 * picked. The pick is stored in each item's count field: 1 marks the chosen gift and 0 marks the
 * rest. getView shows the highlight background from that value, and the click listener rewrites
 * it. On a click, the highlight is cleared across every grid of the owning GiftPagerAdapter if
 * setPager was called, or across this grid alone otherwise, and the chosen gift is reported to
 * ShowChatFragment.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.chat.ShowChatFragment;
import com.alsania.show.model.GiftItem2;
import com.alsania.utils.Utils;

import java.util.List;

public class BagGiftAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<GiftItem2> items;
    private ShowChatFragment listener;
    private GridView gridView;
    private ImageLoader imageLoader;
    private GiftPagerAdapter pager;
    private String type;
    /**
     * Page number within the pager, used to turn a cell position into an index over all pages; it
     * stays -1 when the second constructor is used.
     */
    private int pageIndex = -1;

    public BagGiftAdapter(int pageIndex, List<GiftItem2> items, String type, String lastType, Context context, ShowChatFragment listener, GridView gridView){
        this.type = type;
        this.items = items;
        this.pageIndex = pageIndex;
        // Clears the selection only when the gift type differs from lastType, so a pick survives a
        // rebuild of the same type; a null lastType also clears it because equals returns false.
        if (!this.type.equals(lastType)) {
            for (int i = 0; i < this.items.size(); i++) {
                this.items.get(i).setCount(0);
            }
        }
        this.context = context;
        this.listener = listener;
        this.gridView = gridView;

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(this.context);
    }

    public BagGiftAdapter(List<GiftItem2> items, String type, Context context, ShowChatFragment listener, GridView gridView){
        this.type = type;
        this.items = items;
        this.context = context;
        this.listener = listener;
        this.gridView = gridView;
        // This constructor always starts the page with nothing selected.
        for (int i = 0; i < this.items.size(); i++) {
            this.items.get(i).setCount(0);
        }

        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = ImageLoader.getInstance(this.context);
    }

    public void setPager(GiftPagerAdapter pager){
        this.pager = pager;
    }

    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if(view == null){
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.show_gift_item, null);
            holder.background = (ImageView) view.findViewById(R.id.iv_show_gift_bg);
            holder.icon = (ImageView) view.findViewById(R.id.iv_gift_item);
            holder.name = (TextView) view.findViewById(R.id.tv_gift_item_name);
            holder.price = (TextView) view.findViewById(R.id.tv_gift_item_price);
            holder.count = (TextView) view.findViewById(R.id.tv_show_gift_count);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_show_gift);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        GiftItem2 item = items.get(position);
        imageLoader.displayImage(item.getPicUrl(), holder.icon);
        holder.name.setText(item.getName());
        holder.price.setText("秀币:" + item.getPrice());
        // The badge shows the owned quantity only when it is positive and is hidden otherwise, so
        // a recycled view drops any older number.
        if (item.getGiftNum() > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText("" + item.getGiftNum());
        } else {
            holder.count.setVisibility(View.GONE);
        }
        // A fresh listener on each bind keeps the item and position current when views are reused.
        view.setOnClickListener(new ItemClickListener(item, position));
        if(item.getCount() == 1)
            holder.background.setVisibility(View.VISIBLE);
        else
            holder.background.setVisibility(View.INVISIBLE);
        return view;
    }

    private class ViewHolder{
        LinearLayout container;
        ImageView icon;
        TextView name;
        TextView price;
        TextView count;
        ImageView background;
    }

    class ItemClickListener implements View.OnClickListener{

        private GiftItem2 item;
        private int position;

        public ItemClickListener(GiftItem2 item, int p){
            this.item = item;
            this.position = p;
        }

        @Override
        public void onClick(View v) {
            // Ignores a tap that Utils.isFastDoubleClick reports as coming too soon after the
            // previous one.
            if(Utils.isFastDoubleClick())
                return;
            if(pager != null){
                pager.hideSelection();
            } else {
                for(int i=0;i<gridView.getChildCount();i++){
                    gridView.getChildAt(i).findViewById(R.id.iv_show_gift_bg).setVisibility(View.INVISIBLE);
                }
            }
            // Resets every item of this page to unselected before marking the tapped one, so at
            // most one item of the page holds count 1.
            for(int i = 0; i < items.size(); i++){
                items.get(i).setCount(0);
            }
            items.get(position).setCount(1);
            v.findViewById(R.id.iv_show_gift_bg).setVisibility(View.VISIBLE);
            if (type.equals("背包")) {
                // Gives an index across pages of eight: page 2, position 3 gives 2 * 8 + 3 = 19.
                listener.selectedPackGift = pageIndex * 8 + position;
                listener.selectedPackGiftId = items.get(position).getGiftId();
            }
            // The gift id must parse as a decimal int; otherwise Integer.parseInt throws
            // NumberFormatException and the listener is not told of the pick.
            listener.setGiftTarget(Integer.parseInt(item.getGiftId()), item.getGiftNum(), type, item.getNote());
            listener.setGiftNameAndIcon(item.getName(), item.getPicUrl());
        }
    }
}
