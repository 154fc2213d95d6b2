// Stand-in for Google Play services' GCM push receiver service (com.google.android.gms.gcm.GcmListenerService).
// The host delivers a push message by calling onMessageReceived on the app's subclass.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onMessageReceived(String from, Bundle data) {
	}
}
