/*
 * Checks the More tab's buttons. Two switch the tab host to Sent or About; the rest, like the
 * login screen's links, start a VIEW intent for a web page.
 */
package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MoreActivityTest extends AppTestBase {

	@Test
	public void moreSwitchesToSentAndAboutWhoseBackReturnsToMore() {
		MainActivity main = login("ali@example.com", "ali12345");
		MoreActivity more = tab(main, 5);
		// Sent is reached by switching tabs, not by starting a new activity.
		click(more, R.id.btn_sent);
		assertTrue(current(main) instanceof SentActivity);

		tab(main, 5);
		click(more, R.id.btn_about);
		AboutActivity about = current(main);
		WebView web = (WebView) about.findViewById(R.id.web_view);
		assertTrue(shadowOf(web).getLastLoadData().data.contains("Send and receive SMS"));
		// About's Back switches to tab 5 rather than finishing.
		click(about, R.id.btn_back);
		assertEquals(5, main.getTabHost().getCurrentTab());
	}

	/**
	 * Clicks the button and expects the next started intent to be ACTION_VIEW on exactly that
	 * address.
	 */
	private static void assertOpens(Activity activity, int button, String page) {
		click(activity, button);
		Intent view = nextStarted(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(page, view.getDataString());
	}

	@Test
	public void webPagesOpenFromMoreAndTheLoginScreen() {
		MoreActivity more = tab(login("ali@example.com", "ali12345"), 5);
		assertOpens(more, R.id.btn_upgrade, "http://free.sms-portal.example/sms/m-pay-line-rent");
		assertOpens(more, R.id.btn_help, "http://sms-portal.example/support/M-FAQ/");
		assertOpens(more, R.id.btn_report, "http://sms-portal.example/sms/m-contact");
		assertOpens(more, R.id.btn_contactus, "http://sms-portal.example/sms/m-contact");

		// The login screen is built on its own, with no login needed for its links.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertOpens(login, R.id.btn_signup, "http://sms.example/sms/m-register");
		assertOpens(login, R.id.btn_forgot, "http://sms.example/sms/m-forgot-password");
		assertOpens(login, R.id.btn_confirm, "http://sms.example/sms/m-verify-registration");
	}
}
