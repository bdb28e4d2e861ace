/*
 * Runs one scenario against the message store. Three messages go in: one built in code and marked
 * state 2, and two parsed from JSON for families 7 and 8. They are then read back by family and
 * login user, looked up by _seq as a duplicate check, and moved through send states by the id that
 * insertMessage returned.
 */
package com.alsania.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alsania.model.ChatMessage3;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J55's store: family discussion messages kept per family, their send state and duplicates. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageStoreTest {

	@Test
	public void keepsMessagesPerFamilyInTimeOrderWithTheirState() {
		ChatMessageStore store = new ChatMessageStore();
		// One sent as FamilyDiscussActivity sends (state 2), two received as ShowselfService stores them.
		ChatMessage3 sent = new ChatMessage3(1001, 7, "hello family", 1, 1700000300L, 1001, "", 0, 0, "", 0, "", "Demo", 1700000300L);
		sent.setState(2);
		long sentId = store.insertMessage(sent);
		ChatMessage3 received = ChatMessage3.fromJson("{\"familyid\":7,\"uid\":1005,\"type\":1,\"message\":\"hi all\",\"_seq\":\"s-9\",\"sysdateline\":1700000100}");
		received.setLoginUserId(1001);
		store.insertMessage(received);
		ChatMessage3 other = ChatMessage3.fromJson("{\"familyid\":8,\"uid\":1006,\"type\":1,\"message\":\"other family\",\"_seq\":\"s-10\",\"sysdateline\":1700000200}");
		other.setLoginUserId(1001);
		store.insertMessage(other);

		List<ChatMessage3> family7 = store.getMessages(7, 1001);
		assertEquals(2, family7.size());
		// The received message's sysdateline 1700000100 is earlier than the sent one's 1700000300,
		// so it comes first although it was inserted second.
		assertEquals("hi all", family7.get(0).getMessage());
		assertEquals("hello family", family7.get(1).getMessage());
		// The same family read for login user 2001 is empty, so reads are keyed on both the family
		// and the owning login user.
		assertEquals(0, store.getMessages(7, 2001).size());

		// A message that carries only _seq is enough to find the stored one.
		assertTrue(store.hasMessage(ChatMessage3.fromJson("{\"_seq\":\"s-9\"}")));
		assertFalse(store.hasMessage(ChatMessage3.fromJson("{\"_seq\":\"s-11\"}")));

		// The receipt turns the sent message delivered; a delivered one stays as it is.
		store.updateMessageState("" + sentId, 3);
		// The id that insertMessage returned, turned into a string, is the key for both state
		// updates and state reads.
		assertEquals(3, store.getMessageState("" + sentId));
		store.updateMessageState("" + sentId, 4);
		assertEquals(3, store.getMessageState("" + sentId));
	}
}
