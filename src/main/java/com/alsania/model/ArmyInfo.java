/*
 * Holds one army's profile fields as a plain bean with getters and setters and no other logic.
 */
package com.alsania.model;

import java.io.Serializable;

/**
 * Being Serializable lets instances go through Java object serialization; with no serialVersionUID
 * declared, the runtime derives one from the class shape, so any field change alters it.
 */
public class ArmyInfo implements Serializable {

    private int armyId;
    private String armyIcon;
    /**
     * rank, applyNum, level, signStatus, announcement, armyName and roomId have setters but no
     * getters here, so values stored in them can't be read back through this class's methods.
     */
    private int rank;
    private int applyNum;
    private int level;
    private String badge;
    private int memberCount;
    private String announcement;
    private int signStatus;

    private String armyName;
    private int status;
    private int roomId;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setArmyIcon(String armyIcon) {
        this.armyIcon = armyIcon;
    }

    public int getArmyId() {
        return armyId;
    }

    public void setArmyId(int armyId) {
        this.armyId = armyId;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getArmyIcon() {
        return armyIcon;
    }

    public void setSignStatus(int signStatus) {
        this.signStatus = signStatus;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String getBadge() {
        return badge;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }
}
