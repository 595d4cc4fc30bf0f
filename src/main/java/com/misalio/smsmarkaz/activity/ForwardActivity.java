/*
 * Sends a message, prefilled from Global.sForwardMsg, to a telephone code and seven-character
 * number under a chosen nick, through a JourneySend request. sendSMSManual fills the journey,
 * shows the sending dialog (id 0), sets Global.IS_CONNECT_SEND and starts ForwardThread.
 * submitDone parses the reply, records a SentInfo on success, and posts to mHandler, which
 * replaces dialog 0 with the result dialog (id 1). If the activity is recreated mid-request, the
 * old instance stores the raw reply in the static response field and the new instance's restore
 * thread passes it to its own submitDone. Back switches the tab chosen by Global.nForwardFrom
 * instead of finishing.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.SentInfo;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneySend;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ForwardActivity extends Activity implements View.OnClickListener, SubmitListener {

	private EditText et_nick;
	private EditText et_message;
	private EditText et_code;
	private EditText et_num;

	private Button btn_send;
	private ImageButton ib_expandNick;
	private ImageButton ib_expandCode;

	private JourneySend journey;
	/**
	 * The nick to show in et_nick; it starts as the user's own name, is changed by the nick picker
	 * and is saved across recreation.
	 */
	private String sCurNick;
	/**
	 * Text for dialog 1; set before showDialog(1) and reapplied in onPrepareDialog.
	 */
	private String okdialogtext;
	/**
	 * Static so a reply that reaches a destroyed instance can be picked up by the recreated one;
	 * mHandler clears it on each message.
	 */
	private static volatile String response;
	/**
	 * Set in onDestroy; tells submitDone to store the reply rather than handle it.
	 */
	private boolean activityDestroyed;
	/**
	 * True from the start of a send until its result is shown; saved so a recreated instance
	 * reopens the sending dialog and waits for the reply.
	 */
	private boolean displayDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.forward);
		
		activityDestroyed = false;

		et_nick = (EditText) findViewById(R.id.et_nick);
		et_code = (EditText) findViewById(R.id.et_code);
		et_num = (EditText) findViewById(R.id.et_num);
		et_message = (EditText) findViewById(R.id.et_message);
		et_message.setPadding(20, 8, 8, 20);
		
		btn_send = (Button) findViewById(R.id.btn_send);
		ib_expandNick = (ImageButton) findViewById(R.id.ib_expandnick);
		ib_expandCode = (ImageButton) findViewById(R.id.ib_expandcode);
		
		btn_send.setOnClickListener(this);
		ib_expandNick.setOnClickListener(this);
		ib_expandCode.setOnClickListener(this);
		
		sCurNick = Global.userInfo.m_sName;
		
		journey = new JourneySend();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Runs after onRestoreInstanceState, so the message box ends up holding Global.sForwardMsg
		// rather than the saved message text.
		et_nick.setText(sCurNick);
		et_message.setText(Global.sForwardMsg);
	}
	
	/**
	 * Managed dialogs are built once by onCreateDialog and reused, so dialog 1's message is
	 * refreshed here from okdialogtext before every show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		if (id == 1) {
			((AlertDialog) dialog).setMessage(okdialogtext);
		} 
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Id 0 is the sending notice; its Cancel button only closes the dialog, and the request keeps
	 * running. Id 1 shows the result text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
				.setMessage("        Sending Message        ")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
					}
				}).create();
			break;
		case 1:
			dialog = new AlertDialog.Builder(this)
				.setMessage(okdialogtext)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					
					}
				})
				.setCancelable(true)
				.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * Saves the trimmed field texts, the nick and whether a send is in flight; e.g. "  hi " is
	 * restored as "hi".
	 */
	@Override
	protected void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		
		out.putBoolean("dialog", displayDialog);
		out.putString("nick", sCurNick);
		
		out.putString("message", et_message.getText().toString().trim());
		out.putString("code", et_code.getText().toString().trim());
		out.putString("num", et_num.getText().toString().trim());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		
		sCurNick = in.getString("nick");
		et_message.setText("");
		et_message.setText(in.getString("message"));
		et_code.setText(in.getString("code"));
		et_num.setText(in.getString("num"));
		
		// A send that was in flight when state was saved reopens the sending dialog on this new
		// instance.
		if (in.getBoolean("dialog", false)) {
			displayDialog = true;
			showDialog(0);
			// Wait for the response stored by the destroyed instance, then handle it here
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Spins without sleeping; response is volatile, so the write made by the
						// old instance's submitDone becomes visible to this loop.
						while (response == null) {
							
						}
						submitDone(response);
					}
				}).start();
		}
	}
	
	/**
	 * Back never finishes this screen: it selects tab 7 when nForwardFrom is 0, tab 8 when it is
	 * 1, and does nothing for other values.
	 */
	@Override
	public void onBackPressed() {
		switch (Global.nForwardFrom) {
		case 0:
			UserData.g_tabActivity.getTabHost().setCurrentTab(7);
			break;
		case 1:
			UserData.g_tabActivity.getTabHost().setCurrentTab(8);
			break;
		default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_expandnick:
			// Index 0 is the user's own name and the saved nicks follow, so the array is one
			// longer than Global.arrNicks; two saved nicks give three choices.
			final String[] arrNicks = new String[Global.arrNicks.size() + 1];
			arrNicks[0] = Global.userInfo.m_sName;
			for (int i = 0; i < Global.arrNicks.size(); i++)
				arrNicks[i + 1] = Global.arrNicks.get(i).sNickName;
			new AlertDialog.Builder(this)
				.setTitle("Select Nick")
				.setItems(arrNicks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sCurNick = arrNicks[which];
						et_nick.setText(sCurNick);
					}
				})
				.create()
				.show();
			break;
		case R.id.ib_expandcode:
			// The array is final so the item listener can map the chosen index back to a code.
			final String[] arrCodes = new String[Global.arrTelcodes.size()];
			for (int i = 0; i < Global.arrTelcodes.size(); i++)
				arrCodes[i] = Global.arrTelcodes.get(i);
			new AlertDialog.Builder(this)
				.setTitle("Select Code")
				.setItems(arrCodes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						et_code.setText(arrCodes[which]);
					}
				})
				.create()
				.show();
			break;
		case R.id.btn_send:
			// Only the first failing check is reported: empty message, then empty code, then a
			// number whose length is not exactly 7.
			String sMessage = et_message.getText().toString();
			String sCode = et_code.getText().toString();
			String sNum = et_num.getText().toString();
			if (sMessage.length() == 0) {
				new AlertDialog.Builder(this)
					.setMessage("Please enter message")
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			} else if (sCode.length() == 0) {
				new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_telcode_invalid))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			}
			else if (sNum.length() != 7) {
				new AlertDialog.Builder(this)
					.setMessage(getResources().getString(R.string.msg_telnum_invalid))
					.setPositiveButton("OK", null)
					.setCancelable(true)
					.create()
					.show();
			} else
				sendSMSManual();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends whatever et_nick holds at that moment; displayDialog and dialog 0 are set before the
	 * flag and thread, so a recreation after this point restores the waiting state.
	 */
	private void sendSMSManual() {
		String sNick = et_nick.getText().toString();
		String sCode = et_code.getText().toString();
		String sNum = et_num.getText().toString();
		String sMsg = et_message.getText().toString();
		
		journey.setNick(sNick);
		journey.setCode(sCode);
		journey.setNum(sNum);
		journey.setMessage(sMsg);
		displayDialog = true;
		showDialog(0);
		
		Global.IS_CONNECT_SEND = true;
		new ForwardThread().start();
	}
	
	// Submits the request and waits until submitDone clears the connect flag
	class ForwardThread extends Thread {
		@Override
		public void run() {
			// ForwardActivity.this is the instance that started the send, even after a recreation,
			// which is why submitDone checks activityDestroyed.
			journey.submit(ForwardActivity.this, "sendSMS2");
			while (Global.IS_CONNECT_SEND) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A live instance reads "Msg" (capital M) and "success", and on "1" also "id", "reg_date" and
	 * "receiver", inserting the SentInfo at the front of Global.arrSent so the newest send comes
	 * first. arg1 passes 1 or 0 so that only a success empties the message box. A JSON error, such
	 * as a missing key, adds nothing and reports the server-error text with arg1 0.
	 */
	@Override
	public void submitDone(String text) {
		// A destroyed instance only stores the reply and leaves IS_CONNECT_SEND set; after a
		// recreation the new instance's call clears it, which lets the first ForwardThread finish.
		if (activityDestroyed) {
			response = text;
		} else {
			try {
				JSONObject jObject = new JSONObject(text);
				String msg = jObject.getString("Msg");
				String success = jObject.getString("success");
				if (success.equals("1")) {
					String sId = jObject.getString("id");
					String sDate = jObject.getString("reg_date");
					String sReceiver = jObject.getString("receiver");
					SentInfo sentInfo = new SentInfo(Integer.parseInt(sId), sReceiver, sDate);
					Global.arrSent.add(0, sentInfo);
				}
				if (success.equals("1"))
					mHandler.obtainMessage(0, 1, -1, msg).sendToTarget();
				else {
					mHandler.obtainMessage(0, 0, -1, msg).sendToTarget();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mHandler.obtainMessage(0, 0, -1, getString(R.string.msg_server_error)).sendToTarget();
			}
			Global.IS_CONNECT_SEND = false;
		}
	}
	
	/**
	 * A success value of 1 empties the message box; any other value keeps the text.
	 */
	private void displayAlert(String text, int success) {
		if (success == 1)
			et_message.setText("");
		okdialogtext = text;
		showDialog(1);
	}
	
	/**
	 * Clears the static response first so a later restore thread waits for a new reply instead of
	 * reusing this one. dismissDialog throws if dialog 0 was never shown on this instance; that
	 * exception is ignored.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			response = null;
			Log.e("xxxx", "yyyyy");
			switch (msg.what) {
			case 0:
				String text = (String) msg.obj;
				int n = msg.arg1;
				
				try {
					dismissDialog(0);
				} catch (Exception e) {};
				
				displayAlert(text, n);
				displayDialog = false;
				break;
			default:
				break;
			}
		}
	};
	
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
	
    /**
     * Marks the instance destroyed so a late reply is stored, not shown, then closes the managed
     * dialogs; if dialog 0 was never shown, its exception also skips dismissing dialog 1.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityDestroyed = true;
        
        try {
        	dismissDialog(0);
        	dismissDialog(1);
        } catch (Exception e) {}
    }
}
