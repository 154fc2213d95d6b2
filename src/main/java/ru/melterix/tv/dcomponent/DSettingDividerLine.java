/*
 * Draws a non-clickable section header for settings lists: a small gray title near the bottom of
 * the row and a thin divider line along the bottom edge. A spacer with a minimum height of 48dp
 * times the component scale gives the row its height. The container holding the title is aligned
 * to the bottom over that spacer. setComponent removes all children and runs init again, so the
 * header then shows the new component's title.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DSettingDividerLine extends DItem {
    public DSettingDividerLine(Context context, DComponent component) {
        super(context);
        this.context = context;
        this.component = component;
        this.setGravity(Gravity.CENTER_VERTICAL);
        init();
    }

    public void init() {
        // A ViewGroup with no background skips onDraw by default, and clearing this flag lets
        // onDraw paint the divider line.
        this.setWillNotDraw(false);
        setId(component.getID());
        this.setClickable(false);
        float scale = DjazCommon.getComponentScale();
        int paddingLeftRight = DjazCommon.dpToPx(16, context);
        int paddingTopDown = DjazCommon.dpToPx(4 * scale, context);
        RelativeLayout container = new RelativeLayout(context);
        container.setGravity(Gravity.BOTTOM);
        container.setPadding(paddingLeftRight, paddingTopDown, paddingLeftRight, paddingTopDown);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.setLayoutParams(containerParams);
        addView(container);
        // Spacer minimum height, for example dpToPx(48) at scale 1 or dpToPx(72) at scale 1.5. The
        // title container only wraps its text, so this spacer sets the header height.
        int sz = DjazCommon.dpToPx(48 * scale, context);
        float fontScale = DjazCommon.getFontScale();
        TextView spacer = new TextView(context);
        spacer.setMinHeight(sz);
        spacer.setGravity(Gravity.BOTTOM);
        containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        spacer.setLayoutParams(containerParams);
        addView(spacer);
        sz = DjazCommon.dpToPx(16, context);
        int mx = DjazCommon.dpToPx(24, context);
        TextView title = new TextView(context);
        title.setText(component.getTitle());
        // The title height is held between 16dp and 24dp whatever the font scale.
        title.setMinHeight(sz);
        title.setMaxHeight(mx);
        title.setTextColor(Color.GRAY);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * fontScale);
        Typeface face = Typeface.create("arial", Typeface.NORMAL);
        title.setTypeface(face);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        title.setLayoutParams(titleParam);
        container.addView(title);
        this.setOnClickListener(null);
    }

    @Override
    public void setComponent(DComponent component) {
        this.component = component;
        // The old children are removed first. Otherwise init would add a second spacer and title
        // on top of the existing ones.
        removeAllViews();
        init();
    }

    @Override
    public boolean isLocked() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(TvTheme.DIVIDER_COLOR);
        paint.setStrokeWidth(2);
        // The 2px stroke is centered on y = height - 1. On a 96px row it is centered at 95, so its
        // upper half lands on row 94 and its lower half falls past the bottom edge.
        canvas.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1, paint);
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void stopAnimation() {
    }

    @Override
    public void setImage(Bitmap bitmap) {

    }
}
