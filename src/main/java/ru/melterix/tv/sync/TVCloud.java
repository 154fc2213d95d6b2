/*
 * Keeps the app's settings and channel lists in step with a remote server, sending HTTP POST
 * requests on behalf of one platform account. The constructor picks the saved account and builds
 * the per-device action strings. authorize and changeSettings fetch tokens on worker threads, and
 * startSync queues an operation with DjazSyncAdapter and requests an immediate sync. Connection
 * performs each request: it sends either the account name or a fresh token, writes an XML body for
 * uploads, parses XML replies through SAX handlers, then signals the static handlers and stamps
 * sync times in TvConfig. The static account, cloudFiles and DeleteChannelList are shared by all
 * callers, and commonsync needs cloudFiles filled first, which sync ensures.
 */
package ru.melterix.tv.sync;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.SAXChannelSettingHandler;
import ru.melterix.common.SAXFilesHandler;
import ru.melterix.common.SAXSettingHandler;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;

public class TVCloud {
	/**
	 * Last token fetched. It is written from worker threads in authorize and by Connection before
	 * every write, and becomes null again whenever getAccessToken fails.
	 */
	private String token = null;
	private GoogleAccountCredential credential;
	private Context context;
	private Account[] accounts;
	/**
	 * The model is URI-encoded so spaces or symbols in it cannot break the query string. Only
	 * SET__SETTINGS carries it.
	 */
	public static final String DeviceMODEL = "&deviceModel="+ Uri.encode(Build.MODEL);
	/**
	 * Already includes the "&deviceId=" prefix, so it is concatenated straight onto action names.
	 * It is set by each constructor call.
	 */
	public static String DeviceID;
	private static TVCloud instance;

	/**
	 * Request codes for startActivityForResult. The hosting Activity's onActivityResult must check
	 * for these same values.
	 */
	public static final int REQUEST_ACCOUNT_PICKER = 1;
	public static final int REQUEST_AUTHORIZATION = 2;
	public static final int REQUEST_GET_ACCOUNTS_PERMISSIONS = 3;

	/**
	 * Operation codes shared by startSync and Connection. Both switch on them, so each value must
	 * stay distinct among these constants.
	 */
	public static final int GET_SETTINGS = 1;
	public static final int GET_CHANNELS = 2;
	public static final int GET_FILES = 4;

	public static final int SET_SETTINGS = 5;
	public static final int SET_CHANNELS = 6;

	public static final int REMOVE_CURRENT_DEVICE = 7;
	public static final int GET_CHANNEL_FROM_PUSH = 8;
	public static final int REMOVE_DEVICE = 9;

	/**
	 * Field selectors for getDevice.
	 */
	public static final int NAMES = 1;
	public static final int ID = 2;
	public static final int CREATED = 3;
	public static final int UPDATED = 4;

	public static List<CloudFile> cloudFiles;

	/**
	 * Action names for requests sent with the X-Account header. The settings, channel and remove
	 * actions are static and are filled in by the constructor, because they need the device id.
	 */
	public final String GET__CHANNELS = "getChannels";
	public static String GET__SETTINGS;
	public static String SET__SETTINGS;
	public static String SET__CHANNELS;
	public final String GET__FILES = "getFiles";
	private static String AUTHORITY = "ru.melterix.tv.sync";
	/**
	 * In seconds, as addPeriodicSync expects: 24*3600 = 86400, one day.
	 */
	private static long SYNC_PERIOD_TIME = 24*3600;

	/**
	 * Each handler gets an empty message 0 after a request finishes without an exception. All may
	 * be null, so they are checked before each use.
	 */
	public static Handler settingHandler;
	public static Handler channelHandler;
	public static Handler filesHandler;

	public static boolean isActive = false;
	public static String REMOVE__DEVICE;
	/**
	 * Must be set before Connection(REMOVE_DEVICE). It is appended with its own "&deviceId="
	 * prefix.
	 */
	public static String RemovedDeviceID;

	/**
	 * One pending deletion: a user channel id and the channel list it belonged to. Both default to
	 * -1.
	 */
	public static class DelChannelHelper {
		public int CHANNEL_ID = -1;
		public int LIST_ID = -1;
		public DelChannelHelper(){}
	}
	/**
	 * Created lazily by setDeleteChannel and emptied after each channel upload body is written.
	 */
	public static List<DelChannelHelper> DeleteChannelList;

	/**
	 * The constructor runs only on first use, so DeviceID and the action strings are computed
	 * once. Later calls just swap in the newest context, which SelectAccountPicker and
	 * getAccessToken cast to Activity.
	 */
	public static TVCloud getInstance(Context context) {
		if (instance == null) {
			instance = new TVCloud(context);
		} else {
			instance.context = context;
		}
		return instance;
	}

	public static void setContext(Context context) {
		if (instance == null) {
			instance = new TVCloud(context);
		} else {
			instance.context = context;
		}
	}

	public static void reset() {
		instance = null;
	}

	/**
	 * Unlike reset, this also drops the context from the old instance, so any holder of that
	 * reference no longer pins the Context.
	 */
	public static void Recucle(){
		if(instance != null){
			instance.context = null;
		}
		instance = null;
	}

	public Account[] getAccounts(){
		return accounts;
	}
	/**
	 * Static, so the chosen account outlives reset and Recucle and is shared by the static sync
	 * methods.
	 */
	private static Account account;

	public String getAccountName() {
		if (account != null) {
			return account.name;
		} else {
			return "Ошибка!!!";
		}
	}

	/**
	 * Collects the chosen field from every DEVICE entry in cloudFiles order, so index i means the
	 * same device for every selector. It returns null only when cloudFiles is null. An unknown
	 * selector adds nothing and gives an empty array.
	 */
	public static String[] getDevice(int get){
		if(cloudFiles == null){
			return null;
		}
		List<String> tmp = new ArrayList<String>();
		CloudFile file;
		for(int i = 0; i < cloudFiles.size(); i++){
			file = cloudFiles.get(i);
			if(file.type == CloudFile.DEVICE){
				switch(get){
					case NAMES:
						tmp.add(file.model);
						break;
					case ID:
						tmp.add(file.id);
						break;
					case CREATED:
						tmp.add(file.created);
						break;
					case UPDATED:
						tmp.add(file.updated);
						break;
				}
			}
		}
		String[] ret = new String[tmp.size()];
		for(int j = 0; j < tmp.size(); j++){
			ret[j] = tmp.get(j);
		}
		return ret;
	}
	public static boolean isDeviceExits(){
		String[] name = getDevice(NAMES);
		return (name!=null && name.length>0);
	}
	public static boolean isChannelExits(){
		if(cloudFiles == null){
			return false;
		}
		CloudFile file;
		boolean ret = false;
		for(int i = 0; i < cloudFiles.size(); i++){
			file = cloudFiles.get(i);
			if(file.type == CloudFile.CHANNELS){
				ret = true;
				break;
			}
		}
		return ret;
	}
	/**
	 * Returns the md5 of the first CHANNELS entry, or "" when there is none. commonsync compares
	 * it with the version stored in TvConfig.
	 */
	public static String getChannelFileVersion(){
		if(cloudFiles == null){
			return "";
		}
		CloudFile file;
		String ret = "";
		for(int i = 0; i < cloudFiles.size(); i++){
			file = cloudFiles.get(i);
			if(file.type == CloudFile.CHANNELS){
				ret = file.md5;
				break;
			}
		}
		return ret;
	}
	/**
	 * Swaps in a new CloudFile rather than editing the old one. Only type, model, id and the new
	 * md5 carry over; other fields stay at CloudFile defaults.
	 */
	public static void setChannelFileVersion(String md5){
		if(cloudFiles == null){
			return;
		}
		CloudFile file;
		int index = -1;
		int type = -1;
		String model = "";
		String id = "";
		for(int i = 0; i < cloudFiles.size(); i++){
			file = cloudFiles.get(i);
			if(file.type == CloudFile.CHANNELS){
				index = i;
				type = file.type;
				model = file.model;
				id = file.id;
				break;
			}
		}
		if(index > -1){
			file = new CloudFile();
			file.type = type;
			file.model = model;
			file.id = id;
			file.md5 = md5;
			cloudFiles.set(index, file);
		}
	}
	public static String getCurrentDeviceName(){
		return Build.MODEL;
	}
	/**
	 * Case-insensitive position of Build.MODEL among device names, or -1. For example, names
	 * ["ModelA","modelb"] and model "MODELB" give 1. It needs cloudFiles non-null, since getDevice
	 * then returns null and its length is read.
	 */
	public static int getIndexDeviceName(){
		String[] device_names = TVCloud.getDevice(TVCloud.NAMES);
		String name = TVCloud.getCurrentDeviceName();
		int ret = -1;
		for(int i = 0; i < device_names.length; i++){
			if(name.equalsIgnoreCase(device_names[i])){
				ret = i;
				break;
			}
		}
		return ret;
	}

	public TVCloud(Context context) {
		this.context = context;
		DeviceID = "&deviceId=" + DjazCommon.getDeviceID(context);
		String ver = "";
		try {
			// If the package lookup fails, ver stays "" and the setSettings action simply has no
			// appVersion parameter.
			ver = "&appVersion=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		GET__SETTINGS = "getSettings" + DeviceID;
		SET__SETTINGS = "setSettings" + DeviceID + DeviceMODEL + ver;
		SET__CHANNELS = "setChannels" + DeviceID;
		REMOVE__DEVICE = "removeDevice";

		credential = GoogleAccountCredential.usingOAuth2(context, Arrays.asList("https://www.googleapis.com/auth/plus.me"));
		try {
			// Throws SecurityException without account permission. In that case accounts stays
			// null and the static account keeps its earlier value.
			accounts = credential.getAllAccounts();
			int account_id = TvConfig.getInt("119:account_name_index:Integer:0");
			// An out-of-range saved index leaves account unchanged. With 2 accounts and a saved
			// index of 2, nothing is chosen.
			if (accounts.length > 0 && account_id < accounts.length) {
				account = accounts[account_id];
			}
		} catch (SecurityException s) {
		}
	}

	/**
	 * Requires instance.context to be an Activity. The chosen name comes back in onActivityResult
	 * under REQUEST_ACCOUNT_PICKER.
	 */
	public void SelectAccountPicker() {
		try {
			((Activity) instance.context).startActivityForResult(credential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
		} catch (ActivityNotFoundException ex) {
			Log.e("000", "" + ex);
		}
	}

	/**
	 * Matches the name case-insensitively and falls back to index 0 when nothing matches. With
	 * [a@x, b@x] and "B@X", index 1 is kept and saved for the constructor. With null or empty
	 * accounts nothing changes.
	 */
	public void setSelectedAccount(String NAME) {
		Log.e("tv","Raw AUTHORIZE0 "+NAME);
		if (accounts != null && accounts.length >= 1) {
			Log.e("tv","Raw AUTHORIZE1 "+accounts.length);
			int index = 0;
			for (int i = 0; i < accounts.length; i++) {
				if (NAME.equalsIgnoreCase(accounts[i].name)) {
					index = i;
					break;
				}
			}
			account = accounts[index];
			TvConfig.set("119:account_name_index:Integer:0", index);
		}
	}

	/**
	 * getToken blocks, so it runs on a worker thread. The handler gets message 0 even when the
	 * token came back null, so the receiver must check token. With no account nothing runs and the
	 * handler is never called.
	 */
	public void authorize(final Handler mHandler) {
		if (account != null) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					token = getAccessToken(account);
					mHandler.sendEmptyMessage(0);
				}
			});
			t.start();
		}
	}
	/**
	 * The no-argument Handler binds to the caller's Looper, so this must be called from a thread
	 * that has one. After the OAuth2 token call returns (its result is discarded), a setting above
	 * 0 turns on syncable, master and automatic sync plus a daily periodic sync; otherwise it only
	 * turns automatic sync off.
	 */
	public static void changeSettings(){
		if (account != null) {
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if(TvConfig.getInt("156:auto_sync_internet:Integer:1")>0) {
						ContentResolver.setIsSyncable(account, AUTHORITY, 1);
						ContentResolver.setMasterSyncAutomatically(true);
						ContentResolver.setSyncAutomatically(account, AUTHORITY, true);
						// addPeriodicSync exists only from API level 8.
						if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.FROYO) {
							ContentResolver.addPeriodicSync(account, AUTHORITY, new Bundle(), SYNC_PERIOD_TIME);
						}
					}else{
						ContentResolver.setSyncAutomatically(account, AUTHORITY, false);
					}
				}
			};
			Thread t = new Thread(new Runnable() {
				public void run() {
					instance.getAccessToken2(account);
					mHandler.sendEmptyMessage(0);
				}
			});
			t.start();
		}
	}
	/**
	 * The operation is always queued. A sync is requested only when none is active for this
	 * account and authority. Syncable is forced to 1 just around requestSync, then restored. The
	 * manual, expedited and ignore-settings flags make it run now, whatever the automatic sync
	 * setting.
	 */
	public static void startSync(int op){
		if (account != null) {
			DjazSyncAdapter.addTask(op);
			if(!ContentResolver.isSyncActive(account, AUTHORITY)) {
				Bundle bundle = new Bundle();
				int old = ContentResolver.getIsSyncable(account, AUTHORITY);
				ContentResolver.setIsSyncable(account, AUTHORITY, 1);

				bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
				bundle.putBoolean(ContentResolver.SYNC_EXTRAS_IGNORE_SETTINGS, true);
				ContentResolver.requestSync(account, AUTHORITY, bundle);
				ContentResolver.setIsSyncable(account, AUTHORITY, old);
			}
		}
	}
	/**
	 * Needs the file listing before commonsync can compare channel versions. When the list is
	 * empty, GET_FILES runs on a worker thread and commonsync then runs on the caller's Looper
	 * thread, which must exist.
	 */
	public static void sync(){
		if(cloudFiles == null || cloudFiles.size() < 1) {
			final Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					commonsync();
				}
			};
			Thread t = new Thread(new Runnable() {
				public void run() {
					instance.Connection(GET_FILES);
					mHandler.sendEmptyMessage(0);
				}
			});
			t.start();
		}else {
			commonsync();
		}
	}
	/**
	 * Each of the three checks is throttled to once per 10 seconds, using epoch seconds kept in
	 * TvConfig. For example, a stored 1000 with now 1005 gives 5, which is not above 10, so it is
	 * skipped.
	 */
	public static void commonsync(){
		if(!TvConfig.getString("126:chanel_file_ver:String:0").equals(getChannelFileVersion())){
			if((int)(System.currentTimeMillis()/ 1000)-TvConfig.getInt("127:global_sync_time:Integer:0")>10) {
				startSync(GET_CHANNELS);
				// The download throttle is stamped when the request is made, while the upload
				// times are stamped by Connection only after a reply.
				TvConfig.set("127:global_sync_time:Integer:0", (int) (System.currentTimeMillis() / 1000));
			}
		}

		if(DjazID.save_channel_flag){
			if((int)(System.currentTimeMillis()/ 1000)-TvConfig.getInt("125:chanel_sync_time:Integer:0")>10) {
				// The flag is cleared before queuing, so a second call during the same window
				// cannot queue the upload twice.
				DjazID.save_channel_flag = false;
				startSync(SET_CHANNELS);
			}
		}
		if(DjazID.save_setting_flag){
			if((int)(System.currentTimeMillis()/ 1000)-TvConfig.getInt("124:setting_sync_time:Integer:0")>10) {
				DjazID.save_setting_flag = false;
				startSync(SET_SETTINGS);
			}
		}
	}
	/**
	 * Does nothing when no account has been chosen.
	 */
	public void Connection(int ACTION_TYPE) {
		if (account != null) {
			Connection(ACTION_TYPE, account.name);
		}
	}

	/**
	 * Blocking network I/O, so it must run off the main thread. An action code not listed below
	 * leaves the action as "" and mode 0, so no identity header is sent.
	 */
	public void Connection(int ACTION_TYPE, String ACCOUNT_NAME) {
		String ACTION = "";
		// 1: request identified by account name, 2: request authorized by token
		int mode = 0;
		if (ACCOUNT_NAME != null) {
			switch (ACTION_TYPE) {
				case GET_SETTINGS:
					ACTION = GET__SETTINGS;
					mode = 1;
					break;
				case SET_SETTINGS:
					ACTION = SET__SETTINGS;
					mode = 2;
					break;
				case GET_CHANNELS:
					ACTION = GET__CHANNELS;
					mode = 1;
					break;
				case SET_CHANNELS:
					ACTION = SET__CHANNELS;
					mode = 2;
					break;
				case GET_FILES:
					ACTION = GET__FILES;
					mode = 1;
					break;
				case REMOVE_DEVICE:
					ACTION = REMOVE__DEVICE+"&deviceId="+RemovedDeviceID;
					mode = 2;
					break;
				case REMOVE_CURRENT_DEVICE:
					ACTION = REMOVE__DEVICE+DeviceID;
					mode = 2;
					break;
			}
			// A write takes a token fresh each time, as a kept one expires.
			if (mode == 2) {
				// The token is always fetched for the static account, not for ACCOUNT_NAME, and it
				// is null if the fetch failed.
				token = getAccessToken(account);
			}
			try {
				URL url = new URL(DjazID.HOST + "tv.example/cloud.xml?action=" + ACTION);
				Log.e("tv",DjazID.HOST + "tv.example/cloud.xml?action=" + ACTION);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Connect and read each time out after 30 seconds, which surfaces as an
				// IOException caught below.
				urlConnection.setReadTimeout(30000);
				urlConnection.setConnectTimeout(30000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("User-agent", "TVControl android");
				if (mode == 1) {
					urlConnection.setRequestProperty("X-Account", ACCOUNT_NAME);
				} else if (mode == 2) {
					urlConnection.setRequestProperty("X-Token", token);
				}
				urlConnection.setUseCaches(false);
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);

				urlConnection.connect();
				switch (ACTION_TYPE) {
					case GET_SETTINGS: {
						// The SAX handler consumes the reply. The handler signal and the sync time
						// follow only if parsing finishes without an exception.
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							SAXParserFactory spf =  SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							DefaultHandler dh = new SAXSettingHandler();
							sp.parse(inputStream, dh);
							inputStream.close();
							if(settingHandler != null){
								settingHandler.sendEmptyMessage(0);
							}
							TvConfig.set("124:setting_sync_time:Integer:0", (int)(System.currentTimeMillis()/ 1000));
						}
						break;
					}
					case GET_CHANNELS: {
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							SAXParserFactory spf =  SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							DefaultHandler dh = new SAXChannelSettingHandler(instance.context);
							sp.parse(inputStream, dh);
							inputStream.close();

							if(channelHandler != null){
								channelHandler.sendEmptyMessage(0);
							}

							TvConfig.set("125:chanel_sync_time:Integer:0", (int)(System.currentTimeMillis()/ 1000));
							// Stores the version from cloudFiles, so the next commonsync sees
							// equal versions and skips the download.
							TvConfig.set("126:chanel_file_ver:String:0", getChannelFileVersion());

							// The selection cache is reset only while DjazID.app_active is set.
							if(DjazID.app_active){
								SelectedChannel selectedChannel = SelectedChannel.getInstance(instance.context);
								selectedChannel.reset();
							}
						}
						break;
					}
					case GET_FILES: {
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							SAXParserFactory spf =  SAXParserFactory.newInstance();
							SAXParser sp = spf.newSAXParser();
							DefaultHandler dh = new SAXFilesHandler(context);
							sp.parse(inputStream, dh);
							inputStream.close();
							if(filesHandler != null){
								filesHandler.sendEmptyMessage(0);
							}
						}
						break;
					}
					case SET_SETTINGS: {
						// generateSettingFile writes and closes the body, then getInputStream
						// sends it and reads the reply.
						generateSettingFile(urlConnection.getOutputStream());
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							String data = Read(inputStream);
							Log.e("tv","set_setting: "+data);
							if(settingHandler != null){
								settingHandler.sendEmptyMessage(0);
							}
							TvConfig.set("124:setting_sync_time:Integer:0", (int)(System.currentTimeMillis()/ 1000));
						}
						break;
					}
					case SET_CHANNELS: {
						generateChanelSettingFile(instance.context,urlConnection.getOutputStream());
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							String data = Read(inputStream);
							Log.e("tv","set_channels: "+data);
							// A reply of "<success><md5>ab12</md5></success>" leaves "ab12". Any
							// other reply is stored as it is after these two removals.
							data = data.replaceFirst("<success><md5>","");
							data = data.replaceFirst("</md5></success>","");
							// The version is written to both cloudFiles and TvConfig, so they
							// match and commonsync will not download the list just uploaded.
							setChannelFileVersion(data);
							TvConfig.set("126:chanel_file_ver:String:0", data);
							if(channelHandler != null){
								channelHandler.sendEmptyMessage(0);
							}
							TvConfig.set("125:chanel_sync_time:Integer:0", (int)(System.currentTimeMillis()/ 1000));
						}
						break;
					}
					case REMOVE_DEVICE:
					case REMOVE_CURRENT_DEVICE: {
						InputStream inputStream = urlConnection.getInputStream();
						if (inputStream != null) {
							String data = Read(inputStream);
							Log.e("tv","remove_device: "+data);
							if(settingHandler != null){
								settingHandler.sendEmptyMessage(0);
							}
						}
						break;
					}
				}
			} catch (IOException e) {
				// On any failure no handler is signalled and no sync time is stamped, so the
				// 10-second throttle lets a later commonsync try again.
				Log.e("000","ERROR "+e);
			}catch (ParserConfigurationException e) {
				Log.e("000","ERROR "+e);
			}catch (SAXException e) {
				Log.e("000","ERROR "+e);
			}
		}
	}
	/**
	 * Reads to end of stream, turning each byte into one char. This suits the ASCII md5 reply read
	 * in SET_CHANNELS.
	 */
	private String Read(InputStream inputStream) throws IOException {
		int ch;
		StringBuilder sb = new StringBuilder();
		while ((ch = inputStream.read()) != -1)
			sb.append((char) ch);
		return sb.toString();
	}
	/**
	 * Blocking call. On UserRecoverableAuthException it launches the consent screen when the
	 * context is an Activity, with the result under REQUEST_AUTHORIZATION. Every failure path
	 * returns null, so a caller must try again after consent.
	 */
	public String getAccessToken(Account account) {
		try {
			return GoogleAuthUtil.getToken(instance.context, account, "audience:server:client_id:YOUR_CLIENT_ID.apps.googleusercontent.com");
		} catch (UserRecoverableAuthException e) {
			try {
				((Activity) instance.context).startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			} catch (ClassCastException c) {
			}catch (ActivityNotFoundException ex) {

			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("000",""+e);
		} catch (GoogleAuthException e) {
			e.printStackTrace();
			Log.e("000",""+e);
		}catch (SecurityException e) {
			e.printStackTrace();
			Log.e("000",""+e);
		}
		return null;
	}
	/**
	 * Same flow as getAccessToken but with an OAuth2 scope. Only ClassCastException is caught
	 * around the consent launch, and SecurityException is not caught here.
	 */
	public String getAccessToken2(Account account) {
		try {
			return GoogleAuthUtil.getToken(instance.context, account, "oauth2:https://www.googleapis.com/auth/plus.me");
		} catch (UserRecoverableAuthException e) {
			try {
				((Activity) instance.context).startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
			} catch (ClassCastException c) {
			}
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("000",""+e);
		} catch (GoogleAuthException e) {
			e.printStackTrace();
			Log.e("000",""+e);
		}
		return null;
	}

	/**
	 * Writes one XML document of settings, each read from TvConfig with its key's default. The
	 * values are numbers or booleans, so no escaping is needed. The stream is closed at the end,
	 * so the caller must not write to it afterwards.
	 */
	public static void generateSettingFile(OutputStream outputStream) throws IOException {
		outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE tv SYSTEM \"xmltv.dtd\"><tv generator-info-name=\"TV Control\" generator-info-url=\"http://tv.example\">".getBytes());
		outputStream.write(("<last_chanel>"+TvConfig.getInt("101:last_chanel:Integer:10")+"</last_chanel>").getBytes());
		outputStream.write(("<global_timeshift>"+TvConfig.getInt("102:global_timeshift:Integer:0")+"</global_timeshift>").getBytes());
		outputStream.write(("<start_day_hour>"+TvConfig.getInt("104:start_day_hour:Integer:21600")+"</start_day_hour>").getBytes());
		outputStream.write(("<present_count>"+TvConfig.getInt("105:present_count:Integer:2")+"</present_count>").getBytes());
		outputStream.write(("<pcalendars_index>"+TvConfig.getInt("106:pcalendars_index:Integer:1")+"</pcalendars_index>").getBytes());
		outputStream.write(("<start_screen>"+TvConfig.getInt("107:start_screen:Integer:1")+"</start_screen>").getBytes());
		outputStream.write(("<reminder_time>"+TvConfig.getInt("110:reminder_time:Integer:180")+"</reminder_time>").getBytes());
		outputStream.write(("<theme>"+TvConfig.getInt("112:theme:Integer:0")+"</theme>").getBytes());
		outputStream.write(("<auto_global_timeshift>"+TvConfig.getBool("113:auto_global_timeshift:Boolean:1")+"</auto_global_timeshift>").getBytes());
		outputStream.write(("<alternative_volume_key>"+TvConfig.getBool("114:alternative_volume_key:Boolean:1")+"</alternative_volume_key>").getBytes());
		outputStream.write(("<load_description>"+TvConfig.getBool("115:load_description:Boolean:1")+"</load_description>").getBytes());
		outputStream.write(("<filter_icon_type>"+TvConfig.getInt("116:filter_icon_type:Integer:0")+"</filter_icon_type>").getBytes());
		outputStream.write(("<chanel_line_count>"+TvConfig.getInt("117:chanel_line_count:Integer:0")+"</chanel_line_count>").getBytes());
		outputStream.write(("<chanel_sw_type>"+TvConfig.getInt(TvConfig.CHANEL_SW_TYPE)+"</chanel_sw_type>").getBytes());

		outputStream.write(("<help_index_0>"+TvConfig.getBool("129:help_index_0:Boolean:1")+"</help_index_0>").getBytes());
		outputStream.write(("<help_index_1>"+TvConfig.getBool("130:help_index_1:Boolean:1")+"</help_index_1>").getBytes());
		outputStream.write(("<help_index_2>"+TvConfig.getBool("131:help_index_2:Boolean:1")+"</help_index_2>").getBytes());
		outputStream.write(("<help_index_3>"+TvConfig.getBool("132:help_index_3:Boolean:1")+"</help_index_3>").getBytes());
		outputStream.write(("<help_index_4>"+TvConfig.getBool("133:he lp_index_4:Boolean:1")+"</help_index_4>").getBytes());
		outputStream.write(("<help_index_5>"+TvConfig.getBool("134:help_index_5:Boolean:1")+"</help_index_5>").getBytes());
		outputStream.write(("<help_index_6>"+TvConfig.getBool("135:help_index_6:Boolean:1")+"</help_index_6>").getBytes());
		outputStream.write(("<help_index_7>"+TvConfig.getBool("136:help_index_7:Boolean:1")+"</help_index_7>").getBytes());
		outputStream.write(("<help_index_8>"+TvConfig.getBool("137:help_index_8:Boolean:1")+"</help_index_8>").getBytes());

		outputStream.write(("<theme_select>"+TvConfig.getBool("144:theme_select:Boolean:0")+"</theme_select>").getBytes());
		outputStream.write(("<desc_search>"+TvConfig.getBool("145:desc_search:Boolean:1")+"</desc_search>").getBytes());
		outputStream.write(("<load_past>"+TvConfig.getBool("146:load_past:Boolean:0")+"</load_past>").getBytes());
		outputStream.write(("<past_search>"+TvConfig.getBool("147:past_search:Boolean:0")+"</past_search>").getBytes());
		outputStream.write(("<view_channel_type>"+TvConfig.getInt("149:view_channel_type:Integer:1")+"</view_channel_type>").getBytes());
		outputStream.write(("<reminder_q_alert>"+TvConfig.getBool("150:reminder_q_alert:Boolean:1")+"</reminder_q_alert>").getBytes());
		outputStream.write(("<auto_update_internet>"+TvConfig.getInt("155:auto_update_internet:Integer:0")+"</auto_update_internet>").getBytes());
		outputStream.write(("<auto_sync_internet>"+TvConfig.getInt("156:auto_sync_internet:Integer:1")+"</auto_sync_internet>").getBytes());
		outputStream.write(("<enable_notofication>"+TvConfig.getBool("158:enable_notofication:Boolean:0")+"</enable_notofication>").getBytes());
		outputStream.write(("<get_data_imdb>"+TvConfig.getBool("160:get_data_imdb:Boolean:0")+"</get_data_imdb>").getBytes());
		outputStream.write(("<view_present_type>"+TvConfig.getInt("161:view_present_type:Integer:0")+"</view_present_type>").getBytes());
		outputStream.write(("<channel_list>"+TvConfig.getInt("163:channel_list:Integer:1")+"</channel_list>").getBytes());
		outputStream.write(("<auto_order_channel_type>"+TvConfig.getInt("164:auto_order_channel_type:Integer:3")+"</auto_order_channel_type>").getBytes());
		outputStream.write(("<last_channel_list>"+TvConfig.getInt("165:last_channel_list:Integer:-1")+"</last_channel_list>").getBytes());
		outputStream.write(("<font_scale>"+TvConfig.getInt("166:font_scale:Integer:10")+"</font_scale>").getBytes());
		outputStream.write(("<component_scale>"+TvConfig.getInt("167:component_scale:Integer:10")+"</component_scale>").getBytes());
		outputStream.write("</tv>".getBytes());

		outputStream.flush();
		outputStream.close();
	}
	/**
	 * Writes every channel_list row first, then the user channels of each list, then the pending
	 * deletions and the rater fields. The list with id 1 uses table "user_channel"; any other id
	 * is appended, so id 3 reads "user_channel3".
	 */
	public static void generateChanelSettingFile(Context context,OutputStream outputStream) throws IOException {
		outputStream.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE tv SYSTEM \"xmltv.dtd\"><tv generator-info-name=\"TV Control\" generator-info-url=\"http://tv.example\">".getBytes());
		Cursor c;
		SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
		int[] ch_list_id;
		c = db.rawQuery("SELECT id, icon, color, ord, name FROM ch_list ORDER BY ord", null);
		ch_list_id = comonChListGenerator(c,outputStream);
		c.close();
		for(int i = 0; i < ch_list_id.length; i++){
			c = db.rawQuery("SELECT user_ch_id, channel_id, user_group_id, ord, timeshift, channel_num, user_name FROM user_channel"+(ch_list_id[i]==1 ? "":String.valueOf(ch_list_id[i]))+" ORDER BY ord", null);
			comonUserChGenerator(c,ch_list_id[i],outputStream);
			c.close();
		}
		if(DeleteChannelList != null && DeleteChannelList.size() > 0){
			comonDeleteGenerator(outputStream);
			// The pending deletions are cleared as soon as they are written, before the server has
			// replied.
			DeleteChannelList.clear();
		}
		outputStream.write(("<DONT_SHOW_AGAIN_APP_RATER>"+TvConfig.getBool("140:dont_show_again_app__rater:Boolean:0")+"</DONT_SHOW_AGAIN_APP_RATER>").getBytes());
		outputStream.write(("<LAUNCH_COUNT_APP_RATER>"+TvConfig.getInt("141:count_launch_app__rater:Integer:0")+"</LAUNCH_COUNT_APP_RATER>").getBytes());
		outputStream.write(("<DATE_FIRST_LAUNCH_APP_RATER>"+TvConfig.getString("142:first_date_launch_app__rater:String:0")+"</DATE_FIRST_LAUNCH_APP_RATER>").getBytes());
		outputStream.write(("<solve_share_channel_list>"+TvConfig.getBool("168:solve_share_channel_list:Boolean:0")+"</solve_share_channel_list>").getBytes());
		outputStream.write("</tv>".getBytes());

		outputStream.flush();
		outputStream.close();
	}
	/**
	 * Returns the list ids in ord order for the per-list queries that follow. Names are user text,
	 * so they are escaped before going into an attribute.
	 */
	private static int[] comonChListGenerator(Cursor c,OutputStream outputStream) throws IOException {
		int LEN = c.getCount();
		int[] ret = new int[LEN];
		int id = c.getColumnIndex("id");
		int icon = c.getColumnIndex("icon");
		int color = c.getColumnIndex("color");
		int ord = c.getColumnIndex("ord");
		int name = c.getColumnIndex("name");
		for(int i = 0; i < LEN; i++) {
			c.moveToPosition(i);
			int id_ = c.getInt(id);
			ret[i] = id_;
			outputStream.write(("<channel_list id=\""+id_+"\" icon=\""+c.getInt(icon)+"\" color=\""+c.getInt(color)+"\" ord=\""+c.getInt(ord)+"\" name=\""+escapeXml(c.getString(name))+"\">").getBytes());
			outputStream.write("</channel_list>".getBytes());
		}
		return ret;
	}
	/**
	 * Writes one channel element per row, tagged with its list id. The user's own name is escaped,
	 * since it is free text.
	 */
	private static void comonUserChGenerator(Cursor c,int ch_list_id,OutputStream outputStream) throws IOException {
		int LEN = c.getCount();
		int user_ch_id = c.getColumnIndex("user_ch_id");
		int ch_id = c.getColumnIndex("channel_id");
		int user_group_id = c.getColumnIndex("user_group_id");
		int ch_ord = c.getColumnIndex("ord");
		int timeshift = c.getColumnIndex("timeshift");
		int ch_num = c.getColumnIndex("channel_num");
		int user_name = c.getColumnIndex("user_name");
		for(int i = 0; i < LEN; i++) {
			c.moveToPosition(i);
			outputStream.write(("<channel ch_list_id=\""+ch_list_id+"\" u_ch_id=\""+c.getInt(user_ch_id)+"\" id=\""+c.getInt(ch_id)+"\" u_gr_id=\""+c.getInt(user_group_id)+"\" ord=\""+c.getInt(ch_ord)+"\" timeshift=\""+c.getInt(timeshift)+"\" channel_num=\""+c.getInt(ch_num)+"\" newname=\""+escapeXml(c.getString(user_name))+"\">").getBytes());
			outputStream.write("</channel>".getBytes());
		}
	}
	// Escapes user text for use inside an XML attribute value
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// Ampersand is replaced first so the entities added afterwards are not escaped again. For
		// example, A&B "x" becomes A&amp;B &quot;x&quot;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	/**
	 * Each deletion marker carries only the list id and user channel id, which is what sets it
	 * apart from the full channel elements.
	 */
	private static void comonDeleteGenerator(OutputStream outputStream) throws IOException {
		int LEN = DeleteChannelList.size();
		DelChannelHelper element;
		for(int i = 0; i < LEN; i++) {
			element = DeleteChannelList.get(i);
			outputStream.write(("<channel ch_list_id=\""+element.LIST_ID+"\" u_ch_id=\""+element.CHANNEL_ID+"\">").getBytes());
			outputStream.write("</channel>".getBytes());
		}
	}

	/**
	 * Duplicates are not checked, so adding the same pair twice writes two markers.
	 */
	public static void setDeleteChannel(int ch_id,int list_id){
		if(DeleteChannelList == null){
			DeleteChannelList = new ArrayList<DelChannelHelper>();
		}
		DelChannelHelper element = new DelChannelHelper();
		element.CHANNEL_ID = ch_id;
		element.LIST_ID = list_id;
		DeleteChannelList.add(element);
	}
	/**
	 * Drops entries that match both the channel id and the list id. Nothing happens if no list
	 * exists yet.
	 */
	public static void removeDeleteChannel(int ch_id,int list_id){
		if(DeleteChannelList != null){
			DelChannelHelper element;
			for(int i = 0; i < DeleteChannelList.size(); i++) {
				element = DeleteChannelList.get(i);
				if(element.CHANNEL_ID == ch_id && element.LIST_ID == list_id){
					DeleteChannelList.remove(i);
				}
			}
		}
	}
}
