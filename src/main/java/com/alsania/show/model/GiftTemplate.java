/*
 * Parses the gifttpls array of a JSON object into gift template records with public fields: count,
 * note, a template id read from gifttpl_id, and icon.
 */
package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftTemplate {
    public int count;
    public String note;
    public int templateId;
    public String icon;

    /**
     * Gives an empty list when gifttpls is absent or empty; absent keys in an element become 0 or
     * an empty string.
     */
    public static ArrayList<GiftTemplate> parseGiftTemplates(JSONObject jsonObject) {
        ArrayList<GiftTemplate> models = new ArrayList<GiftTemplate>();
        JSONArray array = jsonObject.optJSONArray("gifttpls");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                GiftTemplate model = new GiftTemplate();
                JSONObject obj = array.optJSONObject(i);
                model.count = obj.optInt("count");
                model.templateId = obj.optInt("gifttpl_id");
                model.note = obj.optString("note");
                model.icon = obj.optString("icon");
                models.add(model);
            }
        }
        return models;
    }
}
