/*
 * Holds one contribution ranking row and parses the whole ranking from a reply's data object.
 * Unlike ArmyApplication.parseList, it returns an empty list, never null, when the array is
 * missing. The setters let callers adjust rows after parsing.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One entry of an army's contribution ranking.
 */
public class ArmyContributionParser {

    private int uid;
    private int rank;
    private int totalContribution;
    private String avatar;
    private String normalImage; // level image
    private String nickname;

    /**
     * Reads the "contributionlist" array of a reply's data object; an empty list when it is absent.
     */
    public static ArrayList<ArmyContributionParser> parseList(JSONObject data) {
        ArrayList<ArmyContributionParser> list = new ArrayList<ArmyContributionParser>();
        // The key is "contributionlist" in lower case; any other spelling reads as absent and
        // gives the empty list.
        JSONArray array = data.optJSONArray("contributionlist");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Non-object entries are skipped, so list positions need not match array indexes.
                if (obj == null) {
                    continue;
                }
                ArmyContributionParser item = new ArmyContributionParser();
                item.uid = obj.optInt("uid");
                // rank comes from the reply itself, not from the row's position in the list.
                item.rank = obj.optInt("rank");
                // The reply key is spelled "toltalContribution"; changing the string to match the
                // field name would make every total read 0.
                item.totalContribution = obj.optInt("toltalContribution");
                item.avatar = obj.optString("avatar");
                item.normalImage = obj.optString("normalImage");
                item.nickname = obj.optString("nickName");
                list.add(item);
            }
        }
        return list;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getTotalContribution() {
        return totalContribution;
    }

    public void setTotalContribution(int totalContribution) {
        this.totalContribution = totalContribution;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
