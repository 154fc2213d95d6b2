/*
 * Shows a non-cancelable dialog with a title on the left and an animated DCircle on the right, and
 * stops the circle when it closes. show rebuilds the builder and views through init on every call,
 * creates the dialog, then starts the circle and shows it; dismiss stops the circle and closes the
 * dialog. isShowing and dismiss read fields that show assigns, so show must be called first.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;

public class DjazAlertAnimated{

    private Context context;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    private DCircle circle;
    private String title;

    public DjazAlertAnimated(Context context, String title) {

        this.context = context;
        this.title = title;

    }

    private void init(){

        alertDialogBuilder = new AlertDialog.Builder(context);
        // Neither Back nor an outside tap closes the dialog; only dismiss does.
        alertDialogBuilder.setCancelable(false);

        final int padding = DjazCommon.dpToPx(16,context);

        RelativeLayout cont = new RelativeLayout(context);
        cont.setGravity(Gravity.CENTER);
        cont.setPadding(padding,padding,padding,padding);
        alertDialogBuilder.setView(cont);

        TextView text = new TextView(context);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
        text.setTextColor(0xFFF3C300);
        // The 16dp right padding separates the text from the circle on the same row.
        text.setPadding(0,0,padding,0);
        text.setText(title);
        RelativeLayout.LayoutParams textparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        textparams.addRule(RelativeLayout.CENTER_VERTICAL);
        textparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        text.setLayoutParams(textparams);
        cont.addView(text);

        circle = new DCircle(context);
        // The circle gets a square box of its own reported size, pinned to the right edge and
        // centred vertically.
        RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(circle.getSize(),circle.getSize());
        circleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        circleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        circle.setLayoutParams(circleParams);
        cont.addView(circle);

    }

    public boolean isShowing(){

        return alertDialog.isShowing();

    }

    public void show() {

        init();
        alertDialog = alertDialogBuilder.create();
        circle.start(true);
        alertDialog.show();
    }

    public void dismiss() {

        circle.stop();
        // An IllegalArgumentException from dismissing is printed instead of propagated, so the
        // caller continues after the circle has been stopped.
        try {
            alertDialog.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
