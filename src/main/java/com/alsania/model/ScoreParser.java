/*
 * Parses a score response into a map holding the "connect" flag, the status code and the message.
 * When the status code is zero it also adds two derived differences under "shortage" and
 * "score_up".
 */
package com.alsania.model;

import java.util.HashMap;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ScoreParser extends ResponseParser {

	public ScoreParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		if (json != null) {
			return parseScore(json);
		}

		return null;
	}

	public static HashMap<Object, Object> parseScore(String json) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (json.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			try {
				JSONObject object = new JSONObject(json);
				JSONObject jsonObject = object.getJSONObject(STATUS_KEY);
				if (jsonObject == null) {
					return null;
				}
				int code = Integer.parseInt(jsonObject.getString("statuscode"));
				String msg = jsonObject.getString("message");
				map.put(ApiEndpoints.statusCodeKey, code);
				map.put(ApiEndpoints.messageKey, msg);
				if (code == 0) {
					JSONObject dataObject = object.getJSONObject(DATA_KEY);
					// Example: with score_up 100, shortage 30 and score 50, the local score is 70.
					// "shortage" becomes 70 - 50 = 20 and "score_up" becomes 100 - 50 = 50. Absent
					// keys count as zero.
					int score = dataObject.optInt("score_up") - dataObject.optInt("shortage");
					map.put("shortage", score - dataObject.optInt("score"));
					map.put("score_up", dataObject.optInt("score_up") - dataObject.optInt("score"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}

}
