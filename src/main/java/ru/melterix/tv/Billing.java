/*
 * Keeps the full-version flag in step with the store's purchase records. The constructor starts
 * the connection, and only a successful setup triggers a query of owned in-app items. The purchase
 * listener feeds fresh purchases to the same check, and an already-owned answer triggers the query
 * again. All paths meet in setPro, which looks only for the full-version product. After Recucle
 * the client is null and every method returns at once.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.os.Handler;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;

/**
 * The full version through the store. On creation it connects and asks whether the full version
 * is bought; only the store's answer that it is sets DjazID.PRO, saves it in "143:help_index" and
 * sends the handler (when there is one) an empty message. Buy() starts the store's purchase.
 */
public class Billing implements PurchasesUpdatedListener {
	/**
	 * Store product id checked in every purchase list and used for the purchase flow.
	 */
	public static final String SKU_FULL_VERSION = "full_version";

	private Activity activity;
	private Handler handler;
	private BillingClient client;

	public Billing(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
		client = BillingClient.newBuilder(activity).setListener(this).build();
		client.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(int responseCode) {
				// Any other setup code leaves the flag untouched.
				if (responseCode == BillingClient.BillingResponse.OK) {
					checkPurchases();
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}

	public void Buy() {
		if (client == null)
			return;
		BillingFlowParams params = BillingFlowParams.newBuilder()
				.setSku(SKU_FULL_VERSION)
				.setType(BillingClient.SkuType.INAPP)
				.build();
		client.launchBillingFlow(activity, params);
	}

	@Override
	public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
		if (responseCode == BillingClient.BillingResponse.OK) {
			setPro(purchases);
		} else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
			checkPurchases();
		}
	}

	private void checkPurchases() {
		if (client == null)
			return;
		// queryPurchases answers at once with a result object, so its code is checked right here.
		Purchase.PurchasesResult result = client.queryPurchases(BillingClient.SkuType.INAPP);
		if (result.getResponseCode() == BillingClient.BillingResponse.OK) {
			setPro(result.getPurchasesList());
		}
	}

	private void setPro(List<Purchase> purchases) {
		// A null purchase list is treated as no purchases.
		if (client == null || purchases == null)
			return;
		for (Purchase purchase : purchases) {
			if (SKU_FULL_VERSION.equals(purchase.getSku())) {
				DjazID.PRO = 1;
				TvConfig.set("143:help_index:Integer:0", DjazID.PRO);
				if (handler != null)
					handler.sendEmptyMessage(0);
				// Stops at the first matching purchase, so the handler gets one message per call
				// even when the list holds duplicates.
				return;
			}
		}
	}

	/**
	 * Lets go of the store. Answers that are still on their way are dropped.
	 */
	public void Recucle() {
		if (client != null)
			client.endConnection();
		client = null;
		activity = null;
		handler = null;
	}
}
