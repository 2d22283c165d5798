/*
 * Detects an emulator from Build fields and finishes the given activity when one is found.
 */
package com.obdero.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

public class EnvUtil {
	/**
	 * True when the build carries an emulator's marks.
	 */
	public static boolean isSimulator(Context context) {
		// Any single mark is enough; for example, a fingerprint starting with "generic" or the
		// hardware "ranchu" each counts. The context argument is not read.
		return Build.FINGERPRINT.startsWith("generic")
				|| Build.HARDWARE.contains("goldfish")
				|| Build.HARDWARE.contains("ranchu")
				|| Build.MODEL.contains("sdk")
				|| Build.MODEL.contains("Emulator")
				|| Build.PRODUCT.contains("sdk")
				|| Build.PRODUCT.contains("emulator");
	}

	/**
	 * Ends the game on an emulator.
	 */
	public static void exitSimulatorIfNeeded(Activity activity) {
		if (isSimulator(activity)) {
			activity.finish();
		}
	}
}
