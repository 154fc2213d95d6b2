/*
 * Posts a search request and reads the whole reply as UTF-8 text. It follows the same
 * single-active pattern as the main downloader, with a static `instance` and an `active` flag.
 * `doInBackground` stores the text in `imdb_text`. `onPostExecute` then sends it as `obj` of a
 * message with `what` 0 through `mHandler`, which passes every message other than -400 on to the
 * caller's handler. Because -400 is not forwarded, a failed request reaches the caller only as
 * that final message, whose `obj` is null when nothing was read.
 */
package ru.melterix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DjazDownloadIMDB extends AsyncTask<String, Integer, Void> {

	private static DjazDownloadIMDB instance;
	private Context context;
	public Handler mHandler;
	private final int RETRY_DELAY_MS = 3000;
	private final int RETRIES = 3;
	private static boolean active = false;
	boolean start;
	private int totalSize;
	private String imdb_text;

	public static DjazDownloadIMDB getInstance(Context ctx, Handler handler) {
		// A new task is made whenever none is active, so a finished task is never reused.
		if (instance == null || !active) instance = new DjazDownloadIMDB(ctx, handler);
		return instance;
	}

	public static DjazDownloadIMDB getInstance() {
		return (instance != null && active) ? instance : null;
	}

	public static void Recucle() {
		if (active) Cancell();
		instance = null;
	}

	@SuppressWarnings("WeakerAccess")
	public static boolean isAtive() {
		return active;
	}

	public DjazDownloadIMDB(Context ctx, Handler handler) {
		super();
		this.context = ctx;
		this.setHandler(handler);
	}

	public void setHandler(final Handler handler) {
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// -400 goes to the empty `error()` and is not passed on.
				if (msg.what == -400) {error();} else {
					Message msg1 = new Message();
					// A fresh Message is sent because the one being handled is still in use by
					// this handler's dispatch.
					msg1.copyFrom(msg);
					handler.sendMessage(msg1);
				}
			}
		};
	}

	@Override
	protected void onPreExecute() {
		active = true;
	}

	@Override
	protected Void doInBackground(String... params) {
		// Runs once; `active` is cleared at the end of the first pass.
		while (active) {
			HttpURLConnection urlConnection = null;
			try {
				URL url = new URL(params[0]);
				urlConnection = getConnection(url, params);
				InputStream inputStream = urlConnection.getInputStream();
				String length_ = urlConnection.getHeaderField("TV_Length");
                // The `TV_Length` header takes precedence over Content-Length; zero or absent
                // falls back to Content-Length.
                totalSize = (length_ == null) ? 0 : Integer.parseInt(length_);
                if (totalSize == 0) {totalSize = urlConnection.getContentLength();}
				int buffer_size = 524288; // 0.5MB
				// Caps the buffer at a known smaller body size; an unknown length (-1) keeps 0.5
				// MB.
				if (buffer_size > totalSize && totalSize > 0) buffer_size = totalSize;
				InputStream is = new BufferedInputStream(inputStream, buffer_size);
				imdb_text = Read(is);
				inputStream.close();
				is.close();
			} catch (IOException e) {
				Log.e("000", "Download Error " + e.getMessage());
				if (urlConnection != null) urlConnection.disconnect();
				mHandler.sendEmptyMessage(-400);
				active = false;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			active = false;
		}
		return null;
	}

	/**
	 * Decodes one character at a time through the reader and returns "" for an empty body.
	 */
	private String Read(InputStream inputStream) throws IOException{
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		int data = inputStreamReader.read();
		StringBuilder stringBuilder = new StringBuilder();
		while ( data != -1) {
			char current = (char) data;
			data = inputStreamReader.read();
			stringBuilder.append(current);
		}
		return stringBuilder.toString();
	}

	@SuppressWarnings("all")
	@Override
	protected void onPostExecute(Void v) {
		active = false;
        Message msg = new Message();
		// Runs after success and after failure alike, so the caller must handle a null `obj`.
		msg.obj = imdb_text;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onCancelled() {
		Log.e("000","Download Cancell");
		active = false;
	}

	public static void Cancell() {
		// Clears the flag, waits half a second on the calling thread, then cancels the task if it
		// has not finished.
		active = false;
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		if (instance != null && instance.getStatus() != Status.FINISHED)
			instance.cancel(false);
	}

	@SuppressLint("NewApi")
	private final HttpURLConnection getConnection(URL url, String... params) throws InterruptedException, IOException {
		int retry = 0;
		boolean delay = false;

		// Up to three attempts with a 3 s pause between them; an IOException after the third
		// failure, so the caller takes its download error path.
		do {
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

				OutputStream os = urlConnection.getOutputStream();
				try {
					// Sends `s` always and adds `&y=` only when `params[2]` is non-null; values
					// are written unencoded.
					String str = "s=" + params[1] + ((params[2] == null) ? "" : "&y=" + params[2]);
					os.write(str.getBytes());
				} finally {
					os.flush();
					os.close();
				}

			switch (urlConnection.getResponseCode()) {
				case HttpURLConnection.HTTP_OK:
					Log.e("000", url + " **OK**");
					return urlConnection;
				case HttpURLConnection.HTTP_UNAVAILABLE:
					Log.e("000", url + "**unavailable**");
					break;
				case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
					Log.e("000", url + " **gateway timeout**");
					break;
				default:
					Log.e("000", url + " **unknown response code**.");
					break;
			}
			urlConnection.disconnect();
			delay = true;
			// Pre-increments, so the log reads 1/3, 2/3, 3/3 across the attempts.
			Log.e("000", "Failed retry " + ++retry + "/3");
		} while (retry < RETRIES);

		throw new IOException("Failed retry 3/3");
	}

	private void error() {}

}
