/*
 * Shows sent messages from Global.arrSent one page at a time, Global.page_record entries per page,
 * starting from page Global.cur_page_sent, which is reset to 0 on create and on every resume.
 * Checked rows are deleted by sending their ids to the server through JourneySent, and
 * SentDelThread submits the request and polls Global.IS_CONNECT_SENT_DELETE. While that flag is
 * set, further deletes and row taps are blocked. submitDone removes the confirmed ids from
 * Global.arrSent, goes back to page 0 and posts the server message to mHandler, which redraws the
 * page and shows the result. Tapping a row stores its absolute index in Global.nSentSelIdx and
 * switches the host tab.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.SentAdapter;
import com.misalio.smsmarkaz.custom.SentInfo;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneySent;
import com.misalio.smsmarkaz.net.SubmitListener;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SentActivity extends Activity implements View.OnClickListener,SubmitListener,AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener{

	private CheckBox cb_SelectAll;
	private ListView 			list_sent;
	private Button btn_next,btn_prev,btn_delete;
	private JourneySent journey;
	
	private ArrayList<SentInfo> arrDisplay;
	private SentAdapter adapter;
	private ProgressBar progress;
	

	/**
	 * displayAlert touches views, so the result reaches it through this handler as what 1 with the
	 * text in obj, not directly from submitDone.
	 */
	public Handler mHandler = new Handler()
	{
		public void handleMessage( Message msg )
		{		
			if( msg.what == 1 )
			{
				String text = (String)msg.obj;
				displayAlert(text);
				
			}
		}
    };
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sent);
		
		cb_SelectAll = (CheckBox)findViewById(R.id.cb_sent_selectall);
		cb_SelectAll.setOnCheckedChangeListener(this);
		
		list_sent = (ListView)findViewById(R.id.list_sent);
		btn_prev = (Button)findViewById(R.id.btn_prev);
		btn_next = (Button)findViewById(R.id.btn_next);
		btn_delete = (Button)findViewById(R.id.btn_delete);
		
		progress = (ProgressBar)findViewById(R.id.progress);
		
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
		journey=new JourneySent();
		arrDisplay = new ArrayList<SentInfo>();
		
		adapter = new SentAdapter(getApplicationContext());
		list_sent.setAdapter(adapter);
		list_sent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list_sent.setOnItemClickListener(this);
		
		Global.cur_page_sent = 0;
		displaySent();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Every return to this screen starts at the first page and rebuilds it from
		// Global.arrSent, so messages added while away are shown.
		Global.cur_page_sent = 0;
		displaySent();

	}
	
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_delete:
			// Does nothing while a delete is in flight.
			if( Global.IS_CONNECT_SENT_DELETE == false )
			{
				String sDelIds = "";
				for (int i = 0; i < Global.arrSent.size(); i ++) {
					boolean isDel = Global.arrSent.get(i).m_isSel;
					if(isDel)
					{
						// Builds a list with a leading comma: selecting ids 12 and 15 gives
						// ",12,15", and deletSelectMessages drops the first character.
						sDelIds += "," + Global.arrSent.get(i).m_Id;
					}
				}

				if( sDelIds.equals("") )
				{
					AlertDialog dialog = new AlertDialog.Builder(SentActivity.this).setMessage("Please select messages to delete").setPositiveButton("OK", null).setCancelable(false).create();
					dialog.show();
				}
				else
				{
					deletSelectMessages(sDelIds);
				}
			}
			break;
		case R.id.btn_prev:
			if (Global.cur_page_sent > 0) {
				Global.cur_page_sent --;
				displaySent();
			}
			break;
		case R.id.btn_next:
			if (Global.cur_page_sent < Global.getSentPageCount() - 1) {
				Global.cur_page_sent ++;
				displaySent();
			}
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch (buttonView.getId()) {
		case R.id.cb_sent_selectall:
			// displaySent unchecks this box on every redraw, which calls this listener with false
			// whenever the box was checked.
			if( adapter != null )
				adapter.toggleSelection(isChecked);
			break;
		}
	}
	
	private void displaySent() {
		cb_SelectAll.setChecked(false);
		arrDisplay.clear();
		int nSize = 0, nStartRecord = 0;
		// When there are no pages, nSize stays 0 and nothing is added. Otherwise the last page
		// takes the remainder: with page_record 10, 23 entries and cur_page_sent 2 as the last
		// page, nSize = 23 - 10*2 = 3.
		if( Global.getSentPageCount() > 0 )
		{
			if(Global.cur_page_sent==Global.getSentPageCount()-1){
				
				nSize=Global.arrSent.size() - Global.page_record * Global.cur_page_sent;
			}else{
				
				nSize=Global.page_record;
			}
		}

		// The page starts at record page_record * cur_page_sent, for example record 20 on page 2.
		nStartRecord = Global.page_record * Global.cur_page_sent;
		for(int i=nStartRecord;i<nStartRecord+nSize;i++)
		{
			arrDisplay.add(Global.arrSent.get(i));	
		}
		adapter.setData(arrDisplay);
		
		
	}
	
	private void deletSelectMessages(String sDelIds) {
		String s = sDelIds.substring(1, sDelIds.length());
		journey.setDelMsgIds(s);
		// Set before the thread starts so its loop waits for submitDone, and the progress bar
		// shows until the result dialog is dismissed.
		Global.IS_CONNECT_SENT_DELETE = true;
		progress.setVisibility(ProgressBar.VISIBLE);
		SentDelThread msgthread = new SentDelThread();
		msgthread.start();
	}
	
	class SentDelThread extends Thread{
		
		public void run(){
			journey.submit(SentActivity.this, "del_sent");
			
			while (Global.IS_CONNECT_SENT_DELETE == true) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
		}		
	}
	
	@Override
	public void submitDone(String response) {
		try {
			JSONObject json = new JSONObject(response);
			String sDelIds = json.getString("del_ids");
			// The server lists the deleted ids joined by ':', such as "12:15". Length is checked
			// first because splitting "" yields one empty element that parseInt would reject.
			String[] arrId = sDelIds.split(":");
			if( sDelIds.length() > 0 )
			{
				for( int i = 0; i < arrId.length; i ++ )
				{
					int id = Integer.parseInt(arrId[i]);
					// Searches from the end and stops at the first match, so each returned id
					// removes at most one entry.
					for( int j = Global.arrSent.size()-1; j >= 0; j -- )
					{
						SentInfo info = Global.arrSent.get(j);
						if( info.m_Id == id )
						{
							Global.arrSent.remove(j);
							break;
						}
					}
				}
			}					
			
			// Going back to the first page keeps the page index valid after removals shrink the
			// list.
			Global.cur_page_sent = 0;
			
			String msg = json.getString("msg");
			mHandler.obtainMessage(1, msg).sendToTarget();
			
		} catch (JSONException e) {
			e.printStackTrace();
			mHandler.obtainMessage(1, getString(R.string.msg_server_error)).sendToTarget();
		}

		// Cleared even on a parse failure so SentDelThread ends. The progress bar stays visible
		// until the result dialog's OK hides it.
		Global.IS_CONNECT_SENT_DELETE = false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		
		if( Global.IS_CONNECT_SENT_DELETE == false )
		{
			int real_pos = 0;
			// position counts within the page, so the absolute index is page * page_record +
			// position: page 2, page_record 10, position 3 gives 23.
			real_pos = Global.cur_page_sent * Global.page_record + position;
			Global.nSentSelIdx = real_pos;

			UserData.g_tabActivity.getTabHost().setCurrentTab(8);
		}
	}	
	
	private void displayAlert(String text) {
		// The page is redrawn before the dialog so it already reflects any removals.
		displaySent();
		AlertDialog dialog = new AlertDialog.Builder(SentActivity.this)
		.setMessage(text)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				progress.setVisibility(ProgressBar.GONE);
			}
		})
		.setCancelable(false).create();
		dialog.show();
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

	
	  private void startHomeIntent()
		{
			// go to the home screen
			Intent startMain = new Intent(Intent.ACTION_MAIN);
	        startMain.addCategory(Intent.CATEGORY_HOME);
	        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(startMain);
	   
			
		} 
	  
		
		public boolean onKeyDown( int keyCode, KeyEvent event )
		{
			// Back goes to the home screen instead of finishing this activity.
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
