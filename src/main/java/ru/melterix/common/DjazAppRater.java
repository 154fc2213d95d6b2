/*
 * Decides on each launch whether to show a rating prompt, and builds that prompt. app_launched
 * counts launches and records the first-launch time in TvConfig. It calls showRateDialog once at
 * least three launches have been counted and seven days have passed since that time. The dialog's
 * buttons write back to the same keys: one sets the never-again flag that app_launched checks
 * first, and the other resets the first-launch time to 0 so that a new waiting period begins.
 * canvas.setShadow(false) runs before the dialog is shown, and canvas.dellShadow() runs on every
 * path that closes it.
 */
package ru.melterix.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.tv.R;

public class DjazAppRater {

	/**
	 * Package id appended to the store URI that the rate button opens.
	 */
	private final String APP_PNAME = "ru.melterix.tv";

	private final int DAYS_UNTIL_PROMPT = 7;
	private final int LAUNCHES_UNTIL_PROMPT = 3;

	public void app_launched(Context mContext, DjazScreenCanvas canvas) {

		// Once the never-again flag is set, neither the count nor the date is read or written
		// again.
		if (TvConfig.getBool("140:dont_show_again_app__rater:Boolean:0")) { return; }
		int launch_count = TvConfig.getInt("141:count_launch_app__rater:Integer:0");
		// The count is saved before any threshold check, so the launch that triggers the prompt is
		// counted too: the third launch reads 2, stores 3 and passes the >= 3 test.
		launch_count++;
		TvConfig.set("141:count_launch_app__rater:Integer:0",launch_count);

		// The first-launch time is kept as decimal text, with 0 meaning unset; Long.parseLong
		// throws if the stored text is not a number.
		Long date_firstLaunch = Long.parseLong(TvConfig.getString("142:first_date_launch_app__rater:String:0"));
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			TvConfig.set("142:first_date_launch_app__rater:String:0",String.valueOf(date_firstLaunch));
		}

		// Both conditions are checked on every launch, so the prompt keeps returning until one of
		// its buttons resets or disables it.
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			// 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which still fits in an int; the sum is
			// computed as long because date_firstLaunch unboxes to long.
			if (System.currentTimeMillis() >= date_firstLaunch  + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(mContext, canvas);
			}
		}
	}

	/**
	 * Kept as fields so that the rate button's listener, built before the dialog exists, reads
	 * windialog at click time, after create() has assigned it.
	 */
	AlertDialog.Builder alert;
	AlertDialog windialog;

	@SuppressLint("InlinedApi")
	public void showRateDialog(final Context context,final DjazScreenCanvas canvas) {

		canvas.setShadow(false);
		if (Build.VERSION.SDK_INT < 11) {
			// Below API 11 the builder gets an explicitly themed context; newer versions use the
			// context's own theme.
			alert = new AlertDialog.Builder(new ContextThemeWrapper(context, TvTheme.PREVIUS_DIALOG_THEME));
		} else {
			alert = new AlertDialog.Builder(context);
		}
		float scale = context.getResources().getDisplayMetrics().density;
		// 16 dp converted to pixels: at density 2.0 this is 32 px, and half of it (16 px) pads the
		// top and the text's bottom.
		int padding = (int) (16 * scale);

		LinearLayout down_cont = new LinearLayout(context);
		down_cont.setOrientation(LinearLayout.VERTICAL);
		down_cont.setGravity(Gravity.BOTTOM);
		down_cont.setPadding(padding, padding / 2, padding, padding);

		TextView tv = new TextView(context);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * DjazID.FONT_SCALE);
		tv.setGravity(Gravity.CENTER);
		tv.setText("Оцените наше приложение на Google Play. \nВаше мнение очень важно для нас.");
		tv.setPadding(0,0,0,padding / 2);
		down_cont.addView(tv);

		TextView button = new TextView(context);
		button.setText("Оценить TV Control");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * DjazID.FONT_SCALE);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(DjazCommon.setPressedEffect(ContextCompat.getDrawable(context, R.drawable.btn),0xffdf4a32, 0xffc03d28));
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Opens the app's store page, then closes the prompt without touching any TvConfig
                // key, so the prompt can appear again on a later launch.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
                canvas.dellShadow();
				if (windialog != null) {
					windialog.dismiss();
				}
			}
		});

		RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		down_cont.addView(button, b_params);

		alert.setView(down_cont);
	    // The dialog is not cancelable, so the back key is handled only by the key listener below.
	    alert.setCancelable(false);

		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the key-up of BACK is acted on, so one press closes the dialog once;
				// returning true consumes the event.
				if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					canvas.dellShadow();
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});

		// "Never" disables the prompt, "Later" restarts the waiting period
		DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
			@SuppressLint("UseValueOf")
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The positive button is labelled "later" and the negative one "never"; other
				// values of which do nothing beyond the dismiss above.
				switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						TvConfig.set("140:dont_show_again_app__rater:Boolean:0",true);
						canvas.dellShadow();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						// Storing "0" makes app_launched record a fresh first-launch time on the
						// next launch; the launch count stays at or above three, so the prompt
						// comes back seven days later.
						final Long date_firstLaunch = new Long(0);
						TvConfig.set("142:first_date_launch_app__rater:String:0",String.valueOf(date_firstLaunch));
						canvas.dellShadow();
						dialog.dismiss();
						break;
				}
			}
		};
		alert.setPositiveButton("Позже", ButtonListener);
		alert.setNegativeButton("Не буду", ButtonListener);
		windialog = alert.create();
		windialog.show();
	}

}
