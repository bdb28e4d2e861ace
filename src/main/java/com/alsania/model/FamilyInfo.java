/*
 * Holds the profile of one family group decoded from JSON, together with its member list. parse
 * reads the scalar fields with opt methods, then builds the members through PersonInfo.parse. The
 * getters hand back the stored values unchanged, including the list object itself. Unlike most of
 * the other models here, the instance is created only after the text has parsed as JSON.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyInfo {
	private int familyId;// 家族id
	private int isFamilyMember;// 是否是家族成员
	private String familyName;// 家族名称
	private int memberCount;// 家族当前成员数量
	private int memberCountMax;// 家族最大成员数量
	private int familyClass;// 家族等级
	private String familyClassUrl;
	private String upgradeDesc;
	private int myClass;
	private int familyPopularity;// 家族人气值
	private String familyIntroduction;
	private int familyOwnerId;
	private String familyOwnerName;
	private String familyImageUrl;
	private String familyMedalImgUrl;
	private String familyNotice;
	/**
	 * The raw value of "family_create_date" as sent, with no unit conversion. It is 0 when the key
	 * is absent.
	 */
	private long createDate;
	private List<PersonInfo> persons;

	/**
	 * Returns null for null text, and also for text that is not a JSON object, since the instance
	 * is created only after the JSONObject constructor succeeds. For example, "abc" yields null,
	 * while "{}" yields an instance with zeroes, empty strings and null persons.
	 */
	public static FamilyInfo parse(String result) {
		FamilyInfo familyInfo = null;
		if (result != null) {
			try {
				JSONObject json_obj_result = new JSONObject(result);
				familyInfo = new FamilyInfo();
				// Every scalar key is optional: absent ints and longs become 0 and absent strings
				// become "", so none of these lines can throw.
				familyInfo.setFamilyId(json_obj_result.optInt("family_id"));
				familyInfo.setIsFamilyMember(json_obj_result.optInt("is_family_member"));
				familyInfo.setFamilyName(json_obj_result.optString("family_name"));
				familyInfo.setMemberCount(json_obj_result.optInt("member_count"));
				familyInfo.setMemberCountMax(json_obj_result.optInt("member_count_max"));
				familyInfo.setFamilyClass(json_obj_result.optInt("family_class"));
				familyInfo.setFamilyClassUrl(json_obj_result.optString("family_class_url"));
				familyInfo.setUpgradeDesc(json_obj_result.optString("upgrade_desc"));
				familyInfo.setMyClass(json_obj_result.optInt("my_class"));
				familyInfo.setFamilyPopularity(json_obj_result.optInt("family_popularity"));
				familyInfo.setFamilyIntroduction(json_obj_result.optString("family_introduction"));
				familyInfo.setFamilyOwnerId(json_obj_result.optInt("family_owner_id"));
				familyInfo.setFamilyOwnerName(json_obj_result.optString("family_owner_name"));
				familyInfo.setFamilyImageUrl(json_obj_result.optString("family_image_url"));
				familyInfo.setFamilyMedalImgUrl(json_obj_result.optString("family_medal_imgurl"));
				familyInfo.setFamilyNotice(json_obj_result.optString("family_notice"));
				familyInfo.setCreateDate(json_obj_result.optLong("family_create_date"));

				// getJSONArray throws JSONException when "persons" is missing or is not an array.
				// The catch below then returns the object with all scalar fields set and persons
				// left null.
				JSONArray json_arr_persons = json_obj_result.getJSONArray("persons");
				if (json_arr_persons != null) {
					List<PersonInfo> list = new ArrayList<PersonInfo>();
					int arrayLength = json_arr_persons.length();
					for (int i = 0; i < arrayLength; i++) {
						// A non-object element throws and ends the loop before setPersons runs, so
						// members parsed earlier are dropped. Null results from PersonInfo.parse
						// are skipped.
						PersonInfo r = PersonInfo.parse(json_arr_persons.getJSONObject(i).toString());
						if (r != null) {
							list.add(r);
						}
					}
					// An empty "persons" array still attaches an empty list, not null.
					familyInfo.setPersons(list);
				}
			} catch (JSONException e) {
				// Failures are printed and swallowed, so the caller gets either null or a partly
				// filled object, and no JSONException reaches it.
				e.printStackTrace();
			}
		}
		return familyInfo;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public void setCreateDate(long createDate) {
		this.createDate = createDate;
	}

	public void setPersons(List<PersonInfo> persons) {
		this.persons = persons;
	}

	public int getIsFamilyMember() {
		return isFamilyMember;
	}

	public void setIsFamilyMember(int isFamilyMember) {
		this.isFamilyMember = isFamilyMember;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public String getFamilyName() {
		return familyName;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public void setFamilyIntroduction(String familyIntroduction) {
		this.familyIntroduction = familyIntroduction;
	}

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCountMax(int memberCountMax) {
		this.memberCountMax = memberCountMax;
	}

	public void setFamilyOwnerName(String familyOwnerName) {
		this.familyOwnerName = familyOwnerName;
	}

	public int getMemberCountMax() {
		return memberCountMax;
	}

	public void setFamilyClass(int familyClass) {
		this.familyClass = familyClass;
	}

	public void setFamilyImageUrl(String familyImageUrl) {
		this.familyImageUrl = familyImageUrl;
	}

	public int getFamilyClass() {
		return familyClass;
	}

	public void setFamilyPopularity(int familyPopularity) {
		this.familyPopularity = familyPopularity;
	}

	public void setFamilyMedalImgUrl(String familyMedalImgUrl) {
		this.familyMedalImgUrl = familyMedalImgUrl;
	}

	public int getFamilyPopularity() {
		return familyPopularity;
	}

	public void setFamilyOwnerId(int familyOwnerId) {
		this.familyOwnerId = familyOwnerId;
	}

	public void setFamilyNotice(String familyNotice) {
		this.familyNotice = familyNotice;
	}

	public String getFamilyIntroduction() {
		return familyIntroduction;
	}

	public void setMyClass(int myClass) {
		this.myClass = myClass;
	}

	public void setFamilyClassUrl(String familyClassUrl) {
		this.familyClassUrl = familyClassUrl;
	}

	public int getFamilyOwnerId() {
		return familyOwnerId;
	}

	public void setUpgradeDesc(String upgradeDesc) {
		this.upgradeDesc = upgradeDesc;
	}

	public String getFamilyOwnerName() {
		return familyOwnerName;
	}

	public String getFamilyImageUrl() {
		return familyImageUrl;
	}

	public String getFamilyMedalImgUrl() {
		return familyMedalImgUrl;
	}

	public String getFamilyNotice() {
		return familyNotice;
	}

	/**
	 * Returns the stored list itself, or null when the JSON had no usable "persons" array.
	 */
	public List<PersonInfo> getPersons() {
		return persons;
	}

	public long getCreateDate() {
		return createDate;
	}

	public int getMyClass() {
		return myClass;
	}

	public String getFamilyClassUrl() {
		return familyClassUrl;
	}

	public String getUpgradeDesc() {
		return upgradeDesc;
	}

}
