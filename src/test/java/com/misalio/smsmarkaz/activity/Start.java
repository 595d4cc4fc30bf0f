package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.misalio.smsmarkaz.custom.Global;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric against the stub portal: the manifest's launcher activity, then
 * the screen it opens. Given -Demail and -Dpassword, logs in with them and shows the Home tab.
 * Run by the README's start command, not by the default test run.
 */
public class Start extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, nextStarted(splash)).setup().get();
		String email = System.getProperty("email"), password = System.getProperty("password");
		if (email == null) {
			show(login);
			return;
		}
		submit(login, email, password == null ? "" : password);
		Intent next = nextStarted(login);
		if (next == null) {
			show(login);
			System.out.println("  alert: " + alert());
			return;
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		await(() -> Global.IS_CONNECT_HOME);
		show(current(main));
	}

	/** Prints the screen's name and the texts it shows, hints of empty fields in brackets. */
	private static void show(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		show(activity.getWindow().getDecorView());
	}

	private static void show(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			if (tv.getText().length() > 0)
				System.out.println("  " + tv.getText());
			else if (tv.getHint() != null)
				System.out.println("  [" + tv.getHint() + "]");
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i));
	}
}
