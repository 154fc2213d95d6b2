/*
 * Shows a centred message with download buttons: with filter 0 it offers "Загрузить", the word
 * "или" and "Загрузить на все каналы", otherwise a single "Отключить фильтрацию" button. Both
 * buttons share the caller's click listener. start_animate disables the button that was not
 * pressed and greys the texts, and disableAllbutton does both at once when a download is already
 * running.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.dcomponent.DButton;

public class DjazNoChannelsSubScreen extends LinearLayout{

    /**
     * tw2 and bw1 are created only when filter is 0 and stay null otherwise, hence the null checks
     * in the disable methods.
     */
    private TextView tw1, tw2;
    private DButton bw, bw1;

    public DjazNoChannelsSubScreen(Context context, int filter, View.OnClickListener ButtonListener, boolean downloadIsActive) {
        super(context);

        int padding = DjazCommon.dpToPx(8, context);
        setGravity(Gravity.CENTER);
        setOrientation(LinearLayout.VERTICAL);
        setId(DjazID.ONE_DOWNLOAD_VIEW);

        float font_scale = DjazCommon.getFontScale();


        // текст по центру экрана
        tw1 = new TextView(context);
        tw1.setTextColor(TvTheme.TEXT_COLOR);
        tw1.setGravity(Gravity.CENTER);
        tw1.setPadding(padding, padding, padding, padding);
        tw1.setId(DjazID.TEXTVIEW1);
        tw1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * font_scale);

        RelativeLayout.LayoutParams tw1_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tw1_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(tw1, tw1_params);

        // кнопка на которой выводится надпись
        RelativeLayout cont = new RelativeLayout(context);
        RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(cont, contParams);

        bw = new DButton(context);
        bw.setGravity(Gravity.CENTER);
        bw.setButtonId(DjazID.ONE_DOWNLOAD_BUTTON);
        bw.setId(DjazID.ONE_DOWNLOAD_BUTTON_CONT);
        bw.setText(filter == 0 ? "       Загрузить       " : "Отключить фильтрацию");
        bw.setOnClickListener(ButtonListener);

        RelativeLayout.LayoutParams bw_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        cont.addView(bw, bw_params);

        if(filter == 0 ) {
            // текст «или» между кнопками
            tw2 = new TextView(context);
            tw2.setTextColor(TvTheme.TEXT_COLOR);
            tw2.setText("или");
            tw2.setGravity(Gravity.CENTER);
            tw2.setPadding(padding, padding, padding, padding);
            tw2.setId(DjazID.TEXTVIEW2);
            tw2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * font_scale);
            tw2.setTypeface(Typeface.create("arial", Typeface.NORMAL));

            RelativeLayout.LayoutParams tw_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            tw_params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            tw_params2.addRule(RelativeLayout.BELOW, DjazID.ONE_DOWNLOAD_BUTTON_CONT);
            addView(tw2, tw_params2);


            // кнопка на которой выводится надпись
            RelativeLayout cont1 = new RelativeLayout(context);
            RelativeLayout.LayoutParams cont1Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cont1Params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            addView(cont1, cont1Params);

            bw1 = new DButton(context);
            bw1.setGravity(Gravity.CENTER);
            bw1.setButtonId(DjazID.ALL_DOWNLOAD_BUTTON);
            bw1.setId(DjazID.ALL_DOWNLOAD_BUTTON_CONT);
            bw1.setText("Загрузить на все каналы");
            bw1.setOnClickListener(ButtonListener);

            RelativeLayout.LayoutParams bw1_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            cont1.addView(bw1, bw1_params);
        }

        // With a download already running, both buttons start out disabled.
        if(downloadIsActive)
            disableAllbutton();

    }

    /**
     * The text is parsed as HTML, so tags in it are rendered rather than shown as characters.
     */
    public void setText(String text) {
        tw1.setText(Html.fromHtml(text));
    }

    /**
     * The pressed button's id picks what to disable: ONE_DOWNLOAD_BUTTON disables bw1 and
     * ALL_DOWNLOAD_BUTTON disables bw, so the button not pressed is blocked; any other id does
     * nothing, and context is not read.
     */
    public void start_animate(Context context, int id) {
        switch(id) {
            case DjazID.ONE_DOWNLOAD_BUTTON :
                disable1button();
                break;

            case DjazID.ALL_DOWNLOAD_BUTTON :
                disable2button();
                break;
        }

    }

    public void disableAllbutton() {
        disable1button();
        disable2button();
    }

    /**
     * Disables bw1, the all-channels button, and greys both texts; when filter is not 0 only tw1
     * exists, so only its colour changes.
     */
    private void disable1button() {
        if(bw1 !=null) bw1.disableButton();
        if(tw2 !=null) tw2.setTextColor(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
        if(tw1 !=null) tw1.setTextColor(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
    }

    /**
     * Disables bw, the first button, and greys the same texts as disable1button.
     */
    private void disable2button() {
        if(bw !=null) bw.disableButton();
        if(tw2 !=null) tw2.setTextColor(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
        if(tw1 !=null) tw1.setTextColor(TvTheme.BUTTON_DISABLE_TEXT_COLOR);
    }



}
