package com.parse;

import android.content.Context;

/**
 * Stand-in for Parse's push service (push notifications; the served parse-android versions lack
 * subscribe): it subscribes to nothing.
 */
public class PushService {
	public static void subscribe(Context context, String channel, Class<?> cls) {
	}
}
