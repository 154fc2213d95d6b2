/*
 * Builds the cloud-sync offer screen. The base init runs first and sizes the screen from isWindow,
 * SH and VS, and the layout below reads the base-class fields padding and window_width. An upper
 * block shows the cloud icon and a pitch line. Below it, a vertical column holds a scrollable HTML
 * description and a button area with a Google sign-in button and a "later" button. Both buttons
 * report to the same BListener, so it must tell them apart by view id, 107955 or 105955. getText
 * always returns null.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DjazQCloudScreen extends DjazAbsCloudScreen {

    public DjazQCloudScreen(Context context, boolean isWindow, int SH, int VS, View.OnClickListener BListener, View.OnClickListener SkipGoogleBListener) {
        super(context);

        this.setId(DjazID.SETTING_SCREEN);

        // init has to run before any child is built, because padding and window_width are used for
        // every container below.
        init(isWindow, SH, VS);

        addView(getUpContainer(R.drawable.tv_cloud,
                "Включите TV Control Cloud для синхронизации списка каналов на всех ваших устройствах и резервного копирования настроек приложения"));

        LinearLayout down_container = new LinearLayout(context);
        down_container.setOrientation(LinearLayout.VERTICAL);
        down_container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        down_container.setPadding(0, padding / 2, 0, padding);
        // The bottom column is as wide as the computed window and as tall as its content. Its
        // children sit at the bottom and are centered horizontally.
        down_container.setLayoutParams(new LinearLayout.LayoutParams(window_width, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.addView(down_container);

        String boldTextColor = TvTheme.CLOUD_BOLDTEXT_COLOR;
        String textColor = TvTheme.CLOUD_TEXT_COLOR;

        RelativeLayout s_cont = new RelativeLayout(context);
        s_cont.setGravity(Gravity.CENTER_VERTICAL);
        // The description area and the button area below are both MATCH_PARENT and split the
        // column's height by weights 1 and 2.
        s_cont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        down_container.addView(s_cont);

        ScrollView scrool_container = new ScrollView(context);
        // An ARGB color whose alpha is 0x11, so the scroll area gets only a faint translucent
        // tint.
        scrool_container.setBackgroundColor(0x11111111);
        scrool_container.setFillViewport(true);
        // As a window the scroll area wraps its content. Full screen, it fills the space given by
        // its weight and scrolls when the text is longer.
        scrool_container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, isWindow ? RelativeLayout.LayoutParams.WRAP_CONTENT : RelativeLayout.LayoutParams.MATCH_PARENT));
        s_cont.addView(scrool_container);

        TextView text = new TextView(context);
        // Html.fromHtml turns the theme's color strings into font tags. The result is two
        // sections, each a bold heading and a plain paragraph, separated by a blank line.
        text.setText(Html.fromHtml("<font color='" + boldTextColor + "'><strong>Синхронизация списка каналов</strong></font><br><font color='" + textColor + "'>Один раз настройте список каналов и при подключении к учетной записи Google с других устройств вы сможете изменять его с любого устройства и он автоматически синхронизируется на остальных</font>" +
                                       "<br><br><font color='" + boldTextColor + "'><strong>Резервное копирование настроек</strong></font><br><font color='" + textColor + "'>Надежное хранение настроек на случай обновления приложения или потери данных на нем</font>"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // The text gets one and a half times the padding on each side, so a padding of 16px gives
        // 24px.
        text.setPadding(padding + padding / 2, padding / 2, padding + padding / 2, padding);
        text.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        text.setScrollContainer(true);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        scrool_container.addView(text);

        RelativeLayout bg_cont = new RelativeLayout(context);
        bg_cont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 2));
        down_container.addView(bg_cont);

        RelativeLayout bg1_cont = new RelativeLayout(context);
        bg1_cont.setGravity(Gravity.BOTTOM);
        // In window mode the button block wraps its height. Full screen it fills its weighted
        // share, and the BOTTOM gravity keeps the buttons at the lower edge.
        bg1_cont.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, isWindow ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT));
        bg_cont.addView(bg1_cont);

        LinearLayout button_container = new LinearLayout(context);
        // In portrait the two buttons stack vertically. Otherwise they sit side by side.
        button_container.setOrientation(TvTheme.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        button_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        bg1_cont.addView(button_container);

        // In portrait each button cell spans the full width. In landscape the width is 0 with
        // weight 1, so the two cells split the row equally.
        w_params = TvTheme.ORIENTATION_PORTRAIT ? LinearLayout.LayoutParams.MATCH_PARENT : 0;
        RelativeLayout b_cont = new RelativeLayout(context);
        b_cont.setGravity(Gravity.BOTTOM);
        // In landscape each cell gets half the padding on its inner side, giving a full padding
        // gap between the buttons.
        if (!TvTheme.ORIENTATION_PORTRAIT) b_cont.setPadding(0,0,padding/2,0);
        b_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button_container.addView(b_cont);

        TextView button = new TextView(context);
        // BListener tells this sign-in button apart from the "later" button by this id.
        button.setId(107955);
        button.setText("Войти с учетной записью Google");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER_VERTICAL);
        Drawable normal = DjazCommon.DrawableFromResource(context, R.drawable.btn_google_signin_normal);
        Drawable pressed = DjazCommon.DrawableFromResource(context, R.drawable.btn_google_signin_pressed);

        // A StateListDrawable uses the first state that matches. Pressed has to be added before
        // enabled, or a pressed, enabled button would keep the normal image.
        StateListDrawable _drawList = new StateListDrawable();
        _drawList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        _drawList.addState(new int[]{android.R.attr.state_enabled}, normal);
        button.setBackgroundDrawable(_drawList);

        button.setOnClickListener(BListener);

        RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        b_cont.addView(button, b_params);

        RelativeLayout b1_cont = new RelativeLayout(context);
        b1_cont.setGravity(Gravity.BOTTOM);
        if (!TvTheme.ORIENTATION_PORTRAIT) b1_cont.setPadding(padding/2,0,0,0);
        b1_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        button_container.addView(b1_cont);

        TextView button1 = new TextView(context);
        button1.setId(105955);
        button1.setText("Сделаю это позже");
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button1.setTextColor(Color.WHITE);
        button1.setGravity(Gravity.CENTER_VERTICAL);
        normal = DjazCommon.DrawableFromResource(context, R.drawable.btn_signin_normal);
        pressed = DjazCommon.DrawableFromResource(context, R.drawable.btn_signin_pressed);

        StateListDrawable _drawList1 = new StateListDrawable();
        _drawList1.addState(new int[]{android.R.attr.state_pressed}, pressed);
        _drawList1.addState(new int[]{android.R.attr.state_enabled}, normal);
        button1.setBackgroundDrawable(_drawList1);

        // This is the same listener as the sign-in button, and id 105955 distinguishes the click.
        button1.setOnClickListener(BListener);

        RelativeLayout.LayoutParams b_params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        b_params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        b1_cont.addView(button1, b_params1);
    }

    /**
     * Always returns null, so callers of getText must handle a null result.
     */
    @Override
    public String getText() {
        return null;
    }
}
