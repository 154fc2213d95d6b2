/*
 * Square header button, 56dp on each side, that shows one of three icons: an animated DCircle for
 * the sync drawable, a tinted static image for any other image id of 0 or more, or a
 * MaterialMenuDrawable for -1. A tap first starts the DCircle animation, then hands the click to
 * the caller's listener 200ms later through a Handler. setFlip and setParameter drive the
 * MaterialMenuDrawable, so they only work on buttons built with -1.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.MaterialMenuDrawable;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DHeaderButton extends RelativeLayout {
    DCircle circle;
    ImageView img;
    MaterialMenuDrawable materialMenu;

    public DHeaderButton(Context context, int image, int id, View.OnClickListener listener) {
        super(context);
        setId(id);

        img = new ImageView(context);
        circle = null;
        int header_h = DjazCommon.dpToPx(56, context);
        int but_ic_padding = DjazCommon.dpToPx(16, context);

        if (image==R.drawable.setting_ic_sync) {
            circle = new DCircle(context, Color.WHITE, image, TvTheme.HEAD_MENU_ICON_COLOR);
            addView(circle);
        } else {
            // MULTIPLY tints the icon with the theme colour. -1 means no resource and selects the
            // menu drawable, which gets a tighter 8.8dp padding instead of 16dp.
            if (image > -1) {
                img.setImageResource(image);
                img.setColorFilter(TvTheme.HEAD_MENU_ICON_COLOR, PorterDuff.Mode.MULTIPLY);
            } else {
                materialMenu = new MaterialMenuDrawable(context, Color.WHITE, MaterialMenuDrawable.Stroke.THIN);
                materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
                img.setImageDrawable(materialMenu);
                img.setColorFilter(TvTheme.HEAD_MENU_ICON_COLOR, PorterDuff.Mode.MULTIPLY);
                but_ic_padding = DjazCommon.dpToPx(8.8f, context);
            }
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            img.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            addView(img);
        }

        // Delays the click callback so the press animation can play first
        final Handler mHandler = new Handler() {
            public void handleMessage(Message msg) {
                View v = (View) msg.obj;
                listener.onClick(v);
            }
        };

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startAnimation();
                // A fresh Message carries the clicked view in obj, and handleMessage passes that
                // view to the listener.
                Message m = new Message();
                m.obj = v;
                mHandler.sendMessageDelayed(m, 200);
            }

        });

        setLayoutParams(new RelativeLayout.LayoutParams(header_h, header_h));
        setPadding(but_ic_padding, but_ic_padding, but_ic_padding, but_ic_padding);

        // Ripple radius is half the side less a quarter of the padding: with a side of 56 and
        // padding of 16 pixels it is (56 - 4) / 2 = 26.
        DjazCommon.setRippleDrawable(context, this, (header_h-but_ic_padding/4)/2);
    }

    public void startAnimation() {
        if (circle != null) circle.start();
    }

    public void stopAnimation() {
        if (circle != null) circle.stop();
    }

    /**
     * Needs materialMenu, which only the -1 icon path creates. false shows the burger and true the
     * arrow; below API 14 nothing changes.
     */
    public void setFlip(boolean value) {
        if (Build.VERSION.SDK_INT >= 14) {
            if (!value) {
                materialMenu.setIconState(MaterialMenuDrawable.IconState.BURGER);
            } else {
                materialMenu.setIconState(MaterialMenuDrawable.IconState.ARROW);
            }
        }
    }

    public void setImageResource(int res) {
        img.setImageResource(res);
    }

    public void setParameter(float value) {
        if (Build.VERSION.SDK_INT >= 14) materialMenu.setTransformationValue(value);
    }

}
