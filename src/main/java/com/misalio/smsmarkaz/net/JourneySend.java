/*
 * Sends one text message through the server. Callers set the nick, code, number and message with
 * the setters, then call submit. submit posts those values, plus the current user's id and package
 * type, as a form to the send endpoint. The request runs to completion before submit returns. The
 * reply goes to a CustomResponseHandler, and an exception during execution reaches the listener as
 * its text.
 */
package com.misalio.smsmarkaz.net;

import com.misalio.smsmarkaz.custom.Global;
import com.misalio.smsmarkaz.custom.UserData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class JourneySend extends Journey {
	private final static String URL_FOR_SUBMISSION_SEND = "droid/sendSMS2.php"; 

	private String sNick;
	private String sCode;
	private String sNum;
	private String sMessage;
	
	public JourneySend() {
		super();
	}

	@Override
	public void submit(SubmitListener listener, String submitType) {
		try {
			submitListener = listener;

			// Both types post the same form. Any other value sends nothing and never calls the
			// listener, and a null type throws from equals.
			if (submitType.equals("sendSMS2") || submitType.equals("reply")) {
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_SEND);
				// Capacity 6 matches the six fields added below; any setter not called leaves its
				// field null.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6); 		
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId))); 
				nameValuePairs.add(new BasicNameValuePair("nick_name", sNick)); 
				nameValuePairs.add(new BasicNameValuePair("packageType", Global.userInfo.m_sPackageType)); 
				nameValuePairs.add(new BasicNameValuePair("code", sCode)); 
				nameValuePairs.add(new BasicNameValuePair("smsPhone", sNum)); 
				nameValuePairs.add(new BasicNameValuePair("smsMessage", sMessage)); 
	            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	            
	            // Runs the request on the calling thread
	            Thread requestThread = new Thread() { 
	            	@Override 
	            	public void run() {
	            		try { 
	            			HttpContext localContext = new BasicHttpContext();
                            CustomResponseHandler responseHandler = new CustomResponseHandler();
	            			mHttpClient.execute(httppost, responseHandler, localContext); 
	            		} catch (Exception e) { 
	            			// The listener stored above receives the exception's toString text
	            			// instead of a server reply.
	            			submitListener.submitDone(e.toString());
	            		} 
	            	}
	            };
	            requestThread.run();
			}
		} catch(UnsupportedEncodingException ex){
			// Only the form encoding raises this; it is printed and the listener is never called.
			ex.printStackTrace();
		}
	}
	
	public void setNick(String nick) {
		sNick = nick;
	}
	
	public void setCode(String code) {
		sCode = code;
	}
	
	public void setNum(String num) {
		sNum = num;
	}
	
	public void setMessage(String msg) {
		sMessage = msg;
	}
}
