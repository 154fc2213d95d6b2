/*
 * Builds a fixed-height filter header row with a one-pixel separator line at the top and at the
 * bottom, and between them a clickable container that shows the category's icon, the category's
 * name and a close icon. The constructor sets the row's id, background and height, then calls
 * setID, which creates every child from the category id. The container and the close icon both
 * report to the same click listener, so that listener has to tell them apart by the view it
 * receives. The row height follows the component scale, while the icon and text sizes follow the
 * font scale.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DFilterHeaderLine extends RelativeLayout {

    /**
     * Kept so that setID can create its child views with the same context.
     */
    Context context;

    public DFilterHeaderLine(Context context, int id, OnClickListener onClickListener) {
        super(context);
        this.context = context;
        setId(DjazID.HEADER_FILTER_LINE);
        setBackgroundColor(TvTheme.HEADER_SWITCH_BACKGROUND_COLOR);
        float component_scale = DjazCommon.getComponentScale();

        // The row is 36 dp times the component scale; a scale of 1.5, for example, gives 54 dp
        // before the conversion to pixels.
        int height = DjazCommon.dpToPx(36f * component_scale, context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setGravity(Gravity.CENTER_VERTICAL);
        setID(id, onClickListener);
    }

    /**
     * Each call appends a full new set of children: two separators, the container, the icon, the
     * text and the close icon. Children that already exist are not removed.
     */
    public void setID(int id, OnClickListener onClickListener) {
        TextView upsep = new TextView(context);
        upsep.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
        // The height is a raw 1 pixel, not dp, so the separator stays one device pixel thick at
        // any density.
        LayoutParams upsep_params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        upsep_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        addView(upsep, upsep_params);
        // The category icon and the text have no position rule relative to each other, so both
        // start at this 54 dp left padding.
        int l_padding = DjazCommon.dpToPx(54, context);
        int r_padding = DjazCommon.dpToPx(16, context);
        RelativeLayout cont = new RelativeLayout(context);
        cont.setGravity(Gravity.CENTER_VERTICAL);
        cont.setPadding(l_padding, 0, r_padding, 0);
        // The same listener receives clicks from this container and from the close icon. The close
        // icon is clickable itself, so a tap on it reaches the listener with the close icon as the
        // view, not the container.
        cont.setOnClickListener(onClickListener);
        LayoutParams cont_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        cont.setLayoutParams(cont_params);
        addView(cont);
        float font_scale = DjazCommon.getFontScale();
        // The category icon and the close icon share this square size of 24 dp times the font
        // scale.
        int size = DjazCommon.dpToPx(24f * font_scale , context);
        ImageView category_icon = new ImageView(context);
        category_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        category_icon.setImageResource(DjazCommon.getCategoryResource(id));
        // MULTIPLY tints the icon's pixels with the category's color.
        category_icon.setColorFilter(DjazCommon.getCategoryColor(id), PorterDuff.Mode.MULTIPLY);
        LayoutParams category_icon_params = new LayoutParams(size, size);
        category_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont.addView(category_icon, category_icon_params);

        // The text's own 32 dp left padding moves it past the 24 dp icon, because both views start
        // at the same x position.
        l_padding = DjazCommon.dpToPx(32, context);
        TextView text = new TextView(context);
        text.setText(DjazCommon.getCategoryName(id));
        text.setTextColor(TvTheme.FILTER_MENU_TEXT_COLOR);
        text.setPadding(l_padding,0, 0,0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f * font_scale);
        LayoutParams text_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        text_params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont.addView(text, text_params);

        ImageView close_icon = new ImageView(context);
        close_icon.setImageResource(R.drawable.ic_close);
        close_icon.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        close_icon.setFocusable(true);
        close_icon.setClickable(true);

        // The pressed state draws translucent black (alpha 0x50, which is 80 of 255). No other
        // state has an entry, so the close icon has no background when it is not pressed.
        Drawable pressed = new ColorDrawable(0x50000000);
        StateListDrawable drawList = new StateListDrawable();
        drawList.addState(new int[] { android.R.attr.state_pressed }, pressed);

        close_icon.setBackgroundDrawable(drawList);

        close_icon.setOnClickListener(onClickListener);
        close_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams close_icon_params = new LayoutParams(size, size);
        close_icon_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Aligned to the container's right edge inside its 16 dp right padding.
        close_icon_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cont.addView(close_icon, close_icon_params);

        TextView downsep = new TextView(context);
        downsep.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
        LayoutParams downsep_params = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
        downsep_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(downsep, downsep_params);

    }
}
