/*
 * Mutable holder for one activity's description, count, quota, rank, title, icon, price and a list
 * of name/value items, set and read through plain accessors, with no parsing or checks of its own.
 */
package com.alsania.show.model;

import java.util.ArrayList;

public class ActivityInfo {
    private String description;
    private int count;
    private int quota;
    private int rank;
    private String title;
    private String icon;
    private int price;
    /**
     * setItems keeps the caller's list itself rather than a copy, so later edits to that list show
     * through getItems; the field stays null until set.
     */
    private ArrayList<NameValue> items;

    public String getDescription() {
        return description;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setItems(ArrayList<NameValue> items) {
        this.items = items;
    }

    public ArrayList<NameValue> getItems() {
        return items;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setQuota(int quota) {
        this.quota = quota;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getPrice() {
        return price;
    }

    public int getQuota() {
        return quota;
    }

    public int getRank() {
        return rank;
    }
}
