/*
 * Lists team members under two section headers and gives each row an action panel chosen by the
 * viewer's role. `setData` stores the members and team info, takes the viewer's role from that
 * info as `mode`, and redraws. `getView` weighs `mode`, the member's own role, its expanded flag
 * and the signed-in user id from `AppPrefs` to choose the arrow and which of four authority
 * layouts to show. Each action button is tagged with its member (the id row with its position) and
 * routed to the one listener passed to the constructor. That listener therefore has to tell
 * buttons apart by view and read the tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.model.UserInfo;
import com.alsania.show.model.ArmyMember;
import com.alsania.show.model.TeamInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class TeamManagerAdapter extends BaseAdapter {
    /**
     * Null until `setData` is called; `getCount` then reports 0 rows.
     */
    private List<ArmyMember> members;
    private Activity activity;
    /**
     * The viewer's own army role, copied from the team info in `setData`; `getView` handles the
     * values 0, 1 and 2.
     */
    private int mode;
    /**
     * Supplies the manager and member totals shown in the headers; the manager total also decides
     * which row starts the second section.
     */
    private TeamInfo info;
    private View.OnClickListener clickListener;
    /**
     * Read once in the constructor; its user id marks the viewer's own row in `getView`.
     */
    private UserInfo accountManager;

    public TeamManagerAdapter(Activity activity, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.accountManager = AppPrefs.getUserInfo(this.activity);
    }

    /**
     * `info` must be non-null because its role is read at once, and `mode` is set before
     * `notifyDataSetChanged` so the redraw sees the new role.
     */
    public void setData(ArrayList<ArmyMember> members, TeamInfo info) {
        this.info = info;
        this.members = members;
        this.mode = this.info.getArmyRole();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an `Integer`, not the `ArmyMember` at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ManagerViewHolder holder;
        if (convertView == null) {
            holder = new ManagerViewHolder();
            // Inflated with the application context and no parent, so the XML root's layout params
            // are not resolved against the list.
            convertView = View.inflate(activity.getApplicationContext(), R.layout.team_manager_view, null);
            holder.managerIconView = (ImageView) convertView.findViewById(R.id.team_manager_icon);
            holder.armyRoleView = (TextView) convertView.findViewById(R.id.team_manager_armyrole);
            holder.levelView = (ImageView) convertView.findViewById(R.id.team_manager_level);
            holder.arrowView = (ImageView) convertView.findViewById(R.id.team_manager_arrow);
            holder.titleFgView = (ImageView) convertView.findViewById(R.id.iv_team_title_fg);
            holder.signView = (ImageView) convertView.findViewById(R.id.team_manager_sign);
            holder.powerIconView = (ImageView) convertView.findViewById(R.id.team_manager_power_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.team_manager_name);
            holder.titleView = (TextView) convertView.findViewById(R.id.team_manager_title);
            holder.undoIconView = (TextView) convertView.findViewById(R.id.team_manager_undo_icon);
            holder.undoNameView = (TextView) convertView.findViewById(R.id.team_manager_undo_name);
            holder.idLayout = (RelativeLayout) convertView.findViewById(R.id.rl_team_manager_id);
            holder.undoBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_undo_btn1);
            holder.kickedBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_kicked_btn1);
            holder.messageBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn1);
            holder.homeBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn1);
            holder.sendGiftBtn1 = (RelativeLayout) convertView.findViewById(R.id.team_sendgift_btn1);

            holder.sendGiftBtn4 = (RelativeLayout) convertView.findViewById(R.id.team_sendgift_btn4);

            holder.kickedBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_kicked_btn2);
            holder.messageBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn2);
            holder.homeBtn2 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn2);
            holder.messageBtn3 = (RelativeLayout) convertView.findViewById(R.id.team_message_btn3);
            holder.homeBtn3 = (RelativeLayout) convertView.findViewById(R.id.team_home_btn3);

            holder.authority1Layout = (LinearLayout) convertView.findViewById(R.id.team_manager_authority1);
            holder.authority2Layout = (LinearLayout) convertView.findViewById(R.id.team_manager_authority2);
            holder.authority3Layout = (LinearLayout) convertView.findViewById(R.id.team_manager_authority3);
            holder.authority4View = (LinearLayout) convertView.findViewById(R.id.team_manager_authority4);

            convertView.setTag(holder);
        } else {
            holder = (ManagerViewHolder) convertView.getTag();
        }
        // Members must be ordered with managers first, because the header rows below are placed by
        // counting managers.
        ArmyMember member = members.get(position);
        // Section headers: managers start at row 0, ordinary members right after them
        holder.titleView.setVisibility(View.GONE);
        // Row 0 opens the manager section and row `getArmyManagerTotalNum` opens the member
        // section; with 3 managers, rows 0 to 2 are managers and row 3 carries the member header.
        // With a manager total of 0, row 0 matches this first branch, so only the manager header
        // appears.
        if (position == 0) {
            holder.titleFgView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(activity.getResources().getString(R.string.army_guard_member_and_manager) + "(" + info.getArmyManagerTotalNum() + ")");
        } else if (position == info.getArmyManagerTotalNum()) {
            holder.titleFgView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(activity.getResources().getString(R.string.army_guard_member) + "(" + info.getArmyMemberTotalNum() + ")");
        } else {
            // Both header views are hidden on other rows, because a recycled row may have been a
            // header row before.
            holder.titleFgView.setVisibility(View.GONE);
            holder.titleView.setVisibility(View.GONE);
        }
        // Which action panel is shown depends on the viewer's mode and the member's role
        if (member.isExpanded()) {
            // For another user's expanded row, `mode` and the member's role pick the panel. Mode 0
            // shows panel 3. Mode 1 shows panel 2 for a role-0 member and panel 3 for roles 1 and
            // 2. Mode 2 shows panel 1 for roles 0 and 1, and panel 4 for role 2. Any other pair of
            // values leaves all four panels as the recycled row had them.
            if (member.getUid() != accountManager.getUserId()) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setBackgroundResource(R.drawable.showself_team_down);

                // In mode 0 the member's role is not consulted; panel 3 is shown for every other
                // member.
                if (mode == 0) {
                    holder.authority1Layout.setVisibility(View.GONE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.VISIBLE);
                    holder.authority4View.setVisibility(View.GONE);
                } else if (mode == 1 && member.getArmyRole() == 0) {
                    holder.authority1Layout.setVisibility(View.GONE);
                    holder.authority2Layout.setVisibility(View.VISIBLE);
                    holder.authority3Layout.setVisibility(View.GONE);
                    holder.authority4View.setVisibility(View.GONE);
                } else if (mode == 1 && member.getArmyRole() == 1) {
                    holder.authority1Layout.setVisibility(View.GONE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.VISIBLE);
                    holder.authority4View.setVisibility(View.GONE);
                } else if (mode == 1 && member.getArmyRole() == 2) {
                    holder.authority1Layout.setVisibility(View.GONE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.VISIBLE);
                    holder.authority4View.setVisibility(View.GONE);
                } else if (mode == 2 && member.getArmyRole() == 0) {
                    holder.authority1Layout.setVisibility(View.VISIBLE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.GONE);
                    holder.authority4View.setVisibility(View.GONE);
                    // Panel 1 serves both the add-manager and remove-manager actions; only the
                    // icon and text differ here, and `undoBtn1` gets the same member tag either
                    // way.
                    holder.undoIconView.setBackgroundResource(R.drawable.showself_team_set_btn);
                    holder.undoNameView.setText(activity.getResources().getString(R.string.team_add_manager));
                } else if (mode == 2 && member.getArmyRole() == 1) {
                    holder.authority1Layout.setVisibility(View.VISIBLE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.GONE);
                    holder.authority4View.setVisibility(View.GONE);
                    // A role-1 member gets the undo icon and the `team_remove_manager` text in
                    // place of the set icon and the `team_add_manager` text.
                    holder.undoIconView.setBackgroundResource(R.drawable.showself_team_undo_btn);
                    holder.undoNameView.setText(activity.getResources().getString(R.string.team_remove_manager));
                } else if (mode == 2 && member.getArmyRole() == 2) {
                    holder.authority1Layout.setVisibility(View.GONE);
                    holder.authority2Layout.setVisibility(View.GONE);
                    holder.authority3Layout.setVisibility(View.GONE);
                    holder.authority4View.setVisibility(View.VISIBLE);
                }
            } else if (member.getUid() == accountManager.getUserId() && mode == 2) {
                holder.arrowView.setBackgroundResource(R.drawable.showself_team_down);
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.authority1Layout.setVisibility(View.GONE);
                holder.authority2Layout.setVisibility(View.GONE);
                holder.authority3Layout.setVisibility(View.GONE);
                holder.authority4View.setVisibility(View.VISIBLE);

            } else {
                // An expanded own row in any other mode shows no panel, and its arrow is made
                // invisible, which still keeps the arrow's space in the layout.
                holder.arrowView.setBackgroundResource(R.drawable.showself_team_up);
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.authority1Layout.setVisibility(View.GONE);
                holder.authority2Layout.setVisibility(View.GONE);
                holder.authority3Layout.setVisibility(View.GONE);
                holder.authority4View.setVisibility(View.GONE);
            }
        } else {
            // A collapsed row never shows a panel. Its arrow is hidden only on the viewer's own
            // row in mode 0 or 1, and shown pointing up on every other row, including the own row
            // in mode 2.
            if (member.getUid() == accountManager.getUserId() && (mode == 0 || mode == 1)) {
                holder.arrowView.setVisibility(View.INVISIBLE);
                holder.arrowView.setBackgroundResource(R.drawable.showself_team_up);
                holder.authority1Layout.setVisibility(View.GONE);
                holder.authority2Layout.setVisibility(View.GONE);
                holder.authority3Layout.setVisibility(View.GONE);
                holder.authority4View.setVisibility(View.GONE);
            } else {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.arrowView.setBackgroundResource(R.drawable.showself_team_up);
                holder.authority1Layout.setVisibility(View.GONE);
                holder.authority2Layout.setVisibility(View.GONE);
                holder.authority3Layout.setVisibility(View.GONE);
                holder.authority4View.setVisibility(View.GONE);
            }
        }
        // The avatar is rounded by `TeamManagerIconListener` once it loads.
        ImageLoader.getInstance(activity).displayImage(member.getAvatar(), holder.managerIconView, new TeamManagerIconListener(holder.managerIconView));
        holder.managerIconView.setVisibility(View.VISIBLE);
        holder.nameView.setText(member.getNickname());

        holder.armyRoleView.setVisibility(View.VISIBLE);
        // Role 1 and role 2 get their own label text and background; any other role clears the
        // label and hides it, so a recycled row does not keep an old label.
        if (member.getArmyRole() == 1) {
            holder.armyRoleView.setText(activity.getResources().getString(R.string.army_guard_manager));
            holder.armyRoleView.setBackgroundResource(R.drawable.showself_team_admin_back);
        } else if (member.getArmyRole() == 2) {
            holder.armyRoleView.setText(activity.getResources().getString(R.string.army_guard_captain));
            holder.armyRoleView.setBackgroundResource(R.drawable.showself_team_commander_back);
        } else {
            holder.armyRoleView.setText("");
            holder.armyRoleView.setVisibility(View.GONE);
        }

        holder.levelView.setVisibility(View.VISIBLE);
        // The level image goes through `ManagerLevelListener`, which resizes the view to the
        // bitmap's shape once it arrives.
        ImageLoader.getInstance(activity).displayImage(member.getNormalImage(), holder.levelView, new ManagerLevelListener(holder.levelView));

        // The title icon is loaded with no listener, so it is shown unscaled and unrounded.
        ImageLoader.getInstance(activity).displayImage(member.getTitleUrl(), holder.powerIconView);

        // Only a sign value of 1 shows the sign icon; any other value hides it.
        if (member.getSign() == 1) {
            holder.signView.setVisibility(View.VISIBLE);
        } else {
            holder.signView.setVisibility(View.GONE);

        }
        // The id row is tagged with the position as an `Integer`, while every other button is
        // tagged with the `ArmyMember`, so the shared listener has to read the two tag types
        // differently.
        holder.idLayout.setTag(position);
        holder.idLayout.setOnClickListener(clickListener);
        // Tags and listeners are set on every bind, so a recycled row's buttons always carry the
        // member now shown, whichever panel is visible.
        holder.undoBtn1.setTag(member);
        holder.undoBtn1.setOnClickListener(clickListener);

        holder.kickedBtn1.setTag(member);
        holder.kickedBtn1.setOnClickListener(clickListener);
        holder.kickedBtn2.setTag(member);
        holder.kickedBtn2.setOnClickListener(clickListener);

        holder.homeBtn1.setTag(member);
        holder.homeBtn1.setOnClickListener(clickListener);
        holder.homeBtn2.setTag(member);
        holder.homeBtn2.setOnClickListener(clickListener);
        holder.homeBtn3.setTag(member);
        holder.homeBtn3.setOnClickListener(clickListener);

        holder.messageBtn1.setTag(member);
        holder.messageBtn1.setOnClickListener(clickListener);
        holder.messageBtn2.setTag(member);
        holder.messageBtn2.setOnClickListener(clickListener);
        holder.messageBtn3.setTag(member);
        holder.messageBtn3.setOnClickListener(clickListener);

        holder.sendGiftBtn1.setTag(member);
        holder.sendGiftBtn1.setOnClickListener(clickListener);

        holder.sendGiftBtn4.setTag(member);
        holder.sendGiftBtn4.setOnClickListener(clickListener);

        return convertView;
    }

    private class ManagerViewHolder {
        ImageView managerIconView;
        TextView armyRoleView;
        ImageView levelView;
        ImageView arrowView;
        ImageView titleFgView;
        ImageView signView;
        ImageView powerIconView;
        TextView nameView;
        TextView titleView;
        TextView undoIconView;
        TextView undoNameView;
        RelativeLayout idLayout;
        RelativeLayout undoBtn1;
        RelativeLayout kickedBtn1;
        RelativeLayout messageBtn1;
        RelativeLayout homeBtn1;
        RelativeLayout sendGiftBtn1;
        RelativeLayout sendGiftBtn4;
        RelativeLayout kickedBtn2;
        RelativeLayout messageBtn2;
        RelativeLayout homeBtn2;
        RelativeLayout messageBtn3;
        RelativeLayout homeBtn3;
        LinearLayout authority1Layout;
        LinearLayout authority2Layout;
        LinearLayout authority3Layout;
        LinearLayout authority4View;

    }

    // Scales the level image to 15dp height, keeping its aspect ratio
    private class ManagerLevelListener implements ImageLoader.ImageListener {
        /**
         * Each listener holds the level view of the row it was made for.
         */
        private ImageView levelView;
        /**
         * Made once per listener, and so once per bind, then filled in when the bitmap arrives.
         */
        private LinearLayout.LayoutParams levelParams;

        public ManagerLevelListener(ImageView levelView) {
            this.levelView = levelView;
            levelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            // A null response or bitmap leaves the view's size and image unchanged.
            if (response != null && response.getBitmap() != null) {
                // Height is fixed at 15 dp, and the width keeps the aspect ratio in integer
                // arithmetic before conversion: a 60x20 bitmap gives 60*15/20 = 45 dp, and a 50x20
                // bitmap gives 750/20 = 37 dp, with the half dropped.
                levelParams.height = DensityUtils.dip2px(activity, 15.0F);
                levelParams.width = DensityUtils.dip2px(activity, response.getBitmap().getWidth() * 15 / response.getBitmap().getHeight());
                // A 4 dp right margin keeps the level image apart from the view after it.
                levelParams.rightMargin = DensityUtils.dip2px(activity, 4.0f);
                levelView.setLayoutParams(levelParams);
                levelView.setImageBitmap(response.getBitmap());
            }
        }
    }

    /**
     * Handles avatar loads: errors leave the view unchanged, and a loaded bitmap is rounded with
     * `Utils.toRoundBitmap` at 0.0F.
     */
    public class TeamManagerIconListener implements ImageLoader.ImageListener {
        private ImageView iconView;

        public TeamManagerIconListener(ImageView iconView) {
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
