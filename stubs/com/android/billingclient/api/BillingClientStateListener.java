// Stand-in for the Play Billing Library connection listener
// (com.android.billingclient.api.BillingClientStateListener, 1.x API).
package com.android.billingclient.api;

public interface BillingClientStateListener {

	void onBillingSetupFinished(int responseCode);

	void onBillingServiceDisconnected();
}
