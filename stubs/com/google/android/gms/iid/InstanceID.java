// Stand-in for Google Play services' instance id (com.google.android.gms.iid.InstanceID).
// The id and the tokens are made on the device and kept for the install in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.security.SecureRandom;

public class InstanceID {
	private static final String PREFS = "com.google.android.gms.iid";
	private static final String KEY_ID = "id";
	private final SharedPreferences prefs;

	private InstanceID(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static InstanceID getInstance(Context context) {
		return new InstanceID(context.getApplicationContext());
	}

	public String getId() {
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			id = random(8);
			prefs.edit().putString(KEY_ID, id).apply();
		}
		return id;
	}

	public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
		String key = tokenKey(authorizedEntity, scope);
		String token = prefs.getString(key, null);
		if (token == null) {
			token = getId() + ":" + random(105);
			prefs.edit().putString(key, token).apply();
		}
		return token;
	}

	public void deleteToken(String authorizedEntity, String scope) throws IOException {
		prefs.edit().remove(tokenKey(authorizedEntity, scope)).apply();
	}

	public void deleteInstanceID() throws IOException {
		prefs.edit().clear().apply();
	}

	private static String tokenKey(String authorizedEntity, String scope) {
		return "token|" + authorizedEntity + "|" + scope;
	}

	private static String random(int bytes) {
		byte[] b = new byte[bytes];
		new SecureRandom().nextBytes(b);
		return Base64.encodeToString(b, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	}
}
