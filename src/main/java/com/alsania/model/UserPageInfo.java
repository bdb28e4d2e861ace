/*
 * Holds one user's profile page, built from a JSON reply by the static parse method. It extends
 * RoomInfo, so the same object also carries a room id, name, cover and online count, which parse
 * fills from the user's uid, nickname, avatar and gender. parse reads keys in a fixed order and
 * mixes optional reads (opt calls, isNull checks) with required ones (getString, getJSONArray), so
 * the first missing required key ends parsing but keeps every field already set. Photo, medal and
 * media lists come from the fromJson factories of AlbumPhoto, Medal and MediaInfo, while gift,
 * medal and level detail blocks are kept as raw JSON text. The rest is plain accessors, plus
 * equals, hashCode and toString over part of the fields.
 */
package com.alsania.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息模型
 */
public class UserPageInfo extends RoomInfo implements Serializable {

	private String bigAvatar;
	/**
	 * Built by parse from a Unix time in seconds; stays null when parsing stops before the
	 * birthday key.
	 */
	private Date birthday;
	private String intro;
	private int activityId;
	private String refereeShowid;//推荐人showid
	private int beautyValue;
	private int wealthValue;
	private int affinityValue;
	private int followings;
	private int followers;
	private int giftNum;
	private int praiseNum;
	private int photoNum;
	/**
	 * Holds only the photos that AlbumPhoto.fromJson could build, so its size need not match
	 * photoNum.
	 */
	private List<AlbumPhoto> album;
	private int mediaNum;
	private List<MediaInfo> medias;
	private String interest;
	private String occupation;
	private String affectivestatus;
	private String location;
	private String locationFullStr;//全部地址
	private String oftenHauntedPlaces;//常出没的地方
	private String education;
	private String measurements;
	private int height;
	private int weight;
	private String bloodtype;
	private String company;
	private String salary;
	private String school;
	private String mobile;
	private String tags;
	private int relation;
	private int grade;
	private int money;
	private String email;
	private String gradeImage;
	private String creditImage;
	/**
	 * Stays null when the reply has no rcv_medals; an empty array gives an empty list instead.
	 */
	private List<Medal> medals;
	private int isRedPerson;//是否是红人
	private int approve;
	private int maxVideo;//最大视频权限(节目)
	private int maxVoice;//最大视频权限(语音)
	private String isVStr;//认证标签
	private String notVStr;//未认证标签
	private int dancerTrend;//舞池权重
	private int dancerLevel;//舞池等级
	private int isAnchor;
	private int anchorStatus;
	private int roomid;
	private String mediaUrl;//android节目源地址
	private String memberNum;
	private String roomNotice;
	private String maxNum;
	private int online;
	private String anchorLevel;
	private String msg;
	private int category;

	private int familyId;//家族id
	private String familyIcon;//家族图标
	private String familyPosition;//家族职位
	private int visitorNum;//主播累计到访人数
	/**
	 * Raw JSON array text copied from gift_list, not a parsed list; readers must parse it again.
	 */
	private String giftList;

	/**
	 * These three hold the JSON text of the beauty_info, affinity_info and wealth_info objects, or
	 * null when the key is missing or is not an object.
	 */
	private String beautyInfo;
	private String affinityInfo;
	private String wealthInfo;
	private String nickname;
	private String avatar;
	private String signature;
	private int gender;
	private int credit;
	private int userLevel;
	private String remark;

	private String province;
	/**
	 * Null rather than empty when the reply has no small_medals or an empty array.
	 */
	private List<String> smallMedals;
	private int age;
	/**
	 * Has no setter; only parse fills it, from the showid key, and a missing key gives an empty
	 * string.
	 */
	private String showselfId;

	// The card's achievement rows and army, from the user room info reply (request 20016)
	private String myInfo;
	/**
	 * parse reads none of these fields; they get values only through their setters.
	 */
	private String medalInfo;
	private String userInfo;
	private int armyId;
	private String armyName;
	private int armyLevel;
	private String armyBadge;

	/**
	 * Returns null only when json is null; any other input, even malformed JSON, gives a new
	 * object, so callers cannot use null to spot a bad reply. A missing or JSON-null optional key
	 * leaves 0 or an empty string from optInt and optString. A missing required key throws
	 * JSONException, which is caught at the end, so every later field keeps its default. A
	 * non-numeric value passed to Integer.parseInt or Long.parseLong throws NumberFormatException
	 * out of parse, except for wealthvalue. Example: a reply without education keeps all fields
	 * through approve and leaves height, the counts, album, medals and media unset.
	 */
	public static UserPageInfo parse(String json) {
		UserPageInfo rInfo = null;
		if (json != null) {
			rInfo = new UserPageInfo();
			try {
				JSONObject jsonObject = new JSONObject(json);
				// getString also returns the text of a JSON number, so uid may arrive as 123 or
				// "123". The uid is stored as RoomInfo's room id, not in roomid. A missing uid
				// throws before anything else is set, and the caller then receives an object
				// holding only defaults.
				rInfo.setRoomId(Integer.parseInt(jsonObject.getString("uid")));
				// isNull is true both for a missing key and for JSON null, so in either case
				// refereeShowid stays null instead of becoming the text "null".
				if (!jsonObject.isNull("referee_showid")) {
					rInfo.setRefereeShowid(jsonObject.getString("referee_showid"));
				}
				rInfo.showselfId = jsonObject.optString("showid");
				// Every read from here to visitor_num is optional and cannot throw, so these
				// values survive even when a required key further down is missing.
				rInfo.setCategory(jsonObject.optInt("category"));
				rInfo.setIsAnchor(jsonObject.optInt("is_anchor"));
				rInfo.setAnchorStatus(jsonObject.optInt("anchor_status"));
				rInfo.setRoomid(jsonObject.optInt("roomid"));
				rInfo.setMediaUrl(jsonObject.optString("media_url_android"));
				rInfo.setMemberNum(jsonObject.optString("member_num"));
				rInfo.setRoomNotice(jsonObject.optString("notice"));
				rInfo.setMaxNum(jsonObject.optString("max_num"));
				rInfo.setOnline(jsonObject.optInt("online"));
				rInfo.setAnchorLevel(jsonObject.optString("anchor_level"));
				rInfo.setMsg(jsonObject.optString("msg"));
				rInfo.setFamilyId(jsonObject.optInt("family_id"));
				rInfo.setFamilyIcon(jsonObject.optString("family_icon"));
				rInfo.setFamilyPosition(jsonObject.optString("family_position"));
				rInfo.setVisitorNum(jsonObject.optInt("visitor_num"));

				// These four keys are required, so a missing one stops parsing here. Nickname and
				// avatar go both into RoomInfo's room name and cover and into this class's own
				// fields, which the card header and the profile screen read.
				rInfo.setRoomName(jsonObject.getString("nickname"));
				rInfo.setRoomCover(jsonObject.getString("avatar"));
				rInfo.setNickname(rInfo.getRoomName());
				rInfo.setAvatar(rInfo.getRoomCover());
				// email and big_avatar are required; a missing key stops parsing here, after the
				// nickname and avatar have been stored.
				rInfo.setEmail(jsonObject.getString("email"));
				rInfo.setBigAvatar(jsonObject.getString("big_avatar"));

				// Gender is parsed once, stored as RoomInfo's online count and then copied into
				// gender, so a reply with "1" leaves both at 1.
				rInfo.setOnlineCount(Integer.parseInt(jsonObject.getString("gender")));
				rInfo.setGender(rInfo.getOnlineCount());
				// intro and interest are required strings and are stored exactly as sent.
				rInfo.setIntro(jsonObject.getString("intro"));
				rInfo.setInterest(jsonObject.getString("interest"));

				// The reply gives seconds since the epoch, and Date wants milliseconds. The
				// product is computed in long, so 1000000000 seconds becomes 1000000000000 ms
				// without int overflow. An empty or non-numeric birthday throws
				// NumberFormatException out of parse.
				String bday = jsonObject.getString("birthday");
				long birthdate = Long.parseLong(bday);
				rInfo.setBirthday(new Date(birthdate * 1000));

				// These keys are optional, but they are read only after every required key above
				// it is present, so a reply that stops early leaves them at 0.
				rInfo.setMaxVideo(jsonObject.optInt("max_video"));
				rInfo.setDancerTrend(jsonObject.optInt("dancer_trend"));
				rInfo.setDancerLevel(jsonObject.optInt("dancer_level"));

				// occupation, affectivestatus, location and location_full_str are required;
				// oftenhauntedplaces below is optional and stays null when missing.
				rInfo.setOccupation(jsonObject.getString("occupation"));
				rInfo.setAffectivestatus(jsonObject.getString("affectivestatus"));
				rInfo.setLocation(jsonObject.getString("location"));
				rInfo.setLocationFullStr(jsonObject.getString("location_full_str"));
				if (!jsonObject.isNull("oftenhauntedplaces")) {
					rInfo.setOftenHauntedPlaces(jsonObject.getString("oftenhauntedplaces"));
				}
				// approve is set only when the key is present, not JSON null and not empty, so ""
				// leaves 0 and "1" gives 1. Any other non-numeric text throws
				// NumberFormatException.
				if (!jsonObject.isNull("approve")){
					if (!TextUtils.isEmpty(jsonObject.getString("approve"))){
						rInfo.setApprove(Integer.parseInt(jsonObject.getString("approve")));
					}
				}

				// Required keys: height and weight must be integer text such as "170", and a
				// decimal such as "170.5" throws NumberFormatException.
				rInfo.setEducation(jsonObject.getString("education"));
				rInfo.setMeasurements(jsonObject.getString("measurements"));
				rInfo.setHeight(Integer.parseInt(jsonObject.getString("height")));
				rInfo.setWeight(Integer.parseInt(jsonObject.getString("weight")));
				rInfo.setTags(jsonObject.getString("tags"));
				rInfo.setBloodtype(jsonObject.getString("bloodtype"));
				rInfo.setCompany(jsonObject.getString("company"));
				rInfo.setSalary(jsonObject.getString("salary"));
				// The school field comes from the graduateschool key, not a key named school.
				rInfo.setSchool(jsonObject.getString("graduateschool"));
				rInfo.setMobile(jsonObject.getString("mobile"));

				// relation, grade and money are required integer values and are parsed like
				// height.
				rInfo.setRelation(Integer.parseInt(jsonObject.getString("relation")));
				rInfo.setGrade(Integer.parseInt(jsonObject.getString("grade")));
				rInfo.setMoney(Integer.parseInt(jsonObject.getString("money")));

				rInfo.setBeautyValue(Integer.parseInt(jsonObject.getString("beautyvalue")));
				// Only wealthvalue has a fallback: text such as "" or "n/a" is caught and gives 0.
				// A missing wealthvalue key still throws JSONException, which this inner catch
				// does not handle, so it ends parsing.
				int wealth = 0;
				try {
					wealth = Integer.parseInt(jsonObject.getString("wealthvalue"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				rInfo.setWealthValue(wealth);
				// Unlike wealthvalue, a non-numeric affinityvalue, followings, followers or
				// giftnum throws NumberFormatException out of parse.
				rInfo.setAffinityValue(Integer.parseInt(jsonObject.getString("affinityvalue")));
				rInfo.setFollowings(Integer.parseInt(jsonObject.getString("followings")));
				rInfo.setFollowers(Integer.parseInt(jsonObject.getString("followers")));
				rInfo.setGiftNum(Integer.parseInt(jsonObject.getString("giftnum")));
				// Optional labels; a missing key gives an empty string, not null.
				rInfo.setIsVStr(jsonObject.optString("is_v_str"));
				rInfo.setNotVStr(jsonObject.optString("not_v_str"));
				// isRedPerson is filled from the role key through getInt, which accepts a JSON
				// number or numeric text and throws when the key is missing.
				rInfo.setIsRedPerson(jsonObject.getInt("role"));
				// praisenum is optional and stays 0 when missing or JSON null, but photonum below
				// is required.
				if (!jsonObject.isNull("praisenum")) {
					rInfo.setPraiseNum(Integer.parseInt(jsonObject.getString("praisenum")));
				}
				// medianum is read with optInt and is not tied to the size of the media list built
				// further down.
				rInfo.setPhotoNum(Integer.parseInt(jsonObject.getString("photonum")));
				rInfo.setMediaNum(jsonObject.optInt("medianum"));
				// The aid key is required and becomes activityId.
				int aid = Integer.parseInt(jsonObject.getString("aid"));
				rInfo.setActivityId(aid);
				// Both image keys are optional; missing or JSON-null values leave the fields null.
				if (!jsonObject.isNull("grade_image")) {
					rInfo.setGradeImage(jsonObject.getString("grade_image"));
				}
				if (!jsonObject.isNull("credit_image")) {
					rInfo.setCreditImage(jsonObject.getString("credit_image"));
				}

				// optJSONArray returns null when the key is missing or holds something other than
				// an array, and giftList then stays null. Otherwise the array is stored back as
				// JSON text.
				JSONArray giftsArray = jsonObject.optJSONArray("gift_list");
				if(giftsArray != null){
					rInfo.setGiftList(giftsArray.toString());
				}

				// The length check leaves smallMedals null for an empty array, so readers see null
				// for both "no key" and "no medals".
				JSONArray smallMedalsArr = jsonObject.optJSONArray("small_medals");
				if(smallMedalsArr != null && smallMedalsArr.length() > 0){
					List<String> list = new ArrayList<>();
					for(int i=0; i<smallMedalsArr.length(); i++){
						list.add(smallMedalsArr.optString(i));
					}
					rInfo.setSmallMedals(list);
				}

				// Each detail block is kept as the JSON text of its object; a missing key or a
				// non-object value leaves the field null.
				JSONObject beautyInfo = jsonObject.optJSONObject("beauty_info");
				if (beautyInfo != null) {
					rInfo.setBeautyInfo(beautyInfo.toString());
				}
				JSONObject affinityInfo = jsonObject.optJSONObject("affinity_info");
				if (affinityInfo != null) {
					rInfo.setAffinityInfo(affinityInfo.toString());
				}
				JSONObject wealthInfo = jsonObject.optJSONObject("wealth_info");
				if (wealthInfo != null) {
					rInfo.setWealthInfo(wealthInfo.toString());
				}

				// album is required: a missing or non-array value throws here, so rcv_medals and
				// media are never read. An element that is not a JSON object also throws, which
				// leaves album unset. Photos for which fromJson returns null are dropped, so three
				// entries with one bad photo give a list of two.
				JSONArray photos = jsonObject.getJSONArray("album");
				if (photos != null) {
					List<AlbumPhoto> objects = new ArrayList<AlbumPhoto>();
					for (int i = 0; i < photos.length(); i++) {
						AlbumPhoto photo = AlbumPhoto.fromJson(photos.getJSONObject(i).toString());
						if (photo != null) {
							objects.add(photo);
						}
					}
					rInfo.setAlbum(objects);
				}

				// rcv_medals is optional; when present, medals that Medal.fromJson cannot build
				// are skipped, and an empty array yields an empty list.
				if (!jsonObject.isNull("rcv_medals")) {
					JSONArray rMedals = jsonObject.getJSONArray("rcv_medals");
					if (rMedals != null) {
						List<Medal> objects = new ArrayList<Medal>();
						for (int i = 0; i < rMedals.length(); i++) {
							Medal medal = Medal.fromJson(rMedals.getJSONObject(i).toString());
							if (medal != null) {
								objects.add(medal);
							}
						}
						rInfo.setMedals(objects);
					}
				}

				// media follows the same rules as rcv_medals, using MediaInfo.fromJson; it is the
				// last key read, so any earlier failure leaves medias null.
				if (!jsonObject.isNull("media")) {
					JSONArray medias = jsonObject.getJSONArray("media");
					if (medias != null) {
						List<MediaInfo> objects = new ArrayList<>();
						int len = medias.length();
						for (int i = 0; i < len; i++) {
							MediaInfo media = MediaInfo.fromJson(medias.getJSONObject(i).toString());
							if (media != null) {
								objects.add(media);
							}
						}
						rInfo.setMedias(objects);
					}
				}
			} catch (JSONException e) {
				// The exception is only printed, and the object returned below keeps every field
				// set before the failing key.
				e.printStackTrace();
			}

		}
		return rInfo;
	}

	/**
	 * @param album
	 *            the album to set
	 */
	public void setAlbum(List<AlbumPhoto> album) {
		// The list passed in is stored as is, not copied.
		this.album = album;
	}

	/**
	 * @return the photoNum
	 */
	public int getPhotoNum() {
		return photoNum;
	}

	/**
	 * @param photoNum
	 *            the photoNum to set
	 */
	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	/**
	 * @return the praiseNum
	 */
	public int getPraiseNum() {
		return praiseNum;
	}

	/**
	 * @param praiseNum
	 *            the praiseNum to set
	 */
	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	/**
	 * @param giftNum
	 *            the giftNum to set
	 */
	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	/**
	 * @return the followers
	 */
	public int getFollowers() {
		return followers;
	}

	/**
	 * @param followers
	 *            the followers to set
	 */
	public void setFollowers(int followers) {
		this.followers = followers;
	}

	/**
	 * @return the followings
	 */
	public int getFollowings() {
		return followings;
	}

	/**
	 * @param followings
	 *            the followings to set
	 */
	public void setFollowings(int followings) {
		this.followings = followings;
	}

	/**
	 * @param affinityValue
	 *            the affinityValue to set
	 */
	public void setAffinityValue(int affinityValue) {
		this.affinityValue = affinityValue;
	}

	/**
	 * @param wealthValue
	 *            the wealthValue to set
	 */
	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}

	/**
	 * @param beautyValue
	 *            the beautyValue to set
	 */
	public void setBeautyValue(int beautyValue) {
		this.beautyValue = beautyValue;
	}

	/**
	 * @return the activityId
	 */
	public int getActivityId() {
		// Filled by parse from the aid key.
		return activityId;
	}

	/**
	 * @param activityId
	 *            the activityId to set
	 */
	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	/**
	 * @return the intro
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * @param intro
	 *            the intro to set
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * @return the bigAvatar
	 */
	public String getBigAvatar() {
		return bigAvatar;
	}

	/**
	 * @param bigAvatar
	 *            the bigAvatar to set
	 */
	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	/**
	 * @return the birthday
	 */
	public Date getBirthday() {
		// Returns the stored Date itself, so changing it also changes this object; null when parse
		// never reached the birthday key.
		return birthday;
	}

	/**
	 * @param birthday
	 *            the birthday to set
	 */
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * @param mediaNum
	 *            the mediaNum to set
	 */
	public void setMediaNum(int mediaNum) {
		this.mediaNum = mediaNum;
	}

	/**
	 * @param medias
	 *            the medias to set
	 */
	public void setMedias(List<MediaInfo> medias) {
		this.medias = medias;
	}

	/**
	 * @return the interest
	 */
	public String getInterest() {
		return interest;
	}

	/**
	 * @param interest
	 *            the interest to set
	 */
	public void setInterest(String interest) {
		this.interest = interest;
	}

	/**
	 * @return the occupation
	 */
	public String getOccupation() {
		return occupation;
	}

	/**
	 * @param occupation
	 *            the occupation to set
	 */
	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	/**
	 * @return the affectivestatus
	 */
	public String getAffectivestatus() {
		return affectivestatus;
	}

	/**
	 * @param affectivestatus
	 *            the affectivestatus to set
	 */
	public void setAffectivestatus(String affectivestatus) {
		this.affectivestatus = affectivestatus;
	}

	/**
	 * @return the location
	 */
	public String getLocation() {
		return location;
	}

	/**
	 * @param location
	 *            the location to set
	 */
	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * @return the locationFullStr
	 */
	public String getLocationFullStr() {
		return locationFullStr;
	}

	/**
	 * @param locationFullStr
	 */
	public void setLocationFullStr(String locationFullStr) {
		this.locationFullStr = locationFullStr;
	}

	/**
	 * @return the education
	 */
	public String getEducation() {
		return education;
	}

	/**
	 * @param education
	 *            the education to set
	 */
	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * @return the measurements
	 */
	public String getMeasurements() {
		return measurements;
	}

	/**
	 * @param measurements
	 *            the measurements to set
	 */
	public void setMeasurements(String measurements) {
		this.measurements = measurements;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * @param height
	 *            the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * @return the weight
	 */
	public int getWeight() {
		return weight;
	}

	/**
	 * @param weight
	 *            the weight to set
	 */
	public void setWeight(int weight) {
		this.weight = weight;
	}

	/**
	 * @return the bloodtype
	 */
	public String getBloodtype() {
		return bloodtype;
	}

	/**
	 * @param bloodtype
	 *            the bloodtype to set
	 */
	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	/**
	 * @return the company
	 */
	public String getCompany() {
		return company;
	}

	/**
	 * @param company
	 *            the company to set
	 */
	public void setCompany(String company) {
		this.company = company;
	}

	/**
	 * @return the salary
	 */
	public String getSalary() {
		return salary;
	}

	/**
	 * @param salary
	 *            the salary to set
	 */
	public void setSalary(String salary) {
		this.salary = salary;
	}

	/**
	 * @return the school
	 */
	public String getSchool() {
		// Filled by parse from the graduateschool key.
		return school;
	}

	/**
	 * @param school
	 *            the school to set
	 */
	public void setSchool(String school) {
		this.school = school;
	}

	/**
	 * @param mobile
	 *            the mobile to set
	 */
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * @return the tags
	 */
	public String getTags() {
		return tags;
	}

	/**
	 * @param tags
	 *            the tags to set
	 */
	public void setTags(String tags) {
		this.tags = tags;
	}

	/**
	 * @return the relation
	 */
	public int getRelation() {
		return relation;
	}

	/**
	 * @param relation
	 *            the relation to set
	 */
	public void setRelation(int relation) {
		this.relation = relation;
	}

	/**
	 * @param grade
	 *            the grade to set
	 */
	public void setGrade(int grade) {
		this.grade = grade;
	}

	/**
	 * @return the money
	 */
	public int getMoney() {
		return money;
	}

	/**
	 * @param money
	 *            the money to set
	 */
	public void setMoney(int money) {
		this.money = money;
	}

	/**
	 * @return the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * @return the medals
	 */
	public List<Medal> getMedals() {
		// Null when rcv_medals was missing or when parsing stopped at or before album.
		return medals;
	}

	/**
	 * @param medals
	 *            the medals to set
	 */
	public void setMedals(List<Medal> medals) {
		this.medals = medals;
	}

	/**
	 * @return the medias
	 */
	public List<MediaInfo> getMedias() {
		// Null when media was missing or when parsing stopped before it.
		return medias;

	}

	/**
	 * JSON array text, or null when parse found no gift_list array.
	 */
	public String getGiftList() {
		return giftList;
	}

	public void setGiftList(String giftList) {
		this.giftList = giftList;
	}

	/**
	 * JSON object text, or null; the affinity and wealth getters below follow the same rule.
	 */
	public String getBeautyInfo() {
		return beautyInfo;
	}

	public void setBeautyInfo(String beautyInfo) {
		this.beautyInfo = beautyInfo;
	}

	public String getAffinityInfo() {
		return affinityInfo;
	}

	public void setAffinityInfo(String affinityInfo) {
		this.affinityInfo = affinityInfo;
	}

	public String getWealthInfo() {
		return wealthInfo;
	}

	public void setWealthInfo(String wealthInfo) {
		this.wealthInfo = wealthInfo;
	}

	/**
	 * Null, not an empty list, when the user has no small medals.
	 */
	public List<String> getSmallMedals() {
		return smallMedals;
	}

	public void setSmallMedals(List<String> smallMedals) {
		this.smallMedals = smallMedals;
	}

	/**
	 * parse sets this to the same nickname it stores as RoomInfo's room name.
	 */
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * parse sets this to the same avatar it stores as RoomInfo's room cover.
	 */
	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * parse sets neither signature, userLevel, remark nor credit; these get values only through
	 * their setters.
	 */
	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * After parse this equals RoomInfo's online count, because both are filled from the gender
	 * key.
	 */
	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public int getUserLevel() {
		return userLevel;
	}

	public void setUserLevel(int userLevel) {
		this.userLevel = userLevel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setCredit(int credit) {
		this.credit = credit;
	}

	public void setGradeImage(String gradeImage) {
		this.gradeImage = gradeImage;
	}

	public void setCreditImage(String creditImage) {
		this.creditImage = creditImage;
	}

	/**
	 * Filled by parse from the role key.
	 */
	public int getIsRedPerson() {
		return isRedPerson;
	}

	public void setIsRedPerson(int isRedPerson) {
		this.isRedPerson = isRedPerson;
	}

	/**
	 * 0 when the approve key was missing, JSON null or empty.
	 */
	public int getApprove() {
		return approve;
	}

	public void setApprove(int approve) {
		this.approve = approve;
	}

	public int getMaxVideo() {
		return maxVideo;
	}

	public void setMaxVideo(int maxVideo) {
		this.maxVideo = maxVideo;
	}

	public String getIsVStr() {
		return isVStr;
	}

	public void setIsVStr(String isVStr) {
		this.isVStr = isVStr;
	}

	public String getNotVStr() {
		return notVStr;
	}

	public void setNotVStr(String notVStr) {
		this.notVStr = notVStr;
	}

	public int getDancerTrend() {
		return dancerTrend;
	}

	public void setDancerTrend(int dancerTrend) {
		this.dancerTrend = dancerTrend;
	}

	public int getDancerLevel() {
		return dancerLevel;
	}

	public void setDancerLevel(int dancerLevel) {
		this.dancerLevel = dancerLevel;
	}

	public void setRefereeShowid(String refereeShowid) {
		this.refereeShowid = refereeShowid;
	}

	/**
	 * Null when the reply has no referee_showid or holds JSON null there.
	 */
	public String getRefereeShowid() {
		return refereeShowid;
	}

	public int getIsAnchor() {
		return isAnchor;
	}

	public void setIsAnchor(int isAnchor) {
		this.isAnchor = isAnchor;
	}

	public int getAnchorStatus() {
		return anchorStatus;
	}

	public void setAnchorStatus(int anchorStatus) {
		this.anchorStatus = anchorStatus;
	}

	/**
	 * Filled from the roomid key. It is separate from RoomInfo's room id, which parse fills from
	 * uid.
	 */
	public int getRoomid() {
		return roomid;
	}

	public void setRoomid(int roomid) {
		this.roomid = roomid;
	}

	/**
	 * Filled from media_url_android; an empty string when that key is missing.
	 */
	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setMemberNum(String memberNum) {
		this.memberNum = memberNum;
	}

	public void setRoomNotice(String roomNotice) {
		this.roomNotice = roomNotice;
	}

	public void setMaxNum(String maxNum) {
		this.maxNum = maxNum;
	}

	public int getOnline() {
		return online;
	}

	public void setOnline(int online) {
		this.online = online;
	}

	public void setAnchorLevel(String anchorLevel) {
		this.anchorLevel = anchorLevel;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public int getFamilyId() {
		return familyId;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public String getFamilyIcon() {
		return familyIcon;
	}

	public void setFamilyIcon(String familyIcon) {
		this.familyIcon = familyIcon;
	}

	public String getFamilyPosition() {
		return familyPosition;
	}

	public void setFamilyPosition(String familyPosition) {
		this.familyPosition = familyPosition;
	}

	public int getVisitorNum() {
		return visitorNum;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public void setOftenHauntedPlaces(String oftenHauntedPlaces) {
		this.oftenHauntedPlaces = oftenHauntedPlaces;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	/**
	 * parse never sets province, so this is null unless setProvince was called.
	 */
	public String getProvince() {
		return province;
	}


	/**
	 * Requires the exact same class, so a subclass instance is never equal to a plain
	 * UserPageInfo. Only the profile fields checked below count: nickname, avatar, gender, the
	 * room and family fields, showselfId, the army fields and all RoomInfo fields are ignored. Two
	 * profiles differing only there compare equal. Any field added here must also go into
	 * hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		UserPageInfo other = (UserPageInfo) obj;
		if (activityId != other.activityId)
			return false;
		// Each reference field follows the same pattern: both null counts as equal, one null as
		// unequal, and otherwise the field's own equals decides.
		if (affectivestatus == null) {
			if (other.affectivestatus != null)
				return false;
		} else if (!affectivestatus.equals(other.affectivestatus))
			return false;
		if (affinityValue != other.affinityValue)
			return false;
		// List equality depends on order and on the element classes' equals, so the same photos in
		// a different order make two profiles unequal.
		if (album == null) {
			if (other.album != null)
				return false;
		} else if (!album.equals(other.album))
			return false;
		if (approve != other.approve)
			return false;
		if (beautyValue != other.beautyValue)
			return false;
		if (bigAvatar == null) {
			if (other.bigAvatar != null)
				return false;
		} else if (!bigAvatar.equals(other.bigAvatar))
			return false;
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (bloodtype == null) {
			if (other.bloodtype != null)
				return false;
		} else if (!bloodtype.equals(other.bloodtype))
			return false;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (creditImage == null) {
			if (other.creditImage != null)
				return false;
		} else if (!creditImage.equals(other.creditImage))
			return false;
		if (dancerLevel != other.dancerLevel)
			return false;
		if (dancerTrend != other.dancerTrend)
			return false;
		if (education == null) {
			if (other.education != null)
				return false;
		} else if (!education.equals(other.education))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (followers != other.followers)
			return false;
		if (followings != other.followings)
			return false;
		if (giftNum != other.giftNum)
			return false;
		if (grade != other.grade)
			return false;
		if (gradeImage == null) {
			if (other.gradeImage != null)
				return false;
		} else if (!gradeImage.equals(other.gradeImage))
			return false;
		if (height != other.height)
			return false;
		if (interest == null) {
			if (other.interest != null)
				return false;
		} else if (!interest.equals(other.interest))
			return false;
		if (intro == null) {
			if (other.intro != null)
				return false;
		} else if (!intro.equals(other.intro))
			return false;
		if (isRedPerson != other.isRedPerson)
			return false;
		if (isVStr == null) {
			if (other.isVStr != null)
				return false;
		} else if (!isVStr.equals(other.isVStr))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (locationFullStr == null) {
			if (other.locationFullStr != null)
				return false;
		} else if (!locationFullStr.equals(other.locationFullStr))
			return false;
		if (maxVideo != other.maxVideo)
			return false;
		if (maxVoice != other.maxVoice)
			return false;
		if (measurements == null) {
			if (other.measurements != null)
				return false;
		} else if (!measurements.equals(other.measurements))
			return false;
		if (medals == null) {
			if (other.medals != null)
				return false;
		} else if (!medals.equals(other.medals))
			return false;
		if (mediaNum != other.mediaNum)
			return false;
		if (medias == null) {
			if (other.medias != null)
				return false;
		} else if (!medias.equals(other.medias))
			return false;
		if (mobile == null) {
			if (other.mobile != null)
				return false;
		} else if (!mobile.equals(other.mobile))
			return false;
		if (money != other.money)
			return false;
		if (notVStr == null) {
			if (other.notVStr != null)
				return false;
		} else if (!notVStr.equals(other.notVStr))
			return false;
		if (occupation == null) {
			if (other.occupation != null)
				return false;
		} else if (!occupation.equals(other.occupation))
			return false;
		if (oftenHauntedPlaces == null) {
			if (other.oftenHauntedPlaces != null)
				return false;
		} else if (!oftenHauntedPlaces.equals(other.oftenHauntedPlaces))
			return false;
		if (photoNum != other.photoNum)
			return false;
		if (praiseNum != other.praiseNum)
			return false;
		if (refereeShowid == null) {
			if (other.refereeShowid != null)
				return false;
		} else if (!refereeShowid.equals(other.refereeShowid))
			return false;
		if (relation != other.relation)
			return false;
		if (salary == null) {
			if (other.salary != null)
				return false;
		} else if (!salary.equals(other.salary))
			return false;
		if (school == null) {
			if (other.school != null)
				return false;
		} else if (!school.equals(other.school))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (wealthValue != other.wealthValue)
			return false;
		if (weight != other.weight)
			return false;
		return true;
	}

	/**
	 * Mixes exactly the fields equals compares, in the same order, so equal objects get equal
	 * hashes. Each step multiplies by 31 and adds the field's hash, with null counting as 0, and
	 * int overflow simply wraps. Example: activityId 5 gives 31*1+5 = 36, then a null
	 * affectivestatus gives 36*31+0 = 1116.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + activityId;
		result = prime * result
				+ ((affectivestatus == null) ? 0 : affectivestatus.hashCode());
		result = prime * result + affinityValue;
		result = prime * result + ((album == null) ? 0 : album.hashCode());
		result = prime * result + approve;
		result = prime * result + beautyValue;
		result = prime * result + ((bigAvatar == null) ? 0 : bigAvatar.hashCode());
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result
				+ ((bloodtype == null) ? 0 : bloodtype.hashCode());
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result
				+ ((creditImage == null) ? 0 : creditImage.hashCode());
		result = prime * result + dancerLevel;
		result = prime * result + dancerTrend;
		result = prime * result
				+ ((education == null) ? 0 : education.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + followers;
		result = prime * result + followings;
		result = prime * result + giftNum;
		result = prime * result + grade;
		result = prime * result
				+ ((gradeImage == null) ? 0 : gradeImage.hashCode());
		result = prime * result + height;
		result = prime * result + ((interest == null) ? 0 : interest.hashCode());
		result = prime * result + ((intro == null) ? 0 : intro.hashCode());
		result = prime * result + isRedPerson;
		result = prime * result + ((isVStr == null) ? 0 : isVStr.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result
				+ ((locationFullStr == null) ? 0 : locationFullStr.hashCode());
		result = prime * result + maxVideo;
		result = prime * result + maxVoice;
		result = prime * result
				+ ((measurements == null) ? 0 : measurements.hashCode());
		result = prime * result + ((medals == null) ? 0 : medals.hashCode());
		result = prime * result + mediaNum;
		result = prime * result + ((medias == null) ? 0 : medias.hashCode());
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + money;
		result = prime * result + ((notVStr == null) ? 0 : notVStr.hashCode());
		result = prime * result
				+ ((occupation == null) ? 0 : occupation.hashCode());
		result = prime
				* result
				+ ((oftenHauntedPlaces == null) ? 0 : oftenHauntedPlaces
						.hashCode());
		result = prime * result + photoNum;
		result = prime * result + praiseNum;
		result = prime * result
				+ ((refereeShowid == null) ? 0 : refereeShowid.hashCode());
		result = prime * result + relation;
		result = prime * result + ((salary == null) ? 0 : salary.hashCode());
		result = prime * result + ((school == null) ? 0 : school.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + wealthValue;
		result = prime * result + weight;
		return result;
	}

	/**
	 * Prints more fields than equals compares, including the room and family fields, and shows
	 * lists through their elements' toString.
	 */
	@Override
	public String toString() {
		return "UserPageInfo [bigAvatar=" + bigAvatar + ", birthday="
				+ birthday + ", intro=" + intro + ", activityId=" + activityId
				+ ", referee_showid=" + refereeShowid + ", beautyValue="
				+ beautyValue + ", wealthValue=" + wealthValue
				+ ", affinityValue=" + affinityValue + ", followings="
				+ followings + ", followers=" + followers + ", giftNum="
				+ giftNum + ", praiseNum=" + praiseNum + ", photoNum="
				+ photoNum + ", album=" + album + ", mediaNum=" + mediaNum
				+ ", medias=" + medias + ", interest=" + interest
				+ ", occupation=" + occupation + ", affectivestatus="
				+ affectivestatus + ", location=" + location
				+ ", location_full_str=" + locationFullStr
				+ ", oftenHauntedPlaces=" + oftenHauntedPlaces + ", education="
				+ education + ", measurements=" + measurements + ", height="
				+ height + ", weight=" + weight + ", bloodtype=" + bloodtype
				+ ", company=" + company + ", salary=" + salary + ", school="
				+ school + ", mobile=" + mobile + ", tags=" + tags
				+ ", relation=" + relation + ", grade=" + grade + ", money="
				+ money + ", email=" + email + ", grade_image=" + gradeImage
				+ ", credit_image=" + creditImage + ", medals=" + medals
				+ ", isRedPerson=" + isRedPerson + ", approve=" + approve
				+ ", max_video=" + maxVideo + ", max_voice=" + maxVoice
				+ ", is_v_str=" + isVStr + ", not_v_str=" + notVStr
				+ ", dancer_trend=" + dancerTrend + ", dancer_level="
				+ dancerLevel + ", is_anchor=" + isAnchor
				+ ", anchor_status=" + anchorStatus + ", roomid=" + roomid
				+ ", media_url=" + mediaUrl + ", member_num=" + memberNum
				+ ", room_notice=" + roomNotice + ", max_num=" + maxNum
				+ ", online=" + online + ", anchor_level=" + anchorLevel + ", msg=" + msg
				+ ", category=" + category + ", familyId=" + familyId + ", familyIcon" + familyIcon
				+ ", familyPosition" + familyPosition + ", visitorNum" + visitorNum + "]";
	}

	/**
	 * parse never sets age, so it stays 0 unless this setter is called.
	 */
	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * An empty string when the reply had no showid; null for an object not built by parse.
	 */
	public String getShowselfId() {
		return showselfId;
	}

	public String getMyInfo() {
		return myInfo;
	}

	public void setMyInfo(String myInfo) {
		this.myInfo = myInfo;
	}

	public String getMedalInfo() {
		return medalInfo;
	}

	public void setMedalInfo(String medalInfo) {
		this.medalInfo = medalInfo;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public int getArmyId() {
		return armyId;
	}

	public void setArmyId(int armyId) {
		this.armyId = armyId;
	}

	public String getArmyName() {
		return armyName;
	}

	public void setArmyName(String armyName) {
		this.armyName = armyName;
	}

	public int getArmyLevel() {
		return armyLevel;
	}

	public void setArmyLevel(int armyLevel) {
		this.armyLevel = armyLevel;
	}

	public String getArmyBadge() {
		return armyBadge;
	}

	public void setArmyBadge(String armyBadge) {
		this.armyBadge = armyBadge;
	}
}
