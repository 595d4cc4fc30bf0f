/*
 * Fetches a single inbox message ("inboxMessage") or posts to the unread script ("unread"). Either
 * request carries only the id set through setMsgId. Both execute the shared httppost through
 * CustomResponseHandler, so the listener receives the reply body or, if execution fails, the
 * exception text. Any other sType sends nothing.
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

public class JourneyMsgInbox extends Journey {

	private static final String URL_FOR_SUBMISSION_MSG_INBOX = "droid/inboxMessage.php";
	private static final String URL_FOR_SUBMISSION_MSG_UNREAD = "droid/unread.php";
	
	/**
	 * Defaults to 0 until setMsgId is called, and 0 is then posted as "0".
	 */
	private int msgId;
	@Override
	public void submit(SubmitListener submitListener, String sType) {

		try {
			this.submitListener = submitListener;
			// The listener is stored before this check. A null sType throws NullPointerException
			// at equals.
			if (sType.equals("inboxMessage")) {
				
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_MSG_INBOX);
	
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				
				// String.valueOf turns the int into its decimal text. For example, 42 becomes
				// "42".
				nameValuePairs.add(new BasicNameValuePair("msg_id", String.valueOf(msgId)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				// run() executes the request on the calling thread, so submit blocks until the
				// listener has been called.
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
			} else if(sType.equals("unread")) {
	
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_MSG_UNREAD);
	
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				
				nameValuePairs.add(new BasicNameValuePair("msg_id", String.valueOf(msgId)));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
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
			// Only the form encoding can fail here. It is printed, and the listener gets nothing.
			e.printStackTrace();
		}
	}
	
	/**
	 * Call this before submit. Each request reads the current value.
	 */
	public void setMsgId(int m) {
		this.msgId = m;
	}
}
