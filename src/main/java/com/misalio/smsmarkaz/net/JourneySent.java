/*
 * Fetches the user's sent messages or deletes chosen ones by posting a form to one of two server
 * endpoints, each keyed by the current user's id. submit picks the endpoint from its type
 * argument. For deletion, setDelMsgIds must be called first so the message_ids field carries the
 * ids. Each request executes before submit returns, replies go to a CustomResponseHandler, and an
 * exception during execution reaches the listener as its text.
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

public class JourneySent extends Journey {
	private final static String URL_FOR_SUBMISSION_SENT = "droid/sentsms.php"; 
	private final static String URL_FOR_SUBMISSION_DELSENT = "droid/delSents.php"; 
	private String delMsgIds;
	
	public JourneySent() {
		super();
	}

	@Override
	public void submit(SubmitListener listener, String submitType) {
		try {
			submitListener = listener;

			// Only "sent" and "del_sent" are handled; any other type returns with no request and
			// no listener call.
			if (submitType.equals("sent")) {
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_SENT);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1); 		
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId))); 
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
	            			// An execution failure while listing is reported through the listener
	            			// as the exception's text.
	            			submitListener.submitDone(e.toString());
	            		} 
	            	}
	            };
	            requestThread.run();
			} else if (submitType.equals("del_sent")) {
				httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_DELSENT);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); 		
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId))); 
				// The ids string is sent unchanged as one field, and it is null if setDelMsgIds
				// was never called.
				nameValuePairs.add(new BasicNameValuePair("message_ids", delMsgIds));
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
	            			// A deletion failure reaches the same listener, again as the
	            			// exception's toString text.
	            			submitListener.submitDone(e.toString());
	            		} 
	            	}
	            };
	            requestThread.run();
			}
		} catch(UnsupportedEncodingException ex){
			// An encoding failure is only printed, so the listener is not told.
			ex.printStackTrace();
		}
	}

	public void setDelMsgIds(String ids) {
		delMsgIds = ids;
	}
}
