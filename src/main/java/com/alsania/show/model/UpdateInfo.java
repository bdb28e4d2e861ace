package com.alsania.show.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateInfo {
    public int version;
    public String url;
    public int miniLevel;
    public int code;
    public String levelName;
    public String luaName;

    /**
     * Reads the array under the given key. A missing key or a non-array value yields an empty
     * list, never null.
     */
    public static ArrayList<UpdateInfo> parseList(JSONObject jsonObject, String field) {
        ArrayList<UpdateInfo> models = new ArrayList<>();
        JSONArray _jsonArray = jsonObject.optJSONArray(field);
        if (_jsonArray != null && _jsonArray.length() > 0) {
            for (int i = 0; i < _jsonArray.length(); i++) {
                UpdateInfo model = new UpdateInfo();
                JSONObject jsonObject1 = _jsonArray.optJSONObject(i);
                // Absent keys fall back to 0 for ints and an empty string for strings, so a
                // partial entry still produces a model.
                model.setCode(jsonObject1.optInt("code"));
                model.setVersion(jsonObject1.optInt("version"));
                model.setUrl(jsonObject1.optString("url"));
                model.setMiniLevel(jsonObject1.optInt("miniLevel"));
                model.setLevelName(jsonObject1.optString("levelName"));
                model.setLuaName(jsonObject1.optString("luaName"));
                models.add(model);
            }
        }
        return models;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setMiniLevel(int miniLevel) {
        this.miniLevel = miniLevel;
    }

    public void setLuaName(String luaName) {
        this.luaName = luaName;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }
}
