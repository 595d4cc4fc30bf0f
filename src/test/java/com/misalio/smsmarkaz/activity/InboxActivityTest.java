/*
 * Checks the Inbox tab's paging, refresh and delete. inboxOfAliWith seeds the portal with messages
 * from account 2 to Ali, logs in and waits for the inbox fetch.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.InboxInfo;

import org.junit.Test;

public class InboxActivityTest extends AppTestBase {

	private InboxActivity inboxOfAliWith(int messages) throws Exception {
		for (int i = 0; i < messages; i++)
			sms(2, "300", "1234567", "Message" + i);
		InboxActivity inbox = tab(login("ali@example.com", "ali12345"), 2);
		await(() -> Global.IS_CONNECT_INBOX_REFRESH);
		return inbox;
	}

	private static int rows(InboxActivity inbox) {
		return ((ListView) inbox.findViewById(R.id.inbox)).getAdapter().getCount();
	}

	@Test
	public void inboxListsThePortalsMessagesTenToAPage() throws Exception {
		InboxActivity inbox = inboxOfAliWith(12);
		assertEquals(12, Global.arrInbox.size());
		// Twelve messages split into pages of 10 and 2; Next on the last page stays there, and
		// Prev goes back to the full page.
		assertEquals(10, rows(inbox));
		click(inbox, R.id.next);
		assertEquals(2, rows(inbox));
		click(inbox, R.id.next);
		assertEquals(2, rows(inbox));
		click(inbox, R.id.prev);
		assertEquals(10, rows(inbox));

		sms(2, "300", "1234567", "Late");
		click(inbox, R.id.btn_refresh);
		await(() -> Global.IS_CONNECT_INBOX_REFRESH);
		assertEquals(13, Global.arrInbox.size());

		// A failed refresh keeps the thirteen messages already loaded.
		clickWithNoPortal(inbox, R.id.btn_refresh, () -> Global.IS_CONNECT_INBOX_REFRESH);
		assertEquals(13, Global.arrInbox.size());
	}

	@Test
	public void deleteRemovesTheCheckedMessagesOfThePage() throws Exception {
		InboxActivity inbox = inboxOfAliWith(12);
		click(inbox, R.id.delete);
		assertEquals("Please select messages to delete", alert());

		// Select all marks just the shown page, so items 0 to 9 are selected and items 10 and 11
		// are not.
		click(inbox, R.id.cb_selectall);
		for (int i = 0; i < 12; i++)
			assertEquals(i < 10, Global.arrInbox.get(i).m_isSel);
		click(inbox, R.id.delete);
		await(() -> Global.IS_CONNECT_INBOX_DELETE);
		assertEquals("10 message(s) deleted", alert());
		assertEquals(2, rows(inbox));
		for (InboxInfo info : Global.arrInbox)
			assertFalse(info.m_isSel);
		// The portal's count drops to 12 minus the 10 deleted, which is 2.
		assertTrue(post("droid/inboxsentCount.php", "user_id=1").contains("\"inboxCount\":\"2\""));
	}
}
