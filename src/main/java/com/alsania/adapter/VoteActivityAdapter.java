/*
 * Lists ShopProduct entries as grouped setting-style cells. Each cell gets a top, middle, bottom
 * or single background, and a visible or hidden divider, based on its position and the list size.
 * getView recycles rows through a holder and shows the product name inside a localized pay
 * sentence, with its money value as text. Unlike the other adapters, getItem returns the product
 * itself.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.ShopProduct;

import java.util.List;

public class VoteActivityAdapter extends BaseAdapter {
    LayoutInflater inflater;
    private Context context;
    private List<ShopProduct> items;


    public VoteActivityAdapter(Context context, List<ShopProduct> items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

        if (view == null) {
            // Inflating with the parent but without attaching it lets the cell's root layout
            // parameters be resolved against the list.
            view = inflater.inflate(R.layout.vote_act_cell, parent, false);
            holder = new ViewHolder();
            holder.container = (RelativeLayout)view.findViewById(R.id.rl_vote_act_cell);
            holder.nameView = (TextView)view.findViewById(R.id.tv_vote_activity_name);
            holder.spendView = (TextView)view.findViewById(R.id.tv_vote_activity_spend);
            holder.divider = view.findViewById(R.id.vote_act_cell_fg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }
        if (items == null || items.size() <= 0 || position >= items.size())
            return view;

        // Example with 3 items: position 0 gets the top background with a divider, position 1 the
        // middle background with a divider, and position 2 the bottom background without one. A
        // single item gets the full background and no divider.
        if (items.size() == 1) {
            holder.container.setBackgroundResource(R.drawable.setting_list_item_bg);
            holder.divider.setVisibility(View.GONE);
        } else if (items.size() == 2) {
            if (position == 0) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setBackgroundResource(R.drawable.setting_list_item_top_bg);
            }
            if (position == 1) {
                holder.container.setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
                holder.divider.setVisibility(View.GONE);
            }
        } else if (items.size() > 2) {
            if (position == 0) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setBackgroundResource(R.drawable.setting_list_item_top_bg);
            } else if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
                holder.container.setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
                holder.container.setBackgroundResource(R.drawable.setting_list_item_middle_bg);
            }
        }

        ShopProduct product = items.get(position);
        // The name fills the %s placed before the will_pay string, so any format specifiers inside
        // that string are also processed by String.format.
        holder.nameView.setText(String.format("%s," + context.getString(R.string.will_pay), product.getName()));
        // Concatenating with an empty string hands setText a string rather than a number.
        holder.spendView.setText("" + product.getMoney());

        return view;
    }

    private class ViewHolder {
        private RelativeLayout container;
        private TextView nameView;
        private TextView spendView;
        private View divider;

    }
}
