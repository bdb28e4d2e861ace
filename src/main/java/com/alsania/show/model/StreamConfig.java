/*
 * Parses a JSON string into a configuration holding live status flags, a server address (IP, port
 * and domain) and three resource URLs for gifts, stamps and chests. parse returns either null or
 * an object with every field filled, using 0 or an empty string for keys that are missing.
 */
package com.alsania.show.model;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamConfig {
    private String shallServDomain;
    private int liveStatus;
    private int appLiveStatus;
    private String shallServIp;
    private int shallServPort;
    private String giftRsUrl;
    private String chestRsUrl;
    private String stampRsUrl;

    /**
     * Null input returns null. For unparseable text, the JSONObject constructor throws before
     * model is assigned, so null is returned then too. Once parsing succeeds the opt calls cannot
     * throw, so a partly filled object is never returned.
     */
    public static StreamConfig parse(String jsonStr){
        StreamConfig model = null;
        if(jsonStr != null){
            try {
                JSONObject jsonObject = new JSONObject(jsonStr);
                model = new StreamConfig();
                model.setLiveStatus(jsonObject.optInt("live_status"));
                model.setAppLiveStatus(jsonObject.optInt("app_live_status"));
                model.setShallServIp(jsonObject.optString("shall_serv_ip"));
                // A missing or non-numeric port reads as 0.
                model.setShallServPort(jsonObject.optInt("shall_serv_port"));
                model.setShallServDomain(jsonObject.optString("shall_serv_domain"));
                model.setGiftRsUrl(jsonObject.optString("gift_rs_url"));
                model.setStampRsUrl(jsonObject.optString("stamp_rs_url"));
                model.setChestRsUrl(jsonObject.optString("chest_rs_url"));
            } catch (JSONException e) {
                // Parse errors are only printed, so callers must check for a null result.
                e.printStackTrace();
            }
        }
        return model;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setAppLiveStatus(int appLiveStatus) {
        this.appLiveStatus = appLiveStatus;
    }

    public String getShallServIp() {
        return shallServIp;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }

    public void setShallServIp(String shallServIp) {
        this.shallServIp = shallServIp;
    }

    public int getShallServPort() {
        return shallServPort;
    }

    public void setShallServPort(int shallServPort) {
        this.shallServPort = shallServPort;
    }

    public void setShallServDomain(String shallServDomain) {
        this.shallServDomain = shallServDomain;
    }

    public String getGiftRsUrl() {
        return giftRsUrl;
    }

    public void setGiftRsUrl(String giftRsUrl) {
        this.giftRsUrl = giftRsUrl;
    }

    public String getStampRsUrl() {
        return stampRsUrl;
    }

    public void setStampRsUrl(String stampRsUrl) {
        this.stampRsUrl = stampRsUrl;
    }

    public String getChestRsUrl() {
        return chestRsUrl;
    }

    public void setChestRsUrl(String chestRsUrl) {
        this.chestRsUrl = chestRsUrl;
    }
}
