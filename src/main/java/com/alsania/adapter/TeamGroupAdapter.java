/*
 * Fills a list view with one row per group item. `setMembers` swaps in a new list and asks the
 * view to redraw, and `getCount` reports its size. `getView` inflates or recycles a row, then
 * fills its name line, member count, badge, commander line and round icon from the item. Taps take
 * one of two paths: the join text view is tagged with its item and sent to the listener passed to
 * the constructor, while a tap anywhere else on the row opens `TeamPersonActivity` for that group.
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
import com.alsania.show.model.ArmyGroupItem;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;

import java.util.List;

public class TeamGroupAdapter extends BaseAdapter {
    /**
     * Null until `setMembers` is first called; `getCount` then reports 0 rows, so `getView` and
     * `getItem` are not reached.
     */
    private List<ArmyGroupItem> groups;
    private Context context;
    /**
     * One listener is shared by every row's join view, so it can only find the chosen group
     * through that view's tag.
     */
    private View.OnClickListener clickListener;
    private Activity activity;
    private UserInfo accountManager;
    /**
     * Fetched once in the constructor and reused for every row's icon load.
     */
    ImageLoader imageLoader;

    public TeamGroupAdapter(Context context, Activity activity, View.OnClickListener clickListener) {
        this.context = context;
        this.accountManager = AppPrefs.getUserInfo(context);
        this.clickListener = clickListener;
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(context);
    }

    public void setMembers(List<ArmyGroupItem> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Both a null list and an empty list give 0 rows.
        return (groups != null && groups.size() > 0) ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Only called for positions below getCount, so groups is non-null here.
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when `setMembers` brings in a
        // reordered list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamGroupHolder groupHolder;
        // A null `convertView` means the list has no row to recycle, so a new one is inflated and
        // its child views are looked up once and kept in a holder.
        if (convertView == null) {
            groupHolder = new TeamGroupHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.team_group_item, parent, false);
            groupHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_team_group_icon);
            groupHolder.badgeView = (ImageView) convertView.findViewById(R.id.iv_team_bade_icon);
            groupHolder.levelView = (ArmyBadgeView) convertView.findViewById(R.id.layout_team_group_level);
            groupHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_team_group_nickName);
            groupHolder.numberView = (TextView) convertView.findViewById(R.id.tv_team_group_number);
            groupHolder.nameView = (TextView) convertView.findViewById(R.id.tv_team_group_name);
            groupHolder.joinView = (TextView) convertView.findViewById(R.id.tv_team_group_join);

            // The holder rides on the row as its tag, so a recycled row skips every `findViewById`
            // call.
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (TeamGroupHolder) convertView.getTag();
        }

        final ArmyGroupItem group = groups.get(position);
        // Builds HTML that `Html.fromHtml` renders on the next line: the group name, then the
        // `army_guard` string, then the show id in bold orange inside parentheses.
        final String nameHtml = group.getArmyName() + context.getResources().getString(R.string.army_guard) + "(<b><font color=\"#ff7a2c\">" + group.getShowId() + "</b>)";
        groupHolder.nicknameView.setText(Html.fromHtml(nameHtml));
        // The member count is shown as contained over total; for example, 8 of 20 gives "(8/20)"
        // after the `family_users` string.
        groupHolder.numberView.setText(context.getResources().getString(R.string.family_users) + "(" + group.getContainPerson() + "/" + group.getTotalMember() + ")");
        groupHolder.levelView.setBadge(group.getArmyLevel(), group.getArmyName(), group.getBadgeUrl());
        groupHolder.nameView.setText(context.getResources().getString(R.string.army_team_commander) + group.getNickName());

        // A new listener is made on every bind and bound to this row's icon view.
        imageLoader.displayImage(group.getArmyIconUrl(), groupHolder.iconView, new TeamGroupIconListener(groupHolder.iconView));

        // The join button carries its item so the shared listener knows which group was picked
        groupHolder.joinView.setText(context.getResources().getString(R.string.join));
        groupHolder.joinView.setTag(group);
        groupHolder.joinView.setOnClickListener(clickListener);

        // The row's click listener is replaced on every bind, so a recycled row opens the group
        // now at its position rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, TeamPersonActivity.class);
                // The group id travels under the "jid" extra.
                intent.putExtra("jid", group.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class TeamGroupHolder {
        ImageView iconView;
        ImageView badgeView;
        ArmyBadgeView levelView;
        TextView nicknameView;
        TextView numberView;
        TextView nameView;
        TextView joinView;
    }

    /**
     * Handles icon loads: a failed load leaves the view unchanged, and a successful one has its
     * bitmap rounded by `Utils.toRoundBitmap` with 0.0F before it is shown.
     */
    public class TeamGroupIconListener implements ImageLoader.ImageListener {
        private ImageView iconView;

        public TeamGroupIconListener(ImageView iconView) {
            this.iconView = iconView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            iconView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0.0F));
        }
    }
}
