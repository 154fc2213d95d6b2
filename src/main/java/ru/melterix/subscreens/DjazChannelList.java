/*
 * Lays out the user's selected channels as a GridView whose item size comes from screen density
 * and view_type: 68 dp square tiles when true, 172 dp wide lines when false. The constructor picks
 * a column count and gaps to fit a block TVControl.SH wide and one item shorter than the display.
 * A touch listener delays the pressed highlight by 180 ms and drops it when the finger strays, and
 * the selector comes from the current theme. Static helpers draw a rounded button drawable and
 * grey out a channel bitmap, and setCurrentCh marks and scrolls to the playing channel.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.TVControl;
import ru.melterix.tv.calendars.DjazCalendar;

public class DjazChannelList extends LinearLayout {
	
	private float scale = 0;
	public static int elemWidth;
	public static int elemHeight;
	private int BLOK_WIDTH;
	private int BLOK_HEIGHT;
	private GridView gridview;
	private DjazChannelListAdapter adapter;
	private SelectedChannel selectedChannel;
	/**
	 * Time captured when a list is built; toGrayScale keeps colour only for channels loaded after
	 * it.
	 */
	private static long CurrSeconds;
	private static Drawable SelectDrawable;
	/**
	 * Touch-down point against which ACTION_MOVE measures drift.
	 */
	private int posx, posy;
	private  int minPaddingH, minPaddingW;

	public DjazChannelList(Context context, AdapterView.OnItemClickListener listener, int display_height, boolean view_type) {
		super(context);
		
		setFocusable(false);
		setClickable(false);
		CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();
		selectedChannel = SelectedChannel.getInstance(context); 
		SelectDrawable = null;
		
		scale = context.getResources().getDisplayMetrics().density;
		
		elemWidth = (int)((view_type? 68 : 172)*scale);
		elemHeight = (int)((68)*scale);
		
		// Gap is 2% of item height for tiles and 5% for lines, e.g. height 102 gives 2 or 5 px.
		minPaddingW = minPaddingH = (int)(elemHeight*(view_type? 0.02f : 0.05f));
		BLOK_WIDTH = TVControl.SH;
		BLOK_HEIGHT = (display_height - elemHeight);
		
		// The division is on ints, so counts round down: block 1080 wide, tile 102, gap 2 gives
		// 1078/104 = 10 columns.
		int maxCol = (int) Math.ceil((BLOK_WIDTH - minPaddingW) / (elemWidth + minPaddingW));
		int maxRow = (int) Math.ceil((BLOK_HEIGHT - minPaddingH) / (elemHeight + minPaddingH));
		// Rows the channels need at the widest layout, e.g. 25 channels over 10 columns need 3.
		int fullRow = (int) Math.ceil((float) (SelectedChannel.getInstance(context)).size() / (float) maxCol);
		int col = maxCol;
		
		// When the channels fill every row that fits, the widest grid is kept and scrolls; a
		// single column stretches lines to the block minus a gap each side.
		if(maxRow <= fullRow) {
			if(maxCol == 1) {
				elemWidth = BLOK_WIDTH - minPaddingW*2;
			}
		} else {
			// pick the column count whose grid aspect ratio is closest to the block's
			float minDiffRatio = 1000;
			float diffRatio; 
			int calcW, calcH, calcCol, calcRow;
			float Ratio = (float) BLOK_WIDTH/(float) BLOK_HEIGHT;

			// For a 1080x600 block (ratio 1.8) and 12 tiles of 102 with gap 2, five columns give
			// 518x310, ratio 1.67, nearer than four (1.34) or six (3.02), so col becomes 5; if no
			// count fits, col stays maxCol.
			for(calcCol = maxCol; calcCol > 0; calcCol--) {
				calcW = elemWidth*calcCol + (calcCol-1)*minPaddingW; // ширина считалось
				calcRow = (int) Math.ceil((float)SelectedChannel.getInstance(context).size() / (float)calcCol);
				calcH = elemHeight*calcRow + (calcRow-1)*minPaddingH; // высота считалась
				diffRatio = Math.abs((float)calcW / (float)calcH  - Ratio);

				if((diffRatio < minDiffRatio) && (BLOK_WIDTH >= calcW + minPaddingW*2) && (BLOK_HEIGHT >= calcH + minPaddingH*2) ) {
					minDiffRatio = diffRatio;
					col = calcCol;
				}
			}
		}
		int maxPadding = elemWidth/2;
		// Spreads leftover width over col+1 gaps, capped at half an item: (1080-510)/6 = 95,
		// capped to 51.
		minPaddingW = (BLOK_WIDTH - elemWidth*col)/(col+1);
		if(minPaddingW > maxPadding) minPaddingW = maxPadding;
		
		
		this.setGravity(Gravity.CENTER);
		this.setOrientation(LinearLayout.VERTICAL);
		
		gridview = new GridView(context);
		gridview.setColumnWidth(elemWidth);
		gridview.setNumColumns(col);
		gridview.setStretchMode(GridView.NO_STRETCH);
		adapter = new DjazChannelListAdapter(context, view_type);
		
		// The message's what is the grid position; the item is highlighted only if it is still on
		// screen.
		final Handler handler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	        	View v = GetViewByPosition(msg.what, gridview);
	        	if(v != null) v.setSelected(true);
	        }
	    };
	    
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent me) {
				int action = me.getAction();
				float currentXPosition = me.getX();
				float currentYPosition = me.getY();
				int position = gridview.pointToPosition((int)currentXPosition,(int)currentYPosition);
				// A press on an item clears any highlight, records the point and schedules the
				// highlight 180 ms later, so a quick scroll never shows it.
				if( (  action == MotionEvent.ACTION_DOWN ) && position > -1) {
					gridview.dispatchSetSelected(false);
					posx = (int) currentXPosition;
					posy = (int) currentYPosition;
					handler.sendEmptyMessageDelayed(position, 180);
				} else if( action == MotionEvent.ACTION_MOVE && position > -1 ) {
					// Moving more than 30 px from the touch-down point (posx, posy) cancels a pending
					// highlight, or clears one already shown.
					if( (posx + 30 < currentXPosition ||  
						 posy + 30 < currentYPosition ||
						 posx - 30 > currentXPosition ||  
						 posy - 30 > currentYPosition) ) 
							{
							if(handler.hasMessages(position)) handler.removeMessages(position);
							else gridview.dispatchSetSelected(false);
							}
					}
				// Returning false leaves scrolling and item clicks to the GridView.
				return false;
			}
		});
		
		// The borderless ripple is used only for tiles on API 23 and later.
		boolean selectableItemBackgroundBorderless = (view_type && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)? true : false;
		int[] attrs = new int[]{selectableItemBackgroundBorderless ? 
				android.R.attr.selectableItemBackgroundBorderless : 
				android.R.attr.selectableItemBackground};
		TypedArray typedArray = new ContextThemeWrapper(context, TvTheme.CURRENT_R_THEME).obtainStyledAttributes(attrs);
		Drawable drawable = typedArray.getDrawable(0);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			RippleDrawable mRipple = null;
			if (drawable instanceof RippleDrawable) {
				mRipple = (RippleDrawable) drawable;
			}
			// Tiles get a round ripple of radius (elemWidth-16)/2, e.g. 43 px for a 102 px tile.
			if( (view_type) && (mRipple != null) ) {
				mRipple.setRadius((elemWidth-16) / 2);
				gridview.setSelector(mRipple);
			} else {
				gridview.setSelector(drawable);
			}
		} else {
			gridview.setSelector(drawable);
		}
		typedArray.recycle();
		

		
		
		gridview.setDrawSelectorOnTop(true);
		gridview.setAdapter(adapter);
		// Centres the grid: (1080 - 5*102 - 4*51)/2 = 183 px on each side.
		int left_right_Padding = (BLOK_WIDTH - (elemWidth * col) - (minPaddingW*(col-1)) ) / 2;
		gridview.setPadding(left_right_Padding, minPaddingH+6, left_right_Padding, minPaddingH+6);
		gridview.setVerticalSpacing(minPaddingH);
		gridview.setHorizontalSpacing(minPaddingW);
		LayoutParams gparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		gridview.setOnItemClickListener(listener);
		addView(gridview, gparams);
 
	}
	
	/**
	 * Maps an adapter position to a child view; children count from the first visible position, so
	 * with item 8 first, position 10 is child 2, and positions off screen give null.
	 */
	public View GetViewByPosition(int pos, GridView gridView) {
	    final int firstListItemPosition = gridView.getFirstVisiblePosition() ;
	    final int lastListItemPosition = gridView.getLastVisiblePosition();

	    if (pos < firstListItemPosition || pos > lastListItemPosition ) {
	        return null;
	    } else {
	        final int childIndex = pos - firstListItemPosition;
	        return gridView.getChildAt(childIndex);
	    }
	}
	
	
    public static Drawable ButtonDrawable(Context context, int width, int height, int alpha, int color) {
		// A width below 1 replaces both sides with 64, whatever height was passed.
		if(width < 1) {
			width = height = 64;
		}
		Bitmap mBitmapp = null;
		// On OutOfMemoryError it runs the collector and retries in RGB_565, half the bytes per
		// pixel.
		try {
			mBitmapp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError e) {
			System.gc();
			mBitmapp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		}
		Canvas canvas = new Canvas(mBitmapp);
		int backgroundColor = Color.TRANSPARENT;
		canvas.drawColor(backgroundColor);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setAlpha(alpha);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		RectF rectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rectF, 3, 3, paint);
		// The result is also kept in the static SelectDrawable, replacing any earlier one.
		SelectDrawable = new BitmapDrawable(context.getResources(), mBitmapp);
		return SelectDrawable;
	}
    
    

    public static Bitmap toGrayScale(Context context, Bitmap bmpOriginal, int ChannelID) {
        Bitmap bmpGrayscale = null;
        if(bmpOriginal == null) return null;
        // Channels loaded after CurrSeconds keep their original bitmap; older ones are redrawn
        // with saturation 0 into a new bitmap.
        if(SelectedChannel.getInstance(context).getLoadedChannelLoadedTimeFromID(ChannelID) > CurrSeconds)
        	return bmpOriginal;
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();    

        bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint p = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        p.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, p);
        return bmpGrayscale;
    }

    
    /**
     * The adapter remembers the id for drawing, then the grid takes focus and scrolls to that
     * channel's index in the user list.
     */
    public void setCurrentCh(int ID_CH) {
    	adapter.setCurrentCh(ID_CH);
    	gridview.requestFocusFromTouch();
    	int pos = selectedChannel.indexOfUserChannelID(ID_CH);
    	gridview.setSelection(pos);
	}



}
