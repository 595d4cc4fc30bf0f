/*
 * Stores the running Application in the static Global.app as soon as the process creates it.
 */
package com.misalio.smsmarkaz.activity;

import android.app.Application;

import com.misalio.smsmarkaz.custom.Global;

public class SMSMarkazApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Global.app = this;
	}
}
