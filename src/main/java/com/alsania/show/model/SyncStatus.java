/*
 * Snapshot of one sync reply, set once through the constructor; callers read kick, forbidTalk,
 * liveStatus and the message through getters.
 */
package com.alsania.show.model;

/**
 * The room state that the periodic sync reply returns. kick 1 means the viewer must leave.
 */
public class SyncStatus {

    /**
     * The fields are private and have no setters, so a reply's status cannot change after
     * construction.
     */
    private int kick;
    private int forbidTalk;
    private int liveStatus;
    private int roomStatus;
    private String message;

    public SyncStatus(int kick, int forbidTalk, int liveStatus, int roomStatus, String message) {
        this.kick = kick;
        this.forbidTalk = forbidTalk;
        this.liveStatus = liveStatus;
        this.roomStatus = roomStatus;
        this.message = message;
    }

    public int getKick() {
        return kick;
    }

    public int getForbidTalk() {
        return forbidTalk;
    }

    public int getLiveStatus() {
        return liveStatus;
    }

    public String getMessage() {
        return message;
    }
}
