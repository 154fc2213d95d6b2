/*
 * Welcome screen offering two ways to start: build a personal channel list or take the standard
 * set. The constructor calls the inherited init, then adds a header with a splash image and the
 * channel count. Below that, a bottom container holds two columns, each with an explanatory text
 * and a button. Columns stack vertically in portrait and sit side by side otherwise. Both buttons
 * get the same click listener and differ by their fixed ids. getEnd picks the ending that follows
 * the channel count in the header and the first text.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DefoultContent;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DjazWelcomeScreen extends DjazAbsCloudScreen {
    public DjazWelcomeScreen(Context context, boolean inWindow, int SH, int VS, View.OnClickListener listener, View.OnClickListener listener1) {
        super(context);
        setId(DjazID.SETTING_SCREEN);
        init(inWindow, SH, VS);
        // The header shows the count with its ending, so 21 reads "канал" and 5 reads "каналов",
        // with a second line after the newline.
        addView(getUpContainer(R.drawable.splash, "Доступно "+ DjazID.CHANNEL_COUNT+" канал"+getEnd(DjazID.CHANNEL_COUNT)+" \nСоставьте свой список каналов"));
        LinearLayout down_container = new LinearLayout(context);
        down_container.setOrientation(LinearLayout.VERTICAL);
        down_container.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        // Half padding above and full padding below; the width follows the inherited window_width.
        down_container.setPadding(0, padding / 2, 0, padding);
        down_container.setLayoutParams(new LinearLayout.LayoutParams(window_width, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(down_container);

        RelativeLayout sep_container = new RelativeLayout(context);
        sep_container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        down_container.addView(sep_container);

        LinearLayout button_container = new LinearLayout(context);
        button_container.setGravity(Gravity.BOTTOM);
        // Portrait stacks the two choice columns; any other orientation places them side by side.
        button_container.setOrientation(TvTheme.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        // The height wraps its content when shown in a window and fills the parent otherwise;
        // weight 1 lets it take the remaining space.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, inWindow ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        button_container.setLayoutParams(params);
        sep_container.addView(button_container);
        // Column width is MATCH_PARENT in portrait and 0 otherwise, so the weight of 1 on each
        // column splits the row width equally between the two.
        w_params = TvTheme.ORIENTATION_PORTRAIT ? ViewGroup.LayoutParams.MATCH_PARENT : 0;

        // ----- 1 кнопка--------------
        LinearLayout b_cont = new LinearLayout(context);
        b_cont.setOrientation(LinearLayout.VERTICAL);
        // Half padding on the inner edge of each column, mirrored on the second column, leaves a
        // gap of one full padding between them.
        if (!TvTheme.ORIENTATION_PORTRAIT) b_cont.setPadding(0, 0, padding / 2, 0);
        b_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params,ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        button_container.addView(b_cont);

        RelativeLayout t_container = new RelativeLayout(context);
        t_container.setPadding(0, padding, 0, padding);
        t_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        b_cont.addView(t_container);

        String boldTextColor = TvTheme.CLOUD_BOLDTEXT_COLOR;

        TextView text = new TextView(context);
        // boldTextColor colors the message through an HTML font tag, and the count gets the same
        // plural ending as the header.
        text.setText(Html.fromHtml("<font color='"+boldTextColor + "'>Выберите из доступных " + DjazID.CHANNEL_COUNT + " канал" + getEnd(DjazID.CHANNEL_COUNT) + " нужные вам</strong></font>"));
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text.setPadding(padding + padding / 2, padding / 2, padding + padding / 2, padding / 2);
        text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        text.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        t_container.addView(text);

        RelativeLayout b_c = new RelativeLayout(context);
        b_c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        b_cont.addView(b_c);
        final TextView button =  new TextView(context);
        // Both buttons receive the same listener, so the ids 107955 and 105955 are what differ on
        // the view passed to it.
        button.setId(107955);
        button.setText("Составить свой список каналов");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER_VERTICAL);
        // The pressed state uses this button's own color; the second button passes a gray one.
        button.setBackgroundDrawable(DjazCommon.setPressedEffect(DjazCommon.DrawableFromResource(context, R.drawable.btn), 0xffdf4a32));
        button.setOnClickListener(listener);
        RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        b_c.addView(button, b_params);

        LinearLayout b1_cont = new LinearLayout(context);
        b1_cont.setOrientation(LinearLayout.VERTICAL);
        if (!TvTheme.ORIENTATION_PORTRAIT) b1_cont.setPadding(padding / 2, 0, 0, 0);
        b1_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params,ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        button_container.addView(b1_cont);

        RelativeLayout t_2_container = new RelativeLayout(context);
        t_2_container.setPadding(0, padding, 0, padding);
        t_2_container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        b1_cont.addView(t_2_container);

        TextView text_2 = new TextView(context);
        // Lists the standard set from DefoultContent.defoult_channel_name inside the same colored
        // font tag.
        text_2.setText(Html.fromHtml("<font color='"+boldTextColor + "'>Используйте стандартный набор, в который входят: " + DefoultContent.defoult_channel_name+" Потом сможете его изменить.</strong></font>"));
        text_2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        text_2.setPadding(padding + padding / 2, padding / 2, padding + padding / 2, padding / 2);
        text_2.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
        text_2.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        t_2_container.addView(text_2);

        RelativeLayout b1_c = new RelativeLayout(context);
        b1_c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        b1_cont.addView(b1_c);

        final TextView button1 =  new TextView(context);
        button1.setId(105955);
        button1.setText("Использовать стандартный набор");
        button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button1.setTextColor(Color.WHITE);
        button1.setGravity(Gravity.CENTER_VERTICAL);
        button1.setBackgroundDrawable(DjazCommon.setPressedEffect(DjazCommon.DrawableFromResource(context, R.drawable.btn), 0xff888888));
        button1.setOnClickListener(listener);
        RelativeLayout.LayoutParams b_params1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        b_params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        b1_c.addView(button1, b_params1);

    }
    @Override
    public String getText() {

        // Returns null, so this screen supplies no text.
        return null;
    }
    // Russian plural ending for "канал" after a number
    private String getEnd(int count){
        String end="";
        int m = count%10;
        // Worked cases: 11..20 (also 111 and 212) end in "ов" before the last digit is checked; 1,
        // 21 and 101 take no ending; 2..4 and 22 take "а"; 0, 5..9 and 25 take "ов".
        if(count%100>=10&& count%100<=20)end = "ов";
        else if(m==1) end = "";
        else if(m>=2&& m<=4) end = "а";
        else end = "ов";
        return end;
    }
}
