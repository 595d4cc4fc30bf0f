/*
 * Base for the request objects. It holds one DefaultHttpClient, the current HttpPost and the
 * listener, and each subclass fills these in from its submit override before executing the post
 * with CustomResponseHandler. The handler reads the whole response body and hands it to the
 * listener's submitDone. The base submit does nothing.
 */
package com.misalio.smsmarkaz.net;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 之行类
 * 
 */

public class Journey {
	
	/**
     * Http请求实例
     */
	protected DefaultHttpClient mHttpClient = new DefaultHttpClient(); 
    
	/**
	 * Each subclass submit sets this, and the request code reads it when execute runs, so it holds
	 * only the most recent request built on this object.
	 */
	protected HttpPost httppost;
	
	/**
	 * Subclass submit stores this. CustomResponseHandler reads it when the reply arrives and stays
	 * silent if it is null.
	 */
	protected SubmitListener submitListener;

    /**
     * 提交信息
     */
    public void submit(SubmitListener submitListener, String sType){
    	
    }

    /**
     * 自定义的Http响应转发器——重点
     * 
     */
    protected class CustomResponseHandler implements ResponseHandler {

        public Object handleResponse(HttpResponse response)
                throws ClientProtocolException, IOException {
        	
            HttpEntity r_entity = response.getEntity();

            // The body is read before the listener check, so it is consumed even when no listener
            // is set.
            String responseString = EntityUtils.toString(r_entity);
            if (submitListener != null
                    && response.getStatusLine() != null) {
                // Both branches pass the same body text, so the listener must inspect the text
                // itself to tell a 200 reply from any other status.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {// 成功应答码
                	 
                	// 把获取的消息内容反馈监听器
                    submitListener.submitDone(responseString);
                    
                } else {// 出问题了
                    submitListener.submitDone(responseString);
                }
            }

            // The callers in this package ignore what execute returns.
            return null;
        }
    }
}
