/*
 * Shows a list of UserProfile entries as friend cells. Each cell has a cover image, a name, an age
 * and gender badge, a constellation, a time, an optional vote request line and a relation marker.
 * getView recycles rows through a holder and binds every field from the entry at that position.
 * Age and constellation are both derived from the birthday through Utils.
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
import com.alsania.model.UserProfile;
import com.alsania.utils.ProfileConstants;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 好友宣言adapter
 */
public class FriendNotificationAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    LayoutInflater inflater;

    private Context context;

    private List<UserProfile> friends;

    public FriendNotificationAdapter(Context context, List<UserProfile> items) {
        this.context = context;
        friends = items;

        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return friends != null ? friends.size() : 0;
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
    public View getView(int position, View view, ViewGroup parent) {
        FriendHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.friend_list_cell, null);
            holder = new FriendHolder();
            holder.avatar = (ImageView)view.findViewById(R.id.iv_friend_notification);
            holder.nameView = (TextView)view.findViewById(R.id.tv_friend_notification_name);
            holder.ageGender = (TextView)view.findViewById(R.id.tv_friend_notification_age_gender);
            holder.constellation = (TextView)view.findViewById(R.id.tv_friend_notification_constellation);
            holder.intro = (TextView)view.findViewById(R.id.tv_friend_notification_intro);
            holder.dateline = (TextView)view.findViewById(R.id.tv_friend_notification_dateline);
            holder.relationIcon = (ImageView)view.findViewById(R.id.iv_friend_notification_relation);

            view.setTag(holder);
        } else {
            holder = (FriendHolder)view.getTag();
        }
        // Empty or out-of-range data returns the row unbound, so a recycled view keeps its
        // previous contents.
        if (friends == null || friends.size() <= 0 || position >= friends.size())
            return view;

        UserProfile friend = friends.get(position);
        imageLoader.displayImage(friend.getRoomCover(), holder.avatar);
        holder.nameView.setText(friend.getRoomName());
        // When getOnlineCount() equals ProfileConstants.genderFemale, the female background and
        // symbol are used; any other value gets the male style. For example, age 24 gives the text
        // "24 " followed by the symbol.
        if (friend.getOnlineCount() == ProfileConstants.genderFemale) {
            holder.ageGender.setBackgroundResource(R.drawable.female_age_bg);
            holder.ageGender.setText(String.format("%d %s", Utils.getAge(friend.getBirthday()), ProfileConstants.femaleSymbol));
        } else {
            holder.ageGender.setBackgroundResource(R.drawable.male_age_bg);
            holder.ageGender.setText(String.format("%d %s", Utils.getAge(friend.getBirthday()), ProfileConstants.maleSymbol));
        }
        holder.constellation.setText(Utils.getConstellation(friend.getBirthday()));
        holder.dateline.setText(Utils.formatTime(friend.getDateline()));
        // A non-null act title is inserted into the ask_vote_for_me format string; otherwise the
        // text is cleared so a recycled row does not keep an old title.
        if (friend.getActTitle() != null) {
            holder.intro.setText(String.format(context.getString(R.string.ask_vote_for_me), friend.getActTitle()));
        } else {
            holder.intro.setText("");
        }
        // The relation icon is visible only for relation value 3 and is hidden for every other
        // value, including on recycled rows.
        if (friend.getRelation() == 3) {
            holder.relationIcon.setVisibility(View.VISIBLE);
        } else {
            holder.relationIcon.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Holds the seven child views of one cell so that recycled rows skip repeated lookups.
     */
    private class FriendHolder {
        private ImageView avatar;
        private TextView nameView;
        private TextView ageGender;
        private TextView constellation;
        private TextView intro;
        private TextView dateline;
        private ImageView relationIcon;
    }
}
