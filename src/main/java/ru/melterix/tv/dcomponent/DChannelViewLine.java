/*
 * Builds one horizontal row for the channel grid's line view: a square logo image followed by a
 * name of up to two lines, both inside a LinearLayout sized to DjazChannelList.elemWidth by
 * elemHeight. The constructor lays out the children and then passes the component to setComponent.
 * setComponent sets the view id to the channel id, loads the logo through SelectedChannel, grays
 * it, and paints a border and an optional number onto a fresh bitmap. setSelected swaps the
 * background between a drawn button shape and the theme colour, and the DItem animation and image
 * hooks do nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazChannelList;

/**
 * Channel grid item in line view: the logo as the tile shows it (grayscale, border, number
 * badge) with the channel name beside it. Its id is the channel id.
 */
@SuppressLint("ViewConstructor")
public class DChannelViewLine extends DItem {
	ImageView img;
	TextView name;
	/**
	 * Logo side in pixels, set in the constructor before setComponent runs. It is also the side of
	 * the white fallback bitmap, so it must be positive by then.
	 */
	int size;

	public DChannelViewLine(Context context, DComponent component) {
		super(context);
		this.context = context;
		// Clears the ViewGroup default that skips drawing, so this view draws itself.
		setWillNotDraw(false);
		setBackgroundColor(TvTheme.CHANNEL_VIEW_COLOR);
		setLongClickable(false);

		int padding = DjazCommon.dpToPx(2, context);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		// The inner row takes the cell size from DjazChannelList's static fields, so those fields
		// must already hold the grid's cell size when a row is built.
		container.setLayoutParams(new LayoutParams(DjazChannelList.elemWidth, DjazChannelList.elemHeight));
		addView(container);

		// The logo is as big as a tile, 68dp, the height of a line.
		size = DjazCommon.dpToPx(68, context);
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setPadding(padding, padding, padding, padding);
		img.setLayoutParams(new LinearLayout.LayoutParams(size, size));
		container.addView(img);

		float font_scale = DjazCommon.getFontScale();
		int padding_l_r = DjazCommon.dpToPx(8, context);
		name = new TextView(context);
		name.setPadding(padding_l_r, 0, padding_l_r, 0);
		name.setGravity(Gravity.CENTER_VERTICAL);
		name.setMaxLines(2);
		name.setEllipsize(TextUtils.TruncateAt.END);
		name.setTextColor(TvTheme.LINE_TEXT_COLOR);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * font_scale);
		// MATCH_PARENT inside a horizontal LinearLayout gives the text the space left after the
		// logo. A long name wraps to two lines and is ellipsized instead of pushing the logo out.
		name.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		container.addView(name);

		// Must run last, because setComponent reads size and writes into img and name.
		setComponent(component);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void startAnimation() {
	}

	@Override
	public void stopAnimation() {
	}

	@Override
	public void setImage(Bitmap bitmap) {
	}

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		int channel_id = component.getChannelID();
		setId(channel_id);
		name.setText(component.getTitle());

		Bitmap logo = SelectedChannel.getInstance(context).getChannelLogoFromID(channel_id);
		// Without a logo a plain white square stands in; the name is already shown beside it.
		if (logo == null) {
			logo = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			logo.eraseColor(Color.WHITE);
		}
		// From here on the gray bitmap's own width and height size the copy, not the size field,
		// so a logo of any dimension keeps its dimensions.
		Bitmap gray_logo = DjazChannelList.toGrayScale(context, logo, channel_id);

		// Border and badge are drawn onto a copy, as the tile does.
		Bitmap rezult_logo = Bitmap.createBitmap(gray_logo.getWidth(), gray_logo.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(rezult_logo);
		canvas.drawBitmap(gray_logo, 0.0f, 0.0f, null);
		Paint paint = new Paint();
		paint.setColor(TvTheme.IMAGE_MENU_BORDER_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		// The right and bottom edges are width - 1 and height - 1 so the stroke stays inside the
		// bitmap; for a 68-pixel logo the rectangle spans 0 to 67.
		canvas.drawRect(0.0f, 0.0f, gray_logo.getWidth() - 1, gray_logo.getHeight() - 1, paint);
		int channel_num = component.getChannelNum();
		// -1 is the DComponent default and means no number badge.
		if (channel_num > -1) {
			Bitmap bitmap_num = DjazCommon.getBitmapNum(channel_num, gray_logo.getHeight());
			// The badge sits one pixel in from the top-right corner. For a 180-pixel logo and a
			// 40-pixel badge, x = 180 - 40 - 1 = 139 and y = 1.
			canvas.drawBitmap(bitmap_num, rezult_logo.getWidth() - bitmap_num.getWidth() - 1, 1.0f, null);
			// The badge bitmap is needed only for this draw and is recycled at once; its pixels
			// already live on rezult_logo.
			bitmap_num.recycle();
		}
		img.setImageBitmap(rezult_logo);
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			// When selected, the background is a drawn button shape of the cell size at full alpha
			// with a fixed colour. When deselected, it goes back to the theme colour.
			setBackgroundDrawable(DjazChannelList.ButtonDrawable(context, DjazChannelList.elemWidth, DjazChannelList.elemHeight, 255, 0xFF00B6E7));
		} else {
			setBackgroundColor(TvTheme.CHANNEL_VIEW_COLOR);
		}
		refreshDrawableState();
	}
}
