/*
 * Lets one watcher check and change the delivery state of a sent message without knowing which
 * table holds it.
 */
package com.alsania.database;

/**
 * A store of sent messages whose delivery NotificationBoxManager watches: ChatDao for private
 * chat, ChatMessageStore for family chat. seq is the message's row id.
 */
public interface MessageStore {
	int getMessageState(String seq);

	/**
	 * Moves the message from matchState to updateState. Returns false when it was in matchState
	 * and was moved, true when it was not in matchState.
	 */
	boolean updateStateIfMatch(String seq, int matchState, int updateState);
}
