/*
 * Signs a user in to the SMS service, either automatically from credentials saved in
 * SharedPreferences or from the email and password typed into the form. onCreate or the login
 * button loads the credentials into JourneyLogin and starts MyThread. MyThread submits the request
 * and polls Global.IS_CONNECT_LOGIN once a second while a progress dialog shows. The response
 * comes back through submitDone, which fills Global.userInfo and the Global nick, contact, code,
 * inbox and sent lists, saves the credentials, opens MainActivity and finishes. Failures are
 * posted to mHandler as alert text, and clearing IS_CONNECT_LOGIN is what lets MyThread stop
 * waiting and dismiss the dialog.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.misalio.smsmarkaz.custom.ContactInfo;
import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.InboxInfo;
import com.misalio.smsmarkaz.custom.NickInfo;
import com.misalio.smsmarkaz.custom.SentInfo;
import com.misalio.smsmarkaz.custom.UserInfo;
import com.misalio.smsmarkaz.net.JourneyLogin;
import com.misalio.smsmarkaz.net.SubmitListener;
import com.parse.PushService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, SubmitListener{
	EditText et_email, et_password;
	Button btnLogin, btnSignup, btnForgot, btnConfirm;
	private JourneyLogin journey;
	private String mEmail;
	private String mPassword;
	/**
	 * Read from the launching intent and handed on to MainActivity, where true opens the Home tab
	 * instead of Inbox.
	 */
	private boolean fromApp = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView( R.layout.login);
		
		fromApp = getIntent().getBooleanExtra("fromApp", false);
		
		btnLogin = (Button)findViewById( R.id.btn_login );
		btnSignup = (Button)findViewById( R.id.btn_signup );
		btnForgot = (Button)findViewById( R.id.btn_forgot );
		btnConfirm = (Button)findViewById( R.id.btn_confirm );
		
		et_email = (EditText)findViewById( R.id.et_email );
		et_password = (EditText)findViewById( R.id.et_password );
		
		btnLogin.setOnClickListener(this);
		btnSignup.setOnClickListener(this);
		btnForgot.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
		
		// One JourneyLogin serves every attempt; its email and password are set again right before
		// each submit.
		journey = new JourneyLogin();
		
		SharedPreferences settings = getSharedPreferences(Global.g_sStorage, MODE_PRIVATE);
		mEmail = settings.getString("email", "");
		mPassword = settings.getString("password", "");
		// These three keys are written by a successful submitDone. Missing keys fall back to an
		// empty string and false, so a first launch shows an empty form and no auto-login.
		Global.IS_LOGIN = settings.getBoolean("login_state", false);
		
		if (Global.IS_LOGIN) {
			
			et_email.setText(mEmail);
			// The password box stays blank even on auto-login; the saved password only goes to
			// journey.
			et_password.setText("");
			
			showDialog(0);
		
			journey.setLoginEmail(mEmail);
			journey.setLoginPassword(mPassword);
			// Set before the thread starts, otherwise MyThread would find the flag false, skip its
			// wait loop and dismiss the dialog at once.
			Global.IS_CONNECT_LOGIN = true;
	    	new MyThread().start();
		} else {
			et_email.setText(mEmail);
			et_password.setText("");
		}
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;

        switch (id) {
        case 0:
            // Dialog id 0 is the progress dialog shown during login. Cancel only hides it: the
            // request and polling thread carry on, and submitDone still acts on the response.
            dialog = new ProgressDialog(this);
            ((ProgressDialog) dialog).setMessage("Please wait");
            ((ProgressDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked Cancel */
                    dialog.dismiss();
                } });
            break;
        
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.exit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.exit_menu:
			// Closes only this activity.
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}
	
	public void onClick(View v) {

		if (v.getId() == R.id.btn_login) {
			// Same sequence as auto-login in onCreate: dialog, flag, credentials, then the thread.
			showDialog(0);
			Global.IS_CONNECT_LOGIN = true;
			
			// Text is sent as typed with no empty check, so a blank email or password goes to the
			// server and its reply decides.
			mEmail = et_email.getText().toString();
			mPassword = et_password.getText().toString();
			
			journey.setLoginEmail(mEmail);
			journey.setLoginPassword(mPassword);
	    	new MyThread().start();
			
		} else if(v.getId() == R.id.btn_signup){
			// Sign-up, password reset and account confirmation are done in the browser, not in
			// this app.
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sms.example/sms/m-register"));
			startActivity(browserIntent);
		} else if(v.getId() == R.id.btn_forgot){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sms.example/sms/m-forgot-password"));
			startActivity(browserIntent);
		} else if(v.getId() == R.id.btn_confirm){
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://sms.example/sms/m-verify-registration"));
			startActivity(browserIntent);
		}
	}

	/**
	 * Listener callback from JourneyLogin with the raw response body. A "success" of "1" means the
	 * login worked; any other value shows the server's "msg". A missing key or malformed JSON
	 * raises JSONException and ends in the generic server-error alert. Both early returns and the
	 * end of the method clear Global.IS_CONNECT_LOGIN so MyThread stops waiting.
	 */
	public void submitDone(String response)
	{
		try
		{
			JSONObject json = new JSONObject(response);
			String sSuccess = json.getString("success");
			if (sSuccess.equals("1"))
			{
				JSONObject jsonParameters = json.getJSONObject("user");
				String sId = jsonParameters.getString("id");
				String sName = jsonParameters.getString("name");
				String sEmail = jsonParameters.getString("email");
				String sPassword = jsonParameters.getString("password");
				String sConfirmed = jsonParameters.getString("confirmed");
				String sCountryCode = jsonParameters.getString("country_code");
				String sStatus = jsonParameters.getString("status");
				String sPackageType = jsonParameters.getString("packageType");
				String sExpiryDate = jsonParameters.getString("expiryDate");
				String sTelCode = jsonParameters.getString("sms_code");
				String sTelnum = jsonParameters.getString("sms_phone");
				String sUniqueName = jsonParameters.getString("uniqueName");
				// Unconfirmed is checked before blocked. A "0" in either field rejects the login
				// before any Global data is replaced, so the previous session's lists stay as they
				// were.
				if (sConfirmed.equals("0")) 
				{
					mHandler.obtainMessage(0, "Your account is not confirmed, please confirm your account to proceed.").sendToTarget();
					Global.IS_CONNECT_LOGIN = false;
					return;
				}
				else if (sStatus.equals("0"))
				{
					mHandler.obtainMessage(0, "Your account has been blocked for violating terms and conditions.").sendToTarget();
					Global.IS_CONNECT_LOGIN = false;
					return;
				}
				
				// A fresh UserInfo is built each time; numeric fields are parsed from strings,
				// e.g. "42" becomes 42.
				Global.userInfo = new UserInfo();
				Global.userInfo.m_nId = Integer.valueOf(sId);
				Global.userInfo.m_sName = sName;
				Global.userInfo.m_sEmail = sEmail;
				Global.userInfo.m_sPassword = sPassword;
				Global.userInfo.m_nConfirmed = Integer.valueOf(sConfirmed);
				Global.userInfo.m_sCountryCode = sCountryCode;
				Global.userInfo.m_nStatus = Integer.valueOf(sStatus);
				Global.userInfo.m_sPackageType = sPackageType;
				Global.userInfo.m_sExpiryDate = sExpiryDate;
				Global.userInfo.m_sMobCode = sTelCode;
				Global.userInfo.m_sMobNum = sTelnum;
				Global.userInfo.m_sUniqueName = sUniqueName;
				
				// Each list is cleared before refilling so a repeated login replaces entries
				// rather than appending. If an array key is missing, that list is left empty and
				// the lists after it keep their old entries.
				Global.arrNicks.clear();
				JSONArray jArray = json.getJSONArray("nick");
				for (int i = 0; i < jArray.length(); i++){
					JSONObject obj = jArray.getJSONObject(i);
					String sId1 = obj.getString("id");
					String sName1 = obj.getString("name");
					NickInfo info = new NickInfo(Integer.parseInt(sId1), sName1);
					Global.arrNicks.add(info);
				}
				
				Global.arrContacts.clear();
				jArray = json.getJSONArray("contact");
				for (int i = 0; i < jArray.length(); i++){
					JSONObject obj = jArray.getJSONObject(i);
					String sId1 = obj.getString("id");
					String sName1 = obj.getString("name");
					String sTelCode1 = obj.getString("mobCode");
					String sTelnum1 = obj.getString("mobNumber");
					ContactInfo info = new ContactInfo(Integer.parseInt(sId1), sName1, sTelCode1, sTelnum1);
					Global.arrContacts.add(info);
				}
				
				Global.arrTelcodes.clear();
				// Unlike the other arrays, "sms_code" holds plain strings, not objects.
				jArray = json.getJSONArray("sms_code");
				for (int i = 0; i < jArray.length(); i++){
					String sId1 = jArray.getString(i);
					Global.arrTelcodes.add(sId1);
				}
				
				Global.arrInbox.clear();
				jArray = json.getJSONArray("inbox");
				for (int i = 0; i < jArray.length(); i++){
					JSONObject obj = jArray.getJSONObject(i);
					String sId1 = obj.getString("id");
					String sName1 = obj.getString("sender");
					String sTelCode1 = obj.getString("mobCode");
					String sTelnum1 = obj.getString("mobNumber");
					String sDate = obj.getString("reg_date");
					String sViewed = obj.getString("viewed");
					// Both id and viewed are parsed as ints; the date stays a string.
					InboxInfo info = new InboxInfo(Integer.parseInt(sId1), sName1, sTelCode1, sTelnum1, Integer.parseInt(sViewed), sDate);
					Global.arrInbox.add(info);
				}
				
				Global.arrSent.clear();
				jArray = json.getJSONArray("sent");
				for (int i = 0; i < jArray.length(); i++){
					JSONObject obj = jArray.getJSONObject(i);
					String sId1 = obj.getString("id");
					String sName1 = obj.getString("receiver");
					String sDate = obj.getString("reg_date");
					SentInfo info = new SentInfo(Integer.parseInt(sId1), sName1, sDate);
					Global.arrSent.add(info);
				}
				
				// Subscribes to a per-user push channel, e.g. user id 42 gives "a42".
				// Notifications open LoginActivity, which logs in again from the saved state.
				PushService.subscribe(Global.app, "a" + Global.userInfo.m_nId, LoginActivity.class);
				
				// Store current user email in session
				Global.sessionEmail = Global.userInfo.m_sEmail;
				
				SharedPreferences settings = getSharedPreferences(
						Global.g_sStorage, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("login_state", true);
				editor.putString("email", Global.userInfo.m_sEmail);
				editor.putString("password", Global.userInfo.m_sPassword);
				// These are the keys onCreate reads on the next launch, which turns on auto-login.
				// The stored email and password are those returned by the server, not the typed
				// ones, and commit writes them before the method goes on.
				editor.commit();
				
				Intent intent = new Intent(LoginActivity.this, MainActivity.class);
				// fromApp is forwarded so MainActivity can choose its first tab.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("fromApp", fromApp);
				startActivity(intent);
				
				// Finishing removes the login screen, so Back from MainActivity does not return to
				// it.
				finish();
			}
			else
			{
				String msg = json.getString("msg");
				mHandler.obtainMessage(0, msg).sendToTarget();
			}
			
			Global.IS_LOGIN = true;
			Global.sForwardMsg = "";
		}
		catch (JSONException ex) 
		{
			Log.e("JSON exception", ex.getMessage());
			mHandler.obtainMessage(0, getString(R.string.msg_server_error)).sendToTarget();
		}
		
		// Releases MyThread's wait loop after a failure message or a JSON error.
		Global.IS_CONNECT_LOGIN = false;
	}

	/**
	 * Created with the activity on the main thread, so alerts are shown on the UI thread whichever
	 * thread calls submitDone. Only what == 0 is handled, with obj holding the alert text.
	 */
	public Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    	     if (msg.what == 0) {
    	    	 String s = (String)msg.obj;
    	    	 try {
					// Any exception from building or showing the alert is swallowed, so a message
					// arriving after the activity has gone does not crash.
					displayAlert(s);
    	    	 } catch(Exception ex) {}
    	     }
    	};
    };

	private void displayAlert(String s) {
		new AlertDialog.Builder(LoginActivity.this)
        .setMessage(s)
        .setPositiveButton("OK", null)
        .setCancelable(true)
        .create().show();
	}
	
	// Submits the login and waits until submitDone clears the connecting flag
	class MyThread extends Thread
	{
		public void run()
		{
			// Submits with this activity as the listener, then sleeps in one-second steps until
			// submitDone clears the flag. For example, a response at 2.3 s is noticed at the 3 s
			// check. An interrupt is only logged and polling continues.
			journey.submit(LoginActivity.this, "LogIn");
			while(Global.IS_CONNECT_LOGIN) 
			{
				try 
				{
					sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Any exception from dismissing the dialog is ignored.
				dismissDialog(0);
			} catch(Exception ex) {}
		}
	 }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Starts analytics tracking for this screen; onStop ends it.
		EasyTracker.getInstance().activityStart(this); 
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this); 
	}
}
