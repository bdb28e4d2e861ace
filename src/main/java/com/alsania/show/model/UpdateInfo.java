/*
 * Parses an array of update entries, under a key the caller names, out of a JSON object into
 * records with version, URL, miniLevel, code, levelName and luaName. The fields are public and
 * also have setters, which parseList uses to fill them.
 */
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
     * field picks which key of jsonObject holds the array, so one parser serves several lists. An
     * absent, non-array or empty value gives an empty list, and absent keys inside an element give
     * 0 or an empty string.
     */
    public static ArrayList<UpdateInfo> parseList(JSONObject jsonObject, String field) {
        ArrayList<UpdateInfo> models = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(field);
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                UpdateInfo model = new UpdateInfo();
                JSONObject obj = array.optJSONObject(i);
                model.setCode(obj.optInt("code"));
                model.setVersion(obj.optInt("version"));
                model.setUrl(obj.optString("url"));
                model.setMiniLevel(obj.optInt("miniLevel"));
                model.setLevelName(obj.optString("levelName"));
                model.setLuaName(obj.optString("luaName"));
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
