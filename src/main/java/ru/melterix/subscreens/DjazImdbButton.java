/*
 * Puts a DButton, labelled with a prompt to try finding a rating, inside a strip in the head
 * colour and forwards its taps to the listener passed in. Callers hand the tapped id to
 * start_animate, which disables the button only when that id is 119205, the button id set here.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.view.Gravity;
import android.widget.RelativeLayout;

import ru.melterix.common.DjazCommon;
import ru.melterix.tv.dcomponent.DButton;

import static ru.melterix.common.TvTheme.BACKGROUND_COLOR;
import static ru.melterix.common.TvTheme.IMDB_HEAD_COLOR;

public class DjazImdbButton  extends RelativeLayout{
    private DButton bw;

    public DjazImdbButton(Context context,OnClickListener ButtonListener) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        setId(109055);
        setBackgroundColor(IMDB_HEAD_COLOR);

        RelativeLayout cont = new RelativeLayout(context);
        RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(cont, contParams);

        // Holds the button on the theme background, sized to the button's width inside the
        // full-width cont.
        RelativeLayout div = new RelativeLayout(context);
        div.setBackgroundColor(BACKGROUND_COLOR);
        RelativeLayout.LayoutParams divParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        cont.addView(div, divParams);

        // Height and vertical padding grow with the component scale, while horizontal padding
        // stays at 16 dp; the circle size follows the font scale.
        float component_scale = DjazCommon.getComponentScale();

        int l_r_padding =  DjazCommon.dpToPx(16, context);
        int t_b_padding =  DjazCommon.dpToPx(8 * component_scale, context);
        int height =  DjazCommon.dpToPx(48 * component_scale, context);
        float font_scale = DjazCommon.getFontScale();
        int circle_size = DjazCommon.dpToPx(16 * font_scale, context);

        bw = new DButton(context);
        bw.setGravity(Gravity.CENTER);
        bw.setButtonId(119205);
        bw.setId(119206);
        bw.setText("Попробовать найти рейтинг");
        bw.setButtonPadding(l_r_padding, t_b_padding, l_r_padding, t_b_padding, height);
        bw.setCircleSize(circle_size);
        bw.setOnClickListener(ButtonListener);
        div.addView(bw);
    }
    public void start_animate(Context context, int id) {
        // Any other id is ignored.
        switch (id) {
            case 119205: {
                disablebutton();
                break;
            }
        }
    }
    private void disablebutton() {
        if (bw!=null) {
            bw.disableButton();
        }
    }
}
