/*
 * Stand-in for the customer-service service that QCSWrap wraps (a hosted service, not to be had
 * here): it keeps the user it was started for, and its screen is a plain dialog for that user.
 */
package com.qcs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class QCSService {
	private static String sUser;
	private static AlertDialog sScreen;

	public static void start(Context context, String user) {
		sUser = user;
	}

	public static void open(Activity activity) {
		sScreen = new AlertDialog.Builder(activity)
				.setTitle("Customer service")
				.setMessage("User " + sUser)
				.setPositiveButton("Close", null)
				.show();
	}

	public static void stop(Context context) {
		if (sScreen != null) {
			sScreen.dismiss();
			sScreen = null;
		}
		sUser = null;
	}
}
