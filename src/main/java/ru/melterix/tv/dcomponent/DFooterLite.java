/*
 * Builds a footer bar holding one or two equal-width buttons with a thin "|" divider between them,
 * plus a hairline drawn along its top edge. Both buttons share the caller's click listener and are
 * told apart by their ids, 105955 and 106955. The second button and the divider exist only when
 * Str2 is not null. getParams supplies layout parameters that pin the bar to the bottom of a
 * RelativeLayout parent.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

@SuppressLint("ViewConstructor")
public class DFooterLite extends LinearLayout {
    Button tb1;
    /**
     * Stays null when the footer is built with a null Str2.
     */
    Button tb2;
    int Selected = -1;
    Button b1;

    public DFooterLite(final Context context, String Str1, String Str2, View.OnClickListener FooterListener) {
        super(context);
        setId(10655);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(TvTheme.BACKGROUND_COLOR);


        float scale = context.getResources().getDisplayMetrics().density * DjazID.FONT_SCALE;
        int hw = (int) (38 * scale);
        float ts = 13 * DjazID.FONT_SCALE;


        LinearLayout f = new LinearLayout(context);
        f.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams fParams = new LayoutParams(LayoutParams.MATCH_PARENT, hw);
        fParams.gravity = Gravity.CENTER_VERTICAL;

        // Each button takes weight 1, so two buttons split the width left beside the divider
        // equally, and a single button fills the row.
        LayoutParams bParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        LayoutParams tParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tParams.gravity = Gravity.CENTER_HORIZONTAL;

        tb1 = new Button(context);
        tb1.setText(Str1);
        tb1.setTextColor(TvTheme.FOOTER_TEXT_ACTIVE_COLOR);
        tb1.setId(105955);
        tb1.setOnClickListener(FooterListener);
        f.addView(tb1, bParams);

        if (Str2!=null) {
            // Narrow vertical divider between the two buttons
            TextView t2 = new TextView(context);
            // With FONT_SCALE 1 the divider is 27 sp text, squeezed to 15% of its normal width by
            // the scale set below.
            t2.setTextSize(TypedValue.COMPLEX_UNIT_SP, ts + 14);
            t2.setGravity(Gravity.CENTER);
            t2.setBackgroundColor(TvTheme.BACKGROUND_COLOR);
            t2.setTextColor(TvTheme.FOOTER_DIVIDER_COLOR);
            t2.setText("|");
            t2.setTextScaleX(0.15f);
            f.addView(t2, tParams);

            tb2 = new Button(context);
            tb2.setText(Str2);
            tb2.setTextColor(TvTheme.FOOTER_TEXT_ACTIVE_COLOR);
            tb2.setId(106955);
            tb2.setOnClickListener(FooterListener);
            f.addView(tb2, bParams);
        }
        addView(f,fParams);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A height spec of 0 is UNSPECIFIED with size 0, so the bar takes its content height, the
        // hw-tall row, whatever height the parent offers.
        int h = 0;
        super.onMeasure(widthMeasureSpec, h);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw (Canvas canvas) {
        Paint p = new Paint();
        p.setColor(TvTheme.FOOTER_COLOR);
        // Paint's default stroke width of zero draws a one-pixel hairline along the top edge.
        canvas.drawLine(0, 0, getWidth(), 0, p);
    }

    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        Params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return (Params);
    }
}
