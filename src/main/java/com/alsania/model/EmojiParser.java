/*
 * Parses an emoji-list response into a result map: a "fail" body sets connect to 1, otherwise the
 * status code and message are kept. On status 0, each data.emoji_list entry becomes an
 * ActivityInfo whose items are that category's emojis as NameValue pairs, and the list is stored
 * under "emojiBean".
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.ActivityInfo;
import com.alsania.show.model.NameValue;

public class EmojiParser extends ResponseParser {

	public EmojiParser() {
		super(2);
	}

	/**
	 * Reads the "emoji" array of one category object; each code becomes the value and each url the
	 * name, and a missing or empty array gives an empty list, not null.
	 */
	public static ArrayList<NameValue> parseEmojis(JSONObject data) {
		ArrayList<NameValue> emojis = new ArrayList<NameValue>();
		JSONArray jsonArray = data.optJSONArray("emoji");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int j = 0; j < jsonArray.length(); j++) {
				NameValue item = new NameValue();
				JSONObject emoji = jsonArray.optJSONObject(j);
				item.setValue(emoji.optString("code"));
				item.setName(emoji.optString("url"));
				emojis.add(item);
			}
		}
		return emojis;
	}

	public static HashMap<Object, Object> parseEmojiList(String dataJson) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (dataJson.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject root = new JSONObject(dataJson);
				JSONObject status = root.getJSONObject(STATUS_KEY);
				if (status == null) {
					return null;
				}
				int statusCode = Integer.parseInt(status.getString("statuscode"));
				String message = status.getString("message");
				map.put(ApiEndpoints.statusCodeKey, statusCode);
				map.put(ApiEndpoints.messageKey, message);
				if (statusCode == 0) {
					// optJSONObject means a missing data object just leaves emojiBean out instead
					// of throwing.
					JSONObject data = root.optJSONObject(DATA_KEY);
					if (data != null) {
						JSONArray emoji_list = data.optJSONArray("emoji_list");
						// An absent or empty emoji_list returns the map with only connect and
						// status entries.
						if (emoji_list == null || emoji_list.length() <= 0) {
							return map;
						}
						ArrayList<ActivityInfo> emojiBean = new ArrayList<ActivityInfo>();
						for (int i = 0; i < emoji_list.length(); i++) {
							JSONObject emoji = emoji_list.optJSONObject(i);
							ActivityInfo temp = new ActivityInfo();
							temp.setCount(emoji.optInt("category"));
							temp.setRank(emoji.optInt("grade"));
							temp.setTitle(emoji.optString("name"));
							temp.setDescription(emoji.optString("description"));
							temp.setIcon(emoji.optString("url"));
							temp.setQuota(emoji.optInt("vip"));
							temp.setPrice(emoji.optInt("wand"));
							// Each category object is handed whole to parseEmojis, which picks out
							// its own emoji array.
							temp.setItems(parseEmojis(emoji));
							emojiBean.add(temp);
						}

						map.put("emojiBean", emojiBean);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		return json != null ? parseEmojiList(json) : null;
	}
}
