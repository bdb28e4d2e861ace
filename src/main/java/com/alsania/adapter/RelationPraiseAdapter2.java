/*
 * Lists UserProfile entries as rows showing the room cover, room name, an age chip, constellation,
 * intro and formatted dateline. Each row also has a badge and an optional action button whose
 * state depends on isFriendMode, getGender and getRelation. All clickable views share one
 * listener: getView stores the room id, and for the button also the row position, as view tags
 * that the listener reads back. A tap on the cover opens CardActivity with that id. A tap on the
 * button forwards the id and position to the host when the host is a RelationFollowActivity or a
 * FanListFragment.
 */
package com.alsania.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserProfile;
import com.alsania.ui.CardActivity;
import com.alsania.ui.relation.RelationFollowActivity;
import com.alsania.utils.Utils;

import java.util.List;

public class RelationPraiseAdapter2 extends BaseAdapter {

    private Context context;
    ImageLoader imageLoader;
    private List<UserProfile> items;
    /**
     * Set once at construction. True allows the invite button in getView; false keeps the button
     * hidden on every row.
     */
    private boolean isFriendMode = false;


    public RelationPraiseAdapter2(Context context, List<UserProfile> items, Object host, boolean isFriendMode) {
        this.context = context;
        this.items = items;
        this.host = host;
        this.isFriendMode = isFriendMode;
        imageLoader = ImageLoader.getInstance(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Receives action-button taps. Only the two host types tested in clickListener get a call, so
     * any other object makes those taps do nothing.
     */
    private Object host;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.relation_lv_prase_item, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_relation_prase_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_relation_prase_nickname);
            holder.genderAge = (TextView) convertView.findViewById(R.id.tv_relation_prase_gender_age);
            holder.star = (TextView) convertView.findViewById(R.id.tv_relation_prase_star);
            holder.shuoshuo = (TextView) convertView.findViewById(R.id.tv_relation_prase_shuoshuo);
            holder.time = (TextView) convertView.findViewById(R.id.tv_relation_prase_time);
            holder.action = (Button) convertView.findViewById(R.id.btn_action);
            holder.followBadge = (ImageView) convertView.findViewById(R.id.iv_both_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfile item = items.get(position);
        imageLoader.displayImage(item.getRoomCover(), holder.avatar);
        // R.id.audio_play serves only as the tag key under which clickListener finds the room id
        // again.
        holder.avatar.setTag(R.id.audio_play, item.getRoomId());
        holder.avatar.setOnClickListener(clickListener);
        holder.nickname.setText(item.getRoomName());
        // In friend mode, gender 2 and gender 1 never show the button. Gender 2 always shows the
        // dancer badge, and gender 1 shows the friend badge only at relation 3.
        if (isFriendMode) {
            if (item.getGender() == 2) {
                holder.action.setVisibility(View.GONE);
                holder.followBadge.setBackgroundResource(R.drawable.relation_dancer);
                holder.followBadge.setVisibility(View.VISIBLE);
            } else if (item.getGender() == 1) {
                holder.action.setVisibility(View.GONE);
                if (item.getRelation() == 3) {
                    holder.followBadge.setBackgroundResource(R.drawable.friend_relation_image);
                    holder.followBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.followBadge.setVisibility(View.GONE);
                }
            } else {
                // For any other gender the relation decides: 0 or 1 shows nothing, 2 shows the
                // invite button alone, and 3 shows the button plus the friend badge.
                if (item.getRelation() == 0 || item.getRelation() == 1) {
                    holder.action.setVisibility(View.GONE);
                    holder.followBadge.setVisibility(View.GONE);
                } else if (item.getRelation() == 2) {
                    holder.action.setText(R.string.invite_dp);
                    // The row position goes under the R.id.iv_both_follow key so the host learns
                    // which row the tap came from.
                    holder.action.setTag(R.id.iv_both_follow, position);
                    holder.action.setTag(R.id.audio_play, item.getRoomId());
                    holder.action.setOnClickListener(clickListener);
                    holder.action.setVisibility(View.VISIBLE);
                    holder.followBadge.setVisibility(View.GONE);
                } else if (item.getRelation() == 3) {
                    holder.action.setText(R.string.invite_dp);
                    holder.action.setTag(R.id.audio_play, item.getRoomId());
                    holder.action.setTag(R.id.iv_both_follow, position);
                    holder.action.setOnClickListener(clickListener);
                    holder.action.setVisibility(View.VISIBLE);
                    holder.followBadge.setBackgroundResource(R.drawable.friend_relation_image);
                    holder.followBadge.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside friend mode the button is always hidden. The dancer badge for gender 2 takes
            // priority over the friend badge for relation 3.
            holder.action.setVisibility(View.GONE);
            if (item.getGender() == 2) {
                holder.followBadge.setBackgroundResource(R.drawable.relation_dancer);
                holder.followBadge.setVisibility(View.VISIBLE);
            } else if (item.getRelation() == 3) {
                holder.followBadge.setBackgroundResource(R.drawable.friend_relation_image);
                holder.followBadge.setVisibility(View.VISIBLE);
            } else {
                holder.followBadge.setVisibility(View.GONE);
            }
        }
        // The age chip is styled by getOnlineCount, not by gender. A value of 1 gives the male
        // background and " ♂", anything else the female one, so an age of 22 with a count of 1
        // reads "22 ♂".
        if (item.getOnlineCount() == 1) {
            holder.genderAge.setBackgroundResource(R.drawable.male_age_bg);
            holder.genderAge.setText(Utils.getAge(item.getBirthday()) + " ♂");
        } else {
            holder.genderAge.setBackgroundResource(R.drawable.female_age_bg);
            holder.genderAge.setText(Utils.getAge(item.getBirthday()) + " ♀");
        }
        holder.star.setText(Utils.getConstellation(item.getBirthday()));
        holder.shuoshuo.setText(item.getIntro());
        // The dateline is shown through Utils.formatTime rather than as a raw value.
        holder.time.setText(Utils.formatTime(item.getDateline()));
        return convertView;
    }

    /**
     * One listener serves every row, so it holds no row state; all it needs comes from tags on the
     * tapped view.
     */
    private Button.OnClickListener clickListener = new Button.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing tag reads as 0. The cover carries no position tag, so its taps always see
            // position 0.
            int userId = v.getTag(R.id.audio_play) == null ? 0 : (Integer) v.getTag(R.id.audio_play);
            int position = v.getTag(R.id.iv_both_follow) == null ? 0 : (Integer) v.getTag(R.id.iv_both_follow);
            // The view id tells the action button apart from the cover, since both share this
            // listener.
            switch (v.getId()) {
                case R.id.btn_action:
                    if (host instanceof RelationFollowActivity) {
                        ((RelationFollowActivity) host).updateRelation(1, userId, position);
                    } else if (host instanceof com.alsania.ui.account.FanListFragment) {
                        ((com.alsania.ui.account.FanListFragment) host).sendAction(1, userId, position);
                    }
                    break;
                // Here userId holds the room id stored on the cover, and it goes out as the "id"
                // extra.
                case R.id.iv_relation_prase_avatar:
                    Intent intent = new Intent(context, CardActivity.class);
                    intent.putExtra("id", userId);
                    context.startActivity(intent);
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Row views found once per inflated layout and reused through the view tag.
     */
    private class ViewHolder {
        ImageView avatar;
        TextView nickname;
        TextView genderAge;
        TextView star;
        TextView shuoshuo;
        TextView time;
        Button action;
        ImageView followBadge;
    }
}
