/*
 * Holds one conversation summary under the names of the chat_user columns: sender and receiver of
 * the last message, its content and types, its time, the owning user, and the partner's profile
 * and relation. unreadCount and attestation have no column there and no constructor parameter.
 * They start at 0 and are filled by setters. Setters for content, time, avatar, nickname and fuid
 * let a row be changed in place, while the other fields are fixed once the row is built.
 */
package com.alsania.model;

/**
 * One row of the conversation list: the last message exchanged with a partner (fuid) and the
 * partner's profile, kept by ChatDao; or a system notice row from the server.
 */
public class ChatMessageRecord {
	private int senderId;
	private int receiverId;
	private String content;
	private int contentType;
	/** The state of the last message; 6 means it needs VIP to be read. */
	private int messageType;
	private long time;
	private int loginUserId;
	private String avatar;
	private int gender;
	private String nickname;
	private int relation;
	private int fuid;
	/**
	 * Not a column of chat_user; stays 0 until setUnreadCount.
	 */
	private int unreadCount;
	private int attestation;

	public ChatMessageRecord() {
	}

	/**
	 * fuid comes last here although chat_user lists it second, and time maps to the dateline
	 * column.
	 */
	public ChatMessageRecord(int senderId, int receiverId, String content, int contentType, int messageType, long time, int loginUserId, String avatar,
			int gender, String nickname, int relation, int fuid) {
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.content = content;
		this.contentType = contentType;
		this.messageType = messageType;
		this.time = time;
		this.loginUserId = loginUserId;
		this.avatar = avatar;
		this.gender = gender;
		this.nickname = nickname;
		this.relation = relation;
		this.fuid = fuid;
	}

	public int getSenderId() {
		return senderId;
	}

	public int getReceiverId() {
		return receiverId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getContentType() {
		return contentType;
	}

	public int getMessageType() {
		return messageType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLoginUserId() {
		return loginUserId;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getGender() {
		return gender;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getRelation() {
		return relation;
	}

	/** The partner's uid (for a system notice, the notice sender). Also read as getUserId. */
	public int getFuid() {
		return fuid;
	}

	public int getUserId() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public int getAttestation() {
		return attestation;
	}

	public void setAttestation(int attestation) {
		this.attestation = attestation;
	}
}
