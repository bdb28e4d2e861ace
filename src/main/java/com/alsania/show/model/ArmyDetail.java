/*
 * Mutable, Serializable description of one army, including its identity, texts, type, status,
 * score, rank, leader, cover and member list. Every field is filled through a setter; nothing here
 * parses or checks values, so each field stays 0 or null until set.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so adding or removing fields changes the computed one, and
 * older serialized copies then stop deserializing.
 */
public class ArmyDetail implements Serializable {

    private String nickname;
    //军团等级
    private int level;
    //军团ID
    private int armyId;
    private String avatar;
    //军团名称
    private String armyName;
    //军团公告
    private String notice;
    //军团口号
    private String slogan;
    //军团类型
    private int type;
    //军团介绍
    private String intro;
    //最大成员数量
    private int maxMembers;
    //军团积分
    private int score;
    //军团排名
    private int rank;
    private String leader;
    //军团封面
    private String cover;
    /**
     * The list passed to setMembers is kept by reference, not copied, so changes the caller makes
     * later are seen here.
     */
    private ArrayList<ArmyBrief> members;

    /**
     * memberCount is set on its own. It is not derived from members.size() nor checked against
     * maxMembers, so the three values can disagree.
     */
    private int memberCount;
    private int status;

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setMembers(ArrayList<ArmyBrief> members) {
        this.members = members;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSlogan(String slogan) {
        this.slogan = slogan;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setLeader(String leader) {
        this.leader = leader;
    }

    public void setArmyId(int armyId) {
        this.armyId = armyId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setArmyName(String armyName) {
        this.armyName = armyName;
    }

    public void setMaxMembers(int maxMembers) {
        this.maxMembers = maxMembers;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }
}
