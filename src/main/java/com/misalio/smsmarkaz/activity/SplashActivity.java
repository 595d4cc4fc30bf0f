/*
 * Shows the splash layout only while it starts LoginActivity with the fromApp extra, then finishes
 * so Back never returns to the splash.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		// fromApp makes MainActivity open on Home rather than Inbox
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("fromApp", true);
		startActivity(intent);
		finish();
	}
}
