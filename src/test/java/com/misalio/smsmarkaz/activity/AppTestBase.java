package com.misalio.smsmarkaz.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.UserData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.StubPortal;

/**
 * Runs the app under Robolectric with the tab host's shadows, against a fresh stub portal on
 * 127.0.0.1 loaded with stubs/portal/accounts.txt; the session starts logged out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.RealTabActivity.class, TabHostShadows.RealActivityGroup.class, TabHostShadows.TabActivities.class })
public abstract class AppTestBase {
	protected StubPortal portal;

	@Before
	public void startPortal() throws IOException {
		new HomeActivity().deleteValues();
		portal = StubPortal.start(0, Paths.get("stubs/portal/accounts.txt"));
		UserData.SERVER_URL = "http://127.0.0.1:" + portal.port() + "/api/";
	}

	@After
	public void stopPortal() {
		portal.stop();
	}

	/** Waits until the activity's thread has its reply, then runs what it posted to the main thread. */
	protected static void await(BooleanSupplier busy) {
		long end = System.currentTimeMillis() + 10000;
		while (busy.getAsBoolean()) {
			assertTrue("no reply from the portal", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Waits until what a reply from its own thread runs on the main thread makes done true. */
	protected static void until(BooleanSupplier done) {
		await(() -> {
			shadowOf(getMainLooper()).idle();
			return !done.getAsBoolean();
		});
	}

	/** Clicks a button whose reply comes back on the request's own thread, and returns the alert that it shows. */
	protected static String clickForAlert(Activity activity, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		click(activity, id);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return alert();
	}

	/** Stops the portal, clicks the button that sends, waits for the failed request and checks the failure alert. */
	protected void clickWithNoPortal(Activity activity, int id, BooleanSupplier busy) {
		portal.stop();
		click(activity, id);
		await(busy);
		assertEquals(activity.getString(R.string.msg_server_error), alert());
	}

	/** Posts a form to the stub portal as another client would, and returns its reply. */
	protected String post(String path, String form) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(UserData.SERVER_URL + path).openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Sends an SMS on the portal as the account with that id, as another client would. */
	protected void sms(int userId, String code, String phone, String message) throws IOException {
		post("droid/sendSMS2.php", "user_id=" + userId + "&nick_name=Nick" + userId + "&code=" + code + "&smsPhone=" + phone
				+ "&smsMessage=" + message);
	}

	protected static Intent nextStarted(Activity activity) {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/** Logs in on the login screen started from the app and opens the MainActivity that it asks for. */
	protected static MainActivity login(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("fromApp", true)).setup().get();
		submit(login, email, password);
		return Robolectric.buildActivity(MainActivity.class, nextStarted(login)).setup().get();
	}

	/** Types the account into the login screen, presses Login and waits for the portal's reply. */
	protected static void submit(LoginActivity login, String email, String password) {
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		await(() -> Global.IS_CONNECT_LOGIN);
	}

	/** Switches MainActivity's tab, as the app's buttons do, and returns the tab's activity. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T tab(MainActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		return (T) current(main);
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T current(MainActivity main) {
		shadowOf(getMainLooper()).idle();
		return (T) main.getLocalActivityManager().getCurrentActivity();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Picks item `which` of the latest list dialog (nick, contact or code). */
	protected static void pick(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		shadowOf(getMainLooper()).idle();
	}
}
