/*
 * Builds a general settings row from a DComponent: an optional left icon beside an HTML title, an
 * optional gray second line below it, and an optional animated circle icon on the right. For a
 * locked component, init prepares a translucent overlay with a lock badge, and the first draw
 * attaches it once the row has a height. setComponent discards all children and runs init again,
 * and it resets the overlay flag so a locked component gets its overlay again. startAnimation and
 * stopAnimation forward to the right-hand circle when one has been built.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DSettingLine extends DItem {
    /**
     * Copied from the component in init. It decides whether onDraw attaches the overlay and what
     * isLocked reports.
     */
    boolean locked = false;
    /**
     * Right-hand circle. It stays null until a component with a right resource has been built.
     */
    DCircle imgr;
    /**
     * Lock overlay, created in init only for a locked component and added to the row later by
     * onDraw.
     */
    RelativeLayout LockLayar;
    /**
     * Set once the lock overlay has been attached in onDraw, so it is added at most once per
     * component; setComponent clears it.
     */
    boolean drawed;

    public DSettingLine(Context context, DComponent component) {
        super(context);
        // Without this flag the row, as a ViewGroup, would not get onDraw calls, and the lock
        // overlay would never be attached.
        this.setWillNotDraw(false);
        this.context = context;
        this.component = component;
        this.setGravity(Gravity.CENTER_VERTICAL);
        drawed = false;

        init();
    }

    public void init () {
        setId(component.getID());

        locked = component.getLocked();
        float fontScale = DjazCommon.getFontScale();
        float scale = DjazCommon.getComponentScale();
        // For example, at component scale 1.5 this is dpToPx(108). It is the minimum height for
        // both the row and its inner container.
        int sh = DjazCommon.dpToPx(72 * scale, context);

        setMinimumHeight(sh);

        setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT
        ));

        RelativeLayout container = new RelativeLayout(context);
        container.setMinimumHeight(sh);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        addView(container);

        int paddingLeftRight = DjazCommon.dpToPx(16, context);
        int paddingTopDown = DjazCommon.dpToPx(8 * scale, context);

        LinearLayout containerleft = new LinearLayout(context);

        containerleft.setOrientation(LinearLayout.VERTICAL);

        containerleft.setPadding(paddingLeftRight, paddingTopDown, paddingLeftRight, paddingTopDown);
        RelativeLayout.LayoutParams containerleftParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        containerleftParams.addRule(RelativeLayout.CENTER_VERTICAL);
        containerleft.setLayoutParams(containerleftParams);

        container.addView(containerleft);


        // cont1 holds the left icon and the title on one line, and cont2 holds the second title.
        // containerleft stacks the two vertically.
        RelativeLayout cont1 = new RelativeLayout(context);
        cont1.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cont1Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        cont1Params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont1.setLayoutParams(cont1Params);
        containerleft.addView(cont1);

        RelativeLayout cont2 = new RelativeLayout(context);
        cont2.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cont2Params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        cont2Params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont2.setLayoutParams(cont2Params);
        containerleft.addView(cont2);

        RelativeLayout.LayoutParams lparams = null;
        // Side length shared by the left icon, the right circle and the lock badge. At font scale
        // 1 it is dpToPx(32).
        int sz = DjazCommon.dpToPx(32 * fontScale, context);
        int inres = component.getResource();
        // A resource value of -1 or lower means the row has no left icon.
        if (inres > -1) {
            ImageView img = new ImageView(context);
            img.setImageResource(inres);
            // MULTIPLY tints the icon with the row's text color.
            img.setColorFilter(TvTheme.DROP_LINE_TEXT_COLOR, PorterDuff.Mode.MULTIPLY);
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            lparams = new RelativeLayout.LayoutParams(sz, sz);
            lparams.addRule(RelativeLayout.CENTER_VERTICAL);
            img.setLayoutParams(lparams);
            cont1.addView(img);
        }
        int resourceRight = component.getResourceR();

        if (resourceRight > -1) {
            int marginRight = DjazCommon.dpToPx(16, context);
            imgr = new DCircle(context, sz, resourceRight, component.getColor());
            // The cast requires the circle to already carry RelativeLayout parameters. The rules
            // are added to that same object before the circle is attached.
            lparams = (RelativeLayout.LayoutParams) imgr.getLayoutParams();
            lparams.addRule(RelativeLayout.CENTER_VERTICAL);
            lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lparams.rightMargin = marginRight;
            container.addView(imgr);
            // The circle starts animating at once only when the component's start value is
            // positive. Otherwise it waits for startAnimation.
            if (component.getStart() > 0)
                imgr.start();

        }
        int marg = 0;
        // Left offset that makes the title start after the left icon. At font scale 1 it is
        // dpToPx(32) + dpToPx(8), and it is zero when there is no icon.
        if (inres > -1)
            marg = marg + sz + DjazCommon.dpToPx(8, context);
        TextView title = new TextView(context);
        // The title is parsed as HTML, so markup in it is rendered rather than shown as raw text.
        title.setText(Html.fromHtml(component.getTitle()));
        if (inres > -1) {
            title.setPadding(marg, 0, 0, 0);
        }
        title.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16 * fontScale);
        RelativeLayout.LayoutParams titleParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(titleParam);
        cont1.addView(title);


        // Unlike the check and text rows, this row adds no view at all for a null second title.
        if (component.getSecondTitle() != null) {
            TextView secondTitle = new TextView(context);
            secondTitle.setText(component.getSecondTitle());
            if (resourceRight > -1) {
                // A right padding of one icon width keeps the second line clear of the right-hand
                // circle.
                secondTitle.setPadding(0, 0, sz, 0);
            }
            secondTitle.setTextColor(Color.GRAY);
            secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13 * fontScale);
            RelativeLayout.LayoutParams secondTitleParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            secondTitle.setLayoutParams(secondTitleParam);
            cont2.addView(secondTitle);
        }

        if (locked) {
            LockLayar = new RelativeLayout(context);
            ColorDrawable color = new ColorDrawable(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
            // An alpha of 220 out of 255 leaves the row beneath faintly visible through the
            // overlay.
            color.setAlpha(220);
            LockLayar.setBackgroundDrawable(color);
            int xSz = DjazCommon.dpToPx(16, context);
            LockLayar.setPadding(0, 0, xSz, 0);

            Paint paint = new Paint();
            paint.setColor(TvTheme.LOCK_BACKGROUND_COLOR);
            paint.setAntiAlias(true);
            // The badge background is a filled circle drawn on a transparent square bitmap of side
            // sz. For sz = 64 its center is (32, 32) and its radius is 31, so the edge stays
            // inside the bitmap.
            Bitmap alphaCircle = Bitmap.createBitmap(sz, sz, Bitmap.Config.ARGB_8888);
            alphaCircle.eraseColor(0x00000000);
            Canvas canvas = new Canvas(alphaCircle);
            canvas.drawCircle(sz / 2, sz / 2, sz / 2 - 1, paint);
            ImageView alpha = new ImageView(context);
            alpha.setImageBitmap(alphaCircle);
            ImageView lockimg = new ImageView(context);
            lockimg.setImageResource(R.drawable.lock_ic);
            lockimg.setColorFilter(TvTheme.LOCK_COLOR, PorterDuff.Mode.MULTIPLY);
            lockimg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(sz, sz);
            lockParams.addRule(RelativeLayout.CENTER_VERTICAL);
            lockParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            // Both images share the same parameters, so the lock icon is drawn right-aligned on
            // top of the circle.
            LockLayar.addView(alpha, lockParams);
            LockLayar.addView(lockimg, lockParams);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (locked && !drawed) {
            // The lock overlay is added once the row height is known.
            drawed = true;
            // The overlay takes the row's height at this draw, in pixels, and keeps that value
            // until setComponent rebuilds the row.
            LockLayar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getHeight()));
            this.addView(LockLayar);
        }
    }

    @Override
    public void setComponent(DComponent component) {
        this.component = component;
        removeAllViews();
        // Must be reset before rebuilding. If it were left true, a locked replacement component
        // would never get its overlay.
        drawed = false;
        init();
    }

    @Override
    public boolean isLocked() {
        // Reflects the component used by the most recent init.
        return locked;
    }

    @Override
    public void startAnimation() {
        // The null check covers rows that have never built a right-hand circle.
        if (imgr != null) {
            imgr.start();
        }
    }

    @Override
    public void stopAnimation() {
        if (imgr != null) {
            imgr.stop();
        }
    }



    @Override
    public void setImage(Bitmap bitmap) {

    }
}
