/*
 * Holds a shared tab activity and the server API base address.
 */
package com.misalio.smsmarkaz.custom;

import android.app.TabActivity;

public class UserData {
	public static TabActivity g_tabActivity;
	public static String SERVER_URL = "https://www.textgateway.example/api/";	
}
