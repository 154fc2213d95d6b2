/*
 * Downloads a JSON feed over HTTP POST and streams it into a parser. Type 1 uses
 * `JsonChannelParser`, built in `onPreExecute`. Type 2 uses `JsonProgrammeParser`, which must be
 * installed by `setDeleteChannels` before execution. Static `instance` and `active` keep at most
 * one running task reachable through `getInstance`. Progress is kept in two percentages, download
 * and processing. Each is mirrored to a notification and to an optional `DUpLayar`, and remembered
 * in `global_count`/`global_count2` for a bar attached later. Results go through `mHandler`:
 * `finish` sends the completion code (100 for type 1), and failures send -400.
 */
package ru.melterix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.melterix.subscreens.DjazNotificator;
import ru.melterix.tv.dcomponent.DUpLayar;

public class DjazDownload extends AsyncTask<String, Integer, Void> {

	private static DjazDownload instance;
	private Context context;
	private static DjazNotificator notificator;
	private JsonFactory factory;
	public Handler mHandler;
	private int code;
	private JsonBaseParser baseParser;
	private DUpLayar progressBar;
	private final int RETRY_DELAY_MS = 3000;
	private final int RETRIES = 3;
	private static boolean active = false;
	boolean start;
	/**
	 * Last percentages already shown, so progress updates only move forward.
	 */
	private int totalSize, prevcount = 0;
	private float prevcount2 = 0;
	/**
	 * Latest shown percentages, replayed by `setProgressBar` onto a newly attached bar.
	 */
	private int global_count = 0;
	private int global_count2 = 0;
	float count2;
	public int type;
	long first;

	public void setDeleteChannels(String del_channels, final int len){
		count2 = 0;
		// Each parser change message adds an equal share, e.g. 4 channels give 25 per message,
		// reaching 100 after the fourth.
		final float incr = (float)100/len;
		if (type == 2) {
			baseParser = new JsonProgrammeParser(context, del_channels);
			Handler changeHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					count2 += incr;
					if (count2 > prevcount2){
						global_count2 = (int)count2;
						if (progressBar != null) {progressBar.setProgress2((int)count2);}
						prevcount2 = count2;
					}
					// A positive `what` from the parser signals the end of processing; type 2
					// completes here instead of in `onPostExecute`.
					if (msg.what>0){
						Log.e("000", "Finish");
						finish();
					}
				}
			};
			baseParser.setChangeHandler(changeHandler);
		}
	}

	public static DjazDownload getInstance(Context ctx, Handler handler, int type_, DUpLayar pb) {
		// A new task replaces the stored one whenever nothing is active, so a finished task is
		// never reused.
		if (instance == null || !active) instance = new DjazDownload(ctx, handler, type_, pb);
		return instance;
	}

	public static DjazDownload getInstance() {
		return (instance != null && active) ? instance : null;
	}

	/**
	 * Cancels a running download, then forgets the instance so the next `getInstance` creates a
	 * new one.
	 */
	public static void Recucle() {
		if (active) Cancell();
		instance = null;
	}

	@SuppressWarnings("WeakerAccess")
	public static boolean isAtive() {
		return active;
	}

	public void setProgressBar(DUpLayar progressBar_) {
		this.progressBar = progressBar_;
		// Replays the current progress so a bar attached mid-download shows the real state at
		// once.
		this.progressBar.setProgress(global_count);
		this.progressBar.setProgress2(global_count2);
	}

	public DjazDownload(Context ctx, Handler handler, int type_, DUpLayar pb) {
		super();
		this.context = ctx;
		this.setHandler(handler);
		this.type = type_;
		this.progressBar = pb;
		if (this.progressBar != null) {this.progressBar.show();}
	}

	public void setHandler(final Handler handler) {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// -400 first hides the progress UI; every code is passed on unchanged.
				if (msg.what == -400) {error();} handler.sendEmptyMessage(msg.what);
			}
		};
	}

	@Override
	protected void onPreExecute() {
		active = true;
		code = 0;
		// The notification is only used on API 14 and above; elsewhere `notificator` keeps its
		// previous value or stays null.
		if (Build.VERSION.SDK_INT >= 14) {
			notificator = new DjazNotificator(context, "TVControl");
			notificator.setContentTitle("TVControl");
			notificator.setContentText("Подготовка...");
			notificator.setProgress(100, 0, true);
			notificator.Show(DjazID.NOTIFY);
		}
		if (progressBar != null) {progressBar.show();}
		factory = new JsonFactory();
		// Type 2 leaves `baseParser` as set by `setDeleteChannels`; without that call `parse`
		// meets a null parser and takes the NullPointerException path.
		if (type == 1) baseParser = new JsonChannelParser(context);
	}

	@Override
	protected Void doInBackground(String... params) {
		// Runs a single pass, because `active` is cleared after the first attempt whatever the
		// outcome.
		while (active) {
			prevcount = 0;
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(params[0]);
				urlConnection = getConnection(url, params);
				InputStream inputStream = urlConnection.getInputStream();
				// The custom `TV_Length` header takes precedence; Content-Length is used only when
				// it is absent or zero.
				String length_ = urlConnection.getHeaderField("TV_Length");
				totalSize = (length_ == null) ? 0 : Integer.parseInt(length_);
				if (totalSize == 0) {
					totalSize = urlConnection.getContentLength();
				}
				// For type 1 `finish` replaces this code with 100, so -410 reaches the handler
				// only for type 2.
				if (totalSize == 123) code = -410;
				int buffer_size = 524288; // 0.5MB
				// The buffer shrinks to a smaller known body, e.g. 200000 bytes gives a
				// 200000-byte buffer; an unknown length (-1) keeps 0.5 MB.
				if (buffer_size > totalSize && totalSize > 0) buffer_size = totalSize;
				ProgressInputStream mis = new ProgressInputStream(new BufferedInputStream(inputStream, buffer_size), totalSize);
				mis.addChangeListener(new ProgressInputStream.ChangeListener() {
					public void onChangeEvent(int progress) {
						// Records the time of the first nonzero progress; `finish` logs the
						// elapsed time from it.
						if (!start && progress > 0) first = System.currentTimeMillis();
						start = true;
						publishProgress(progress,0,0);
					}
				});
				JsonParser jsonParser = factory.createParser(mis);
				baseParser.parse(jsonParser);
				inputStream.close();
				mis.close();
				urlConnection.disconnect();
				// Stage 6 tells `onProgressUpdate` the download and parse finished.
				publishProgress(0,0,6);
			} catch (IOException e) {
				Log.e("000", "Download Error " + e.getMessage());
				if (urlConnection != null) urlConnection.disconnect();
				code = -400;
				mHandler.sendEmptyMessage(-400);
				active = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (NullPointerException e){
				Log.e("000", "Download Error " + e.getMessage());
				if (urlConnection != null) urlConnection.disconnect();
				code = -400;
				mHandler.sendEmptyMessage(-400);
				active = false;
			}
			active = false;
		}
		return null;
	}

	@Override
	@SuppressWarnings("all")
	protected void onProgressUpdate(Integer... values) {
		// The third value selects the stage: 0 download percent, 1 processing percent, 6 done.
		switch (values[2]) {
		// ProgressInputStream
			case 0:
				int count = values[0];
				// Ignores values not above the last one shown, so repeated or smaller percentages
				// do not redraw.
				if (count > prevcount) {
					global_count = count;
					if (notificator != null) {
						notificator.setContentText("Загрузка - " + count + "%");
						notificator.setProgress(100, count, false);
						notificator.Show(DjazID.NOTIFY);
					}
					if (progressBar != null) progressBar.setProgress(count);
					prevcount = count;
				}
				break;
			case 1:
				// This local shadows the `count2` field used by `setDeleteChannels`.
				int count2 = values[0];
				if (count2 > prevcount2) {
					global_count2 = count2;
					if (notificator != null) {
						notificator.setContentText("Обработка - " + count2 + "%");
						notificator.setProgress(100, count2, false);
						notificator.Show(DjazID.NOTIFY);
					}
					if (progressBar != null) progressBar.setProgress2(count2);
					prevcount2 = count2;
				}
				break;
			case 6:
				if (notificator != null) notificator.Done("Загружено", DjazID.NOTIFY);
				break;
		}
	}

	@Override
	protected void onPostExecute(Void v) {
		// Resets the download bar; the processing bar keeps its value.
		if (progressBar != null) progressBar.setProgress(0);
		boolean hide_flag = false;
		// Type 2 always removes the notification; other types remove it only while the activity is
		// visible. A failed download has already sent -400, so it does not finish as a success.
		if (type == 2) hide_flag = true;
		if ((DjazID.activityVisible || hide_flag) && notificator != null)
			notificator.cancelNotification(DjazID.NOTIFY);
		if (type != 2 && code != -400)finish();
	}

	private void finish(){
		Log.e("000","общее время обновления "+(System.currentTimeMillis() - first));
        Log.e("000","количество обновляемых каналов "+ SelectedChannel.getInstance(context).size());
		System.gc();
		// Clears the matching pending-update setting once that update is done.
		if (type == 2)
			TvConfig.set("154:upg_programs:Boolean:0", false);
		else {
			code = 100;
			TvConfig.set("153:upg_channel:Boolean:0", false);
		}
		active = false;
		// Sends 100 for type 1, or whatever `code` holds for type 2 (0, or -410 from a 123-byte
		// size).
		mHandler.sendEmptyMessage(code);
		if (progressBar != null) progressBar.dismiss();
	}

	@Override
	protected void onCancelled() {
		Log.e("000","Download Cancell");
		active = false;
	}

	public static void Cancell() {
		active = false;
		try {
			// Blocks the calling thread for half a second before cancelling.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// `cancel(false)` is skipped for a task that already finished.
		if (instance != null && instance.getStatus() != Status.FINISHED)
			instance.cancel(false);
		if (notificator != null) notificator.cancelNotification(DjazID.NOTIFY);
	}

	@SuppressLint("NewApi")
	private final HttpURLConnection getConnection(URL url, String... params) throws InterruptedException, IOException {
		int retry = 0;
		boolean delay = false;
		while (true) {
			if (delay) Thread.sleep(RETRY_DELAY_MS);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(10000);
			urlConnection.setConnectTimeout(10000);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("User-agent", "TVControl android");
			if (Build.VERSION.SDK_INT < 10) {
				urlConnection.setRequestProperty("Accept-Encoding", "identity");
			}
			urlConnection.setUseCaches(false);
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.connect();
			// Type 2 sends the form body `d`, `c`, `a` from `params[1..3]`; other types send no
			// body.
			if (type == 2) {
				OutputStream os = urlConnection.getOutputStream();
				try {
					String str = "d=" + params[1] + "&c=" + params[2] + "&a=" + params[3];
					os.write(str.getBytes());
				} finally {
					os.flush();
					os.close();
				}
			}
			// Any status other than 200 retries after a 3 s pause; after the third failure the
			// method returns null.
			switch (urlConnection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					Log.e("000", url + " **OK**");
					return urlConnection;
				default:
					urlConnection.disconnect();
					retry++;
					Log.e("000", "Failed retry " + retry + "/3");
					delay = true;
					if (retry >= RETRIES) {
						urlConnection = null;
						return null;
					}
			}
		}
	}

	/**
	 * Hides the progress UI and notification on failure; called from `mHandler` for code -400.
	 */
	private void error() {
		if (progressBar != null) progressBar.dismiss();
		if (notificator != null) notificator.cancelNotification(DjazID.NOTIFY);
	}

}
