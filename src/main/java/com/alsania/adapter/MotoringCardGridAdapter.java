/*
 * Lays out motoring cards two per list row: getCount gives the number of rows, and getView fills a
 * left and a right slot from cards at indices 2*position and 2*position+1. The constructor sizes
 * both slots once from the screen width. mode sets both the slot height and whether the use and
 * cancel buttons show. getCount returns 0 while cards is null, so getView runs only after setCards
 * has supplied a list. The buttons in each slot share the caller's click listener and carry their
 * UserProfile as the tag, so the listener gets the card from the clicked view.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.UserProfile;
import com.alsania.utils.LoginInfoStore;
import com.alsania.utils.Utils;

import java.util.List;

/**
 * 座驾卡片的adapter，每行显示两张卡片
 */
public class MotoringCardGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<UserProfile> cards;
    /**
     * Shared by every row: the same LayoutParams instance is set on the left container of each
     * inflated row, and rightParams likewise on each right one.
     */
    LinearLayout.LayoutParams leftParams;
    LinearLayout.LayoutParams rightParams;
    /**
     * A value of 1 gives taller slots and shows the use and cancel buttons; any other value gives
     * shorter slots and hides them.
     */
    private int mode;
    private int screenWidth;
    private ImageLoader imageLoader;
    private View.OnClickListener clickListener;
    private LoginInfoStore settings;


    /**
     * type becomes mode. On a 720-pixel-wide display each slot is 720/2-10-5 = 345 wide, and 360
     * tall in mode 1 or 320 otherwise. Two 345-pixel slots plus the right slot's 10-pixel left
     * margin use 700 of the 720 pixels.
     */
    public MotoringCardGridAdapter(Activity activity, int type, View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
        this.activity = activity;
        this.mode = type;
        settings = LoginInfoStore.getInstance();
        // The display width is read only here, so slot sizes are not recomputed later while this
        // adapter is in use.
        screenWidth = this.activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        imageLoader = ImageLoader.getInstance(activity.getApplicationContext());
        leftParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (type == 1) {
            leftParams.width = screenWidth / 2 - 10 - 5;
            leftParams.height = screenWidth / 2;
            rightParams.width = screenWidth / 2 - 10 - 5;
            rightParams.height = screenWidth / 2;

            rightParams.leftMargin = 10;
        } else {
            leftParams.width = screenWidth / 2 - 10 - 5;
            leftParams.height = screenWidth / 2 - 40;
            rightParams.width = screenWidth / 2 - 10 - 5;
            rightParams.height = screenWidth / 2 - 40;

            rightParams.leftMargin = 10;
        }
    }

    /**
     * Keeps the caller's list reference and refreshes the list; passing null makes getCount return
     * 0.
     */
    public void setCards(List<UserProfile> cards) {
        this.cards = cards;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rounds the card count up to whole rows: 5 cards give 5/2+1 = 3 rows, 4 cards give 2.
        int number = 0;
        if (cards != null) {
            if (cards.size() % 2 == 0) {
                number = cards.size() / 2;
            } else {
                number = cards.size() / 2 + 1;
            }
        }
        return number;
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
        ViewHolder holder = null;
        // A new row is inflated and its views looked up once. A recycled row reuses the holder
        // kept in its tag. Layout params are set only on first inflation because they never
        // change.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_motoring_list_item, null);

            holder.containerLeft = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            holder.iconLeft = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            holder.userTagLeft = (TextView) convertView.findViewById(R.id.tv_isuser_motoring1);
            holder.nameLeft = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
            holder.validityLeft = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
            holder.useButtonLeft = (TextView) convertView.findViewById(R.id.user_card_motoring_use1);
            holder.cancelButtonLeft = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.containerRight = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            holder.iconRight = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            holder.userTagRight = (TextView) convertView.findViewById(R.id.tv_isuser_motoring2);
            holder.nameRight = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
            holder.validityRight = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
            holder.useButtonRight = (TextView) convertView.findViewById(R.id.user_card_motoring_use2);
            holder.cancelButtonRight = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);

            holder.containerLeft.setLayoutParams(leftParams);
            holder.containerRight.setLayoutParams(rightParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //左边数据
        int left = position * 2;
        if (left < cards.size()) {
            holder.containerLeft.setVisibility(View.VISIBLE);
            UserProfile leftCard = cards.get(left);

            // Every view in the slot is set again on each bind, since a recycled row may still
            // show an earlier card's state.
            holder.userTagLeft.setVisibility(View.GONE);
            // A getVisits() value of 1 marks the card as in use: the button gets the cancel-use
            // label and background, and the in-use tag appears.
            if (leftCard.getVisits() == 1) {
                holder.useButtonLeft.setText("取消使用");
                holder.useButtonLeft.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
                holder.userTagLeft.setVisibility(View.VISIBLE);
            } else {
                holder.userTagLeft.setVisibility(View.GONE);
                holder.useButtonLeft.setText("使用");
                holder.useButtonLeft.setBackgroundResource(R.drawable.user_card_motoring_use);
            }
            // getSignature() gives the string passed to imageLoader.displayImage for the card
            // icon.
            imageLoader.displayImage(leftCard.getSignature(), holder.iconLeft);
            // getCity() holds the card's name text; an empty or null value hides the name view.
            if (!TextUtils.isEmpty(leftCard.getCity())) {
                holder.nameLeft.setVisibility(View.VISIBLE);
                holder.nameLeft.setText(leftCard.getCity());
            } else {
                holder.nameLeft.setVisibility(View.GONE);
            }
            // getAge() is the day count shown as validity; zero or a negative value hides the
            // line.
            if (leftCard.getAge() > 0) {
                holder.validityLeft.setVisibility(View.VISIBLE);
                // For age 30 the text is 有效期：30天. The prefix has 4 characters, so start is 4 and
                // end is 6, and only the range covering 30 goes to setTextSpanColor with the
                // colour string.
                String validity = "有效期：" + leftCard.getAge() + "天";
                int start = "有效期：".length(),
                        end = start
                                + String.valueOf(leftCard.getAge()).length();
                Utils.setTextSpanColor(holder.validityLeft, "#ff4b45", validity,
                        start, end);
            } else {
                holder.validityLeft.setVisibility(View.GONE);
            }
            // Listeners and tags are set on every bind so that a recycled row's buttons refer to
            // the card now shown.
            holder.useButtonLeft.setOnClickListener(clickListener);
            holder.useButtonLeft.setTag(leftCard);
            holder.cancelButtonLeft.setOnClickListener(clickListener);
            holder.cancelButtonLeft.setTag(leftCard);

            // The buttons are visible only in mode 1, the same mode that gets the taller slot in
            // the constructor.
            if (mode == 1) {
                holder.useButtonLeft.setVisibility(View.VISIBLE);
                holder.cancelButtonLeft.setVisibility(View.VISIBLE);
            } else {
                holder.useButtonLeft.setVisibility(View.GONE);
                holder.cancelButtonLeft.setVisibility(View.GONE);
            }

        } else {
            holder.containerLeft.setVisibility(View.GONE);
        }


        //右边数据
        int right = position * 2 + 1;
        if (right < cards.size()) {
            holder.containerRight.setVisibility(View.VISIBLE);
            UserProfile rightCard = cards.get(right);
            holder.userTagRight.setVisibility(View.GONE);
            if (rightCard.getVisits() == 1) {
                holder.useButtonRight.setText("取消使用");
                holder.useButtonRight.setBackgroundResource(R.drawable.user_card_motoring_cancle_use);
                holder.userTagRight.setVisibility(View.VISIBLE);
            } else {
                holder.userTagRight.setVisibility(View.GONE);
                holder.useButtonRight.setText("使用");
                holder.useButtonRight.setBackgroundResource(R.drawable.user_card_motoring_use);
            }
            imageLoader.displayImage(rightCard.getSignature(), holder.iconRight);
            if (!TextUtils.isEmpty(rightCard.getCity())) {
                holder.nameRight.setVisibility(View.VISIBLE);
                holder.nameRight.setText(rightCard.getCity());
            } else {
                holder.nameRight.setVisibility(View.GONE);
            }
            if (rightCard.getAge() > 0) {
                holder.validityRight.setVisibility(View.VISIBLE);
                String validity = "有效期：" + rightCard.getAge() + "天";
                int start = "有效期：".length(),
                        end = start
                                + String.valueOf(rightCard.getAge()).length();
                Utils.setTextSpanColor(holder.validityRight, "#ff4b45", validity,
                        start, end);
            } else {
                holder.validityRight.setVisibility(View.GONE);
            }
            holder.useButtonRight.setOnClickListener(clickListener);
            holder.useButtonRight.setTag(rightCard);
            holder.cancelButtonRight.setOnClickListener(clickListener);
            holder.cancelButtonRight.setTag(rightCard);

            if (mode == 1) {
                holder.useButtonRight.setVisibility(View.VISIBLE);
                holder.cancelButtonRight.setVisibility(View.VISIBLE);
            } else {
                holder.useButtonRight.setVisibility(View.GONE);
                holder.cancelButtonRight.setVisibility(View.GONE);
            }
        } else {
            // Happens on the last row when the card count is odd.
            holder.containerRight.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds both slots' views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        RelativeLayout containerLeft;
        ImageView iconLeft;
        TextView userTagLeft;
        TextView nameLeft;
        TextView validityLeft;
        TextView useButtonLeft;
        TextView cancelButtonLeft;

        RelativeLayout containerRight;
        ImageView iconRight;
        TextView userTagRight;
        TextView nameRight;
        TextView validityRight;
        TextView useButtonRight;
        TextView cancelButtonRight;
    }


}
