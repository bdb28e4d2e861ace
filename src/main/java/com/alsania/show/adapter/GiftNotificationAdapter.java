/*
 * Lists gift notifications. Each row shows the sender's round avatar, nickname and time, the gift
 * picture, name and price, and the value and count added. One shared click listener serves every
 * row: a tapped view carries its ContributionUser under the tag key R.id.ann_content, and the
 * listener switches on the view id to open a chat with the sender or the sender's card. The reply
 * button shows only when the signed-in user id equals the owner id passed to the constructor.
 */
package com.alsania.show.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ContributionUser;
import com.alsania.ui.CardActivity;
import com.alsania.ui.notificationbox.ChatActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.Date;

public class GiftNotificationAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<ContributionUser> notifications;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * Compared with currentUserId to decide whether reply buttons are shown.
     */
    private int ownerId;
    private int currentUserId;
    /**
     * One instance serves all rows. It relies on getView tagging both the avatar and the reply
     * button with R.id.ann_content, because that tag is its only link back to the row's data.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ContributionUser notification = (ContributionUser) v.getTag(R.id.ann_content);
            switch (v.getId()) {
                case R.id.btn_action:
                    // Opens a chat with the sender, passing the sender's id, avatar, nickname and
                    // gender plus a thank-you message under "autosend".
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("fuid", notification.userId);
                    intent.putExtra("favatar", notification.avatar);
                    intent.putExtra("fnickname", notification.nickname);
                    intent.putExtra("f_gender", notification.gender);
                    intent.putExtra("autosend",activity.getString(R.string.gift_for_thanks));
                    activity.startActivity(intent);
                    break;
                case R.id.iv_gift_notification_send_avatar:
                    // Opens the sender's card, keyed by userId under "id".
                    Intent cardIntent = new Intent(activity, CardActivity.class);
                    cardIntent.putExtra("id", notification.userId);
                    activity.startActivity(cardIntent);
                    break;
                default:
                    break;

            }
        }
    };

    public GiftNotificationAdapter(ArrayList<ContributionUser> notifications,
                                   Activity activity, int owner) {
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.notifications = notifications;
        imageLoader = ImageLoader.getInstance(activity);
        this.ownerId = owner;
        // Read once here, so a change of signed-in user is seen only by a new adapter.
        currentUserId = AppPrefs.getUserInfo(activity).getUserId();
    }

    public ContributionUser getNotification(int position) {
        return notifications.get(position);
    }

    @Override
    public int getCount() {
        return notifications.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotification(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GiftViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gift_notification_cell, null);
            holder = new GiftViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_gift_notification_send_avatar);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_gift_send_name);

            holder.giftIcon = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
            holder.nameAndPrice = (TextView) convertView.findViewById(R.id.tv_gift_name_price);
            holder.beautyChange = (TextView) convertView.findViewById(R.id.tv_gift_beauty_change);
            holder.wealthChange = (TextView) convertView.findViewById(R.id.tv_gift_wealth_change);
            holder.dateline = (TextView) convertView.findViewById(R.id.tv_gift_send_dateline);
            holder.actionButton = (Button) convertView.findViewById(R.id.btn_action);
            convertView.setTag(holder);
        } else {
            holder = (GiftViewHolder) convertView.getTag();
        }
        ContributionUser notification = getNotification(position);
        //设置用户头像
        imageLoader.displayImage(notification.avatar, holder.avatar,
                new AvatarImageListener(holder.avatar));
        holder.avatar.setTag(R.id.ann_content, notification);
        holder.avatar.setOnClickListener(clickListener);
        //设置用户昵称
        holder.nameView.setText(notification.nickname);
        //时间显示;
        holder.dateline.setText(Utils.formatTime(new Date(notification.dateline)));
        //礼物的图片;
        imageLoader.displayImage(notification.picUrl, holder.giftIcon);
        //回复按钮;
        holder.actionButton.setTag(R.id.ann_content, notification);
        holder.actionButton.setOnClickListener(clickListener);
        // Visibility is set both ways on every bind, so a recycled row never keeps the previous
        // row's state. currentUserId and ownerId do not change per row, so all rows show or hide
        // the button together.
        if (currentUserId == ownerId) {
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            holder.actionButton.setVisibility(View.GONE);
        }
        //礼物名称和价格
        holder.nameAndPrice.setText(notification.name + activity.getString(R.string.gift_price)+ notification.price);
        holder.beautyChange.setText("明星值" + " +" + notification.addValue);
        holder.wealthChange.setText("数量" + "+" + notification.num);
        return convertView;
    }

    /**
     * Replaces the avatar with Utils.toRoundBitmap of the loaded bitmap, and ignores load
     * errors.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {
        private ImageView avatarView;

        public AvatarImageListener(ImageView avatar) {
            this.avatarView = avatar;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            avatarView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }
    }

    private class GiftViewHolder {
        private ImageView avatar;
        private TextView nameView;
        private ImageView giftIcon;
        private TextView nameAndPrice;
        private TextView beautyChange;
        private TextView wealthChange;
        private Button actionButton;
        private TextView dateline;
    }

}
