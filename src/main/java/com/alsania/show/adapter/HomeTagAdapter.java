/*
 * Shows a list of medals as grid cells, each with an icon, a name and connector arrows. The grid
 * stays empty until setItems supplies a list, because getCount returns a size cached by setItems
 * rather than reading the list. Each bind sets the placeholder, arrows, colors and image afresh,
 * since views are recycled between positions.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.Medal;
import com.alsania.utils.AppConstants;

import java.util.ArrayList;

public class HomeTagAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Medal> items;
    private ImageLoader imageLoader;
    /**
     * Cached item count; it is 0 until setItems is called and is not refreshed if the list later
     * changes size.
     */
    private int count = 0;

    public HomeTagAdapter(Context c){
        context = c;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Replaces the list and caches its size; a null list throws when size() is called.
     */
    public void setItems(ArrayList<Medal> medals) {
        items = medals;
        count = items.size();
    }

    @Override
    public int getCount() {
        return count;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflating against the parent without attaching it lets the root take its layout
            // params from the grid.
            convertView = inflater.inflate(R.layout.home_tag_gridview_item, parent, false);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.home_tag_gridview_id);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_chest_item);
            holder.name = (TextView) convertView.findViewById(R.id.tv_chest_item);
            holder.arrowLeft = convertView.findViewById(R.id.home_tag_arrow_left);
            holder.arrowRight = convertView.findViewById(R.id.home_tag_arrow_right);
            holder.arrowBottom = convertView.findViewById(R.id.home_tag_arrow_bottom);
            holder.defaultImg = convertView.findViewById(R.id.grid_item_default_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Medal medal = items.get(position);
        // A medal with a null or empty name shows the default placeholder image instead.
        if (TextUtils.isEmpty(medal.getName())) {
            holder.defaultImg.setVisibility(View.VISIBLE);
        } else {
            holder.defaultImg.setVisibility(View.GONE);
        }

        // All arrows are hidden first, so a recycled cell drops the arrows of its previous
        // position.
        holder.arrowLeft.setVisibility(View.GONE);
        holder.arrowRight.setVisibility(View.GONE);
        holder.arrowBottom.setVisibility(View.GONE);

        // Cells are grouped by position modulo 3. Remainders 0 and 1 show right and bottom arrows,
        // and remainder 2 shows only a bottom arrow; for example, position 7 gives 1, so right and
        // bottom. The left arrow always stays hidden.
        if(position % 3 == 0 || position % 3 == 1){
            holder.arrowRight.setVisibility(View.VISIBLE);
            holder.arrowBottom.setVisibility(View.VISIBLE);
        } else if(position % 3 == 2){
            holder.arrowBottom.setVisibility(View.VISIBLE);
        }

        // Level 1 medals get the notification color background, white text and the image URL;
        // other levels get a light grey background and grey text, and load the icon from the
        // description field instead.
        if(medal.getLevel() == 1){
            holder.container.setBackgroundColor(AppConstants.notificationColor);
            imageLoader.displayImage(medal.getImage(), holder.icon);
            holder.name.setTextColor(Color.parseColor("#ffffff"));
        } else{
            holder.container.setBackgroundColor(Color.parseColor("#f2f2f2"));
            imageLoader.displayImage(medal.getDescription(), holder.icon);
            holder.name.setTextColor(Color.parseColor("#616161"));
        }

        holder.name.setText(medal.getName());
        return convertView;
    }

    class ViewHolder{
        RelativeLayout container;
        ImageView icon;
        TextView name;
        public View arrowLeft;
        public View arrowRight;
        public View arrowBottom;
        public View defaultImg;
    }
}
