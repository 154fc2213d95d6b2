/*
 * Gathers helpers used across the app, plus four settings cached in static fields. Each cached
 * value is read from TvConfig on first use and kept until its reset method clears it, so after a
 * setting changes the caller must reset it before the new value shows. The drawing helpers work
 * inside the canvas clip bounds with TvTheme colours. moveDB closes the database, moves its files
 * and the logo folder between two fixed locations through moveFile, and records the new location
 * only when every move succeeded.
 */
package ru.melterix.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import ru.melterix.tv.R;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.NumTextView;

/**
 * Shared static helpers: sizes and scales from the settings, drawables and bitmaps, dialogs,
 * category and rating tables, device state, and moving the data between internal storage and the
 * card.
 */
public class DjazCommon {

	// Cached settings; 0 or -1 means not read yet.
	private static float fontScale = 0;
	private static float componentScale = 0;
	private static int filterIconType = -1;
	private static int channelLineCount = -1;

	public static int dpToPx(float dp, Context context) {
		// Adds 0.5 before truncating, so the pixel count is rounded: 5 dp at density 2.75 is
		// 13.75, plus 0.5 gives 14.25, so 14 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Font scale from the setting in tenths, e.g. 12 gives 1.2. */
	public static float getFontScale() {
		if (fontScale == 0) fontScale = TvConfig.getInt("166:font_scale:Integer:10") / 10f;
		return fontScale;
	}

	public static float getComponentScale() {
		// The setting is divided by 10, so a stored 15 gives 1.5.
		if (componentScale == 0) componentScale = TvConfig.getInt("167:component_scale:Integer:10") / 10f;
		return componentScale;
	}

	/**
	 * Call after the scale settings change, since the getters otherwise keep returning the cached
	 * values.
	 */
	public static void resetScale() {
		fontScale = 0;
		componentScale = 0;
	}

	public static int getFilterIconType() {
		// Read on the first call and kept until resetFilterIconType. drawIcons takes the type as a
		// parameter, so callers pass this value to it.
		if (filterIconType == -1) filterIconType = TvConfig.getInt("116:filter_icon_type:Integer:0");
		return filterIconType;
	}

	public static void resetFilterIconType() {
		filterIconType = -1;
	}

	public static int getChannelLineCount() {
		if (channelLineCount == -1) channelLineCount = TvConfig.getInt("117:chanel_line_count:Integer:0");
		return channelLineCount;
	}

	public static void resetChannelLineCount() {
		channelLineCount = -1;
	}

	/** A drawable of its own (mutated), so tinting it does not change other users of the resource. */
	public static Drawable DrawableFromResource(Context context, int res) {
		return ContextCompat.getDrawable(context, res).mutate();
	}

	/** The drawable tinted with colour, and a darker tint of it while pressed. */
	public static Drawable setPressedEffect(Drawable drawable, int color) {
		// normal is the passed drawable, mutated, so the caller's drawable itself receives the
		// tint.
		Drawable normal = drawable.mutate();
		normal.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		// A second instance from the constant state, mutated so that its filter stays apart from
		// normal's.
		Drawable pressed = drawable.getConstantState().newDrawable().mutate();
		// Red, green and blue are each scaled by 0.8 and truncated while alpha is kept: 0xFF64C8FF
		// becomes 0xFF50A0CC.
		int dark = (color & 0xFF000000) | ((int) (((color >> 16) & 0xFF) * 0.8f) << 16)
				| ((int) (((color >> 8) & 0xFF) * 0.8f) << 8) | (int) ((color & 0xFF) * 0.8f);
		pressed.setColorFilter(dark, PorterDuff.Mode.MULTIPLY);
		StateListDrawable states = new StateListDrawable();
		// The pressed entry goes first because StateListDrawable uses the first matching entry,
		// and the empty state set matches every state.
		states.addState(new int[]{android.R.attr.state_pressed}, pressed);
		states.addState(new int[]{}, normal);
		return states;
	}

	/** A round touch ripple of the given radius as the view's background. */
	public static void setRippleDrawable(Context context, View view, int radius) {
		// RippleDrawable.setRadius needs API 23, so older devices keep the view's existing
		// background.
		if (Build.VERSION.SDK_INT >= 23) {
			// With null content and mask, nothing is drawn at rest; only the grey ripple shows on
			// touch.
			RippleDrawable ripple = new RippleDrawable(ColorStateList.valueOf(0x40808080), null, null);
			ripple.setRadius(radius);
			view.setBackground(ripple);
		}
	}

	/**
	 * A new bitmap of the given size filled by src scaled to cover it and centred (the overflow is
	 * cut off); tint multiplies the colours unless it is -1.
	 */
	public static Bitmap scaleCenterCrop(Bitmap src, int newHeight, int newWidth, int tint) {
		// The larger ratio makes src cover both sides. 200x100 into 100x100 gives scale max(0.5,
		// 1) = 1, width 200 and left -50, so 50 px are cut from each side.
		float scale = Math.max((float) newWidth / src.getWidth(), (float) newHeight / src.getHeight());
		float w = scale * src.getWidth();
		float h = scale * src.getHeight();
		float left = (newWidth - w) / 2;
		float top = (newHeight - h) / 2;
		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		// -1 is opaque white, 0xFFFFFFFF, which a multiply filter would leave unchanged anyway.
		if (tint != -1) paint.setColorFilter(new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY));
		new Canvas(dest).drawBitmap(src, null, new RectF(left, top, left + w, top + h), paint);
		return dest;
	}

	/**
	 * A copy of the logo; with arrow set it gets a small light triangle in its bottom corner
	 * (right, or left with left set) that marks it as changeable.
	 */
	public static Bitmap setArrow(Bitmap bmp, boolean arrow, boolean left) {
		// Always copies, so the caller's bitmap is never drawn on. The copy is mutable so a Canvas
		// can draw on it.
		Bitmap copy = bmp.copy(Bitmap.Config.ARGB_8888, true);
		if (arrow) {
			int w = copy.getWidth();
			int h = copy.getHeight();
			// The triangle's legs are a quarter of the height: 24 px on a 96 px logo.
			float t = h / 4f;
			float x = left ? 0 : w;
			Path path = new Path();
			path.moveTo(x, h - t);
			path.lineTo(x, h);
			path.lineTo(left ? t : w - t, h);
			path.close();
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xCCFFFFFF);
			new Canvas(copy).drawPath(path, paint);
		}
		return copy;
	}

	/** The channel-number badge for a logo of the given height (white digits on dark grey). */
	public static Bitmap getBitmapNum(int num, int height) {
		String strNumber = String.valueOf(num);
		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setStyle(Paint.Style.FILL);
		p.setTypeface(Typeface.create("arial", Typeface.BOLD));
		float textSize = height / 3;
		p.setTextSize(textSize);
		// Width per digit: a single digit is sized by " W ", a longer number by "x." for each
		// digit, so a one-digit badge gets more room.
		int w = (int) p.measureText(strNumber.length() > 1 ? "x." : " W ");
		// The badge is a third of the logo height plus 2 px tall.
		Bitmap bm = Bitmap.createBitmap(w * strNumber.length(), height / 3 + 2, Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bm);
		can.drawARGB(170, 0, 0, 0);
		p.setARGB(255, 255, 255, 255);
		w = (int) p.measureText(strNumber);
		// x centres the measured text. y puts the baseline a quarter of the text size (plus 3 px)
		// below the middle, so the digits sit about centred vertically.
		can.drawText(strNumber, bm.getWidth() / 2 - w / 2, bm.getHeight() / 2 + textSize / 4 + 3, p);
		return bm;
	}

	/** The channel-number badge as a view, in the header's number colours. */
	public static NumTextView getChannelNum(Context context, int num) {
		NumTextView view = new NumTextView(context, TvTheme.HEAD_NUM_BACKGROUND_COLOR);
		view.setText(String.valueOf(num));
		view.setTextColor(TvTheme.HEAD_NUM_TEXT_COLOR);
		// A base of 12 sp, scaled by the font setting.
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * getFontScale());
		view.setTypeface(null, Typeface.BOLD);
		int padding = dpToPx(4, context);
		view.setPadding(padding, padding / 4, padding, padding / 4);
		return view;
	}

	/**
	 * Fills the elapsed part of a running programme (from the left, inside padding) with the
	 * progress colour, with the top and bottom shadow lines padding thick.
	 */
	public static void drawProgress(Context context, DComponent component, long nowSec, Canvas canvas, int padding) {
		Rect r = canvas.getClipBounds();
		// The elapsed fraction, with nowSec in the same units as start and stop: start 1000, stop
		// 4600 and now 2800 give 0.5.
		float part = (float) (nowSec - component.getStart()) / (component.getStop() - component.getStart());
		int left = r.left + padding;
		// The bar spans the inner width times the fraction, so half the inner width at 0.5.
		int right = left + (int) ((r.width() - 2 * padding) * part);
		int top = r.top + padding;
		int bottom = r.bottom - padding;
		Paint paint = new Paint();
		paint.setColor(TvTheme.CHANNEL_PROGRESS_COLOR);
		canvas.drawRect(left, top, right, bottom, paint);
		paint.setColor(TvTheme.CHANNEL_PROGRESS_SHADOW_TOP_COLOR);
		// Both shadow lines are drawn inside the filled bar, each padding thick, over its top and
		// bottom edges.
		canvas.drawRect(left, top, right, top + padding, paint);
		paint.setColor(TvTheme.CHANNEL_PROGRESS_SHADOW_BOTTOM_COLOR);
		canvas.drawRect(left, bottom - padding, right, bottom, paint);
	}

	/**
	 * The marks of a programme row: a stripe in the category colour on the left when
	 * filterIconType is 1, a triangle in the top-right corner for a favourite and a grey triangle
	 * in the bottom-left corner when it has a description.
	 */
	public static void drawIcons(Canvas canvas, DComponent component, int size, int padding, int filterIconType) {
		// Coordinates come from the clip bounds, so the caller must clip the canvas to the row
		// before calling.
		Rect r = canvas.getClipBounds();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		Path path = new Path();
		// A category of 0 or less gets no stripe. The stripe is a third of size wide.
		if (filterIconType == 1 && component.getCategory() > 0) {
			paint.setColor(getCategoryColor(component.getCategory()));
			canvas.drawRect(r.left, r.top + padding, r.left + size / 3, r.bottom - padding, paint);
		}
		if (component.getFav() > 0) {
			paint.setColor(TvTheme.FAVORITE_AROW_COLOR);
			path.moveTo(r.right - padding - size, r.top + padding);
			path.lineTo(r.right - padding, r.top + padding);
			path.lineTo(r.right - padding, r.top + padding + size);
			path.close();
			canvas.drawPath(path, paint);
		}
		if (component.getAnons()) {
			paint.setColor(TvTheme.DESCRIPTION_AROW_COLOR);
			// Reset so that drawing the description triangle does not draw the favourite triangle,
			// still in the same path, a second time.
			path.reset();
			path.moveTo(r.left + padding, r.bottom - padding - size);
			path.lineTo(r.left + padding, r.bottom - padding);
			path.lineTo(r.left + padding + size, r.bottom - padding);
			path.close();
			canvas.drawPath(path, paint);
		}
	}

	/** A dialog builder in the current theme (dark or light), with the title when it is not null. */
	public static AlertDialog.Builder getAlertDialogBuilder(Context context, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context,
				TvTheme.getTheme() == TvTheme.THEME_DARK ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		if (title != null) builder.setTitle(title);
		return builder;
	}

	/** Scales the message, title and buttons of a shown dialog by the font scale. */
	public static void changeFontSize(Context context, AlertDialog dialog) {
		float scale = getFontScale();
		// The title id is looked up by name in the android package. findViewById and getButton
		// give null for parts the dialog lacks, and the loop skips those.
		TextView[] views = {
				(TextView) dialog.findViewById(android.R.id.message),
				(TextView) dialog.findViewById(context.getResources().getIdentifier("alertTitle", "id", "android")),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE),
				dialog.getButton(AlertDialog.BUTTON_NEGATIVE),
				dialog.getButton(AlertDialog.BUTTON_NEUTRAL)};
		for (TextView view : views) {
			// Scales the current pixel size, so a second call on the same dialog scales it twice.
			// Call it once, after show().
			if (view != null) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * scale);
		}
	}

	public static int getCategoryResource(int category) {
		switch (category) {
			case DjazID.CATEGORY_DETYAM: return R.drawable.category_child;
			case DjazID.CATEGORY_NOVOSTI: return R.drawable.category_news;
			case DjazID.CATEGORY_POZNAVATELNAYA: return R.drawable.category_knowlege;
			case DjazID.CATEGORY_RAZVLEKATELNAYA: return R.drawable.category_smile;
			case DjazID.CATEGORY_SERIAL: return R.drawable.category_series;
			case DjazID.CATEGORY_SPORT: return R.drawable.category_sport;
			case DjazID.CATEGORY_FILM: return R.drawable.category_movie;
			default: return R.drawable.category_unknown;
		}
	}

	public static int getCategoryColor(int category) {
		switch (category) {
			case DjazID.CATEGORY_DETYAM: return TvTheme.CATEGORY_DETYAM_COLOR;
			case DjazID.CATEGORY_NOVOSTI: return TvTheme.CATEGORY_NOVOSTI_COLOR;
			case DjazID.CATEGORY_POZNAVATELNAYA: return TvTheme.CATEGORY_POZNOVATELNAYA_COLOR;
			case DjazID.CATEGORY_RAZVLEKATELNAYA: return TvTheme.CATEGORY_RAZVLEKATELNAYA_COLOR;
			case DjazID.CATEGORY_SERIAL: return TvTheme.CATEGORY_SERIAL_COLOR;
			case DjazID.CATEGORY_SPORT: return TvTheme.CATEGORY_SPORT_COLOR;
			case DjazID.CATEGORY_FILM: return TvTheme.CATEGORY_FILM_COLOR;
			default: return TvTheme.CATEGORY_NOT_COLOR;
		}
	}

	/** Category names as the programme feed gives them (see SAXProgrammeHandler). */
	public static String getCategoryName(int category) {
		switch (category) {
			case DjazID.CATEGORY_DETYAM: return "Детям";
			case DjazID.CATEGORY_NOVOSTI: return "Новости";
			case DjazID.CATEGORY_POZNAVATELNAYA: return "Познавательная";
			case DjazID.CATEGORY_RAZVLEKATELNAYA: return "Развлекательная";
			case DjazID.CATEGORY_SERIAL: return "Сериал";
			case DjazID.CATEGORY_SPORT: return "Спорт";
			case DjazID.CATEGORY_FILM: return "Фильм";
			default: return "Прочее";
		}
	}

	/** Age rating icons for 0, 6, 12, 16 and 18; any other value gets the 0 icon. */
	public static int getContentRatingResource(int rating) {
		switch (rating) {
			case 6: return R.drawable.ic_6;
			case 12: return R.drawable.ic_12;
			case 16: return R.drawable.ic_16;
			case 18: return R.drawable.ic_18;
			default: return R.drawable.ic_0;
		}
	}

	public static int getContentRatingColor(int rating) {
		switch (rating) {
			case 6: return TvTheme.LIGHT_GREEN;
			case 12: return TvTheme.AMBER;
			case 16: return TvTheme.ORANGE;
			case 18: return TvTheme.RED;
			default: return TvTheme.GREEN;
		}
	}

	/** Icons of the channel lists 1..5; -1 for any other value. */
	public static int getChannelListIcon(int icon) {
		switch (icon) {
			case DjazID.ICON_HOUSE: return R.drawable.house_ic;
			case DjazID.ICON_TV: return R.drawable.tv_ic;
			case DjazID.ICON_LOVE: return R.drawable.love_ic;
			case DjazID.ICON_BUSINESS: return R.drawable.ic_business;
			case DjazID.ICON_CITY: return R.drawable.ic_city;
			default: return -1;
		}
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Gives an empty string when the package manager cannot find this app's own package.
			return "";
		}
	}

	/** The device's ANDROID_ID, or without one an id made once and kept for this install. */
	public static String getDeviceID(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id == null) {
			SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
			id = prefs.getString("id", null);
			if (id == null) {
				id = UUID.randomUUID().toString();
				// commit writes at once, so a later call finds the stored id and keeps returning
				// the same one.
				prefs.edit().putString("id", id).commit();
			}
		}
		return id;
	}

	public static boolean isInternetConnectionAvailable(Context context) {
		return hasInternetConnection(context) > 0;
	}

	/** 0 no connection, 1 mobile, 2 Wi-Fi (or another unmetered network such as Ethernet). */
	public static int hasInternetConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) return 0;
		// Any connected network that is not mobile counts as 2.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 2;
	}

	/** Free bytes where the data lives (159:app_data_path: 0 internal, 1 card). */
	public static long getFreeMemory() {
		// A setting of 0 picks the internal databases folder; any other value picks the external
		// storage root.
		File dir = TvConfig.getInt("159:app_data_path:Integer:0") == 0
				? new File("/data/data/ru.melterix.tv/databases") : Environment.getExternalStorageDirectory();
		return dir.getUsableSpace();
	}

	public static boolean checkGooglePlayServices(Context context) {
		try {
			// Checks only that the package is installed; its version and enabled state are not
			// looked at.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean is_microSD_Available() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Remembers the current channel list as the last one and makes listId current. */
	public static void setChannelList(Context context, int listId) {
		SelectedChannelList lists = SelectedChannelList.getInstance(context);
		int current = lists.getCurrentChannelList();
		// The last list is replaced only when the list really changes, so choosing the current
		// list again keeps the earlier last list.
		if (current != listId) lists.setLastChannelList(current);
		lists.setCurrentChannelList(listId);
	}

	/**
	 * Moves the database files and the logo folder to internal storage (target 0) or the card
	 * (1), to the paths DjazSQL and DjazFile use, and stores the choice. The database is closed
	 * first; the next DataHelper.getInstance opens it at the new place.
	 */
	public static void moveDB(Context context, int target) {
		// In each pair, index 0 is internal storage and index 1 the card, matching the values of
		// source and target.
		String card = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/ru.melterix.tv";
		File[] dbDirs = {new File("/data/data/ru.melterix.tv/databases"), new File(card + "/databases")};
		File[] logoDirs = {context.getDir("ChannelLogo", Context.MODE_PRIVATE), new File(card + "/app_ChannelLogo")};
		int source = TvConfig.getInt("159:app_data_path:Integer:0");
		// Same place as now: nothing is closed or moved.
		if (source == target) return;
		// Closed before moving, so no open handle is left on files that are being renamed or
		// copied.
		DataHelper.getInstance(context, null).close();
		try {
			File[] dbFiles = dbDirs[source].listFiles();
			// Only files whose names start with tv_control_db are moved, which covers the database
			// and any side files named after it.
			if (dbFiles != null)
				for (File f : dbFiles)
					if (f.getName().startsWith("tv_control_db")) moveFile(f, new File(dbDirs[target], f.getName()));
			File[] logos = logoDirs[source].listFiles();
			// Every entry in the logo folder is moved by name, replacing nothing else in the
			// target folder.
			if (logos != null)
				for (File f : logos) moveFile(f, new File(logoDirs[target], f.getName()));
			// Reached only when every move succeeded. An IOException leaves the setting at the
			// source, possibly with part of the files already at the target.
			TvConfig.set("159:app_data_path:Integer:0", target);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void moveFile(File from, File to) throws IOException {
		// The parent folder is created first, since both renameTo and FileOutputStream need it to
		// exist.
		to.getParentFile().mkdirs();
		// A rename is a cheap move within one file system. When it fails, for instance across
		// storage volumes, the bytes are copied instead.
		if (from.renameTo(to)) return;
		InputStream in = new FileInputStream(from);
		OutputStream out = new FileOutputStream(to);
		try {
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		} finally {
			in.close();
			out.close();
		}
		// The source is deleted only after the copy has finished without an exception.
		from.delete();
	}
}
