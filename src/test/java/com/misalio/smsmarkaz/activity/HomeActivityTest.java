/*
 * Checks what the Home tab shows after login and where its buttons lead. Home fetches its counts
 * and package from the stub portal on its own thread, so each read waits on Global.IS_CONNECT_HOME
 * first. A free account is compared with a paid one, and logout is confirmed through the dialog's
 * positive button.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdView;
import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class HomeActivityTest extends AppTestBase {

	@Test
	public void homeShowsInboxCountAndPackageWithExpiryForPaidPackages() throws Exception {
		// Account 2 texts Ali's number 300-1234567, so Ali's inbox holds one message before login.
		sms(2, "300", "1234567", "Hello");
		MainActivity main = login("ali@example.com", "ali12345");
		HomeActivity home = current(main);
		await(() -> Global.IS_CONNECT_HOME);
		assertEquals("     Inbox(1)", text(home, R.id.btn_inbox));
		assertEquals("Total SMS Sent: 0 - Remaining 100, - Package: Gold\nExpery Date: 2027-12-31\nUnique ID: aliraza",
				text(home, R.id.tv_homeinfo));

		// With the portal down, leaving for tab 4 and returning to tab 0 makes Home fetch again,
		// and the failure text replaces the account info.
		portal.stop();
		tab(main, 4);
		tab(main, 0);
		await(() -> Global.IS_CONNECT_HOME);
		assertEquals(home.getString(R.string.msg_server_error), text(home, R.id.tv_homeinfo));
	}

	@Test
	public void freeAccountHasNoExpiryLineGetsTheAdAndNoInbox() {
		MainActivity main = login("sara@example.com", "sara1234");
		HomeActivity home = current(main);
		await(() -> Global.IS_CONNECT_HOME);
		assertEquals("Total SMS Sent: 0 - Remaining 50, - Package: Free", text(home, R.id.tv_homeinfo));

		// For the free account, MainActivity shows the adMod strip with an AdView as its first
		// child.
		LinearLayout adMod = (LinearLayout) main.findViewById(R.id.adMod);
		assertEquals(View.VISIBLE, adMod.getVisibility());
		assertTrue(adMod.getChildAt(0) instanceof AdView);

		// Opening the Inbox tab on a free account gives the free-inbox alert instead.
		tab(main, 2);
		assertEquals(main.getString(R.string.msg_inbox_free), alert());
	}

	@Test
	public void homeButtonsSwitchToTheirTabs() {
		MainActivity main = login("ali@example.com", "ali12345");
		HomeActivity home = current(main);
		// Each pair is a button and the tab index it selects; Modify is reached as tab 11.
		int[][] buttons = { { R.id.btn_sendsms_tel, 1 }, { R.id.btn_inbox, 2 }, { R.id.btn_contact, 3 },
				{ R.id.btn_sentsms, 4 }, { R.id.btn_more, 5 }, { R.id.btn_modify, 11 } };
		Class<?>[] screens = { SendActivity.class, InboxActivity.class, ContactActivity.class, SentActivity.class,
				MoreActivity.class, ModifyActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			click(home, buttons[i][0]);
			assertEquals(buttons[i][1], main.getTabHost().getCurrentTab());
			assertEquals(screens[i], current(main).getClass());
		}
		// The phone-book button also opens Send, and in addition sets IS_SEND_CONTACT.
		assertFalse(Global.IS_SEND_CONTACT);
		click(home, R.id.btn_sendsms_contact);
		assertTrue(Global.IS_SEND_CONTACT);
	}

	@Test
	public void logoutClearsTheSessionAndTheSavedLogin() {
		HomeActivity home = current(login("ali@example.com", "ali12345"));
		click(home, R.id.btn_logout);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		assertFalse(Global.IS_LOGIN);
		assertEquals(null, Global.userInfo.m_sName);
		assertTrue(Global.arrTelcodes.isEmpty());
		SharedPreferences settings = home.getSharedPreferences(Global.g_sStorage, 0);
		assertFalse(settings.getBoolean("login_state", true));
		// The saved password is blanked to an empty string rather than removed.
		assertEquals("", settings.getString("password", null));
		assertTrue(home.isFinishing());
	}
}
