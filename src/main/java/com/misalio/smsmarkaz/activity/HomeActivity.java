/*
 * Shows the logged-in home screen: a menu of buttons that switch tabs of the shared tab host in
 * UserData.g_tabActivity, plus an inbox count and package summary fetched from the server. Each
 * resume sets Global.IS_CONNECT_HOME and starts MyThread, which calls journeyHome.submit with
 * "count" and then polls that flag once a second. submitDone parses the JSON reply, posts the
 * results to mHandler so the views change on the UI thread, and clears the flag so the polling
 * loop ends. Logout asks for confirmation, resets the shared Global state and the stored login,
 * then finishes. Back sends the user to the device home screen.
 */
package com.misalio.smsmarkaz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.custom.UserInfo;
import com.misalio.smsmarkaz.net.JourneyHome;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends Activity implements View.OnClickListener, SubmitListener {

	/**
	 * Id passed to showDialog and matched in onCreateDialog for the logout confirmation.
	 */
	private static final int DIALOG_LOGOUT = 0;

	private Button btn_SendContact, btn_SendTel, btn_Inbox, btn_PhoneBook, btn_Sent, btn_ModifyAccount, btn_More, btn_logout;
	private TextView tv_Info;
	private JourneyHome journeyHome;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// finish() only schedules teardown, so the rest of onCreate still runs and the views and
		// journeyHome are still set up.
		if (!Global.IS_LOGIN)
			finish();

		tv_Info = (TextView) findViewById(R.id.tv_homeinfo);
		btn_SendContact = (Button) findViewById(R.id.btn_sendsms_contact);
		btn_SendTel = (Button) findViewById(R.id.btn_sendsms_tel);
		btn_Inbox = (Button) findViewById(R.id.btn_inbox);
		btn_PhoneBook = (Button) findViewById(R.id.btn_contact);
		btn_Sent = (Button) findViewById(R.id.btn_sentsms);
		btn_ModifyAccount = (Button) findViewById(R.id.btn_modify);
		btn_More = (Button) findViewById(R.id.btn_more);
		btn_logout = (Button) findViewById(R.id.btn_logout);

		btn_SendContact.setOnClickListener(this);
		btn_SendTel.setOnClickListener(this);
		btn_Inbox.setOnClickListener(this);
		btn_PhoneBook.setOnClickListener(this);
		btn_Sent.setOnClickListener(this);
		btn_ModifyAccount.setOnClickListener(this);
		btn_More.setOnClickListener(this);
		btn_logout.setOnClickListener(this);

		// The leading spaces pad each label; the inbox label rebuilt in mHandler uses the same
		// padding so it lines up.
		btn_SendContact.setText("     Send SMS with Phone Book");
		btn_SendTel.setText("     Send SMS with Manual Entry");
		btn_Inbox.setText("     Inbox");
		btn_PhoneBook.setText("     Phone Book");
		btn_Sent.setText("     Sent Messages");
		btn_ModifyAccount.setText("     Modify Account");
		btn_More.setText("     More...");

		journeyHome = new JourneyHome();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag must be true before the thread starts, because MyThread keeps looping until
		// submitDone or deleteValues sets it false; each resume starts a new thread.
		Global.IS_CONNECT_HOME = true;
		new MyThread().start();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOGOUT:
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle("Logout");
			alertBuilder.setMessage("Are you sure you want to logout ?");
			alertBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// In-memory session state is reset first, then the persisted login_state is
					// set false and the saved password blanked, and the activity finishes.
					deleteValues();

					SharedPreferences settings = getSharedPreferences(Global.g_sStorage, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("login_state", false);
					editor.putString("password", "");
					editor.commit();

					finish();
				}
			});

			alertBuilder.setNegativeButton("No", null);
			dialog = alertBuilder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Both send buttons open tab 1 and differ only in Global.IS_SEND_CONTACT, which is set
		// before the switch so it is already in place when that tab shows.
		switch (v.getId()) {
		case R.id.btn_logout:
			showDialog(DIALOG_LOGOUT);
			break;
		case R.id.btn_sendsms_contact:
			Global.IS_SEND_CONTACT = true;
			UserData.g_tabActivity.getTabHost().setCurrentTab(1);
			break;
		case R.id.btn_sendsms_tel:
			Global.IS_SEND_CONTACT = false;
			UserData.g_tabActivity.getTabHost().setCurrentTab(1);
			break;
		case R.id.btn_inbox:
			UserData.g_tabActivity.getTabHost().setCurrentTab(2);
			break;
		case R.id.btn_contact:
			UserData.g_tabActivity.getTabHost().setCurrentTab(3);
			break;
		case R.id.btn_sentsms:
			UserData.g_tabActivity.getTabHost().setCurrentTab(4);
			break;
		case R.id.btn_modify:
			UserData.g_tabActivity.getTabHost().setCurrentTab(11);
			break;
		case R.id.btn_more:
			UserData.g_tabActivity.getTabHost().setCurrentTab(5);
			break;
		default:
			break;
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) { // Load Inbox Count
				int nCount = msg.arg1;
				String text = "     Inbox(" + String.valueOf(nCount) + ")";
				btn_Inbox.setText(text);
			} else if (msg.what == 1) { // Set Package Information
				String text = (String) msg.obj;
				tv_Info.setText(text);
			}
		}
	};

	/**
	 * Keeps the request off the UI thread, then stays alive, checking Global.IS_CONNECT_HOME every
	 * second until it is cleared; an interrupt is only logged and the loop goes on.
	 */
	class MyThread extends Thread {
		@Override
		public void run() {
			journeyHome.submit(HomeActivity.this, "count");

			while (Global.IS_CONNECT_HOME) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void submitDone(String response) {
		try {
			JSONObject json = new JSONObject(response);
			// Inbox Count
			String sTmp = json.getString("inboxCount");
			int nCount = Integer.valueOf(sTmp);
			mHandler.obtainMessage(0, nCount, -1).sendToTarget();

			// Sent Count
			sTmp = json.getString("sentCount");
			// nCount is reused for the sent count, since the inbox count has already been posted
			// to mHandler.
			nCount = Integer.valueOf(sTmp);

			// SMS Remain
			sTmp = json.getString("remain");
			int nRemain = Integer.valueOf(sTmp);

			// Package Type
			String sPackageType = json.getString("packageType");
			// Stored on the shared user info; InboxActivity reads m_sPackageType to decide whether
			// to show the inbox.
			Global.userInfo.m_sPackageType = sPackageType;
			Log.i("SMS", "Package1: " + sPackageType);

			sTmp = "Total SMS Sent: " + String.valueOf(nCount) + " - Remaining " + String.valueOf(nRemain) + ", - Package: " + sPackageType;
			// Only packages other than "Free" and "Free-Incoming" get the expiry date and unique
			// ID lines. Example: sentCount "12", remain "88", packageType "Free" gives "Total SMS
			// Sent: 12 - Remaining 88, - Package: Free".
			if (!sPackageType.equals("Free") && !sPackageType.equals("Free-Incoming")) {
				sTmp += "\nExpery Date: " + Global.userInfo.m_sExpiryDate + "\nUnique ID: " + Global.userInfo.m_sUniqueName;
			}
			mHandler.obtainMessage(1, sTmp).sendToTarget();

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing key or malformed reply shows the server error string in place of the
			// package information.
			mHandler.obtainMessage(1, getString(R.string.msg_server_error)).sendToTarget();
		}
		// Cleared after both success and JSON failure, which releases MyThread from its polling
		// loop.
		Global.IS_CONNECT_HOME = false;
	}

	/**
	 * Puts every shared Global list, selection index, page counter and connection flag back to its
	 * starting value, with page_record set to 10. Clearing IS_CONNECT_HOME here also ends a
	 * running MyThread.
	 */
	public void deleteValues() {
		Global.IS_LOGIN = false;

		Global.userInfo = new UserInfo();
		Global.arrContacts.clear();
		Global.arrInbox.clear();
		Global.arrNicks.clear();
		Global.arrSent.clear();
		Global.arrTelcodes.clear();

		Global.nInboxSelIdx = -1;
		Global.nSentSelIdx = -1;

		Global.cur_page_inbox = 0;
		Global.cur_page_sent = 0;
		Global.page_record = 10;

		Global.IS_SEND_CONTACT = true;
		Global.nForwardFrom = 0;
		Global.sForwardMsg = "";

		Global.IS_CONNECT_LOGIN = false;
		Global.IS_CONNECT_HOME = false;
		Global.IS_CONNECT_SEND = false;

		Global.IS_CONNECT_INBOX_REFRESH = false;
		Global.IS_CONNECT_INBOX_DELETE = false;
		Global.IS_CONNECT_CONTACT_ADD = false;
		Global.IS_CONNECT_CONTACT_DELETE = false;
		Global.IS_CONNECT_MSG_INBOX = false;
		Global.IS_CONNECT_MSG_INBOX_DEL = false;
		Global.IS_CONNECT_MSG_INBOX_UNREAD = false;

		Global.IS_CONNECT_MSG_SENT = false;
		Global.IS_CONNECT_MSG_SENT_DEL = false;
		Global.IS_CONNECT_SENT_DELETE = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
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

	/**
	 * Back is consumed (returns true) and opens the device home screen, so this activity stays in
	 * its task; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Log.i("Key", "Back");
			startHomeIntent();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
