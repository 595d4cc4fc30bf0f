/*
 * Sends the stored email and password to the login script when sType is exactly "LogIn". The reply
 * body, or the exception text if execution fails, goes to the listener through the inherited
 * handler. Call setLoginEmail and setLoginPassword first, because submit reads those fields when
 * it builds the form.
 */
package com.misalio.smsmarkaz.net;

import com.misalio.smsmarkaz.custom.UserData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class JourneyLogin extends Journey {
	
	private static final String URL_FOR_SUBMISSION_LOGIN = "droid/login.php";
	
	private String loginEmail;
	private String loginpassword;

	@Override
	public void submit(SubmitListener submitListener, String sType) {
		
		try {
			// Comparing from the literal means a null sType simply matches nothing instead of
			// throwing.
			if ("LogIn".equals(sType)) {
				
				this.submitListener = submitListener;
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_LOGIN);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("email", loginEmail));
				// Both values are posted as the setters stored them, with form encoding as the
				// only change.
				nameValuePairs.add(new BasicNameValuePair("password", loginpassword));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// run() executes on the caller's thread, so the listener is called before submit
				// returns.
				new Thread() {
					public void run() {
						try {
							HttpContext localContext = new BasicHttpContext();
							ResponseHandler responseHandler = new CustomResponseHandler();

							mHttpClient.execute(httppost, responseHandler, localContext);
						} catch (Exception e) {
							submitListener.submitDone(e.toString());
						}
					}
				}.run();

			}
		} catch (UnsupportedEncodingException e) {
			// An encoding failure is printed only, and the listener receives no callback.
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the value only. Nothing is sent until submit.
	 */
	public void setLoginEmail(String sEmail) {
		this.loginEmail = sEmail;
	}

	public void setLoginPassword(String password) {
		this.loginpassword = password;
	}
	
}
