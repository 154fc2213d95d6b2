/*
 * Makes a clickable, long-clickable icon button: a RelativeLayout with 12 dp padding that holds
 * one ImageView filling it. It uses the theme's selectable-item background for touch feedback.
 * Callers set the icon with setImageResource and its tint with setColorFilter.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.melterix.common.DjazCommon;

public class DFutterButton extends RelativeLayout {

    ImageView img;

    public DFutterButton(Context context, float text_size) {
        super(context);
        setGravity(Gravity.CENTER);
        setClickable(true);
        setLongClickable(true);
        int padding = DjazCommon.dpToPx(12, context);
        setPadding(padding, padding, padding ,padding);

        img = new ImageView(context);
        img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        addView(img);
        // Reads the resource id of the theme's selectableItemBackground. If the attribute has no
        // resource, the id is 0, and setBackgroundResource(0) removes the background. The
        // TypedArray must be recycled after it is read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
        int  backgroundResource = typedArray.getResourceId(0, 0);
        setBackgroundResource(backgroundResource);
        typedArray.recycle();
    }

    public void setImageResource(int res) {
        img.setImageResource(res);
    }

    /**
     * MULTIPLY tints the icon's pixels with the given color; DFooter uses it for the passive and
     * selected tints.
     */
    public void setColorFilter(int color) {
        img.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    }
}
