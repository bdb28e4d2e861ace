/*
 * Shows UserProfile2 entries as a ranked list in list order, each row built from a layout reused
 * through a ViewHolder. Rows at positions 0 to 2 show ranks 1 to 3, and later rows hide the rank
 * but keep its space. The rest of each row shows the avatar, nickname, an age chip styled by
 * gender, a constellation, the intro and the beauty value after a string resource.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile2;
import com.alsania.utils.Utils;

import java.util.List;

public class RelationGiftAdapter extends BaseAdapter {

    private Context context;
    private List<UserProfile2> items;
    ImageLoader imageLoader;
    LayoutInflater inflater;

    public RelationGiftAdapter(Context context, List<UserProfile2> items) {
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The list given to the constructor is used directly and must be non-null; its size is the row
     * count.
     */
    public int getCount() {
        return items.size();
    }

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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.relation_lv_gift_item, null);
            holder.topRank = (TextView) convertView.findViewById(R.id.tv_relation_gift_top);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_gift_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_gift_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_gift_gender_age);
            holder.star = (TextView) convertView.findViewById(R.id.tv_relation_gift_star);
            holder.shuoshuo = (TextView) convertView.findViewById(R.id.tv_relation_gift_shuoshuo);
            holder.time = (TextView) convertView.findViewById(R.id.tv_relation_gift_time);
            holder.giftCount = (TextView) convertView.findViewById(R.id.tv_relation_gift_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is restored before the switch because a recycled row may come from position 3
        // or later, where the rank was hidden.
        holder.topRank.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                holder.topRank.setText("1");
                break;
            case 1:
                holder.topRank.setText("2");
                break;
            case 2:
                holder.topRank.setText("3");
                break;
            default:
                // INVISIBLE rather than GONE keeps the rank's space, so rows from rank 4 onward
                // line up with the top three.
                holder.topRank.setVisibility(View.INVISIBLE);
        }
        imageLoader.displayImage(items.get(position).getAvatar(), holder.avatar);
        holder.nickname.setText(items.get(position).getNickname());
        // Gender 1 gets the male background and ♂ after the age, and every other value, 0
        // included, falls to the female style. With an age of 25 and gender 1 the chip reads
        // "25♂".
        if (items.get(position).getGender() == 1) {
            holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
            holder.genderAge.setText(Utils.getAge(items.get(position).getBirthday()) + "♂");
        } else {
            holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
            holder.genderAge.setText(Utils.getAge(items.get(position).getBirthday()) + "♀");
        }
        // The star chip uses the female background on every row, whatever the gender.
        holder.star.setBackgroundResource(R.drawable.female_star_bg);
        // Appending "" makes setText receive a string whatever type getConstellation returns.
        holder.star.setText(Utils.getConstellation(items.get(position).getBirthday()) + "");
        holder.shuoshuo.setText(items.get(position).getIntro());
        holder.time.setText(context.getString(R.string.beauty_add) + items.get(position).getBeautyValue());
        // The gift count view is hidden on every row and nothing is written to it.
        holder.giftCount.setVisibility(View.INVISIBLE);
        return convertView;
    }

    /**
     * Row views found once per inflated layout and reused through the view tag.
     */
    private class ViewHolder {
        TextView topRank;
        ImageView avatar;
        TextView nickname;
        TextView genderAge;
        TextView star;
        TextView shuoshuo;
        TextView time;
        TextView giftCount;
    }
}
