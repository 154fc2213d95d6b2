/*
 * A menu row built entirely from its DComponent: an optional tinted icon, an optional title and,
 * for the download entry, a count badge. init reads the component and creates every child view.
 * setComponent therefore clears the row and runs init again instead of updating views in place.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;

public class DMenuLine extends DItem {
    public DMenuLine(Context context, DComponent component) {
        super(context);
        this.context = context;
        this.component = component;
        this.setGravity(Gravity.CENTER_VERTICAL);
        init();
    }

    public void init() {
        setId(component.getID());
        String name = component.getTitle();
        Drawable img = component.getDrawable();
        int color = component.getColor();
        float component_scale = DjazCommon.getComponentScale();
        int padding_l_r = DjazCommon.dpToPx(16, context);
        // Row height is 48dp times the component scale. The icon is 24dp times the font scale, and
        // the title is padded past it by 32dp more: 24 + 32 = 56dp at scale 1.
        int height = DjazCommon.dpToPx(48 * component_scale, context);
        RelativeLayout container = new RelativeLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setPadding(padding_l_r, 0, padding_l_r, 0);
        container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
        addView(container);
        float font_scale = DjazCommon.getFontScale();
        int size = DjazCommon.dpToPx(24 * font_scale, context);
        ImageView logo = new ImageView(context);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams logo_p = new RelativeLayout.LayoutParams(size, size);
        logo_p.addRule(CENTER_VERTICAL);
        logo.setLayoutParams(logo_p);
        container.addView(logo);
        int padding_l = size + DjazCommon.dpToPx(32, context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        text.setPadding(padding_l, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * font_scale);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Component ID 10 gets MENU_CASH_TEXT_COLOR; every other ID gets FILTER_MENU_TEXT_COLOR.
        text.setTextColor((component.getID() == 10) ? TvTheme.MENU_CASH_TEXT_COLOR : TvTheme.FILTER_MENU_TEXT_COLOR);
        container.addView(text);

        if (img != null) {
            logo.setImageDrawable(img);
            // A colour of -1 leaves the icon untinted.
            if (color != -1) logo.setColorFilter(color, android.graphics.PorterDuff.Mode.MULTIPLY);
        } else {
            // Without an icon, the logo leaves the layout and the title padding is dropped, so the
            // text starts at the container's left edge.
            logo.setVisibility(View.GONE);
            text.setPadding(0, 0, 0, 0);
        }
        if (name != null) text.setText(name);
        else {
            // A null title hides the text view, leaving only the icon.
            text.setVisibility(View.GONE);
        }
        int num = component.getChannelNum();
        // The badge appears only for the download entry with a positive count; a count of 0 or
        // less adds none.
        if (component.getID() == DjazID.MENU_LINE_DOWNLOAD && num > 0) {
            // Two spaces on each side widen the badge, e.g. 3 becomes "  3  ".
            String num_str = "  " + String.valueOf(num) + "  ";
            NumTextView num_view = new NumTextView(context, 0xAAFD4646);
            num_view.setText(num_str);
            num_view.setId(DjazID.REMINDER_ICON);
            num_view.setTextColor(Color.WHITE);
            num_view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10 * font_scale);
            LayoutParams num_view_p = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            int top_margin = DjazCommon.dpToPx(6, context);
            int left_margin = DjazCommon.dpToPx(16, context);
            num_view_p.topMargin = top_margin;
            num_view_p.leftMargin = left_margin;
            // Added to the row itself, not to the container, so its 6dp top and 16dp left margins
            // put it near the icon's top-left corner.
            this.addView(num_view, num_view_p);
        }

        // The row is left not clickable, so taps are not consumed by the row itself.
        this.setClickable(false);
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
    public void setImage(final Bitmap bitmap) {
    }

    @Override
    public void setComponent(DComponent component) {
        this.component = component;
        // Removing all views before init rebuilds them means nothing from the previous component
        // stays, including an earlier badge.
        removeAllViews();
        init();
    }
}
