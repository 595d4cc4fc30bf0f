/*
 * Collects a contact name, telephone code and seven-character number, and sends an add request
 * through a JourneyContact on a background thread. onClick validates the fields and calls
 * addContact, which sets Global.IS_CONNECT_CONTACT_ADD, shows the progress bar and starts
 * ContactAddlThread. submitDone parses the JSON reply and, on success, adds a ContactInfo to the
 * shared Global.arrContacts, keeping it sorted by name. It then posts the reply message to
 * mHandler for an alert and clears the flag. While the flag is set, back presses and further add
 * clicks are ignored, so a second add request is not started while one is pending.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.ContactInfo;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.net.JourneyContact;
import com.misalio.smsmarkaz.net.SubmitListener;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends Activity implements View.OnClickListener, SubmitListener {
	
	private EditText et_name;
	private EditText et_code;
	private EditText et_num;
	
	private ImageButton ib_selcode;
	
	private Button btn_addcontact;
	
	/**
	 * One instance is reused for every request from this screen; addContact overwrites its add
	 * fields before each submit.
	 */
	private JourneyContact journey;
	
	/**
	 * Made visible when a request starts and hidden only when the user taps OK on the result
	 * alert.
	 */
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.addcontact);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_code = (EditText) findViewById(R.id.et_code);
		et_num = (EditText) findViewById(R.id.et_num);
		
		ib_selcode = (ImageButton) findViewById(R.id.ib_selcode);
		
		btn_addcontact = (Button) findViewById(R.id.btn_addcontact);
		
		progress = (ProgressBar) findViewById(R.id.progress);
		
		ib_selcode.setOnClickListener(this);
		btn_addcontact.setOnClickListener(this);
		
		journey = new JourneyContact();
	}
	
	
	/**
	 * Back is swallowed while an add request is pending, so the screen stays open until submitDone
	 * has run.
	 */
	@Override
	public void onBackPressed() {
		if (!Global.IS_CONNECT_CONTACT_ADD)
			super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_selcode:
			// The array is final so the dialog's item listener can map the chosen index back to a
			// code, e.g. which = 2 puts the third code into et_code.
			final String[] arrCodes = new String[Global.arrTelcodes.size()];
			for (int i = 0; i < Global.arrTelcodes.size(); i++)
				arrCodes[i] = Global.arrTelcodes.get(i);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("select code")
				.setItems(arrCodes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_code.setText(arrCodes[which]);
					}
				});
			builder.create().show();
			break;
		case R.id.btn_addcontact:
			String contact = et_name.getText().toString();
			String code = et_code.getText().toString();
			String num = et_num.getText().toString();
			// Only the first failing check is reported, in this order: empty name, empty code,
			// then a number whose length is not exactly 7, so both 6 and 8 characters fail. Length
			// is the only check this code makes on the number.
			if (contact.equals("")) {
				new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_contactname_invalid))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			} else if (code.equals("")) {
				new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_telcode_invalid))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			} else if (num.length() != 7) {
				new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_telnum_invalid))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			} else 
				if (!Global.IS_CONNECT_CONTACT_ADD)
					addContact();		
			break;
		default:
			break;
		}
	}
	
	/**
	 * Re-reads the fields itself; the flag is set before the thread starts so onClick and
	 * onBackPressed treat the request as pending at once.
	 */
	private void addContact() {
		String contact = et_name.getText().toString();
		String code = et_code.getText().toString();
		String num = et_num.getText().toString();
		
		Global.IS_CONNECT_CONTACT_ADD = true;
		progress.setVisibility(View.VISIBLE);
		journey.setAddContact(contact);
		journey.setAddCode(code);
		journey.setAddNum(num);
		
		new ContactAddlThread().start();
	}
	
	// Submits the request and waits until submitDone clears the connect flag
	class ContactAddlThread extends Thread {
		@Override
		public void run() {
			// Passes this activity as the SubmitListener along with the string "addcontacts"; the
			// loop then checks the flag once per second.
			journey.submit(AddContactActivity.this, "addcontacts");
			while (Global.IS_CONNECT_CONTACT_ADD) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Expects string fields "success" and "msg", plus "id" when success is "1". On success the
	 * stored contact takes the server's id and the current field texts, and the shared list is
	 * re-sorted by name ignoring case, e.g. "bob" lands before "Carl". Any other success value
	 * adds nothing but still shows msg. A JSON error, including a missing key, shows the
	 * server-error text; if only "msg" is missing after a success, the contact stays added but the
	 * error text is shown.
	 */
	@Override
	public void submitDone(String text) {
		try {
			JSONObject json = new JSONObject(text);
			String success = json.getString("success");
			if (success.equals("1")) {
				int id = Integer.parseInt(json.getString("id"));
				String contact = et_name.getText().toString();
				String code = et_code.getText().toString();
				String num = et_num.getText().toString();
				ContactInfo contactinfo = new ContactInfo(id, contact, code, num);
				Global.arrContacts.add(contactinfo);
				Collections.sort(Global.arrContacts, new ContactNameComparator());
			}
			String msg = json.getString("msg");
			mHandler.obtainMessage(1, msg).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, getString(R.string.msg_server_error)).sendToTarget();
		}
		
		// Cleared last, after the alert is queued, which ends the waiting thread and re-enables
		// back and add.
		Global.IS_CONNECT_CONTACT_ADD = false;
	}
	
	/**
	 * Reached through mHandler on the main thread; the progress bar stays visible until OK is
	 * tapped, even though the request has already finished.
	 */
	private void displayAlert(String text) {
		new AlertDialog.Builder(this)
			.setMessage(text)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress.setVisibility(View.GONE);
				}
			})
			.setCancelable(true)
			.create()
			.show();
	}
	
	/**
	 * Created during construction on the main thread, so it runs there; what 1 with a String obj
	 * becomes an alert and other codes are ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String text = (String) msg.obj;
				displayAlert(text);
			}
		}
	};
	
	/**
	 * Reports screen start and stop to the analytics tracker, paired with onStop.
	 */
	@Override
	protected void onStart()
	{
	   super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
	@Override
	protected void onStop()
	{
	   super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
