/*
 * Builds a bottom bar of three equal-width icon buttons with the ids ALL_BUTTON, NOW_IN_TV_BUTTON
 * and FAVORITE_BUTTON, and records which one is selected. All three buttons share one click
 * listener, so the listener has to tell them apart by id. The owner then calls setSelect,
 * setUnSelect or setAllUnselect to change their selected state and tint. redraw picks the first
 * button's icon from a stored view-type setting and can be called again when that setting changes.
 * onDraw adds a one-line top border in the footer color.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DFooter extends LinearLayout {

    DFutterButton all_button;
    DFutterButton now_button;
    DFutterButton favorite_button;

    /**
     * Holds the id last passed to setSelect, or -1 when nothing is selected.
     */
    int Selected = -1;
    Paint paint;

    /**
     * Returns true only when id equals Selected; after setAllUnselect, IsSelected(-1) also returns
     * true.
     */
    public boolean IsSelected(int id) {
        return (Selected == id) ? true : false;
    }

    /**
     * Layout params for a RelativeLayout parent that place the footer full-width and anchored at
     * the parent's bottom.
     */
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return params;
    }

    public DFooter(Context context, OnClickListener onClickListener) {
        super(context);
        setId(DjazID.FOOTER);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        setBackgroundColor(TvTheme.BACKGROUND_COLOR);
        paint = new Paint();
        paint.setColor(TvTheme.FOOTER_COLOR);
        // A fixed 48 dp, unlike the headers, which scale with the component scale.
        int height = DjazCommon.dpToPx(48f, context);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams container_p = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        container_p.gravity = Gravity.CENTER;
        container.setLayoutParams(container_p);
        addView(container);

        // A single params object is shared by all three buttons. In a horizontal LinearLayout,
        // MATCH_PARENT width with equal weights of 1 leaves each button one third of the width:
        // the excess is W minus 3W, which is -2W, and a third of it added to W gives W/3.
        LayoutParams tb_p = new LayoutParams(LayoutParams.MATCH_PARENT, height, 1f);
        LayoutParams tb_line_p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tb_line_p.gravity = Gravity.CENTER_HORIZONTAL;
        all_button = new DFutterButton(context, 13f);
        all_button.setId(DjazID.ALL_BUTTON);
        // Must run after all_button exists, because redraw sets all_button's image.
        redraw();
        all_button.setOnClickListener(onClickListener);
        all_button.setLayoutParams(tb_p);
        container.addView(all_button);
        TextView sep = new TextView(context);
        sep.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29f);
        sep.setGravity(Gravity.CENTER);
        sep.setBackgroundColor(TvTheme.BACKGROUND_COLOR);
        sep.setTextColor(TvTheme.FOOTER_DIVIDER_COLOR);
        sep.setText("|");
        sep.setTextScaleX(0.15f);
        now_button = new DFutterButton(context, 13f);
        now_button.setImageResource(R.drawable.now_ic);
        now_button.setId(DjazID.NOW_IN_TV_BUTTON);
        now_button.setOnClickListener(onClickListener);
        now_button.setLayoutParams(tb_p);
        container.addView(now_button);
        TextView sep1 = new TextView(context);
        sep1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 29f);
        sep1.setGravity(Gravity.CENTER);
        sep1.setTextColor(TvTheme.FOOTER_DIVIDER_COLOR);
        sep1.setBackgroundColor(TvTheme.BACKGROUND_COLOR);
        sep1.setText("|");
        sep1.setTextScaleX(0.15f);
        favorite_button = new DFutterButton(context, 13f);
        favorite_button.setImageResource(R.drawable.setting_ic_star);
        favorite_button.setId(DjazID.FAVORITE_BUTTON);
        favorite_button.setOnClickListener(onClickListener);
        favorite_button.setLayoutParams(tb_p);
        container.addView(favorite_button);
    }

    public void redraw() {
        // A stored value of 0 shows the channels-logo icon; any other value shows the
        // channels-list icon.
        boolean view_type = TvConfig.getInt("149:view_channel_type:Integer:1") == 0;
        all_button.setImageResource(view_type ? R.drawable.view_switch_channels_logo : R.drawable.view_switch_channels_list);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws a horizontal line along y = 0 across the full width. onDraw runs because the
        // constructor set a background color.
        canvas.drawLine(0, 0, getWidth(), 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec of 0 means UNSPECIFIED with size 0, so the parent's height limit is
        // ignored and the footer takes the height of its 48 dp container.
        super.onMeasure(widthMeasureSpec, 0 );
    }

    /**
     * Clears the selected flag on all three buttons, gives each the passive tint, and resets
     * Selected to -1.
     */
    public void setAllUnselect() {
        all_button.setSelected(false);
        all_button.setColorFilter(TvTheme.FOOTER_TEXT_PASSIVE_COLOR);
        now_button.setSelected(false);
        now_button.setColorFilter(TvTheme.FOOTER_TEXT_PASSIVE_COLOR);
        favorite_button.setSelected(false);
        favorite_button.setColorFilter(TvTheme.FOOTER_TEXT_PASSIVE_COLOR);
        Selected = -1;
    }

    /**
     * Starts from the all-unselected state, then selects and tints only the matching button. An id
     * outside the three cases leaves every button unselected but is still stored, so IsSelected
     * returns true for that id.
     */
    public void setSelect(int id) {
        setAllUnselect();
        switch (id) {
            case DjazID.ALL_BUTTON:
                all_button.setSelected(true);
                all_button.setColorFilter(TvTheme.HEADER_BACKGROUND_COLOR);
                break;
            case DjazID.NOW_IN_TV_BUTTON:
                now_button.setSelected(true);
                now_button.setColorFilter(TvTheme.HEADER_BACKGROUND_COLOR);
                break;
            case DjazID.FAVORITE_BUTTON:
                favorite_button.setSelected(true);
                favorite_button.setColorFilter(TvTheme.HEADER_BACKGROUND_COLOR);
                break;
        }
        Selected = id;
    }

    /**
     * For any id, this ends with all three buttons unselected and passive, and Selected at -1, the
     * same as setAllUnselect. The switch repeats setSelected(false), which setAllUnselect has
     * already done.
     */
    public void setUnSelect(int id) {
        setAllUnselect();
        switch (id) {
            case DjazID.ALL_BUTTON:
                all_button.setSelected(false);
                break;
            case DjazID.NOW_IN_TV_BUTTON:
                now_button.setSelected(false);
                break;
            case DjazID.FAVORITE_BUTTON:
                favorite_button.setSelected(false);
                break;
        }
        Selected = -1;
    }

}
