/*
 * Connects the platform's User and Pay interfaces to the Downjoy SDK. init creates the shared SDK
 * handle; login stores the member id from the SDK callback and reports it to PlatformMgr; payments
 * run only while that id is set. Every SDK dialog opens through runOnUiThread, so these methods
 * can be called from any thread. The handle is static and is nulled in onDestroy, so init must run
 * before login, payment or member-center calls, while the pause and resume hooks skip the SDK when
 * it is null.
 */
package com.obdero.platform;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.DownjoyError;
import com.obdero.platform.api.Module;
import com.obdero.platform.api.Pay;
import com.obdero.platform.api.PlatformMgr;
import com.obdero.platform.api.Request;
import com.obdero.platform.api.User;
import com.obdero.platform.api.Util;

import java.util.Map;

public class DownjoyModule extends Module implements User, Pay {
	private static final String TAG = "PlatformDownjoy";
	
	/**
	 * Factory that returns a new instance on each call; the SDK handle is still shared between
	 * instances because it is static.
	 */
	public static Module getModule(){
		return new DownjoyModule();
	}
	
	/**
	 * Member id of the logged-in user. It is set only by a successful login and cleared by
	 * onSwitchAccount; while it is null, onBuy does nothing.
	 */
	private String mUid;
	/**
	 * Static handle shared by all instances, created in init and released and nulled in onDestroy.
	 */
	private static Downjoy  downjoy = null;
	
	@Override
	public void init(Activity activity) {
		super.init(activity);
		
		String DJ_MERCHANT_ID = "YOUR_DJ_MERCHANT_ID";
		String DJ_APP_ID = "YOUR_DJ_APP_ID";
		String DJ_SERVER_ID = "1";
		String DJ_APP_KEY = "YOUR_DJ_APP_KEY";
		downjoy = Downjoy.getInstance(mActivity, DJ_MERCHANT_ID, DJ_APP_ID, DJ_SERVER_ID, DJ_APP_KEY);
	}

	@Override
	public void onLogin() {
		Log.d(TAG, "onLogin");
		
		// The login dialog is posted to the UI thread, so onSwitchAccount's logout callback can
		// call onLogin directly.
		mActivity.runOnUiThread(new Runnable() { 
            public void run() { 
            	downjoy.openLoginDialog(mActivity, new CallbackListener() {
					@Override
					public void onLoginError(DownjoyError error) {
						int errorCode = error.getMErrorCode();
						final String errorMessage = error.getMErrorMessage();
						Log.d(TAG, "login error:"+errorMessage+" code:"+errorCode);
						
					}
					
					@Override
					public void onLoginSuccess(Bundle values) {
						// The SDK returns the member id under "dj_mid". It becomes mUid and is the
						// only value reported through callLoginResult; login errors are only
						// logged and send no result.
						mUid = values.getString("dj_mid");
						Log.d(TAG, "login onComplete uid=" + mUid);
						PlatformMgr.getInstance().callLoginResult(mUid);
					}
					
					@Override
					public void onError(Error error) {
						String err = error.getMessage();
						Log.d(TAG, "login error:"+err);
						
					}
				});
            } 
        }); 
	}

	@Override
	public void onLogout() {
	}
	@Override
	public void onSwitchAccount(){
		Log.d(TAG, "onSwitchAccount");
		mActivity.runOnUiThread(new Runnable() { 
            public void run() {
        		// mUid is copied and cleared before logout starts, so the module counts as logged
        		// out even if the SDK logout then fails.
        		String myuid = mUid;
        		mUid = null;
        		if (myuid != null)
        		{
        			Log.d(TAG, "logout now");
        			// Only a successful logout reopens the login dialog; both error callbacks just
        			// log, leaving no user and no open dialog.
        			downjoy.logout(mActivity, new CallbackListener() {
    					@Override
    					public void onLogoutError(DownjoyError error) {
    						final String errorMessage = error.getMErrorMessage();
    						Log.d(TAG, "onLogoutError"+errorMessage);
    						
    					}
    					
    					@Override
    					public void onLogoutSuccess() {
							Log.d(TAG, "onLogoutSuccess");
    						// then login
    	                    onLogin();
    					}
    					
    					@Override
    					public void onError(Error error) {
    						Log.d(TAG, "onError");
    					}
    				});
        		}
        		else
        		{
        			Log.d(TAG, "not login. login now");
        			
                    // then login
                    onLogin();
        		}
            } 
        }); 		
	}

	@Override
	public void onBuy(Request req) {
    	Map<String, String> buyInfoMap = req.mReq;
    	for (String key : buyInfoMap.keySet()) {
    		Log.d(TAG, "["+key+"]:" + buyInfoMap.get(key));
    	}
    	
		// With no logged-in user, the method returns without a toast or any callback.
		String uid = mUid;
		String strPrice = buyInfoMap.get("TotalMoney");
		String userDefine = buyInfoMap.get("RoleId");
		final String payDescription = buyInfoMap.get("PayDescription");
		final String goods_name = buyInfoMap.get("GoodsName");
		final String GoodsCount = buyInfoMap.get("GoodsCount");
		final String GoodsIdStr = buyInfoMap.get("GoodsId");
		final String cpInfo = payDescription;
		if (uid != null)
		{
			// Rejects a missing price or one below zero, using -1 as the fallback value; zero
			// passes. For example, "6" becomes 6.0f and opens the dialog.
			if (strPrice == null || Util.getFloatFromString(strPrice, -1f) <0) {
				Util.showToast(mActivity, "购买数额不正确");
				return;
			}
			
			final float price = Float.parseFloat(strPrice);
			
			mActivity.runOnUiThread(new Runnable() { 
	            public void run() {
            		// GoodsName and PayDescription go to the SDK with the price. Every outcome
            		// only shows a toast; nothing is reported to PlatformMgr from here.
            		downjoy.openPaymentDialog(mActivity, price, goods_name, cpInfo, new CallbackListener() {
						@Override
						public void onPaymentError(DownjoyError error, String orderNo) {
							final String errMessage=error.getMErrorMessage();
		                	Util.showToast(mActivity, "支付失败");
						}
						
						@Override
						public void onPaymentSuccess(String orderNo) {
							Util.showToast(mActivity, "支付成功，钻石稍后自动发放");
						}
						
						@Override
						public void onError(Error error) {
		                	Util.showToast(mActivity, "支付失败");
						}
					});
	            } 
	        }); 
		}
	}
	@Override
	public void onUserCenter() {
		Log.d(TAG, "onUserCenter--> "+"downjoy bbs");
		mActivity.runOnUiThread(new Runnable() { 
            public void run() {
		        		downjoy.openMemberCenterDialog(mActivity, new CallbackListener() {
							@Override
							public void onMemberCenterError(DownjoyError error) {
								int errorCode = error.getMErrorCode();
								String errorMessage = error.getMErrorMessage();
								Util.showToast(mActivity, "onMemberCenterError:"+errorCode+"|"+errorMessage);
							}
							
							@Override
							public void onMemberCenterBack() {
							}
							
							// Switching account inside the member center is reported to the
							// platform as a logout.
							@Override
							public void onSwitchAccountAndRestart() {
			                	PlatformMgr.getInstance().callLogoutResult();
							}
							
							@Override
							public void onError(Error error) {
								String errMessage=error.getMessage();
								Util.showToast(mActivity, "onError:"+errMessage);
							}
						});
            } 
        }); 
	}
	@Override
	public int onExit() {
		// Returns 0 without calling the SDK.
		return 0;
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (downjoy != null) {
			downjoy.resume(mActivity);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        if (downjoy != null) {
        	downjoy.pause();
		}
	}
	
	/**
	 * After this, the handle is null, so init must run again before any dialog method.
	 */
	@Override
	public void onDestroy() {
		if (downjoy != null) {
			downjoy.destroy();
			downjoy = null;
		}
	}
}
