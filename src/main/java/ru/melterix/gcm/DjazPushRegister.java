/*
 * Registers the device for push messages once per installed app version. The constructor compares
 * the package's version code with the one saved in TvConfig and, if they differ, starts a
 * background task. That task gets a registration id from GoogleCloudMessaging and sends it to the
 * server in a POST. The saved version code is updated only when the reply contains "success", and
 * any failure resets it to 0, so registration is tried again on a later construction.
 */
package ru.melterix.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvConfig;

public class DjazPushRegister {

	/**
	 * Static, so it is shared by all instances: registration starts at most once per process, even
	 * while the saved version still differs.
	 */
	static boolean one_start = false;
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";

	public DjazPushRegister(Context context) {

		// TvConfig must have a context before the saved version code can be read.
		TvConfig.setContext(context);
		int curent_version_code = getApplicationVersionCode(context);
		int saved_version_code = TvConfig.getInt("151:_app_version_code:Integer:0");

		if (curent_version_code != saved_version_code && !one_start) {
			getRegIdAndRegister(context, curent_version_code);
			one_start = true;
		}

	}

	public void getRegIdAndRegister(final Context context, final int curent_version_code) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
					String regid = gcm.register(PROJECT_NUMBER);

					// An empty id returns without saving the version, so registration is retried
					// on a later start.
					if (regid == null || regid.length() < 1) { return null; }

					URL url = new URL("http://feed.example/cloud.xml?action=pushRegister&id=" + regid);

					HttpURLConnection urlConnection;
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setReadTimeout(30000);
					urlConnection.setConnectTimeout(30000);
					urlConnection.setRequestMethod("POST");

					urlConnection.setRequestProperty("User-agent", "TVControl android");
					urlConnection.setRequestProperty("X-DEVICE", DjazCommon.getDeviceID(context));

					urlConnection.setUseCaches(false);
					// The id travels in the query string; output is enabled, but no body is ever
					// written.
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);

					urlConnection.connect();

					InputStream inputStream = urlConnection.getInputStream();
					if (inputStream == null) { return null; }

					String dataq = Read(inputStream);

					// A plain substring test on the whole reply body.
					if (dataq != null && dataq.contains("success")) {
						TvConfig.set("151:_app_version_code:Integer:0",curent_version_code);
					}

				} catch (IOException ex) {
					TvConfig.set("151:_app_version_code:Integer:0",0);
				} catch (Exception ex) {
					TvConfig.set("151:_app_version_code:Integer:0",0);
				} catch (NoSuchMethodError ex) {
					TvConfig.set("151:_app_version_code:Integer:0",0);
				}

				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute();
	}

	/**
	 * Reads one byte at a time and casts each byte to a char, so only single-byte text comes
	 * through unchanged; that is enough for the "success" test.
	 */
	private String Read(InputStream inputStream) throws IOException {
		int data = inputStream.read();
		StringBuilder builder = new StringBuilder();
		while (data != -1) {
			builder.append((char) data);
			data = inputStream.read();
		}
		return builder.toString();
	}

	public int getApplicationVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		// Falls back to 1 if the package's own info cannot be found.
		int versionValue = 1;
		try {
			PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			versionValue = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionValue;
	}

}
