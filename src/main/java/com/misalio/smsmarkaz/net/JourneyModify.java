/*
 * Posts an account change for the logged-in user: id, name, old password and new password. It
 * ignores sType entirely. The setters must be called first, because submit reads the three fields
 * while it builds the form. The post runs on a new thread, so the listener is called from that
 * thread after submit has already returned.
 */
package com.misalio.smsmarkaz.net;

import com.misalio.smsmarkaz.custom.Global;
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

public class JourneyModify extends Journey {
	
	private static final String URL_FOR_SUBMISSION_MODIFY = "modify_account.php";
			
	private String sName;
	private String sOldPass;
	private String sNewPass;
	
	@Override
	public void submit(SubmitListener submitListener, String sType) {
		try {
			// Every call replaces the listener and sends a request, whatever sType is.
			this.submitListener = submitListener;
			httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_MODIFY);

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			
			// The user id goes out under the key "id" here rather than "user_id".
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(Global.userInfo.m_nId)));
			nameValuePairs.add(new BasicNameValuePair("name", sName));
			nameValuePairs.add(new BasicNameValuePair("old_pass", sOldPass));
			nameValuePairs.add(new BasicNameValuePair("new_pass", sNewPass));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// This thread is started with start(), so it reads the shared httppost field when it
			// runs. Another submit on this object before then would replace the request it sends.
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
			}.start();

		} catch (UnsupportedEncodingException e) {
			// An encoding failure is printed, no thread starts and the listener is never called.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * These setters only store values, which the next submit reads.
	 */
	public void setName(String sName) {
		this.sName = sName;
	}
	
	public void setOldPass(String sOldPass) {
		this.sOldPass = sOldPass;
	}
	
	public void setNewPass(String sNewPass) {
		this.sNewPass = sNewPass;
	}

}
