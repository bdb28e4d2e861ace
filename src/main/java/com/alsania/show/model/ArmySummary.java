/*
 * Mutable, Serializable summary of one army with its scores, leader, notice, member counts and a
 * list of contributors. Values arrive only through setters and are read back through getters, with
 * no validation or derived values.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ArmySummary implements Serializable {

    //军团荣誉
    private String badge;
    //军团总积分
    private int totalScore;
    //军团领长
    private String leaderName;
    //最大成员人数
    private int maxMembers;
    //公告消息
    private String notice;
    //周排行积分
    private int weekScore;
    //军团排名
    private int rank;
    //军团名称
    private String armyName;
    //成员人数
    private int memberCount;
    //同军团用户信息集合
    private ArrayList<ArmyContribution> contributors;
    //军团ID
    private int armyId ;
    //军团等级
    private int level ;

    public int getTotalScore() {
        return totalScore;
    }

    /**
     * totalScore and weekScore are set separately; neither is summed from the other or from the
     * contributors' money.
     */
    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    /**
     * Holds ArmyContribution entries, such as those parseContributions returns. The given list is
     * stored by reference, not copied, so later edits by the caller show through getContributors;
     * it is null until this is called.
     */
    public void setContributors(ArrayList<ArmyContribution> contributors) {
        this.contributors = contributors;
    }

    public String getArmyName() {
        return armyName;
    }


    /**
     * memberCount is not derived from the contributors list nor checked against maxMembers, so
     * these values can disagree.
     */
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    public String getLeaderName() {
        return leaderName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }

    public void setArmyId(int armyId) {
        this.armyId = armyId;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getRank() {
        return rank;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public String getBadge() {
        return badge;
    }

    public void setWeekScore(int weekScore) {
        this.weekScore = weekScore;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMaxMembers() {
        return maxMembers;
    }

    public int getWeekScore() {
        return weekScore;
    }

    public ArrayList<ArmyContribution> getContributors() {
        return contributors;
    }

    public int getLevel() {
        return level;
    }
}
