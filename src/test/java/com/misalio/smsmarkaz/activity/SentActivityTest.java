package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;

public class SentActivityTest extends AppTestBase {

	private MainActivity main;

	/** Ali has sent the given number of messages, then opens the Sent tab from Home. */
	private SentActivity sentOfAli(int messages) throws Exception {
		for (int i = 0; i < messages; i++)
			sms(1, "321", "7654321", "Sent" + i);
		main = login("ali@example.com", "ali12345");
		click(current(main), R.id.btn_sentsms);
		return current(main);
	}

	private static int rows(SentActivity sent) {
		return ((ListView) sent.findViewById(R.id.list_sent)).getAdapter().getCount();
	}

	@Test
	public void sentListPagesAndDeletesTheCheckedMessages() throws Exception {
		SentActivity sent = sentOfAli(12);
		assertEquals(10, rows(sent));
		click(sent, R.id.btn_next);
		assertEquals(2, rows(sent));
		click(sent, R.id.btn_prev);
		assertEquals(10, rows(sent));

		click(sent, R.id.btn_delete);
		assertEquals("Please select messages to delete", alert());
		click(sent, R.id.cb_sent_selectall);
		click(sent, R.id.btn_delete);
		await(() -> Global.IS_CONNECT_SENT_DELETE);
		assertEquals("10 message(s) deleted", alert());
		assertEquals(2, Global.arrSent.size());
		assertEquals(2, rows(sent));
		assertTrue(post("droid/inboxsentCount.php", "user_id=1").contains("\"sentCount\":\"2\""));

		click(sent, R.id.cb_sent_selectall);
		clickWithNoPortal(sent, R.id.btn_delete, () -> Global.IS_CONNECT_SENT_DELETE);
		assertEquals(2, rows(sent));
	}

	@Test
	public void rowOpensTheMessageWhichMovesForwardsAndDeletes() throws Exception {
		SentActivity sent = sentOfAli(3);
		((ListView) sent.findViewById(R.id.list_sent)).performItemClick(null, 1, 1);
		MessageSentActivity message = current(main);
		await(() -> Global.IS_CONNECT_MSG_SENT);
		assertEquals("Sent1", text(message, R.id.tv_message));
		assertEquals("321-7654321", text(message, R.id.tv_name));

		click(message, R.id.btn_next);
		await(() -> Global.IS_CONNECT_MSG_SENT);
		assertEquals("Sent0", text(message, R.id.tv_message));
		click(message, R.id.btn_prev);
		await(() -> Global.IS_CONNECT_MSG_SENT);
		assertEquals("Sent1", text(message, R.id.tv_message));

		click(message, R.id.btn_forward);
		assertEquals(1, Global.nForwardFrom);
		assertEquals("Sent1", text(current(main), R.id.et_message));

		main.getTabHost().setCurrentTab(8);
		await(() -> Global.IS_CONNECT_MSG_SENT);
		click(message, R.id.btn_delete);
		await(() -> Global.IS_CONNECT_MSG_SENT_DEL);
		assertEquals(4, main.getTabHost().getCurrentTab());
		assertEquals(2, Global.arrSent.size());
		assertFalse(post("droid/inboxsentCount.php", "user_id=1").contains("\"sentCount\":\"3\""));

		main.getTabHost().setCurrentTab(8);
		await(() -> Global.IS_CONNECT_MSG_SENT);
		click(message, R.id.btn_back);
		assertEquals(4, main.getTabHost().getCurrentTab());
	}
}
