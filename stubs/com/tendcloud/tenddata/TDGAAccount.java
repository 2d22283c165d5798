/*
 * Stand-in for TalkingData's game analytics account (an analytics service, served by no registry):
 * the account and its type go to the log.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount {
	public enum AccountType {
		REGISTERED
	}

	private final String mAccountId;

	private TDGAAccount(String accountId) {
		mAccountId = accountId;
	}

	public static TDGAAccount setAccount(String accountId) {
		// Only logs here, unlike TalkingData's SDK, which records the account with its analytics
		// service.
		Log.d("TDGAAccount", "setAccount " + accountId);
		return new TDGAAccount(accountId);
	}

	public void setAccountType(AccountType type) {
		Log.d("TDGAAccount", "setAccountType " + mAccountId + " " + type);
	}
}
