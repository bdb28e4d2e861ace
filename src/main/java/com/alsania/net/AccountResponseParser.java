/*
 * Each public static method takes one reply text and returns a fresh map for the caller to read by
 * key. They share the statusKey and dataKey names from JsonResponseParser and the status-code and
 * message keys from ApiEndpoints, and keep no fields of their own. parseLoginResult is the only
 * method with side effects, writing to AppPrefs and LoginInfoStore. Optional payload fields are
 * read with opt methods and required ones with get methods, so a missing required value ends
 * parsing at that point.
 */
package com.alsania.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.Context;
import com.alsania.model.UserInfo;
import com.alsania.model.Md5Info;
import com.alsania.model.VipOwnItem;
import com.alsania.model.ShopItem;
import com.alsania.model.RechargeProduct;
import com.alsania.model.OrderConfirm;
import com.alsania.model.RewardItem;
import com.alsania.model.RoomInfo;
import com.alsania.model.VipInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.LoginInfoStore;

import static com.alsania.net.JsonResponseParser.dataKey;
import static com.alsania.net.JsonResponseParser.statusKey;

/**
 * Turns server JSON replies into string-keyed HashMaps. Every parser here except parseStatus
 * follows one shape. "connect" is 1 when the raw text is the literal "fail" and 0 otherwise. The
 * status code (as an int) and the message go under the ApiEndpoints keys. Payload fields are read
 * from "data" only when the status code is 0. On a JSONException the map built so far is returned,
 * so callers must treat every key after "connect" as possibly absent.
 */
@SuppressWarnings("unchecked")
public class AccountResponseParser {
	/**
	 * On success with a data object, the whole data block is handed as text to
	 * OrderConfirm.fromJson, which decides which of its fields are read.
	 */
	public static HashMap<Object, Object> parseSmsPayResult(String jsonStr) {
		// A new map is made on every call, and nothing is cached between calls.
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		// jsonStr must not be null. "fail" is the transport-failure marker and returns before any
		// JSON parsing.
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			// Text that is neither "fail" nor JSON throws here, and the map keeps only connect 0.
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				// A missing statuscode reads as "", which Integer.parseInt rejects just as it
				// rejects non-numeric text.
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				// statuscode arrives as a string and must be numeric. Integer.parseInt throws
				// NumberFormatException, and the JSONException handler below does not catch it.
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				// optString gives "" for a missing message, so the message key is always present
				// once the code has parsed.
				resultMap.put(ApiEndpoints.messageKey, msg);

				// The code is parsed again for this check. "0" goes on to read data, while "1"
				// stores 1 and returns only connect, the status code and the message.
				if (Integer.parseInt(statusCode) == 0) {
					// getJSONObject throws when data is missing. The catch below then returns
					// connect and the status entries only.
					JSONObject data = response.getJSONObject(dataKey);
					if (data != null) {
						// The order details are stored under "sms_pay_info" only when
						// OrderConfirm.fromJson returns an object. Otherwise the success map holds
						// just connect and status.
						OrderConfirm smsPayInfo = OrderConfirm.fromJson(data.toString());
						if (smsPayInfo != null) {
							resultMap.put("sms_pay_info", smsPayInfo);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
	
	/**
	 * On success with a non-null orderid, the map gains orderid, url_params and, when present,
	 * istest. Otherwise it holds only connect and the status entries.
	 */
	public static HashMap<Object, Object> parseOrderIdResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject jobj = new JSONObject(jsonStr);			
			JSONObject status = jobj.getJSONObject(statusKey);
			
			if (status == null) 
				return null;
			else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
				
				if (Integer.parseInt(statusCode) == 0) {
					JSONObject jdata = jobj.getJSONObject(dataKey);
					
					// isNull is true both for a missing key and for a JSON null, so either case
					// skips all three fields.
					if (jdata.isNull("orderid") == false) {
						final String loid = jdata.optString("orderid"); 
						// istest is read with getInt and stored before url_params and orderid. A
						// non-numeric istest therefore throws, and the map ends up with no orderid
						// even when the server sent one.
						if (jdata.has("istest")) {
							resultMap.put("istest", jdata.getInt("istest"));
						}
						// url_params is always put once orderid is present, as "" from optString
						// when the server leaves it out.
						String urlpara = jdata.optString("url_params");
						resultMap.put("url_params", urlpara);
						resultMap.put("orderid", loid);
					}					
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
		
	/**
	 * Copies the payment fields of the data object under the same names the server used, including
	 * the mixed-case timeStamp, so callers read them with those exact keys.
	 */
	public static HashMap<Object, Object> parseWechatPayResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// Each field is copied only when present and non-null, so absent fields leave
					// no key rather than an empty string.
					if (!data.isNull("orderid")) {
						// Values are kept as strings as sent, even numeric-looking ones such as
						// timeStamp. Only ret is converted to a number.
						resultMap.put("orderid", data.optString("orderid"));
					}
					if (!data.isNull("ret")) {
						// ret is sent as text and parsed, so "7" becomes 7. A non-numeric ret
						// throws NumberFormatException out of this method.
						resultMap.put("ret",
							Integer.parseInt(data.optString("ret")));
					}
					if (!data.isNull("retmsg")) {
						resultMap.put("retmsg", data.optString("retmsg"));
					}
					if (!data.isNull("actiontime")) {
						resultMap.put("actiontime", data.optString("actiontime"));
					}
					if (!data.isNull("appid")) {
						resultMap.put("appid", data.optString("appid"));
					}
					if (!data.isNull("mch_id")) {
						resultMap.put("mch_id", data.optString("mch_id"));
					}
					if (!data.isNull("nonce_str")) {
						resultMap.put("nonce_str", data.optString("nonce_str"));
					}
					if (!data.isNull("prepay_id")) {
						resultMap.put("prepay_id", data.optString("prepay_id"));
					}
					if (!data.isNull("sign")) {
						resultMap.put("sign", data.optString("sign"));
					}
					if (!data.isNull("timeStamp")) {
						resultMap.put("timeStamp", data.optString("timeStamp"));
					}
					
					// Unlike the fields above, token_id is always put, and optString gives "" when
					// it is missing or null.
					resultMap.put("token_id", data.optString("token_id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * On success it adds only retmsg, and only when the data has a non-null one. A status 0 map
	 * may still lack the retmsg key.
	 */
	public static HashMap<Object, Object> parseRetMsgResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					if (!data.isNull("retmsg")) {
						resultMap.put("retmsg", data.optString("retmsg"));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Reads the VIP page: summary texts, the cards the user owns as VipOwnItem and the cards on
	 * offer as VipInfo. The two lists go under separate keys.
	 */
	public static HashMap<Object, Object> parseOwnsAndVipsResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					// The summary keys are put before either list is read, so they remain in the
					// map when owns or vips fails.
					JSONObject data = response.getJSONObject(dataKey);

					// These three are always put on success. Missing strings become "" and a
					// missing btn_show becomes 0.
					resultMap.put("curr_desc", data.optString("curr_desc"));
					resultMap.put("info", data.optString("info"));
					resultMap.put("btn_show", data.optInt("btn_show"));

					// isNull guards getJSONArray, which would throw on a missing or null owns
					// value.
					if (!data.isNull("owns")) {
						JSONArray owns = data.getJSONArray("owns");
						if (owns != null && owns.length() > 0) {
							
							List<VipOwnItem> vip_owns = new ArrayList<VipOwnItem>();
	
							int size = owns.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = owns.getJSONObject(i);
								// vip and left are required. A missing or non-numeric value
								// throws, which drops the whole owns list and also skips the vips
								// section read after it.
								int vip = jobj.getInt("vip");
								int left = jobj.getInt("left");
								// Server keys map to constructor slots: vimage to the image, vdes
								// to the detail link, btn_des to the button text and alert_des to
								// the alert text.
								String image_url = jobj.optString("vimage");
								String detail_url = jobj.optString("vdes");
								String detail_txt = jobj.optString("btn_des");
								String stars = jobj.optString("alert_des");
																 
								vip_owns.add(new VipOwnItem(vip, 
												left, 
												image_url, 
												detail_url, 
												detail_txt,
												stars));
							}
							// Only non-empty lists are stored. An empty or null "owns" leaves the
							// key absent, and the same holds for vips, tasks, props and the
							// recharge lists.
							resultMap.put("owns", vip_owns);
						}
					}
					
					if (!data.isNull("vips")) {
						JSONArray vips = data.getJSONArray("vips");
						if (vips != null && vips.length() > 0) {
							List<VipInfo> vip_infos = new ArrayList<VipInfo>();
							int size = vips.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = vips.getJSONObject(i);
								VipInfo pitem = VipInfo.parse(jobj
										.toString());
								// Entries VipInfo.parse cannot read are skipped, so the list can
								// be shorter than the array.
								if (pitem != null) {
									vip_infos.add(pitem);
								}
							}
							// The guard above checks the array, not the parsed result, so an empty
							// vips list is still stored when every entry fails to parse.
							resultMap.put("vips", vip_infos);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}	

	/**
	 * On success the map gains type and retmsg. A data block of {"type":2} gives type 2 and retmsg
	 * "".
	 */
	public static HashMap<Object, Object> parseTypeResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// A missing type becomes 0 and a missing retmsg becomes "". Both keys are
					// always present on success.
					int type = data.optInt("type");
					String retmsg = data.optString("retmsg");
					
					resultMap.put("type", type);
					resultMap.put("retmsg", retmsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}

	/**
	 * Builds each RewardItem field by field rather than through a fromJson method, so the key
	 * mapping is kept here.
	 */
	public static HashMap<Object, Object> parseTasksResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
	    		
				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
				   	// "tasks" is required on success. Without it the JSONException ends parsing,
				   	// and only connect and the status entries are returned.
				   	JSONArray tlists = data.getJSONArray("tasks");
				   	List<RewardItem> tasks = new ArrayList<RewardItem>();
				   	
				   	if (tlists != null && tlists.length() > 0) {
				   		for (int i=0; i<tlists.length(); i++) {
				   			RewardItem task = new RewardItem();
				   			
					    	JSONObject ltask = tlists.optJSONObject(i);
					    	
					    	// Keys and fields do not pair by name: help fills iconUrl, task_type
					    	// fills linkUrl, title fills subtitle and icon fills title. Any change
					    	// here alters what each RewardItem field holds.
					    	task.rewardName = ltask.optString("reward");
					    	task.rewardDesc = ltask.optString("descr");
					    	task.iconUrl = ltask.optString("help");
					    	task.linkUrl = ltask.optString("task_type");
					    	task.status = ltask.optInt("status");  
					    	task.subtitle = ltask.optString("title");
					    	task.title = ltask.optString("icon");
					    	task.id = ltask.optInt("task_id");
					    	
					    	tasks.add(task);
					    }			   		
					    resultMap.put("tasks", tasks);
				   	}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	/**
	 * The data block's own status_code is separate from the reply's status code and is stored
	 * under its own key, so the map can hold both.
	 */
	public static HashMap<Object, Object> parseStatusDetailResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// All five detail fields are always put on success, with 0 or "" for any that
					// are absent.
					int status_code = data.optInt("status_code");
					String icon = data.optString("icon");
					String title = data.optString("title");
					String detail = data.optString("detail");
					String detail_icon = data.optString("detail_icon");
					
					resultMap.put("status_code", status_code);
					resultMap.put("icon", icon);
					resultMap.put("title", title);
					resultMap.put("detail", detail);
					resultMap.put("detail_icon", detail_icon);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	/**
	 * On success the map gains the user's money and current_pid, plus the prop list as ShopItem
	 * objects.
	 */
	public static HashMap<Object, Object> parseMoneyPropsResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					Integer money = data.optInt("money");
					int current_pid = data.optInt("current_pid");

					// money and current_pid are put before props is read, so they stay in the map
					// when "props" is missing and the exception is caught.
					resultMap.put("money", money);
					resultMap.put("current_pid", current_pid);

					JSONArray props = data.getJSONArray("props");
					if (props != null && props.length() > 0) {
						List<ShopItem> prop_items = new ArrayList<ShopItem>();

						int size = props.length();
						for (int i = 0; i < size; i++) {
							// Each element is turned back into text for ShopItem.fromJson. Any
							// JSON value type is accepted here, whereas the other lists use
							// getJSONObject. Null results are skipped.
							Object pobj = props.get(i);
							ShopItem pitem = ShopItem.fromJson(pobj.toString());
							if (pitem != null) {
								prop_items.add(pitem);
							}
						}
						// Only props that parsed are listed. If none parse, an empty list is still
						// stored, because the guard checks the array length.
						resultMap.put("props", prop_items);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}

	/**
	 * On success, longitude and latitude are put under those same keys and are always present.
	 */
	public static HashMap<Object, Object> parseLocationResult(String jsonStr) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					JSONObject data = response.getJSONObject(dataKey);
					// Coordinates stay strings as sent and are not parsed as numbers. Missing ones
					// become "".
					String longitude = data.optString("longitude");
					String latitude = data.optString("latitude");

					resultMap.put("longitude", longitude);
					resultMap.put("latitude", latitude);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Reads only the status block. There is no "fail" check, so "fail" or any other non-JSON text
	 * yields an empty map with no connect key.
	 */
	public static HashMap<Object, Object> parseStatus(String jsonStr) {
		// No data block is read even on status 0, so the map never holds more than the status code
		// and the message.
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return resultMap;
	}
	
	/*****
	 * 充值 recharge
	 *****/
	public static HashMap<Object, Object> parseRechargeList(String jsonStr, int type) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				if (Integer.parseInt(statusCode) == 0) {
					// type is compared with 1 only, so 0, 2 and negative values all take the
					// single-list branch.
					JSONObject data = response.getJSONObject(dataKey);
					
					// Type 1 expects two lists, recharge_list1 and recharge_list2. Any other type
					// expects a single recharge_list.
					if (type == 1) {
						JSONArray recharge_list1 = data.getJSONArray("recharge_list1");
						// Both arrays are fetched before either is parsed. If recharge_list2 is
						// missing, the JSONException leaves neither list in the map.
						JSONArray recharge_list2 = data.getJSONArray("recharge_list2");
						
						if (recharge_list1 != null && recharge_list1.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
							int size = recharge_list1.length();
							for (int i = 0; i < size; i++) {
								// getJSONObject throws on an element that is not an object, and in
								// recharge_list1 that leaves neither list in the map.
								JSONObject jobj = recharge_list1.getJSONObject(i);
								// Each element goes to RechargeProduct.fromJson as text, and null
								// results are left out, so a list can be shorter than its array.
								RechargeProduct pitem = RechargeProduct.fromJson(jobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list1", recharge_infos);
						}
						
						if (recharge_list2 != null && recharge_list2.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
							int size = recharge_list2.length();
							for (int i = 0; i < size; i++) {
								JSONObject jobj = recharge_list2.getJSONObject(i);
								RechargeProduct pitem = RechargeProduct.fromJson(jobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list2", recharge_infos);
						}						
					} else {
						// For example, type 2 reads only recharge_list and stores it under the
						// same key.
						JSONArray recharge_list = data.getJSONArray("recharge_list");
						if (recharge_list != null && recharge_list.length() > 0) {
							List<RechargeProduct> recharge_infos = new ArrayList<RechargeProduct>();
			
							int size = recharge_list.length();
							for (int i = 0; i < size; i++) {
								JSONObject pobj = recharge_list.getJSONObject(i);
								RechargeProduct pitem = RechargeProduct.fromJson(pobj
										.toString());
								if (pitem != null) {
									recharge_infos.add(pitem);
								}
							}
							resultMap.put("recharge_list", recharge_infos);
						}						
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}

	/**
	 * Parses the login reply and, on status 0, persists session data through AppPrefs and
	 * LoginInfoStore as a side effect. The context is used only for those writes.
	 */
	public static HashMap<Object, Object> parseLoginResult(String jsonStr,
			Context context) {
		HashMap<Object, Object> resultMap = new HashMap<Object, Object>();
		if (jsonStr.equals("fail")) {
			resultMap.put("connect", 1);
			return resultMap;
		} else {
			resultMap.put("connect", 0);
		}
		
		try {
			JSONObject response = new JSONObject(jsonStr);
			JSONObject status = response.getJSONObject(statusKey);
			if (status == null) {
				return null;
			} else {
				String statusCode = status.optString("statuscode");
				String msg = status.optString("message");
				resultMap.put(ApiEndpoints.statusCodeKey, Integer.parseInt(statusCode));
				resultMap.put(ApiEndpoints.messageKey, msg);

				// The side effects below run only on status 0. A failed login leaves stored
				// preferences and LoginInfoStore unchanged.
				if (Integer.parseInt(statusCode) == 0) {// 0登录成功
					JSONObject data = response.getJSONObject(dataKey);
					// userinfo may be null. The alter-password flag and the stored user are
					// updated, and "loginresult" is put, only when parsing succeeds.
					UserInfo userinfo = UserInfo.fromJson(data.toString());
 
					// Md5Info, the feature switches and the hide-game flag are saved even when
					// UserInfo.fromJson returns null. Stored settings can change without a stored
					// user.
					Md5Info minfo = Md5Info.fromJson(data.toString());
					if (minfo != null) {
						AppPrefs.saveMd5Info(context, minfo);
					}
					// Absent switch fields are saved as "" and an absent global_game_status as 0,
					// replacing whatever was stored before.
					AppPrefs.saveStoreSwitches(context, data.optString("shall_shop_switch"));
					AppPrefs.saveOtherSwitches(context, data.optString("shall_other_switch")); 
					AppPrefs.saveFindSwitches(context, data.optString("shall_discovery_switch")); 
					AppPrefs.saveAchieveSwitches(context, data.optString("shall_achievement_switch")); 
					// saveHideGame takes the value before the context, the reverse of the other
					// AppPrefs calls here.
					AppPrefs.saveHideGame(data.optInt("global_game_status"), context);
					
					if (userinfo != null) {
						LoginInfoStore.getInstance().setAlterPwd(
								userinfo.getAlterPwd());
						AppPrefs.saveUserInfo(context, userinfo);
						resultMap.put("loginresult", userinfo);
					}
					// The notification intervals are written to LoginInfoStore even when userinfo
					// is null.
					LoginInfoStore instance = LoginInfoStore.getInstance();
					// Missing interval fields set both notification intervals to 0.
					instance.setResourceNotifInterval(data
							.optInt("resource_notifinterval"));
					instance.setAndroidNotifInterval(data
							.optInt("android_notifinterval"));
					// The title, mail and gift fields are always put on success, with "" or 0 for
					// any that are absent.
					String title = data.optString("title");
					String mail_title = data.optString("mail_title");
					String mail_content = data.optString("mail_content");
					String gift_title = data.optString("gift_title");
					String gift_image = data.optString("gift_image");
					String descr = data.optString("descr");
					int gift_id = data.optInt("gift_id");
					
					resultMap.put("title", title);
					resultMap.put("mail_title", mail_title);
					resultMap.put("mail_content", mail_content);
					resultMap.put("gift_title", gift_title);
					resultMap.put("gift_image", gift_image);
					resultMap.put("descr", descr);
					resultMap.put("gift_id", gift_id);
					
					// third-party login data
					resultMap.put("access_token", data.optString("access_token"));
					resultMap.put("refresh_token", data.optString("refresh_token"));
					resultMap.put("union_id", data.optString("union_id"));
					resultMap.put("open_id", data.optString("open_id"));
			
					// recommended users
					JSONArray uArrRec = data.optJSONArray("recommend_users");

					if (uArrRec != null && uArrRec.length() > 0) {
						ArrayList<RoomInfo> rooms = new ArrayList<RoomInfo>();
		
						int size = uArrRec.length();
						for (int i = 0; i < size; i++) {
							JSONObject obj = uArrRec.optJSONObject(i);
							
							RoomInfo rinfo = new RoomInfo();
							// Each recommended user is carried in a RoomInfo: uid as room id,
							// avatar as cover, nickname as name, and the gender value in the
							// online-count field.
							rinfo.setRoomId(obj.optInt("uid"));
							rinfo.setRoomCover(obj.optString("avatar"));
							rinfo.setRoomName(obj.optString("nickname"));
							rinfo.setOnlineCount(obj.optInt("gender"));
							
							rooms.add(rinfo);
						}
						
						// The key is stored only when at least one recommended user came back. An
						// empty or missing array leaves no key.
						resultMap.put("recommend_users", rooms);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMap;
	}
}
