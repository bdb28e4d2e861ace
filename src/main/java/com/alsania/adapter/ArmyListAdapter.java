/*
 * Turns a list of ShowStatus records into clickable rows, one per record. Each inflated row is
 * reused through a ViewHolder kept in the view's tag. setArmies swaps in a new list and asks the
 * list to redraw, and getView then reads the record at each position. The title mixes getUrl, a
 * string resource and getTotal; the badge takes getCount, getUrl and getText; getName is the image
 * address handed to the shared ImageLoader with a rounding listener. A tap on a row opens
 * TeamPersonActivity for that record.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.show.model.ShowStatus;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;

import java.util.List;

public class ArmyListAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    ImageLoader imageLoader;
    private List<ShowStatus> armies;
    private UserInfo currentUser;

    public ArmyListAdapter(Context context, Activity activity) {
        this.context = context;
        currentUser = AppPrefs.getUserInfo(context);
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(context);
    }

    /**
     * Can be given null; getCount then reports zero rows until a real list arrives.
     */
    public void setArmies(List<ShowStatus> armies) {
        this.armies = armies;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give zero rows, so the adapter can be attached before
        // setArmies is first called.
        if (armies != null && armies.size() > 0) {
            return armies.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return armies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its child views. A recycled row brings its
        // ViewHolder back from the tag, so everything below must rewrite each view it uses.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.search_army_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_team_group_icon);
            holder.fgFirst = (ImageView) convertView.findViewById(R.id.iv_search_army_fg1);
            holder.fgSecond = (ImageView) convertView.findViewById(R.id.iv_search_army_fg2);
            holder.levelBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_team_group_level);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_team_group_nickName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ShowStatus status = armies.get(position);
        // Html.fromHtml renders the total in orange. With getUrl "Alpha" and getTotal 12, the
        // markup is "Alpha", then the army_guard text, then "(<font color=\"#ff7a2c\">12</font>)".
        String nickName = status.getUrl() + context.getResources().getString(R.string.army_guard) + "(<font color=\"#ff7a2c\">" + status.getTotal() + "</font>)";
        holder.nameText.setText(Html.fromHtml(nickName));
        holder.levelBadge.setBadge(status.getCount(), status.getUrl(), status.getText());
        imageLoader.displayImage(status.getName(), holder.icon, new AvatarImageListener(holder.icon));
        // The last row shows fgSecond in place of fgFirst, so with 5 records only position 4 does.
        // Both branches set both views because a recycled row may arrive with either one showing.
        if (position == armies.size() - 1) {
            holder.fgFirst.setVisibility(View.GONE);
            holder.fgSecond.setVisibility(View.VISIBLE);
        } else {
            holder.fgFirst.setVisibility(View.VISIBLE);
            holder.fgSecond.setVisibility(View.GONE);
        }
        // A new listener is set on every bind, so a recycled row opens the record now at this
        // position; status is final so the callback can capture it. getStatus goes out as the
        // "jid" extra and getUrl as "name".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, TeamPersonActivity.class);
                intent.putExtra("jid", status.getStatus());
                intent.putExtra("name", status.getUrl());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    private class ViewHolder {
        ImageView icon;
        TextView nameText;
        ArmyBadgeView levelBadge;
        ImageView fgFirst;
        ImageView fgSecond;
    }

    /**
     * Replaces the loaded icon with a version processed by Utils.toRoundBitmap. Errors are
     * ignored and leave the current image in place.
     */
    public class AvatarImageListener implements ImageLoader.ImageListener {

        private ImageView imageView;

        public AvatarImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {

        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0f));
        }
    }
}
