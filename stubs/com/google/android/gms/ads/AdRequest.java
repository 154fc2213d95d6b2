// Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest and its Builder).
// The stand-in AdView loads nothing, so the request carries nothing.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
