/*
 * Plain data holder for one army group in a join list. It has no parse method of its own, so it is
 * filled entirely through its setters and read through its getters.
 */
package com.alsania.show.model;

/**
 * One army group of the "armyGroupList" reply that a user can apply to join.
 */
public class ArmyGroupItem {

    /**
     * id and showId are stored separately, and nothing here derives one from the other.
     */
    private int id;
    private int armyLevel;
    /**
     * Together with containPerson this gives the group's fill, for example 30 of 50 members;
     * nothing here checks that containPerson stays at or below it.
     */
    private int totalMember; // members the group can hold
    private int applyStatus;
    private int containPerson; // members it holds
    private String nickName; // commander
    private String badgeUrl;
    private String armyName;
    private String armyIconUrl;
    private int showId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getArmyLevel() {
        return armyLevel;
    }

    public void setArmyLevel(int armyLevel) {
        this.armyLevel = armyLevel;
    }

    public int getTotalMember() {
        return totalMember;
    }

    public void setTotalMember(int totalMember) {
        this.totalMember = totalMember;
    }

    public void setApplyStatus(int applyStatus) {
        this.applyStatus = applyStatus;
    }

    public int getContainPerson() {
        return containPerson;
    }

    public void setContainPerson(int containPerson) {
        this.containPerson = containPerson;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public void setBadgeUrl(String badgeUrl) {
        this.badgeUrl = badgeUrl;
    }

    public String getArmyName() {
        return armyName;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public String getArmyIconUrl() {
        return armyIconUrl;
    }

    public void setArmyIconUrl(String armyIconUrl) {
        this.armyIconUrl = armyIconUrl;
    }

    public int getShowId() {
        return showId;
    }

    public void setShowId(int showId) {
        this.showId = showId;
    }
}
