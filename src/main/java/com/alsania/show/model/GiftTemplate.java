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
     * Parses the "gifttpls" array, and a missing or non-array value returns an empty list. The id
     * comes from "gifttpl_id". Absent keys read as 0 or an empty string.
     */
    public static ArrayList<GiftTemplate> parseGiftTemplates(JSONObject jsonObject) {
        ArrayList<GiftTemplate> models = new ArrayList<GiftTemplate>();
        JSONArray _jsonArray = jsonObject.optJSONArray("gifttpls");
        if (_jsonArray != null && _jsonArray.length() > 0) {
            for (int i = 0; i < _jsonArray.length(); i++) {
                GiftTemplate model = new GiftTemplate();
                JSONObject jsonObject1 = _jsonArray.optJSONObject(i);
                model.count = jsonObject1.optInt("count");
                model.templateId = jsonObject1.optInt("gifttpl_id");
                model.note = jsonObject1.optString("note");
                model.icon = jsonObject1.optString("icon");
                models.add(model);
            }
        }
        return models;
    }
}
