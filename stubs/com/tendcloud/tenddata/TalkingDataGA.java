/*
 * Stand-in for TalkingData's game analytics SDK (an analytics service, served by no registry):
 * events go to the log.
 */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {
	public static void onEvent(Context context, String eventId, Map<String, Object> values) {
		// Only writes to the log, unlike TalkingData's SDK, which reports the event to its
		// analytics service.
		Log.d("TalkingDataGA", "onEvent " + eventId + " " + values);
	}
}
