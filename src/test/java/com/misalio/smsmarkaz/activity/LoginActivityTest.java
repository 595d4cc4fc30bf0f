/*
 * Checks the login screen against the stub portal. A good login fills Global, saves the login in
 * shared preferences and asks for MainActivity, and a saved login then logs in with no typing.
 * Wrong passwords, an unreachable portal and refused accounts start no MainActivity.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void loginLoadsTheAccountSavesTheLoginAndOpensHome() {
		MainActivity main = login("ali@example.com", "ali12345");
		// Global.app is the instance stored by SMSMarkazApplication.onCreate.
		assertSame(main.getApplication(), Global.app);
		assertEquals("Ali Raza", Global.userInfo.m_sName);
		assertEquals("1234567", Global.userInfo.m_sMobNum);
		assertEquals("[300, 301, 321, 333, 345]", Global.arrTelcodes.toString());
		SharedPreferences settings = main.getSharedPreferences(Global.g_sStorage, 0);
		assertTrue(settings.getBoolean("login_state", false));
		assertEquals("ali12345", settings.getString("password", ""));
		assertTrue(current(main) instanceof HomeActivity);
	}

	@Test
	public void savedLoginLogsInByItselfAndOpensInboxWhenNotFromTheApp() throws Exception {
		sms(2, "300", "1234567", "Hello");
		login("ali@example.com", "ali12345");
		// Clearing the session and the inbox makes the saved login do the work again; the saved
		// login_state and password stay.
		Global.IS_LOGIN = false;
		Global.arrInbox.clear();

		// Built without the fromApp extra, the screen logs in from the saved values and hands
		// MainActivity an intent that opens the Inbox.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		await(() -> Global.IS_CONNECT_LOGIN);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(again)).setup().get();
		assertEquals(1, Global.arrInbox.size());
		assertTrue(current(main) instanceof InboxActivity);
	}

	@Test
	public void wrongPasswordOrNoPortalStaysOnTheLoginScreen() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The same screen takes a refused password, then a server error once the portal stops,
		// each shown as an alert.
		submit(login, "ali@example.com", "wrong");
		assertEquals("Invalid email or password", alert());
		portal.stop();
		submit(login, "ali@example.com", "ali12345");
		assertEquals(login.getString(R.string.msg_server_error), alert());
		assertNull(nextStarted(login));
	}

	@Test
	public void unconfirmedAndBlockedAccountsStayOnTheLoginScreen() {
		// The portal answers the first added account as unconfirmed and the second as blocked,
		// each with its own message.
		portal.add("new@example.com|pw|New|Gold|2027-01-01|newone|300|1111111|5|0|1");
		portal.add("bad@example.com|pw|Bad|Gold|2027-01-01|badone|300|2222222|5|1|0");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(login, "new@example.com", "pw");
		assertEquals("Your account is not confirmed, please confirm your account to proceed.", alert());

		submit(login, "bad@example.com", "pw");
		assertEquals("Your account has been blocked for violating terms and conditions.", alert());
		assertNull(nextStarted(login));
		assertFalse(login.getSharedPreferences(Global.g_sStorage, 0).getBoolean("login_state", false));
	}

	@Test
	public void exitMenuClosesTheLoginAndTabScreens() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Exit in the options menu finishes the login screen and, further on, the tab host too.
		shadowOf(login).clickMenuItem(R.id.exit_menu);
		assertTrue(login.isFinishing());

		MainActivity main = login("ali@example.com", "ali12345");
		shadowOf((android.app.Activity) main).clickMenuItem(R.id.exit_menu);
		assertTrue(main.isFinishing());
	}
}
