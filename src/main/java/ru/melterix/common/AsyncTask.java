/*
 * Runs a job off the main thread and hands its progress and outcome back on the main looper.
 * execute moves the task from PENDING to RUNNING once, calls onPreExecute on the caller's thread,
 * then gives doInBackground to a shared pool thread. That thread records itself in worker so
 * cancel can interrupt it, and it posts the final callback, which sets FINISHED. The volatile
 * cancelled flag is read on both threads: it picks onCancelled over onPostExecute and it drops
 * progress.
 */
package ru.melterix.common;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A background task in the manner of android.os.AsyncTask: onPreExecute runs in execute(),
 * doInBackground on a pooled thread (tasks run side by side), progress and the result are posted
 * to the main looper. After cancel() the result goes to onCancelled() instead of onPostExecute().
 */
public abstract class AsyncTask<Params, Progress, Result> {

	public enum Status {PENDING, RUNNING, FINISHED}

	/**
	 * A cached pool reuses idle threads and makes a new one when all are busy, so tasks never
	 * queue behind each other. Daemon threads do not keep the process alive.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "AsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread built the task.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile Status status = Status.PENDING;
	private volatile boolean cancelled = false;
	private Thread worker;

	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
		// Any second execute throws, even after the task has FINISHED.
		if (status != Status.PENDING)
			throw new IllegalStateException("Cannot execute task: the task is " + status);
		status = Status.RUNNING;
		onPreExecute();
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				// worker is set and cleared under the task's lock, the same lock cancel takes, so
				// cancel cannot interrupt this pool thread after it has moved on to another task.
				synchronized (AsyncTask.this) {
					worker = Thread.currentThread();
				}
				Result r = null;
				try {
					// If cancel came before the pool thread got here, doInBackground is skipped
					// and r stays null.
					if (!cancelled) r = doInBackground(params);
				} catch (RuntimeException e) {
					// As on Android, a failure of a task that was not cancelled reaches no hook.
					if (!cancelled) throw e;
				} finally {
					synchronized (AsyncTask.this) {
						worker = null;
						// Clears any interrupt that cancel set, so the reused pool thread starts
						// its next task without one.
						Thread.interrupted();
					}
				}
				final Result result = r;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// cancelled is read here on the main thread, so a cancel that arrives
						// after doInBackground returned still ends in onCancelled and drops the
						// result.
						if (cancelled) onCancelled(); else onPostExecute(result);
						// Set after the callback, so getStatus inside onPostExecute or onCancelled
						// still reads RUNNING.
						status = Status.FINISHED;
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		// Returns true for a PENDING or RUNNING task, even one already cancelled.
		if (status == Status.FINISHED) return false;
		// A cancel before execute makes the later run skip doInBackground and end in onCancelled.
		cancelled = true;
		synchronized (this) {
			if (mayInterruptIfRunning && worker != null) worker.interrupt();
		}
		return true;
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	public final Status getStatus() {
		return status;
	}

	@SafeVarargs
	protected final void publishProgress(final Progress... values) {
		// Values published after cancel are dropped, but updates posted before it still arrive.
		if (cancelled) return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				onProgressUpdate(values);
			}
		});
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	@SuppressWarnings("unchecked")
	protected void onProgressUpdate(Progress... values) {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}
}
