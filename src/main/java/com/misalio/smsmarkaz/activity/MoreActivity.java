/*
 * Navigation menu. Two buttons switch the shared tab host (sent messages to tab 4, about to tab
 * 6), and the other four open fixed web pages in whatever app handles ACTION_VIEW. Back is
 * intercepted to show the home screen instead of finishing the activity.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.UserData;

public class MoreActivity extends Activity implements View.OnClickListener {

	Button btn_sent, btn_upgrade, btn_help, btn_report, btn_contactus, btn_about;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);
		
		btn_sent       = (Button) findViewById(R.id.btn_sent);
		btn_upgrade    = (Button) findViewById(R.id.btn_upgrade);
		btn_help       = (Button) findViewById(R.id.btn_help);
		btn_report     = (Button) findViewById(R.id.btn_report);
		btn_contactus  = (Button) findViewById(R.id.btn_contactus);
		btn_about      = (Button) findViewById(R.id.btn_about);
    
		btn_sent.setOnClickListener(this);
		btn_upgrade.setOnClickListener(this);
		btn_help.setOnClickListener(this);
		btn_report.setOnClickListener(this);
		btn_contactus.setOnClickListener(this);
		btn_about.setOnClickListener(this);
        
	}
	
	@Override
	public void onClick(View v) {
	
		Intent browserIntent;
		switch(v.getId()) {
		
			case R.id.btn_sent:
				// Tab 4 is the same tab MessageSentActivity returns to on back or after a delete.
				UserData.g_tabActivity.getTabHost().setCurrentTab(4);
				break;
			case R.id.btn_upgrade:
				// If no app can handle the link, startActivity throws ActivityNotFoundException.
				browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://free.sms-portal.example/sms/m-pay-line-rent"));
				startActivity(browserIntent);
				break;
			case R.id.btn_help:
				browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://sms-portal.example/support/M-FAQ/"));
				startActivity(browserIntent);
				break;
			case R.id.btn_report:
				// btn_report and btn_contactus open the same page.
				browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://sms-portal.example/sms/m-contact"));
				startActivity(browserIntent);
				break;
			case R.id.btn_contactus:
				browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://sms-portal.example/sms/m-contact"));
				startActivity(browserIntent);
				break;
			case R.id.btn_about:
				UserData.g_tabActivity.getTabHost().setCurrentTab(6);
				break;
				
		}
			
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Start and stop calls are paired with the lifecycle so EasyTracker counts only the time
	    // this screen is visible.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    
	    EasyTracker.getInstance().activityStop(this);
	}
	
	private void startHomeIntent() {
		
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        
    }
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean bValue;
        // Back shows the home screen and consumes the key, so the activity stays alive; other keys
        // fall through to default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) { 
        	   
        	startHomeIntent();
        	bValue = true;
        	
        } else
        	
            bValue = super.onKeyDown(keyCode, event); 
        
        return bValue;
        
    }

}
