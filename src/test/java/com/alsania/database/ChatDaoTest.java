/*
 * Checks ChatDao under Robolectric: messages inserted for several partners and accounts are read
 * back for one account and one partner, last inserted first, a page at a time, and the unread
 * counts follow markAsRead.
 */
package com.alsania.database;

import static org.junit.Assert.assertEquals;

import com.alsania.model.ChatMessage2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J41's store: private chat messages kept per partner and read back a page at a time. */
@RunWith(RobolectricTestRunner.class)
public class ChatDaoTest {

	@Test
	public void keepsMessagesPerPartnerAndReadsThemBackNewestFirstInPages() {
		ChatDao dao = new ChatDao();
		for (int i = 1; i <= 3; i++) {
			dao.insertMessage(message(1001, 1002, "to Lily " + i, 3, 1001));
			dao.insertMessage(message(1002, 1001, "from Lily " + i, 3, 1001));
			dao.insertMessage(message(1003, 1001, "from Tom " + i, 3, 1001));
		}
		// The same partner's messages on another account of this device.
		dao.insertMessage(message(1002, 2001, "for someone else", 3, 2001));

		// All messages share one timestamp, so the expected order is reverse insertion; offsets 0
		// and 4 with a page size of 4 split the six messages into four and two.
		List<String> firstPage = contents(dao.queryMessages(1001, 1002, 0, 4));
		List<String> secondPage = contents(dao.queryMessages(1001, 1002, 4, 4));
		assertEquals(List.of("from Lily 3", "to Lily 3", "from Lily 2", "to Lily 2"), firstPage);
		assertEquals(List.of("from Lily 1", "to Lily 1"), secondPage);

		// Unread are the partner's messages to the user; reading them clears the count.
		assertEquals(3, dao.getUnreadCount(1001, 1002));
		// Six is three messages from 1002 plus three from 1003 to account 1001; the message owned
		// by 2001 is not counted.
		assertEquals(6, dao.getUnreadTotal(1001));
		dao.markAsRead(1, 1002, 1001);
		assertEquals(0, dao.getUnreadCount(1001, 1002));
		// Only the three messages from 1003 are still unread afterwards.
		assertEquals(3, dao.getUnreadTotal(1001));
	}

	private static ChatMessage2 message(int from, int to, String content, int state, int owner) {
		// Every message gets the same time and state 3; the owner argument decides which account's
		// messages it belongs to.
		return new ChatMessage2(from, to, content, 1, state, 1700000000L, owner, "", 0, 0, "", 1, 0, "", "", 0);
	}

	private static List<String> contents(List<ChatMessage2> messages) {
		List<String> out = new ArrayList<String>();
		for (ChatMessage2 m : messages) {
			out.add(m.getContent());
		}
		return out;
	}
}
