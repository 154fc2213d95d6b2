/*
 * Builds a minimal header bar: a square logo at the left and a bold title beside it. Both are
 * sized from display density and DjazID.FONT_SCALE, with an extra factor of 0.8 when
 * DjazID.orientation is positive. Only the logo and title can change afterwards, through setImage,
 * setImageFromRes and setStr1Text. Most other DHeaderBase methods have empty bodies or return
 * false, 0 or null; get1view, get2view and getSearchText all return null.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertChannelProperties;

public class DHeaderLite extends DHeaderBase {
    ImageView imgr;

    public DHeaderLite(Context context) {
        super(context);
        this.context = context;
        setId(10055);
        setGravity(Gravity.CENTER_VERTICAL);
		setWillNotDraw(false);
        orientation_correct = 1;
        // For example, with density 2 and FONT_SCALE 1, a positive orientation gives scale 1.6, so
        // hw is 64 and p is 9.
        if (DjazID.orientation > 0) orientation_correct = (float) 0.8;
        scale = context.getResources().getDisplayMetrics().density * DjazID.FONT_SCALE * orientation_correct;
        hw = (int) (40 * scale);
        p = hw / 7;

        logo = new ImageView(context);
        logo.setId(10155);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(hw, hw);
        // Margins of p on the left, top and bottom make the wrap-content header at least hw + 2p
        // tall, 82 px in the example above.
        logoParams.setMargins(p, p, 0, p);
        addView(logo, logoParams);

        RelativeLayout sep = new RelativeLayout(context);
        sep.setId(10255);
        RelativeLayout.LayoutParams SepParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        SepParams.addRule(RelativeLayout.BELOW,logo.getId());
        addView(sep, SepParams);

        title = new TextView(context);
        title.setId(10455);
        title.setTextColor(TvTheme.HEAD_TEXT_COLOR);
        // Left padding 3p + hw starts the text 2p past the logo's right edge, 91 against 73 in the
        // example.
        title.setPadding(3 * p + hw,0,2*p,0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * DjazID.FONT_SCALE * orientation_correct);
        title.setTypeface(Typeface.create("arial",Typeface.BOLD));
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(title, nameParams);
    }

    /**
     * No rules are added, so inside a RelativeLayout the header sits at the top, spanning the full
     * width.
     */
    @Override
    public RelativeLayout.LayoutParams getParams() {
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        return (Params);
    }

    @Override
    public void setComponent(DComponent component) {
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public void setStr2Text(String str) {
    }


    @Override
    public void setNUM(int num) {
    }

    @Override
    public void setID(int id) {
    }

    @Override
    public void SetOnChangePropertiesListener(DjazAlertChannelProperties.OnChangePropertiesListener ChangePropertiesListener) {
    }

    /**
     * The arr flag is ignored; only the bitmap is shown.
     */
    @Override
    public void setImage(Bitmap image, boolean arr) {
        logo.setImageBitmap(image);
    }


    @Override
    public void setImageFromRes(int r, boolean filter) {
        // Retry once after a GC if decoding the resource runs out of memory
        try {
            logo.setImageResource(r);
        } catch (java.lang.OutOfMemoryError e) {
            System.gc();
            // A second OutOfMemoryError is not caught and propagates to the caller.
            logo.setImageResource(r);
        }
        // Clearing first stops a tint from an earlier call carrying over when filter is false.
        // When filter is true, ICON_COLOR is multiplied into the image's colours.
        logo.clearColorFilter();
        if (filter) logo.setColorFilter(TvTheme.ICON_COLOR, PorterDuff.Mode.MULTIPLY);
    }

    @Override
    public void setStr1Text(String str) {
        title.setText(str);
    }


    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    public void startAnimation() {}

    @Override
    public void stopAnimation() {}


    @Override
    public void addLeftButton(int id, View.OnClickListener OnClickListener, boolean selected) {
    }

    @Override
    public boolean getSelected() {
        return false;
    }

    @Override
    public void setSpinner(AdapterView.OnItemSelectedListener ItemSelectedListener) {
    }

    @Override
    public void setSearchIcon(View.OnClickListener OnClick) {
    }

    @Override
    public void setSearchLine(boolean SetFocus, TextView.OnEditorActionListener OnEditorActionListener, TextWatcher watcher,View.OnClickListener OnClick) {
    }

    @Override
    public void setSearchProgress(boolean st) {
    }

    /**
     * This getter and the two view getters below return null, so callers must not dereference
     * their results for this header.
     */
    @Override
    public String getSearchText() {
        return null;
    }

    @Override
    public TextView get1view() {
        return null;
    }

    @Override
    public TextView get2view() {
        return null;
    }

	/**
	 * Returns the p computed in the constructor, which is hw / 7.
	 */
	@Override
	public int getPadding() {
		return p;
	}

    @Override
    public void ClickMenu() { }

}
