/*
 * Backs an adapter view of WeekDay rewards whose order can be reshuffled while selected entries
 * keep their places. The constructor requires a non-empty list. shuffleItems rebuilds the list
 * from new WeekDay entries and the unselected old ones. getView draws each entry's bitmap, a dark
 * overlay on unselected entries, and a count label when the count is positive.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.WeekDay;
import com.alsania.utils.DebugLog;

import java.util.ArrayList;
import java.util.Random;

public class RewardAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<WeekDay> items;

    /**
     * Null or empty input is rejected at once. Because shuffleItems keeps the size, items always
     * holds at least one entry.
     */
    public RewardAdapter(ArrayList<WeekDay> items, Context context) {
        if (items == null || items.isEmpty()) {
            throw new IllegalArgumentException("the data of Adapter can't be Empty !");
        }
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * getItem delegates here; position must lie between 0 and getCount() - 1.
     */
    public WeekDay getItemAt(int position) {
        return items.get(position);
    }

    /**
     * Selected entries stay at their indices. The other slots are filled from weekDays first, then
     * from old unselected entries if weekDays runs short, in random order, and the size never
     * changes. Example: three items with only index 1 selected give noCheckedIndices [0, 2], and
     * newItems is weekDays followed by items 0 and 2. A random order [1, 0] picks weekDays[1] then
     * weekDays[0], and inserting item 1 at index 1 yields [weekDays[1], item 1, weekDays[0]].
     */
    public void shuffleItems(ArrayList<WeekDay> weekDays) {
        ArrayList<WeekDay> atemp = new ArrayList<>(9);
        ArrayList<WeekDay> newItems = new ArrayList<>();
        ArrayList<Integer> checkedIndices = new ArrayList<>();
        ArrayList<Integer> noCheckedIndices = new ArrayList<>();
        //记录选中物品的索引
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                checkedIndices.add(i);
            } else
                noCheckedIndices.add(i);
        }
        // New entries go first, so the picks below, which only reach index noCheckedIndices.size()
        // - 1, draw from weekDays before any old unselected entry.
        newItems.addAll(weekDays);
        for (int i = 0; i < noCheckedIndices.size(); i++) {
            newItems.add(items.get(noCheckedIndices.get(i)));
        }
        //随机位置&&避免违反插入位置(已经选中的物品)
        ArrayList<Integer> newIndices = new ArrayList<>();
        Random random = new Random();
        // Draws random indices until every value below noCheckedIndices.size() has appeared once,
        // which gives a random order of those indices. With no unselected entries the loop does
        // not run.
        for (int i = 0; i < noCheckedIndices.size(); ) {
            int ran = random.nextInt(noCheckedIndices.size());
            if (!newIndices.contains(ran)) {
                newIndices.add(ran);
                i++;
            }
        }

        for (int i = 0; i < newIndices.size(); i++) {
            atemp.add(newItems.get(newIndices.get(i)));
        }
        // Selected entries go back in ascending index order, so each insertion index is at most
        // the current size. Every lower slot is already filled, which keeps each selected entry at
        // its old index.
        for (int i = 0; i < checkedIndices.size(); i++) {
            atemp.add(checkedIndices.get(i), items.get(checkedIndices.get(i)));
        }
        // The list is replaced rather than edited in place, and the redraw picks up the new order.
        items = atemp;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.reward_item, null, false);
            holder.front = (ImageView) convertView.findViewById(R.id.iv_front);
            holder.giftLayout = (RelativeLayout) convertView.findViewById(R.id.rl_gift);
            holder.giftImage = (ImageView) holder.giftLayout.findViewById(R.id.iv_gift);
            holder.valueText = (TextView) holder.giftLayout.findViewById(R.id.tv_value);
            holder.black = (ImageView) holder.giftLayout.findViewById(R.id.iv_black);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        WeekDay item = getItemAt(position);
        // Reading the bitmap size here means every WeekDay must carry a non-null icon.
        DebugLog.logDebug("Bitmap", "w " + item.icon.getWidth() + "; h " + item.icon.getHeight());

        // Unselected entries are covered by the black overlay. Both branches set it because rows
        // are recycled.
        if (item.selected) {
            holder.black.setVisibility(View.INVISIBLE);
        } else {
            holder.black.setVisibility(View.VISIBLE);
        }

        // A positive count shows the count followed by getDayText. Zero or a negative count hides
        // the label and frees its space.
        if (item.count > 0) {
            holder.valueText.setText(item.count + item.getDayText());
            holder.valueText.setVisibility(View.VISIBLE);
        } else {
            holder.valueText.setVisibility(View.GONE);
        }
        holder.giftImage.setImageBitmap(item.icon);
        return convertView;
    }

    /**
     * Row views found once per inflated layout; giftImage, valueText and black are looked up
     * inside giftLayout.
     */
    private class ViewHolder {
        public ImageView front;
        public RelativeLayout giftLayout;
        public ImageView giftImage;
        public TextView valueText;
        public ImageView black;
    }
}
