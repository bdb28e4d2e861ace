/*
 * Drives an expandable list in which each ArmySummary is a group header and the ArmyContribution
 * entries of its getContributors list are that group's child rows, in list order. getGroupView
 * fills the header with avatar and level images from the shared ImageLoader, text fields, and type
 * icons picked from getMaxMembers and getLevel. It also shows a win or fail icon chosen from
 * getTotalScore. getChildView fills each child with a position-based rank marker plus name, money
 * and extra points. Both reuse inflated views through holders stored in the view tags.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ArmyContribution;
import com.alsania.show.model.ArmySummary;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class PkRecordAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<ArmySummary> groups;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    private Typeface typeface;

    /**
     * Replaces the whole group list and redraws. groups and every summary's contributor list must
     * be non-null, since counts and rows read them without checks.
     */
    public void setGroups(ArrayList<ArmySummary> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public PkRecordAdapter(Context context, ArrayList<ArmySummary> groups) {
        this.context = context;
        this.groups = groups;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
        // The font asset is read once here and shared by the child rank numbers and every header's
        // timeText, rather than loaded per row.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/BookAntiquaBoldItalic.TTF");
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getContributors().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = inflater.inflate(R.layout.room_pk_body_layout, null);
            holder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_pk_body_title);
            holder.rankNum = (TextView) convertView.findViewById(R.id.pk_body_rank_num);
            holder.rankFlag = (ImageView) convertView.findViewById(R.id.iv_fg);
            holder.rankIcon = (ImageView) convertView.findViewById(R.id.pk_body_rank);
            holder.name = (TextView) convertView.findViewById(R.id.pk_body_name);
            holder.contribution = (TextView) convertView.findViewById(R.id.pk_body_contribution);
            holder.award = (TextView) convertView.findViewById(R.id.pk_body_award);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        ArmyContribution contribution = groups.get(groupPosition).getContributors().get(childPosition);
        // All three rank views start hidden so a recycled row does not keep the marker of the
        // position it showed before. Each branch then reveals only what it needs.
        holder.rankFlag.setVisibility(View.GONE);
        holder.rankIcon.setVisibility(View.GONE);
        holder.rankNum.setVisibility(View.GONE);
        // The first contributor gets the title bar, the rank_top icon and the flag instead of a
        // number.
        if (childPosition == 0) {
            holder.rankNum.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.rankIcon.setImageResource(R.drawable.rank_top);
            holder.rankFlag.setVisibility(View.VISIBLE);
            holder.rankIcon.setVisibility(View.VISIBLE);
        } else if (childPosition == 1 || childPosition == 2) {
            holder.titleLayout.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankNum.setVisibility(View.VISIBLE);
            holder.rankNum.setText((childPosition + 1) + "");
            holder.rankNum.setTextColor(Color.parseColor("#ff5245"));
            holder.rankNum.setText(String.valueOf(childPosition + 1));
            holder.rankNum.setTypeface(typeface);
        } else {
            holder.titleLayout.setVisibility(View.GONE);
            holder.rankIcon.setVisibility(View.GONE);
            holder.rankNum.setVisibility(View.VISIBLE);
            holder.rankNum.setText((childPosition + 1) + "");
            holder.rankNum.setTextColor(Color.parseColor("#999999"));
            holder.rankNum.setText(String.valueOf(childPosition + 1));
            holder.rankNum.setTypeface(typeface);
        }
        holder.name.setText(contribution.getNickname());
        // Concatenating "" turns the numbers into text; setText with a bare int would be read as a
        // string resource id.
        holder.contribution.setText(contribution.getMoney() + "");
        holder.award.setText(contribution.getExtraPoints() + "");
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Zero contributors means the group has nothing to expand, which getGroupView reflects by
        // hiding the arrow.
        return groups.get(groupPosition).getContributors().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = inflater.inflate(R.layout.room_pk_head_layout, null);
            holder.typeLastIcon = (ImageView) convertView.findViewById(R.id.iv_pk_head_type_last);
            holder.dateline = (TextView) convertView.findViewById(R.id.tv_pk_head_dateline);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_pk_head_time);
            holder.anchorName = (TextView) convertView.findViewById(R.id.tv_anchour_nickname);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_pk_head_type);
            holder.winIcon = (ImageView) convertView.findViewById(R.id.iv_pk_win);
            holder.anchorAvatar = (ImageView) convertView.findViewById(R.id.iv_anchor_avater);
            holder.anchorLevel = (ImageView) convertView.findViewById(R.id.iv_anchor_level);
            holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_anchor_rank_arrow);
            // The font and colour of timeText are the same for every header, so they are set only
            // when the view is first inflated.
            holder.timeText.setTypeface(typeface);
            holder.timeText.setTextColor(Color.parseColor("#ff5245"));
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        ArmySummary summary = groups.get(groupPosition);
        // The arrow appears only for groups that have at least one contributor.
        if (summary.getContributors().size() > 0) {
            holder.arrowIcon.setVisibility(View.VISIBLE);
        } else {
            holder.arrowIcon.setVisibility(View.GONE);
        }
        // Arrow direction follows the expanded state the list passes in, so it flips on the redraw
        // after a group opens or closes.
        if (isExpanded) {
            holder.arrowIcon.setBackgroundResource(R.drawable.room_pk_record_arrow_up);
        } else {
            holder.arrowIcon.setBackgroundResource(R.drawable.room_pk_record_arrow_dowm);
        }
        // getLeaderName serves as the avatar image address and passes through the rounding
        // listener. The level image from getNotice on the next line is shown as loaded, with no
        // listener.
        imageLoader.displayImage(summary.getLeaderName(), holder.anchorAvatar, new AvatarImageListener(holder.anchorAvatar));
        imageLoader.displayImage(summary.getNotice(), holder.anchorLevel);
        holder.dateline.setText(summary.getBadge());
        holder.anchorName.setText(summary.getArmyName());
        // There are three header styles. maxMembers 1 with level 0 uses the limit icons, and
        // maxMembers 1 with level 1 swaps in the gold icon but keeps the limit trailing icon; both
        // show getWeekScore. Anything else, such as maxMembers 2 with level 0, uses the
        // extrapoints icons and shows getRank.
        if (summary.getMaxMembers() == 1 && summary.getLevel() == 0) {
            holder.typeIcon.setBackgroundResource(R.drawable.iv_pk_record_limit);
            holder.typeLastIcon.setBackgroundResource(R.drawable.iv_pk_record_limit_last);
            holder.timeText.setText(summary.getWeekScore() + "");
        } else if (summary.getMaxMembers() == 1 && summary.getLevel() == 1) {
            holder.typeIcon.setBackgroundResource(R.drawable.iv_pk_record_gold);
            holder.typeLastIcon.setBackgroundResource(R.drawable.iv_pk_record_limit_last);
            holder.timeText.setText(summary.getWeekScore() + "");
        } else {
            holder.typeIcon.setBackgroundResource(R.drawable.iv_pk_record_extrapoints);
            holder.typeLastIcon.setBackgroundResource(R.drawable.iv_pk_record_extrapoints_last);
            holder.timeText.setText(summary.getRank() + "");
        }
        // Only a total score of exactly 2 shows the success icon; 0, 1, 3 or any other value shows
        // the fail icon.
        if (summary.getTotalScore() == 2) {
            holder.winIcon.setBackgroundResource(R.drawable.iv_pk_record_success);
        } else {
            holder.winIcon.setBackgroundResource(R.drawable.iv_pk_record_fail);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Views of one group header, found once at inflation and reused through the tag.
     */
    private class GroupHolder {
        TextView dateline;
        ImageView typeLastIcon;
        TextView timeText;
        ImageView typeIcon;
        TextView anchorName;
        ImageView winIcon;
        ImageView anchorAvatar;
        ImageView anchorLevel;
        ImageView arrowIcon;
    }


    /**
     * Views of one contributor row; getChildView toggles rankNum, rankFlag and rankIcon according
     * to the child's position.
     */
    private class ChildHolder {
        LinearLayout titleLayout;
        TextView rankNum;
        ImageView rankFlag;
        ImageView rankIcon;
        TextView name;
        TextView contribution;
        TextView award;
    }

    /**
     * Every contributor row is selectable, so the list delivers child clicks for all of them.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Replaces the loaded avatar with a version processed by Utils.toRoundBitmap. On error
     * nothing changes, so the view keeps whatever it showed before.
     */
    private class AvatarImageListener implements ImageLoader.ImageListener {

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
