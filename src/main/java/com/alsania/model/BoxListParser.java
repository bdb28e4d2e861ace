/*
 * Turns a box-list response into a result map: a "fail" body only sets connect to 1. Otherwise the
 * status code and message are stored, and on status 0 each entry of data.entities becomes a
 * PagedResult with its appearances as SignInfo items. The results are sorted by the seq value kept
 * in total and stored under "box_list", next to the raw entities JSON under "box_data". Each
 * appearance icon also starts a download that fills in imageUrl later through a callback.
 */
package com.alsania.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.alsania.net.ApiEndpoints;
import com.alsania.request.ResponseParser;
import com.alsania.show.model.PagedResult;
import com.alsania.show.model.SignInfo;
import com.alsania.utils.PicDownloader;

public class BoxListParser extends ResponseParser {

	public BoxListParser() {
		super(2);
	}

	/**
	 * The icon path is written into imageUrl only inside onComplete, so a SignInfo returned by the
	 * parser may still lack it until the downloader reports completion; progress reports are
	 * ignored.
	 */
	private void loadIcon(final SignInfo signInfo, String icon) {
		PicDownloader downloader = new PicDownloader(icon, ".png", new PicDownloader.DownloadListener2() {
			@Override
			public void onProgress(int speed, int progress) {
			}

			@Override
			public void onComplete(String path) {
				signInfo.imageUrl = path;
			}
		});
		downloader.start();
	}

	@Override
	protected HashMap<Object, Object> parseMap() {
		// A null body yields null rather than a map.
		return json != null ? parseBoxList(json) : null;
	}

	public HashMap<Object, Object> parseBoxList(String dataJson) {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		if (dataJson.equals("fail")) {
			map.put("connect", 1);
		} else {
			map.put("connect", 0);
			// A JSONException leaves the map with whatever was stored before it, so callers may
			// see connect and status without box_list.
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
					JSONObject data = root.getJSONObject("data");
					JSONArray scene = data.optJSONArray("entities");
					// With a missing or empty entities array, neither box_list nor box_data is
					// put.
					if (scene != null && scene.length() > 0) {
						ArrayList<PagedResult> scenes = new ArrayList<PagedResult>();
						JSONArray jsonArray = new JSONArray(scene.toString());
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								PagedResult bean = new PagedResult();
								JSONObject item = jsonArray.optJSONObject(i);
								bean.title = item.optString("type");
								bean.pageIndex = item.optInt("codeKey");
								bean.pageSize = item.optInt("gameCode");
								bean.total = item.optInt("seq");
								bean.hasMore = item.optBoolean("enabled");
								bean.cursor = item.optString("url");
								ArrayList<SignInfo> beans = new ArrayList<SignInfo>();
								JSONArray appearances = item.optJSONArray("appearances");
								if (appearances != null && appearances.length() > 0) {
									for (int j = 0; j < appearances.length(); j++) {
										JSONObject appearanceJson = appearances.optJSONObject(j);
										SignInfo appearance = new SignInfo();
										// The same icon string feeds both the download and
										// subtitle, so subtitle keeps the value from the response
										// while imageUrl later gets the path reported by the
										// downloader.
										loadIcon(appearance, appearanceJson.optString("icon"));
										appearance.subtitle = appearanceJson.optString("icon");
										appearance.title = appearanceJson.optString("text");
										appearance.sort = appearanceJson.optInt("state");
										beans.add(appearance);
									}
								}
								bean.items = beans;
								scenes.add(bean);
							}
						}
						if (scenes != null && scenes.size() > 0) {
							// Orders by total ascending, e.g. seq values 3, 1, 2 come out as 1, 2,
							// 3.
							Collections.sort(scenes, new Comparator() {
								public int compare(Object lhs, Object rhs) {
									return compareTotal((PagedResult) lhs, (PagedResult) rhs);
								}

								public int compareTotal(PagedResult p1, PagedResult p2) {
									return p1.total > p2.total ? 1 : -1;
								}
							});
						}
						map.put("box_list", scenes);

						map.put("box_data", scene.toString());// 保存宝箱数据
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return map;
	}
}
