/*
 * Registers the device for GCM pushes with the app's server once per app version. The constructor
 * compares the installed version code with the one stored after the last successful registration
 * and starts a background task at most once per process. That task deletes the instance ID and old
 * token, fetches a new token and posts it to the server. Only a reply containing "success" stores
 * the current version code; exceptions reset it to 0.
 */
package ru.melterix.gcm;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;

public class DjazGcmRegister {
	String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	/**
	 * Static, so building another instance in the same process does not register again, even if
	 * the first attempt failed.
	 */
	static boolean one_start = false;
	
    public DjazGcmRegister(Context context) {
		TvConfig.setContext(context);
    	int curent_version_code = getApplicationVersionCode(context);
    	int saved_version_code = TvConfig.getInt("151:_app_version_code:Integer:0");
    	// On a first install the saved code is 0, so an installed code of, for example, 12 differs
    	// and registration starts.
    	if(curent_version_code != saved_version_code && !one_start) {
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
	                InstanceID instanceID = InstanceID.getInstance(context.getApplicationContext());
	                
	
	                // Deleting the ID and old token first means the token fetched below is a new
	                // one, not the previous one.
	                instanceID.deleteInstanceID();
	                instanceID.deleteToken(PROJECT_NUMBER,"GCM");
	                
	                String iid = instanceID.getId();
	                Log.e("000", "iid " + iid);
	                String regid = instanceID.getToken(PROJECT_NUMBER,"GCM", null);
	                // With no token, nothing is sent and the stored code keeps its old value, so a
	                // later launch tries again.
	                if (regid==null || regid.length() < 1)
	                    return null;
	                // The token goes in the query string of a POST that sends no body; the device
	                // ID travels in the X-DEVICE header.
	                URL url = new URL(DjazID.HOST + "tv.example/cloud.xml?action=pushRegister&id=" + regid);
		        	HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

		        	urlConnection.setReadTimeout(30000);
		        	urlConnection.setConnectTimeout(30000);
		        	urlConnection.setRequestMethod("POST");
		        	urlConnection.setRequestProperty("User-agent", "TVControl android");
		        	urlConnection.setRequestProperty("X-DEVICE", DjazCommon.getDeviceID(context));
		        	urlConnection.setUseCaches(false);
		        	urlConnection.setDoOutput(true);
		        	urlConnection.setDoInput(true);
		        	urlConnection.connect();
		        	InputStream inputStream = urlConnection.getInputStream();
		        	if (null == inputStream)
		                return null;
		        	String dataq = Read(inputStream);
		        	// A reply without "success" leaves the stored code unchanged, so the next
		        	// launch registers again.
		        	if(dataq != null && dataq.contains("success"))
		        		TvConfig.set("151:_app_version_code:Integer:0", curent_version_code);
		        	Log.e("000",  "" + dataq);
	            } catch (IOException ex) {
	            	// Storing 0 makes the next launch see a mismatch, unless the installed version
	            	// code is itself 0.
	            	TvConfig.set("151:_app_version_code:Integer:0", 0);
	            } catch (Exception | NoSuchMethodError ex) {
	            	TvConfig.set("151:_app_version_code:Integer:0", 0);
	            }
	            return msg;
	        }
	
	        @Override
	        protected void onPostExecute(String msg) {
	        }
	    }.execute();
	}
	
	/**
	 * Reads until end of stream, turning each byte into one char, which is enough for the
	 * plain-text "success" check.
	 */
	private String Read(InputStream inputStream) throws IOException {
			
	    int data = inputStream.read();
	    StringBuilder result = new StringBuilder();
		while(data != -1) {
		    char current = (char) data;
		    data = inputStream.read();
		    result.append(current);
		}
		return result.toString();
	}
	
	/**
	 * Falls back to 1 when the package information cannot be found.
	 */
	public int getApplicationVersionCode(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo;
		int version = 1;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return version;
	}
	
}
