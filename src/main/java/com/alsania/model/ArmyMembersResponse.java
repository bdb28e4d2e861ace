/*
 * Parses a reply listing an army's members and its group details into a HashMap. parseMap forwards
 * the inherited json text to parseResponse. That method records the connection state, status code
 * and message, and reads the data object only on status 0. From the data object come a list of
 * ArmyMember objects under "memberList" and a TeamInfo under "teamperson". The team info is built
 * whenever the data object exists, whether or not any members were listed.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ArmyMember;
import com.alsania.show.model.TeamInfo;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArmyMembersResponse extends ResponseParser {
    public ArmyMembersResponse() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        // A null body returns null, not a map, so the result must be tested for null before keys
        // are looked up.
        return json != null ? parseResponse(json) : null;
    }

    public static HashMap<Object, Object> parseResponse(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // The exact text "fail" marks a connection failure; only "connect" set to 1 is stored.
        if (json.equals("fail")) {
            map.put("connect", 1);// 连接失败
        } else {
            map.put("connect", 0);// 连接成功
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
                if (status == null)
                    return null;
                // The status code comes in as text; a non-numeric value raises
                // NumberFormatException, which escapes because only JSONException is caught.
                int statusCode = Integer.parseInt(status.getString("statuscode"));
                String sMessage = status.getString("message");
                map.put(ApiEndpoints.statusCodeKey, statusCode);
                map.put(ApiEndpoints.messageKey, sMessage);
                if (statusCode == 0) {
                    JSONObject dataObject = jsonObject.optJSONObject(DATA_KEY);
                    if(dataObject != null) {
                        JSONArray memberArray = dataObject.optJSONArray("memberList");
                        // With no member array or an empty one, "memberList" is never put, so a
                        // lookup yields null instead of an empty list.
                        if(memberArray != null && memberArray.length() > 0) {
                            ArrayList<ArmyMember> members = new ArrayList<>();
                            for(int index = 0;index < memberArray.length(); index++) {
                                JSONObject member = memberArray.optJSONObject(index);
                                ArmyMember item = new ArmyMember();
                                item.setUid(member.optInt("uid"));
                                // The isSign value goes into the sign property; missing numeric
                                // fields read as 0 and missing strings as an empty string.
                                item.setSign(member.optInt("isSign"));
                                item.setGender(member.optInt("gender"));
                                item.setArmyRole(member.optInt("armyRole"));
                                item.setGrade(member.optString("grade"));
                                item.setAvatar(member.optString("avatar"));
                                item.setNickname(member.optString("nickName"));
                                item.setMemberLevel(member.optInt("memberLevel"));
                                item.setNormalImage(member.optString("normalImage"));
                                item.setTitleUrl(member.optString("titleUrl"));
                                // Every parsed member starts with admin set to false; nothing in
                                // this parse sets it true.
                                item.setAdmin(false);
                                members.add(item);
                            }
                            map.put("memberList", members);
                        }

                        TeamInfo teamInfo=new TeamInfo();
                        JSONObject info = dataObject.optJSONObject("custArmyGroupInfo");
                        teamInfo.setAnnouncement(info.optString("announcement"));
                        teamInfo.setLevel(info.optInt("level"));
                        teamInfo.setArmyIcon(info.optString("armyIcon"));
                        teamInfo.setBadge(info.optString("badge"));
                        teamInfo.setApplyNum(info.optInt("applyNum"));
                        teamInfo.setArmyRole(info.optInt("armyRole"));
                        teamInfo.setArmyName(info.optString("armyName"));
                        teamInfo.setCreateArmyUserName(info.optString("createArmyUserName"));
                        teamInfo.setContainPerson(info.optInt("containPerson"));
                        teamInfo.setTotalPerson(info.optInt("totalPerson"));
                        teamInfo.setTotalSignIn(info.optInt("totalSignIn"));
                        teamInfo.setArmyGroupId(info.optInt("armyGroupId"));
                        teamInfo.setUserStatus(info.optInt("userStatus"));
                        teamInfo.setIsApply(info.optInt("isApply"));
                        teamInfo.setSign(info.optInt("isSign"));
                        teamInfo.setShowBadge(info.optInt("showBadge"));
                        teamInfo.setArmyManagerTotalNum(info.optInt("armyManagerTotalNum"));
                        teamInfo.setArmyMemberTotalNum(info.optInt("armyMemberTotalNum"));
                        // armyRole, isApply and isSign stored here come from the group info
                        // object, not from any member entry.
                        map.put("teamperson",teamInfo);
                    }
                }
            } catch (JSONException e) {
                // A JSONException can come only from the outer text or the status object; the map
                // is then returned with just "connect" 0, since status entries are put after both
                // status strings are read.
                e.printStackTrace();
            }
        }
        return map;
    }
}
