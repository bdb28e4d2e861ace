/*
 * Turns the pointSongs array of a response object into a list of entries, each with a song name,
 * nickname, string timestamp field and status, readable through getters.
 */
package com.alsania.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PointSong {
	private String songName;
	private String nickname;
	private int status;
	private String dataline;
	/**
	 * json must be non-null. A missing or empty array yields an empty list, never null. Missing
	 * keys in an entry read as an empty string or 0.
	 */
	public static ArrayList<PointSong> parseList(JSONObject json){
		ArrayList<PointSong> pointSongs = new ArrayList<PointSong>();
		JSONArray jsonPointSongs = json.optJSONArray("pointSongs");
		if(jsonPointSongs!=null && jsonPointSongs.length()>0){
			for(int i=0;i< jsonPointSongs.length();i++){
				PointSong ps = new PointSong();
				JSONObject jsonObj = jsonPointSongs.optJSONObject(i);
				ps.songName=jsonObj.optString("songName");
				ps.nickname = jsonObj.optString("nickname");
				ps.dataline = jsonObj.optString("dataline");
				ps.status =jsonObj.optInt("status");
				pointSongs.add(ps);
			}
		}
		return pointSongs;
	}
	
	public String getDataline() {
		return dataline;
	}
	public String getNickname() {
		return nickname;
	}
	public int getStatus() {
		return status;
	}
	
	public String getSongName(){
		return songName;
	}
}
