// Stand-in for the Yandex Mobile Ads banner view (com.yandex.mobile.ads.AdView):
// a plain empty view that loads and shows nothing.
package com.yandex.mobile.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context) {
		super(context);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
