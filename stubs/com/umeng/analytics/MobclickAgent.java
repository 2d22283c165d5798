/*
 * Stand-in for Umeng's analytics SDK (an analytics service, served by no registry): events go to
 * the log, and the online parameters are read from the SharedPreferences file ONLINE_PARAMS.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static final String ONLINE_PARAMS = "umeng_online_params";

	public static void onEvent(Context context, String eventId) {
		// Only logs here, unlike Umeng's SDK, which reports the event to its analytics service.
		Log.d("MobclickAgent", "onEvent " + eventId);
	}

	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(ONLINE_PARAMS, Context.MODE_PRIVATE).getString(key, null);
	}
}
