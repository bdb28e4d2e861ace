/*
 * Parses a room detail reply into one HashMap. It holds flags, level image URLs, medal lists,
 * ward, vehicle, lucky number and VIP prop lists, managed rooms and a list of privilege switch
 * numbers. parseMap forwards the json text to parseResponse, which stores the connection flag,
 * status code and message, then reads the data object only for status 0. Each array section is
 * independent: a missing or empty array just leaves its key out. Entries are packed into
 * general-purpose ChallengeInfo, PagedList and UserProfile objects whose property names don't
 * match the incoming fields, so readers must follow the mappings below.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ChallengeInfo;
import com.alsania.show.model.UserProfile;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取详情数据请求
 * 
 */
public class RoomDetailResponse extends ResponseParser {
	public RoomDetailResponse() { super(2);

	}
	@Override
	protected HashMap<Object, Object> parseMap() {
		if(json != null){
			return parseResponse(json);
		}else{
			return null;
		}
	}
		public static HashMap<Object, Object> parseResponse(String json) {
			HashMap<Object, Object> map = new HashMap<Object, Object>();
			if (json.equals("fail")) {
				map.put("connect", 1);// 连接失败
			} else {
				map.put("connect", 0);// 连接成功
				try {
					JSONObject jsonObject = new JSONObject(json);
					JSONObject status = jsonObject.getJSONObject(STATUS_KEY);
					if (status == null)
						return null;
					// The status code is parsed from text; a non-numeric value raises
					// NumberFormatException, which is not caught by the handler below.
					int statusCode = Integer.parseInt(status.getString("statuscode"));
					String sMessage = status.getString("message");
					map.put(ApiEndpoints.statusCodeKey, statusCode);
					map.put(ApiEndpoints.messageKey, sMessage);
					if (statusCode == 0) {
						JSONObject data = jsonObject.optJSONObject(DATA_KEY);
						// Without a data object the map holds only the connection flag, status
						// code and message.
						if (data!=null) {
							map.put("ward_switch", data.optInt("ward_switch"));//主播守护开关
							map.put("user_level_url",data.optString("user_level_url"));
							map.put("anchor_level_url",data.optString("anchor_level_url"));
							map.put("usermedal_totalstatus",data.optInt("usermedal_totalstatus"));


							//主播勋章
							JSONArray anchorMedal = data.optJSONArray("anchor_medal");
							// Anchor medals become ChallengeInfo objects: desc goes to iconUrl,
							// medal_url to title, validity to total, is_use to amount, medal_id to
							// level, num to count, medal_name to description and status to score.
							if (anchorMedal != null && anchorMedal.length() > 0) {
								ArrayList<ChallengeInfo> items = new ArrayList<>();
								for (int index = 0; index < anchorMedal.length(); index++) {
									JSONObject dataItem = anchorMedal.optJSONObject(index);
									ChallengeInfo item = new ChallengeInfo();
									item.setIconUrl(dataItem.optString("desc")); //勋章描述
									item.setTitle(dataItem.optString("medal_url")); //勋章图片url
									item.setTotal(dataItem.optInt("validity")); // 勋章有效期
									item.setAmount(dataItem.optInt("is_use")); //是否使用
									item.setLevel(dataItem.optInt("medal_id")); //勋章id
									item.setCount(dataItem.optInt("num"));
									item.setDescription(dataItem.optString("medal_name")); // 勋章名字
									item.setScore(dataItem.optInt("status"));
									items.add(item);
								}
								map.put("anchor_medal", items);
							}

							//用户勋章
							JSONArray user_medal = data.optJSONArray("user_medal");
							// User medals use the same ChallengeInfo mapping as anchor medals;
							// only the order of setter calls differs, so code reading either list
							// can treat them alike.
							if (user_medal != null && user_medal.length() > 0) {
								ArrayList<ChallengeInfo> items = new ArrayList<>();
								for (int index = 0; index < user_medal.length(); index++) {
									JSONObject dataItem = user_medal.optJSONObject(index);
									ChallengeInfo item = new ChallengeInfo();
									item.setIconUrl(dataItem.optString("desc")); //勋章描述
									item.setTitle(dataItem.optString("medal_url")); //勋章图片url
									item.setTotal(dataItem.optInt("validity")); // 勋章有效期
									item.setAmount(dataItem.optInt("is_use")); //是否使用
									item.setLevel(dataItem.optInt("medal_id")); //勋章id
									item.setScore(dataItem.optInt("status"));
									item.setCount(dataItem.optInt("num"));
									item.setDescription(dataItem.optString("medal_name")); // 勋章名字
									items.add(item);
								}
								map.put("user_medal", items);
							}

							//主播房间守护信息列表
							JSONArray ward_props = data.optJSONArray("ward_props");
							if (ward_props != null && ward_props.length() > 0) {
								ArrayList<PagedList> wardPropsBean = new ArrayList<PagedList>();
								for (int index = 0; index < ward_props.length(); index++) {
									JSONObject itemObject = ward_props.optJSONObject(index);
									// Each ward entry becomes a PagedList: anchor_avatar in url,
									// anchor_nickname in title, fuid in page, roomid in total,
									// with more set to false.
									PagedList pagedList = new PagedList();
									pagedList.setUrl(itemObject.optString("anchor_avatar"));//主播头像
									pagedList.setTitle(itemObject.optString("anchor_nickname"));//主播昵称
									pagedList.setPage(itemObject.optInt("fuid"));//主播ID
									pagedList.setTotal(itemObject.optInt("roomid"));//主播房间Id
									pagedList.setMore(false);
									JSONArray items = itemObject.optJSONArray("ward");
									// setItems is called only when the ward array has elements, so
									// an entry without one keeps whatever items a new PagedList
									// starts with.
									if (items != null && items.length() > 0) {
										ArrayList<UserProfile> itemsUser = new ArrayList<>();
										for (int i = 0; i < items.length(); i++) {
											JSONObject item = items.optJSONObject(i);
											UserProfile user = new UserProfile();
											// Ward props go into UserProfile: admin_pid in fans,
											// price in follow, name in city, pic_url in signature,
											// remain in age, roomid in gender, renew_pid in score,
											// renew_price in coins, status in visits and fuid in
											// wealth.
											user.setFans(item.optInt("admin_pid"));
											user.setFollow(item.optInt("price"));//原价
											user.setCity(item.optString("name"));//道具名
											user.setSignature(item.optString("pic_url"));//图片
											user.setJob(item.optString("anchor_avatar"));//主播头像图片地址
											user.setBirthday(item.optString("duration"));//时长
											user.setHobby(item.optString("desc"));//描述
											user.setAge(item.optInt("remain"));//剩余时长
											user.setGender(item.optInt("roomid"));//房间ID
											user.setScore(item.optInt("renew_pid"));
											user.setCoins(item.optInt("renew_price"));//续费价格
											user.setVisits(item.optInt("status"));//状态
											user.setSchool(item.optString("anchor_nickname"));//昵称
											user.setIntro(item.optString("small_url"));//小图标
											user.setWealth(item.optInt("fuid"));//fuid
											itemsUser.add(user);
										}
										pagedList.setItems(itemsUser);
									}
									wardPropsBean.add(pagedList);
								}
								map.put("wardPropsBean", wardPropsBean);
							}

							//主播房间座驾道具
							JSONArray vehicle_props = data.optJSONArray("vehicle_props");
							if (vehicle_props != null && vehicle_props.length() > 0) {
								// Vehicle props reuse the ward prop fields for the keys they
								// share, skip the anchor and room fields, and add discount in vip.
								ArrayList<UserProfile> vehiclePropsBean = new ArrayList<UserProfile>();
								for (int index = 0; index < vehicle_props.length(); index++) {
									JSONObject item = vehicle_props.optJSONObject(index);
									UserProfile vehicle = new UserProfile();
									vehicle.setFans(item.optInt("admin_pid"));
									vehicle.setFollow(item.optInt("price"));//原价
									vehicle.setCity(item.optString("name"));//道具名
									vehicle.setSignature(item.optString("pic_url"));//图片
									vehicle.setBirthday(item.optString("duration"));//时长
									vehicle.setHobby(item.optString("desc"));//描述
									vehicle.setAge(item.optInt("remain"));//剩余时长
									vehicle.setVisits(item.optInt("status"));//状态
									vehicle.setScore(item.optInt("renew_pid"));
									vehicle.setCoins(item.optInt("renew_price"));//续费价格
									// discount defaults to 100 when absent, so an item with no
									// discount key gets vip 100 rather than 0.
									vehicle.setVip(item.optInt("discount",100));//折扣
									vehiclePropsBean.add(vehicle);
								}
								map.put("vehiclePropsBean",vehiclePropsBean);
							}


							//靓号道具列表
							JSONArray luck_number_props = data.optJSONArray("luck_number_props");
							if (luck_number_props != null && luck_number_props.length() > 0) {
								ArrayList<UserProfile> luckNumberPropsBean = new ArrayList<UserProfile>();
								for (int index = 0; index < luck_number_props.length(); index++) {
									JSONObject item = luck_number_props.optJSONObject(index);
									UserProfile luckNumber = new UserProfile();
									luckNumber.setFans(item.optInt("admin_pid"));
									luckNumber.setFollow(item.optInt("price"));//原价
									luckNumber.setCity(item.optString("name"));//道具名
									// The lucky number string itself goes into the badge property;
									// other fields follow the vehicle mapping, but pic_url is not
									// read.
									luckNumber.setBadge(item.optString("luck_number"));//靓号
									luckNumber.setBirthday(item.optString("duration"));//时长
									luckNumber.setHobby(item.optString("desc"));//描述
									luckNumber.setAge(item.optInt("remain"));//剩余时长
									luckNumber.setVisits(item.optInt("status"));//状态
									luckNumber.setScore(item.optInt("renew_pid"));
									luckNumber.setCoins(item.optInt("renew_price"));//续费价格
									luckNumberPropsBean.add(luckNumber);
								}
								map.put("luckNumberPropsBean",luckNumberPropsBean);
							}

							//VIP列表
							JSONArray vips = data.optJSONArray("vips");
							if (vips != null && vips.length() > 0) {
								ArrayList<UserProfile> vipPropsBean = new ArrayList<UserProfile>();
								for (int index = 0; index < vips.length(); index++) {
									JSONObject item = vips.optJSONObject(index);
									UserProfile vips_user = new UserProfile();
									// VIP entries fill different UserProfile fields: name in city,
									// productid in job, left in diamonds, vip in experience and
									// vip_url in tag.
									vips_user.setCity(item.optString("name"));//道具名
									vips_user.setJob(item.optString("productid"));//产品id
									vips_user.setDiamonds(item.optInt("left"));//剩余时长
									vips_user.setExperience(item.optInt("vip"));//vip标示
									vips_user.setTag(item.optString("vip_url"));//图标url
									vipPropsBean.add(vips_user);
								}
								map.put("vipPropsBean",vipPropsBean);
							}

							//主播管理列表
							JSONArray manage_rooms = data.optJSONArray("manage_rooms");
							if (manage_rooms != null && manage_rooms.length() > 0) {
								ArrayList<UserProfile> manageRoomsBean = new ArrayList<UserProfile>();
								for (int index = 0; index < manage_rooms.length(); index++) {
									JSONObject item = manage_rooms.optJSONObject(index);
									UserProfile rooms = new UserProfile();
									// For managed rooms, nickname goes into avatar and avatar into
									// name, while level_url is read with optInt into level.
									rooms.setAvatar(item.optString("nickname"));//昵称
									rooms.setGender(item.optInt("roomid"));//房间ID
									rooms.setLevel(item.optInt("level_url"));
									rooms.setName(item.optString("avatar"));//头像
									manageRoomsBean.add(rooms);
								}
								map.put("manageRoomsBean",manageRoomsBean);
							}

							map.put("user_medal_num", data.optInt("user_medal_num"));
							map.put("anchor_medal_num", data.optInt("anchor_medal_num"));


							List<Integer> numlist = new ArrayList<Integer>();
							// shall_privilege_switch arrives as comma-separated text, e.g. "1,0,2"
							// becomes the list [1, 0, 2]; a missing key reads as an empty string.
							String combo_num_set = data.optString("shall_privilege_switch");
							String[] numset = combo_num_set.split(",");

							// The isEmpty test skips empty input, since splitting an empty string
							// still yields one empty piece that parseInt would reject; a
							// non-numeric piece throws NumberFormatException, which is not caught
							// here.
							if(!combo_num_set.isEmpty() && numset!= null && numset.length>0){
								for (int index = 0; index < numset.length; index++) {
									numlist.add(Integer.parseInt(numset[index]));
								}
                                map.put("shall_privilege_switch", numlist);
							}

						}

					}
				} catch (JSONException e) {
					// Every read in the data section uses opt methods, so a JSONException can only
					// come from the outer text or the status object, leaving just the connection
					// flag.
					e.printStackTrace();
				}
			}
			return map;

	}

}
