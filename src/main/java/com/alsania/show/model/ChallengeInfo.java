/*
 * Mutable, Serializable record of one challenge: description, title, icon URL, level and four
 * counters (count, score, total, amount), set and read through plain accessors.
 */
package com.alsania.show.model;

import java.io.Serializable;

public class ChallengeInfo implements Serializable {
    private String description;
    /**
     * No accessor links or bounds the counters. Each int holds whatever was last set, starting at
     * 0, and score is never checked against total.
     */
    private int count;
    private int score;
    private int total;
    private String title;
    private int amount;
    private String iconUrl;
    private int level;

    public String getDescription() {
        return description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public int getLevel() {
        return level;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getScore() {
        return score;
    }

    public int getAmount() {
        return amount;
    }

    public int getTotal() {
        return total;
    }
}
