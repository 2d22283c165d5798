/*
 * Stand-in for the Downjoy channel SDK (a sign-in and billing service, served by no registry, not
 * rebuilt). Login asks for a member id in a plain dialog; the member centre is a plain dialog; the
 * payment answers unpaid, unless a test's own call to setPaysForTest(true) makes it pay.
 */
package com.downjoy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

public class Downjoy {
	private static final String TAG = "Downjoy";
	private static Downjoy sInstance;
	private static boolean sPays = false;
	private static int sOrderCount = 0;

	private String mMemberId;

	public static Downjoy getInstance(Context context, String merchantId, String appId, String serverId, String appKey) {
		if (sInstance == null) {
			sInstance = new Downjoy();
		}
		return sInstance;
	}

	/** Only tests call this: true makes the next payments succeed. */
	public static void setPaysForTest(boolean pays) {
		sPays = pays;
	}

	public void openLoginDialog(Activity activity, final CallbackListener listener) {
		final EditText input = new EditText(activity);
		input.setHint("member id");
		new AlertDialog.Builder(activity)
			.setTitle("Downjoy login")
			.setView(input)
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String id = input.getText().toString().trim();
					if (id.length() == 0) {
						listener.onLoginError(new DownjoyError(1, "empty member id"));
						return;
					}
					mMemberId = id;
					Bundle values = new Bundle();
					values.putString("dj_mid", id);
					listener.onLoginSuccess(values);
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onLoginError(new DownjoyError(2, "login cancelled"));
				}
			})
			.show();
	}

	public void logout(Context context, CallbackListener listener) {
		if (mMemberId == null) {
			listener.onLogoutError(new DownjoyError(3, "not logged in"));
			return;
		}
		mMemberId = null;
		listener.onLogoutSuccess();
	}

	public void openPaymentDialog(Activity activity, float price, String name, String info, CallbackListener listener) {
		String orderNo = "DJ" + (++sOrderCount);
		Log.d(TAG, "payment " + orderNo + " " + price + " " + name + " " + info);
		if (sPays) {
			listener.onPaymentSuccess(orderNo);
		} else {
			listener.onPaymentError(new DownjoyError(4, "unpaid"), orderNo);
		}
	}

	public void openMemberCenterDialog(Activity activity, final CallbackListener listener) {
		if (mMemberId == null) {
			listener.onMemberCenterError(new DownjoyError(3, "not logged in"));
			return;
		}
		new AlertDialog.Builder(activity)
			.setTitle("Member " + mMemberId)
			.setPositiveButton("switch account", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mMemberId = null;
					listener.onSwitchAccountAndRestart();
				}
			})
			.setNegativeButton("back", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					listener.onMemberCenterBack();
				}
			})
			.show();
	}

	public void resume(Context context) {
		Log.d(TAG, "resume");
	}

	public void pause() {
		Log.d(TAG, "pause");
	}

	public void destroy() {
		Log.d(TAG, "destroy");
		sInstance = null;
	}
}
