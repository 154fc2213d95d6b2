package ru.melterix.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.calendar.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.function.BooleanSupplier;

import ru.melterix.common.DjazID;
import tvexample.TvExampleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part (GUIDE section 2), in one place for the tests and the start harness: the
 * tv.example server stand-in, the database folder, the device's calendar provider, and waiting for
 * the app's background work.
 */
public final class Host {

	static final File DATABASES = new File("/data/data/ru.melterix.tv/databases");
	static TvExampleServer server;

	private Host() {
	}

	/** A fresh device: the server stand-in reached through DjazID.HOST, an empty database folder, the calendar app. */
	static void setUp() {
		if (server == null) {
			server = TvExampleServer.start();
		}
		DjazID.HOST = server.host();
		DATABASES.mkdirs();
		File[] old = DATABASES.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
	}

	/** Runs the main looper and lets the background threads work until the condition holds (at most 20 s). */
	static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Runs the main looper for a while, letting background work finish. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** Starts the activity that the given one handed on to, as the host would; null when there is none. */
	static Activity next(Activity from) throws ClassNotFoundException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
