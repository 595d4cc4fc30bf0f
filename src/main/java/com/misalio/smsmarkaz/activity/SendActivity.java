/*
 * Composes one SMS and sends it through a server request, either to a saved contact picked from
 * Global.arrContacts or to a typed telephone code and seven-digit number, as
 * Global.IS_SEND_CONTACT decides. On Send the fields are checked and copied into a JourneySend,
 * Global.IS_CONNECT_SEND is set, and dialog 0 is shown while MyThread submits the request and
 * polls that flag once a second. submitDone parses the JSON reply, prepends a SentInfo to
 * Global.arrSent on success, clears the flag and posts to mHandler, which replaces dialog 0 with
 * result dialog 1. A reply that arrives after this instance is destroyed is parked in the static
 * response field for a recreated instance to pick up.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.SentInfo;
import com.misalio.smsmarkaz.net.JourneySend;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SendActivity extends Activity implements View.OnClickListener,SubmitListener{

	private EditText et_Contact,et_code,et_num;
	private EditText et_nick;
	private EditText et_message;
	private ImageButton ib_ExpandNick,ib_SelNick;
	private ImageButton ib_ExpandContact,ib_SelContact;
	private ImageButton ib_selcode;
	private Button bt_Send;
	
	
	private String okdialogtext;
	private String sCurNick;
	private int nSelContact;
	private LinearLayout layout_contact;
	private LinearLayout layout_manual;
	
	JourneySend journey;
	private boolean displayDialog;
	
	
	private boolean isHomeButton=false;					// true: home button
	private boolean activityDestroyed;
	private static volatile String 		response=null;				// send response kept while the activity is destroyed
	/**
	 * Runs on the main thread and takes what 0, with the server text in obj and 1 or 0 for success
	 * in arg1. It clears response first, so a parked reply is handled only once.
	 */
	public Handler 						mHandler = new Handler()
	{
		public void handleMessage( Message msg )
		{		
			response = null;
			if( msg.what == 0 )
			{
				String text = (String)msg.obj;
				int success = msg.arg1;

				try {
					// dismissDialog throws when this instance is not showing dialog 0, for example
					// after MyThread already closed it, and the catch absorbs that.
					dismissDialog(0);
				}
				catch (Exception e )
				{

				}
				

				System.out.println("Text: "+text);
				displayAlert(text,success);
				displayDialog=false;
				
				
				
			}
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send);
		// Stays false until onDestroy, so submitDone handles replies here rather than parking
		// them.
		this.activityDestroyed=false;
		
		
		ib_ExpandNick = (ImageButton)findViewById(R.id.ib_expandnick);
		ib_ExpandContact = (ImageButton)findViewById(R.id.ib_expandcontact);
		
		ib_SelNick = (ImageButton)findViewById(R.id.ib_selnick);
		ib_SelContact = (ImageButton)findViewById(R.id.ib_selnum);
		ib_selcode=(ImageButton)findViewById(R.id.ib_selcode);
		
		et_nick = (EditText)findViewById(R.id.et_nick);
		et_Contact = (EditText)findViewById(R.id.et_contact);
		et_code=(EditText)findViewById(R.id.et_code);
		et_num=(EditText)findViewById(R.id.et_num);
		
		et_message = (EditText)findViewById(R.id.et_message);
		bt_Send = (Button)findViewById(R.id.send);
		
		// The nick field starts with the account name, and sCurNick keeps whichever nick was last
		// chosen so onResume can restore it.
		sCurNick = Global.userInfo.m_sName;
		et_nick.setText(sCurNick);
		
		ib_ExpandNick.setOnClickListener(this);
		ib_ExpandContact.setOnClickListener(this);
		ib_SelNick.setOnClickListener(this);
		ib_SelContact.setOnClickListener(this);
		ib_selcode.setOnClickListener(this);
		bt_Send.setOnClickListener(this);
		
		// -1 means no contact was picked from the list, and sendSMSContact relies on the lookup
		// failing in that case.
		nSelContact = -1;

		layout_contact=(LinearLayout)findViewById(R.id.layout_contact);
		layout_manual=(LinearLayout)findViewById(R.id.layout_manual);
		
		journey = new JourneySend();
		
	}
	

	/**
	 * showDialog reuses a dialog once it is created, so dialog 1 gets the latest okdialogtext here
	 * each time it is shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
        if(id==1) {
          ((AlertDialog)dialog).setMessage(okdialogtext);
        }
        super.onPrepareDialog(id, dialog);
	}

	
	/**
	 * Id 0 is the sending dialog and id 1 the result dialog, and each is built once and then
	 * cached by Activity.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = new AlertDialog.Builder(SendActivity.this) 
				.setMessage("        Sending Message        ")
				.setNegativeButton(
						"Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
							}
						}).create();
				break;
			}
			case 1: {
				dialog = new AlertDialog.Builder(SendActivity.this).setMessage(okdialogtext)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.setCancelable(true).create();
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}

		return dialog;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// onPause sets isHomeButton, so a resume after a pause keeps the nick the user typed. Only
		// the first resume after onCreate writes sCurNick into the field.
		if( isHomeButton == true )
		{
			isHomeButton = false;
		}
		else
		{
			et_nick.setText(sCurNick);
		}
		
		// The layout is chosen again on every resume, following whatever Global.IS_SEND_CONTACT
		// holds at that moment.
		if(Global.IS_SEND_CONTACT==true){
			layout_contact.setVisibility(LinearLayout.VISIBLE);
			layout_manual.setVisibility(LinearLayout.GONE);
		}else{
			layout_contact.setVisibility(LinearLayout.GONE);
			layout_manual.setVisibility(LinearLayout.VISIBLE);
		}
		
		
		
	}
	@Override
	protected void onPause() {
		isHomeButton = true;
		super.onPause();
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// True while a send is in flight, so onRestoreInstanceState can show dialog 0 again and
		// wait for the parked reply.
		outState.putBoolean("dialog", displayDialog);
		outState.putString("nick",sCurNick);
		outState.putString("message",et_message.getText().toString().trim());
		// Only the fields of the current mode are saved, and onRestoreInstanceState reads them
		// back under the same flag.
		if(Global.IS_SEND_CONTACT==true){
			outState.putInt("scontact", nSelContact);
			outState.putString("contact",et_Contact.getText().toString().trim());
		}else{
			outState.putString("code", et_code.getText().toString().trim());
			outState.putString("num", et_num.getText().toString().trim());
		}
	}
	
	
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sCurNick=savedInstanceState.getString("nick");
		et_message.setText("");		
		et_message.setText(savedInstanceState.getString("message"));
		if(Global.IS_SEND_CONTACT){
			nSelContact=savedInstanceState.getInt("scontact");
			et_Contact.setText(savedInstanceState.getString("contact"));
		}else{
			et_code.setText(savedInstanceState.getString("code"));
			et_num.setText(savedInstanceState.getString("num"));
		}
		// In the restore path, the reply to the old instance's request comes through the static
		// response field, which that instance's submitDone fills once activityDestroyed is true.
		if(savedInstanceState.getBoolean("dialog", false))
		{
			// restore dialog
			displayDialog = true;
			showDialog(0);
			
			// create new thread to wait for reponse
			new Thread(new Runnable()
			{
				public void run() 
				{
					// Checks the volatile field over and over until it is set, then passes it to
					// this instance's submitDone, which parses it because activityDestroyed is
					// false here.
					while( true )
					{
						if( response != null )
						{
							submitDone(response);						
							return;
						}
					}
				}
			}).start();			
		}
	}
    
	
	
	
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.ib_selcode:
			// Copies the codes into an array for setItems, and picking an entry fills et_code with
			// it.
			final String[] arrCodes=new String[Global.arrTelcodes.size()];
			
			for(int i=0;i < Global.arrTelcodes.size(); i++){
				arrCodes[i]=Global.arrTelcodes.get(i);
			}
			
			AlertDialog dialog2 = new AlertDialog.Builder(SendActivity.this)
			.setTitle("select code")
			.setItems(arrCodes, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					et_code.setText(arrCodes[which]);
				}
			}
			)
			.create();
			dialog2.show();
			
			break;
		case R.id.ib_expandnick:
			Intent expnickIntent = new Intent(v.getContext(), NickActivity.class);  
			expnickIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(expnickIntent);

			break;
		case R.id.ib_selnick:
			// Slot 0 holds the account's own name and the saved nicks follow, so each index is one
			// past its Global.arrNicks position; with two saved nicks, which = 2 is
			// Global.arrNicks.get(1).
			final String[] arrNicks=new String[Global.arrNicks.size()+1] ;
			arrNicks[0] = Global.userInfo.m_sName;
			
			for(int i=0;i<Global.arrNicks.size();i++){
				arrNicks[i+1] = Global.arrNicks.get(i).sNickName;
			}
			
			AlertDialog dialog = new AlertDialog.Builder(SendActivity.this)
			.setTitle("Select Nick")
			.setItems(arrNicks, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {
					sCurNick = arrNicks[which];
					et_nick.setText(arrNicks[which]);
				}
			}
			)
			.create();
			dialog.show();
			
			break;
		case R.id.ib_expandcontact:
			
			
			Intent expcontactIntent = new Intent(v.getContext(), AddContactActivity.class);  
			expcontactIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(expcontactIntent);
			break;
		case R.id.ib_selnum:
			final String[] arrContacts=new String[Global.arrContacts.size()];
			
			for(int i=0;i<Global.arrContacts.size();i++){
				// Each entry reads "name   code-num", but nSelContact keeps only the list index,
				// and sendSMSContact reads the code and number from Global.arrContacts by that
				// index.
				arrContacts[i] =Global.arrContacts.get(i).m_sName + "   " +Global.arrContacts.get(i).m_sTelcode + "-" + Global.arrContacts.get(i).m_sTelnum;
			}
			
			AlertDialog dialog1 = new AlertDialog.Builder(SendActivity.this)
			.setTitle("Select Contact")

			.setItems(arrContacts, new DialogInterface.OnClickListener() {
				
				public void onClick(DialogInterface dialog, int which) {

					et_Contact.setText(arrContacts[which]);	
					nSelContact=which;
				}
			}
			)
			.create();
			dialog1.show();
		
			break;
		case R.id.send:
			String sMessage = et_message.getText().toString();
			// An empty message blocks sending, while whitespace alone passes because the text is
			// not trimmed.
			if( sMessage.length() == 0 )
			{
				new AlertDialog.Builder(SendActivity.this).setMessage("Please enter message").setPositiveButton("OK", null).setCancelable(true).create().show();
				break;
			}
			if(Global.IS_SEND_CONTACT==true){
				String sContact = et_Contact.getText().toString();
				
				if( sContact.length() == 0 )
				{
					new AlertDialog.Builder(SendActivity.this).setMessage("Please select contact").setPositiveButton("OK", null).setCancelable(true).create().show();
					break;
				}
				// Set before sending so onSaveInstanceState records the send as in flight, and
				// sendSMSContact clears it again if the lookup fails.
				displayDialog = true;			
				sendSMSContact();
				
				
			}else{
				
				String sCode = et_code.getText().toString();
				
				String sNum = et_num.getText().toString();
				if( sCode.length() == 0 )
				{
					new AlertDialog.Builder(SendActivity.this).setMessage(getResources().getString(R.string.msg_telcode_invalid)).setPositiveButton("OK", null).setCancelable(true).create().show();
					break;
				}
				// The number must be exactly seven characters and its content is not checked here,
				// so "12345678" is rejected and "abcdefg" is accepted.
				if( sNum.length() != 7 )
				{
					new AlertDialog.Builder(SendActivity.this).setMessage(getResources().getString(R.string.msg_telnum_invalid)).setPositiveButton("OK", null).setCancelable(true).create().show();
					break;
				}

				displayDialog = true;
				sendSMSManual();
				
			}
			break;
		}
		
		
		
	}
	
	
	/**
	 * Submits through JourneySend with the action "sendSMS2" and this activity as the
	 * SubmitListener. It then sleeps in one-second steps until submitDone clears
	 * Global.IS_CONNECT_SEND, and finally dismisses dialog 0.
	 */
	class MyThread extends Thread{
		public void run(){
			journey.submit(SendActivity.this,"sendSMS2");
			while (Global.IS_CONNECT_SEND == true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// The catch absorbs the throw when dialog 0 is no longer showing because mHandler
				// already closed it.
				dismissDialog(0);
			}
			catch (Exception e )
			{

			}
		}
	}
	
	private void sendSMSContact() {
		String sNick = et_nick.getText().toString();
		String sMessage = et_message.getText().toString();
		// Any exception here, such as nSelContact still being -1 when the contact was typed and
		// not picked, sends nothing and asks for a contact.
		try{
			journey.setNick(sNick);
			journey.setCode(Global.arrContacts.get(nSelContact).m_sTelcode);
			journey.setNum(Global.arrContacts.get(nSelContact).m_sTelnum);
			journey.setMessage(sMessage);
			
			// Set before the thread starts so MyThread's wait loop does not end at once.
			Global.IS_CONNECT_SEND = true;
			
			showDialog(0);
			MyThread myThread=new MyThread();
			myThread.start();
		}catch(Exception e){
			displayDialog = false;
			new AlertDialog.Builder(SendActivity.this).setMessage("Please select contact").setPositiveButton("OK", null).setCancelable(true).create().show();
		}

		
	}
	
	/**
	 * The typed code and number go to the request as they are, with no list lookup that could
	 * fail.
	 */
	private void sendSMSManual() {
		String sNick = et_nick.getText().toString();
		String sCode = et_code.getText().toString();
		String sNum=et_num.getText().toString();
		String sMsg = et_message.getText().toString();
		

		journey.setNick(sNick);
		journey.setCode(sCode);
		journey.setNum(sNum);
		journey.setMessage(sMsg);

		
		Global.IS_CONNECT_SEND = true;
		
		showDialog(0);
		MyThread myThread=new MyThread();
		myThread.start();
	}
	@Override
	public void submitDone(String response) {
		// Once destroyed, this instance leaves the reply in the static field and does not touch
		// its handler or dialogs.
		if( activityDestroyed == true )
		{
			SendActivity.response = response;
		}
		else
		{
			try {
				JSONObject jObject = new JSONObject(response);
				String msg = jObject.getString("Msg");
				String success =jObject.getString("success");
				// success is compared as the string "1", and id, reg_date and receiver are read
				// only then; index 0 puts the newest message first in Global.arrSent and so on
				// page 0 of the sent list.
				if(success.equals("1")){
					String sId = jObject.getString("id");
					String sDate = jObject.getString("reg_date");
					String sReceiver = jObject.getString("receiver");
					SentInfo info = new SentInfo(Integer.parseInt(sId), sReceiver,sDate);
					Global.arrSent.add(0,info);
					
				}
				
				
				if(success.equals("1")){
					// arg1 is 1 on success and 0 otherwise, and msg becomes the text of dialog 1.
					mHandler.obtainMessage(0, 1, -1, msg).sendToTarget();
				}else{
					mHandler.obtainMessage(0, 0, -1, msg).sendToTarget();
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
				// A reply that is not valid JSON is shown as the server error string, with success
				// 0 so the message text is kept.
				mHandler.obtainMessage(0, 0, -1, getString(R.string.msg_server_error)).sendToTarget();
			}
			// Cleared even when parsing fails, so MyThread stops.
			Global.IS_CONNECT_SEND = false;
		}
	}
	


	private void displayAlert(String text,int success) {
		// The message is cleared only after a successful send, so a failed one can be sent again
		// without retyping.
		if (success==1){
			et_message.setText("");
		}
		okdialogtext=text;
		
		showDialog(1);
	}

	@Override
	protected void onStart() {
		super.onStart();
	    // Analytics tracking starts here and stops in onStop, so the two calls stay paired with
	    // the visible lifetime.
	    EasyTracker.getInstance().activityStart(this); 
	}
	 @Override
	  protected void onStop() {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }

	  
	  
	  /**
	   * Opening the home screen puts the app in the background without finishing this activity.
	   */
	  private void startHomeIntent()
		{
			// go to the home screen
			Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_HOME);
	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(startMain);

		}
		
		
		protected void onDestroy() {
			super.onDestroy();

			// From here on, any late submitDone call parks its reply in the static field.
			activityDestroyed = true;
			try {
				dismissDialog(0);
				dismissDialog(1);
			}
			catch (Exception e )
			{

			}
		}		
	  
		
		public boolean onKeyDown( int keyCode, KeyEvent event )
		{
			// Back goes to the home screen and this activity stays alive.
			if (keyCode == KeyEvent.KEYCODE_BACK)
			{
				startHomeIntent();
				return true;
			}
			else
			{
				return super.onKeyDown(keyCode, event);
			}			
		}  
	
}
