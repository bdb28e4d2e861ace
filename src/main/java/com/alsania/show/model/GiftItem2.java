/*
 * Models a gift or stamp entry and builds lists of them from a JSON object. parseStamps reads the
 * stamps array and fills stampId, leaving giftId null. parseGifts reads the gifts array and fills
 * giftId, leaving stampId null, so whichever id is set tells which parser made the item. Price is
 * kept as the raw string from the JSON.
 */
package com.alsania.show.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftItem2 implements Serializable {
    private String price;
    private String name;
    private String note;
    private String picUrl;
    private String giftId;
    private String stampId;
    private int giftNum;
    /**
     * Neither parser sets count; it starts at 0 and changes only through setCount.
     */
    private int count = 0;

    /**
     * Returns an empty list when stamps is missing, not an array, or empty; missing keys in an
     * element become an empty string or 0.
     */
    public static ArrayList<GiftItem2> parseStamps(String type, JSONObject jsonObject) {
        ArrayList<GiftItem2> models = new ArrayList<GiftItem2>();
        JSONArray array = jsonObject.optJSONArray("stamps");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                GiftItem2 model = new GiftItem2();
                JSONObject obj = array.optJSONObject(i);
                model.setNote(obj.optString("note"));
                model.setStampId(obj.optString("stampid"));
                model.setPrice(obj.optString("price"));
                model.setName(obj.optString("name"));
                model.setPicUrl(obj.optString("pic_url"));
                model.setGiftNum(obj.optInt("gift_num"));
                models.add(model);
            }
        }
        return models;
    }

    /**
     * type must not be null, since equals is called on it once for every element.
     */
    public static ArrayList<GiftItem2> parseGifts(String type, JSONObject jsonObject) {
        ArrayList<GiftItem2> models = new ArrayList<GiftItem2>();
        JSONArray array = jsonObject.optJSONArray("gifts");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                GiftItem2 model = new GiftItem2();
                JSONObject obj = array.optJSONObject(i);

                // Only the exact type "幸运" keeps each gift's note from the JSON. For any other
                // type, note is set to an empty string rather than left null, so getNote never
                // returns null for items built here.
                if (type.equals("幸运")) {
                    model.setNote(obj.optString("note"));
                } else {
                    model.setNote("");
                }

                model.setGiftId(obj.optString("giftid"));
                model.setPrice(obj.optString("price"));
                model.setName(obj.optString("name"));
                model.setPicUrl(obj.optString("pic_url"));
                model.setGiftNum(obj.optInt("gift_num"));
                models.add(model);
            }
        }
        return models;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getNote() {
        return note;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getGiftNum() {
        return giftNum;
    }

    public void setStampId(String stampId) {
        this.stampId = stampId;
    }

    public int getCount() {
        return count;
    }

    public void setGiftId(String giftId) {
        this.giftId = giftId;
    }

    public String getStampId() {
        return stampId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getGiftId() {
        return giftId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }
}
