/*
 * Restyles the header's second text view as a themed button: it sets text colour, padding, size
 * and font, measures the view at its natural size, and gives it a state-based background. The
 * background is built from three bitmaps of exactly that measured size. The inner ButtonDrawable
 * draws each bitmap as a solid fill with a triangle at the left edge, in the normal, pressed or
 * selected theme colours. All work happens in the constructor, so the text colour and bitmaps are
 * set once there and not redrawn later.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

public class DButtonHeader {
	float scale;

    public DButtonHeader(Context context, DHeaderBase header) {
        TextView view = header.get2view();
        int p         = header.getPadding();

        scale = context.getResources().getDisplayMetrics().density * DjazID.FONT_SCALE;
        view.setWillNotDraw(false);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(view.isSelected() ? TvTheme.HEADER_BUTTON_TEXT_SELECTED_COLOR : TvTheme.HEADER_BUTTON_TEXT_COLOR);
        // The p * 1 / 2 terms use integer division, so for p = 7 this gives left 17, top 3, right
        // 7, bottom 3.
        view.setPadding(2 * p + p * 1 / 2, p * 1 / 2, p, p * 1 / 2);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12 * DjazID.FONT_SCALE);
        view.setSingleLine(true);
        view.setTypeface(Typeface.create("arial", Typeface.NORMAL));
        view.setVisibility(View.GONE);
        view.bringToFront();
        view.setVisibility(View.VISIBLE);
        // Zero specs mean UNSPECIFIED, so w and h below are the natural text size including
        // padding. Bitmap.createBitmap rejects a zero width or height.
        view.measure(0, 0);

        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();

        Drawable normal  = new ButtonDrawable(context, w, h, TvTheme.HEADER_BUTTON_TR_NORMAL_COLOR,TvTheme.HEADER_BUTTON_BACKGROUND_NORMAL_COLOR).getDrawable();
        Drawable pressed = new ButtonDrawable(context, w, h, TvTheme.HEADER_BUTTON_TR_PRESSED_COLOR,TvTheme.HEADER_BUTTON_BACKGROUND_PRESSED_COLOR).getDrawable();
        Drawable selected = new ButtonDrawable(context, w, h, TvTheme.HEADER_BUTTON_TR_SELECTED_COLOR,TvTheme.HEADER_BUTTON_BACKGROUND_SELECTED_COLOR).getDrawable();

        StateListDrawable drawList = new StateListDrawable();

        // The first matching entry wins, so pressed beats selected and selected beats enabled. A
        // disabled view that is neither pressed nor selected matches no entry and shows no
        // background.
        drawList.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawList.addState(new int[] { android.R.attr.state_selected }, selected);
        drawList.addState(new int[] { android.R.attr.state_enabled}, normal);

        view.setBackgroundDrawable(drawList);
    }

    /**
     * Draws one button state into an opaque RGB_565 bitmap, with col2 filling the whole area and
     * col1 filling the triangle.
     */
    private class ButtonDrawable {
        BitmapDrawable mDrawable;
        public ButtonDrawable(Context context, int w, int h, int col1, int col2) {
            Bitmap bitmap = Bitmap.createBitmap(w, h,Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(col2);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(col1);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Small triangle pointing right at the left edge of the button
            Path path = new Path();
            // With no moveTo the path starts at the origin, so for h = 40 the vertices are (0,0),
            // (0,40) and (20,20).
            path.lineTo(     0,    h);
            path.lineTo(   h/2,    h/2);
            path.close();
            path.offset(0,0);

            canvas.drawPath(path, paint);

            mDrawable = new BitmapDrawable(context.getResources(), bitmap);
        }

        public Drawable getDrawable() {
            return mDrawable;
        }
    }

}
