/*
 * Keeps one shared wrapper that remembers the current user's name between QCSService.start and
 * QCSService.stop. The customer-service screen therefore opens only after initWithName has run and
 * before destroy clears the name.
 */
package com.obdero.game.qplus.cs;

import android.app.Activity;
import android.util.Log;

import com.qcs.QCSService;

/**
 * Wraps the customer-service service for the game's current user.
 */
public class QCSWrap {
	private static final String TAG = "QCSWrap";
	private static QCSWrap mInstance;
	private String mUserName;

	public static QCSWrap getInstance() {
		if (mInstance == null) {
			mInstance = new QCSWrap();
		}
		return mInstance;
	}

	public void initWithName(Activity activity, String name) {
		mUserName = name;
		QCSService.start(activity, name);
	}

	public void openCS(Activity activity) {
		// A null name means initWithName was never called, or destroy has run since then, so the
		// request is logged and dropped.
		if (mUserName == null) {
			Log.d(TAG, "openCS: no user");
			return;
		}
		QCSService.open(activity);
	}

	public void destroy(Activity activity) {
		QCSService.stop(activity);
		mUserName = null;
	}
}
