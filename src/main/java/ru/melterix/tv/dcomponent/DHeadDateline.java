/*
 * Shows a heading row inside a DItem: a component's title in a fixed-height text line of 48 dp
 * times the component scale. The row cannot be clicked and cannot take focus. setComponent can
 * rebind an existing row to another component by replacing its stored component, view id and text.
 * The animation, lock and image hooks from DItem do nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DHeadDateline extends DItem {
    TextView text;

    public DHeadDateline(Context context, DComponent component) {
        super(context);
        setBackgroundColor(TvTheme.HEADLINE_BACKGROUND_COLOR);
        // Clicks, long clicks and focus are all turned off, so the row cannot be selected or take
        // focus from the keyboard or a remote.
        setLongClickable(false);
        setClickable(false);
        setFocusable(false);
        setFocusableInTouchMode(false);
        float component_scale = DjazCommon.getComponentScale();
        int height = DjazCommon.dpToPx(48f * component_scale, context);

        int padding = DjazCommon.dpToPx(16, context);
        RelativeLayout container = new RelativeLayout(context);
        container.setPadding(padding, 0, padding, 0);
        container.setGravity(Gravity.CENTER_VERTICAL);
        // The width wraps the text, but the height is fixed, and the container's gravity centers
        // the text vertically within that height.
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height));
        addView(container);
        float font_scale = DjazCommon.getFontScale();

        text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setTextColor(TvTheme.LINE_TEXT_COLOR);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f * font_scale);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        container.addView(text);
        // Must come last, because setComponent writes to text. A null component would throw when
        // getID is called.
        setComponent(component);
    }

    public void setComponent(DComponent component) {
        this.component = component;
        // The view id is taken from the component, so a lookup by that id finds this row.
        setId(component.getID());
        text.setText(component.getTitle());
    }

    @Override
    public void startAnimation() {
    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void setImage(Bitmap bmp) {
    }
}
