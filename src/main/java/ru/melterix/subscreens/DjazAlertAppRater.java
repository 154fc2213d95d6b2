/*
 * Counts app launches and, once at least three launches have been counted and seven days have
 * passed since the recorded first launch, shows a dialog asking the user to rate the app in the
 * store. app_launched keeps the count, the first-launch time and the stop flag in TvConfig and
 * calls showRateDialog when both limits are met. showRateDialog dims the canvas through setShadow,
 * builds a custom view with a rate button plus two dialog buttons, and its exit paths call
 * dellShadow. Rating or declining sets the stop flag; postponing resets only the first-launch
 * time.
 */
package ru.melterix.subscreens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.R;

public class DjazAlertAppRater {

    private final String APP_PNAME = "ru.melterix.tv";// Package Name
    private final int DAYS_UNTIL_PROMPT = 7;//Min number of days
    private final int LAUNCHES_UNTIL_PROMPT = 3;//Min number of launches
    AlertDialog.Builder alert;
    AlertDialog windialog;

    public void app_launched(Context mContext, final DjazScreenCanvas canvas) {
        // Once rating or declining has set this flag, the counter is no longer updated and the
        // dialog does not appear again.
        if (TvConfig.getBool("140:dont_show_again_app__rater:Boolean:0") ) {
            return;
        }

        // The count is stored before any check, so each call raises it by one, also when no dialog
        // follows.
        int launch_count = TvConfig.getInt("141:count_launch_app__rater:Integer:0") + 1;
        TvConfig.set("141:count_launch_app__rater:Integer:0", launch_count);

        // The first-launch time is kept as a string of milliseconds; 0 means none is recorded, so
        // the current time is saved and the seven-day wait starts now.
        Long date_firstLaunch = Long.parseLong(TvConfig.getString("142:first_date_launch_app__rater:String:0"));
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            TvConfig.set("142:first_date_launch_app__rater:String:0", String.valueOf(date_firstLaunch));
        }

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 7*24*60*60*1000 = 604,800,000 ms, which fits in an int; with a first launch at time
            // T, a third or later launch shows the dialog only once the clock reaches T +
            // 604,800,000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, canvas);
            }
        }
    }

    public void showRateDialog(final Context context, final DjazScreenCanvas canvas) {

        canvas.setShadow(false);
        alert = DjazCommon.getAlertDialogBuilder(context, null);

        alert.setCancelable(false);

        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Only the release of Back is handled: it clears the shadow and closes the dialog
                // without changing any stored value, so the prompt can come back on a later
                // launch.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            canvas.dellShadow();
                            dialog.dismiss();
                            return true;
                    }
                }
                return false;
            }
        });
        DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            @Override
            @SuppressLint("UseValueOf")
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                switch (which) {

                    case DialogInterface.BUTTON_POSITIVE:
                        // Postponing writes 0 as the first-launch time; the next app_launched
                        // stores a fresh time, and since the launch count stays at three or more,
                        // the dialog returns seven days after that.
                        TvConfig.set("142:first_date_launch_app__rater:String:0", String.valueOf(new Long(0)));
                        canvas.dellShadow();
                        dialog.dismiss();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        // Declining sets the stop flag so app_launched returns early from now on.
                        TvConfig.set("140:dont_show_again_app__rater:Boolean:0", true);
                        canvas.dellShadow();
                        dialog.dismiss();
                        break;
                } //switch
            } //onClick
        };
        alert.setPositiveButton("Позже", ButtonListener);
        alert.setNegativeButton("Не буду", ButtonListener);

        int padding = DjazCommon.dpToPx(16, context);
        LinearLayout down_cont = new LinearLayout(context);
        down_cont.setOrientation(LinearLayout.VERTICAL);
        down_cont.setGravity(Gravity.BOTTOM);
        down_cont.setPadding(padding, padding, padding, padding / 2);
        alert.setView(down_cont);

        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setGravity(Gravity.CENTER);
        tv.setText("Оцените наше приложение на Google Play. \nВаше мнение очень важно для нас.");
        tv.setPadding(0, 0, 0, padding / 2);
        down_cont.addView(tv);

        TextView button = new TextView(context);
        button.setText("Оценить TV Control");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        // The rate button is a TextView with a pressed-state drawable placed inside the custom
        // view, not one of the dialog's own buttons.
        button.setBackgroundDrawable(DjazCommon.setPressedEffect(DjazCommon.DrawableFromResource(context, R.drawable.btn), 0xffdf4a32));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop flag is set before the store is opened, so the prompt ends even when no
                // app can handle the market link.
                TvConfig.set("140:dont_show_again_app__rater:Boolean:0", true);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + APP_PNAME));
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app on the device opens store links; the dialog still closes.
                }
                canvas.dellShadow();
                // windialog is assigned at the end of this method before the dialog is shown, so
                // it is set by the time a click arrives; the dialog must be closed here because a
                // click in the custom view does not dismiss it.
                if (windialog != null) {
                    windialog.dismiss();
                }
            }
        });

        RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        button.setLayoutParams(b_params);
        down_cont.addView(button);

        windialog = alert.create();
        windialog.show();
    }
}
