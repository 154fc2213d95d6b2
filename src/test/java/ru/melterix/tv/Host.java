/*
 * Gathers what the Robolectric tests need from the host: a local TvExampleServer whose address
 * goes into DjazID.HOST, an emptied database folder, a calendar content provider and an installed
 * Play Services package. It also puts the app's statics back to their initial values by
 * reflection. launch starts activities through ActivityController and records them in started, so
 * tearDown can end them; next follows the intent an activity hands on. waitFor is the common wait:
 * it advances the main looper's clock in 50 ms steps and sleeps real time between steps so that
 * background threads make progress. Call setUp before each test and tearDown after it.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.calendar.CalendarProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.gcm.DjazGcmRegister;
import ru.melterix.tv.sync.DjazSyncService;
import ru.melterix.tv.sync.TVCloud;
import tvexample.TvExampleServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, in one place for the tests and the start harness: the
 * tv.example server stand-in, the database folder, the device's calendar provider, and waiting for
 * the app's background work.
 */
public final class Host {

	/**
	 * The app's database directory inside Robolectric's file system; setUp empties it so each test
	 * opens new databases.
	 */
	static final File DATABASES = new File("/data/data/ru.melterix.tv/databases");
	/**
	 * Created by the first setUp only and kept for every later test in the JVM; its host is
	 * written into DjazID.HOST again on every setUp.
	 */
	static TvExampleServer server;
	/**
	 * Every controller launch has made, in launch order; destroyFinished and tearDown walk it, and
	 * tearDown clears it.
	 */
	static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private Host() {
	}

	/** A fresh device: the server stand-in reached through DjazID.HOST, an empty database folder, the calendar app. */
	static void setUp() {
		// Making the folder first lets listFiles below return an array; the null check in the loop
		// covers the case where it cannot.
		DATABASES.mkdirs();
		newProcess();
		if (server == null) {
			server = TvExampleServer.start();
		}
		DjazID.HOST = server.host();
		File[] old = DATABASES.listFiles();
		// The results of delete are ignored; a file that cannot be removed stays.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
		// Registers a package under the Play Services package name in the shadow PackageManager,
		// so lookups for that package find it installed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/**
	 * What a new process gives: the app's singletons released (a test that ends outside TVControl
	 * leaves them, as exit() is not called there), and the process-wide statics of ChannelSelectList,
	 * DjazGcmRegister, TVCloud's lists, the sync service's adapter (it keeps the Application it was
	 * made with) and TVControl's current channel at their initial values.
	 */
	static void newProcess() {
		Context app = RuntimeEnvironment.getApplication();
		// getInstance creates the instance if there is none before Recucle is called.
		SelectedChannel.getInstance(app);
		SelectedChannel.Recucle();
		// Gets the database helper and closes it, so the next use opens the emptied folder again.
		DataHelper.getInstance(app, null).close();
		TvConfig.Recucle();
		TVCloud.Recucle();
		DjazDownload.Recucle();
		// Each row is {class, static field name, initial value}. Because the fields are found by
		// name, a renamed field fails at once with IllegalStateException; primitive values are
		// boxed here and unboxed by Field.set.
		Object[][] fresh = {{ChannelSelectList.class, "start", true}, {ChannelSelectList.class, "load_started", false},
				{ChannelSelectList.class, "currentScreen", 1}, {ChannelSelectList.class, "changet", false},
				{ChannelSelectList.class, "manual", false}, {ChannelSelectList.class, "loading", false},
				{DjazGcmRegister.class, "one_start", false}, {TVControl.class, "CurrentChannel", -1},
				{TVCloud.class, "cloudFiles", null}, {TVCloud.class, "DeleteChannelList", null},
				{DjazSyncService.class, "sSyncAdapter", null}};
		try {
			for (Object[] f : fresh) {
				Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
				// setAccessible reaches private fields; set with a null target works only because
				// every field listed is static.
				field.setAccessible(true);
				field.set(null, f[2]);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs the main looper, its clock moving on 50 ms a pass so that delayed messages come due, and lets
	 * the background threads work until the condition holds (at most 20 s).
	 */
	static boolean waitFor(BooleanSupplier condition) {
		// The 20 s limit is wall-clock time, separate from the looper's clock, which moves 50 ms
		// on each pass whatever the real time.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is idled before the first check, so delayed main-thread messages come due
			// even when the condition is read once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return true;
			}
			// A timeout returns false rather than throwing; only callers that assert on the result
			// fail there.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// The real sleep is what gives the app's threads and the server time between
				// looper passes.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a failure.
				return false;
			}
		}
	}

	/** Runs the main looper for a while, letting background work finish. */
	static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		// The condition ignores the app and only watches the clock, so this pumps for `millis` of
		// real time. settle(300) makes about six passes and moves the looper clock about 300 ms.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/**
	 * A first start with a connection, as a user makes it: the cloud prompt's "Сделаю это позже", the
	 * catalogue, the welcome screen's standard set; returns TVControl once its programmes are in.
	 */
	static TVControl startApp() throws Exception {
		// TVControl's launch hands on to a first screen; on it, and on the screen after it, the
		// test waits for the view with id 105955 and clicks it.
		Activity tv = launch(TVControl.class, null);
		Activity settings = next(tv);
		// The result is not checked: if the view never appears, the click below throws
		// NullPointerException.
		waitFor(() -> settings.findViewById(105955) != null);
		settings.findViewById(105955).performClick();
		Activity select = waitForNext(settings);
		waitFor(() -> select.findViewById(105955) != null);
		select.findViewById(105955).performClick();
		// The cast requires the last screen to hand on to TVControl; anything else throws
		// ClassCastException.
		return (TVControl) waitForNext(select);
	}

	/** Waits for the activity to hand on, then starts the next one. */
	static Activity waitForNext(Activity from) throws Exception {
		// A one-element array carries the started activity out of the lambda, which can only
		// capture effectively final locals.
		Activity[] next = new Activity[1];
		waitFor(() -> {
			try {
				// next takes the pending intent off the queue, so polling returns null until a
				// hand-on happens, and each hand-on is started only once.
				next[0] = next(from);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			return next[0] != null;
		});
		// Null when nothing was handed on within waitFor's 20 s.
		return next[0];
	}

	/** Starts an activity as the host does, and keeps it so that tearDown can end it. */
	static <T extends Activity> T launch(Class<T> type, Intent intent) {
		// Finished activities are destroyed before a new one starts, in the order the system would
		// do it.
		destroyFinished();
		// A null intent leaves buildActivity to make its default intent for the class.
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
		started.add(controller);
		// setup() takes the activity through create, start, resume and being visible before it is
		// returned.
		return controller.setup().get();
	}

	/** Destroys the activities that have finished, as the system does soon after finish(). */
	static void destroyFinished() {
		for (ActivityController<? extends Activity> controller : started) {
			// Only activities that are finishing and not yet destroyed are ended, so none is
			// destroyed twice.
			if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
	}

	/** Leaves the app as exit() does (TVControl.onDestroy), so that the next test starts from a clean state. */
	static void tearDown() {
		// Finished activities go through pause, stop and destroy first, before exit() runs on a
		// live TVControl.
		destroyFinished();
		for (ActivityController<? extends Activity> controller : started) {
			Activity activity = controller.get();
			if (activity instanceof TVControl && !activity.isDestroyed()) {
				((TVControl) activity).exit();
			}
			try {
				// An activity already destroyed, for example by exit(), is not destroyed again.
				if (!activity.isDestroyed()) {
					controller.pause().stop().destroy();
				}
			} catch (RuntimeException released) {
				// A TVControl left behind after the app's exit() meets its singletons released; the
				// next test starts a new process anyway (newProcess).
			}
		}
		// Clearing the list keeps the next test from touching this test's controllers.
		started.clear();
		// The billing client's purchases are held statically and outlive the activities, so they
		// are cleared here as well.
		BillingClient.clearPurchases();
	}

	/** Starts the activity that the given one handed on to, as the host would; null when there is none. */
	static Activity next(Activity from) throws ClassNotFoundException {
		// getNextStartedActivity removes the intent from the shadow's queue, unlike the
		// peekNextStartedActivity used in FirstStartTest.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Requires an explicit intent: the class is looked up by the component's name and must
		// extend Activity, or asSubclass throws ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// Launching with the received intent gives the new activity its extras.
		return launch(type, intent);
	}
}
