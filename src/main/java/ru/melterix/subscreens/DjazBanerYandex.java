/*
 * Builds a vertical banner layout with the banner id holding one container painted with the theme
 * background, full width and wrapped height. resume, pause and destroy act on the Yandex AdView
 * only when that field is non-null, and destroy also clears messages queued on adHandler before
 * destroying the view.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yandex.mobile.ads.AdView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

public class DjazBanerYandex  extends DjazBaner{
	private AdView adView;
	private Handler adHandler;
	
	public DjazBanerYandex(Context context) {
		super(context);
		
		setId(DjazID.BANER);
        this.setOrientation(LinearLayout.VERTICAL);
        
		RelativeLayout cont = new RelativeLayout(context);
		cont.setBackgroundColor(TvTheme.BACKGROUND_COLOR);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF);

		this.addView(cont, params);
	}
	
	
	@Override
	public RelativeLayout.LayoutParams getParams(){
		// Both dimensions wrap content, so the banner takes only the space its container measures
		// to in a parent RelativeLayout.
		return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void Start() {
	}

	@Override
	public void resume(){
		if (adView != null) {
			adView.resume();
		}
	}
	
	@Override
	public void pause(){
		if (adView != null) {
			adView.pause();
		}
	}
	
	@Override
	public void destroy(){
		if (adView != null) {
			adHandler.removeCallbacksAndMessages(null);
			adView.destroy();
		}
	}
	
	
	
	
	
	
}
