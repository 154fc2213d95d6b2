/*
 * Builds a schedule row once and refills it from a DComponent, so one row can be reused for
 * another programme. The container holds the bold start time on the left, a right-aligned pair of
 * rating and category icons, and between them a column with the title and an optional second line;
 * an empty view over the bottom-left corner gives the description mark an id. onDraw asks the
 * shared calendar for the current second on each repaint, so the progress follows the clock only
 * as often as the row is invalidated.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.calendars.DjazCalendar;

/**
 * Programme row of a channel's schedule: start time, titles, content rating and category icon.
 * The progress of a running programme, the category stripe and the corner marks for a favourite
 * and for a description are drawn in onDraw.
 */
@SuppressLint("ViewConstructor")
public class DChannelLine extends DItem {

	/**
	 * One dp in pixels; the inset used for the drawn marks and the progress.
	 */
	private int gpadding;
	/**
	 * Side of the corner marks in pixels, 12dp.
	 */
	private int isize;
	/**
	 * Read once at construction, so a changed setting reaches only rows built afterwards.
	 */
	private int filter_icon_type;
	private TextView time;
	private TextView text;
	private TextView text2;
	private ImageView category_icon;
	private ImageView rating_icon;

	public DChannelLine(Context _context, DComponent _component) {
		super(_context);

		context = _context;
		component = _component;
		// A ViewGroup skips onDraw by default; clearing this flag lets the progress and marks be
		// drawn.
		setWillNotDraw(false);

		filter_icon_type = DjazCommon.getFilterIconType();

		float component_scale = DjazCommon.getComponentScale();
		float font_scale = DjazCommon.getFontScale();

		gpadding = DjazCommon.dpToPx(1, context);
		isize = DjazCommon.dpToPx(12, context);

		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_u_d = DjazCommon.dpToPx(8*component_scale, context);
		int h = DjazCommon.dpToPx(48*component_scale, context);

		RelativeLayout container = new RelativeLayout(context);
		// Fixed id so the corner view can be aligned to this container.
		container.setId(110254);
		// The container fills the row, so this minimum sets the row's least height: 48dp times the
		// component scale.
		container.setMinimumHeight(h);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding_l_r, padding_u_d, padding_l_r, padding_u_d);
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		addView(container);

		time = new TextView(context);
		time.setId(DjazID.TIME);
		time.setGravity(Gravity.CENTER_VERTICAL);
		time.setTextColor(TvTheme.TIME_TEXT_COLOR);
		time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		time.setTypeface(null, Typeface.BOLD);
		// The time fills the container's height, so its text stays vertically centred in the row.
		RelativeLayout.LayoutParams time_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		time_p.addRule(RelativeLayout.CENTER_VERTICAL);
		time.setLayoutParams(time_p);
		container.addView(time);

		// Rating and category icons side by side at the right edge; the titles end left of them.
		int ws = DjazCommon.dpToPx(24*font_scale, context);
		LinearLayout icons = new LinearLayout(context);
		// Id for the text column's LEFT_OF rule.
		icons.setId(110259);
		icons.setOrientation(LinearLayout.HORIZONTAL);
		icons.setGravity(Gravity.CENTER_VERTICAL);
		RelativeLayout.LayoutParams icons_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		icons_p.addRule(RelativeLayout.CENTER_VERTICAL);
		icons_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		icons.setLayoutParams(icons_p);
		container.addView(icons);

		rating_icon = new ImageView(context);
		rating_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams rating_p = new LinearLayout.LayoutParams(ws, ws);
		// Each icon has a 4dp gap on its left, apart from each other and from the text.
		rating_p.leftMargin = DjazCommon.dpToPx(4, context);
		rating_icon.setLayoutParams(rating_p);
		icons.addView(rating_icon);

		category_icon = new ImageView(context);
		category_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams category_p = new LinearLayout.LayoutParams(ws, ws);
		category_p.leftMargin = DjazCommon.dpToPx(4, context);
		category_icon.setLayoutParams(category_p);
		icons.addView(category_icon);

		// Titles start past the time column: 32dp + 22dp = 54dp at font scale 1.
		int paddingLeft = DjazCommon.dpToPx(32*font_scale, context) + DjazCommon.dpToPx(22, context);

		LinearLayout cont = new LinearLayout(context);
		cont.setId(DjazID.TEXT);
		cont.setOrientation(LinearLayout.VERTICAL);
		cont.setGravity(Gravity.CENTER_VERTICAL);
		// The column starts at the container's left edge too, overlapping the time; its left
		// padding keeps the titles clear of it.
		cont.setPadding(paddingLeft, 0, padding_l_r, 0);
		RelativeLayout.LayoutParams cont_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		cont_p.addRule(RelativeLayout.CENTER_VERTICAL);
		// Ending the column left of the icons keeps long titles from running under them.
		cont_p.addRule(RelativeLayout.LEFT_OF, icons.getId());
		cont.setLayoutParams(cont_p);
		container.addView(cont);

		text = new TextView(context);
		text.setGravity(Gravity.CENTER_VERTICAL);
		// Read once at construction, so a changed cap reaches only rows built afterwards.
		int ch_line_count = DjazCommon.getChannelLineCount();
		// A count of 0 or less leaves the number of lines unlimited.
		if (ch_line_count > 0)
			text.setMaxLines(ch_line_count);
		text.setTextColor(TvTheme.LINE_TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		cont.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		text2 = new TextView(context);
		// Hidden until setComponent finds a second title.
		text2.setVisibility(View.GONE);
		text2.setGravity(Gravity.CENTER_VERTICAL);
		text2.setTextColor(TvTheme.SECOND_LINE_TEXT_COLOR);
		text2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11*font_scale);
		cont.addView(text2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Covers the corner where drawIcons paints the description triangle (bottom left, 1dp in),
		// so the help can point at it; drawIcons reads the flag at draw time.
		View anons_mark = new View(context);
		anons_mark.setId(DjazID.DESC);
		// One dp larger than the mark, so it covers the mark and its inset.
		RelativeLayout.LayoutParams anons_p = new RelativeLayout.LayoutParams(isize + gpadding, isize + gpadding);
		// Aligned to the container, not the parent, so the row still wraps its content.
		anons_p.addRule(RelativeLayout.ALIGN_LEFT, container.getId());
		anons_p.addRule(RelativeLayout.ALIGN_BOTTOM, container.getId());
		addView(anons_mark, anons_p);

		// Runs last because it fills the child views created above.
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
	protected void onDraw(Canvas canvas) {
		// Example: a programme from 1000 to 2800 at second 1900 gets its progress drawn; at second
		// 2800 it is over and gets none.
		long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();

		// Progress is drawn only while the current second is in [start, stop).
		if (CurrSeconds >= component.getStart() && CurrSeconds < component.getStop())
			DjazCommon.drawProgress(context, component, CurrSeconds, canvas, gpadding);

		// Marks are drawn after the progress, so they stay on top of it.
		DjazCommon.drawIcons(canvas, component, isize, gpadding, filter_icon_type);
	}

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		setId(component.getID());

		time.setText(DjazCalendar.getInstance().To_HHmm_Format(component.getStart()));

		// Titles are parsed as HTML: search marks the found words with a font tag.
		text.setText(Html.fromHtml(component.getTitle()));

		String second_title = component.getSecondTitle();
		// Only null hides the line; an empty second title still shows it, blank.
		if (second_title != null) {
			text2.setText(Html.fromHtml(second_title));
			text2.setVisibility(View.VISIBLE);
		} else {
			text2.setVisibility(View.GONE);
		}

		int category = component.getCategory();
		// With the stripe indicator (filter icon type 1) the category is drawn by drawIcons instead.
		if (category > 0 && filter_icon_type == 0) {
			category_icon.setImageResource(DjazCommon.getCategoryResource(category));
			category_icon.setColorFilter(DjazCommon.getCategoryColor(category), PorterDuff.Mode.MULTIPLY);
			category_icon.setVisibility(View.VISIBLE);
		} else {
			category_icon.setVisibility(View.GONE);
		}

		int content_rating = component.getContentRating();
		// Ratings count from 0; -1 or less hides the icon.
		if (content_rating > -1) {
			rating_icon.setImageResource(DjazCommon.getContentRatingResource(content_rating));
			rating_icon.setColorFilter(DjazCommon.getContentRatingColor(content_rating), PorterDuff.Mode.MULTIPLY);
			rating_icon.setVisibility(View.VISIBLE);
		} else {
			rating_icon.setVisibility(View.GONE);
		}

		// The selected programme (the running one, or the one just described) is highlighted.
		setBackgroundColor(component.getSelected() ? TvTheme.CHANNEL_VIEW_COLOR : 0);

		// Repaint so the progress and marks follow the new times and flags.
		invalidate();
	}
}
