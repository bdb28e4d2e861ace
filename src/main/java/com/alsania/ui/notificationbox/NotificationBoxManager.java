/*
 * Keeps one process-wide manager whose background HandlerThread sends chat messages and times
 * their receipts. sendMessage records a PendingMessage by id and posts its send task. That task
 * sends only while the store still reports state 2 and then arms a timeout; otherwise it drops the
 * entry. onMessageReceived removes the entry and cancels its timeout, and refresh posts the send
 * task again for every entry that is left.
 */
package com.alsania.ui.notificationbox;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.alsania.database.MessageStore;
import com.alsania.utils.XmppManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends chat messages over XMPP and waits for the receiver's receipt. A message still in state 2
 * (sending) when the wait ends is set to 4 (failed) in its store, and
 * "com.haixiu.action_openfire_msg_sendfail" goes out with its id as "msgid". After a reconnect,
 * refresh sends again the messages still waiting.
 */
public class NotificationBoxManager {
	/**
	 * Wait for the receipt after each send: 30 × 1000 ms = 30 seconds.
	 */
	private static final long RECEIPT_WAIT = 30 * 1000;
	private static NotificationBoxManager instance;
	private Context context;
	private Handler handler;
	/**
	 * Pending messages by msgId, used from both the handler thread and callers, so every access
	 * locks the map. A second sendMessage with the same id replaces the earlier entry.
	 */
	private Map<Long, PendingMessage> pending = new HashMap<Long, PendingMessage>();

	private NotificationBoxManager(Context context) {
		// Only the application context is kept, so the singleton holds no activity.
		this.context = context.getApplicationContext();
		HandlerThread thread = new HandlerThread("notification_box");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/**
	 * The first call's context is used; contexts passed later are ignored.
	 */
	public static synchronized NotificationBoxManager getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationBoxManager(context);
		}
		return instance;
	}

	/**
	 * Sends json to the user toId. msgId is the message's row id in store, which the receipt
	 * names.
	 */
	public void sendMessage(int toId, long msgId, String json, MessageStore store) {
		PendingMessage message = new PendingMessage(toId, msgId, json, store);
		synchronized (pending) {
			pending.put(msgId, message);
		}
		// Sending runs on the handler thread, not on the caller's thread.
		handler.post(message.sendTask);
	}

	/** The receipt for msgId has come: stop waiting for it. */
	public void onMessageReceived(Long msgId) {
		PendingMessage message;
		synchronized (pending) {
			message = pending.remove(msgId);
		}
		if (message != null) {
			handler.removeCallbacks(message.timeoutTask);
		}
	}

	/** Sends again every message that is still waiting for its receipt. */
	public void refresh() {
		List<PendingMessage> messages;
		synchronized (pending) {
			// Copied under the lock, so the lock isn't held while the tasks are posted.
			messages = new ArrayList<PendingMessage>(pending.values());
		}
		for (PendingMessage message : messages) {
			handler.post(message.sendTask);
		}
	}

	private class PendingMessage {
		final int toId;
		final long msgId;
		final String json;
		final MessageStore store;

		PendingMessage(int toId, long msgId, String json, MessageStore store) {
			this.toId = toId;
			this.msgId = msgId;
			this.json = json;
			this.store = store;
		}

		final Runnable sendTask = new Runnable() {
			@Override
			public void run() {
				// Clears any earlier timeout, so a resend from refresh restarts the 30 seconds
				// instead of adding a second timer.
				handler.removeCallbacks(timeoutTask);
				if (store.getMessageState("" + msgId) == 2) {
					XmppManager.getInstance().sendChatMessage("" + toId, json, context);
					handler.postDelayed(timeoutTask, RECEIPT_WAIT);
				} else {
					// The state is no longer 2, so the message stops being tracked.
					onMessageReceived(msgId);
				}
			}
		};

		final Runnable timeoutTask = new Runnable() {
			@Override
			public void run() {
				// The entry is dropped first, so a later refresh won't send it again.
				synchronized (pending) {
					pending.remove(msgId);
				}
				if (!store.updateStateIfMatch("" + msgId, 2, 4)) {
					Intent intent = new Intent("com.haixiu.action_openfire_msg_sendfail");
					intent.putExtra("msgid", msgId);
					context.sendOrderedBroadcast(intent, null);
				}
			}
		};
	}
}
