// Stand-in for Google Play services' sign-in error that the user can resolve
// (com.google.android.gms.auth.UserRecoverableAuthException): getIntent() is the screen to show.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
	private final Intent intent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
