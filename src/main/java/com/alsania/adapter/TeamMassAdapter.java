/*
 * Lists assembly entries, one row per item. Each row shows a rank number from its position, a
 * formatted date, an HTML line naming the host and room, and a round avatar. The list comes from
 * the constructor or from `setMembers`, which also redraws. Tapping a row opens
 * `AudioShowActivity` for that entry's room. Row views are cached in a holder stored as the row's
 * tag and reused when the list recycles rows.
 */
package com.alsania.adapter;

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
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DateFormatter;
import com.alsania.utils.Utils;

import java.util.List;

public class TeamMassAdapter extends BaseAdapter {
    /**
     * May be null if the constructor was given null; `getCount` then reports 0 rows.
     */
    private List<ArmyMassInfo> members;
    private Context context;
    ImageLoader imageLoader;

    public TeamMassAdapter(Context context, List<ArmyMassInfo> list) {
        this.context = context;
        this.members = list;
        imageLoader = ImageLoader.getInstance(context);
    }

    public void setMembers(List<ArmyMassInfo> members) {
        this.members = members;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (members != null && members.size() > 0) ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here; it relies on being called only for positions below
        // `getCount`.
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TeamMassHolder groupHolder;
        if (convertView == null) {
            groupHolder = new TeamMassHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.team_mass_item, parent, false);
            groupHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_team_mass_icon);
            groupHolder.rankView = (TextView) convertView.findViewById(R.id.tv_team_mass_rank);
            groupHolder.timeView = (TextView) convertView.findViewById(R.id.tv_team_mass_time);
            groupHolder.textView = (TextView) convertView.findViewById(R.id.tv_team_mass_text);
            groupHolder.fg1View = (ImageView) convertView.findViewById(R.id.team_mass_fg1);
            groupHolder.fg2View = (ImageView) convertView.findViewById(R.id.team_mass_fg2);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (TeamMassHolder) convertView.getTag();
        }

        final ArmyMassInfo mass = members.get(position);

        // The rank is 1-based and follows list order, so position 0 shows "1" and position 4 shows
        // "5".
        groupHolder.rankView.setText((position + 1) + "");

        groupHolder.timeView.setText(DateFormatter.formatMonthDayTime(mass.getMassDate()));

        // Builds HTML from the `army_assemble_at` string, then the nickname and room id in orange,
        // then the `army_assemble_room` string; a nickname "Ann" in room 305 puts "Ann(305)" in
        // the orange span.
        final String massHtml = context.getResources().getString(R.string.army_assemble_at) + "<font color=\"#ff7a2c\">" + mass.getNickName() + "(" + mass.getRoomId() + ")</font>"
                + context.getResources().getString(R.string.army_assemble_room);
        groupHolder.textView.setText(Html.fromHtml(massHtml));
        imageLoader.displayImage(mass.getAvatar(), groupHolder.iconView, new TeamMassIconListener(groupHolder.iconView));

        // The last row uses a different divider
        if (position == members.size() - 1) {
            groupHolder.fg1View.setVisibility(View.GONE);
            groupHolder.fg2View.setVisibility(View.VISIBLE);
        } else {
            // Both divider views are set on every bind, because a recycled row may have been the
            // last row before.
            groupHolder.fg1View.setVisibility(View.VISIBLE);
            groupHolder.fg2View.setVisibility(View.GONE);
        }

        // The click listener is replaced on each bind and captures this row's entry, so a recycled
        // row opens the right room.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AudioShowActivity.class);
                // The room id travels under the "roomid" extra.
                intent.putExtra("roomid", mass.getRoomId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private class TeamMassHolder {
        ImageView iconView;
        TextView rankView;
        TextView timeView;
        TextView textView;
        ImageView fg1View;
        ImageView fg2View;
    }

    /**
     * Handles avatar loads: errors leave the view unchanged, and a loaded bitmap is rounded with
     * `Utils.toRoundBitmap` at 0.0F before it is shown.
     */
    public class TeamMassIconListener implements ImageLoader.ImageListener {
        private ImageView iconView;

        public TeamMassIconListener(ImageView iconView) {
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
