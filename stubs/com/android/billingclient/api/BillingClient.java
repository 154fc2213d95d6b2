// Stand-in for the Play Billing Library client (com.android.billingclient.api.BillingClient, 1.x API)
// and the store's billing service behind it. The store answers "not purchased": nothing is owned
// and a purchase flow ends unpaid (USER_CANCELED), since no payment can be made here. Only the
// host (a test) may mark an item as owned, with setPurchased; clearPurchases forgets all of them.
// Answers come on the main looper, as the real client gives them.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

	/**
	 * Only four of the library's response codes, with its values; others it can give, such as
	 * BILLING_UNAVAILABLE or ERROR, are not defined here.
	 */
	public @interface BillingResponse {
		int SERVICE_DISCONNECTED = -1;
		int OK = 0;
		int USER_CANCELED = 1;
		int ITEM_ALREADY_OWNED = 7;
	}

	/**
	 * No SUBS type, which the library has; a query for any other type answers OK with an empty
	 * list.
	 */
	public @interface SkuType {
		String INAPP = "inapp";
	}

	// The store's record of owned in-app items (product ids).
	private static final Set<String> owned = new HashSet<String>();

	public static synchronized void setPurchased(String sku) {
		owned.add(sku);
	}

	public static synchronized void clearPurchases() {
		owned.clear();
	}

	private static synchronized boolean isOwned(String sku) {
		return owned.contains(sku);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final PurchasesUpdatedListener listener;
	private boolean connected = false;
	private boolean ended = false;

	private BillingClient(PurchasesUpdatedListener listener) {
		this.listener = listener;
	}

	/**
	 * The context is ignored here; the library's client uses it to reach the store.
	 */
	public static Builder newBuilder(Context context) {
		return new Builder();
	}

	public static final class Builder {
		private PurchasesUpdatedListener listener;

		private Builder() {
		}

		public Builder setListener(PurchasesUpdatedListener listener) {
			this.listener = listener;
			return this;
		}

		public BillingClient build() {
			if (listener == null)
				throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
			return new BillingClient(listener);
		}
	}

	public void startConnection(final BillingClientStateListener stateListener) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (ended)
					return;
				connected = true;
				stateListener.onBillingSetupFinished(BillingResponse.OK);
			}
		});
	}

	public void endConnection() {
		ended = true;
		connected = false;
		mainHandler.removeCallbacksAndMessages(null);
	}

	public Purchase.PurchasesResult queryPurchases(String skuType) {
		if (!connected)
			return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
		List<Purchase> list = new ArrayList<Purchase>();
		if (SkuType.INAPP.equals(skuType)) {
			synchronized (BillingClient.class) {
				for (String sku : owned)
					list.add(new Purchase(sku));
			}
		}
		return new Purchase.PurchasesResult(BillingResponse.OK, list);
	}

	public int launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!connected) {
			listener.onPurchasesUpdated(BillingResponse.SERVICE_DISCONNECTED, null);
			return BillingResponse.SERVICE_DISCONNECTED;
		}
		if (isOwned(params.getSku())) {
			listener.onPurchasesUpdated(BillingResponse.ITEM_ALREADY_OWNED, null);
			return BillingResponse.ITEM_ALREADY_OWNED;
		}
		// The store's purchase screen closes without a payment.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
			}
		});
		return BillingResponse.OK;
	}
}
