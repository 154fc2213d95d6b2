/*
 * Acts as a drop-down selector drawn as a text view: it shows the current title, underlined, with
 * a small triangle in its bottom-right corner. Its minimum width is fixed at construction from the
 * longest title. A click opens a QuickAction popup that lists every title as an ActionItem whose
 * id is its index. The chosen item goes to the listener set through setOnActionItemClickListener,
 * and the shown text changes only through setSelection.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.QuickAction;

public class DSpinner extends TextView {
    private String[] titles;
    private int index = 0;
    /**
     * Side of the corner triangle in raw pixels, not scaled by density. The same amount is added
     * to the right padding and to the minimum width.
     */
    int tr = 16;
    QuickAction.OnActionItemClickListener listener;
    public DSpinner(Context context, final String[] titles) {
        super(context);

        float text_size = 14 * DjazID.FONT_SCALE;
        float scale = context.getResources().getDisplayMetrics().density * DjazID.FONT_SCALE;
        int Lhw = (int) (40 * scale);
        int p  = Lhw/5;

        this.titles = titles;
        // Measure the longest title to size the spinner
        String max_size=" ";
        // The longest title is picked by character count, not by drawn width. The strict
        // comparison keeps the first of several equal-length titles, and the one-space string is
        // measured if no title is longer than one character.
        for (int i=0;i < titles.length;i++) { if (max_size.length()<titles[i].length()) max_size=titles[i]; }
        TextView temp = new TextView(context);
        temp.setText(max_size);
        temp.setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        temp.measure(widthMeasureSpec, heightMeasureSpec);

        // For scale 2, Lhw is 80 and p is 16, so a 100 px title gives 100 + 32 + 16 = 148.
        int min_width = temp.getMeasuredWidth() + 2 * p + tr;
        Drawable pressed = new ColorDrawable(0xFF33B5E5);
        StateListDrawable drawList = new StateListDrawable();
        // Only the pressed state has a drawable, so no background is drawn in any other state.
        drawList.addState(new int[] { android.R.attr.state_pressed }, pressed);
        setBackgroundDrawable(drawList);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, text_size);
        setTextColor(TvTheme.DSPINNER_TEXT_COLOR);
        setMinWidth(min_width);

        setPadding(p,p,tr+p,p);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                QuickAction quickAction = new QuickAction(context);

                quickAction.setSpinnerFlag(true);
                quickAction.setSpinnerP(p);
                quickAction.setTextSize(text_size);
                quickAction.setNotChangeBackground(true);

                for (int i=0;i < titles.length;i++) {
                    quickAction.addActionItem(new ActionItem(i, titles[i],null,0));
                }
                // The listener is read when the popup opens, so a listener set after construction
                // still applies.
                quickAction.setOnActionItemClickListener(listener);
                quickAction.show(v);
            }
        });
    }

    public void setSelection(int idx) {
        index = idx;
        // idx must be a valid index into titles, or the array access throws.
        this.setText(titles[index]);
    }

    public void setOnActionItemClickListener(QuickAction.OnActionItemClickListener listener1) {
        this.listener = listener1;
    }


    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setColor(TvTheme.DSPINNER_LINES_COLOR);
        paint.setAntiAlias(false);
        canvas.drawLine(0, getHeight()-1, getWidth(), getHeight()-1, paint);

        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // Small triangle in the bottom-right corner
        Path path = new Path();
        // Before the offset the right angle is at (0, tr). With width 148, height 60 and tr 16,
        // the vertices become (148,43), (148,59) and (132,59), ending on the underline row.
        path.moveTo (     0,    0);
        path.lineTo (   0,    tr);
        path.lineTo (   -tr,    tr);
        path.close();
        path.offset(getWidth(),getHeight()-1-tr);
        canvas.drawPath(path, paint);
    }
}
