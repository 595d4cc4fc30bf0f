/*
 * Shows the about page by loading an HTML string resource into a WebView. Its back button does not
 * finish the activity; it switches the shared tab activity held in UserData to another tab.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.misalio.smsmarkaz.custom.UserData;

public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		WebView webView = (WebView) findViewById(R.id.web_view);
		webView.loadData(getResources().getString(R.string.label_about_sms), "text/html", "utf-8");

		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back returns to the More tab
		UserData.g_tabActivity.getTabHost().setCurrentTab(5);
	}
}
