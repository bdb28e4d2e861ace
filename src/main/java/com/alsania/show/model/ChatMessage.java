/*
 * Carries one chat message read from a JSON object, including its target user, text, image and
 * audio links, and a message id. Equality and hashing use only the id, so copies with the same id
 * collapse to one entry in hash-based collections.
 */
package com.alsania.show.model;

import org.json.JSONObject;

public class ChatMessage {

	private int subtype;
	private String message;
	private int toUid;
	private String toNickname;
	private String thumbUrl;
	private String bigUrl;
	private String audioUrl;
	private int duration;
	private int msgId;
	
	/**
	 * Returns null for null input; otherwise every field is set, with missing keys giving "" or 0.
	 */
	public static ChatMessage parse(JSONObject jsonObject) {
		ChatMessage chatMessage = null;
		if(jsonObject != null) {
			chatMessage = new ChatMessage();
			chatMessage.setSubtype(jsonObject.optInt("subtype"));
			chatMessage.setMessage(jsonObject.optString("message"));
			chatMessage.setToUid(jsonObject.optInt("to_uid"));
			chatMessage.setToNickname(jsonObject.optString("to_nickname"));
			chatMessage.setThumbUrl(jsonObject.optString("thumburl"));
			chatMessage.setBigUrl(jsonObject.optString("bigurl"));
			chatMessage.setAudioUrl(jsonObject.optString("audiourl"));
			chatMessage.setDuration(jsonObject.optInt("duration"));
			// A missing msgid gives 0, so all such messages compare equal to each other.
			chatMessage.setMsgId(jsonObject.optInt("msgid"));
		}
		return chatMessage;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setToUid(int toUid) {
		this.toUid = toUid;
	}

	public void setToNickname(String toNickname) {
		this.toNickname = toNickname;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	public void setBigUrl(String bigUrl) {
		this.bigUrl = bigUrl;
	}

	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	

	/**
	 * Every field except msgId is ignored: two messages with id 42 and different text are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChatMessage other = (ChatMessage) obj;
		if (msgId != other.msgId)
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only msgId to stay consistent with equals: id 42 gives 31 * 1 + 42 = 73.
		result = prime * result + msgId;
		return result;
	}
	
	

}
