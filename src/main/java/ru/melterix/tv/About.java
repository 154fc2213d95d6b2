/*
 * Builds the about screen in code: a header with a back button over a centred column of the icon,
 * the app name in bold and the version line. Every way out (the header button, a back key release
 * or onBackPressed) goes through aboutFinish. Lifecycle calls are forwarded to the screen canvas,
 * and the shared DjazID fields for the current activity and its visibility are kept up to date.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;

/**
 * "О программе": the app's icon, name and version. TVControl finishes when it opens this screen,
 * so leaving it starts TVControl again.
 */
public class About extends Activity {

	private DjazScreenCanvas canvas = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DjazID.currentActivity = getClass().getSimpleName();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The config gets its context before the theme key is read from it.
		TvConfig.setContext(this);
		TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

		canvas = new DjazScreenCanvas(this);
		DHeaderBase header = new DHeader(this);
		canvas.setHeader(header, header.getParams());
		header.setStr1Text("О программе");
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			public void onClick(View v) {
				aboutFinish();
			}
		});

		LinearLayout cont = new LinearLayout(this);
		cont.setOrientation(LinearLayout.VERTICAL);
		cont.setGravity(Gravity.CENTER);

		// The icon is a fixed 96dp square regardless of the image's own size.
		int size = DjazCommon.dpToPx(96, this);
		ImageView icon = new ImageView(this);
		icon.setImageResource(R.drawable.app_icon);
		cont.addView(icon, new LinearLayout.LayoutParams(size, size));

		TextView name = new TextView(this);
		name.setText(R.string.app_name);
		name.setGravity(Gravity.CENTER_HORIZONTAL);
		name.setTextColor(TvTheme.TEXT_COLOR);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		name.setTypeface(null, Typeface.BOLD);
		cont.addView(name);

		TextView version = new TextView(this);
		version.setGravity(Gravity.CENTER_HORIZONTAL);
		version.setText("Версия " + DjazCommon.getVersion(this));
		version.setTextColor(TvTheme.TEXT_COLOR);
		version.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		cont.addView(version);

		// The canvas takes the finished column, and only then becomes the content view.
		canvas.addComponentToCenter(cont);
		setContentView(canvas);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returning true keeps the base class from handling the back key release itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			aboutFinish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		aboutFinish();
	}

	private void aboutFinish() {
		startActivity(new Intent(this, TVControl.class));
		finish();
	}

	@Override
	protected void onResume() {
		if (canvas != null) canvas.resume();
		super.onResume();
		// True only between onResume and onPause of this screen.
		DjazID.activityVisible = true;
	}

	@Override
	protected void onPause() {
		if (canvas != null) canvas.pause();
		super.onPause();
		// Zero for both animations makes the switch away from this screen immediate.
		overridePendingTransition(0, 0);
		DjazID.activityVisible = false;
	}

	@Override
	public void onDestroy() {
		if (canvas != null) canvas.destroy();
		super.onDestroy();
	}
}
