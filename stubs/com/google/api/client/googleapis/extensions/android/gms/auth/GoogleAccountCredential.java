// Stand-in for the Google API client's Android account credential
// (com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential):
// the device's Google accounts and the system account picker for them (the scopes are not used here).
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.Collection;

public class GoogleAccountCredential {
	private static final String ACCOUNT_TYPE = "com.google";
	private final Context context;

	private GoogleAccountCredential(Context context) {
		this.context = context;
	}

	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
		return new GoogleAccountCredential(context);
	}

	public Account[] getAllAccounts() {
		return AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
	}

	public Intent newChooseAccountIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { ACCOUNT_TYPE }, null, null, null, null);
	}
}
