/*
 * Handles push messages that list what changed on the server. The "update" extra is parsed into
 * three flags, which are then saved in TvConfig. For channel or programme changes the receiver
 * starts GcmMessageHandler as a wakeful service. Depending on app activity, the auto-update
 * setting and Wi-Fi, it either downloads the data itself or posts a notification that updates
 * exist. Downloads run through DjazDownload and report back to mHandler, which starts a programme
 * download whenever the stored programme flag is true. Cloud channel changes start a TVCloud sync
 * when an account is selected and the sync setting allows it.
 */
package ru.melterix.gcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.R;
import ru.melterix.tv.TVControl;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.sync.TVCloud;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	/**
	 * Assigned on the Wi-Fi auto-update path just before either download method runs, and passed
	 * to DjazDownload as the callback for results.
	 */
	Handler mHandler;

	@Override
	public void onReceive(Context context, Intent intent) {

		ComponentName comp = new ComponentName(context.getPackageName(), GcmMessageHandler.class.getName());

		// "update" holds a JSON array, e.g. ["cloudChannel","channel","programs"]

		Bundle extras = intent.getExtras();
		if (extras != null) {

			String mes = extras.getString("update");

			boolean cloudChannel = false;
			boolean channel = false;
			boolean programs = false;

			if (mes != null && mes.length() > 0) {
				// The payload is a bare array, so it is wrapped to parse as an object: ["channel"]
				// becomes {"upd":["channel"]}. Malformed JSON leaves every flag false.
				mes = "{\"upd\":" + mes + "}";
				try {
					JSONObject jObject = new JSONObject(mes);
					JSONArray arr = jObject.getJSONArray("upd");

					for (int i = 0; i < arr.length(); i++) {
						if ("cloudChannel".equals(arr.getString(i))) {
							cloudChannel = true;
						} else if ("channel".equals(arr.getString(i))) {
							channel = true;
						} else if ("programs".equals(arr.getString(i))) {
							programs = true;
						}
					}
				} catch (JSONException e) {
				}
			}

			TvConfig.setContext(context);

			// Flags are only ever set to true here, never cleared, so an earlier pending update
			// stays recorded.
			if (cloudChannel) {
				TvConfig.set("152:upg_cloud_channel:Boolean:0", cloudChannel);
			}
			if (channel) {
				TvConfig.set("153:upg_channel:Boolean:0", channel);
			}
			if (programs) {
				TvConfig.set("154:upg_programs:Boolean:0", programs);
			}
			// Going by the tests below, 0 means no automatic update, 1 allows any network, and 2
			// or more requires Wi-Fi.
			int auto_update = TvConfig.getInt("155:auto_update_internet:Integer:0");
			boolean wifi_present = hasWIFIConnection(context);

			if (channel || programs) {
				Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				notificationIntent.setClass(context, TVControl.class);
				final android.support.v4.app.NotificationCompat.Builder NewBuilder = new NotificationCompat.Builder(context);
				NewBuilder.setAutoCancel(true);
				NewBuilder.setSmallIcon(R.drawable.notifi_ic);
				NewBuilder.setWhen(System.currentTimeMillis());
				NewBuilder.setTicker("TVControl");
				NewBuilder.setContentTitle("TVControl");
				NewBuilder.setLights(Color.BLUE, 200, 800);
				NewBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
				NewBuilder.setContentIntent(PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

				final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

				// The intent is redirected to GcmMessageHandler and started as a wakeful service
				// before any download decision; the same intent is reused on every handler
				// message.
				startWakefulService(context, (intent.setComponent(comp)));
				// Trace: app inactive, API 14+ and auto_update 0 fails this test and only
				// notifies. App inactive with auto_update 1 and no Wi-Fi passes both tests but
				// downloads nothing, because Wi-Fi is required below, and it posts no notification
				// either.
				if (DjazID.app_active || Build.VERSION.SDK_INT < 14 || (auto_update >= 1 && (auto_update <= 1 || wifi_present))) {
					if (!DjazID.app_active || (auto_update >= 1 && (auto_update <= 1 || wifi_present))) {
						if (auto_update > 0) {
							if (wifi_present) {
								mHandler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										if (msg.what == -400) {
											// a failed download neither chains nor reports success
										} else if (TvConfig.getBool("154:upg_programs:Boolean:0")) {
											DownloadProgramme(context);
										} else {
											if (!DjazID.app_active) {
												if (TvConfig.getBool("158:enable_notofication:Boolean:0")) {
													NewBuilder.setContentText("Данные обновлены успешно");
													manager.notify(1, NewBuilder.build());
												}
											}
										}
										startWakefulService(context, (intent.setComponent(comp)));
									}
								};
								// The channel list is fetched first; the programme download
								// follows from the handler if the programme flag is set.
								if (channel) {
									DownloadChannelList(context);
								} else {
									DownloadProgramme(context);
								}
							}
						}
					}
				} else {
					if (TvConfig.getBool("158:enable_notofication:Boolean:0")) {
						NewBuilder.setContentText("На сервере появились обновления");
						manager.notify(1, NewBuilder.build());
					}
				}
			}

			int auto_sync_update = TvConfig.getInt("156:auto_sync_internet:Integer:1");
			// The sync setting defaults to 1: 1 syncs on any network, 2 only on Wi-Fi, and any
			// other value never.
			if (cloudChannel && TvConfig.getBool("121:account_selected:Boolean:0")) {
				if (auto_sync_update == 1 || (auto_sync_update == 2 && wifi_present)) {
					TVCloud.setContext(context);
					TVCloud.startSync(TVCloud.GET_CHANNEL_FROM_PUSH);
				}
			}

			setResultCode(Activity.RESULT_OK);
		}
	}

	public void DownloadChannelList(Context context) {
		DjazID.one_start = false;

		DjazDownload download = new DjazDownload(context, mHandler, 1, null);
		// Icon size (default 64) and device id go into the query as s and c.
		int icon_size = TvConfig.getInt("157:icon_size:Integer:64");
		String ver = DjazCommon.getVersion(context);
		download.execute("http://feed.example/channels-" + ver + ".json?s="+icon_size+"&c=" + DjazCommon.getDeviceID(context));


	}

	private void DownloadProgramme(Context context) {

		SelectedChannel selectedChannel = SelectedChannel.getInstance(context);

		String chann = "";
		// With no selected channels, no request is made at all.
		int len = selectedChannel.size();
		if (len >= 1) {
			boolean load_past = TvConfig.getBool("146:load_past:Boolean:0");
			String del_channels = "";

			// Cutoff in seconds: now minus 86,400 s, or minus 691,200 s (eight days) when past
			// loading is on.
			long del_time = DjazCalendar.getInstance().getCurrentSeconds() - (24 * 60 * 60 * (TvConfig.getBool("146:load_past:Boolean:0") ? 8 : 1));

			List<Integer> tmp_d = new ArrayList<Integer>();

			for (int i = 0; i < len; i++) {

				int ch = selectedChannel.getUserChannelID(i);
				// A negative channel id aborts the whole request and clears every loading mark,
				// including those set earlier in this loop.
				if (ch < 0) { selectedChannel.removeLoadingAll(); return; }
				chann += ch;
				long loaded_time = selectedChannel.getLoadedChannelLoadedTime(i);

				// a time in milliseconds is treated as never loaded; a time in seconds is kept
				if (loaded_time > 1600000000000L) {
					loaded_time = 0;
				}
				if (loaded_time > 0 && !DjazID.AllDataDowdnload) {
					chann += "," + DjazCalendar.getInstance().getDateToDownloadFromSec(loaded_time);
				}
				if (i + 1 < len) {
					chann += "-";
				}

				// A full download marks every channel for deletion; otherwise only channels last
				// loaded before the cutoff are marked.
				if (DjazID.AllDataDowdnload) {
					tmp_d.add(ch);
				} else {
					if (loaded_time > 0 && loaded_time < del_time) {
						tmp_d.add(ch);
					}
				}

				selectedChannel.setLoadingFromID(ch, true);
			}

			// len now counts the channels to delete and is passed along with the list: [5, 7]
			// becomes "5, 7".
			len = tmp_d.size();
			for (int i = 0; i < len; i++) {
				del_channels += String.valueOf(tmp_d.get(i));
				if (len > 1 && i + 1 < len) {
					del_channels += ", ";
				}
			}
			String ver = DjazCommon.getVersion(context);
			String url = "http://feed.example/programs-"+ver+".json";
			String dateToDownload = "";


			// The current date is sent only when past loading is off.
			if (!load_past) dateToDownload = DjazCalendar.getInstance().getCurrentDateToDownload();

			String channels = chann + "";
			String loadDescription = (TvConfig.getBool("115:load_description:Boolean:1") ? 1 : 0) + "";

			DjazDownload download = DjazDownload.getInstance(context, mHandler, 2, null);
			// the programme parser is made here; without it every programme download fails
			download.setDeleteChannels(del_channels, len);

			// Without a connection no request is sent, and the loading marks set above are left as
			// they are.
			if (DjazCommon.isInternetConnectionAvailable(context)) {
				download.execute(url, dateToDownload, channels, loadDescription, del_channels);
			}
		}
	}

	public boolean hasWIFIConnection(Context context) {
		// Only a value above 1 from hasInternetConnection counts as Wi-Fi.
		return (DjazCommon.hasInternetConnection(context) > 1);
	}

}
