/*
 * Builds one list row for a channel: a logo at the left, a two-line text block beside it, and at
 * the right either a number badge or a drag handle. The constructor lays out the fixed parts
 * inside gcont, sized from the display density and the DjazID scale factors, and keeps hw, p and
 * scale for later use. setComponent then fills these views from a DComponent. It marks favourite
 * channels on a copy of their logo and adds the right-hand element chosen by the channel number.
 * The row never reports a lock, and its animation hooks do nothing.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DDropChannelLine2 extends DItem {

    RelativeLayout gcont;
    ImageView img;
    TextView newname;
    TextView name;
    /**
     * Logo side in pixels. setComponent also sizes the drag handle from it and p.
     */
    int hw;
    int p;
    float scale;

    public DDropChannelLine2(Context context) {
        super(context);
        this.context = context;
        setGravity(Gravity.CENTER_VERTICAL);

        scale = context.getResources().getDisplayMetrics().density * DjazID.FONT_SCALE;

        // With scale 2 these come to hw 60, hh 96 times ITEM_DEPRESSION, Lhw 80, and p 11 (80 / 7
        // in integer division).
        hw = (int) (30 * scale);
        int hh = (int) ( 48 * scale * DjazID.ITEM_DEPRESSION);
        int Lhw = (int) (40 * scale);
        p = Lhw / 7;

        gcont = new RelativeLayout(context);
        gcont.setGravity(Gravity.CENTER_VERTICAL);
        img = new ImageView(context);
        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(hw, hw);
        img_params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The logo is pushed right by the gap between the 40-unit and 30-unit sizes. With scale 2
        // its left edge sits at 31 and its right edge at 91, which equals p + Lhw.
        img_params.leftMargin = p + (Lhw - hw);
        gcont.addView(img, img_params);

        RelativeLayout cont = new RelativeLayout(context);
        cont.setGravity(Gravity.CENTER_VERTICAL);
        // Left padding 3p + Lhw starts the text 2p past the logo's right edge: with scale 2 that
        // is 113 against 91.
        cont.setPadding(3*p+Lhw, 0, 2*p, 0);

        RelativeLayout.LayoutParams ContParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ContParams.addRule(RelativeLayout.CENTER_VERTICAL);
        gcont.addView(cont, ContParams);

        // Empty text view given minimum height hh, the same height that gcont is fixed to below.
        TextView t = new TextView(context);
        t.setMinHeight(hh);
        t.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams t_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        t_params.addRule(RelativeLayout.CENTER_VERTICAL);
        gcont.addView(t,t_params);

        newname = new TextView(context);
        newname.setMinHeight ( (int) (16 * scale));
        newname.setMaxHeight ( (int) (24 * scale));
        newname.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
        // The BELOW rule on name refers to this id. Without it both lines would sit at the top of
        // cont and overlap.
        newname.setId(2332);
        newname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * DjazID.FONT_SCALE);
        RelativeLayout.LayoutParams newname_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cont.addView(newname, newname_params);

        name = new TextView(context);
        name.setMinHeight ( (int) (16 * scale));
        name.setMaxHeight ( (int) (24 * scale));
        name.setTextColor(TvTheme.DROP_LINE2_TEXT_COLOR);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11 * DjazID.FONT_SCALE);
        RelativeLayout.LayoutParams name_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        name_params.addRule(RelativeLayout.BELOW, newname.getId());
        cont.addView(name, name_params);

        RelativeLayout.LayoutParams gcontParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, hh);
        addView(gcont, gcontParams);
    }

    @Override
    public void setComponent(DComponent component) {
        this.component = component;

        setId(component.getChannelID());

        Bitmap img_rez = component.getImage();

        // Favourite channels get a coloured corner mark on the logo
        if (img_rez != null && component.isChannelLove()) {
            // The mark is drawn on an ARGB_4444 copy, so the component's own bitmap is left
            // unchanged.
            img_rez = Bitmap.createBitmap(component.getImage().getWidth(), component.getImage().getHeight(), Bitmap.Config.ARGB_4444);
            Canvas can_rez = new Canvas(img_rez);
            can_rez.drawBitmap(component.getImage(), 0, 0, null);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(0xFFEE6060);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);

            int t = 12;
            Path path = new Path();
            // With scale 2 the legs are 24 px. After the offset by the bitmap width w, the
            // vertices are (w,24), (w,0) and (w-24,0), a triangle in the top-right corner.
            path.moveTo( 0 ,  t * scale);
            path.lineTo( 0 , 0);
            path.lineTo(-t * scale , 0);
            path.close();
            path.offset(img_rez.getWidth(),0);

            can_rez.drawPath(path, paint);
        }

        img.setImageBitmap( img_rez );
        name.setText(component.getLabel());
        // The upper, larger line shows the new label and the time-shift string joined by a space.
        // The lower, smaller line shows the plain label.
        newname.setText( component.getNewLabel() + " " + component.getTimeShiftStr());

        // A channel number of -1 or below shows the drag handle instead of a badge.
        if (component.getChannelNum() > -1) {
            String num_label = String.valueOf(component.getChannelNum());
            // A single digit gets two spaces on each side and longer numbers get one, so 5 becomes
            // "  5  " and 12 becomes " 12 ".
            if (num_label.length() == 1) {
                num_label = "  " + String.valueOf(component.getChannelNum()) + "  ";
            } else {
                num_label = " " + String.valueOf(component.getChannelNum()) + " ";
            }

            NumTextView num = new NumTextView(context, TvTheme.DROP_LINE_NUM_COLOR, scale, 0);

            num.setText(num_label);
            num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * DjazID.FONT_SCALE);
            num.setTypeface(Typeface.create("arial", Typeface.NORMAL));
            // The digits are drawn in the background colour, while DROP_LINE_NUM_COLOR is passed
            // to the NumTextView constructor.
            num.setTextColor(TvTheme.BACKGROUND_COLOR);
            num.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams num_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            num_params.rightMargin = (int) (6.5F * scale);
            num_params.addRule(RelativeLayout.CENTER_VERTICAL);
            num_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            gcont.addView(num, num_params);

        } else {
            ImageView drop = new ImageView(context);
            drop.setScaleType(ImageView.ScaleType.CENTER_CROP);
            drop.setId(R.id.drag);
            drop.setImageResource(R.drawable.drag);
            // Square handle of side hw + 2p, for example 82 px with scale 2.
            RelativeLayout.LayoutParams drop_params = new RelativeLayout.LayoutParams(hw + 2 * p, hw + 2 * p);
            drop_params.rightMargin = (int) (1.8F * scale);
            drop_params.addRule(RelativeLayout.CENTER_VERTICAL);
            drop_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            gcont.addView(drop, drop_params);
        }
    }

    /**
     * This row type never reports itself as locked, and both animation hooks below have empty
     * bodies.
     */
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
}
