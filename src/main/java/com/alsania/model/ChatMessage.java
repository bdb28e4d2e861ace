/*
 * Parses one packet text into fields once and offers them through getters whose names follow the
 * caller, not the key they read. parse never throws and never returns null, so the caller has to
 * tell a real packet from an empty one by its fields, for example type 0. Receipts and messages
 * share this parser. The id getter prefers "_res" when it is present, while getOrder always reads
 * "_seq" as a number.
 */
package com.alsania.model;

import org.json.JSONObject;

/**
 * A private chat packet as ShowselfService receives it: the JSON that
 * MessageJson.chatMessageToJson writes, or a receipt {"_res": seq}. The getters carry the names
 * that ShowselfService calls them by; each reads the key noted beside it, which is the field the
 * service puts in that place of ChatMessage2 and ChatMessageRecord.
 */
public class ChatMessage {
	private int type;
	private String seq;
	private long order;
	private String message;
	private long dateline;
	private String url;
	private double latitude;
	private double longitude;
	private String name;
	private String avatar;
	private int relation;
	private int gender;
	private int duration;
	private String thumbUrl;
	private String giftNote;

	/**
	 * Never returns null: null, empty or broken JSON gives an instance with every field at its
	 * default (type 0).
	 */
	public static ChatMessage parse(String data) {
		ChatMessage chatMessage = new ChatMessage();
		// Empty text is skipped before JSON parsing and gives the same default instance as null.
		if (data != null && !data.equals("")) {
			try {
				JSONObject object = new JSONObject(data);
				chatMessage.type = object.optInt("type");
				// A receipt carries the seq of the acknowledged message as "_res".
				chatMessage.seq = object.has("_res") ? object.optString("_res") : object.optString("_seq");
				// In a receipt without "_seq", optLong gives 0, and a "_seq" that is not numeric
				// text also gives 0.
				chatMessage.order = object.optLong("_seq");
				chatMessage.message = object.optString("message");
				chatMessage.dateline = object.optLong("dateline");
				chatMessage.url = object.optString("url");
				// The explicit fallback of 0 makes missing coordinates read as 0.0; the
				// one-argument optDouble would give NaN.
				chatMessage.latitude = object.optDouble("latitude", 0);
				chatMessage.longitude = object.optDouble("longitude", 0);
				chatMessage.name = object.optString("name");
				chatMessage.avatar = object.optString("avatar");
				chatMessage.relation = object.optInt("relaton");
				chatMessage.gender = object.optInt("gender");
				chatMessage.duration = object.optInt("duration");
				chatMessage.thumbUrl = object.optString("thumburl");
				chatMessage.giftNote = object.optString("giftnote");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return chatMessage;
	}

	/** "type" */
	public int getType() {
		return type;
	}

	/** "_seq", or "_res" in a receipt */
	public String getId() {
		return seq;
	}

	/** "_seq" as a number */
	public long getOrder() {
		return order;
	}

	/** "message" */
	public String getFromId() {
		return message;
	}

	/** "dateline" */
	public long getFromUid() {
		return dateline;
	}

	/** "url" */
	public String getFromAvatar() {
		return url;
	}

	/** "latitude" */
	public double getFromNickname() {
		return latitude;
	}

	/** "longitude" */
	public double getPid() {
		return longitude;
	}

	/** "name": the sender's avatar url */
	public String getUrl() {
		return name;
	}

	/** "avatar": the sender's nickname */
	public String getExtraA() {
		return avatar;
	}

	/** "relaton" */
	public int getExtraB() {
		return relation;
	}

	/** "gender" */
	public int getThumbUrl() {
		return gender;
	}

	/** "duration" */
	public int getAge() {
		return duration;
	}

	/** "thumburl" */
	public String getAvatar() {
		return thumbUrl;
	}

	/** "giftnote" */
	public String getNickname() {
		return giftNote;
	}
}
