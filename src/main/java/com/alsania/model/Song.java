/*
 * Turns the "songs" array of a response object into Song entries, each holding a name, an original
 * singer and an id.
 */
package com.alsania.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Song {
	private String songName;
	private String originalSinger;
	private int id;

	/**
	 * Returns a new list, which is empty when "songs" is missing, not an array, or empty. Absent
	 * keys within an entry give "" or 0.
	 */
	public static ArrayList<Song> parseList(JSONObject jsonObject) {
		ArrayList<Song> arrList = new ArrayList<Song>();
		JSONArray jsonArray = jsonObject.optJSONArray("songs");
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				Song song = new Song();
				JSONObject songJsonObject = jsonArray.optJSONObject(i);
				song.songName = songJsonObject.optString("songName");
				song.originalSinger = songJsonObject.optString("originalSinger");
				song.id=songJsonObject.optInt("id");
				arrList.add(song);
			}
		}
		return arrList;
	}

	public int getId() {
		return id;
	}

	public String getOriginalSinger() {
		return originalSinger;
	}

	public String getSongName() {
		return songName;
	}

}
