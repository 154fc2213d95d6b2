/*
 * Builds a square channel tile: the constructor lays out a fixed 68dp image in a centered
 * container, then binds a DComponent through setComponent, which composes the tile picture. The
 * picture starts from the channel logo, or from a white square with the title when no logo is
 * found. It is passed through DjazChannelList.toGrayScale, then framed with a border and marked
 * with the channel number. Selection swaps the background for a highlight drawable.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazChannelList;

public class DChannelViewTile extends DItem {
	ImageView img;
	RelativeLayout container;
	int size;

	public DChannelViewTile(Context context, DComponent component) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
		setBackgroundColor(TvTheme.BACKGROUND_COLOR);
		setLongClickable(false);

		int padding = DjazCommon.dpToPx(2, context);

		container = new RelativeLayout(context);
		container.setGravity(Gravity.CENTER);
		container.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(container);

		// Logo edge in pixels; setComponent also uses it as the side of the placeholder bitmap, so
		// it is set before setComponent runs.
		size = DjazCommon.dpToPx(68, context);
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		img.setPadding(padding, padding, padding, padding);
		img.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
		container.addView(img);

		// Called last because setComponent draws into img and reads size, both created above.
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

		Bitmap logo = SelectedChannel.getInstance(context).getChannelLogoFromID(channel_id);
		Bitmap rezult_logo = logo;
		if (logo == null) {
			rezult_logo = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(rezult_logo);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(Color.BLACK);

			int text_size = DjazCommon.dpToPx(12, context);
			paint.setTextSize(text_size);
			paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
			// Glyphs are squeezed to half width, so a title takes about half the room it would
			// need at normal scale.
			paint.setTextScaleX(0.5f);
			String title = component.getTitle();
			int text_width = (int) paint.measureText(title);
			// Centers the title with x = size/2 - width/2 and baseline y = size/2 + text_size/4;
			// e.g. size 136, text_size 24 and a measured width of 60 give x = 38, y = 74.
			canvas.drawText(title, size / 2 - text_width / 2, size / 2 + text_size / 4, paint);
		}
		Bitmap gray_logo = DjazChannelList.toGrayScale(context, rezult_logo, channel_id);

		rezult_logo = Bitmap.createBitmap(gray_logo.getWidth(), gray_logo.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(rezult_logo);

		Paint paint = new Paint();
		paint.setColor(TvTheme.IMAGE_MENU_BORDER_COLOR);
		canvas.drawBitmap(gray_logo, 0.0f, 0.0f, null);
		paint.setStyle(Paint.Style.STROKE);
		// The rectangle ends at width-1 and height-1 so the stroke falls on the last pixel column
		// and row inside the bitmap.
		canvas.drawRect(0.0f, 0.0f, gray_logo.getWidth() - 1, gray_logo.getHeight() - 1, paint);
		int channel_num = component.getChannelNum();
		// A channel number of -1, the DComponent default, means no number badge is drawn.
		if (channel_num > -1) {
			Bitmap bitmap_num = DjazCommon.getBitmapNum(channel_num, gray_logo.getHeight());
			canvas.drawBitmap(bitmap_num, rezult_logo.getWidth() - bitmap_num.getWidth() - 1, 1.0f, null);
			// The badge is already painted into the tile bitmap, so its own bitmap can be freed at
			// once.
			bitmap_num.recycle();
		}
		img.setImageBitmap(rezult_logo);
	}

	@Override
	public void setSelected(boolean selected) {
		if (selected) {
			setBackgroundDrawable(DjazChannelList.ButtonDrawable(context, DjazChannelList.elemWidth, DjazChannelList.elemHeight, 255, 0xFF00B6E7));
		} else {
			setBackgroundDrawable(null);
		}
		refreshDrawableState();
	}
}
