/*
 * Turns an army-group info response into a HashMap of a connect flag, status code, message and, on
 * success, typed lists and a team record. parseMap hands the inherited json text to parseArmyInfo,
 * which can also be called directly with any response string. parseArmyInfo sets connect, reads
 * the status object, and only when statuscode is 0 walks the data object: masslist into
 * ArmyMassInfo, contributionlist into ArmyContributionParser, memberList into ArmyMember, and
 * armyGroupInfo into TeamInfo.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ArmyMember;
import com.alsania.show.model.ArmyContributionParser;
import com.alsania.show.model.ArmyMassInfo;
import com.alsania.show.model.TeamInfo;

public class ArmyInfoRequest extends ResponseParser {
    public ArmyInfoRequest() {
        super(2);
    }

    @Override
    protected HashMap<Object, Object> parseMap() {
        // The null check is needed because parseArmyInfo calls json.equals without a guard, so a
        // null json would throw there; here it yields null instead.
        if (json != null) {
            return parseArmyInfo(json);
        }
        return null;
    }

    /**
     * Missing or empty arrays add no key, so callers must treat an absent masslist,
     * contributionlist or memberList as empty rather than expect an empty list.
     */
    public static HashMap<Object, Object> parseArmyInfo(String json) {
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        // "fail" marks a request that got no response; "connect" is 1 then, else 0
        if (json.equals("fail")) {
            map.put("connect", 1);
        } else {
            // Set before parsing, so even a response that fails to parse still reports connect as
            // 0; for example a body of "{}" gives a map holding only connect=0 once getJSONObject
            // throws for the missing status.
            map.put("connect", 0);
            try {
                JSONObject result = new JSONObject(json);
                JSONObject status = result.getJSONObject(STATUS_KEY);
                if(status == null) {
                    map = null;
                } else {
                    // The status code arrives as a string and goes through Integer.parseInt; a
                    // non-numeric code throws NumberFormatException, which the JSONException catch
                    // below does not handle.
                    int statuscode = Integer.parseInt(status.getString("statuscode"));
                    String message = status.getString("message");

                    // Status code and message go into the map before the success test, so a
                    // nonzero code still gives callers the server message, just with no data keys.
                    map.put(ApiEndpoints.statusCodeKey, statuscode);
                    map.put(ApiEndpoints.messageKey, message);
                    if (statuscode == 0) {
                        // optJSONObject returns null for a missing data object, leaving the map
                        // with only connect, status code and message.
                        JSONObject data = result.optJSONObject(DATA_KEY);
                        if (data != null) {
                            JSONArray array = data.optJSONArray("masslist");

                            if (array != null && array.length() > 0) {
                                List<ArmyMassInfo> lmasslist = new ArrayList<ArmyMassInfo>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonobject = array.optJSONObject(i);
                                    ArmyMassInfo item = new ArmyMassInfo();
                                    item.setAvatar(jsonobject.optString("avatar"));
                                    // optString, optInt and optLong give an empty string or 0 for
                                    // a missing key, so absent fields inside an entry do not throw
                                    // in these loops.
                                    item.setMassDate(jsonobject.optLong("massDate"));
                                    item.setNickName(jsonobject.optString("nickName"));
                                    item.setRoomId(jsonobject.optInt("roomId"));

                                    lmasslist.add(item);
                                }
                                map.put("masslist", lmasslist);
                            }

                            // The array variable is reused for each list in turn, while each block
                            // builds a fresh list, so the three results never share entries.
                            array = data.optJSONArray("contributionlist");

                            if (array != null && array.length() > 0) {
                                List<ArmyContributionParser> lcontribution = new ArrayList<ArmyContributionParser>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonobject = array.optJSONObject(i);
                                    ArmyContributionParser item = new ArmyContributionParser();

                                    item.setUid(jsonobject.optInt("uid"));
                                    item.setRank(jsonobject.optInt("rank"));
                                    item.setTotalContribution(jsonobject.optInt("toltalContribution"));
                                    item.setAvatar(jsonobject.optString("avatar"));
                                    item.setNormalImage(jsonobject.optString("normalImage"));
                                    item.setNickname(jsonobject.optString("nickName"));

                                    lcontribution.add(item);
                                }
                                map.put("contributionlist", lcontribution);
                            }

                            array = data.optJSONArray("memberList");

                            if (array != null && array.length() > 0) {
                                List<ArmyMember> lmemberlist = new ArrayList<ArmyMember>();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonobject = array.optJSONObject(i);
                                    ArmyMember item = new ArmyMember();

                                    item.setUid(jsonobject.optInt("uid"));
                                    item.setArmyRole(jsonobject.optInt("armyRole"));
                                    item.setGrade(jsonobject.optString("grade"));
                                    item.setAvatar(jsonobject.optString("avatar"));
                                    item.setNickname(jsonobject.optString("nickName"));
                                    item.setMemberLevel(jsonobject.optInt("memberLevel"));
                                    item.setNormalImage(jsonobject.optString("normalImage"));
                                    // Here the same total key that contributionlist reads with
                                    // optInt is kept as a string.
                                    item.setTotalContribution(jsonobject.optString("toltalContribution"));

                                    lmemberlist.add(item);
                                }
                                map.put("memberList", lmemberlist);
                            }

                            // A TeamInfo is created before the presence check but is stored under
                            // teamperson only when armyGroupInfo exists.
                            TeamInfo teaminfo = new TeamInfo();
                            JSONObject jsonobject = data.optJSONObject("armyGroupInfo");
                            if (jsonobject != null) {

                            teaminfo.setAnnouncement(jsonobject.optString("announcement"));
                            teaminfo.setLevel(jsonobject.optInt("level"));
                            teaminfo.setArmyIcon(jsonobject.optString("armyIcon"));
                            teaminfo.setBadge(jsonobject.optString("badge"));
                            teaminfo.setApplyNum(jsonobject.optInt("applyNum"));
                            teaminfo.setArmyRole(jsonobject.optInt("armyRole"));
                            teaminfo.setArmyName(jsonobject.optString("armyName"));
                            teaminfo.setCreateArmyUserName(jsonobject.optString("createArmyUserName"));
                            teaminfo.setShowArmyGroupId(jsonobject.optInt("showArmyGroupId"));
                            teaminfo.setContainPerson(jsonobject.optInt("containPerson"));
                            teaminfo.setTotalPerson(jsonobject.optInt("totalPerson"));
                            teaminfo.setTotalSignIn(jsonobject.optInt("totalSignIn"));
                            teaminfo.setArmyGroupId(jsonobject.optInt("armyGroupId"));
                            teaminfo.setUserStatus(jsonobject.optInt("userStatus"));
                            teaminfo.setSign(jsonobject.optInt("isSign"));
                            teaminfo.setIsApply(jsonobject.optInt("isApply"));
                            teaminfo.setShowBadge(jsonobject.optInt("showBadge"));
                            teaminfo.setArmyManagerTotalNum(jsonobject.optInt("armyManagerTotalNum"));
                            teaminfo.setArmyMemberTotalNum(jsonobject.optInt("armyMemberTotalNum"));

                            map.put("teamperson", teaminfo);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // On a JSONException the map keeps whatever was put before the failure, such as
                // connect and the status entries, and is still returned.
                e.printStackTrace();
            }
        }
        return map;
    }
}
