/*
 * Draws up to two progress lines along the bottom edge of an otherwise transparent layout, each
 * ending in a blurred dot. setProgress and setProgress2 take a percentage of the width and redraw.
 * dismiss sets both to zero, which hides them. The first line is semi-transparent and the second
 * is opaque; both take their colour from TvTheme when set.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.widget.LinearLayout;

import ru.melterix.common.TvTheme;

public class DUpLayar extends LinearLayout {
    int count;
    int count2;
    float scale;
    float h;
    BlurMaskFilter filter;
    Paint paint;
    Paint paint2;

    public DUpLayar(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT >= 11) {
            // BlurMaskFilter is not drawn under hardware acceleration, so the view uses a software
            // layer.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        scale = context.getResources().getDisplayMetrics().density;
        // Line thickness is 3dp converted to pixels: 6px at density 2.
        h = 3f * scale;
        filter = new BlurMaskFilter(3.3f, BlurMaskFilter.Blur.NORMAL);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(h);
        paint.setStrikeThruText(true);
        paint.setStyle(Paint.Style.FILL);
        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setStrokeWidth(h);
        paint2.setStrikeThruText(true);
        paint2.setStyle(Paint.Style.FILL);
    }

    public void setProgress(int i) {
        paint.setColor(TvTheme.PROGRESS_LINE_COLOR);
        // An alpha of 100 out of 255 makes the first line translucent. The second line is drawn
        // later at full alpha, so it covers the first where they overlap.
        paint.setAlpha(100);
        count = i;
        invalidate();
    }

    public void setProgress2(int i) {
        paint2.setColor(TvTheme.PROGRESS_LINE_COLOR);
        count2 = i;
        invalidate();
    }

    public void show() {

    }

    public void dismiss() {
        count = 0;
        count2 = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(0, 2);
        // The arithmetic is integer before the float conversion, so fractions are dropped: width
        // 1920 at count 50 gives 960, and width 1001 at count 33 gives 330.
        float p = getWidth() * count / 100;
        float p2 = getWidth() * count2 / 100;
        // The line is centred half its thickness above the bottom, less 1px. Together with the 2px
        // translate, it sits near the bottom edge.
        float hh = (float) getHeight() - h / 2f - 1;
        if (count > 0) {
            // The same Paint serves both the line and the dot, so the filter is cleared for a
            // sharp line and then set again for a blurred dot.
            paint.setMaskFilter(null);
            canvas.drawLine(0, hh, p, hh, paint);
            // The box runs from 10px left of the line's end to 2.7px right of it and is 5.4px
            // tall, so the dot is an oval given in raw pixels.
            RectF dot = new RectF(p - 10, hh - 2.7f, p + 2.7f, hh + 2.7f);
            paint.setMaskFilter(filter);
            canvas.drawOval(dot, paint);
        }
        if (count2 > 0) {
            paint2.setMaskFilter(null);
            canvas.drawLine(0, hh, p2, hh, paint2);
            RectF dot2 = new RectF(p2 - 10, hh - 2.7f, p2 + 2.7f, hh + 2.7f);
            paint2.setMaskFilter(filter);
            canvas.drawOval(dot2, paint2);
        }
        canvas.restore();
    }
}
