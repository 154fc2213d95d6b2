/*
 * Shows an AdMob banner inside a container painted with the theme background, and loads its ad two
 * seconds after Start() using colour extras that follow the current theme. The constructor builds
 * the view tree. Start() creates the handler that performs the delayed load, so destroy() can
 * clear a pending load only after Start() has run. resume, pause and destroy pass through to the
 * AdView, and a static md5 helper turns a string into a lowercase hex digest.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

public class DjazBanerGoogle  extends DjazBaner {
	private AdView adView;
	/**
	 * Created by Start() on the calling thread's looper and null before that.
	 */
	private Handler adHandler;
	private Context context;
	
	public DjazBanerGoogle(Context context) {
		super(context);
		this.context = context;
		
		setId(DjazID.BANER);
        this.setOrientation(LinearLayout.VERTICAL);
        
		RelativeLayout cont = new RelativeLayout(context);
		cont.setBackgroundColor(TvTheme.BACKGROUND_COLOR);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.RIGHT_OF);
		
		adView = new AdView(context);
		
		
		adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		adView.setAdSize(AdSize.SMART_BANNER);

		cont.addView(adView, params);
		this.addView(cont, params);
		
		
	}
	
	@Override
	public RelativeLayout.LayoutParams getParams(){
		return new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	@Override
	public void Start() {
		Bundle bundle;
		bundle = new Bundle();
		// Theme 0 gets a black background with a dark grey border, and themes 1 and 2 get white
		// with a light grey border; any other theme value adds no background or border keys, while
		// the three text colours below are always set.
		if(TvTheme.CurrentTheme == 0) {bundle.putString("color_bg", "000000"); bundle.putString("color_bg_top", "000000"); bundle.putString("color_border", "222222"); }
		else if(TvTheme.CurrentTheme == 1 || TvTheme.CurrentTheme == 2) {bundle.putString("color_bg", "FFFFFF"); bundle.putString("color_bg_top", "FFFFFF"); bundle.putString("color_border", "DDDDDD"); };
		bundle.putString("color_link", "BBBBBB");
		bundle.putString("color_text", "BBBBBB");
		bundle.putString("color_url", "BBBBBB");
		
		adHandler = new Handler(new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg) {
				// The request is built only when the message arrives, reading the bundle filled
				// above.
				AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, bundle).build();
				// A NullPointerException or IllegalStateException from loadAd is logged under tag
				// 000 and dropped, so a failed load leaves the banner empty instead of
				// propagating.
				try {
					adView.loadAd(adRequest);
				} catch(NullPointerException ex) { Log.e("000", "" + ex); 
				} catch(IllegalStateException ex) { Log.e("000", "" + ex); }
				return false;
			}
		});
		// One load, 2000 ms after Start(); the message's what value of 0 is never read.
		adHandler.sendEmptyMessageDelayed(0, 2000);
	}


	/**
	 * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
	 * characters, or an empty string when MD5 is unavailable; a null argument throws.
	 */
	public final static String md5(final String s) {
		final String MD5 = "MD5";
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF maps the signed byte to 0..255, so byte -1 gives ff rather
				// than ffffffff; the loop below pads 0x0A from a to 0a.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return "";
	};
	
	
	
	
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
			// Pending delayed loads are removed first so that none runs against a destroyed view;
			// before Start() there is no handler and nothing pending.
			if (adHandler != null) adHandler.removeCallbacksAndMessages(null);
			adView.destroy();
		}
	}
	
	
	
	
	
	
}
