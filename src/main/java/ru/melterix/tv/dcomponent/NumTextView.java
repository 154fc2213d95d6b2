/*
 * A TextView with centred text that paints a rounded rectangle in the given colour behind that
 * text. The rectangle is inset by 1dp on the left, top and right, and reaches the bottom edge.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;

public class NumTextView extends TextView {
    Paint paint;
    int padding;
    int color;

    public NumTextView(Context context, int color) {
        super(context);
        this.color = color;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        setGravity(Gravity.CENTER);
        padding = DjazCommon.dpToPx(1f, context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Drawn before super.onDraw so the text lands on top. The 3px corner radius is in raw
        // pixels.
        canvas.drawRoundRect(new RectF(padding, padding, width - padding, height), 3, 3, paint);
        super.onDraw(canvas);
    }
}
