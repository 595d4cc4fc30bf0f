/*
 * Posts the logged-in user's id from Global.userInfo to the count script when sType is "count" and
 * reports the reply through the inherited handler. Any other sType sends nothing and leaves the
 * listener unchanged.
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

public class JourneyHome extends Journey {
	
	private static final String URL_FOR_SUBMISSION_COUNT = "droid/inboxsentCount.php";

	@Override
	public void submit(SubmitListener submitListener, String sType) {

		try {
			// A null sType throws NullPointerException here. The listener is stored only when the
			// type matches.
			if (sType.equals("count")) {
				
				this.submitListener = submitListener;
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_COUNT);

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId)));
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// run() executes the request on the caller's thread, so the listener is called
				// before submit returns.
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
			e.printStackTrace();
		}
	}

	
}
