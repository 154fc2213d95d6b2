/*
 * Renders a search result row: a bold start time on the left, a channel logo with a channel-number
 * badge, one or two lines of HTML title text, and a category icon on the right. The constructor
 * builds the view tree once, keeps the children in fields and then calls setComponent to fill
 * them. setComponent can be called again to rebind the same views to another component, and it
 * resets each child it sets, so no stale image, color or second line remains. onDraw paints
 * progress while the current time is within the component's window, then the component's icons.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.calendars.DjazCalendar;

@SuppressLint("ViewConstructor")
public class DSearchLine extends DItem {

	public DSearchLine(Context _context, DComponent _component) {
		super(_context);
		
		context = _context;
		component = _component;
		
		setId(component.getID());
		
		// The filter icon type is read once. setComponent shows the category icon only when it is
		// 0, and onDraw passes it to drawIcons.
		filter_icon_type = DjazCommon.getFilterIconType();
		
		float component_scale = DjazCommon.getComponentScale();
		
		// These pixel sizes are kept in fields because onDraw reuses them on every frame.
		gpadding = DjazCommon.dpToPx(1, context);
		isize = DjazCommon.dpToPx(12, context);
		
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_u_d = DjazCommon.dpToPx(8*component_scale, context);
		int h = DjazCommon.dpToPx(48*component_scale, context);
		
		RelativeLayout container = new RelativeLayout(context);
		// A minimum height rather than a fixed one lets the row grow when the title wraps or the
		// second line is shown.
		container.setMinimumHeight(h);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding_l_r, padding_u_d, padding_l_r, padding_u_d);	
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		addView(container);
		
		float font_scale = DjazCommon.getFontScale();
		
		time = new TextView(context);
		time.setGravity(Gravity.CENTER_VERTICAL);
		time.setTextColor(TvTheme.TIME_TEXT_COLOR);
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		time.setTypeface(null, Typeface.BOLD);
		
		RelativeLayout.LayoutParams time_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		time_p.addRule(RelativeLayout.CENTER_VERTICAL);
		time.setLayoutParams(time_p);
		container.addView(time);
		
		int ws =DjazCommon.dpToPx(32*font_scale, context); 
		// The logo's left margin is a fixed offset, not relative to the time view's width: logo
		// size plus 22dp, e.g. 54dp at font scale 1.
		int marginLeft = ws + DjazCommon.dpToPx(22, context);

		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(ws, ws);
		img_p.addRule(RelativeLayout.CENTER_VERTICAL);
		img_p.leftMargin = marginLeft;
		img.setLayoutParams(img_p);
		container.addView(img);
		
		// The text column spans the full width and is indented past the logo by a further 50dp,
		// e.g. 104dp at font scale 1. The 40dp right padding keeps text clear of the category
		// icon.
		int paddingLeft = marginLeft+DjazCommon.dpToPx(50, context);
		int paddingRight = DjazCommon.dpToPx(40, context);
		
		cont = new LinearLayout(context);
		cont.setOrientation(LinearLayout.VERTICAL);
		cont.setGravity(Gravity.CENTER_VERTICAL);
		cont.setPadding(paddingLeft, 0, paddingRight, 0);
		RelativeLayout.LayoutParams cont_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cont.setLayoutParams(cont_p);
		container.addView(cont);

		
		text = new TextView(context);
		text.setGravity(Gravity.CENTER_VERTICAL);
		
		ch_line_count = DjazCommon.getChannelLineCount();
		
		// A line count of 0 or less leaves the title without a line limit.
		if (ch_line_count > 0)
			text.setMaxLines(ch_line_count);
		
		text.setTextColor(TvTheme.LINE_TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		
		RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cont_p.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(text_p);
		cont.addView(text);
		
		text2 = new TextView(context);
		// The second line starts hidden, and setComponent shows it only when the component has a
		// second title.
		text2.setVisibility(View.GONE);
		
		text2.setGravity(Gravity.CENTER_VERTICAL);
		
		text2.setTextColor(TvTheme.LINE_TEXT_COLOR);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11*font_scale);
		
		RelativeLayout.LayoutParams text2_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		text2.setLayoutParams(text2_p);
		cont.addView(text2);
		
		// ws is reused for the category icon: 24dp times the font scale.
		ws =DjazCommon.dpToPx(24*font_scale, context); 
		category_icon = new ImageView(context);
		category_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams category_p = new RelativeLayout.LayoutParams(ws, ws);
		category_p.addRule(RelativeLayout.CENTER_VERTICAL);
		category_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		category_icon.setLayoutParams(category_p);
		container.addView(category_icon);

		// setComponent dereferences every child view, so it must run after all of them are
		// created.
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
	protected void onDraw(Canvas canvas){
		
		long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();

		// The window is half-open, as in DProgressLine: the stop second itself gets no progress.
		if (CurrSeconds >= component.getStart() && CurrSeconds < component.getStop()) {
			setSelected(false);
			DjazCommon.drawProgress(context, component, CurrSeconds, canvas, gpadding);
		}
		
		// Icons are drawn on every frame, whether or not the progress window matches.
		DjazCommon.drawIcons(canvas, component, isize, gpadding, filter_icon_type);
	}

	private int gpadding;
	private int isize;
	private TextView text;
	private TextView text2;
	private TextView time;
	private ImageView img;
	private ImageView category_icon;
	private LinearLayout cont;
	private int ch_line_count;
	private int filter_icon_type;

	@Override
	public void setImage(Bitmap bm) {
		
	}

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		int ch_num = component.getChannelNum();
		int chID = component.getChannelID();
		
		setId(component.getID());
		
		String title;
				
		// The logo is looked up by channel ID and may be null, which selects the else branch
		// below.
		Bitmap bitmap = SelectedChannel.getInstance(context).getChannelLogoFromID(chID);
		
		// The numbered copy is built only for a channel number above -1 with an existing logo;
		// without a logo the image is cleared.
		if (ch_num > -1 && bitmap != null) {
			// Logo copy with the channel number drawn in the top right corner
			Bitmap bm = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas can = new Canvas(bm);
			can.drawBitmap(bitmap, 0, 0, null);
			
			Paint p = new Paint();
			
			String strNumber = String.valueOf(ch_num);
			
			p.setAntiAlias(true);
			p.setStyle(Paint.Style.FILL);
			
			p.setTypeface(Typeface.create("arial", Typeface.BOLD));
			
			// Text size is a third of the logo height, using integer division, e.g. a 100px logo
			// gives 33px text.
			float textSize = bitmap.getHeight()/3;
			
			p.setTextSize(textSize);
			
			// Width per digit is measured from a sample string, chosen by whether the number has
			// more than one digit. Badge width is that width times the digit count.
			String maxString = strNumber.length() > 1 ? "x." : " W ";
			int w = (int) p.measureText(maxString);
			
			// Badge height is a third of the logo height plus 2px, e.g. 34px for a 96px logo.
			// ARGB_4444 keeps alpha, so the 170-alpha black fill stays translucent over the logo.
			Bitmap badge = Bitmap.createBitmap(w * strNumber.length(), bitmap.getHeight()/3+2, Bitmap.Config.ARGB_4444);
			Canvas badge_canvas = new Canvas(badge);
			badge_canvas.drawARGB(170, 0, 0, 0);
			
			p.setARGB(255, 255, 255, 255);
			
			w = (int) p.measureText(strNumber);
			
			// The number is centred horizontally by its own measured width. The baseline is half
			// the badge height plus a quarter of the text size plus 3px, e.g. 17+8+3=28 for a 34px
			// badge with 32px text.
			badge_canvas.drawText(strNumber, badge.getWidth()/2-w/2, badge.getHeight()/2+textSize/4+3, p);
			// The badge sits 1px in from the top and right edges of the logo copy.
			can.drawBitmap(badge, bm.getWidth()-badge.getWidth()-1, 1, null);
			
			// The badge is no longer needed once it has been drawn onto bm.
			badge.recycle();

			title = component.getTitle();
			img.setImageBitmap(bm);
		}
		else {
			title = component.getTitle();
			// With a channel number of -1 or below, the plain logo is shown without a badge.
			img.setImageBitmap(bitmap);
		}
		
		// Titles are parsed as HTML, so markup in them renders as styled text.
		text.setText(Html.fromHtml(title));
		
		title = component.getSecondTitle();
		
		if (title != null) {
			text2.setText(Html.fromHtml(title));
			text2.setVisibility(View.VISIBLE);
		}
		else {
			text2.setVisibility(View.GONE);
		}
			
		int color = component.getColor();
		// Zero clears the background, so a reused row does not keep the previous color.
		if (color != 0)
			setBackgroundColor(color);
		else
			setBackgroundColor(0);
		
		// The category icon appears only for a positive category with filter icon type 0.
		// Otherwise it is cleared, so a rebound row does not keep the previous icon.
		int category = component.getCategory();
		if (category > 0 && filter_icon_type == 0) {
			category_icon.setImageResource(DjazCommon.getCategoryResource(category));
			category_icon.setColorFilter(DjazCommon.getCategoryColor(category), PorterDuff.Mode.MULTIPLY);
		}
		else
			category_icon.setImageBitmap(null);
		
		// The time column always shows the component's start, formatted by the shared calendar
		// instance.
		time.setText(DjazCalendar.getInstance().To_HHmm_Format(component.getStart()));
	}	
}
