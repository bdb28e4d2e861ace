/*
 * Serializable room record with an id, name, cover, level, online and seat counts, and a seat
 * capacity, held through plain getters and setters.
 */
package com.alsania.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {

	private int roomId;
	private String roomName;
	private String roomCover;
	private int level;
	private int onlineCount;
	private int seatCount;
	/**
	 * Nothing here keeps seatCount within maxSeats; each value is stored exactly as given.
	 */
	private int maxSeats;

	public int getOnlineCount() {
		return onlineCount;
	}

	public int getSeatCount() {
		return seatCount;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public void setRoomCover(String roomCover) {
		this.roomCover = roomCover;
	}

	public void setMaxSeats(int maxSeats) {
		this.maxSeats = maxSeats;
	}

	public void setSeatCount(int seatCount) {
		this.seatCount = seatCount;
	}

	public int getLevel() {
		return level;
	}
	
	public int getRoomId() {
		return roomId;
	}

	public String getRoomName() {
		return roomName;
	}

	public String getRoomCover() {
		return roomCover;
	}
}
