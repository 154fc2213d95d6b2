/*
 * Reacts to a GCM push whose "update" field lists which data changed, and stores a flag for each
 * known kind. It then uses the app's foreground state, the stored auto-update mode and Wi-Fi
 * presence to decide whether to download new data, post a notification or start a cloud sync. All
 * of this work is posted to the main looper, so the Handler created during it belongs to the main
 * thread. Downloads are chained: the channel list goes first when it changed, and its completion
 * message in mHandler starts the programme download. A static listener lets a foreground screen
 * hear about updates.
 */
package ru.melterix.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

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

public class DjazGcmListenerService extends GcmListenerService {
	/**
	 * Assigned just before a download starts and passed into DjazDownload; its handleMessage is
	 * what runs after each download reports back.
	 */
	Handler mHandler;
	/**
	 * Static, so a screen can register through setOnReceivedListener without holding the service
	 * instance.
	 */
	static ReceivedListener stlistener = null;

	@Override
	public void onMessageReceived(String from, final Bundle data) {
		
		// The no-argument Handler constructor binds to the current thread's looper, so running
		// here ties mHandler to the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    public void run() {
		    	if(data != null) {
		    		// Each flag turns true only if its name appears in the array; unknown names
		    		// are ignored, and a parse error keeps whatever flags were already set.
		    		boolean cloudChannel = false, 
		    				channel = false, 
		    				programs = false;
		    		String mes = data.getString("update");
		    		if(mes != null && mes.length() > 0) {
		    			// the payload is a bare JSON array, wrap it into an object
		    			mes = "{\"upd\":"+mes+"}";
		    			try {
		    				JSONObject jObject  = new JSONObject(mes);
		    				JSONArray  jsonArray = jObject.getJSONArray("upd");
		    				for(int i = 0; i < jsonArray.length(); i++) {
				    			if("cloudChannel".equals(jsonArray.getString(i)))
				    				cloudChannel = true;
				    			else if("channel".equals(jsonArray.getString(i)))
				    				channel = true;
				    			else if("programs".equals(jsonArray.getString(i)))
				    				programs = true;
		    				}
		    			} catch (JSONException e) {
		    				Log.e("000", "err! " + e.getMessage());
		    			}
		    			// The listener hears about any non-empty update field while the app is
		    			// active, even if parsing failed or no known name was found.
		    			if (stlistener != null && DjazID.app_active)
		    				stlistener.onReceived();
		    		}
		    		
		    		// These calls only ever store true, so a later push does not clear a flag left
		    		// by an earlier one.
		    		TvConfig.setContext(DjazGcmListenerService.this);
		    		if(cloudChannel)
		    			TvConfig.set("152:upg_cloud_channel:Boolean:0", cloudChannel);
		    		if(channel)
		    			TvConfig.set("153:upg_channel:Boolean:0", channel);
		    		if(programs)
		    			TvConfig.set("154:upg_programs:Boolean:0", programs);

		    		int auto_update = TvConfig.getInt("155:auto_update_internet:Integer:0");
		    		
		    		boolean wifi_present = hasWIFIConnection(DjazGcmListenerService.this);
		    		if(channel || programs) {
		    			// A launcher-style intent that opens TVControl; FLAG_UPDATE_CURRENT with
		    			// request code 0 refreshes an existing pending intent rather than adding
		    			// another.
		    			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
		    			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		    			notificationIntent.setClass(DjazGcmListenerService.this, TVControl.class);
		    			
		    			// Final so the handler's anonymous class can post the success text later;
		    			// both notifications use id 1, so a later one replaces an earlier one.
		    			final NotificationCompat.Builder NewBuilder = new NotificationCompat.Builder(DjazGcmListenerService.this);
		    			NewBuilder.setAutoCancel(true);
		    			NewBuilder.setSmallIcon(R.drawable.notifi_ic);
		    			NewBuilder.setWhen(System.currentTimeMillis());
		    			NewBuilder.setTicker("TVControl");
		    			NewBuilder.setContentTitle("TVControl");
		    			NewBuilder.setLights(Color.BLUE, 200, 800);
		    			NewBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		    			NewBuilder.setContentIntent(PendingIntent.getActivity(DjazGcmListenerService.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		    			final NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    			// The outer test passes when the app is active, on API below 14, or when
		    			// mode 1 or mode 2 with Wi-Fi allows a download now. The inner test alone
		    			// decides whether a download runs. For example, an active app with mode 0
		    			// passes the outer test, fails the inner one, and gets neither a download
		    			// nor a notification.
		    			if(DjazID.app_active || Build.VERSION.SDK_INT < 14 || (auto_update != 0 && (auto_update != 2 || wifi_present))) {
		    				if(auto_update == 1 || (auto_update == 2 && wifi_present)) {
		    				    // The handler must exist before either download starts, because
		    				    // both pass mHandler. After the channel list loads, it chains into
		    				    // the programme download if the programs flag is stored. A failed
		    				    // download (-400) neither chains nor reports success.
		    				    mHandler = new Handler() {
						            public void handleMessage(Message msg) {
						            	// A failed download stops the chain here with no message
						            	// to the user.
						            	if(msg.what == -400)
						            		return;
						            	if(TvConfig.getBool("154:upg_programs:Boolean:0"))
						            		DownloadProgramme(DjazGcmListenerService.this);
						            	else {
											// In the background the result is a notification, if
											// enabled; in the foreground the listener is told so
											// the screen can refresh.
											if (!DjazID.app_active) {
												if(TvConfig.getBool("158:enable_notofication:Boolean:0")) {
													NewBuilder.setContentText("Данные обновлены успешно");
													manager.notify(1, NewBuilder.build());
												}
											} else {
												if (stlistener != null)
													stlistener.onReceived();
											}
						            	}
						            };
					            };
		    					// Nothing downloads when offline, when a download is already
		    					// active, or when getFreeMemory reports under 10240000. Returning
		    					// here also skips the cloud sync step further down.
		    					if (!DjazCommon.isInternetConnectionAvailable(DjazGcmListenerService.this) || DjazDownload.isAtive()
		    							|| DjazCommon.getFreeMemory() < 1024000 * 10)
		    						return;
		    					// A push that names programs but not channel goes straight to the
		    					// programme download.
		    					if (channel)
		    						DownloadChannelList(DjazGcmListenerService.this);
		    					else
		    						DownloadProgramme(DjazGcmListenerService.this);
		    				}
		    			} else {
							if(TvConfig.getBool("158:enable_notofication:Boolean:0")) {
								NewBuilder.setContentText("На сервере появились обновления");
		    					manager.notify(1, NewBuilder.build());
							}
	    				}
		    		}
		    		
		    		
		    		int auto_sync_update = TvConfig.getInt("156:auto_sync_internet:Integer:1");
		    		// A sync needs the cloudChannel flag from this push, a selected account, and a
		    		// sync mode of 1, or 2 with Wi-Fi present.
		    		if(cloudChannel && TvConfig.getBool("121:account_selected:Boolean:0") && (auto_sync_update == 1 || (auto_sync_update == 2 && wifi_present))) {
		    			TVCloud.setContext(DjazGcmListenerService.this);
		    			TVCloud.startSync(TVCloud.GET_CHANNEL_FROM_PUSH);
		    		}
		    	}
		    }
		});
	}

	/**
	 * Requests the channel JSON for this app version, passing the icon size and device ID. It
	 * starts a type-1 download that reports to mHandler, which must already be set.
	 */
	public void DownloadChannelList(Context context) {
		DjazID.one_start = false;
		final DjazDownload download = DjazDownload.getInstance(context, mHandler, 1, null);
		int icon_size = TvConfig.getInt("157:icon_size:Integer:64");
		String ver = DjazCommon.getVersion(context);
		download.execute(DjazID.HOST + "tv.example/channels-" + ver + ".json?s=" + icon_size + "&c=" + DjazCommon.getDeviceID(context));
	}

	/**
	 * Builds a hyphen-separated list in which each entry is a channel ID, optionally followed by a
	 * comma and the date it was last loaded. It also collects the channels whose stored data is to
	 * be deleted, then starts a type-2 download that reports to mHandler. With no selected
	 * channels nothing is requested. Example: channel 5 loaded earlier and channel 7 never loaded
	 * give "5,<date>-7".
	 */
	private void DownloadProgramme(Context context) {
		SelectedChannel selectedChannel = SelectedChannel.getInstance(context);
		String chann = "";
		int len = selectedChannel.size();
		if (len >= 1) {
			boolean load_past = TvConfig.getBool("146:load_past:Boolean:0");
			String del_channels = "";
			DjazCalendar djcalendar = DjazCalendar.getInstance();
			// The cutoff is now minus 691200 seconds (eight days) when past loading is on,
			// otherwise minus 86400 seconds (one day).
			long del_time = djcalendar.getCurrentSeconds() - (TvConfig.getBool("146:load_past:Boolean:0") ? 691200 : 86400);
			List<Integer> tmp_d = new ArrayList<>();	
			for (int i = 0; i < len; i++) {
				int ch = selectedChannel.getUserChannelID(i);
				// A negative channel ID abandons the whole request, and the loading marks of the
				// channels before it are cleared again.
				if(ch < 0) {
					selectedChannel.removeLoadingAll();
					return;
				}
				chann += ch;
				long loaded_time = selectedChannel.getLoadedChannelLoadedTime(i);
				// A time in milliseconds (above 1600000000000) is treated as never loaded; a time
				// in seconds is kept.
				if(loaded_time > 1600000000000L)
					loaded_time = 0;
				if (loaded_time > 0 && !DjazID.AllDataDowdnload)
					chann += "," + djcalendar.getDateToDownloadFromSec(loaded_time);
				if ((i + 1) < len)
					chann += "-";
				// A channel is queued for deletion when all data is being reloaded, or when its
				// last load is older than the cutoff.
				if(DjazID.AllDataDowdnload || (loaded_time > 0 && loaded_time < del_time))
					tmp_d.add(ch);
				// Every channel in the request is marked as loading; the early return on a
				// negative ID undoes these marks with removeLoadingAll.
				selectedChannel.setLoadingFromID(ch, true);
			}
			// From here on, len counts the deletion channels and is passed along with the list to
			// setDeleteChannels.
			len = tmp_d.size();
			for(int i = 0; i < len; i++) {
				del_channels += String.valueOf(tmp_d.get(i));
				// Entries are joined with ", ", so 3 and 9 give "3, 9"; a single entry has no
				// separator.
				if(len > 1 && (i+1) < len)
					del_channels += ", ";
			}
			String ver = DjazCommon.getVersion(context);
			String url = DjazID.HOST + "tv.example/programs-" + ver + ".json";
			String date = "";
			// Without past loading the request carries the current download date; with it the date
			// stays empty.
			if (!load_past)
				date = djcalendar.getCurrentDateToDownload();
			chann = "" + chann;
			String description = "" + (TvConfig.getBool("115:load_description:Boolean:1") ? 1 : 0);
			
			DjazDownload download = DjazDownload.getInstance(context, mHandler, 2, null);
			download.setDeleteChannels(del_channels, len);
			download.execute(url, date, chann, description, del_channels);
		
		}
	}

	/**
	 * True when hasInternetConnection returns more than 1; callers use the result as the Wi-Fi
	 * condition for mode 2.
	 */
	public boolean hasWIFIConnection(Context content) {
		return DjazCommon.hasInternetConnection(content) > 1 ? true : false;
	}
	
	public interface ReceivedListener {
		public void onReceived();
	}
	
	public static void setOnReceivedListener(ReceivedListener listener) {
		stlistener = listener;
	}
	
	public static void removeOnReceivedListener() {
		stlistener = null;
	}
}
