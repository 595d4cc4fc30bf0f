/*
 * Checks the Send tab in its two modes. Phone-book mode, entered through Home's contact button,
 * takes a nick and a saved contact, while manual mode takes a code and number. Sends go to the
 * stub portal on their own thread and are awaited on IS_CONNECT_SEND. The last test swaps in a
 * bare socket to hold the reply back while the screen is recreated.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.UserData;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class SendActivityTest extends AppTestBase {

	@Test
	public void sendWithThePhoneBookUnderAChosenNick() throws Exception {
		post("droid/addContact.php", "user_id=1&mobCode=321&mobNumber=7654321&name=Sara");
		post("droid/addNick.php", "user_id=1&nick_name=Boss");
		MainActivity main = login("ali@example.com", "ali12345");
		click(current(main), R.id.btn_sendsms_contact);
		SendActivity send = current(main);

		click(send, R.id.ib_selnick);
		// Item 1 is the added nick Boss, and item 0 of the contacts is Sara, the only one.
		pick(1);
		click(send, R.id.ib_selnum);
		pick(0);
		// The chosen contact shows as name, three spaces, then code-number.
		assertEquals("Sara   321-7654321", text(send, R.id.et_contact));
		type(send, R.id.et_message, "Hello Sara");
		click(send, R.id.send);
		await(() -> Global.IS_CONNECT_SEND);

		assertEquals("Your message has been sent", alert());
		assertEquals("", text(send, R.id.et_message));
		// A phone-book send is recorded in Global.arrSent under the contact's name.
		assertEquals("Sara", Global.arrSent.get(0).m_name);
		assertTrue(post("droid/inbox.php", "user_id=2").contains("\"sender\":\"Boss\""));
	}

	@Test
	public void phoneBookSendNeedsAMessageAndAContact() throws Exception {
		MainActivity main = login("ali@example.com", "ali12345");
		click(current(main), R.id.btn_sendsms_contact);
		SendActivity send = current(main);
		click(send, R.id.send);
		assertEquals("Please enter message", alert());
		type(send, R.id.et_message, "Hello");
		click(send, R.id.send);
		assertEquals("Please select contact", alert());
		// Reset so the next alert() cannot return the earlier dialog; text typed by hand is still
		// not a chosen contact.
		ShadowAlertDialog.reset();
		type(send, R.id.et_contact, "Sara");
		click(send, R.id.send);
		assertEquals("Please select contact", alert());
		// None of the refused attempts reached the portal.
		assertTrue(post("droid/inboxsentCount.php", "user_id=1").contains("\"sentCount\":\"0\""));
	}

	@Test
	public void sendByManualEntryChecksCodeAndNumber() throws Exception {
		MainActivity main = login("ali@example.com", "ali12345");
		click(current(main), R.id.btn_sendsms_tel);
		SendActivity send = current(main);
		type(send, R.id.et_message, "Hello");
		click(send, R.id.send);
		assertEquals(main.getString(R.string.msg_telcode_invalid), alert());

		click(send, R.id.ib_selcode);
		// Item 2 of the code list fills in 321.
		pick(2);
		assertEquals("321", text(send, R.id.et_code));
		// Six digits are refused.
		type(send, R.id.et_num, "765432");
		click(send, R.id.send);
		assertEquals(main.getString(R.string.msg_telnum_invalid), alert());

		type(send, R.id.et_num, "7654321");
		click(send, R.id.send);
		await(() -> Global.IS_CONNECT_SEND);
		assertEquals("Your message has been sent", alert());
		// A manual send is recorded under code-number, here 321-7654321.
		assertEquals("321-7654321", Global.arrSent.get(0).m_name);
	}

	/** Logs in and fills the Send tab's manual entry with "Hello" to that code and number. */
	private static SendActivity manualEntry(String email, String password, String code, String number) {
		MainActivity main = login(email, password);
		click(current(main), R.id.btn_sendsms_tel);
		SendActivity send = current(main);
		type(send, R.id.et_code, code);
		type(send, R.id.et_num, number);
		type(send, R.id.et_message, "Hello");
		return send;
	}

	@Test
	public void portalRefusalKeepsTheMessage() {
		// The portal refuses this account's send for lack of remaining SMS; its reply is shown,
		// the text stays and nothing is recorded.
		portal.add("broke@example.com|pw|Broke|Gold|2027-01-01|broke|300|3333333|0|1|1");
		SendActivity send = manualEntry("broke@example.com", "pw", "300", "1234567");
		click(send, R.id.send);
		await(() -> Global.IS_CONNECT_SEND);
		assertEquals("You have no SMS remaining, please upgrade your package", alert());
		assertEquals("Hello", text(send, R.id.et_message));
		assertTrue(Global.arrSent.isEmpty());
	}

	@Test
	public void noPortalShowsTheFailureAndKeepsTheMessage() {
		SendActivity send = manualEntry("ali@example.com", "ali12345", "321", "7654321");
		clickWithNoPortal(send, R.id.send, () -> Global.IS_CONNECT_SEND);
		assertEquals("Hello", text(send, R.id.et_message));
	}

	@Test
	public void replyArrivingAfterTwoRotationsIsShownOnTheNewestScreen() throws Exception {
		login("ali@example.com", "ali12345");
		// Cleared so that the SendActivity built on its own uses the code and number fields.
		Global.IS_SEND_CONTACT = false;
		// A real success reply from the stub portal, replayed later by hand.
		String reply = post("droid/sendSMS2.php", "user_id=1&code=321&smsPhone=7654321&smsMessage=Hello");
		// A listening socket that nobody answers until the accept below, so the send stays
		// pending.
		try (ServerSocket slowPortal = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			UserData.SERVER_URL = "http://127.0.0.1:" + slowPortal.getLocalPort() + "/api/";
			ActivityController<SendActivity> screen = Robolectric.buildActivity(SendActivity.class).setup();
			type(screen.get(), R.id.et_code, "321");
			type(screen.get(), R.id.et_num, "7654321");
			type(screen.get(), R.id.et_message, "Hello");
			click(screen.get(), R.id.send);
			// Two recreations destroy the screen that sent and its first replacement while the
			// request waits.
			screen.recreate();
			screen.recreate();
			try (Socket request = slowPortal.accept()) {
				// A minimal HTTP response carrying the saved reply; Connection close ends the
				// exchange after it.
				request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.length()
						+ "\r\nConnection: close\r\n\r\n" + reply).getBytes(StandardCharsets.UTF_8));
			}
			await(() -> Global.IS_CONNECT_SEND);
			assertEquals("Your message has been sent", alert());
			// The result lands on screen.get(), the newest instance, which shows the alert and
			// clears the message.
			assertEquals("", text(screen.get(), R.id.et_message));
		}
	}
}
