/*
 * Wraps the id of a newly created army group, parsed from a reply's data object; a missing
 * "armyGroupId" gives 0.
 */
package com.alsania.show.model;

import org.json.JSONObject;

/**
 * The reply to creating an army group: the new group's id.
 */
public class ArmyCreateInfo {

    private int id;

    /**
     * Null for null data.
     */
    public static ArmyCreateInfo parse(JSONObject data) {
        if (data == null) {
            return null;
        }
        ArmyCreateInfo info = new ArmyCreateInfo();
        info.id = data.optInt("armyGroupId");
        return info;
    }

    public int getId() {
        return id;
    }
}
