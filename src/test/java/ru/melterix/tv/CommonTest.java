/*
 * Robolectric unit tests of the shared classes: the category, rating and icon lookup tables,
 * ProgressInputStream's percent reports, cancelling the AsyncTask, search highlighting, channel
 * stepping on an empty list, the database upgrade from version 7, and a rating download that the
 * server keeps refusing. Tests that touch app state call Host.setUp first.
 */
package ru.melterix.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownloadIMDB;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazSearchCommon;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.ProgressInputStream;

import static org.junit.Assert.*;

/** The rules of the common classes. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void categoryRatingAndListIconTables() {
		assertEquals(R.drawable.category_movie, DjazCommon.getCategoryResource(DjazID.CATEGORY_FILM));
		assertEquals(R.drawable.category_sport, DjazCommon.getCategoryResource(DjazID.CATEGORY_SPORT));
		assertEquals(R.drawable.category_unknown, DjazCommon.getCategoryResource(0));
		assertEquals("Фильм", DjazCommon.getCategoryName(DjazID.CATEGORY_FILM));
		assertEquals(R.drawable.ic_16, DjazCommon.getContentRatingResource(16));
		assertEquals(R.drawable.ic_0, DjazCommon.getContentRatingResource(0));
		assertNotEquals(DjazCommon.getContentRatingColor(18), DjazCommon.getContentRatingColor(0));
		// The fallbacks differ: an unknown category gets the category_unknown drawable, but an
		// unknown list icon such as 6 gets -1.
		assertEquals(R.drawable.ic_city, DjazCommon.getChannelListIcon(DjazID.ICON_CITY));
		assertEquals(-1, DjazCommon.getChannelListIcon(6));
	}

	@Test
	public void progressStreamReportsEachNewPercentOnce() throws Exception {
		List<Integer> seen = new ArrayList<>();
		// A 250-byte stream with a total of 250 is read with a 100-byte buffer, in chunks of 100,
		// 100 and 50. The cumulative 100, 200 and 250 bytes give 40, 80 and 100 percent, and each
		// percent is reported once.
		ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[250]), 250);
		in.addChangeListener(seen::add);
		byte[] buffer = new byte[100];
		while (in.read(buffer) > 0) {
		}
		assertEquals(List.of(40, 80, 100), seen);
	}

	@Test
	public void cancelledTaskGetsOnCancelledInsteadOfItsResult() throws Exception {
		// The latch makes cancel happen while doInBackground is running, not before it has
		// started.
		CountDownLatch started = new CountDownLatch(1);
		List<String> hooks = new ArrayList<>();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				started.countDown();
				try {
					// cancel(true) interrupts the sleep. The swallowed interrupt lets the method
					// return "done", and that result must still not reach onPostExecute.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				return "done";
			}

			@Override
			protected void onPostExecute(String result) {
				hooks.add(result);
			}

			@Override
			protected void onCancelled() {
				hooks.add("cancelled");
			}
		};
		task.execute();
		started.await();
		assertTrue(task.cancel(true));
		assertTrue(Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals(List.of("cancelled"), hooks);
		// A second cancel on a finished task returns false.
		assertFalse(task.cancel(true));
	}

	@Test
	public void searchHighlightShowsTheTextAsTextAndMatchesTermsAsTyped() {
		String on = "<font color='#ff6969'>";
		// The text is HTML-escaped before matches are wrapped, so "<b>" and "&" are shown
		// literally. Matching ignores case ("font" finds "Font") and works inside words: in "969",
		// the leading "9" stays plain and "69" is highlighted.
		assertEquals("&lt;b&gt;Tom &amp; " + on + "Font</font> 9" + on + "69</font>",
				DjazSearchCommon.setColor(new String[] {"font", "69"}, "<b>Tom & Font 969"));
		// "5$" is matched as plain text, not as a pattern, so the lone "5" at the end is not
		// highlighted.
		assertEquals("Приз " + on + "5$</font> или 5", DjazSearchCommon.setColor(new String[] {"5$"}, "Приз 5$ или 5"));
		assertTrue(DjazSearchCommon.textExits(new String[] {"cook", "home"}, "Cook\nat home"));
	}

	@Test
	public void channelStepsOnAnEmptyListGiveTheIdBack() {
		Host.setUp();
		SelectedChannel channels = SelectedChannel.getInstance(RuntimeEnvironment.getApplication());
		// With no user channels, the next and previous steps both return the id they were given.
		assertEquals(5, channels.getNextUserChannel(5));
		assertEquals(5, channels.getLastUserChannel(5));
	}

	@Test
	public void databaseOfVersion7IsUpgradedWhenTheAppOpensIt() {
		Host.setUp();
		// Writes a version-7 schema into the app's database file before DataHelper first opens it,
		// so the opening runs the upgrade.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(new File(Host.DATABASES, "tv_control_db"), null);
		old.execSQL("CREATE TABLE channel (ord INTEGER, channel_id INTEGER, name TEXT, newname TEXT, icon BLOB, selected INTEGER, loaded INTEGER, timeshift INTEGER, channel_num INTEGER)");
		old.execSQL("CREATE TABLE programme (id INTEGER PRIMARY KEY, start INTEGER, stop INTEGER, channel_id INTEGER, title TEXT, desc TEXT, category_id INTEGER, fav INTEGER, rem INTEGER)");
		old.execSQL("INSERT INTO channel VALUES (1, 7, 'Первый', NULL, NULL, 2, 0, 0, 3)");
		old.setVersion(7);
		old.close();
		SQLiteDatabase db = DataHelper.getInstance(RuntimeEnvironment.getApplication(), null).getDatabase();
		assertEquals(15, db.getVersion());
		// The join checks that the old channel row became a user_channel keeping channel_num 3,
		// that channel gained a lowercase name_low, and that list 2 is "Любимые".
		android.database.Cursor c = db.rawQuery("SELECT u.channel_num, c.name_low, l.name FROM user_channel u, channel c, ch_list l WHERE u.channel_id = c.channel_id AND l.id = 2", null);
		assertTrue(c.moveToFirst());
		assertEquals(3, c.getInt(0));
		assertEquals("первый", c.getString(1));
		assertEquals("Любимые", c.getString(2));
		c.close();
	}

	@Test
	public void ratingDownloadRefusedThreeTimesEndsWithNoText() throws Exception {
		// A local server on a free port (port 0) answers every request with 503 and no body
		// (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		server.start();
		List<Object> results = new ArrayList<>();
		// The handler runs on the main looper and records each message as "what:obj".
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				results.add(msg.what + ":" + msg.obj);
			}
		};
		try {
			DjazDownloadIMDB.getInstance(RuntimeEnvironment.getApplication(), handler)
					.execute("http://127.0.0.1:" + server.getAddress().getPort() + "/rating.json", "Фильм", null);
			assertTrue(Host.waitFor(() -> !results.isEmpty()));
			// The refused download ends with exactly one message, what 0 with a null obj, and
			// posts no text.
			assertEquals(List.of("0:null"), results);
		} finally {
			// The server is stopped in finally, so a failed assertion does not leave it running.
			server.stop(0);
		}
	}
}
