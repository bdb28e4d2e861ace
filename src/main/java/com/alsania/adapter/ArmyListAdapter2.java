/*
 * Shows a ranked list of ArmyBrief entries in two row shapes. Row 0 is a podium that holds entries
 * 0, 1 and 2 in its center, left and right slots. Each later row holds one entry, taken from index
 * row + 2. A single viewMode, set at construction or through setArmies, switches all rows between
 * two modes. Modes 2 and 3 show a person's avatar and nickname, and a tap opens AudioShowActivity
 * with the room id. Every other mode shows the army icon and army name, and a tap opens
 * TeamPersonActivity, or the login dialog for guests. getItemViewType and getViewTypeCount keep
 * the podium layout and the two single-row layouts in separate recycling pools.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.hailang.ui.R;
import com.alsania.show.model.ArmyBrief;
import com.alsania.ui.TeamPersonActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;
import com.alsania.view.ArmyBadgeView;

import java.util.ArrayList;

public class ArmyListAdapter2 extends BaseAdapter {

    private Context context;
    private ArrayList<ArmyBrief> armies = null;
    /**
     * Values 2 and 3 select person display with room navigation. Any other value selects army
     * display with army-page navigation.
     */
    private int viewMode;
    /**
     * Handed to Utils.showLoginDialog when a guest taps an entry in army mode.
     */
    protected com.sina.weibo.sdk.a.a.a_2 loginListener;

    public ArmyListAdapter2(Context context, ArrayList<ArmyBrief> armies, int viewMode, com.sina.weibo.sdk.a.a.a_2 loginListener) {
        this.context = context;
        this.armies = armies;
        this.viewMode = viewMode;
        this.loginListener = loginListener;
    }

    /**
     * Colors the characters from start up to end, leaving the first start characters in the view's
     * own color. For example, with start 3 and end 7 on a 7-character string, characters 3 to 6
     * get the color and 0 to 2 do not. Every call site passes start 3 and the full length, so the
     * whole tail after the third character is colored.
     */
    private void setColoredText(TextView textView, String color, String text, int start, int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text);

        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(color));
        ssb.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(ssb);
    }

    /**
     * The mode changes together with the data, so a single notify rebinds the rows in the new
     * mode. Because the view type depends on viewMode, a mode change also routes rows to the other
     * single-row layout.
     */
    public void setArmies(ArrayList<ArmyBrief> armies, int viewMode) {
        this.armies = armies;
        this.viewMode = viewMode;
        notifyDataSetChanged();
    }

    // Row 0 holds the top three entries; every later row shows one entry starting at index 3
    public int getCount() {
        // Worked example: with 2 or 3 entries there is just the podium row. With 6 entries the
        // count is 4: row 0 for indices 0 to 2, then rows 1 to 3 for indices 3 to 5, through the
        // position + 2 mapping in getView.
        return (armies.size() < 3) ? 1 : (armies.size() - 2);
    }

    public Object getItem(int position) {
        return (armies != null) ? armies.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep the top-three layout and each single-entry layout variant from
        // being recycled into each other, which the ViewHolder casts depend on.
        if (position == 0) {
            return 0;
        }
        // Every non-podium row shares one type at a time, because viewMode applies to the whole
        // adapter.
        return (viewMode == 2 || viewMode == 3) ? 1 : 2;
    }


    @Override
    public int getViewTypeCount() {
        // This has to cover the three values 0, 1 and 2 that getItemViewType can return.
        return 3;
    }

    /**
     * One holder class serves both shapes. A podium row fills only the left, center and right
     * fields. A single-entry row fills only listIcon, leftIndexView, armyNameView,
     * listContributionView and listBadge.
     */
    class ViewHolder {

        private TextView leftNameView;
        private TextView rightNameView;
        private TextView centerNameView;
        private TextView leftSupportView;
        private TextView rightSupportView;
        private TextView centerSupportView;
        private TextView leftContributionView;
        private TextView rightContributionView;
        private TextView centerContributionView;
        private RelativeLayout secondLayout;
        private RelativeLayout firstLayout;
        private RelativeLayout thirdLayout;

        private ImageView leftIcon;
        private ImageView centerIcon;
        private ImageView rightIcon;

        private TextView leftIndexView;
        private ImageView listIcon;
        private TextView armyNameView;
        private TextView listContributionView;

        private ArmyBadgeView leftBadge;
        private ArmyBadgeView centerBadge;
        private ArmyBadgeView rightBadge;

        private ArmyBadgeView listBadge;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewholder;
        // The type decides both which layout gets inflated and which holder fields this bind may
        // touch. A recycled view only comes back for the same type.
        int viewType = getItemViewType(position);
        final ArmyBrief first;
        if (viewType == 0) {
            if(convertView == null){
                viewholder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_army_main_listview_first, parent, false);
                viewholder.leftIcon = (ImageView) convertView.findViewById(R.id.imageView_army_listview_first_icon_left);
                viewholder.centerIcon = (ImageView) convertView.findViewById(R.id.imageView_army_listview_first_icon_center);
                viewholder.rightIcon = (ImageView) convertView.findViewById(R.id.imageView_army_listview_first_icon_right);
                viewholder.leftNameView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_name_left);
                viewholder.rightNameView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_name_right);
                viewholder.centerNameView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_name_center);
                viewholder.leftSupportView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_left_shouhu);
                viewholder.rightSupportView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_right_shouhu);
                viewholder.centerSupportView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_center_shouhu);
                viewholder.leftContributionView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_left_contribution);
                viewholder.rightContributionView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_right_contribution);
                viewholder.centerContributionView = (TextView) convertView.findViewById(R.id.textView_army_listview_first_center_contribution);
                viewholder.secondLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item_army_listvie_first_second);
                viewholder.firstLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item_army_listvie_first_first);
                viewholder.thirdLayout = (RelativeLayout) convertView.findViewById(R.id.layout_item_army_listvie_first_third);
                viewholder.leftBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_left);
                viewholder.centerBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_center);
                viewholder.rightBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_right);
                convertView.setTag(viewholder);
            }else{
                viewholder = (ViewHolder) convertView.getTag();
            }

            // The center slot is bound only when at least one entry exists.
            if(armies.size() > 0){
                first = armies.get(0);
                viewholder.centerBadge.setBadge(first.getArmyLevel(), first.getArmyName(), first.getBadge());
                // The click handler closes over first, so a tap acts on the entry that was bound
                // here even if the list is replaced later, until the next bind.
                viewholder.firstLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewMode == 2 || viewMode ==3){
                            Intent intent = new Intent(context, AudioShowActivity.class);
                            intent.putExtra("roomid", first.getRoomId());
                            context.startActivity(intent);
                        }else {
                            if(com.alsania.utils.Utils.isGuest()){
                                Utils.showLoginDialog((Activity) context,loginListener);
                            }else{
                                Intent intent = new Intent(context, TeamPersonActivity.class);
                                intent.putExtra("jid", first.getArmyId());
                                Log.d("SSSSSSS", ""+first.getArmyId());
                                intent.putExtra("name", first.getArmyName());
                                context.startActivity(intent);
                            }
                        }
                    }
                });



                // Person mode shows avatar, nickname and the army_contribute string. Army mode
                // shows icon, army name and the army_contribute_head string. Both fill the string
                // with getMoney and color it from the fourth character on in the same orange.
                if(viewMode == 2 || viewMode ==3){
                    ImageLoader.getInstance(context).displayImage(first.getAvatar(), viewholder.centerIcon, new ArmyImageListener(viewholder.centerIcon));
                    String armyContribution = String.format(context.getString(R.string.army_contribute), first.getMoney());
                    setColoredText(viewholder.centerContributionView, "#e35c21", armyContribution, 3, armyContribution.length());
                    viewholder.centerNameView.setText(first.getNickname());
                    viewholder.centerSupportView.setVisibility(View.GONE);
                }else{
                    ImageLoader.getInstance(context).displayImage(first.getArmyIconUrl(), viewholder.centerIcon, new ArmyImageListener(viewholder.centerIcon));
                    viewholder.centerNameView.setText(first.getArmyName());
                    String armyContribution = String.format(context.getString(R.string.army_contribute_head), first.getMoney());
                    setColoredText(viewholder.centerContributionView, "#e35c21", armyContribution, 3, armyContribution.length());
                    viewholder.centerSupportView.setVisibility(View.GONE);
                }
            }

            // These are null when the list is too short. For example, with 2 entries second is
            // index 1 and third is null.
            final ArmyBrief second = (armies.size() > 1) ? armies.get(1) : null;
            final ArmyBrief third = (armies.size() > 2) ? armies.get(2) : null;

            if(second != null) {
                viewholder.leftBadge.setBadge(second.getArmyLevel(), second.getArmyName(), second.getBadge());
                // The id, name and room id are copied into finals so the click handler can use
                // them without keeping a reference to the entry's list slot.
                final int jid = second.getArmyId();
                final String name = second.getArmyName();
                final int roomId = second.getRoomId();
                viewholder.secondLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewMode == 2 || viewMode ==3){
                            Intent intent = new Intent(context, AudioShowActivity.class);
                            intent.putExtra("roomid", roomId);
                            context.startActivity(intent);
                        }else {
                            if(com.alsania.utils.Utils.isGuest()){
                                Utils.showLoginDialog((Activity) context,loginListener);
                            }else {
                                Intent intent = new Intent(context, TeamPersonActivity.class);
                                intent.putExtra("jid", jid);
                                intent.putExtra("name", name);
                                context.startActivity(intent);
                            }
                        }
                    }
                });

                // This matches the center slot's mode split, but uses its own contribution color.
                if(viewMode == 2 || viewMode ==3){
                    ImageLoader.getInstance(context).displayImage(second.getAvatar(), viewholder.leftIcon, new ArmyImageListener(viewholder.leftIcon));
                    viewholder.leftNameView.setText(second.getNickname());
                    String armyContribution = String.format(context.getString(R.string.army_contribute), second.getMoney());
                    setColoredText(viewholder.leftContributionView, "#910f40", armyContribution, 3, armyContribution.length());
                    viewholder.leftSupportView.setVisibility(View.GONE);
                }else{
                    ImageLoader.getInstance(context).displayImage(second.getArmyIconUrl(), viewholder.leftIcon, new ArmyImageListener(viewholder.leftIcon));
                    viewholder.leftNameView.setText(second.getArmyName());
                    String armyContribution = String.format(context.getString(R.string.army_contribute_head), second.getMoney());
                    setColoredText(viewholder.leftContributionView, "#910f40", armyContribution, 3, armyContribution.length());
                    viewholder.leftSupportView.setVisibility(View.GONE);
                }
            } else {
                // A podium view can be recycled from a bind that had more entries. So an empty
                // slot has its listener removed and its name, contribution and icon cleared, and
                // keeps nothing tappable or visible from before.
                viewholder.secondLayout.setOnClickListener(null);
                viewholder.leftNameView.setText("");
                viewholder.leftContributionView.setText("");
                viewholder.leftIcon.setImageDrawable(null);
            }

            if(third != null) {
                // This binds the same way as the left slot, with index 2 and a teal contribution
                // color.
                viewholder.rightBadge.setBadge(third.getArmyLevel(), third.getArmyName(), third.getBadge());
                final int jid = third.getArmyId();
                final String name = third.getArmyName();
                final int roomId = third.getRoomId();
                viewholder.thirdLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewMode == 2 || viewMode ==3){
                            Intent intent = new Intent(context, AudioShowActivity.class);
                            intent.putExtra("roomid", roomId);
                            context.startActivity(intent);
                        }else {
                            if(com.alsania.utils.Utils.isGuest()){
                                Utils.showLoginDialog((Activity) context,loginListener);
                            }else {
                                Intent intent = new Intent(context, TeamPersonActivity.class);
                                intent.putExtra("jid", jid);
                                intent.putExtra("name", name);
                                context.startActivity(intent);
                            }
                        }
                    }
                });

                if(viewMode == 2 || viewMode ==3){
                    ImageLoader.getInstance(context).displayImage(third.getAvatar(), viewholder.rightIcon, new ArmyImageListener(viewholder.rightIcon));
                    viewholder.rightNameView.setText(third.getNickname());
                    String armyContribution = String.format(context.getString(R.string.army_contribute), third.getMoney());
                    setColoredText(viewholder.rightContributionView, "#0f9190", armyContribution, 3, armyContribution.length());
                    viewholder.rightSupportView.setVisibility(View.GONE);
                }else{
                    ImageLoader.getInstance(context).displayImage(third.getArmyIconUrl(), viewholder.rightIcon, new ArmyImageListener(viewholder.rightIcon));
                    viewholder.rightNameView.setText(third.getArmyName());
                    String armyContribution = String.format(context.getString(R.string.army_contribute_head), third.getMoney());
                    setColoredText(viewholder.rightContributionView, "#0f9190", armyContribution, 3, armyContribution.length());
                    viewholder.rightSupportView.setVisibility(View.GONE);
                }
            } else {
                // The right slot is cleared for the same recycling reason as the left one.
                viewholder.thirdLayout.setOnClickListener(null);
                viewholder.rightNameView.setText("");
                viewholder.rightContributionView.setText("");
                viewholder.rightIcon.setImageDrawable(null);
            }
        } else {
            // Single-entry layouts are inflated only when there are more than three entries.
            // Person mode uses one layout and one set of ids, and army mode uses another, but both
            // share the icon and index ids looked up after.
            if (convertView == null) {
                viewholder = new ViewHolder();
                if(armies.size() > 3) {
                    if (viewMode == 2 || viewMode ==3) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_army_listview2, parent, false);
                        // The mode's container inside the inflated layout is made VISIBLE
                        // explicitly before its fields are read.
                        convertView.findViewById(R.id.rl_item_army_girl).setVisibility(View.VISIBLE);
                        viewholder.listContributionView = (TextView) convertView.findViewById(R.id.textView_item_army_listview_contribution);
                        viewholder.armyNameView = (TextView)convertView.findViewById(R.id.textView_item_army_listview_armyname);
                        viewholder.listBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge);
                    }else {
                        convertView = LayoutInflater.from(context).inflate(R.layout.item_army_listview, parent, false);
                        convertView.findViewById(R.id.rl_item_army).setVisibility(View.VISIBLE);
                        viewholder.armyNameView = (TextView) convertView.findViewById(R.id.textView_item_army_listview_armyname_army);
                        viewholder.listBadge = (ArmyBadgeView) convertView.findViewById(R.id.layout_army_badge_army);
                        viewholder.listContributionView = (TextView) convertView.findViewById(R.id.textView_item_army_listview_contribution_army);
                    }

                    viewholder.listIcon = (ImageView) convertView.findViewById(R.id.imageView_item_army_listview);
                    viewholder.leftIndexView = (TextView) convertView.findViewById(R.id.textView_item_army_listview_left);
                    convertView.setTag(viewholder);
                }
            } else {
                viewholder = (ViewHolder) convertView.getTag();
            }

            if(armies.size() > 3) {
                // Row position maps to list index position + 2. For example, row 1 shows index 3,
                // the first entry below the podium.
                ArmyBrief army = armies.get(position + 2);
                // The number shown comes from the entry's own rank, not from the row position.
                viewholder.leftIndexView.setText("" + armies.get(position + 2).getRank());
                viewholder.listBadge.setBadge(army.getArmyLevel(), army.getArmyName(), army.getBadge());

                // The contribution here is the raw money value with no format string or coloring,
                // unlike the podium slots.
                if(viewMode == 2 || viewMode ==3) {
                    viewholder.armyNameView.setText(army.getNickname());
                    ImageLoader.getInstance(context).displayImage(army.getAvatar(), viewholder.listIcon, new ArmyImageListener(viewholder.listIcon));
                    viewholder.listContributionView.setText("" + army.getMoney());
                }else{
                    viewholder.armyNameView.setText(army.getArmyName());
                    ImageLoader.getInstance(context).displayImage(army.getArmyIconUrl(), viewholder.listIcon, new ArmyImageListener(viewholder.listIcon));
                    viewholder.listContributionView.setText("" + army.getMoney());
                }


                // Unlike the podium handlers, this one reads armies at tap time through position +
                // 2. A tap therefore acts on whatever list is current when it happens.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(viewMode == 2 || viewMode ==3){
                            Intent intent = new Intent(context, AudioShowActivity.class);
                            intent.putExtra("roomid", armies.get(position+2).getRoomId());
                            context.startActivity(intent);
                        }else {
                            if(com.alsania.utils.Utils.isGuest()){
                                Utils.showLoginDialog((Activity) context,loginListener);
                            }else {
                                Intent intent = new Intent(context, TeamPersonActivity.class);
                                intent.putExtra("jid", armies.get(position + 2).getArmyId());
                                intent.putExtra("name", armies.get(position+2).getArmyName());
                                context.startActivity(intent);
                            }
                        }
                    }
                });

            }
        }
        return convertView;
    }

    /**
     * Shows a rounded copy of each loaded bitmap, for both army icons and avatars. Load errors are
     * ignored, which leaves the ImageView with whatever it showed before.
     */
    public class ArmyImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public ArmyImageListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            imageView.setImageBitmap(Utils.toRoundBitmap(response.getBitmap(), 0));
        }
    }
}
