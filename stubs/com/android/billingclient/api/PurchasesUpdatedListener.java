// Stand-in for the Play Billing Library purchase listener
// (com.android.billingclient.api.PurchasesUpdatedListener, 1.x API).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

	void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
