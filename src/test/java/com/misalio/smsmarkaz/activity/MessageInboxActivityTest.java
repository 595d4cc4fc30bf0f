/*
 * Checks the single-message screen opened from the inbox, and its reply and forward screens.
 * openFirst sends three messages from account 2, logs in and opens inbox row 0, keeping main so
 * later steps can switch tabs. Fetches, unread, delete and sends run on their own threads, so each
 * step waits on its Global flag first.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;

public class MessageInboxActivityTest extends AppTestBase {

	private MainActivity main;

	/** Opens the first of the account's three messages from the inbox list. */
	private MessageInboxActivity openFirst() throws Exception {
		return openFirst("ali@example.com", "ali12345", "1234567");
	}

	private MessageInboxActivity openFirst(String email, String password, String phone) throws Exception {
		for (int i = 1; i <= 3; i++)
			sms(2, "300", phone, "Message" + i);
		main = login(email, password);
		return open(0);
	}

	/** Shows the Inbox tab, which fetches the inbox again, and opens the message in that row. */
	private MessageInboxActivity open(int row) {
		InboxActivity inbox = tab(main, 2);
		await(() -> Global.IS_CONNECT_INBOX_REFRESH);
		((ListView) inbox.findViewById(R.id.inbox)).performItemClick(null, row, row);
		MessageInboxActivity message = current(main);
		await(() -> Global.IS_CONNECT_MSG_INBOX);
		return message;
	}

	@Test
	public void rowOpensTheMessageMarksItReadAndMovesThroughTheList() throws Exception {
		MessageInboxActivity message = openFirst();
		assertEquals("Message3", text(message, R.id.message));
		assertEquals("Nick2", text(message, R.id.sender));
		// Opening the message sets it as viewed on the portal.
		assertTrue(post("droid/inbox.php", "user_id=1").contains("\"viewed\":\"1\",\"message\":\"Message3\""));

		// Prev on the first message leaves the index at 0.
		click(message, R.id.btn_prev);
		assertEquals(0, Global.nInboxSelIdx);
		// Next moves to index 1 and fetches Message2.
		click(message, R.id.btn_next);
		await(() -> Global.IS_CONNECT_MSG_INBOX);
		assertEquals("Message2", text(message, R.id.message));

		click(message, R.id.btn_back);
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void unreadAndDeleteChangeThePortalAndTheList() throws Exception {
		MessageInboxActivity message = openFirst();
		// The id is read before deleting so the portal can be checked for it afterwards.
		int id = Global.arrInbox.get(0).m_Id;
		click(message, R.id.btn_unread);
		await(() -> Global.IS_CONNECT_MSG_INBOX_UNREAD);
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertEquals(0, Global.arrInbox.get(0).m_Viewed);
		// After unread, no inbox entry on the portal is viewed.
		assertFalse(post("droid/inbox.php", "user_id=1").contains("\"viewed\":\"1\""));

		// Pointing the index back at row 0 and showing tab 7 reopens the message screen, which
		// fetches again.
		Global.nInboxSelIdx = 0;
		main.getTabHost().setCurrentTab(7);
		await(() -> Global.IS_CONNECT_MSG_INBOX);
		click(message, R.id.btn_delete);
		await(() -> Global.IS_CONNECT_MSG_INBOX_DEL);
		assertEquals(2, main.getTabHost().getCurrentTab());
		assertFalse(post("droid/inbox.php", "user_id=1").contains("\"id\":\"" + id + "\""));
		assertEquals(2, Global.arrInbox.size());
	}

	@Test
	public void replySendsToTheSendersNumberUnderTheChosenNick() throws Exception {
		// Boss is added before login so it is among the nicks the reply screen offers; pick(1)
		// below takes it.
		post("droid/addNick.php", "user_id=1&nick_name=Boss");
		MessageInboxActivity message = openFirst();
		click(message, R.id.btn_reply);
		ReplyActivity reply = current(main);
		assertEquals("Nick2", text(reply, R.id.et_to));
		click(reply, R.id.btn_send);
		assertEquals(main.getString(R.string.msg_msg_invalid), alert());

		click(reply, R.id.ib_expandnick);
		pick(1);
		type(reply, R.id.et_message, "Thanks");
		click(reply, R.id.btn_send);
		await(() -> Global.IS_CONNECT_SEND);
		assertEquals("Your message has been sent", alert());
		assertEquals("", text(reply, R.id.et_message));
		// The reply reaches account 2's inbox as sent by Boss from Ali's code and number.
		assertTrue(post("droid/inbox.php", "user_id=2").contains("\"sender\":\"Boss\",\"mobCode\":\"300\",\"mobNumber\":\"1234567\""));

		click(reply, R.id.btn_back);
		// Back from the reply screen returns to the message tab 7.
		assertEquals(7, main.getTabHost().getCurrentTab());
	}

	@Test
	public void replyWithNoPortalShowsTheFailureAndKeepsTheText() throws Exception {
		click(openFirst(), R.id.btn_reply);
		ReplyActivity reply = current(main);
		type(reply, R.id.et_message, "Thanks");
		clickWithNoPortal(reply, R.id.btn_send, () -> Global.IS_CONNECT_SEND);
		assertEquals("Thanks", text(reply, R.id.et_message));
	}

	@Test
	public void forwardBringsTheTextAndClearsItOnlyWhenSent() throws Exception {
		// An added account, user 3 on the portal, whose inbox is seeded with the same three
		// messages.
		portal.add("one@example.com|pw|One|Gold|2027-01-01|one|300|4444444|1|1|1");
		MessageInboxActivity message = openFirst("one@example.com", "pw", "4444444");
		click(message, R.id.btn_forward);
		ForwardActivity forward = current(main);
		assertEquals("Message3", text(forward, R.id.et_message));

		click(forward, R.id.btn_send);
		assertEquals(main.getString(R.string.msg_telcode_invalid), alert());
		click(forward, R.id.ib_expandcode);
		// Item 2 of the code list is 321.
		pick(2);
		type(forward, R.id.et_num, "76543");
		click(forward, R.id.btn_send);
		assertEquals(main.getString(R.string.msg_telnum_invalid), alert());

		type(forward, R.id.et_num, "7654321");
		type(forward, R.id.et_message, "Message3 again");
		click(forward, R.id.btn_send);
		await(() -> Global.IS_CONNECT_SEND);
		assertEquals("Your message has been sent", alert());
		assertEquals("", text(forward, R.id.et_message));
		assertTrue(post("droid/inbox.php", "user_id=2").contains("Message3 again"));

		type(forward, R.id.et_message, "Kept");
		// The second send leaves the portal's sent count at 1 and the text in place, so the portal
		// refused it.
		click(forward, R.id.btn_send);
		await(() -> Global.IS_CONNECT_SEND);
		// Robolectric's showDialog prepares a managed dialog only once, so the reused result alert keeps its first text
		assertTrue(post("droid/inboxsentCount.php", "user_id=3").contains("\"sentCount\":\"1\""));
		assertEquals("Kept", text(forward, R.id.et_message));

		// Reopening row 1 refetches the inbox and forwards Message2, so the forward text follows
		// the opened message.
		click(open(1), R.id.btn_forward);
		assertEquals("Message2", text(current(main), R.id.et_message));
	}
}
