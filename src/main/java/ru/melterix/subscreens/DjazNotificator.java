/*
 * Wraps a single download-style status-bar notification. On API 14 and later the constructor
 * prepares one Notification.Builder, with a tap intent that relaunches the context's own class.
 * Callers change title, text and progress on that shared builder, then call Show to post it under
 * an id. Done switches to the finished icon and removes the progress bar before posting, and
 * cancelNotification removes it. Below API 14 the builder is never created, so every setter does
 * nothing and Show posts nothing.
 */
package ru.melterix.subscreens;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class DjazNotificator {
    private Context context;
    private NotificationManager mNotificationManager;
    @SuppressLint("NewApi")
    private Notification.Builder NewBuilder;
    @SuppressWarnings({"all", "deprecation"})
    private Notification notification;

    public DjazNotificator(Context ctx, CharSequence message) {
        context=ctx;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // ACTION_MAIN with CATEGORY_LAUNCHER, aimed at the context's class, brings that component
        // forward when the notification is tapped. FLAG_UPDATE_CURRENT reuses a pending intent
        // with request code 0 and refreshes its extras.
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClass(context, context.getClass());
        if(Build.VERSION.SDK_INT>=14) {
            NewBuilder = new Notification.Builder(context);
            NewBuilder.setAutoCancel(true);
            NewBuilder.setOngoing(true);
            NewBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
            NewBuilder.setWhen(System.currentTimeMillis());
            NewBuilder.setTicker(message);
            NewBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }

    public void Show(int notID) {
        // API 14 and 15 post via getNotification, while API 16 and later use build(). On older
        // versions nothing is posted.
        if(Build.VERSION.SDK_INT>=14&&Build.VERSION.SDK_INT<16) {
            mNotificationManager.notify(notID, NewBuilder.getNotification());
        } else
        if(Build.VERSION.SDK_INT>=16)
        {
            mNotificationManager.notify(notID, NewBuilder.build());
        }
    }

    public void Done(CharSequence message, int notID) {
        if(Build.VERSION.SDK_INT>=14)  {
            NewBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            NewBuilder.setContentText(message);
            // A progress of (0, 0, false) removes the progress bar from the finished notification.
            NewBuilder.setProgress( 0 , 0 , false);
        }
        Show (notID);
    }

    public void cancelNotification(int notID) {
        mNotificationManager.cancel(notID);
    }

    @SuppressLint("NewApi")
    public void setContentTitle(CharSequence text) {
        if(Build.VERSION.SDK_INT>=14)  {
                NewBuilder.setContentTitle(text);
        }
    }
    @SuppressLint("NewApi")
    public void setProgress(int max, int progress, boolean indeterminate) {
        if(Build.VERSION.SDK_INT>=14)  {
            // If the runtime lacks this builder method, the error is swallowed and the
            // notification simply shows no progress bar.
            try {
                NewBuilder.setProgress( max, progress, indeterminate );
            } catch (java.lang.NoSuchMethodError ignored) {
            }
        }
    }
    @SuppressLint("NewApi")
    public void setContentText(CharSequence text) {
        if(Build.VERSION.SDK_INT>=14)  {
            NewBuilder.setContentText(text);
        }
    }

}
