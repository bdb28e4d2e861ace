/*
 * Holds one private message with its values in the order of the chat_message columns. Each value
 * is set once by the full constructor, and only state and id can change afterwards. Many values
 * can be read through two getters that return the same field, so a message of any kind can be read
 * by the names of its kind, such as the prop fields of a prop guide. showTime and playState are
 * public, have no column in chat_message and are not set by either constructor.
 */
package com.alsania.model;

/**
 * One private chat message, as ChatDao stores it. The sender builds it in ChatActivity and the
 * receiver in ShowselfService from the JSON that MessageJson wrote. Several getters read the same
 * field under the names their callers use (noted beside each).
 */
public class ChatMessage2 {
	private int senderId;
	private int receiverId;
	private String content;
	private int type;
	/** 1 read, 2 sending, 3 sent (or received and unread), 4 failed, 6 locked until VIP. */
	private int state;
	private long time;
	private int loginUserId;
	/** Big image or audio url; the button text of a prop guide (type 101). */
	private String extra;
	/** The prop id of a prop guide (type 101). */
	private double latitude;
	/** The prop action of a prop guide (type 101): 1 use, 2 buy and use. */
	private double longitude;
	private String avatar;
	private int gender;
	private int duration;
	private String thumbUrl;
	private String giftNote;
	/**
	 * Stored in the sequence column and kept apart from id, which is text.
	 */
	private long sequence;
	/** The row id once stored; the sender's seq on a received message until it is stored. */
	private String id;
	/**
	 * Defaults to false until a caller sets it directly.
	 */
	public boolean showTime;
	/**
	 * Defaults to 0 until a caller sets it directly.
	 */
	public int playState;

	/**
	 * Leaves numbers at 0 and text null; id stays null until setId or setSeq.
	 */
	public ChatMessage2() {
	}

	/**
	 * Parameters follow the chat_message columns from senderid through sequence. id is not among
	 * them, so a new message has no seq until one is set.
	 */
	public ChatMessage2(int senderId, int receiverId, String content, int type, int state, long time, int loginUserId, String extra, double latitude,
			double longitude, String avatar, int gender, int duration, String thumbUrl, String giftNote, long sequence) {
		this.senderId = senderId;
		this.receiverId = receiverId;
		this.content = content;
		this.type = type;
		this.state = state;
		this.time = time;
		this.loginUserId = loginUserId;
		this.extra = extra;
		this.latitude = latitude;
		this.longitude = longitude;
		this.avatar = avatar;
		this.gender = gender;
		this.duration = duration;
		this.thumbUrl = thumbUrl;
		this.giftNote = giftNote;
		this.sequence = sequence;
	}

	public int getSenderId() {
		return senderId;
	}

	/** Also read as getPeerId. */
	public int getTo() {
		return receiverId;
	}

	public int getPeerId() {
		return receiverId;
	}

	/** Also read as getMessage. */
	public String getContent() {
		return content;
	}

	public String getMessage() {
		return content;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	/** Also set as setStatus. */
	public void setState(int state) {
		this.state = state;
	}

	public void setStatus(int state) {
		this.state = state;
	}

	/** Also read as getDateline. */
	public long getTime() {
		return time;
	}

	public long getDateline() {
		return time;
	}

	/** The logged-in user who owns the row. */
	public int getTargetId() {
		return loginUserId;
	}

	/** Also read as getUrl. */
	public String getExtra() {
		return extra;
	}

	public String getUrl() {
		return extra;
	}

	/** Also read as getPropId. */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * A prop id comes back as a double, so prop 12 reads as 12.0.
	 */
	public double getPropId() {
		return latitude;
	}

	/** Also read as getPropAction. */
	public double getLongitude() {
		return longitude;
	}

	public double getPropAction() {
		return longitude;
	}

	public String getAvatar() {
		return avatar;
	}

	/** Also read as getGiftId. */
	public int getGender() {
		return gender;
	}

	public int getGiftId() {
		return gender;
	}

	public int getDuration() {
		return duration;
	}

	/** Also read as getImageUrl. */
	public String getThumbUrl() {
		return thumbUrl;
	}

	public String getImageUrl() {
		return thumbUrl;
	}

	/** Also read as getGiftImages. */
	public String getGiftNote() {
		return giftNote;
	}

	public String getGiftImages() {
		return giftNote;
	}

	public long getSequence() {
		return sequence;
	}

	/** Also read as getMessageId and getSeq, and set as setSeq. */
	public String getId() {
		return id;
	}

	public String getMessageId() {
		return id;
	}

	public String getSeq() {
		return id;
	}

	/**
	 * setId and setSeq write the same field, so the later call wins.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setSeq(String seq) {
		this.id = seq;
	}
}
