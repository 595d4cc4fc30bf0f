/*
 * Shows one sent message, the entry at Global.nSentSelIdx in Global.arrSent, with prev, next,
 * delete and forward. getSentInfo and deleteSentMessage each raise a Global busy flag, show the
 * spinner and start a worker thread. That thread calls journey.submit and then polls the flag
 * every second until submitDone clears it. submitDone dispatches on the "from" field and passes
 * results to mHandler, which either updates the views or returns to tab 4. The delete request
 * reuses the message id that the last getSentInfo set on journey, so it targets the message last
 * loaded.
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
import com.misalio.smsmarkaz.custom.UserData;
import com.misalio.smsmarkaz.net.JourneyMsgSent;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSentActivity extends Activity implements View.OnClickListener, SubmitListener {

	private JourneyMsgSent journey;
	private TextView  tv_message, tv_name, tv_date;
	private Button    btn_back, btn_forward, 
	                   btn_delete, btn_prev, btn_next;
	private ProgressBar progress;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_sent);

		//----- Get sent views ------
		tv_name     = (TextView)    findViewById(R.id.tv_name);
		tv_date     = (TextView)    findViewById(R.id.tv_date);
		tv_message  = (TextView)    findViewById(R.id.tv_message);
		tv_message.setPadding(20, 8, 8, 20);
		btn_forward = (Button)      findViewById(R.id.btn_forward);
		btn_delete  = (Button)      findViewById(R.id.btn_delete);
		btn_prev    = (Button)      findViewById(R.id.btn_prev);
		btn_next    = (Button)      findViewById(R.id.btn_next);
		btn_back    = (Button)      findViewById(R.id.btn_back);
		progress    = (ProgressBar) findViewById(R.id.progress);

		tv_message.setMovementMethod(new ScrollingMovementMethod());
		
		//----- Set onclick listener ------
		btn_forward.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_prev.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);

		//----- Create journey object ------
		journey  = new JourneyMsgSent();
				
	}
	
	@Override
	public void onResume() {

		super.onResume();
		getSentInfo();
		
	}
	
	@Override
	public void onBackPressed() {
		
		// Back switches to tab 4 instead of finishing the activity.
		UserData.g_tabActivity.getTabHost().setCurrentTab(4);
		
	}

	@Override
	public void submitDone( String response ) {
		
		try {
			
			JSONObject json   = new JSONObject( response );
			String     sFrom  = json.getString( "from" );
			
			if (sFrom.equals("sentMessage")) {
				
				String sMessage = json.getString( "message" );
				mHandler.obtainMessage(0,sMessage).sendToTarget();
				
			} else if (sFrom.equals("delSents")) {
				
				// The success value is not used, but getString throws if the key is absent;
				// control then goes to the catch and the list is left untouched.
				json.getString( "success" );
				String sMsg = json.getString( "msg" );
				// Removes by position, the current selection index, not by id. This relies on the
				// selection staying put while the delete is pending, which the onClick guards
				// enforce.
				Global.arrSent.remove(Global.nSentSelIdx);
				
				mHandler.obtainMessage(1,sMsg).sendToTarget();
				
			}
			
		} catch (JSONException e) {
			
			e.printStackTrace();
			// On a malformed response, the error text is shown in the message pane through the
			// what 0 path, which also hides the spinner.
			mHandler.obtainMessage(0, getString(R.string.msg_server_error)).sendToTarget();
			
		}

		// Both flags are cleared after every response, so whichever worker loop is running exits.
		Global.IS_CONNECT_MSG_SENT = false;
		Global.IS_CONNECT_MSG_SENT_DEL = false;

	}
	
	//--- Handler need for interact with UI elements in different thread ------
	public Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
			// what 0 shows text in the message pane; what 1 leaves for tab 4 after a delete.
			if (msg.what == 0) {
				
				String sMessage = (String) msg.obj;
				displayMsgSent(sMessage);

			} else if (msg.what == 1) {
				
				String sMessage = (String) msg.obj;
				goToSent(sMessage);
				
			}
			
		}
		
	};
	
	class MsgSentDelThread extends Thread {
		
		@Override
		public void run() {
			
			journey.submit(MessageSentActivity.this, "deleteSent");
			// Waits for submitDone to clear the delete flag; interrupts are printed and polling
			// continues.
			while (Global.IS_CONNECT_MSG_SENT_DEL) {
				
				try {
					
					Thread.sleep(1000);
					
				} catch(InterruptedException ie){
					
					ie.printStackTrace();
					
				}
				
			}
			
		}
		
	}
	
	class MsgSentThread extends Thread {
		
		@Override
		public void run() {
			
			journey.submit(MessageSentActivity.this, "sentMessage");
			while (Global.IS_CONNECT_MSG_SENT) {
				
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
				UserData.g_tabActivity.getTabHost().setCurrentTab(4);
				break;
			case R.id.btn_delete:
				if (!Global.IS_CONNECT_MSG_SENT && !Global.IS_CONNECT_MSG_SENT_DEL) 
					deleteSentMessage();
				break;
			case R.id.btn_forward:
					
				if (!Global.IS_CONNECT_MSG_SENT && !Global.IS_CONNECT_MSG_SENT_DEL) {
					
					// Forwarding copies the displayed text and marks its source as sent (1), where
					// the inbox uses 0.
					Global.nForwardFrom = 1;		// From Sent
					Global.sForwardMsg = tv_message.getText().toString();
				
					UserData.g_tabActivity.getTabHost().setCurrentTab(10);
					
				}
				
				break;
			case R.id.btn_prev:
				
				// Prev and next stay within 0 to arrSent.size()-1 and act only when no request is
				// pending. For example, with 3 sent messages, next is ignored at index 2.
				if (!Global.IS_CONNECT_MSG_SENT && !Global.IS_CONNECT_MSG_SENT_DEL && Global.nSentSelIdx > 0) {
					
					Global.nSentSelIdx--;	
					getSentInfo();
					
				}
				
				break;
			case R.id.btn_next:
				
				if (!Global.IS_CONNECT_MSG_SENT && !Global.IS_CONNECT_MSG_SENT_DEL && Global.nSentSelIdx < Global.arrSent.size() - 1) {
					
					Global.nSentSelIdx++;	
					getSentInfo();
					
				}
				
				break;
			default:
				
				break;
				
		}
		
	}
		
	private void getSentInfo() {
		
		int nMsgId = Global.arrSent.get(Global.nSentSelIdx).m_Id;
		journey.setMsgId(nMsgId);
		
		Global.IS_CONNECT_MSG_SENT = true;
		progress.setVisibility(View.VISIBLE);

		MsgSentThread thread = new MsgSentThread();
		thread.start();
		
	}
	
	private void deleteSentMessage() {
		
		// No id is set here; journey still holds the id from the last getSentInfo, which onResume
		// and prev/next call.
		Global.IS_CONNECT_MSG_SENT_DEL = true;
		progress.setVisibility(View.VISIBLE);

		MsgSentDelThread thread = new MsgSentDelThread();
		thread.start();
		
	}
	
	private void displayMsgSent(String msg) {
		
		tv_message.setText(msg);
		// Resets the scroll position left over from the previously shown message.
		tv_message.scrollTo(0, 0);
		tv_name.setText(Global.arrSent.get(Global.nSentSelIdx).m_name);
		tv_date.setText(Global.arrSent.get(Global.nSentSelIdx).m_date);
		progress.setVisibility(View.GONE);
		
	}
	
	protected void goToSent( String msg ) {
		
		UserData.g_tabActivity.getTabHost().setCurrentTab(4);
		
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

}
