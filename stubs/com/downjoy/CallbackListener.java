/*
 * Stand-in for the Downjoy channel SDK's callback (sign-in and billing service, served by no
 * registry). Every callback does nothing unless overridden.
 */
package com.downjoy;

import android.os.Bundle;

public class CallbackListener {
	public void onLoginSuccess(Bundle values) {}
	public void onLoginError(DownjoyError error) {}
	public void onLogoutSuccess() {}
	public void onLogoutError(DownjoyError error) {}
	public void onPaymentSuccess(String orderNo) {}
	public void onPaymentError(DownjoyError error, String orderNo) {}
	public void onMemberCenterBack() {}
	public void onMemberCenterError(DownjoyError error) {}
	public void onSwitchAccountAndRestart() {}
	public void onError(Error error) {}
}
