/*
 * Shows the shared contact list and deletes the selected contacts through a JourneyContact
 * request. The delete button collects the ids of entries with m_isSel set, sets
 * Global.IS_CONNECT_CONTACT_DELETE, shows progress and starts ContactDelThread. submitDone parses
 * the JSON reply and removes the returned ids from Global.arrContacts on the main thread. It then
 * asks mHandler to redraw the list and show the message, and clears the flag. While the flag is
 * set, add and delete clicks do nothing; the back key opens the home screen instead of closing
 * this activity.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.ContactAdapter;
import com.misalio.smsmarkaz.custom.ContactInfo;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.net.JourneyContact;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends Activity implements View.OnClickListener, SubmitListener {
	
	private Button btn_addcontact;
	private Button btn_delete;
	
	private ContactAdapter adapter;

	private ListView list_contact;
	private ProgressBar progress;
	private JourneyContact journey;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	    setContentView(R.layout.contact);
	    
	    btn_addcontact = (Button) findViewById(R.id.btn_addcontact);
	    btn_delete = (Button) findViewById(R.id.btn_delete);
	    
	    list_contact = (ListView) findViewById(R.id.list_contact);
	    progress = (ProgressBar) findViewById(R.id.progress);
	    
	    btn_addcontact.setOnClickListener(this);
	    btn_delete.setOnClickListener(this);
	    
	    journey = new JourneyContact();
	    
	    adapter = new ContactAdapter(getApplicationContext());
	    list_contact.setAdapter(adapter);
	    list_contact.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Redraws the visible rows each time the screen returns to the front, so changes made to
		// shared data while another screen was in front, such as an added contact, can show.
		list_contact.invalidateViews();
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.btn_addcontact:
			// Adding is blocked while a delete is pending; SINGLE_TOP keeps a second add screen
			// from stacking if one is already on top.
			if (!Global.IS_CONNECT_CONTACT_DELETE) {
            	Intent intent = new Intent(view.getContext(), AddContactActivity.class);
            	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            }
			break;
		case R.id.btn_delete:
			//delete
			if (!Global.IS_CONNECT_CONTACT_DELETE) {
				// Builds a comma-prefixed id list from the selected contacts, e.g. selected ids 4
				// and 9 give ",4,9"; with no selection it stays empty and the user is prompted
				// instead of a request being sent.
				String sDelIds = "";
				for (int i = 0; i < Global.arrContacts.size(); i++) {
					boolean isDel = Global.arrContacts.get(i).m_isSel;
					if (isDel) {
						sDelIds += "," + Global.arrContacts.get(i).m_nId;
					}
				}
				if (sDelIds.equals(""))
					new AlertDialog.Builder(this)
						.setMessage("Please select contacts to delete")
						.setPositiveButton("OK", null)
						.setCancelable(false)
						.create()
						.show();
				else if (!Global.IS_CONNECT_CONTACT_DELETE)
					delContacts(sDelIds);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the flag before starting the thread so further clicks are ignored at once.
	 */
	private void delContacts(String sDelIds) {
		Global.IS_CONNECT_CONTACT_DELETE = true;
		progress.setVisibility(View.VISIBLE);
		journey.setDelContactIds(sDelIds);
		
		new ContactDelThread().start();
	}
	
	// Submits the request and waits until submitDone clears the connect flag
	class ContactDelThread extends Thread {
		@Override
		public void run() {
			// Passes this activity as the SubmitListener along with the string "delcontacts"; the
			// loop checks the flag once per second.
			journey.submit(ContactActivity.this, "delcontacts");
			while (Global.IS_CONNECT_CONTACT_DELETE) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Reads "success" and "msg" first, so a reply missing either goes to the server-error alert
	 * with nothing removed. On "1", "del_ids" is split on colons, e.g. "4:9" queues one removal
	 * for id 4 and one for id 9.
	 */
	@Override
	public void submitDone(String response) {
		try {
			JSONObject jObject = new JSONObject(response);
			String success = jObject.getString("success");
			String msg = jObject.getString("msg");
			if (success.equals("1")) {
				String sDelIds = jObject.getString("del_ids");
				String[] arrId = sDelIds.split(":");
				
				for (int i = 0; i < arrId.length; i++) {
					final int id = Integer.parseInt(arrId[i]);
					// Scans from the end and removes at most one entry per id. Ids not in the list
					// are ignored. The removal runs on the main thread, where the list view reads
					// Global.arrContacts.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for (int j = Global.arrContacts.size() - 1; j >= 0; j--) {
								ContactInfo contact = Global.arrContacts.get(j);
								if (contact.m_nId == id) {
									Global.arrContacts.remove(j);
									break;
								}
							}
						}
					});
				}
				
				// Whether submitDone runs on the main thread or not, the removals have run or are
				// queued ahead of this message, so the redraw sees the shortened list.
				mHandler.obtainMessage(0).sendToTarget();
			}
			// Sent for every parsed reply, success or not, so there is always an alert whose OK
			// hides the progress bar.
			mHandler.obtainMessage(1, msg).sendToTarget();
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, getString(R.string.msg_server_error)).sendToTarget();
		}
		
		// Cleared after the messages are queued, which ends ContactDelThread and re-enables both
		// buttons.
		Global.IS_CONNECT_CONTACT_DELETE = false;
	}
	
	/**
	 * Not cancellable, so OK is the only way to close it and the only place the progress bar is
	 * hidden.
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
			.setCancelable(false)
			.create()
			.show();
	}
	
	private void invalidList() {
		list_contact.invalidateViews();
	}
	
	/**
	 * Runs on the main thread: what 0 redraws the list, what 1 shows obj as an alert.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				invalidList();
			} else if (msg.what == 1) {
				String text = (String) msg.obj;
				displayAlert(text);
			}
		}
	};
	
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
    /**
     * Opens the launcher home screen as a new task, leaving this activity in place behind it.
     */
    private void startHomeIntent(){
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        startActivity(startMain);
    }
    
	/**
	 * The back key is consumed here and goes home instead of finishing this screen; every other
	 * key gets default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK){
			startHomeIntent();
			ret = true;
		}else{
			ret = super.onKeyDown(keyCode, msg);
		}
 	    return ret;
	}	
	
}
