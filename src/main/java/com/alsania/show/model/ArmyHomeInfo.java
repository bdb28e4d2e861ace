/*
 * Parses the viewer's army-home summary from a reply's data object in a single pass. Each key is
 * read with opt calls, so an absent key gives 0 or an empty string.
 */
package com.alsania.show.model;

import org.json.JSONObject;

/**
 * The viewer's place in the army home: own group, identity (0 not a member) and the counts of
 * pending approvals and states.
 */
public class ArmyHomeInfo {

    private int teamId;
    private int armyType;
    private int identity;
    private String teamName;
    private int approveCount;
    private int stateCount;

    /**
     * Reads the army home reply's data object; null for null.
     */
    public static ArmyHomeInfo parse(JSONObject data) {
        // Null data yields null, so callers must check the result before using the getters.
        if (data == null) {
            return null;
        }
        ArmyHomeInfo info = new ArmyHomeInfo();
        info.teamId = data.optInt("teamId");
        info.armyType = data.optInt("armyType");
        // A missing "identity" key also gives 0, which reads the same as not being a member.
        info.identity = data.optInt("identity");
        info.teamName = data.optString("teamName");
        info.approveCount = data.optInt("approveCount");
        info.stateCount = data.optInt("stateCount");
        return info;
    }

    public int getTeamId() {
        return teamId;
    }

    public int getArmyType() {
        return armyType;
    }

    public int getIdentity() {
        return identity;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getApproveCount() {
        return approveCount;
    }

    public int getStateCount() {
        return stateCount;
    }
}
