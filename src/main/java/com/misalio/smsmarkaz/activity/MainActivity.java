/*
 * Hosts the signed-in user's screens as tabs in a TabActivity, each tab an intent for its own
 * activity. It relies on LoginActivity having set Global.IS_LOGIN and Global.userInfo; without the
 * flag it returns to the login screen before touching user data. Only Home, Send, Inbox, Contacts
 * and More stay on the tab bar, and the other tabs are hidden but can still be selected by index.
 * Free packages also get a banner ad, and the instance is published through the static parent
 * field and UserData.g_tabActivity.
 */
package com.misalio.smsmarkaz.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.adwhirl.AdWhirlLayout;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.UserData;

public class MainActivity extends TabActivity implements TabHost.OnTabChangeListener, AdWhirlLayout.AdWhirlInterface {
	/**
	 * Set in onCreate, only after the login check passes, so other screens can reach this tab
	 * host.
	 */
	public static MainActivity parent = null;
	public TabHost mTabHost;
	
	private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		if (Global.IS_LOGIN == false)  {
			// The return keeps the rest of onCreate, which reads Global.userInfo, from running
			// without a login.
			finish();
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			return;
		}
		
		// True selects Home (index 0); false, including a missing extra, selects Inbox (index 2).
		boolean fromApp = getIntent().getBooleanExtra("fromApp", false);
		
		UserData.g_tabActivity = this;
		parent = this;
		mTabHost = getTabHost();
		
		// Each tab's content is its own activity, started by the tab host from this intent.
		Intent intent = new Intent().setClass(this, HomeActivity.class);
		TabHost.TabSpec spec = mTabHost.newTabSpec("HomeTab")
				.setIndicator("Home", getResources().getDrawable(R.drawable.tabitem_home))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, SendActivity.class);
		spec = mTabHost.newTabSpec("SendTab")
				.setIndicator("Send", getResources().getDrawable(R.drawable.tabitem_send))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, InboxActivity.class);
		spec = mTabHost.newTabSpec("InboxTab")
				.setIndicator("Inbox", getResources().getDrawable(R.drawable.tabitem_inbox))
				.setContent(intent);
		mTabHost.addTab(spec);

		intent = new Intent().setClass(this, ContactActivity.class);
		spec = mTabHost.newTabSpec("ContactTab")
				.setIndicator("Contacts", getResources().getDrawable(R.drawable.tabitem_contact))
				.setContent(intent);
		mTabHost.addTab(spec);
	    
		intent = new Intent().setClass(this, SentActivity.class);
		spec = mTabHost.newTabSpec("SentTab")
				.setIndicator("Sent", getResources().getDrawable(R.drawable.sent))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, MoreActivity.class);
		spec = mTabHost.newTabSpec("MoreTab")
				.setIndicator("More", getResources().getDrawable(R.drawable.tabitem_more))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, AboutActivity.class);
		spec = mTabHost.newTabSpec("AboutTab")
				.setIndicator("About", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, MessageInboxActivity.class);
		spec = mTabHost.newTabSpec("MsgInboxTab")
				.setIndicator("MsgInbox", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, MessageSentActivity.class);
		spec = mTabHost.newTabSpec("MsgSentTab")
				.setIndicator("MsgSent", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ReplyActivity.class);
		spec = mTabHost.newTabSpec("ReplyTab")
				.setIndicator("Reply", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ForwardActivity.class);
		spec = mTabHost.newTabSpec("ForwardTab")
				.setIndicator("Forward", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		mTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, ModifyActivity.class);
		spec = mTabHost.newTabSpec("ModifyTab")
				.setIndicator("Modify", getResources().getDrawable(R.drawable.about))
				.setContent(intent);
		// Tabs are indexed in the order added: 0 Home, 1 Send, 2 Inbox, 3 Contacts, 4 Sent, 5
		// More, 6 About, 7 MsgInbox, 8 MsgSent, 9 Reply, 10 Forward, 11 Modify. The calls below
		// hide indices 4 and 6 to 11 from the bar. Adding or reordering tabs shifts these numbers
		// and the indices used elsewhere in this class.
		mTabHost.addTab(spec);
		
        // don't show these tabs
		mTabHost.getTabWidget().getChildAt(4).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(6).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(7).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(8).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(9).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(10).setVisibility(View.GONE);
		mTabHost.getTabWidget().getChildAt(11).setVisibility(View.GONE);
		

		// Centers the visible tab buttons.
		mTabHost.getTabWidget().setGravity(Gravity.CENTER);
		       
		mTabHost.setOnTabChangedListener(this);
		
		if (fromApp) {
			mTabHost.setCurrentTab(0);
		} else {
			mTabHost.setCurrentTab(2);
		}
		
		// Google Ads
		if (Global.userInfo.m_sPackageType != null) {
			// The match ignores case, so "free" also qualifies. Any other package type, or a null
			// one, gets no ad.
			if (Global.userInfo.m_sPackageType.equalsIgnoreCase("Free") ||
				Global.userInfo.m_sPackageType.equalsIgnoreCase("Free-Incoming")) {	
				displayAdMob();
			}				
		}
	}
	
	/**
	 * Empty callback required by AdWhirlInterface.
	 */
	public void  adWhirlGeneric() {

	}
	
	/**
	 * Switches to the Send tab (index 1) for callers outside the tab bar.
	 */
	public void onChangeTab() {
		mTabHost.setCurrentTab(1);
	}
	
	@Override
	public void onTabChanged(String tabId) {
		// Maps tab tags to their indices and selects that index again. Tags not listed, such as
		// MoreTab and the hidden tabs, are ignored.
		if(tabId.equals("HomeTab"))
			mTabHost.setCurrentTab(0);
		else if(tabId.equals("SendTab"))
			mTabHost.setCurrentTab(1);
		else if(tabId.equals("InboxTab"))
			mTabHost.setCurrentTab(2);
		else if(tabId.equals("ContactTab"))
			mTabHost.setCurrentTab(3);
		else if(tabId.equals("SentTab"))
			mTabHost.setCurrentTab(4);
		else if(tabId.equals("SettingsTab"))
			mTabHost.setCurrentTab(5);
	}
	
	private void displayAdMob() {
		// Create the adView
	    String pubID = "YOUR_ADMOB_PUBLISHER_ID";
		
		// The banner is added into the adMod layout, which is made visible only here. For paid
		// packages that layout keeps whatever visibility the layout file gives it.
		adView = new AdView(this, AdSize.BANNER, pubID);
		LinearLayout layout = (LinearLayout)findViewById(R.id.adMod);
		layout.setVisibility(View.VISIBLE);
		layout.addView(adView);
		AdRequest request = new AdRequest();
		adView.loadAd(request);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.exit_menu:
			// Exit closes only this activity.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; onStop ends it.
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}
}
