/*
 * Lays out a ranking of profiles as rows of three cells, where row p holds entries 3p, 3p+1 and
 * 3p+2. Unused cells in the last row are hidden. The constructor sizes the cells once from the
 * screen width. getView applies those shared size params to each newly inflated row and caches its
 * views in a RankHolder kept as the row tag. Each visible cell shows the entry's room cover and
 * room name and, when tapped, opens ActvyPersonActivity with the album id given through setAlbumId
 * and the entry's room id.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile;
import com.alsania.ui.activity.ActvyPersonActivity;

import java.util.List;

/**
 * 活动排行榜列表适配器
 */
public class PartnerRankAdapter extends BaseAdapter {
    private Context context;
    private List<UserProfile> items;// 列表数据
    /**
     * Size params shared by every row. firstParams is for the first cell; otherParams is for the
     * second and third cells and adds a left margin as the gap between cells.
     */
    LinearLayout.LayoutParams firstParams, otherParams;
    /**
     * Stays 0 until setAlbumId is called. It is sent as the aid extra.
     */
    private int albumId;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    public PartnerRankAdapter(Context context, List<UserProfile> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        int margin = context.getResources().getDimensionPixelOffset(R.dimen.album_margin);
        // Three equal squares fit the width left after two margins. For example, a 1080 px display
        // with a 15 px margin gives (1080 - 30) / 3 = 350 px per side; any remainder from the
        // integer division is dropped.
        int imageWidth = (wm.getDefaultDisplay().getWidth() - margin * 2) / 3;
        firstParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        firstParams.width = imageWidth;
        firstParams.height = imageWidth;
        // Each cell sits one margin below the top of its row.
        firstParams.topMargin = margin;
        otherParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        otherParams.width = imageWidth;
        otherParams.height = imageWidth;
        otherParams.topMargin = margin;
        otherParams.leftMargin = margin;
    }

    /**
     * 设置该活动的的ID
     *
     * @param aid
     */
    public void setAlbumId(int aid) {
        // albumId is read when a cell is tapped, not when it is bound, so calling this later also
        // applies to rows already on screen.
        this.albumId = aid;
    }

    public void setItems(List<UserProfile> items) {
        // Replaces the data without calling notifyDataSetChanged. A list already on screen shows
        // the new entries only once it is notified or redraws.
        this.items = items;
    }

    /**
     * The row count is the entry count divided by three, rounded up. For example, 7 entries give 2
     * + 1 = 3 rows, 6 give 2, and a null or empty list gives 0.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (items != null && items.size() > 0) {
            count = items.size() % 3 == 0 ? items.size() / 3 : items.size() / 3 + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankHolder holder;
        if (convertView == null) {
            holder = new RankHolder();
            convertView = View.inflate(context, R.layout.activity_lvitem_rank, null);
            holder.row1 = (RelativeLayout) convertView.findViewById(R.id.rl_activity_partener_rank1);
            holder.avatar1 = (ImageView) convertView.findViewById(R.id.iv_activity_partener_avator1);
            holder.name1 = (TextView) convertView.findViewById(R.id.tv_activity_partener_name1);
            holder.row2 = (RelativeLayout) convertView.findViewById(R.id.rl_activity_partener_rank2);
            holder.avatar2 = (ImageView) convertView.findViewById(R.id.iv_activity_partener_avator2);
            holder.name2 = (TextView) convertView.findViewById(R.id.tv_activity_partener_name2);
            holder.row3 = (RelativeLayout) convertView.findViewById(R.id.rl_activity_partener_rank3);
            holder.avatar3 = (ImageView) convertView.findViewById(R.id.iv_activity_partener_avator3);
            holder.name3 = (TextView) convertView.findViewById(R.id.tv_activity_partener_name3);
            // Size params are applied only at inflation, and recycled rows keep them from then on.
            holder.row1.setLayoutParams(firstParams);
            holder.row2.setLayoutParams(otherParams);
            holder.row3.setLayoutParams(otherParams);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }
        // First entry of this row. For example, row 2 starts at entry 6.
        int index = position * 3;
        // 第一条
        if (index < items.size()) {
            // For every row that getCount reports, index is within the list, so the first cell is
            // always filled.
            UserProfile item = items.get(index);
            imageLoader.displayImage(item.getRoomCover(), holder.avatar1);
            holder.name1.setText(item.getRoomName());
            holder.row1.setVisibility(View.VISIBLE);
            // A fresh listener is made on each bind, so a recycled cell opens the entry it shows
            // now.
            holder.row1.setOnClickListener(new PersonClickListener(item.getRoomId()));
        } else {
            holder.row1.setVisibility(View.GONE);
        }
        // 第二条
        if (index + 1 < items.size()) {
            UserProfile item = items.get(index + 1);
            imageLoader.displayImage(item.getRoomCover(), holder.avatar2);
            holder.name2.setText(item.getRoomName());
            holder.row2.setVisibility(View.VISIBLE);
            holder.row2.setOnClickListener(new PersonClickListener(item.getRoomId()));
        } else {
            // With 7 entries, the last row (row 2, index 6) fills only its first cell; the second
            // and third cells are hidden here and below.
            holder.row2.setVisibility(View.GONE);
        }
        // 第三条
        if (index + 2 < items.size()) {
            UserProfile item = items.get(index + 2);
            imageLoader.displayImage(item.getRoomCover(), holder.avatar3);
            holder.name3.setText(item.getRoomName());
            holder.row3.setVisibility(View.VISIBLE);
            holder.row3.setOnClickListener(new PersonClickListener(item.getRoomId()));
        } else {
            holder.row3.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * 点击用户，启动相应的帐户
     */
    private class PersonClickListener implements View.OnClickListener {
        /**
         * Room id of the tapped entry, sent as the fuid extra.
         */
        private int personId;

        public PersonClickListener(int id) {
            this.personId = id;
        }

        @Override
        public void onClick(View v) {
            // Reads albumId from the adapter at tap time and starts the screen from the context
            // given to the constructor.
            Intent intent = new Intent();
            intent.setClass(context, ActvyPersonActivity.class);
            intent.putExtra("aid", albumId);
            intent.putExtra("fuid", personId);
            context.startActivity(intent);
        }

    }

    /**
     * View cache for one row: the cell layout, cover image and name text for each of the three
     * positions.
     */
    private class RankHolder {

        RelativeLayout row1;
        ImageView avatar1;
        TextView name1;

        RelativeLayout row2;
        ImageView avatar2;
        TextView name2;

        RelativeLayout row3;
        ImageView avatar3;
        TextView name3;

    }

}
