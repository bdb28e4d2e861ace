/*
 * Parses a shop item from JSON, accepting alternative keys for the price and the VIP level, and
 * gives items value equality across all thirteen fields so they can be compared or used as keys in
 * hash-based collections. fromJson reads every key with optInt or optString, so a missing key
 * becomes 0 or an empty string rather than an error. equals and hashCode cover the same field set,
 * so equal items always have equal hash codes.
 */
package com.alsania.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopItem implements Serializable {
    private int adminPid;
    private String name;
    private String image;
    private int money;
    private String description;
    private int valid;
    private String unit;
    private int category;
    private int subCategory;
    private int vipLevel;
    private int ownNum;
    private String recentNum;
    private String previewImage;

    public ShopItem() {
    }

    /**
     * Null input returns null. Any other input returns a new item; if the text is not a JSON
     * object, the constructor throws before any setter runs and every field keeps its default.
     */
    public static ShopItem fromJson(String json) {
        ShopItem item = null;
        if (json != null) {
            item = new ShopItem();
            try {
                JSONObject obj = new JSONObject(json);
                item.setAdminPid(obj.optInt("admin_pid"));
                item.setName(obj.optString("name"));
                item.setImage(obj.optString("image"));
                // falls back to "spend" when "money" is absent
                if (obj.isNull("money")) {
                    // isNull is also true when money is present but set to JSON null; if neither
                    // key exists, optInt gives 0 and money becomes 0.
                    item.setMoney(obj.optInt("spend"));
                } else {
                    item.setMoney(obj.optInt("money"));
                }

                // The description comes from the key descr. A missing key gives an empty string
                // rather than null, so the null branches in equals matter only for items built
                // through setters.
                item.setDescription(obj.optString("descr"));
                item.setValid(obj.optInt("valid"));
                item.setUnit(obj.optString("unit"));
                item.setCategory(obj.optInt("category"));
                item.setSubCategory(obj.optInt("sub_category"));
                // falls back to "vip_allowed" when "vip_level" is absent
                if (obj.isNull("vip_level")) {
                    // Same rule as money: vip_allowed is read when vip_level is missing or JSON
                    // null, and 0 results when both are absent; for example {"vip_allowed":2}
                    // gives vipLevel 2.
                    item.setVipLevel(obj.optInt("vip_allowed"));
                } else {
                    item.setVipLevel(obj.optInt("vip_level"));
                }
                item.setOwnNum(obj.optInt("own_num"));
                // recent_num is kept as a string, so a numeric JSON value is stored in its text
                // form.
                item.setRecentNum(obj.optString("recent_num"));
                item.setPreviewImage(obj.optString("preview_image"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    public int getAdminPid() {
        return adminPid;
    }

    public void setAdminPid(int adminPid) {
        this.adminPid = adminPid;
    }

    public String getName() {
        return name;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setValid(int valid) {
        this.valid = valid;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getMoney() {
        return money;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setSubCategory(int subCategory) {
        this.subCategory = subCategory;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public boolean equals(Object obj) {
        // The identity, null and exact-class checks come first, so an instance of a subclass never
        // equals a ShopItem and the cast below cannot fail.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ShopItem other = (ShopItem) obj;
        // Ints are compared directly and strings through a null-safe pattern in which two nulls
        // count as equal; the first field that differs returns false.
        if (adminPid != other.adminPid)
            return false;
        if (category != other.category)
            return false;
        if (description == null) {
            if (other.description != null)
                return false;
        } else if (!description.equals(other.description))
            return false;
        if (image == null) {
            if (other.image != null)
                return false;
        } else if (!image.equals(other.image))
            return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
        if (ownNum != other.ownNum)
            return false;
        if (previewImage == null) {
            if (other.previewImage != null)
                return false;
        } else if (!previewImage.equals(other.previewImage))
            return false;
        if (recentNum == null) {
            if (other.recentNum != null)
                return false;
        } else if (!recentNum.equals(other.recentNum))
            return false;
        if (money != other.money)
            return false;
        if (subCategory != other.subCategory)
            return false;
        if (unit == null) {
            if (other.unit != null)
                return false;
        } else if (!unit.equals(other.unit))
            return false;
        if (valid != other.valid)
            return false;
        if (vipLevel != other.vipLevel)
            return false;
        return true;
    }

    public int getValid() {
        return valid;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public void setRecentNum(String recentNum) {
        this.recentNum = recentNum;
    }

    public String getUnit() {
        return unit;
    }

    public void setOwnNum(int ownNum) {
        this.ownNum = ownNum;
    }

    public void setPreviewImage(String previewImage) {
        this.previewImage = previewImage;
    }

    @Override
    public int hashCode() {
        // A 31-multiplier hash over the same thirteen fields as equals, with a null string
        // counting as 0. Overflow wraps silently: with every field zero or null, the result is 31
        // to the 13th power reduced modulo 2 to the 32nd.
        final int prime = 31;
        int result = 1;
        // Field order matters here: reordering these lines changes every hash value, although
        // equality stays the same.
        result = prime * result + adminPid;
        result = prime * result + category;
        result = prime * result + ((description == null) ? 0 : description.hashCode());
        result = prime * result + ((image == null) ? 0 : image.hashCode());
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ownNum;
        result = prime * result + ((previewImage == null) ? 0 : previewImage.hashCode());
        result = prime * result + ((recentNum == null) ? 0 : recentNum.hashCode());
        result = prime * result + money;
        result = prime * result + subCategory;
        result = prime * result + ((unit == null) ? 0 : unit.hashCode());
        result = prime * result + valid;
        result = prime * result + vipLevel;
        return result;
    }

    public int getCategory() {
        return category;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public int getOwnNum() {
        return ownNum;
    }

    public String getRecentNum() {
        return recentNum;
    }

    public String getPreviewImage() {
        return previewImage;
    }
}
