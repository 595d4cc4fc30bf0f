/*
 * Lets the user change their name and password. onCreate pre-fills the name from Global.userInfo.
 * modifyAccount checks the four fields and shows a dialog for the first problem; otherwise it
 * copies name, old password and new password into JourneyModify and submits. submitDone moves
 * itself onto the main thread and shows the server's msg, or a server-error text when the response
 * is not valid JSON. Back goes to the home screen rather than closing the activity.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.net.JourneyModify;
import com.misalio.smsmarkaz.net.SubmitListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends Activity implements View.OnClickListener, SubmitListener {
	
	private JourneyModify journey;
	
	private Button    btn_submit, btn_yourNick;
	private EditText  et_name, et_oldPass, et_newPass, et_repeatPass;
	
    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify);

        et_name       = (EditText) findViewById(R.id.et_name);
        et_oldPass    = (EditText) findViewById(R.id.et_old_password);
        et_newPass    = (EditText) findViewById(R.id.et_new_password);
        et_repeatPass = (EditText) findViewById(R.id.et_repeat_password);
        btn_submit    = (Button)   findViewById(R.id.btn_submit);
        btn_yourNick  = (Button)   findViewById(R.id.btn_your_nick);
    
        et_name.setText(Global.userInfo.m_sName);
        
        btn_submit.setOnClickListener(this);
        btn_yourNick.setOnClickListener(this);
        
        journey = new JourneyModify();
        
    }
    
    @Override
	public void onClick(View v) {
		
		switch ( v.getId() ) {
		
			case R.id.btn_submit:
				
				modifyAccount();
				break;
					
			case R.id.btn_your_nick:
				
				Intent intentNick = new Intent(v.getContext(), NickActivity.class);
				// With SINGLE_TOP, an existing NickActivity at the top of the task is reused
				// instead of a second instance being created.
				intentNick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intentNick);
				
				break;
				
		}				

	}

	private void modifyAccount() {

		String sName       = et_name.getText().toString();
		String sOldPass    = et_oldPass.getText().toString();
		String sNewPass    = et_newPass.getText().toString();
		String sRepeatPass = et_repeatPass.getText().toString();

		// Checks run in order and stop at the first failure: empty name, empty old password, empty
		// new password, then mismatch. The repeat field needs no separate empty check, because it
		// must equal a non-empty new password; for example, new "abc" with repeat "" fails the
		// mismatch check.
		if(sName.length() == 0) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(ModifyActivity.this).setMessage("Please enter name").setPositiveButton("OK", null).setCancelable(false).create();
	        alertDialog.show();
			
		} else if(sOldPass.length() == 0 ) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(ModifyActivity.this).setMessage("Please enter old password").setPositiveButton("OK", null).setCancelable(false).create();
	        alertDialog.show();
	       	
	    } else if(sNewPass.length() == 0) {
	    	
	    	AlertDialog alertDialog = new AlertDialog.Builder(ModifyActivity.this).setMessage("Please enter new password").setPositiveButton("OK", null).setCancelable(false).create();
	        alertDialog.show();
			
		} else if(!sNewPass.equals(sRepeatPass)) {
			
			AlertDialog alertDialog = new AlertDialog.Builder(ModifyActivity.this).setMessage("Please confirm repeat password").setPositiveButton("OK", null).setCancelable(false).create();
	        alertDialog.show();
			
		} else {
			
			journey.setName(sName);
			journey.setOldPass(sOldPass);
			journey.setNewPass(sNewPass);
			
			// The tag passed is empty; the answer is read only for its msg field.
			journey.submit(ModifyActivity.this, "");
			
		}
		
	}
	
	@Override
	public void submitDone( final String response ) {
    	
		// JourneyModify answers on its own thread; the dialog is shown on the main thread.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Re-posts the same call onto the UI thread and returns, so the JSON and dialog code
			// below runs only on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					submitDone(response);
				}
			});
			return;
		}
		try {
			
			JSONObject json   = new JSONObject(response);
			// The server's msg is shown as-is for both outcomes.
			String sMsg       = json.getString("msg");
			
			AlertDialog alertDialog = new AlertDialog.Builder(ModifyActivity.this).setMessage(sMsg).setPositiveButton("OK", null).setCancelable(false).create();
	        alertDialog.show();
	        
		} catch (JSONException e) {
			
			e.printStackTrace();
			// Invalid JSON still gives the user a dialog, using the app's generic server-error
			// string.
			new AlertDialog.Builder(ModifyActivity.this).setMessage(getString(R.string.msg_server_error)).setPositiveButton("OK", null).setCancelable(false).create().show();
			
		}
		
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
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

    	boolean bValue;
        // Back launches the home screen and reports the key as handled, so this activity is not
        // finished; other keys get default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK) { 
        	   
        	startHomeIntent();
        	bValue = true;
        	
        } else
        	
            bValue = super.onKeyDown(keyCode, event); 
        
        return bValue;
        
    }
   
}
