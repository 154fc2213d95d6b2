/*
 * Shows a header bar with a channel logo, a bold single-line marquee title, and an optional
 * subtitle of up to two lines below it, plus left and right button containers. The view fields are
 * inherited from DHeaderBase. setImage(Bitmap, boolean, int) builds the logo. It can add an arrow
 * and a click handler that opens a channel properties dialog, and it can paint the channel number
 * in a dark box in the top-left corner. The dialog reads the id from setID and the listener from
 * SetOnChangePropertiesListener at click time, so both must be set before the logo is tapped. The
 * search, animation and lock hooks do nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertChannelProperties;

public class DHeader extends DHeaderBase {

    RelativeLayout cont;
    int size;
    int padding_t_b;

    boolean selected;
    int id;

    DjazAlertChannelProperties.OnChangePropertiesListener ChangePropertiesListener;

    public DHeader(Context context) {
        super(context);
        this.context = context;
        setId(DjazID.HEADER);
        setGravity(Gravity.CENTER_VERTICAL);
        // Lets the view's own onDraw run even without a background.
        setWillNotDraw(false);

        LButtonContainer = new LinearLayout(context);
        LButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        LButtonContainer.setGravity(Gravity.START);
        LButtonContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(LButtonContainer);

        // A 44 dp logo with 6 dp margins above and below gives the header about 56 dp of height.
        size = DjazCommon.dpToPx(44, context);
        padding_t_b = DjazCommon.dpToPx(6, context);
        logo = new ImageView(context);
        logo.setId(DjazID.HEADER_LOGO);

        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        channel_logoParams = new LayoutParams(size, size);
        channel_logoParams.setMargins(0,padding_t_b, 0, padding_t_b);
        logo.setLayoutParams(channel_logoParams);
        addView(logo);

        // The container has no rule relative to the logo, so its 56 dp left padding is what moves
        // the title past the 44 dp logo.
        int padding_l_r = DjazCommon.dpToPx(56, context);
        cont = new RelativeLayout(context);
        cont.setPadding(padding_l_r, 0,0,0);
        cont_params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cont_params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont.setLayoutParams(cont_params);
        addView(cont);

        title = new TextView(context);
        title.setId(DjazID.HEADER_NAME);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        title.setTextColor(TvTheme.HEAD_TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTypeface(null, Typeface.BOLD);
        // A marquee scrolls only while the TextView is selected, which is why setSelected(true) is
        // called. It stops after two repeats.
        title.setMarqueeRepeatLimit(2);
        title.setSingleLine(true);
        title.setSelected(true);
        title.setHorizontallyScrolling(true);
        RelativeLayout.LayoutParams title_p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        title.setLayoutParams(title_p);
        cont.addView(title);

        subtitle = new TextView(context);
        subtitle.setMaxLines(2);
        subtitle.setTextColor(TvTheme.HEAD_TEXT_COLOR);
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        subtitle.setTypeface(null, Typeface.BOLD);
        subtitle.setVisibility(GONE);
        RelativeLayout.LayoutParams subtitle_p = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        subtitle_p.addRule(RelativeLayout.BELOW, title.getId());
        subtitle.setLayoutParams(subtitle_p);
        cont.addView(subtitle);

        RButtonContainer = new LinearLayout(context);
        RButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        RButtonContainer.setGravity(Gravity.RIGHT);
        RButtonContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(RButtonContainer);

    }

    @Override
    public RelativeLayout.LayoutParams getParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void ClickMenu() {
        // Clicks the descendant with id 11155 if it exists and is a DHeaderButton; if it does not
        // exist, nothing happens.
        DHeaderButton elem = (DHeaderButton) findViewById(11155);
        if (elem != null)
            elem.performClick();
    }


    public boolean getSelected() {
        return selected;
    }

    /**
     * Only stores the flag that getSelected returns. super is not called, so the View's own
     * selected state does not change.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setComponent(DComponent component) {
        this.component = component;
    }

    public void setID(int id) {
        this.id = id;
    }

    /**
     * Does nothing until a logo click has created a properties dialog.
     */
    public void onChannelLogoClick() {
            if(ChProp != null)
                ChProp.onLogoClick();
    }

    public void setImage(Bitmap bmp, boolean changeble, int num) {
        // The old handler is cleared first, so a plain or null bitmap leaves the logo without a
        // click action.
        logo.setOnClickListener(null);
        Bitmap tmp = bmp;
        if (bmp != null) {
            if (changeble) {
                // Uses an arrow variant of the bitmap. Each click builds a new dialog and reads id
                // and ChangePropertiesListener at that moment.
                tmp = DjazCommon.setArrow(bmp, true, false);
                logo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChProp = new DjazAlertChannelProperties(context, DjazID.CHANNEL_PROPERTIES_MENU);
                        ChProp.SetChID(id);
                        ChProp.SetOnChangePropertiesListener(ChangePropertiesListener);
                        ChProp.show();
                    }
                });
            }
            onBitmapSet();
        }

        Bitmap fin = null;
        // This branch reads tmp's height, so it needs a non-null bmp.
        if (num > -1) {
            // Overlay the channel number in the top-left corner of the logo
            String nums = String.valueOf(num);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setTypeface(Typeface.create("arial", Typeface.BOLD));
            // The text size is a quarter of the logo height minus 2 px. A 120 px logo, for
            // example, gives 120/4 - 2 = 28 px.
            float height = tmp.getHeight()/4 -2;
            paint.setTextSize(height);
            // The box width per digit comes from a sample string: " W " for a single digit and
            // "x." for longer numbers. The number "12", for example, gets a box two widths of "x."
            // wide and a quarter of the logo height tall.
            String validator = " W ";
            if (nums.length()>1) validator= "x.";
            int width = (int) paint.measureText(validator);
            Bitmap tmpBmp = Bitmap.createBitmap(nums.length()*width, tmp.getHeight()/4, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(tmpBmp);
            // Fills the box with black at alpha 170. The white number is centered horizontally,
            // with its baseline at half the box height plus a quarter of the text size plus 1 px.
            canvas.drawARGB(170, 0, 0,0);
            paint.setARGB(255, 255,255,255);
            width = (int) paint.measureText(nums);
            canvas.drawText(nums, tmpBmp.getWidth()/2 - width/2, tmpBmp.getHeight()/2 + height/4f + 1f, paint);
            // RGB_565 has no alpha channel, so the combined logo is opaque. The number box is
            // drawn 1 px in from the top-left corner.
            fin =  Bitmap.createBitmap(tmp.getWidth(), tmp.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas_b = new Canvas(fin);
            canvas_b.drawBitmap(tmp, 0,0, null);
            canvas_b.drawBitmap(tmpBmp, 1,1, null);
            // When changeble is false, tmp is the caller's bmp, so the caller's bitmap is recycled
            // and must not be used after this call.
            tmp.recycle();
            tmpBmp.recycle();
        } else {
            fin = tmp;
        }
        logo.setImageBitmap(fin);
        // The logo stays clickable even when no listener was set.
        logo.setClickable(true);

            // The ripple radius is half the logo size, which is 22 dp.
            DjazCommon.setRippleDrawable(context, logo, size/2);
        logo.clearColorFilter();
    }

    @Override
    public void setImage(Bitmap bmp) {
    }

    @Override
    public void setImageFromRes(int res, boolean color) {
        // Clears any handler set by setImage, and clears the color filter before applying it again
        // only when color is true.
        logo.setOnClickListener(null);
            try {
                logo.setImageResource(res);
            } catch (OutOfMemoryError err) {
                System.gc();
                logo.setImageResource(res);
            }
        logo.clearColorFilter();
        if (color)
            logo.setColorFilter(TvTheme.ICON_COLOR, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * A null leaves the current title unchanged.
     */
    public void setStr1Text(String newStr) {
        if (newStr != null)
            title.setText(newStr);
    }

    /**
     * Once shown, subtitle stays visible; null neither hides nor clears it.
     */
    public void setStr2Text(String newStr) {
        if (newStr != null) {
            subtitle.setVisibility(VISIBLE);
            subtitle.setText(newStr);
        }
    }

    @Override
    public String getSearchText() {
        return null;
    }

    @Override
    public void setSearchLine(boolean restore, TextView.OnEditorActionListener onEditorActionListener, TextWatcher cancel_listener, OnClickListener onClickListener) {
    }

    @Override
    public void setSearchProgress(boolean visible) {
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
    public void hideKeyboard() {
    }

    @Override
    public void SetOnChangePropertiesListener(DjazAlertChannelProperties.OnChangePropertiesListener ChangePropertiesListener) {
        this.ChangePropertiesListener =  ChangePropertiesListener;
    }
}
