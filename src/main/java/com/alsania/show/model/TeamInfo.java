/*
 * Plain data holder for an army group's details plus the viewer's relation to it. It has no parser
 * of its own, so it is filled through setters from the member and info replies and read through
 * getters.
 */
package com.alsania.show.model;

/**
 * An army group as its member and info replies describe it; armyRole is the viewer's own role
 * (0 member, 1 manager, 2 captain).
 */
public class TeamInfo {

    /**
     * String fields stay null until their setter runs, so getters such as getAnnouncement can
     * return null.
     */
    private String announcement;
    private int level;
    private String armyIcon;
    private String badge;
    private int applyNum;
    /**
     * This is the viewer's own role; the creator is named separately in createArmyUserName.
     */
    private int armyRole;
    private String armyName;
    private String createArmyUserName;
    /**
     * showArmyGroupId is kept apart from armyGroupId, and neither is derived from the other here.
     */
    private int showArmyGroupId;
    /**
     * Nothing here keeps this count in step with armyManagerTotalNum plus armyMemberTotalNum.
     */
    private int containPerson;
    private int totalPerson;
    private int totalSignIn;
    private int armyGroupId;
    private int userStatus;
    /**
     * Like every int field here, isApply reads 0 until its setter runs, so an unset value looks
     * the same as a reply that sent 0.
     */
    private int isApply;
    private int sign;
    private int showBadge;
    /**
     * The manager and member totals are stored independently of armyRole and containPerson, and
     * updating one does not change the others.
     */
    private int armyManagerTotalNum;
    private int armyMemberTotalNum;

    public String getAnnouncement() {
        return announcement;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getArmyIcon() {
        return armyIcon;
    }

    public void setArmyIcon(String armyIcon) {
        this.armyIcon = armyIcon;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setApplyNum(int applyNum) {
        this.applyNum = applyNum;
    }

    public int getArmyRole() {
        return armyRole;
    }

    public void setArmyRole(int armyRole) {
        this.armyRole = armyRole;
    }

    public String getArmyName() {
        return armyName;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public String getCreateArmyUserName() {
        return createArmyUserName;
    }

    public void setCreateArmyUserName(String createArmyUserName) {
        this.createArmyUserName = createArmyUserName;
    }

    public void setShowArmyGroupId(int showArmyGroupId) {
        this.showArmyGroupId = showArmyGroupId;
    }

    public int getContainPerson() {
        return containPerson;
    }

    public void setContainPerson(int containPerson) {
        this.containPerson = containPerson;
    }

    public int getTotalPerson() {
        return totalPerson;
    }

    public void setTotalPerson(int totalPerson) {
        this.totalPerson = totalPerson;
    }

    public void setTotalSignIn(int totalSignIn) {
        this.totalSignIn = totalSignIn;
    }

    public void setArmyGroupId(int armyGroupId) {
        this.armyGroupId = armyGroupId;
    }

    public int getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(int userStatus) {
        this.userStatus = userStatus;
    }

    public int getIsApply() {
        return isApply;
    }

    public void setIsApply(int isApply) {
        this.isApply = isApply;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public void setShowBadge(int showBadge) {
        this.showBadge = showBadge;
    }

    public int getArmyManagerTotalNum() {
        return armyManagerTotalNum;
    }

    public void setArmyManagerTotalNum(int armyManagerTotalNum) {
        this.armyManagerTotalNum = armyManagerTotalNum;
    }

    public int getArmyMemberTotalNum() {
        return armyMemberTotalNum;
    }

    public void setArmyMemberTotalNum(int armyMemberTotalNum) {
        this.armyMemberTotalNum = armyMemberTotalNum;
    }
}
