/*
 * Plain data holder for one army group member, filled through setters with member-list reply data
 * and read through getters. Besides that data it carries expanded, a view-state flag that is not
 * part of any reply.
 */
package com.alsania.show.model;

/**
 * A member of an army group as the "memberList" replies give it; expanded is the row's
 * open state in the member list.
 */
public class ArmyMember {

    private int uid;
    private int sign; // 1 when signed in today
    private int gender;
    private int armyRole; // 0 member, 1 manager, 2 captain
    private String grade;
    private String avatar;
    private String nickname;
    private int memberLevel;
    private String normalImage; // level image
    private String titleUrl;
    /**
     * totalContribution is kept as a String, unlike the int total in ArmyContributionParser, so
     * comparing or adding it needs a parse first.
     */
    private String totalContribution;
    /**
     * admin is stored apart from armyRole, and nothing here keeps the two consistent.
     */
    private boolean admin;
    /**
     * expanded defaults to false, so every member starts collapsed until setExpanded(true) is
     * called.
     */
    private boolean expanded;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getSign() {
        return sign;
    }

    public void setSign(int sign) {
        this.sign = sign;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getArmyRole() {
        return armyRole;
    }

    public void setArmyRole(int armyRole) {
        this.armyRole = armyRole;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setMemberLevel(int memberLevel) {
        this.memberLevel = memberLevel;
    }

    public String getNormalImage() {
        return normalImage;
    }

    public void setNormalImage(String normalImage) {
        this.normalImage = normalImage;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setTotalContribution(String totalContribution) {
        this.totalContribution = totalContribution;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
