/*
 * Lists ChannelInfo entries as a grouped, selectable set of rows for SiftActivity. Each row gets a
 * single, top, middle or bottom background by position, a CurrentState suffix when its id matches
 * the current index, and a check mark when the shared selectedText shows its name in parentheses.
 * Clicking a row writes that parenthesized name into selectedText, passes the id and name to the
 * activity and redraws, so the check mark moves to the clicked row.
 */
package com.alsania.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.hailang.ui.R;
import com.alsania.model.ChannelInfo;
import com.alsania.ui.CurrentState;
import com.alsania.ui.SiftActivity;

import java.util.List;

public class SiftAdapter extends BaseAdapter {

    private List<ChannelInfo> cities;
    private TextView selectedText;
    private SiftActivity activity;

    public SiftAdapter(List<ChannelInfo> cities, TextView selectedText, SiftActivity activity) {
        this.cities = cities;
        this.selectedText = selectedText;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return cities == null ? 0 :cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiftViewHolder holder;
        if(convertView == null) {
            convertView = View.inflate(activity, R.layout.home_sift_list_item, null);
            holder = new SiftViewHolder();
            holder.cityName = (TextView) convertView.findViewById(R.id.tv_city);
            holder.selectTag = (ImageView) convertView.findViewById(R.id.iv_location_select_tag);
            holder.separator = (ImageView)convertView.findViewById(R.id.iv_separator_line);
            convertView.setTag(holder);
        } else {
            holder = (SiftViewHolder)convertView.getTag();
        }
        ChannelInfo city = cities.get(position);
        // With one entry it gets the single background and no separator; otherwise the first gets
        // the top background with a separator, the last the bottom one without, and the rest the
        // middle one, so three entries at positions 0, 1 and 2 get top, middle and bottom.
        if(cities.size() == 1){
            holder.separator.setVisibility(View.INVISIBLE);
            convertView.setBackgroundResource(R.drawable.setting_list_item_bg);
        }else if(cities.size() >= 2){
            if(position == 0){
                holder.separator.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.setting_list_item_top_bg);
            }else if(position == cities.size() - 1){
                holder.separator.setVisibility(View.INVISIBLE);
                convertView.setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
            }else{
                holder.separator.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.drawable.setting_list_item_middle_bg);
            }
        }
        if(city.getId()==CurrentState.getCurrentIndex()){
            holder.cityName.setText(city.getName()+ CurrentState.getCurrentName());
        }else{
            holder.cityName.setText(city.getName());
        }
        convertView.setOnClickListener(new SiftClickListener(position));
        // Selection is held only as the text of selectedText and matched by name, so entries
        // sharing a name would all show the mark.
        if(selectedText.getText() != null && selectedText.getText().equals("(" + city.getName() + ")")){
            holder.selectTag.setVisibility(View.VISIBLE);
        } else {
            holder.selectTag.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class SiftViewHolder {
        TextView cityName;
        ImageView selectTag;
        ImageView separator;
    }

    private class SiftClickListener implements View.OnClickListener{
        private int position;

        public SiftClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectedText.setText("("+cities.get(position).getName()+")");
            activity.setAreaId(cities.get(position).getId());
            activity.setAreaName(cities.get(position).getName());
            // Rebinding every row hides the mark on the previously selected entry.
            notifyDataSetChanged();
        }
    }

}
