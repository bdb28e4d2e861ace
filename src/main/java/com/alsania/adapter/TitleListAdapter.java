/*
 * Supplies category titles to a list that appears endless: getCount reports Integer.MAX_VALUE and
 * each position wraps onto the real list with modulo. Item width is worked out once from the
 * screen width and the initial title count, while setTitles swaps the list and asks the view to
 * rebind.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.CategoryInfo;

import java.util.ArrayList;

public class TitleListAdapter extends BaseAdapter{
    private ArrayList<CategoryInfo> titles;
    private LayoutInflater inflater;
    private int itemWidth;
    public TitleListAdapter(ArrayList<CategoryInfo> titles, Context context) {
        super();
        this.titles = titles;
        inflater = LayoutInflater.from(context);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        //当标题数量小于等于3时，进行标题项屏幕平分
        if (titles.size() <= 3) {
            // On a 720-pixel-wide display this gives 240 per item, and 180 in the four-per-screen
            // case.
            itemWidth = windowManager.getDefaultDisplay().getWidth()/3;
        }
        //标题数多于3个时，每屏显示4个标题
        else{
            itemWidth = windowManager.getDefaultDisplay().getWidth()/4;
        }
    }

    public CategoryInfo getTitle(int position){
        // With 7 titles, position 15 wraps to index 1.
        position = position % titles.size();
        return titles.get(position);
    }

    /**
     * itemWidth is not recomputed here, so the three-or-four split still follows the count given
     * to the constructor.
     */
    public void setTitles(ArrayList<CategoryInfo> titles) {
        this.titles = titles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        return getTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TitleHolder holder = null;
        if (convertView == null) {
            holder = new TitleHolder();
            convertView = inflater.inflate(R.layout.title_item, null);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.rl_title);
            // Width is applied only on inflation; recycled rows keep the width they were created
            // with.
            holder.container.getLayoutParams().width = itemWidth;
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            convertView.setTag(holder);
        }else {
            holder = (TitleHolder) convertView.getTag();
        }
        // The same modulo wrap as getTitle picks the title shown at this position.
        CategoryInfo title = titles.get(position % titles.size());
        holder.titleView.setText(title.getCategoryName());

        return convertView;
    }

    private class TitleHolder{
        RelativeLayout container;
        TextView titleView;
    }
}
