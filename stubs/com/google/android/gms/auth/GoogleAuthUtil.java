// Stand-in for Google Play services' sign-in tokens (com.google.android.gms.auth.GoogleAuthUtil).
// The token is plain text naming the account, "token:<email>"; the tv.example server stand-in
// reads the account back from it. Only Google accounts on the device get a token.
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import java.io.IOException;

public final class GoogleAuthUtil {
	private static final String GOOGLE_ACCOUNT_TYPE = "com.google";

	private GoogleAuthUtil() {
	}

	public static String getToken(Context context, Account account, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		for (Account a : AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (a.equals(account)) {
				return "token:" + account.name;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
