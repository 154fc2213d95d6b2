/*
 * Logs an uncaught exception with the activity's class name and the thread name, then forwards it
 * to the handler that was the default before any ExceptionHandler was installed.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.util.Log;

/**
 * Default handler for uncaught exceptions that every activity installs: logs the error with the
 * activity's name and passes it on to the handler that was set before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final String name;
	private final Thread.UncaughtExceptionHandler previous;

	public ExceptionHandler(Activity activity) {
		name = activity.getClass().getName();
		// Example: with system handler S, activity A installs EA with previous S; B then builds EB
		// while EA is the default and takes EA's previous, S, so EB forwards straight to S.
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// Each activity installs a new one, so an earlier one is skipped and the chain stays short.
		previous = (handler instanceof ExceptionHandler) ? ((ExceptionHandler) handler).previous : handler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("000", "Uncaught exception in " + name + " (" + thread.getName() + ")", ex);
		// With no earlier handler the exception is only logged.
		if (previous != null)
			previous.uncaughtException(thread, ex);
	}
}
