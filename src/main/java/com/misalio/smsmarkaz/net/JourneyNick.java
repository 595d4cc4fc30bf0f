/*
 * Deletes or adds a nick for the logged-in user. "del_nick" posts the user id and the id from
 * setNickId. "add_nick" posts the user id and the name from setNickName. Each request runs on a
 * newly started thread through CustomResponseHandler, so submit returns at once and the listener
 * is called later from that thread with the body or exception text. Any other sType, including
 * null, sends nothing and leaves the listener unchanged.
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

public class JourneyNick extends Journey {
	
	private static final String URL_FOR_SUBMISSION_NICKDEL = "droid/delnick.php";
	private static final String URL_FOR_SUBMISSION_NICKADD = "droid/addNick.php";
	
	private String nickId;
	private String nickName;

	@Override
	public void submit(SubmitListener submitListener, String sType) {
		
		try {
			// Comparing from the literal lets a null sType fall through without an exception.
			if ("del_nick".equals(sType)) {
				
				this.submitListener = submitListener;
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_NICKDEL);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId)));
				// nickId is sent as a string exactly as set. It is null if setNickId was never
				// called.
				nameValuePairs.add(new BasicNameValuePair("nick_id", nickId));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// The started thread reads the httppost field when it runs. A second submit on
				// this object before then would replace the request it sends.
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

			} else if ("add_nick".equals(sType)) {
				
				this.submitListener = submitListener;
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_NICKADD);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId)));
				// nickName is posted as stored, with only form encoding applied.
				nameValuePairs.add(new BasicNameValuePair("nick_name", nickName));
				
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
				}.start();
				
			}
		} catch (UnsupportedEncodingException e) {
			// On an encoding failure no thread starts and the listener is never called. The error
			// is only printed.
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Both setters only store values. Call them before the matching submit.
	 */
	public void setNickId(String sNickId) {
		this.nickId = sNickId;
	}
	
	public void setNickName(String sNickNm) {
		this.nickName = sNickNm;
	}
}
