/*
 * Shows a profile card's privilege sections as list rows, one row per type code in itemTypes: 1
 * motoring, 2 ward, 3 vip, 4 luck number, 5 manage, 6 user medals, 7 anchor medals. updateData
 * replaces every list, count and level URL at once and refreshes the list. getCount may first drop
 * the anchor-medal code, and getView then inflates the row view for each code and fills it from
 * the matching list. Each row carries its position as a tag, and one shared click listener reads
 * that tag back to open the matching "more" screen, passing the list and the user id in a Bundle.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.hailang.ui.R;
import com.alsania.model.PagedList;
import com.alsania.show.model.ChallengeInfo;
import com.alsania.show.model.UserProfile;
import com.alsania.ui.LuckNumMoreActivity;
import com.alsania.ui.ManageMoreActivity;
import com.alsania.ui.MedalMoreActivity;
import com.alsania.ui.MotoringMoreActivity;
import com.alsania.ui.VipMoreActivity;
import com.alsania.ui.WardMoreActivity;
import com.alsania.view.CardPrivilegeLuckNumItem;
import com.alsania.view.CardPrivilegeManageItem;
import com.alsania.view.CardPrivilegeMedalItem;
import com.alsania.view.CardPrivilegeMotoringItem;
import com.alsania.view.CardPrivilegeVipItem;
import com.alsania.view.CardPrivilegeWardItem;

import java.util.ArrayList;

/**
 * 名片特权的adapter
 *
 */
public class CardPrivilegeAdapter extends BaseAdapter {

    private Activity activity;
    private boolean isSelf;//区分是否是个人名片
    private ArrayList<UserProfile> motoringCards;
    private ArrayList<PagedList> wardCards;
    private ArrayList<UserProfile> vipCards;
    private ArrayList<UserProfile> luckNumCards;
    private ArrayList<UserProfile> manageCards;

    private ArrayList<ChallengeInfo> userMedals;//保留case6的引用
    private ArrayList<ChallengeInfo> anchorMedals;//保留case7的引用
    private int userMedalTotalStatus;//用户勋章总状态(case6)
    private int anchorMedalNum;
    private String anchorLevelUrl;
    private int userMedalNum;
    private String userLevelUrl;
    /**
     * Row type codes in display order, one per row. It starts empty, so getCount returns 0 before
     * updateData runs. After that it is the caller's own list, which getCount may change.
     */
    private ArrayList<Integer> itemTypes = new ArrayList<Integer>();
    /**
     * Set by the constructor and overwritten by updateData's id; sent as the "id" extra whenever
     * any row is clicked.
     */
    private int userId;

    /**
     * isSelf is passed unchanged to the bind or update call of every row view.
     */
    public CardPrivilegeAdapter(Activity act, boolean isSelf, int userId) {
        this.activity = act;
        this.isSelf = isSelf;
        this.userId = userId;
    }

    /**
     * Keeps the references passed in as they are, with no copy, so later changes the caller makes
     * to these lists show up here. notifyDataSetChanged then makes the list call getCount and
     * getView again. userMedalTotalStatus is read only when a user-medal row is clicked.
     */
    public void updateData(String anchorLevelUrl, String userLevelUrl, int anchorMedalNum, int userMedalNum, ArrayList<ChallengeInfo> anchorMedals,
                           ArrayList<ChallengeInfo> userMedals, ArrayList<PagedList> wardCards, ArrayList<UserProfile> motoringCards,
                           ArrayList<UserProfile> luckNumCards, ArrayList<UserProfile> vipCards, ArrayList<UserProfile> manageCards,
                           ArrayList<Integer> itemTypes, int id, int userMedalTotalStatus) {
        this.anchorLevelUrl = anchorLevelUrl;
        this.anchorMedalNum = anchorMedalNum;
        this.userLevelUrl = userLevelUrl;
        this.userMedalNum = userMedalNum;
        this.userMedalTotalStatus = userMedalTotalStatus;
        this.anchorMedals = anchorMedals;
        this.userMedals = userMedals;
        this.wardCards = wardCards;
        this.motoringCards = motoringCards;
        this.luckNumCards = luckNumCards;
        this.vipCards = vipCards;
        this.manageCards = manageCards;
        this.itemTypes = itemTypes;
        this.userId = id;

        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // With no anchor medal list, the first code 7 is removed from itemTypes itself, so the
        // anchor-medal row drops out of the count and out of the position lookups in getView and
        // onClick. Each call removes at most one entry: for example [6, 7, 1] becomes [6, 1] and
        // getCount returns 2.
        if (anchorMedals == null) {
            for (int i = 0; i < itemTypes.size(); i++) {
                if (itemTypes.get(i) == 7) {
                    itemTypes.remove(i);
                    break;
                }
            }
        }
        return itemTypes.size() == 0 ? 0 : itemTypes.size();
    }

    @Override
    public Object getItem(int position) {
        // The position serves as both the item and the id; no data object is returned.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout item;

        // The code at this position picks the layout and the list to bind. convertView is not
        // reused, so every call inflates a new row, using parent for layout params without
        // attaching to it.
        switch (itemTypes.get(position)) {
            case 1:
                CardPrivilegeMotoringItem motoringItem = (CardPrivilegeMotoringItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_motoring_value_item, parent, false);
                motoringItem.updateMotoring("座驾", motoringCards, isSelf);
                item = motoringItem;
                break;
            case 2:
                CardPrivilegeWardItem wardItem = (CardPrivilegeWardItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_ward_value_item, parent, false);
                wardItem.updateWard("守护", wardCards, isSelf);
                item = wardItem;
                break;
            case 3:
                CardPrivilegeVipItem vipItem = (CardPrivilegeVipItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_vip_value_item, parent, false);
                vipItem.updateVip("会员", vipCards, isSelf);
                item = vipItem;
                break;
            case 4:
                CardPrivilegeLuckNumItem numItem = (CardPrivilegeLuckNumItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_luck_num_value_item, parent, false);
                numItem.bind("靓号", luckNumCards, isSelf);
                item = numItem;
                break;
            case 5:
                CardPrivilegeManageItem manageItem = (CardPrivilegeManageItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_manage_value_item, parent, false);
                manageItem.bind("场控", manageCards, isSelf);
                item = manageItem;
                break;
            case 6:
                //用户勋章
                CardPrivilegeMedalItem medalItem = (CardPrivilegeMedalItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_medal_value_item, parent, false);
                // Unlike the other rows, the user-medal title comes from a string resource rather
                // than a literal.
                medalItem.updateMedals(activity.getResources().getString(R.string.user_medal_tip), userMedals, isSelf);
                item = medalItem;
                break;
            case 7:
                //主播勋章
                if (anchorMedals != null) {
                    medalItem = (CardPrivilegeMedalItem) LayoutInflater.from(activity.getBaseContext()).inflate(R.layout.card_medal_value_item, parent, false);
                    medalItem.updateMedals(activity.getResources().getString(R.string.anchor_medal_tip), anchorMedals, isSelf);
                    item = medalItem;
                } else {
                    item = null;
                }
                break;
            default:
                item = null;
                break;
        }

        // The position tag is what onClick reads to find this row's type code.
        item.setOnClickListener(itemClickListener);
        item.setTag(position);

        return item;
    }

    /**
     * A single listener serves every row. It relies on itemTypes still matching the positions that
     * getView tagged.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Unboxes the Integer position that getView stored as the tag.
            int index = (int) view.getTag();
            // Each branch fires only when that row's list is non-null; a click on a row whose list
            // is null does nothing.
            if (itemTypes.get(index) == 7 && null != anchorMedals) {
                //更多勋章
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), MedalMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", anchorMedals);
                data.putInt("id", userId);
                // The "position" extra holds the type code (7 here, 6 in the user-medal branch),
                // not the row's place in the list.
                data.putInt("position", itemTypes.get(index));
                data.putString("level_url", anchorLevelUrl);
                data.putInt("medal_num", anchorMedalNum);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 6 && null != userMedals) {
                //更多勋章
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), MedalMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", userMedals);
                // Only the user-medal branch sends the total status extra.
                data.putInt("usermedal_totalstatus", userMedalTotalStatus);
                data.putInt("id", userId);
                data.putInt("position", itemTypes.get(index));
                data.putString("level_url", userLevelUrl);
                data.putInt("medal_num", userMedalNum);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 1 && null != motoringCards) {
                //座驾更多
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), MotoringMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", motoringCards);
                data.putInt("id", userId);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 2 && null != wardCards) {
                //守护更多
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), WardMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", wardCards);
                data.putInt("id", userId);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 3 && null != vipCards) {
                //会员更多
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), VipMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", vipCards);
                data.putInt("id", userId);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 4 && null != luckNumCards) {
                //靓号更多
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), LuckNumMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", luckNumCards);
                data.putInt("id", userId);
                intent.putExtras(data);
                activity.startActivity(intent);
            } else if (itemTypes.get(index) == 5 && null != manageCards) {
                //场控更多
                Intent intent = new Intent();
                intent.setClass(activity.getBaseContext(), ManageMoreActivity.class);
                Bundle data = new Bundle();
                data.putSerializable("list", manageCards);
                data.putInt("id", userId);
                intent.putExtras(data);
                activity.startActivity(intent);
            }
        }
    };
}
