/*
 * Serializes chat message models into JSON strings. One shape is for ChatMessage2 direct messages
 * with the sender's nickname and a relation flag, and the other is for ChatMessage3 family
 * messages. Each method returns an empty string if building the JSON throws.
 */
package com.alsania.utils;

import com.alsania.model.ChatMessage2;
import com.alsania.model.ChatMessage3;

import org.json.JSONObject;

public class MessageJson {
	
	public static String chatMessageToJson(ChatMessage2 cmsg,String nickname,int isShowAdd){
		String json = "";
		try {
			JSONObject jb = new JSONObject();
			jb.put("message", cmsg.getMessage());
			jb.put("type", cmsg.getType());
			jb.put("to", cmsg.getTo());
			jb.put("latitude", 33.0);
			jb.put("longitude", 33.0);
			jb.put("name",nickname);
			jb.put("avatar", cmsg.getAvatar());
			jb.put("url", cmsg.getUrl());
			// The key is spelled "relaton", and receivers must read that exact spelling to get
			// isShowAdd.
			jb.put("relaton",isShowAdd);
			jb.put("dateline", cmsg.getDateline());
			jb.put("gender", cmsg.getGender());
			jb.put("duration", cmsg.getDuration());
			jb.put("thumburl", cmsg.getThumbUrl());
			jb.put("giftnote", cmsg.getGiftNote());

			// Both methods put "_seq" last, taken from the message's getSeq().
			jb.put("_seq", cmsg.getSeq());
			json = jb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * Carries username, uid and familyid instead of the target, location and gift fields used for
	 * direct messages.
	 */
	public static String familyMessageToJson(ChatMessage3 cmsg){
		String json = "";
		try {
			JSONObject jb = new JSONObject();
			jb.put("message", cmsg.getMessage());
			jb.put("type", cmsg.getType());
			jb.put("username", cmsg.getUsername());
			jb.put("avatar", cmsg.getAvatar());
			jb.put("url", cmsg.getUrl());
			jb.put("duration", cmsg.getDuration());
			jb.put("familyid", cmsg.getFamilyId());
			jb.put("thumburl", cmsg.getThumbUrl());
			jb.put("uid", cmsg.getUid());

			jb.put("_seq", cmsg.getSeq());
			json = jb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
