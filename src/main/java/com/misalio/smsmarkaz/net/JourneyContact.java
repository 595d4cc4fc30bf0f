/*
 * Sends contact requests to the server. With sType "delcontacts" it posts the user id and a
 * contact-id string to the delete script. With "addcontacts" it posts the user id, package type, a
 * fixed calling code and the mobile code, number and name. Call the setters before submit, because
 * submit reads the fields while it builds the form. Each request goes through the inherited client
 * and CustomResponseHandler, so the listener gets either the response body or, when execution
 * fails, the exception text.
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

public class JourneyContact extends Journey {
	
	private static final String URL_FOR_SUBMISSION_DELCONTACT =
			"droid/deleteContact.php";
	private static final String URL_FOR_SUBMISSION_ADDCONTACT =
			"droid/addContact.php";
	
	private String delContactIds;
	private String addCode;
	private String addNum;
	private String addContact;
	
    
    /**
     * The listener is stored before the sType check, so it is replaced even when sType matches
     * neither branch and nothing is sent. A null sType throws NullPointerException from equals.
     */
    @Override
    public void submit(SubmitListener submitListener, String sType){
        try {
            this.submitListener = submitListener;
            if (sType.equals("delcontacts")) {
                httppost = new HttpPost(UserData.SERVER_URL + URL_FOR_SUBMISSION_DELCONTACT);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
   
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId)));
                // delContactIds goes out as one field in whatever format the caller set. It is
                // changed only by form encoding.
                nameValuePairs.add(new BasicNameValuePair("contact_ids", delContactIds));
               
                
                // UrlEncodedFormEntity can throw UnsupportedEncodingException. The catch at the
                // end of the method handles it and does not notify the listener.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                // run() is called directly rather than start(), so the request executes on the
                // calling thread. submit returns only after the listener has been called.
                new Thread() {
                public void run() {
                    try {
                        HttpContext localContext = new BasicHttpContext();
                        ResponseHandler responseHandler = new CustomResponseHandler();

                        mHttpClient.execute(httppost, responseHandler, localContext);
                    } catch (Exception e) {
                    	// Any exception from execute, including I/O failures, reaches the listener
                    	// as its toString text instead of a response body.
                    	submitListener.submitDone(e.toString());
                    }
                }
            }.run();
        } else if (sType.equals("addcontacts")) {
            httppost = new HttpPost(
            		UserData.SERVER_URL + URL_FOR_SUBMISSION_ADDCONTACT);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(Global.userInfo.m_nId)));
            nameValuePairs.add(new BasicNameValuePair("packageType", Global.userInfo.m_sPackageType));
            // The calling code is always "92". Only the local code, number and name come from the
            // setters.
            nameValuePairs.add(new BasicNameValuePair("calling_code", "92"));
            nameValuePairs.add(new BasicNameValuePair("mobCode", addCode));
            nameValuePairs.add(new BasicNameValuePair("mobNumber", addNum));
            nameValuePairs.add(new BasicNameValuePair("name", addContact));
            
            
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
            // Form encoding is the only checked failure here. It is logged, and the listener gets
            // no callback.
            e.printStackTrace();
        }
    }

	/**
	 * The setters only store values. They take effect at the next submit.
	 */
	public void setDelContactIds(String delContactIds) {
		this.delContactIds = delContactIds;
	}
	
	public void setAddContact(String AddContact){
		this.addContact = AddContact;
	}
	
	public void setAddCode(String AddCode){
		this.addCode = AddCode;
	}
	
	public void setAddNum(String AddNum){
		this.addNum = AddNum;
	}

}
