/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent, whose served jar cannot run on the JVM.
 * It only measures how long each screen stayed resumed and logs it; nothing is sent anywhere.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final Map<String, Long> resumedAt = new HashMap<String, Long>();

	public static synchronized void onResume(Context context) {
		resumedAt.put(context.getClass().getName(), System.currentTimeMillis());
	}

	public static synchronized void onPause(Context context) {
		Long start = resumedAt.remove(context.getClass().getName());
		if (start != null) {
			Log.i("MobclickAgent", context.getClass().getName() + " resumed for "
					+ (System.currentTimeMillis() - start) + " ms");
		}
	}
}
