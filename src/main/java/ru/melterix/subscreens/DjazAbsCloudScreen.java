/*
 * Base view for screens that show a blue header: a vertical LinearLayout whose subclasses supply
 * getText and call getUpContainer to get a block holding an image and an HTML title. init must run
 * before getUpContainer, because it sets the size fields SH and VS, the header width and the child
 * layout params that the header builder reads. The layout depends on TvTheme.ORIENTATION_PORTRAIT:
 * in portrait the image sits above the title, otherwise the two share one row side by side.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public abstract class DjazAbsCloudScreen extends LinearLayout {

    public boolean inWindow;
    /**
     * SH holds the usable width and VS the usable height in pixels, both set by init.
     */
    public int SH, VS;
    Context context;
    int padding;
    int window_width;
    int w_params, h_params;

    public DjazAbsCloudScreen(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
        padding = DjazCommon.dpToPx(6, context);
    }

    public void init(boolean inWindow, int screenWidth, int screenHeight) {
        this.inWindow = inWindow;
        SH = screenWidth;
        VS = screenHeight;
        window_width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // In a window the area shrinks to three quarters of the width and two thirds of the
        // height, with integer division: a 1080x1920 screen gives SH 1080-270=810 and VS
        // 1920-640=1280, and the header is then 810 px wide instead of wrapping its content.
        if (inWindow) {
            SH = screenWidth - screenWidth / 4;
            VS = screenHeight - screenHeight / 3;
            window_width = SH;
        }
        setPadding(padding, padding, padding, 0);

        // In portrait each half of the header fills the width and they stack; in landscape a width
        // of 0 with weight 1 makes the image and title halves split the row equally.
        w_params = TvTheme.ORIENTATION_PORTRAIT ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        h_params = TvTheme.ORIENTATION_PORTRAIT ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;

    }

    public abstract String getText();

    public RelativeLayout getUpContainer(int image_res, String title) {
        RelativeLayout container = new RelativeLayout(context);

        container.setBackgroundColor(0xff175871);
        container.setPadding(0, padding, 0, padding);
        container.setGravity(Gravity.CENTER);
        // The header wraps its content only in a portrait window; in every other case it takes
        // half the usable height.
        container.setLayoutParams(new RelativeLayout.LayoutParams(window_width, (inWindow && TvTheme.ORIENTATION_PORTRAIT) ? ViewGroup.LayoutParams.WRAP_CONTENT : VS / 2));

        LinearLayout up_container = new LinearLayout(context);
        up_container.setOrientation(TvTheme.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        up_container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(up_container);

        RelativeLayout image_cont = new RelativeLayout(context);
        image_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params, h_params, 1));
        up_container.addView(image_cont);

        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageResource(image_res);

        RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(TvTheme.ORIENTATION_PORTRAIT) {
            // In portrait the image height is fixed to a third of VS plus padding, e.g. 1280/3 =
            // 426 px plus padding, and FIT_CENTER scales the picture into it.
            image_params.height = VS / 3 + padding;
            image_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            image_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        image_cont.addView(image, image_params);

        RelativeLayout text_cont = new RelativeLayout(context);
        text_cont.setLayoutParams(new LinearLayout.LayoutParams(w_params, h_params, 1));
        up_container.addView(text_cont);

        TextView text_title = new TextView(context);
        text_title.setText(Html.fromHtml(title));
        text_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text_title.setPadding(padding * 2, 0, padding * 2, 0);
        text_title.setGravity(Gravity.CENTER_HORIZONTAL);
        text_title.setTextColor(Color.WHITE);

        RelativeLayout.LayoutParams text_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if(TvTheme.ORIENTATION_PORTRAIT) {
            text_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            // Limits the title to half of SH, the width of its half of the row in landscape, so
            // long titles wrap there.
            text_title.setMaxWidth(SH / 2);
            text_params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        text_cont.addView(text_title, text_params);

        return container;
    }
}
