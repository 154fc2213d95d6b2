// Stand-in for the Play Billing Library purchase request
// (com.android.billingclient.api.BillingFlowParams and its Builder, 1.x API).
package com.android.billingclient.api;

/**
 * Keeps only the sku; the library's params also carry old skus and an account id.
 */
public class BillingFlowParams {
	private String sku;

	private BillingFlowParams() {
	}

	public static Builder newBuilder() {
		return new Builder();
	}

	public String getSku() {
		return sku;
	}

	public static class Builder {
		private final BillingFlowParams params = new BillingFlowParams();

		private Builder() {
		}

		public Builder setSku(String sku) {
			params.sku = sku;
			return this;
		}

		// Only in-app items are sold here, so the type is not kept.
		public Builder setType(String type) {
			return this;
		}

		public BillingFlowParams build() {
			return params;
		}
	}
}
