/*
 * Shows one inbox message, the entry at Global.nInboxSelIdx in the shared Global.arrInbox list,
 * and lets the user step through, delete, mark unread, reply to or forward it. Each server request
 * follows the same path: a helper sets that request's Global busy flag, shows the spinner and
 * starts a worker thread. The thread calls submit and then sleeps in one-second steps until
 * submitDone clears the flag. submitDone dispatches on the response's "from" field and hands all
 * view work to mHandler. While any of the three flags is set, onClick ignores every button except
 * back.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.InboxInfo;
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneyInbox;
import com.misalio.smsmarkaz.net.JourneyMsgInbox;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInboxActivity extends Activity implements View.OnClickListener, SubmitListener {

	/**
	 * Carries the selected message id for both the fetch and the unread request, while
	 * journeyInbox carries the ids to delete.
	 */
	private JourneyMsgInbox journey;
	private JourneyInbox    journeyInbox;
	
	private TextView  tv_sender, tv_dateTime, tv_message;
	private ProgressBar progress;
	private Button    btn_prev, btn_next, btn_reply, btn_forward, 
	                   btn_delete, btn_unread, btn_back;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_inbox);

		//----- Get inbox views ------
		tv_sender    = (TextView)    findViewById(R.id.sender);
		tv_dateTime  = (TextView)    findViewById(R.id.datetime);
		tv_message   = (TextView)    findViewById(R.id.message);
		tv_message.setPadding(20, 8, 8, 20);
		progress     = (ProgressBar) findViewById(R.id.progress);
		btn_prev     = (Button)      findViewById(R.id.btn_prev);
		btn_next     = (Button)      findViewById(R.id.btn_next);
		btn_reply    = (Button)      findViewById(R.id.btn_reply);
		btn_forward  = (Button)      findViewById(R.id.btn_forward);
		btn_delete   = (Button)      findViewById(R.id.btn_delete);
		btn_unread   = (Button)      findViewById(R.id.btn_unread);
		btn_back     = (Button)      findViewById(R.id.btn_back);
		
		tv_message.setMovementMethod(new ScrollingMovementMethod());
		
		//----- Set onclick listener ------
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_reply.setOnClickListener(this);
		btn_forward.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_unread.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		//----- Create journey objects ------
		journey      = new JourneyMsgInbox();
		journeyInbox = new JourneyInbox();
		
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		getInboxInfo();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back never finishes this activity; it switches the shared tab host to tab 2, the same
		// target as btn_back and as the path taken after a delete or unread.
		UserData.g_tabActivity.getTabHost().setCurrentTab(2);
		
	}
	
	private void getInboxInfo() {
		
		// The selection index must be within Global.arrInbox, or get throws before any request
		// starts.
		int nMsgId = Global.arrInbox.get(Global.nInboxSelIdx).m_Id;
		journey.setMsgId(nMsgId);
		
		// The flag is raised before the thread starts, so the worker's wait loop does not end at
		// once and onClick already sees a request in flight.
		Global.IS_CONNECT_MSG_INBOX = true;
		progress.setVisibility(View.VISIBLE);

		MsgInboxThread thread = new MsgInboxThread();
		thread.start();
		
	}
	
	private void deleteMessage() {
		
		// A single id goes out as its decimal string; submitDone parses del_ids back with
		// Integer.parseInt. For example, id 42 is sent as "42" and later removes the entry whose
		// m_Id is 42.
		String sDelIds = "" + Global.arrInbox.get(Global.nInboxSelIdx).m_Id;
		journeyInbox.setDelMsgIds(sDelIds);
		
		Global.IS_CONNECT_MSG_INBOX_DEL = true;
		progress.setVisibility(View.VISIBLE);

		MsgInboxDelThread thread = new MsgInboxDelThread();
		thread.start();
		
	}
	
	private void unread() {
		
		int nMsgId = Global.arrInbox.get(Global.nInboxSelIdx).m_Id;
		journey.setMsgId(nMsgId);
		
		Global.IS_CONNECT_MSG_INBOX_UNREAD = true;
		progress.setVisibility(View.VISIBLE);

		MsgInboxUnreadThread thread = new MsgInboxUnreadThread();
		thread.start();
		
	}
	
	@Override
	public void submitDone( String response ) {
		
		try {
			
			JSONObject json   = new JSONObject( response );
			// "from" names which request this response answers; a missing key or an unparsable
			// body throws JSONException, and then no message reaches the handler.
			String     sFrom  = json.getString( "from" );
			
			if (sFrom.equals("inboxMessage")) {
				
				String sMessage = json.getString( "message" );
				mHandler.obtainMessage(0,sMessage).sendToTarget();
				
			} else if (sFrom.equals("unread")) {
				
				// The local entry is marked unread (0) before leaving the screen, so the list
				// reflects the change without refetching.
				Global.arrInbox.get(Global.nInboxSelIdx).m_Viewed = 0;
		        
				mHandler.obtainMessage(1).sendToTarget();
				
			} else if (sFrom.equals("deleteInbox")) {
				
				String sDelIds = json.getString("del_ids");
				int nDelId = Integer.parseInt(sDelIds);
				
				// Scans from the end and stops at the first match, so at most one entry with that
				// id is removed; if none matches, the list is unchanged.
				for (int j=Global.arrInbox.size()-1;j>=0;j--) {
					
					InboxInfo item = Global.arrInbox.get(j);
			        
			        if (item.m_Id == nDelId) {

			        	Global.arrInbox.remove(j);
			        	break;
			        	
			        }
			        
				}
				
				mHandler.obtainMessage(1).sendToTarget();
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			
		}

		// All three flags are cleared after every response, including after a JSON error, so
		// whichever worker loop is running ends within about a second and the buttons respond
		// again.
		Global.IS_CONNECT_MSG_INBOX        = false;
		Global.IS_CONNECT_MSG_INBOX_DEL    = false;
		Global.IS_CONNECT_MSG_INBOX_UNREAD = false;

	}
	
	//--- Handler need for interact with UI elements in different thread ------
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// what 0 carries the message text to display; what 1 carries nothing and returns to
			// the inbox tab.
			if (msg.what == 0) {
				
				String sMessage = (String) msg.obj;
				displayMsgInbox(sMessage);

			} else if (msg.what == 1) {
				
				goToInbox();
				
			}
			
		}
		
	};
	
	class MsgInboxThread extends Thread {
		
		@Override
		public void run() {
			
			journey.submit(MessageInboxActivity.this, "inboxMessage");
			// Keeps the thread alive only until submitDone clears the flag; an interrupt is
			// printed and polling continues.
			while (Global.IS_CONNECT_MSG_INBOX) {
				
				try {
					
					Thread.sleep(1000);
					
				} catch(InterruptedException ie){
					
					ie.printStackTrace();
					
				}
				
			}
			
		}
		
	}
	
	class MsgInboxDelThread extends Thread {
		
		@Override
		public void run() {
			
			journeyInbox.submit(MessageInboxActivity.this, "del_inbox");
			while (Global.IS_CONNECT_MSG_INBOX_DEL) {
				
				try {
					
					Thread.sleep(1000);
					
				} catch(InterruptedException ie){
					
					ie.printStackTrace();
					
				}
				
			}
			
		}
		
	}
	
	class MsgInboxUnreadThread extends Thread {
		
		@Override
		public void run() {
			
			journey.submit(MessageInboxActivity.this, "unread");
			while (Global.IS_CONNECT_MSG_INBOX_UNREAD) {
				
				try {
					
					Thread.sleep(1000);
					
				} catch(InterruptedException ie){
					
					ie.printStackTrace();
					
				}
				
			}
			
		}
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch( v.getId() ) {
			case R.id.btn_back:
				UserData.g_tabActivity.getTabHost().setCurrentTab(2);
				break;
			case R.id.btn_delete:
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD) 
					deleteMessage();
				break;
			case R.id.btn_reply:
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD) 
					UserData.g_tabActivity.getTabHost().setCurrentTab(9);
				break;
			case R.id.btn_forward:
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD) {

					Global.nForwardFrom = 0;		// From Inbox
					// Forwards the text exactly as currently shown, that is, whatever the last
					// fetch displayed.
					Global.sForwardMsg = tv_message.getText().toString();
				
					UserData.g_tabActivity.getTabHost().setCurrentTab(10);
					
				}
				break;
			case R.id.btn_unread:
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD) 
					unread();
				break;
			case R.id.btn_prev:
				// Prev is ignored at index 0 and while any request is pending; otherwise
				// getInboxInfo fetches the newly selected message.
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD && Global.nInboxSelIdx > 0) {
					
					Global.nInboxSelIdx--;	
					getInboxInfo();
					
				}
				break;
			case R.id.btn_next:
				// With 5 messages, index 4 fails the check 4 < 4 and next is ignored; from index 3
				// it moves to 4 and fetches that message.
				if (!Global.IS_CONNECT_MSG_INBOX && !Global.IS_CONNECT_MSG_INBOX_DEL && !Global.IS_CONNECT_MSG_INBOX_UNREAD && Global.nInboxSelIdx < Global.arrInbox.size() - 1) {
					
					Global.nInboxSelIdx++;	
					getInboxInfo();
					
				}
				break;
			default:
				break;
				
		}
		
	}
	
	private void displayMsgInbox(String msg) {
		
		tv_message.setText(msg);
		// Resets the scroll position, which ScrollingMovementMethod otherwise keeps from the
		// previous message.
		tv_message.scrollTo(0, 0);
		tv_sender.setText(Global.arrInbox.get(Global.nInboxSelIdx).m_SenderTitle);
		tv_dateTime.setText(Global.arrInbox.get(Global.nInboxSelIdx).m_Date);
		// Marks the entry read locally once its text is on screen.
		Global.arrInbox.get(Global.nInboxSelIdx).m_Viewed = 1;
		progress.setVisibility(View.GONE);
		
	}
	
	private void goToInbox() {
		
		UserData.g_tabActivity.getTabHost().setCurrentTab(2);
		
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // activityStart and activityStop are paired with onStart and onStop so EasyTracker sees
	    // when this screen is visible.
	    EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    
	    EasyTracker.getInstance().activityStop(this);
	}

}
