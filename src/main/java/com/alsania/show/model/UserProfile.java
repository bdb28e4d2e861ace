/*
 * Mutable, Serializable profile of one user: social counts (fans, follow, visits), balances and
 * progress (score, diamonds, coins, experience, wealth, rank, level, vip), and personal details.
 * It only stores the values passed to setters and returns them through getters; nothing is parsed,
 * computed or checked here.
 */
package com.alsania.show.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the default one is computed from the class shape; adding,
 * removing or retyping a field makes previously serialized profiles fail to deserialize.
 */
public class UserProfile implements Serializable {
    /**
     * All int fields start at 0 and all String fields at null until their setters run, so a
     * profile that was never filled reads as zeroes and nulls.
     */
    private int fans;
    private int follow;
    private int score;
    private int diamonds;
    private int coins;
    private int visits;
    private int experience;
    private int wealth;
    /**
     * rank, level, vip, experience and wealth are independent values; nothing raises level from
     * experience or ties vip to wealth.
     */
    private int rank;
    private int level;
    private int vip;
    /**
     * age is stored separately from birthday and is not computed from it, so the two can disagree.
     */
    private int age;
    /**
     * gender is an int code; this class maps it to no meanings.
     */
    private int gender;
    private String avatar;
    private String name;
    private String city;
    private String badge;
    private String hobby;
    private String signature;
    /**
     * birthday is kept as a plain string, with no date parsing or format check.
     */
    private String birthday;
    private String job;
    private String school;
    private String intro;
    private String tag;

    public int getVip() {
        return vip;
    }

    public void setVip(int vip) {
        this.vip = vip;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public String getBadge() {
        return badge;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getRank() {
        return rank;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }


    public int getGender() {
        return gender;
    }

    public void setCity(String city) {
        this.city = city;
    }


    public void setAge(int age) {
        this.age = age;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }

    public String getCity() {
        return city;
    }

    public void setFollow(int follow) {
        this.follow = follow;
    }


    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSignature() {
        return signature;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getHobby() {
        return hobby;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getAge() {
        return age;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getSchool() {
        return school;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getFans() {
        return fans;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public int getFollow() {
        return follow;
    }

    public void setWealth(int wealth) {
        this.wealth = wealth;
    }

    public int getVisits() {
        return visits;
    }

    public int getScore() {
        return score;
    }

    public int getCoins() {
        return coins;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public String getTag() {
        return tag;
    }

    public int getWealth() {
        return wealth;

    }
}
