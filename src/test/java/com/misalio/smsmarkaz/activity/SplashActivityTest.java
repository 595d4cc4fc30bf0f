package com.misalio.smsmarkaz.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashActivityTest extends AppTestBase {

	@Test
	public void splashOpensTheLoginScreenFromTheApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = nextStarted(splash);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromApp", false));
		assertTrue(splash.isFinishing());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		assertEquals("Email", ((android.widget.EditText) login.findViewById(R.id.et_email)).getHint().toString());
		assertEquals("Login", text(login, R.id.btn_login));
		assertEquals("Sign up", text(login, R.id.btn_signup));
		assertEquals("Forgot password", text(login, R.id.btn_forgot));
		assertEquals("Confirm registration", text(login, R.id.btn_confirm));
	}
}
