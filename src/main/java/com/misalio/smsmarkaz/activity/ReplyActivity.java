/*
 * Composes a reply to the inbox entry at Global.nInboxSelIdx and sends the nick, the text and that
 * sender's mobile code and number through JourneySend from a worker thread. While the send runs,
 * dialog 0 is shown. submitDone parses the JSON reply, adds a SentInfo on success and posts to
 * mHandler, which swaps in the result dialog 1. Global.IS_CONNECT_SEND blocks a second send until
 * submitDone clears it. Across a rotation, the form and an in-flight flag are saved, and a reply
 * that reaches the destroyed instance passes through the static response field to the new one.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.InboxInfo;
import com.misalio.smsmarkaz.custom.SentInfo;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneySend;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivity extends Activity implements View.OnClickListener,
		SubmitListener {
	private String sCurNick;
	private EditText et_nick;
	private EditText et_to;
	private EditText et_message;
	private ImageButton ib_expandNick;
	private Button btn_send;
	private Button btn_back;
	private String okdialogtext;

	// State variable that remembers if we were displaying a dialog,
	// so we can recreate it when we come back from a screen rotation.
	private boolean displayDialog;
	// Track whether the activity has been destroyed, needed to handle
	// this special case during screen rotation.
	private boolean activityDestroyed;
	// Response left here by submitDone once the activity has been destroyed,
	// picked up by the recreated activity.
	private static volatile String response;
	JourneySend journey;

	/**
	 * Created on the main thread, so handleMessage runs there even when submitDone is called from
	 * another thread. Message what 0 carries the text in obj and the success flag (1 or 0) in
	 * arg1.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the static response means a later rotation waits for a fresh reply instead
			// of replaying this one.
			response = null;
			if (msg.what == 0) {
				String text = (String) msg.obj;
				int n = msg.arg1;

				try {
					// Dismissing a dialog this instance never showed throws; the exception is
					// ignored so the result still appears.
					dismissDialog(0);
				} catch (Exception ex) {
				}
				displayAlert(text, n);
				displayDialog = false;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply);

		activityDestroyed = false;
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_to = (EditText) findViewById(R.id.et_to);
		et_message = (EditText) findViewById(R.id.et_message);
		et_message.setPadding(20, 8, 8, 20);
		ib_expandNick = (ImageButton) findViewById(R.id.ib_expandnick);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_back = (Button) findViewById(R.id.btn_back);

		ib_expandNick.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		sCurNick = Global.userInfo.m_sName;

		journey = new JourneySend();
	}

	public void onResume() {
		super.onResume();

		et_nick.setText(sCurNick);

		try {
			InboxInfo info = Global.arrInbox.get(Global.nInboxSelIdx);
			et_to.setText(info.m_SenderTitle);
		} catch (ArrayIndexOutOfBoundsException ex) {
		}
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		// showDialog reuses dialog 1 once it has been created, so its message is reset here each
		// time; otherwise it would keep the first text.
		if (id == 1) {
			((AlertDialog) dialog).setMessage(okdialogtext);
		}
		super.onPrepareDialog(id, dialog);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setMessage("        Sending Message        ")
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
					.setMessage(okdialogtext)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(true).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// "dialog" records that a send is still in flight, so onRestoreInstanceState can show the
		// sending dialog again.
		outState.putBoolean("dialog", displayDialog);
		outState.putString("to", et_to.getText().toString().trim());
		outState.putString("nick", sCurNick);
		outState.putString("message", et_message.getText().toString().trim());
	}

	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sCurNick = savedInstanceState.getString("nick");
		et_message.setText("");
		et_message.setText(savedInstanceState.getString("message"));
		et_to.setText(savedInstanceState.getString("to"));

		// When a send was in flight, dialog 0 is shown again and a worker thread waits until the
		// old instance's submitDone stores the response, then handles it in this instance.
		if (savedInstanceState.getBoolean("dialog", false)) {
			displayDialog = true;
			showDialog(0);
			new Thread(new Runnable() {

				public void run() {
					// Wait for the response left by the destroyed activity.
					while (response == null) {
					}

					submitDone(response);
				}
			}).start();
		}
	}

	public void onBackPressed() {
		UserData.g_tabActivity.getTabHost().setCurrentTab(7);
		et_message.setText("");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			UserData.g_tabActivity.getTabHost().setCurrentTab(7);
			break;
		case R.id.ib_expandnick:
			String[] arrNicks = new String[Global.arrNicks.size() + 1];
			// Entry 0 is the user's own name, followed by the saved nicks in list order. With two
			// nicks the picker has three rows, and row 0 picks the user's own name.
			arrNicks[0] = Global.userInfo.m_sName;
			for (int i = 0; i < Global.arrNicks.size(); i++) {
				arrNicks[i + 1] = Global.arrNicks.get(i).sNickName;
			}
			new AlertDialog.Builder(this).setTitle("Select Nick")
					.setItems(arrNicks, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sCurNick = arrNicks[which];
							et_nick.setText(sCurNick);
						}
					}).create().show();
			break;

		case R.id.btn_send:

			// The recipient's code and number come from the selected inbox entry, not from the
			// text in et_to.
			InboxInfo info = Global.arrInbox.get(Global.nInboxSelIdx);
			String sNick = et_nick.getText().toString();
			String sMsg = et_message.getText().toString();

			if (sMsg.equals("")) {
				new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(
										R.string.msg_msg_invalid))
						.setPositiveButton("OK", null).setCancelable(true)
						.create().show();

				break;
			}

			// While a send is in flight, the button does nothing.
			if (Global.IS_CONNECT_SEND == true)
				break;

			journey.setNick(sNick);
			journey.setMessage(sMsg);
			journey.setCode(info.m_MobCode);
			journey.setNum(info.m_MobNumber);

			displayDialog = true;
			showDialog(0);
			// Set before the thread starts. ReplyThread then sleeps in one-second steps until
			// submitDone clears the flag.
			Global.IS_CONNECT_SEND = true;
			new ReplyThread().start();

			break;
		}
	}

	class ReplyThread extends Thread {
		public void run() {
			journey.submit(ReplyActivity.this, "reply");

			while (Global.IS_CONNECT_SEND == true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void submitDone(String response) {
		// Set in onDestroy. A reply that comes back after a rotation is stored for the new
		// instance instead of being shown through this one.
		if (activityDestroyed) {
			// Activity is recreating, so save this response to be processed
			// after we're recreated, during the new dialog's run.
			ReplyActivity.response = response;
		} else {
			JSONObject jObject;

			try {
				jObject = new JSONObject(response);

				String msg = jObject.getString("Msg");
				String success = jObject.getString("success");

				// On success a SentInfo is inserted at index 0 of Global.arrSent, so the newest
				// sent entry is listed first.
				if (success.equals("1")) {
					String sId = jObject.getString("id");
					String sDate = jObject.getString("reg_date");
					String sReceiver = jObject.getString("receiver");

					SentInfo sentInfo = new SentInfo(Integer.parseInt(sId),
							sReceiver, sDate);

					Global.arrSent.add(0, sentInfo);
				}

				if (success.equals("1")) {
					// arg1 is 1 on success and 0 otherwise; displayAlert clears the message field
					// only for 1.
					mHandler.obtainMessage(0, 1, -1, msg).sendToTarget();
				} else {
					mHandler.obtainMessage(0, 0, -1, msg).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(0, 0, -1, getString(R.string.msg_server_error)).sendToTarget();
			}

			// Cleared after the reply is handled, so ReplyThread stops waiting and a new send is
			// allowed. On a destroyed instance the flag stays set until the recreated instance
			// handles the stored response.
			Global.IS_CONNECT_SEND = false;
		}
	}

	private void displayAlert(String text, int success) {
		if (success == 1)
			et_message.setText("");

		okdialogtext = text;
		showDialog(1);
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

	protected void onDestroy() {
		super.onDestroy();
		// From here on, any later submitDone on this instance stores its response in the static
		// field instead of using this instance's dialogs.
		activityDestroyed = true;
		try {
			dismissDialog(0);
			dismissDialog(1);
		} catch (Exception ex) {
		}
	}
}
