/*
 * Shows a list of UserProfile entries two per row, so row position p holds list indexes p*2 and
 * p*2+1. setShowList supplies the data and triggers a refresh, getCount derives the row count from
 * it, and getView binds the left and right halves of each recycled row. The constructor sizes both
 * halves once from the screen width and showType, and every row shares those two layout parameter
 * objects. The caller's click listener is attached to each half's cancel view, which carries the
 * bound UserProfile as its tag.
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

import java.util.List;

public class CardVipListAdapter extends BaseAdapter {

    private List<UserProfile> showList;
    private View.OnClickListener clickListener;
    private Activity activity;
    /**
     * A value of 1 makes the cells square and shows the cancel views; any other value makes cells
     * 40 px shorter and hides the cancel views.
     */
    private int showType;
    private LoginInfoStore configHelper;
    /**
     * Display width in pixels, read once at construction; the cell sizes depend on it and are not
     * recomputed later.
     */
    private int screenWidth;
    private ImageLoader imageLoader;
    /**
     * Layout parameters shared by every left cell; each newly inflated row receives this same
     * object, so changing it affects all rows.
     */
    LinearLayout.LayoutParams leftParams;
    LinearLayout.LayoutParams rightParams;

    public CardVipListAdapter(Activity context, int showType, View.OnClickListener listener) {
        this.clickListener = listener;
        this.activity = context;
        this.showType = showType;
        configHelper = LoginInfoStore.getInstance();
        screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        imageLoader = ImageLoader.getInstance(context.getApplicationContext());

        leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Example for a 1080 px wide screen: each cell is 525 px wide with a 10 px gap before the
        // right cell; the height is 540 when showType is 1 and 500 otherwise.
        if (showType == 1) {
            leftParams.width = screenWidth / 2 - 15;
            leftParams.height = screenWidth / 2;
            rightParams.width = screenWidth / 2 - 15;
            rightParams.height = screenWidth / 2;
            rightParams.leftMargin = 10;

        } else {
            leftParams.width = screenWidth / 2 - 15;
            leftParams.height = screenWidth / 2 - 40;
            rightParams.width = screenWidth / 2 - 15;
            rightParams.height = screenWidth / 2 - 40;
            rightParams.leftMargin = 10;
        }
    }

    /**
     * Stores the caller's list reference directly rather than a copy, then asks the attached view
     * to redraw with the new row count.
     */
    public void setShowList(List<UserProfile> data) {
        this.showList = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are half the item count rounded up: 5 items give 3 rows, the last with only a left
        // cell; a null list gives 0 rows.
        int count = 0;
        if (showList != null) {
            int size = showList.size();
            if (size % 2 == 0) {
                count = size / 2;
            } else {
                count = size / 2 + 1;
            }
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
        ItemHolder holder;
        // Only a freshly inflated row looks up its child views and receives the shared size
        // parameters; a recycled row reuses the holder kept in its tag.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(activity.getApplicationContext(), R.layout.card_show_vip_list_item, null);

            holder.leftContainer = (RelativeLayout) convertView.findViewById(R.id.rl_motoring1);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon1);
            holder.leftName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name1);
            holder.leftEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective1);
            holder.leftCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser1);

            holder.rightContainer = (RelativeLayout) convertView.findViewById(R.id.rl_motoring2);
            holder.rightIcon = (ImageView) convertView.findViewById(R.id.iv_card_motoring_icon2);
            holder.rightName = (TextView) convertView.findViewById(R.id.rv_card_motoring_name2);
            holder.rightEffective = (TextView) convertView.findViewById(R.id.rv_card_motoring_effective2);
            holder.rightCancel = (TextView) convertView.findViewById(R.id.user_card_motoring_cancleuser2);

            holder.leftContainer.setLayoutParams(leftParams);
            holder.rightContainer.setLayoutParams(rightParams);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Row 2 shows items 4 and 5. Both branches set every visible part, because a recycled row
        // may still show another user's data.
        int currentIndex = position * 2;
        if (currentIndex < showList.size()) {
            holder.leftContainer.setVisibility(View.VISIBLE);
            UserProfile user = showList.get(currentIndex);
            // The user's getTag() value is handed to the image loader as the icon source.
            imageLoader.displayImage(user.getTag(), holder.leftIcon);
            if (!TextUtils.isEmpty(user.getCity())) {
                holder.leftName.setVisibility(View.VISIBLE);
                holder.leftName.setText(user.getCity());
            } else {
                holder.leftName.setVisibility(View.GONE);
            }
            // The effective label appears only for a positive getDiamonds() count, which is placed
            // between a fixed prefix and suffix.
            if (user.getDiamonds() > 0) {
                holder.leftEffective.setVisibility(View.VISIBLE);
                holder.leftEffective.setText("有效期：" + user.getDiamonds() + "天");
            } else {
                holder.leftEffective.setVisibility(View.GONE);
            }

            // The shared listener is set on every bind, and the user stored as the tag lets it
            // tell which entry was clicked.
            holder.leftCancel.setOnClickListener(clickListener);
            holder.leftCancel.setTag(user);
            if (showType == 1) {
                holder.leftCancel.setVisibility(View.VISIBLE);
            } else {
                holder.leftCancel.setVisibility(View.GONE);
            }
        } else {
            holder.leftContainer.setVisibility(View.GONE);
        }

        // The right cell takes the next index; when the list has an odd length, the last row hides
        // it.
        currentIndex += 1;
        if (currentIndex < showList.size()) {
            holder.rightContainer.setVisibility(View.VISIBLE);

            UserProfile user = showList.get(currentIndex);
            imageLoader.displayImage(user.getTag(), holder.rightIcon);
            if (!TextUtils.isEmpty(user.getCity())) {
                holder.rightName.setVisibility(View.VISIBLE);
                holder.rightName.setText(user.getCity());
            } else {
                holder.rightName.setVisibility(View.GONE);
            }
            if (user.getDiamonds() > 0) {
                holder.rightEffective.setVisibility(View.VISIBLE);
                holder.rightEffective.setText("有效期：" + user.getDiamonds() + "天");
            } else {
                holder.rightEffective.setVisibility(View.GONE);
            }

            holder.rightCancel.setOnClickListener(clickListener);
            holder.rightCancel.setTag(user);
            if (showType == 1) {
                holder.rightCancel.setVisibility(View.VISIBLE);
            } else {
                holder.rightCancel.setVisibility(View.GONE);
            }
        } else {
            holder.rightContainer.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Caches the ten child views of one row so that recycled rows skip findViewById.
     */
    private class ItemHolder {
        RelativeLayout leftContainer;
        ImageView leftIcon;
        TextView leftName;
        TextView leftEffective;
        TextView leftCancel;

        RelativeLayout rightContainer;
        ImageView rightIcon;
        TextView rightName;
        TextView rightEffective;
        TextView rightCancel;
    }
}
