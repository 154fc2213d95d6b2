/*
 * Builds a centered placeholder panel for a date that has no programme listings. A filter value of
 * 0 means no filter, and the message then names the channel looked up from channel_id. A positive
 * filter adds a button below the message, and its clicks go to the caller's listener.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.dcomponent.DButton;

public class DjazNoProgrammsSubScreen extends RelativeLayout {

    private TextView tw1;

    public DjazNoProgrammsSubScreen(Context context, int filter, String date, int channel_id, OnClickListener ButtonListener) {
        super(context);

        // The base spacing is 8dp converted to pixels. The message gets twice that on the left and
        // right and once that on the top and bottom.
        int padding = DjazCommon.dpToPx(8, context);

        this.setGravity(Gravity.CENTER);

        this.setId(DjazID.NO_PROGRAMM_VIEW);
        float font_scale = DjazCommon.getFontScale();

        tw1 = new TextView(context);
        tw1.setTextColor(TvTheme.TEXT_COLOR);
        // Any non-zero filter, negative ones included, shows the filter message. Only a filter
        // above 0 also adds the button below.
        if (filter == 0) {
            tw1.setText("На сервере нет телепрограммы\n" + "на " + date + "\n" + "на \"" + SelectedChannel.getInstance(context).getChannelNameFromID(channel_id) + "\"");
        } else {
            tw1.setText("Нет передач по фильтру \n" + "на " + date);
        }
        tw1.setGravity(Gravity.CENTER);
        tw1.setPadding(padding * 2, padding, padding * 2, padding);
        tw1.setId(DjazID.TEXTVIEW1);

        // The 18sp base size is multiplied by the app-wide font factor, so a factor of 1.2 gives
        // 21.6sp.
        tw1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 * font_scale);
        RelativeLayout.LayoutParams tw1_params = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);
        tw1_params.addRule(CENTER_IN_PARENT);

        this.addView(tw1, tw1_params);

        if (filter > 0) {
            DButton bw = new DButton(context);
            bw.setId(119205);
            bw.setText("Отключить фильтрацию");
            bw.setOnClickListener(ButtonListener);

            RelativeLayout.LayoutParams bw_params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

            bw_params.addRule(CENTER_IN_PARENT);
            // BELOW needs the message's id, which is why tw1 gets an id before this rule is built.
            // CENTER_IN_PARENT still centers the button horizontally.
            bw_params.addRule(BELOW, tw1.getId());

            this.addView(bw, bw_params);
        }

    }

}
