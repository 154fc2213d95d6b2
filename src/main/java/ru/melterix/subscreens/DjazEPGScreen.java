/*
 * Draws a scrollable program guide and turns touches on it into highlight and click callbacks. The
 * grid has one row per selected channel whose loaded time is still ahead of now, with a pinned
 * logo column on the left, a time bar on top, a current-time line and a reset button. Content x
 * maps linearly to time through mTimeOffset and mSecondsPerPixel (set by resetBoundaries), and
 * content y maps to a row through the fixed row height plus margin; every draw, hit test and
 * scroll limit goes through these two mappings. onDraw loads each visible row's programs from the
 * programme table into the static per-channel cache and draws them under the overlays, and the
 * gesture callbacks search that same cache, so a touch finds a program only in a row whose
 * programs are still cached. Press highlights and clicks pass through GestureHandler messages with
 * short delays, and startLoop can run a thread that every three seconds animates the view back to
 * the current time when it is already near it.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.util.LruCache;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazFile;
import ru.melterix.common.DjazStringUtils;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeaderBase;

public class DjazEPGScreen extends ViewGroup {
	/**
	 * Durations in this class are counted in seconds: 3600 is one hour. For example,
	 * TIME_LABEL_SPACING_SECONDS is 300 (five minutes) and DAYS_BACK_SECONDS is 21600 (six hours).
	 */
	public static final int I_HOURS = 3600;
	public static final int TIME_LABEL_SPACING_SECONDS = 5 * 60;
	public static final int HOURS_IN_VIEWPORT_SECONDS = 90 * 60;
	public static final int DAYS_FORWARD_SECONDS = I_HOURS * 24;
	public static final int DAYS_BACK_SECONDS = I_HOURS * 6;

	/**
	 * Static, so it is shared by every instance: maps a user channel id to that channel's
	 * programs, sorted by stop time and shifted by the channel's timeshift. Created by
	 * initMemCache, filled by getProgramms and read by getComponent; evicted entries are reloaded
	 * from the database on the next draw.
	 */
	public static LruCache<Integer, DComponent[]> ComponentMemoryCache;
	/**
	 * Static cache of wrapped title lines keyed by program id, filled in drawEvent; the sizeOf
	 * override counts the bytes of every line as the entry's weight.
	 */
	private static LruCache<Integer, String[]> ComponentTextCache;

	/**
	 * Message codes for GestureHandler: SHOW_* set a press highlight, RESET_* clear it, the
	 * *_AND_CLICK codes clear it and then post the matching click 80 ms later, and
	 * RESET_BUTTON_CLICK clears the reset button's pressed state.
	 */
	private final int CHANNEL_CLICK = 8;
	private final int CLICK = 4;
	/**
	 * Largest stop-minus-now, in seconds, of any program examined by drawEvents; it only grows,
	 * and calculateMaxHorizontalScroll caps the forward scroll range with it.
	 */
	int MAX_FORWARD_SECONDS = 0;
	private final int RESET_BUTTON_CLICK = 9;
	private final int RESET_CHANNEL_PRESS = 6;
	private final int RESET_CHANNEL_PRESS_AND_CLICK = 7;
	private final int RESET_PRESS = 2;
	private final int RESET_PRESS_AND_CLICK = 3;
	private final int SHOW_CHANNEL_PRESS = 5;
	private final int SHOW_PRESS = 1;
	/**
	 * Hour index (lower boundary divided by 3600) used the last time the header date was written,
	 * so the header is only rewritten when that hour changes.
	 */
	int buff_time = 0;
	/**
	 * Screen width in pixels, read once in the constructor; calculateSecondsPerPixel uses it
	 * instead of the view width.
	 */
	private int SH;
	/**
	 * Seconds subtracted from the lower time boundary before it is formatted as the header date.
	 */
	private int start_day_hour;
	private float component_scale;
	/**
	 * Height and bottom of the bounds of "A" in mTextPaint, used to place title baselines inside
	 * an event box.
	 */
	private float text_height, text_bottom;
	/**
	 * One tenth of the heap limit in bytes, used as the capacity of both caches in the units their
	 * sizeOf overrides return.
	 */
	int cacheSize;
	private int timeHeight;
	private int programm_filter_id;
	/**
	 * User channel ids of the rows, in SelectedChannel order; a row position is an index into this
	 * array.
	 */
	private int[] channel_ids;
	/**
	 * Time in milliseconds of the last refresh message posted by the startLoop thread.
	 */
	private long incr = System.currentTimeMillis();
	/**
	 * Targets saved by onDown and applied when the delayed SHOW_PRESS or SHOW_CHANNEL_PRESS
	 * message runs.
	 */
	private int chPos, prId, chId;
	/**
	 * Program and channel saved by onSingleTapUp for the CLICK and CHANNEL_CLICK messages posted
	 * later.
	 */
	DComponent buff_component;
	int buff_channel_id;
	/**
	 * Seconds represented by one pixel on the time axis
	 */
	private long mSecondsPerPixel;
	/**
	 * Context used for resources and drawables
	 */
	private Context context;
	private DHeaderBase header;
	private SQLiteDatabase db;
	private SelectedChannel selectedChannel;
	private final DjazCalendar calendar;
	/**
	 * True while the startLoop thread should keep running; stopLoop clears it and the thread ends
	 * at its next check.
	 */
	private boolean flag;
	/**
	 * When true, the next onDraw does not apply the scroller, so a scroll position just set by
	 * scrollTo or a filter change is not overridden; onDraw clears it after each full draw.
	 */
	boolean not_scroll;
	/**
	 * Forces drawTimebarDayIndicator to rewrite the header date on the next draw even if the hour
	 * has not changed.
	 */
	boolean set_filter;
	boolean set_press_button = false;
	/**
	 * Set by drawEvents when no row yielded a visible program; while true, onDraw draws only the
	 * events and skips every overlay.
	 */
	boolean no_programs_present;
	/**
	 * Starts false and is set true in drawEvents once some row has a visible program followed by
	 * one outside the boundaries.
	 */
	private boolean programFound;
	/**
	 * Created in the instance initializer and fed by the startLoop thread.
	 */
	private Handler handler;
	private EPGClickListener mClickListener;
	private final Handler mHandler;
	private final GestureDetector mGestureDetector;

	/**
	 * Reused rectangles so drawing and hit testing do not allocate; the hit-area methods overwrite
	 * mMeasuringRect on every call.
	 */
	private final Rect mDrawingRect;
	private final Rect mMeasuringRect;
	private final Rect mClipRect;
	private final Paint mPaint;
	private final Paint tPaint;
	private final Paint timePaint;
	Paint mButtonPaint;
	Paint mDrawablePaint;
	private final TextPaint mTextPaint;
	/**
	 * Reused for the triangle drawn on programs that have a description.
	 */
	private final Path path;
	private final Vibrator vibrator;
	/**
	 * Laid out once at channel-cell size in the constructor and drawn at each logo position by
	 * translating the canvas.
	 */
	private final ImageView view;
	private final int mEventLayoutPadding;
	private final int mEventLayoutBackgroundCurrent;
	private final Scroller mScroller;
	private final int mChannelLayoutMargin;
	private final int mChannelLayoutPadding;
	private final int mChannelLayoutHeight;
	private final int mChannelLayoutWidth;
	private final int mChannelItemBackground;
	private final int mEventLayoutBackground;
	private final int mEventLayoutBackgroundPressed;
	private final int mEventLayoutTextColor;
	private final int mEventLayoutTimeColor;
	private final float mEventLayoutTextSize;
	private final int catIconSize;
	private final int mTimeBarHeight;
	private final int mTimeBarLineWidth;
	private final int mTimeBarBackground;
	private final int mTimeBarLineColor;
	private final int mTimeBarTextColor;
	private final int mTimeBarTextColor2;
	private final float mTimeBarTextSize;
	private final float mTimeBarTextSize2;
	private final int mResetButtonSize;
	private final int mResetButtonMargin;
	private final Bitmap mResetButtonIcon;
	/**
	 * Category icons indexed by category id, created on first use in drawEvent and kept for the
	 * view's lifetime.
	 */
	private final Bitmap[] memCatIcon;
	/**
	 * Only child of this view; it shows the system press ripple over the touched program and is
	 * laid out by hand in onShowPress.
	 */
	View RippleView;
	Drawable background_drawable;
	RippleDrawable ripple_drawable;
	/**
	 * Max x,y scroll values
	 */
	private int mMaxHorizontalScroll;
	private int mMaxVerticalScroll;
	/**
	 * Time at the left edge of the scrollable area
	 */
	private long mTimeOffset;
	/**
	 * Channel pressed id. It's necesary for pressed around on channel item when
	 * touch and scroll occurs
	 */
	private int pressed_channel_id;
	/**
	 * Channel Program pressed id and channel id. It's necesary for pressed
	 * around on program when working with touch interface
	 */
	private int[] pressed_program;
	/**
	 * Borders of time (left and right for calculating in drawing pocess)
	 */
	private long mTimeLowerBoundary;
	private long mTimeUpperBoundary;

	public DjazEPGScreen(final Context context) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
		programFound = false;
		selectedChannel = SelectedChannel.getInstance(context);
		calendar = DjazCalendar.getInstance();
		// Runtime.maxMemory() is in bytes, so a 256 MB heap limit gives a capacity of about 25.6
		// MB per cache.
		cacheSize = (int) Runtime.getRuntime().maxMemory() / 10;
		initMemCache();
		// The text cache is static, so only the first instance creates it; later instances share
		// it along with its entries.
		if (ComponentTextCache == null) {
			ComponentTextCache = new LruCache<Integer, String[]>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, String[] lines) {
					int ret = 0;
					for (int i = 0; i < lines.length; i++) {
						ret += lines[i].getBytes().length;
					}
					return ret;
				}
			};
		}
		// -1 in both slots means no program is pressed.
		pressed_program = new int[2];
		pressed_program[0] = -1;
		pressed_program[1] = -1;
		mHandler = new GestureHandler();
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Keeps only channels whose loaded time is after now, compacting them into the front of
		// tmp and copying exactly count ids into channel_ids.
		int tmp[] = new int[selectedChannel.size()];
		long CurrSeconds = calendar.getCurrentSeconds();
		int count = 0;
		for (int i = 0; i < selectedChannel.size(); i++) {
			int id = selectedChannel.getUserChannelID(i);
			if (selectedChannel.getLoadedChannelLoadedTime(i) > CurrSeconds) {
				tmp[count] = id;
				count++;
			}
		}
		channel_ids = new int[count];
		System.arraycopy(tmp, 0, channel_ids, 0, count);
		db = DataHelper.getInstance(context, null).getDatabase();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width of the display, not of this view, so the time scale does not change with the
		// view's own size.
		SH = metrics.widthPixels;
		component_scale = DjazCommon.getComponentScale();
		// A scale below 0.7 is raised to 0.7, so cells are never smaller than 56 * 0.7 = 39.2 dp.
		if (component_scale < 0.7f)
			component_scale = 0.7f;
		// Channel cells are square: the same size is used for width and height and for the reset
		// button.
		int size = DjazCommon.dpToPx(56.0f * component_scale, context);
		mDrawingRect = new Rect();
		mClipRect = new Rect();
		mMeasuringRect = new Rect();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mEventLayoutPadding = DjazCommon.dpToPx(6 * component_scale,
				context);
		mEventLayoutBackgroundCurrent = TvTheme.EPG_DIVIDER_COLOR;
		tPaint = new Paint();
		tPaint.setColor(mEventLayoutBackgroundCurrent);
		start_day_hour = (int) TvConfig
				.getInt("104:start_day_hour:Integer:21600");
		float font_scale = DjazCommon.getFontScale();
		mGestureDetector = new GestureDetector(context, new OnGestureListener());
		mScroller = new Scroller(context);
		mChannelLayoutMargin = DjazCommon.dpToPx(component_scale * 2,
				context);
		mChannelLayoutPadding = DjazCommon.dpToPx(component_scale * 4,
				context);
		mChannelLayoutHeight = size;
		mChannelLayoutWidth = size;
		mChannelItemBackground = 0x44888888;
		mEventLayoutBackground = TvTheme.BACKGROUND_COLOR;
		mEventLayoutBackgroundPressed = 0x7700B6E7;
		mEventLayoutTextColor = TvTheme.LINE_TEXT_COLOR;
		mEventLayoutTimeColor = TvTheme.TIME_TEXT_COLOR;
		mEventLayoutTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 12 * font_scale, metrics);
		mTimeBarHeight = DjazCommon.dpToPx(component_scale * 24, context);
		mTimeBarLineWidth = DjazCommon.dpToPx(4, context);
		mTimeBarBackground = TvTheme.EPG_INDICATOR_BACKGROUND_COLOR;
		mTimeBarLineColor = 0x59FF0000;
		mTimeBarTextColor = TvTheme.EPG_INDICATOR_TIME_COLOR;
		mTimeBarTextColor2 = TvTheme.EPG_INDICATOR_HOUR_TIME_COLOR;
		mTimeBarTextSize = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 9 * font_scale, metrics);
		mTimeBarTextSize2 = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 13 * font_scale, metrics);
		mResetButtonSize = mChannelLayoutWidth;
		mResetButtonMargin = DjazCommon.dpToPx(24, context);
		mResetButtonIcon = DjazCommon.scaleCenterCrop(
				DjazFile.resToBitmap(context, R.drawable.history_ic),
				mResetButtonSize, mResetButtonSize, Color.WHITE);
		mButtonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mButtonPaint.setColor(TvTheme.HEADER_BACKGROUND_COLOR);
		mButtonPaint.setStyle(Paint.Style.FILL);
		mButtonPaint.setShadowLayer(5.0f, 0.0f, 2.5f, Color.argb(100, 0, 0, 0));
		mDrawablePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mDrawablePaint.setFilterBitmap(true);
		mDrawablePaint.setDither(true);
		memCatIcon = new Bitmap[9];
		catIconSize = DjazCommon.dpToPx(font_scale * 16, context);
		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setColor(mEventLayoutTextColor);
		mTextPaint.setTextSize(mEventLayoutTextSize);
		Rect bounds = new Rect();
		// Measured once so drawEvent can center title lines without measuring text on every frame.
		mTextPaint.getTextBounds("A", 0, 1, bounds);
		text_height = bounds.height();
		text_bottom = bounds.bottom;
		path = new Path();
		view = new ImageView(context);
		view.setPadding(mChannelLayoutPadding, mChannelLayoutPadding,
				mChannelLayoutPadding, mChannelLayoutPadding);
		// Measures and lays out the logo ImageView once at cell size, so drawChannelItem can draw
		// it at any position just by translating the canvas.
		int iconWith = View.MeasureSpec.makeMeasureSpec(mChannelLayoutHeight,
				View.MeasureSpec.EXACTLY);
		int iconHeight = View.MeasureSpec.makeMeasureSpec(mChannelLayoutHeight,
				View.MeasureSpec.EXACTLY);
		view.measure(iconWith, iconHeight);
		view.layout(0, 0, mChannelLayoutHeight, mChannelLayoutHeight);
		timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		timePaint.setColor(mEventLayoutTimeColor);
		timePaint.setTextSize(mEventLayoutTextSize);
		timePaint.setTypeface(Typeface.create("arial", Typeface.BOLD));
		String time = "00:00";
		// Height of a time label such as "00:00", used to place the start time above the title
		// lines.
		timePaint.getTextBounds(time, 0, time.length(), mMeasuringRect);
		timeHeight = mMeasuringRect.height();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		this.setBackgroundColor(TvTheme.EPG_DIVIDER_COLOR);
		// Must run before calculateMaxHorizontalScroll, which divides by mSecondsPerPixel set
		// here.
		resetBoundaries();
		calculateMaxHorizontalScroll();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			// At construction getScrollX() is 0, so this scrolls to the start position, forty
			// minutes before now.
			setScrollX(getXPositionStart() - getScrollX());
		}
		no_programs_present = false;
		RippleView = new View(context);
		// Reads selectableItemBackground from the current theme to get the platform press feedback
		// for RippleView.
		Context context_ = new ContextThemeWrapper(context,
				TvTheme.CURRENT_R_THEME);
		TypedArray a = context_
				.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		background_drawable = a.getDrawable(0);
		a.recycle();
		// On API 21 and above the theme usually supplies a RippleDrawable; keeping it lets
		// onShowPress set the ripple's hotspot.
		if (android.os.Build.VERSION.SDK_INT >= 21 && background_drawable instanceof RippleDrawable)
			ripple_drawable = (RippleDrawable) background_drawable;

		if (ripple_drawable != null && android.os.Build.VERSION.SDK_INT >= 21) {
			RippleView.setBackground(ripple_drawable);
		} else
			if (android.os.Build.VERSION.SDK_INT >= 16) {
			RippleView.setBackground(background_drawable);
		} else {
			RippleView.setBackgroundDrawable(background_drawable);
		}
		// onLayout is empty, so this child gets its bounds only from the explicit layout call in
		// onShowPress.
		this.addView(RippleView);

	}

	/**
	 * Starts at most one refresh thread: flag is set before the thread starts, so a second call
	 * while it runs does nothing. The thread polls the clock and posts message 0 to handler every
	 * 3000 ms; handler runs on the thread that built this view.
	 */
	public void startLoop()
	{
		if(!flag){
			flag = true;
			new Thread() {
				public void run() {
					this.setPriority(Thread.MIN_PRIORITY);
					while (flag) {
						if (System.currentTimeMillis() - incr > 3000) {
							incr = System.currentTimeMillis();
							handler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * The thread exits the next time it reads flag; messages already posted still run.
	 */
	public void stopLoop()
	{
		flag = false;
	}

	/**
	 * Recomputes the time mapping and scroll limits and then jumps to the x of time and the given
	 * y without animation; not_scroll stops the next onDraw from moving away from this position
	 * with a running scroller.
	 */
	public void setPosition(long time, int y) {
		resetBoundaries();
		calculateMaxHorizontalScroll();
		calculateMaxVerticalScroll();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			scrollTo(getXFrom(time), y);
		}
		no_programs_present = false;
		not_scroll = true;
		
	}
		{

		// Periodically scrolls back to the current time while the view stays near it
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Advances the scroller first so isFinished reflects an animation that has already
				// run out.
				mScroller.computeScrollOffset();
				{
					// Half the view width minus half a channel column; for a 1080 px view and 168
					// px column this is 540 - 84 = 456 px, the same distance past which the reset
					// button appears.
					long threshold = (getWidth() / 2) - (mChannelLayoutWidth / 2);
					// Snaps back only when no scroll is running and the view is within the
					// threshold of the start position, so the user's own scrolling is not taken
					// over.
					if (mScroller.isFinished()&& Math.abs(getXPositionStart() - getScrollX()) < threshold) {
					resetBoundaries();
					calculateMaxVerticalScroll();
					calculateMaxHorizontalScroll();
					// Time has moved since the last reset, so after resetBoundaries the start
					// position lies at a new x; the 1500 ms animation glides there while
					// not_scroll keeps the next onDraw from advancing the scroller.
					mScroller
					.startScroll(
							getScrollX(),
							getScrollY(),
							(getXPositionStart() - getScrollX()),
							0, 1500);
					not_scroll = true;
					invalidate();
					}
						 }
			}
		};
	}
	/**
	 * @return Rect object representing hit area for each single channels (Rect
	 *         always gets overwritten - don't keep references on this object)
	 */
	private Rect calculateChannelsHitArea() {
		// In view coordinates, not content coordinates: the logo column stays on screen, so
		// callers test it with the raw touch x and y.
		mMeasuringRect.top = mTimeBarHeight;
		mMeasuringRect.bottom = getHeight();
		mMeasuringRect.left = 0;
		mMeasuringRect.right = mChannelLayoutWidth;
		return mMeasuringRect;
	}

	/**
	 * Update mMaxHorizontalScroll field
	 */
	private void calculateMaxHorizontalScroll() {
		// MAX_FORWARD_SECONDS starts at 0 and is raised by drawEvents, so before the first draw
		// forward_seconds is -3600. At 3 seconds per pixel that gives (-3600 + 21600) / 3 = 6000 px
		// of scroll.
		int forward_seconds = Math.min(DAYS_FORWARD_SECONDS, MAX_FORWARD_SECONDS
				- I_HOURS);
		// Once any program ends more than a day ahead, the forward part is capped at 86400 s,
		// giving (86400 + 21600) / 3 = 36000 px at 3 seconds per pixel.
		mMaxHorizontalScroll = (int) ((forward_seconds + DAYS_BACK_SECONDS) / mSecondsPerPixel);
	}

	/**
	 * Update mMaxVeritcalScroll field
	 */
	private void calculateMaxVerticalScroll() {
		// getTopFrom of one past the last row is the bottom of the last row plus a margin; with 10
		// rows of 168 px, a 6 px margin and a 72 px time bar that is 1818, so a 1500 px tall view
		// may scroll 318 px, and a content shorter than the view gives 0.
		int maxVerticalScroll = getTopFrom(channel_ids.length + 0);
		mMaxVerticalScroll = maxVerticalScroll < getHeight() ? 0
				: maxVerticalScroll - getHeight();
	}

	/**
	 * @return seconds represented by one pixel
	 */
	private long calculateSecondsPerPixel() {
		// Integer division: 5400 / (1080 + 2 * 168) = 5400 / 1416 = 3 seconds per pixel, the
		// fraction being dropped.
		return HOURS_IN_VIEWPORT_SECONDS / (SH + mChannelLayoutWidth * 2);
	}

	private Rect calculateProgramsHitArea() {
		// Also in view coordinates: everything right of the logo column and below the time bar.
		mMeasuringRect.top = mTimeBarHeight;
		mMeasuringRect.bottom = getHeight();
		mMeasuringRect.left = mChannelLayoutWidth;
		mMeasuringRect.right = getWidth();
		return mMeasuringRect;
	}

	private Rect calculateResetButtonHitArea() {
		// Unlike the other hit areas this one is in content coordinates, because the button is
		// drawn on the scrolled canvas; callers test it with scrollX and scrollY.
		mMeasuringRect.left = getScrollX() + getWidth() - mResetButtonSize
				- mResetButtonMargin;
		mMeasuringRect.top = getScrollY() + getHeight() - mResetButtonSize
				- mResetButtonMargin;
		mMeasuringRect.right = mMeasuringRect.left + mResetButtonSize;
		mMeasuringRect.bottom = mMeasuringRect.top + mResetButtonSize;
		// Near the start position the button is not drawn (drawResetButton), and it has no area.
		if (Math.abs(getXPositionStart() - getScrollX()) <= (getWidth() / 2) - (mChannelLayoutWidth / 2))
			mMeasuringRect.setEmpty();
		return mMeasuringRect;
	}

	private long calculatedBaseLine() {
		// Content x 0 stands for six hours before now, so that much history can be scrolled back
		// to.
		return calendar.getCurrentSeconds() - DAYS_BACK_SECONDS;
	}

	/**
	 * left follows getScrollX(), so the logo column stays pinned while events scroll under it
	 * horizontally; top follows the row position, so logos scroll vertically with their rows.
	 */
	private void drawChannelItem(final Canvas canvas, final int position, final int user_channel_id, final Rect drawingRect) {
		drawingRect.left = getScrollX();
		drawingRect.top = getTopFrom(position);
		drawingRect.right = drawingRect.left + mChannelLayoutWidth;
		drawingRect.bottom = drawingRect.top + mChannelLayoutHeight;
		// The logo is drawn by the pre-measured ImageView at cell size.
		int min_d = Math.min(mChannelLayoutHeight, mChannelLayoutWidth);
		mPaint.setColor(mChannelItemBackground);
		canvas.drawRect(drawingRect, mPaint);
		// getDrawingPressedRect shrinks its argument in place, so it gets a copy and drawingRect
		// keeps the full cell for the overlay drawn later.
		if (pressed_channel_id == user_channel_id) {
			mPaint.setColor(mEventLayoutBackgroundPressed);
			Rect dr = new Rect();
			dr.left = drawingRect.left;
			dr.top = drawingRect.top;
			dr.right = drawingRect.right;
			dr.bottom = drawingRect.bottom;
			canvas.drawRect(getDrawingPressedRect(dr), mPaint);
		}
		Bitmap logo = selectedChannel.getChannelLogoFromID(user_channel_id);
		int channel_num = selectedChannel.getChannelNumFromID(user_channel_id);
		// When the channel has a number, a dark badge with the number is drawn into a copy of the
		// logo at (1, 1). Badge text size is a quarter of the logo height minus 2: a 120 px logo
		// gives 28 px text on a 30 px tall badge whose width is the digit count times the width of
		// a sample string.
		if (channel_num > -1 && logo != null) {
			String num_label = String.valueOf(channel_num);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setTypeface(Typeface.create("arial", Typeface.BOLD));
			float text_size = (logo.getHeight() / 4) - 2;
			int text_width;
			mPaint.setTextSize(text_size);
			text_width = (int) mPaint.measureText(num_label.length() > 1 ? "x." : " W ");
			Bitmap img_num = Bitmap.createBitmap(num_label.length() * text_width,
					logo.getHeight() / 4, Bitmap.Config.ARGB_4444);
			Canvas can_num = new Canvas(img_num);
			can_num.drawARGB(170, 0, 0, 0);
			mPaint.setARGB(255, 255, 255, 255);
			text_width = (int) mPaint.measureText(num_label);
			can_num.drawText(num_label, (img_num.getWidth() / 2) - text_width / 2,
					(img_num.getHeight() / 2) + text_size / 4 + 1, mPaint);
			// Logo and badge are composited into a new bitmap, so the cached logo from
			// SelectedChannel is left unchanged.
			Bitmap tmp = Bitmap.createBitmap(logo.getWidth(), logo.getHeight(),
					Bitmap.Config.RGB_565);
			Canvas can = new Canvas(tmp);
			can.drawBitmap(logo, 0, 0, null);
			can.drawBitmap(img_num, 1, 1, null);
			img_num.recycle();
			view.setImageBitmap(tmp);
		} else {
			view.setImageBitmap(logo);
		}
		// The ImageView was laid out at (0, 0), so the canvas is moved to the cell before drawing
		// it and restored afterwards.
		canvas.save();
		canvas.translate(drawingRect.left, drawingRect.top);
		view.draw(canvas);
		canvas.restore();
		// A translucent black layer over the logo completes the pressed look.
		if (pressed_channel_id == user_channel_id) {
			mPaint.setColor(0x50000000);
			canvas.drawRect(drawingRect, mPaint);
		}
	}

	/**
	 * Draw channel logos
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawChannelListItems(final Canvas canvas, final Rect drawingRect) {
		mMeasuringRect.left = getScrollX();
		mMeasuringRect.top = getScrollY();
		mMeasuringRect.right = mChannelLayoutWidth;
		mMeasuringRect.bottom = mMeasuringRect.top + getHeight();
		// Draws rows from first up to but not including last, the range computed from the vertical
		// scroll.
		int firstPos = getFirstVisibleChannelPosition();
		int lastPos = getLastVisibleChannelPosition();
		for (int pos = firstPos; pos < lastPos; pos++) {
			int user_channel_id = channel_ids[pos];
			drawChannelItem(canvas, pos, user_channel_id, drawingRect);
		}
	}

	/**
	 * Draw single program event using layout for event
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param channelPosition
	 *            Position of event under which channel is
	 * @param component
	 *            Object with datas for drawing representation
	 * @param drawingRect
	 *            Rect Rect space has been drawn
	 */
	private void drawEvent(final Canvas canvas, final int channelPosition, final DComponent component, final Rect drawingRect) {
		// Fills drawingRect with the event's content-coordinate bounds from its start and stop
		// times and its row.
		setEventDrawingRectangle(channelPosition, component.getStart(),
				component.getStop(), drawingRect);
		final boolean current = isCurrent(component.getStart(),
				component.getStop());
		// With a filter set, programs of any other category are drawn with lower alpha on the
		// tint, time, text and arrow.
		final boolean shadowing = (programm_filter_id > 0 && component
				.getCategory() != programm_filter_id);
		final boolean pressed = (pressed_program[0] == channelPosition && pressed_program[1] == component
				.getID());
		mPaint.setColor(mEventLayoutBackground);
		mPaint.setAlpha(255);
		canvas.drawRect(drawingRect, mPaint);
		// Favourite programs get a red tint over the background; its alpha depends on the theme
		// and drops further when shadowed.
		if (component.getFav() > 0) {
			mPaint.setColor(0xffee6060);
			mPaint.setAlpha(TvTheme.CurrentTheme == 0 ? 80 : 50);
			if (shadowing)
				mPaint.setAlpha(30);
			canvas.drawRect(drawingRect, mPaint);
		}
		// 1 dp inset on each side so adjacent boxes do not merge visually.
		float pg = (DjazCommon.dpToPx(1 * component_scale, context));
		int left = (int) (drawingRect.left + pg);
		int right = (int) (drawingRect.right - pg);
		int top = (int) (drawingRect.top + pg);
		int bottom = (int) (drawingRect.bottom - pg);
		// Limits the clip horizontally to the visible part of the view, so the current-program
		// fill and the text of a long event stay within the screen.
		int min_left = Math.max(left, getScrollX());
		int min_right = Math.min(right, getScrollX() + getWidth());
		canvas.save();
		canvas.clipRect(min_left, top, min_right, bottom);
		// The program on air now is filled with the divider color.
		if (current) {
			tPaint.setAlpha(255);
			if (shadowing)
				tPaint.setAlpha(TvTheme.CurrentTheme == 0 ? 160 : 10);
			canvas.drawRect(min_left, top, min_right, bottom, tPaint);
		}
		String title = component.getTitle();
		// Room for a category icon is kept only for programs with a category above 0.
		int icon_w = component.getCategory() > 0 ? catIconSize : 0;
		left = left + mEventLayoutPadding;
		int width = (drawingRect.width() - mEventLayoutPadding * 2);
		top = top + mEventLayoutPadding;
		int height = (drawingRect.height() - mEventLayoutPadding * 2);
		int w = width - (icon_w);
		// Boxes with no room for text after padding and icon get only background and fill.
		if (w > 0) {
			// The wrap width at the first draw is kept with the lines; if the title takes more
			// than two lines next to the icon it is rewrapped at the full width, and the icon is
			// then left out because lineCount exceeds 2.
			String[] spl_text = ComponentTextCache.get(component.getID());
			if (spl_text == null) {
				spl_text = DjazStringUtils.wrap(title, mTextPaint, w);
				if (spl_text.length > 2 && icon_w > 0)
					spl_text = DjazStringUtils.wrap(title, mTextPaint,
							(w = width));
				ComponentTextCache.put(component.getID(), spl_text);
			}
			int lineCount = spl_text.length;
			// A second line of one character counts as no second line, so that character is not
			// drawn on its own.
			if (lineCount == 2 && spl_text[1].length() == 1)
				lineCount = 1;
			float left_ancor = (float) left;
			// For an event wider than the view minus three columns, text floats to a quarter of
			// the view width from the left edge of the screen. It is clamped so it never starts
			// left of the box and its first line does not run past the right end: with scrollX
			// 3000, a 1080 px view and a box starting at 2500, the anchor is 3000 + 270 = 3270.
			if (width > getWidth() - mChannelLayoutWidth * 3) {
				float float_x = ((float) getScrollX() + (float) getWidth() / 4);
				float max_x = ((right - mTextPaint.measureText(spl_text[0])) - pg * 3 - icon_w);
				if (float_x > left_ancor)
					left_ancor = float_x;
				if (float_x > max_x)
					left_ancor = max_x;
			}
			// The icon shifts the text right by icon_w, unless the title needed more than two
			// lines.
			boolean catIconFlag = !(lineCount > 2 && icon_w > 0);
			if (catIconFlag)
				left_ancor += (float) icon_w;
			// The start time and icon go on top only when the title takes fewer than three lines;
			// three or more lines fill the box.
			if (lineCount < 3) {
				timePaint.setAlpha(255);
				if (shadowing)
					timePaint.setAlpha(60);
				String time = calendar
						.To_HHmm_Format(component.getStart());
				canvas.drawText(time, left_ancor, top + timeHeight, timePaint);
				if (component.getCategory() > 0 && catIconFlag) {
					// Icons are built once per category at icon_w and reused by every later
					// program of that category.
					Bitmap catIcon = memCatIcon[component.getCategory()];
					if (catIcon == null) {
						catIcon = DjazCommon
								.scaleCenterCrop(
										DjazFile.resToBitmap(
												context,
												DjazCommon
												.getCategoryResource(component
														.getCategory())),
														icon_w, icon_w,
														DjazCommon.getCategoryColor(component
																.getCategory()));
						memCatIcon[component.getCategory()] = catIcon;
					}
					// The anchor was already moved right by icon_w, so the icon sits in the gap to
					// the left of the text.
					int x = (int) (left_ancor) - icon_w
							- mEventLayoutPadding / 2;
					int y = top - mEventLayoutPadding / 2;
					canvas.drawBitmap(catIcon, x, y, mDrawablePaint);
				}
			}
			// With small components a single line is moved down by half the time height so it does
			// not touch the start time.
			float scale = 0;
			if (component_scale < 0.8f)
				scale = (float) timeHeight / 2;
			// Baseline that centers one line vertically; the two- and three-line cases below start
			// higher so the block stays centered, the two-line case also leaving room for the time
			// above.
			float y = top + (height / 2.0f + text_height / 2 - text_bottom)
					+ scale;
			if (lineCount == 2)
				y = top + (height / 2.0f - text_height * 2.0f / 2)
						+ (text_height) / 4 + timeHeight;
			else
				if (lineCount == 3)
					y = top + (height / 2.0f - text_height * 3.0f / 2)
					+ text_height * 2 / 4;
			mTextPaint.setAlpha(255);
			if (shadowing)
				mTextPaint.setAlpha(60);
			float x = left_ancor + pg;
			for (int i = 0; i < lineCount; i++) {
				canvas.drawText(spl_text[i], x, y, mTextPaint);
				// Lines are spaced 1.25 text heights apart.
				y = y + text_height + (text_height) / 4;
			}
			// Programs with a description get a filled right triangle with 12 dp legs in their
			// bottom-left corner.
			if (component.getAnons()) {
				mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
				mPaint.setColor(TvTheme.DESCRIPTION_AROW_COLOR);
				mPaint.setAlpha(255);
				if (shadowing)
					mPaint.setAlpha(60);
				mPaint.setStrokeWidth(0);
				float t = DjazCommon.dpToPx(12, context);
				path.reset();
				path.moveTo(0, -t);
				path.lineTo(0, 0);
				path.lineTo(t, 0);
				path.close();
				path.offset(left_ancor - icon_w - mEventLayoutPadding,
						(mEventLayoutPadding) + top + height);
				canvas.drawPath(path, mPaint);
			}
		}
		// Matches the save before clipRect, also when no text was drawn.
		canvas.restore();
	}

	/**
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawEvents(final Canvas canvas, final Rect drawingRect) {
		// For each visible row this loads the row's programs (cache or database), grows
		// MAX_FORWARD_SECONDS from every program examined, and draws those overlapping the time
		// boundaries.
		final int firstPos = getFirstVisibleChannelPosition();
		final int lastPos = getLastVisibleChannelPosition();
		for (int pos = firstPos; pos < lastPos; pos++) {
			DComponent component;
			int user_channel_id = channel_ids[pos];
			int current_ch_timeshift = selectedChannel.getChannelShiftFromID(user_channel_id);
			DComponent components[] = getProgramms(user_channel_id,
					current_ch_timeshift);
			// Programs are ordered by stop time, so after the first visible program the first
			// invisible one is taken as the end of the visible run and the rest of the row is
			// skipped.
			boolean foundFirst = false;
			for (int i = 0, len = components.length; i < len; i++) {
				component = components[i];

				MAX_FORWARD_SECONDS = Math.max(MAX_FORWARD_SECONDS,
						(int) (component.getStop() - calendar
								.getCurrentSeconds()));

				if (isEventVisible(component.getStart(), component.getStop())) {
					drawEvent(canvas, pos, component, drawingRect);
					foundFirst = true;
				} else if (foundFirst) {
					programFound = true;
					break;
				}
			}
			// MAX_FORWARD_SECONDS may have grown, so the forward scroll limit is recomputed after
			// each row.
			calculateMaxHorizontalScroll();
		}
		// If no row has produced a visible program followed by an invisible one, the listener is
		// told and onDraw stops drawing overlays; setEPGClickListener must have been called before
		// a draw reaches this branch.
		if (!programFound) {
			mClickListener.notProgramsPresent();
			no_programs_present = true;
			invalidate();
		}
	}

	/**
	 * Draw reset button in the bottom right screen corner
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawResetButton(final Canvas canvas, final Rect drawingRect) {

		// Same threshold as the refresh handler: the button is drawn only when the view is more
		// than half a width (minus half a column) away from the start position.
		long threshold = (getWidth() / 2) - (mChannelLayoutWidth / 2);
		if (Math.abs(getXPositionStart() - getScrollX()) > threshold) {
			Rect rect = calculateResetButtonHitArea();
			// The circle fills the hit-area square; the icon is drawn in its centre at half the
			// button size, inset by a quarter on each side.
			canvas.drawCircle(rect.right - mResetButtonSize / 2, rect.bottom
					- mResetButtonSize / 2, (float) (mResetButtonSize / 2.0),
					mButtonPaint);
			Rect drawingBRect = new Rect();
			drawingBRect.top = rect.top + mResetButtonSize / 4;
			drawingBRect.left = rect.left + mResetButtonSize / 4;
			drawingBRect.right = drawingBRect.left + mResetButtonSize / 2;
			drawingBRect.bottom = drawingBRect.top + mResetButtonSize / 2;
			canvas.drawBitmap(mResetButtonIcon, null, drawingBRect,
					mDrawablePaint);
			// Darkens the button while a touch on it is down.
			if (set_press_button) {
				mPaint.setColor(0x50000000);
				canvas.drawCircle(rect.right - mResetButtonSize / 2, rect.bottom
						- mResetButtonSize / 2, (float) (mResetButtonSize / 2.0),
						mPaint);
			}
		}
	}

	/**
	 * Draw red vertical line for indicating current time
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawTimeLine(final Canvas canvas, final Rect drawingRect) {
		// Full-height line drawn before the logo column and the time bar, so both cover it;
		// drawTimeLine2 then draws the part over the time bar.
		long now = calendar.getCurrentSeconds();
		if (shouldDrawTimeLine(now)) {
			drawingRect.left = getXFrom(now);
			drawingRect.top = getScrollY();
			drawingRect.right = drawingRect.left + mTimeBarLineWidth;
			drawingRect.bottom = drawingRect.top + getHeight();
			mPaint.setColor(mTimeBarLineColor);
			canvas.drawRect(drawingRect, mPaint);
		}
	}

	/**
	 * Short segment of the time line drawn over the time bar so the current time stays marked
	 * there.
	 */
	private void drawTimeLine2(final Canvas canvas, final Rect drawingRect) {
		long now = calendar.getCurrentSeconds();
		if (shouldDrawTimeLine(now)) {
			drawingRect.left = getXFrom(now);
			drawingRect.top = getScrollY();
			drawingRect.right = drawingRect.left + mTimeBarLineWidth;
			drawingRect.bottom = drawingRect.top + mTimeBarHeight
					+ mChannelLayoutMargin / 2 - 1;
			mPaint.setColor(mTimeBarLineColor);
			canvas.drawRect(drawingRect, mPaint);
		}
	}

	/**
	 * Draw upper header with time bar labels
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawTimebar(final Canvas canvas, final Rect drawingRect) {
		// The bar follows both scroll offsets, so it stays at the top of the screen; the clip
		// keeps labels from spilling out of it.
		drawingRect.left = getScrollX();
		drawingRect.top = getScrollY();
		drawingRect.right = drawingRect.left + getWidth();
		drawingRect.bottom = drawingRect.top + mTimeBarHeight;
		mClipRect.left = getScrollX();
		mClipRect.top = getScrollY();
		mClipRect.right = getScrollX() + getWidth();
		mClipRect.bottom = mClipRect.top + mTimeBarHeight;
		canvas.save();
		canvas.clipRect(mClipRect);
		mPaint.setColor(mTimeBarBackground);
		canvas.drawRect(drawingRect, mPaint);
		// Eighteen labels five minutes apart cover 90 minutes from the lower boundary.
		for (int i = 0; i < 18; i++) {
			// Rounds lower + 300 * i to the nearest multiple of 300: a lower boundary of 36170
			// gives (36170 + 150) / 300 = 121, so the first label is at 36300.
			long time = TIME_LABEL_SPACING_SECONDS
					* (((mTimeLowerBoundary + TIME_LABEL_SPACING_SECONDS * i)
							+ TIME_LABEL_SPACING_SECONDS / 2) / TIME_LABEL_SPACING_SECONDS);
			String time_str = calendar.To_HHmm_Format(time);
			String tmp[] = time_str.split(":");
			float corr = 0;
			// Comparing interned strings by identity matches a string-equality test. Minutes other
			// than 00 get a small label, using a short marker for minutes ending in 5 and the
			// minute digits otherwise; full hours keep HH:mm in the larger size, moved up slightly
			// by corr.
			if (tmp[1].intern() != "00") {
				if (tmp[1].endsWith("5"))
					time_str = "\u0131";
				else
					time_str = tmp[1];
				mPaint.setColor(mTimeBarTextColor);
				mPaint.setTextSize(mTimeBarTextSize);
			} else {
				corr = mTimeBarTextSize / 10;
				mPaint.setColor(mTimeBarTextColor2);
				mPaint.setTextSize(mTimeBarTextSize2);
			}
			// Each label starts at the x of its own time, so it scrolls with the events.
			canvas.drawText(
					time_str,
					getXFrom(time),
					drawingRect.top
					+ ((drawingRect.bottom - drawingRect.top) / 2)
					+ ((mPaint.getTextSize() / 2.0f)) - corr,
					mPaint);
		}
		canvas.restore();
		// Called after restore, outside the time-bar clip.
		drawTimebarDayIndicator(canvas, drawingRect);
	}

	/**
	 * Update header with the date of the visible time range
	 * 
	 * @param canvas
	 *            Canvas to draw in
	 * @param drawingRect
	 *            Rect space has been drawn
	 */
	private void drawTimebarDayIndicator(Canvas canvas, Rect drawingRect) {
		// Rewrites the header only when the lower boundary enters a new hour or a filter was just
		// set; setHeader must have been called before the first draw.
		if (buff_time != (int) (mTimeLowerBoundary / 60 / 60)
				|| set_filter) {
			buff_time = (int) (mTimeLowerBoundary / 60 / 60);
			// The boundary is moved back by start_day_hour seconds before being formatted as a
			// date.
			header.setStr1Text(calendar
					.SecondsToDate(mTimeLowerBoundary - start_day_hour));
		}
		set_filter = false;
	}

	/**
	 * Converts a content y to a row index; with a 72 px bar, 6 px margin and 168 px rows, y = 252
	 * gives (180 + 6) / 174 = 1. Results past the last row are clamped to the last row, and -1 is
	 * returned when there are no rows.
	 */
	private int getChannelPosition(int y) {
		y -= mTimeBarHeight;
		int channelPosition = (y + mChannelLayoutMargin)
				/ (mChannelLayoutHeight + mChannelLayoutMargin);
		if (channel_ids.length == 0)
			channelPosition = -1;
		else
			while (channelPosition >= channel_ids.length) {
				channelPosition--;
			}
		return channelPosition;
	}

	/**
	 * Searches only the memory cache, not the database, so it finds nothing for a row whose entry
	 * is missing; with inclusive bounds a time equal to one program's stop and the next one's
	 * start returns the earlier program in stop order.
	 */
	private DComponent getComponent(int channelPosition, long time) {
		DComponent component = null;
		if (channelPosition < channel_ids.length && channel_ids.length >= 1) {
			int user_channel_id = channel_ids[channelPosition];
			DComponent components[] = ComponentMemoryCache.get(user_channel_id);
			if (components != null) {
				for (int i = 0, len = components.length; i < len; i++) {
					component = components[i];
					long start = component.getStart();
					long stop = component.getStop();
					if (start <= time && stop >= time) {
						return component;
					}
				}
			}
			component = null;
		}
		return component;
	}

	/**
	 * Shrinks the given rectangle in place by padding minus margin on every side (2 dp times the
	 * component scale) and returns the same object.
	 */
	private Rect getDrawingPressedRect(Rect drawingRect) {
		drawingRect.left += mChannelLayoutPadding - mChannelLayoutMargin;
		drawingRect.top += mChannelLayoutPadding - mChannelLayoutMargin;
		drawingRect.right -= mChannelLayoutPadding - mChannelLayoutMargin;
		drawingRect.bottom -= mChannelLayoutPadding - mChannelLayoutMargin;
		return drawingRect;
	}

	/**
	 * Every touch goes to the gesture detector; the listener below does all hit testing and
	 * scrolling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Row at the top of the screen; with scrollY 500, 6 px margins and a 72 px bar, (500 - 6 - 72)
	 * / 174 = 2, and negative results are clamped to 0.
	 */
	private int getFirstVisibleChannelPosition() {
		int y = getScrollY();
		int position = (y - mChannelLayoutMargin - mTimeBarHeight)
				/ (mChannelLayoutHeight + mChannelLayoutMargin);
		if (position < 0)
			position = 0;
		return position;
	}

	/**
	 * Exclusive end of the rows to draw, padded by one row height and the bar height so partly
	 * visible rows at the bottom are included and then clamped to the row count.
	 */
	private int getLastVisibleChannelPosition() {
		int y = getScrollY() + mChannelLayoutHeight;
		final int totalChannelCount = channel_ids.length;
		final int screenHeight = getHeight();
		int position = (y + screenHeight + mTimeBarHeight - mChannelLayoutMargin)
				/ (mChannelLayoutHeight + mChannelLayoutMargin);
		if (position > totalChannelCount)
			position = totalChannelCount;
		return position;
	}

	/**
	 * The query uses the parent channel id, but the result is cached under the user channel id
	 * because each user channel adds its own timeshift to start and stop.
	 */
	private DComponent[] getProgramms(int user_channel_id, int timeshift) {
		int channel_id = selectedChannel
				.getParentChannelIDFromUserID(user_channel_id);
		DComponent ret[] = null;
		// Creates the static cache if no instance has done so yet.
		initMemCache();
		if ((ret = ComponentMemoryCache.get(user_channel_id)) == null) {
			long curr_seconds = calendar.getCurrentSeconds();
			// The window is now minus six hours to now plus one day; a program is loaded if it
			// starts in it, ends in it or spans it, and ORDER BY stop is what the early break in
			// drawEvents relies on.
			int startb = (int) (curr_seconds - DAYS_BACK_SECONDS);
			int stopb = (int) (curr_seconds + DAYS_FORWARD_SECONDS);
			Cursor c = db.rawQuery("SELECT id, title, start, stop, category_id, fav, desc FROM programme WHERE channel_id = "
							+ String.valueOf(channel_id)
							+ " AND ((start >= "
							+ (startb)
							+ " AND start <= "
							+ stopb
							+ " ) OR (stop >= "
							+ (startb)
							+ " AND stop <= "
							+ stopb
							+ " ) OR (start <= "
							+ (startb)
							+ " AND stop >= " + (stopb) + " )) ORDER BY stop",
							null);
			int len = c.getCount();
			int id = c.getColumnIndex("id");
			int title = c.getColumnIndex("title");
			int start = c.getColumnIndex("start");
			int stop = c.getColumnIndex("stop");
			int category_id = c.getColumnIndex("category_id");
			int fav = c.getColumnIndex("fav");
			int desc = c.getColumnIndex("desc");
			DComponent components[] = new DComponent[len];
			for (int i = 0; i < len; i++) {
				c.moveToPosition(i);
				// Timeshift is in seconds and added to both ends, so a shifted channel's grid is
				// offset in time.
				long start_time = c.getInt(start) + timeshift;
				long stop_time = c.getInt(stop) + timeshift;
				int program_id = c.getInt(id);
				DComponent component = new DComponent();
				component.setID(program_id);
				component.setTitle(c.getString(title));
				component.setStart(start_time);
				component.setStop(stop_time);
				component.setCategory(c.getInt(category_id));
				component.setFav(c.getLong(fav));
				// The anons flag only records whether a description exists; it selects the
				// triangle marker in drawEvent.
				component.setAnons(c.getString(desc) != null);
				// Stores the parent channel id, which setFav matches to find the cache entries to
				// evict.
				component.setChannelID(channel_id);
				components[i] = component;
			}
			c.close();
			ComponentMemoryCache.put(user_channel_id, components);
			ret = components;
		}
		return ret;
	}

	/**
	 * Inverse of the linear mapping without the logo-column offset: x = 0 is mTimeOffset, and at 3
	 * seconds per pixel x = 1000 is mTimeOffset + 3000; callers subtract the column width
	 * themselves.
	 */
	public long getTimeFrom(int x) {
		return (mSecondsPerPixel * x) + mTimeOffset;
	}

	/**
	 * Rows are stacked below the time bar with a margin above each: row 2 with 168 px rows, 6 px
	 * margin and a 72 px bar starts at 348 + 6 + 72 = 426.
	 */
	private int getTopFrom(int position) {
		return (mChannelLayoutHeight + mChannelLayoutMargin) * position
				+ mChannelLayoutMargin + mTimeBarHeight;
	}

	/**
	 * Content x of a time, shifted right by the logo column and two margins: at 3 seconds per
	 * pixel, mTimeOffset + 3000 lands at 1000 + 6 + 168 + 6 = 1180.
	 */
	private int getXFrom(long time) {
		return (int) ((time - mTimeOffset) / mSecondsPerPixel)
				+ mChannelLayoutMargin + mChannelLayoutWidth
				+ mChannelLayoutMargin;
	}

	/**
	 * The start position puts now minus forty minutes (3600 * 2 / 3 = 2400 s) at the left of the
	 * grid: (21600 - 2400) / 3 + 180 = 6580 px at 3 seconds per pixel.
	 */
	private int getXPositionStart() {
		return getXFrom(calendar.getCurrentSeconds() - I_HOURS * 2 / 3);
	}

	/**
	 * The sizeOf override estimates each program as its title bytes plus 300.
	 */
	private void initMemCache() {
		if (ComponentMemoryCache == null) {
			ComponentMemoryCache = new LruCache<Integer, DComponent[]>(cacheSize) {
				@Override
				protected int sizeOf(Integer key, DComponent[] components) {
					int ret = 0;
					for (int i = 0; i < components.length; i++) {
						DComponent comp = components[i];
						String title = comp.getTitle();
						if (title != null)
							ret += title.getBytes().length;
						ret += 100 * 3;
					}
					return ret;
				}
			};
		}
	}

	/**
	 * Inclusive at both ends, so at a boundary second both adjacent programs count as current.
	 */
	private boolean isCurrent(long start, long stop) {
		long now = calendar.getCurrentSeconds();
		return now >= start && now <= stop;
	}

	/**
	 * Visible when the start is inside the boundaries, the end is inside them, or the program
	 * covers the whole range.
	 */
	private boolean isEventVisible(long start, long end) {
		return (start >= mTimeLowerBoundary && start <= mTimeUpperBoundary)
				|| (end >= mTimeLowerBoundary && end <= mTimeUpperBoundary)
				|| (start <= mTimeLowerBoundary && end >= mTimeUpperBoundary);
	}

	/**
	 * Empty because the only child, RippleView, is positioned directly in onShowPress.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	/**
	 * The boundaries reach a sixth of the view width beyond each edge, so programs just off screen
	 * are drawn before they scroll into view. The order of the draws sets the stacking: events,
	 * time line, logo column, time bar, time-bar line segment, reset button.
	 */
	protected void onDraw(Canvas canvas) {
		mTimeLowerBoundary = getTimeFrom((getScrollX() - (getWidth() / 6)));
		mTimeUpperBoundary = getTimeFrom(getScrollX() + getWidth()
				+ (getWidth() / 6));
		Rect drawingRect = mDrawingRect;
		drawingRect.left = getScrollX();
		drawingRect.top = getScrollY();
		drawingRect.right = drawingRect.left + getWidth();
		drawingRect.bottom = drawingRect.top + getHeight();
		drawEvents(canvas, drawingRect);
		if (!no_programs_present) {
			drawTimeLine(canvas, drawingRect);
			drawChannelListItems(canvas, drawingRect);
			drawTimebar(canvas, drawingRect);
			drawTimeLine2(canvas, drawingRect);
			drawResetButton(canvas, drawingRect);
			// scrollTo invalidates the view when the offset changes, so each frame during a fling
			// or animated scroll schedules the next one until the scroller finishes.
			if (!not_scroll) {
				if (mScroller.computeScrollOffset()) {
					scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				}
			}
			not_scroll = false;
			super.onDraw(canvas);
		}
	}

	/**
	 * Once the real size is known, jumps straight to the start position (duration 0), unless a
	 * position was just set by setPosition or the refresh handler.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (!not_scroll)
			recalculateAndRedraw(false);
	}

	/**
	 * Recalculate scroll limits and redraw
	 */
	public void recalculateAndRedraw() {
		// Keeps the current scroll position; only the limits are refreshed.
		calculateMaxVerticalScroll();
		calculateMaxHorizontalScroll();
		redraw();
	}

	/**
	 * Recalculate boundaries and scroll back to the current time
	 */
	public void recalculateAndRedraw(boolean withAnimation) {
		resetBoundaries();
		calculateMaxVerticalScroll();
		calculateMaxHorizontalScroll();
		mScroller.startScroll(getScrollX(), getScrollY(), (getXPositionStart() - getScrollX()), 0, withAnimation ? 600 : 0);
		redraw();
	}

	/**
	 * Reset time boundaries and time to pixel ratio
	 */
	private void resetBoundaries() {
		mSecondsPerPixel = calculateSecondsPerPixel();
		mTimeOffset = calculatedBaseLine();
		mTimeLowerBoundary = getTimeFrom(0);
		mTimeUpperBoundary = getTimeFrom(getWidth());
	}

	/**
	 * Clear pressed state of the reset button, program and channel
	 */
	private void resetPress() {
		set_press_button = false;
		boolean hadTapMessage = mHandler.hasMessages(SHOW_PRESS);
		if (hadTapMessage)
			mHandler.removeMessages(SHOW_PRESS);
		else
			mHandler.sendEmptyMessageDelayed(RESET_PRESS, 0);
		hadTapMessage = mHandler.hasMessages(SHOW_CHANNEL_PRESS);
		if (hadTapMessage)
			mHandler.removeMessages(SHOW_CHANNEL_PRESS);
		else
			mHandler.sendEmptyMessageDelayed(RESET_CHANNEL_PRESS, 0);
	}

	/**
	 * requestLayout as well as invalidate.
	 */
	public void redraw() {
		invalidate();
		requestLayout();
	}

	/**
	 * Evicts the cached programs of every row fed by the favourite's channel, so the next draw
	 * reloads them with their current fav values.
	 */
	public void setFav(DComponent component) {
		// The cache is keyed by user channel id, the component holds the parent channel id.
		for (int user_channel_id : channel_ids)
			if (selectedChannel.getParentChannelIDFromUserID(user_channel_id) == component.getChannelID())
				ComponentMemoryCache.remove(user_channel_id);
		redraw();
	}

	/**
	 * Fill drawingRect with the bounds of an event
	 */
	private void setEventDrawingRectangle(int channelPosition, long start,
			long end, Rect drawingRect) {
		// The right edge is pulled in by one margin, leaving a gap between back-to-back programs;
		// a program from mTimeOffset to mTimeOffset + 1800 at 3 seconds per pixel spans x = 180 to
		// 774.
		drawingRect.left = getXFrom(start);
		drawingRect.top = getTopFrom(channelPosition);
		drawingRect.right = (getXFrom(end) - mChannelLayoutMargin);
		drawingRect.bottom = drawingRect.top + mChannelLayoutHeight;
	}

	/**
	 * Set listener for clicking on program or reset button called bu View
	 * 
	 * @param epgClickListener
	 *            Listener object implemented EPGClickListener interface
	 */
	public void setEPGClickListener(EPGClickListener epgClickListener) {
		mClickListener = epgClickListener;
	}

	/**
	 * not_scroll is set only when the filter changes, so the next draw does not continue a running
	 * scroll; the pressed program is cleared and set_filter forces a header update.
	 */
	public void setFilter(int val) {
		if(programm_filter_id != val)
			not_scroll = true;
		programm_filter_id = val;
		set_filter = true;
		pressed_program[0] = -1;
		pressed_program[1] = -1;
	}

	public void setHeader(DHeaderBase object_header) {
		this.header = object_header;
	}

	/**
	 * Half-open: a time equal to the upper boundary is not drawn.
	 */
	private boolean shouldDrawTimeLine(long now) {
		return now >= mTimeLowerBoundary && now < mTimeUpperBoundary;
	}

	/**
	 * Callbacks run on the thread whose looper the handlers use; notProgramsPresent can be called
	 * on any draw in which no visible program is found.
	 */
	public interface EPGClickListener {
		void notProgramsPresent();

		void onChannelClicked(int channelId);

		void onProgramClicked(DComponent component);

		void onProgramLongClicked(DComponent component);

		void onResetButtonClicked();
	}

	/**
	 * Runs on the looper of the thread that built the view. The delays between RESET_*_AND_CLICK
	 * and the click give one frame without the highlight before the listener acts.
	 */
	private class GestureHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PRESS:
				pressed_program[0] = chPos;
				pressed_program[1] = prId;
				redraw();
				break;
			case SHOW_CHANNEL_PRESS:
				pressed_channel_id = chId;
				redraw();
				break;
			case RESET_PRESS:
				pressed_program[0] = -1;
				pressed_program[1] = -1;
				redraw();
				break;
			case RESET_CHANNEL_PRESS:
				pressed_channel_id = -1;
				redraw();
				break;
			case RESET_PRESS_AND_CLICK:
				pressed_program[0] = -1;
				pressed_program[1] = -1;
				redraw();
				mHandler.sendEmptyMessageDelayed(CLICK, 80);
				break;
			case RESET_CHANNEL_PRESS_AND_CLICK:
				pressed_channel_id = -1;
				redraw();
				mHandler.sendEmptyMessageDelayed(CHANNEL_CLICK, 80);
				break;
			case RESET_BUTTON_CLICK:
				set_press_button = false;
				DjazEPGScreen.this.redraw();
				break;
			case CHANNEL_CLICK:
				mClickListener.onChannelClicked(buff_channel_id);
				break;
			case CLICK:
				mClickListener.onProgramClicked(buff_component);
				break;

			}
		}
	}

	/**
	 * Touches are resolved in a fixed order: reset button first, then logo column, then program
	 * area; calculateProgramsHitArea starts right of the column, so a touch matches at most one
	 * area.
	 */
	private class OnGestureListener extends
	GestureDetector.SimpleOnGestureListener {
		@Override
		public void onLongPress(MotionEvent e) {
			// Clears any pending or shown highlight before acting, and vibrates for 20 ms as
			// feedback.
			resetPress();
			vibrator.vibrate(20);
			int x = (int) e.getX();
			int y = (int) e.getY();
			int scrollX = getScrollX() + x;
			int scrollY = getScrollY() + y;
			int channelPosition = getChannelPosition(scrollY);
			if (channelPosition != -1 && mClickListener != null) {
				// Long presses on the reset button or a logo do nothing; only a program triggers
				// onProgramLongClicked.
				if (calculateResetButtonHitArea().contains(scrollX, scrollY))
					;
				else {
					if (calculateChannelsHitArea().contains(x, y))
						;
					else {
						if (calculateProgramsHitArea().contains(x, y)) {
							// Converts the content x, minus the logo column width, to a time and
							// looks up the program at that time in the touched row.
							long time = getTimeFrom(scrollX
									- calculateProgramsHitArea().left);
							DComponent component = getComponent(channelPosition, time);
							if (component != null)
							{
								RippleView.setPressed(false);
								mClickListener.onProgramLongClicked(component);
							}
						}
					}
				}
			}
		}

		@Override
		public void onShowPress(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			int scrollX = getScrollX() + x;
			int scrollY = getScrollY() + y;
			int channelPosition = getChannelPosition(scrollY);
			{
				// Shown by the gesture detector after a short hold without movement; lays
				// RippleView over the touched program's box and presses it to start the ripple.
				if (calculateProgramsHitArea().contains(x, y)) {
					long time = getTimeFrom(scrollX
							- calculateProgramsHitArea().left);
					DComponent component = getComponent(channelPosition, time);
					if (component == null)
						return;
					RippleView.setVisibility(View.VISIBLE);
					Rect drawingRect = mDrawingRect;
					setEventDrawingRectangle(channelPosition, component.getStart(), component.getStop(), drawingRect);
					int rect_x = 0;
					int rect_w = drawingRect.width();
					// For boxes wider than the view, the ripple bounds are narrowed to a window
					// around the touch, widened to at least the view width, so the ripple stays
					// near the finger.
					if(drawingRect.width() > getWidth()){
						rect_x = scrollX - drawingRect.left - drawingRect.width() / 2;
						if(rect_x < mChannelLayoutWidth * 2) rect_x = 0;
						rect_w = scrollX - drawingRect.left + drawingRect.width() / 2;
						if(rect_w < getWidth() + mChannelLayoutWidth) rect_w =  getWidth();
					}
					if (ripple_drawable != null) {
						ripple_drawable.setHotspotBounds(rect_x, 0, rect_w, drawingRect.height());
						// Hotspot and bounds are relative to RippleView, whose origin is the box's
						// top-left corner.
						ripple_drawable.setHotspot(scrollX - drawingRect.left, scrollY - drawingRect.top);
					}
					RippleView.layout(drawingRect.left, drawingRect.top, drawingRect.right, drawingRect.bottom);
					RippleView.setPressed(true);
				}
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {							
			// A touch during a fling or animated scroll only stops it and is not treated as a
			// press.
			if (!mScroller.isFinished())
				mScroller.forceFinished(true);
			else {
				int x = (int) e.getX();
				int y = (int) e.getY();
				int scrollX = getScrollX() + x;
				int scrollY = getScrollY() + y;
				int channelPosition = getChannelPosition(scrollY);
				if (channelPosition != -1 && mClickListener != null) {
					// The reset button shows its pressed state at once; channels and programs get
					// theirs after 80 ms and 110 ms, so a scroll starting within that time cancels
					// the highlight through resetPress.
					if (calculateResetButtonHitArea().contains(scrollX, scrollY)) {
						set_press_button = true;
						DjazEPGScreen.this.redraw();
					} else {
						if (calculateChannelsHitArea().contains(x, y)) {
							boolean hadTapMessage = mHandler.hasMessages(SHOW_CHANNEL_PRESS);
							if (hadTapMessage)
								mHandler.removeMessages(SHOW_CHANNEL_PRESS);
							chId = channel_ids[channelPosition];
							mHandler.sendEmptyMessageDelayed(SHOW_CHANNEL_PRESS, 80);
						} else {
							if (calculateProgramsHitArea().contains(x, y)) {
								long time = getTimeFrom(scrollX
										- calculateProgramsHitArea().left);
								DComponent component = getComponent(channelPosition, time);
								if (component != null) {
									boolean hadTapMessage = mHandler.hasMessages(SHOW_PRESS);
									if (hadTapMessage)
										mHandler.removeMessages(SHOW_PRESS);
									chPos = channelPosition;
									prId = component.getID();
									mHandler.sendEmptyMessageDelayed(SHOW_PRESS,110);

								}
							}
						}
					}
				}
			}
			// Returning true claims the down event so the gesture detector keeps receiving the
			// rest of the gesture.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX,
				float vY) {
			RippleView.setVisibility(View.INVISIBLE);
			RippleView.setPressed(false);
			// Keeps only the faster axis, so a fling scrolls either through time or through
			// channels, never both.
			int xSpeed = (int) ((vX > 0) ? vX : -vX);
			int ySpeed = (int) ((vY > 0) ? vY : -vY);
			if (xSpeed > ySpeed)
				vY = 0;
			else
				vX = 0;
			// Velocities are negated because content scrolls opposite to the finger; limits are 0
			// to the current maximum scroll on each axis. redraw starts the onDraw cycle that
			// applies the scroller.
			mScroller.fling(getScrollX(), getScrollY(), -(int) vX,
					-(int) vY, 0, mMaxHorizontalScroll, 0,
					mMaxVerticalScroll);
			DjazEPGScreen.this.redraw();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			resetPress();
			RippleView.setVisibility(View.INVISIBLE);
			RippleView.setPressed(false);
			int dx = (int) distanceX;
			int dy = (int) distanceY;
			int x = getScrollX();
			int y = getScrollY();
			// Clamps the drag so the scroll stays between 0 and the maximum on each axis; at
			// scrollX 100 a drag of -150 becomes -100.
			if (x + dx < 0)
				dx = 0 - x;
			if (y + dy < 0)
				dy = 0 - y;
			if (x + dx > mMaxHorizontalScroll)
				dx = mMaxHorizontalScroll - x;
			if (y + dy > mMaxVerticalScroll)
				dy = mMaxVerticalScroll - y;
			scrollBy(dx, dy);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			int scrollX = getScrollX() + x;
			int scrollY = getScrollY() + y;
			int channelPosition = getChannelPosition(scrollY);
			if (channelPosition != -1 && mClickListener != null) {
				// The reset button's press is cleared 10 ms later while the listener is called at
				// once.
				if (calculateResetButtonHitArea().contains(scrollX, scrollY)) {
					mHandler.sendEmptyMessageDelayed(RESET_BUTTON_CLICK, 10);
					mClickListener.onResetButtonClicked();
				} else {
					if (calculateChannelsHitArea().contains(x, y)) {
						// The channel is saved now and the click follows after 10 ms to clear the
						// highlight plus 80 ms more, through RESET_CHANNEL_PRESS_AND_CLICK.
						buff_channel_id = channel_ids[channelPosition];
						mHandler.sendEmptyMessageDelayed(RESET_CHANNEL_PRESS_AND_CLICK, 10);
					} else {
						if (calculateProgramsHitArea().contains(x, y)) {
							long time = getTimeFrom(scrollX
									- calculateProgramsHitArea().left);
							DComponent component = getComponent(channelPosition, time);
							if (component != null)
							{
								// Saved for the CLICK message that RESET_PRESS_AND_CLICK posts 80
								// ms after clearing the highlight.
								buff_component = component;
								RippleView.setPressed(false);
								mHandler.sendEmptyMessageDelayed(RESET_PRESS_AND_CLICK, 10);
							}
						}
					}
				}
			}
			return true;
		}
	}
}
