/*
 * Robolectric tests feed push messages straight into DjazGcmListenerService.onMessageReceived and
 * check what the app does with them. They cover the TvConfig marks, the menu badge, automatic
 * downloads into the programme table, notifications while the app is closed, and a cloud
 * channel-list sync served by Host.server. A message's "update" field is a JSON array of names;
 * "channel", "programs" and "cloudChannel" set UPG_CHANNEL, UPG_PROGRAMS and UPG_CLOUD_CHANNEL.
 * Most tests first wait for DjazDownload to go idle, so the message is handled with no start-up
 * download running.
 */
package ru.melterix.tv;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.gcm.DjazGcmListenerService;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazMainMenu;
import ru.melterix.tv.sync.DjazSyncAdapter;
import ru.melterix.tv.sync.TVCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.melterix.tv.MenuBillingTest.find;
import static ru.melterix.tv.SettingsTest.idle;

/** Push registration and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** The host delivers a push message whose "update" value is the given JSON array. */
	private static void deliver(String update) {
		Bundle data = new Bundle();
		data.putString("update", update);
		// Each delivery builds and creates a new service instance, so no instance state carries
		// over between messages. idle(100) then runs what the handler posted.
		Robolectric.buildService(DjazGcmListenerService.class).create().get().onMessageReceived("push", data);
		idle(100);
	}

	private static int count(Context c, String sql) {
		// Returns the row count of any query, closing the cursor before returning.
		Cursor cursor = DataHelper.getInstance(c, null).getDatabase().rawQuery(sql, null);
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	private static DjazList menuList(Activity a) {
		// Searches the whole decor for the DjazMainMenu, then takes the first DjazList inside it.
		DjazMainMenu menu = find(a.getWindow().getDecorView(), DjazMainMenu.class);
		return find(menu, DjazList.class);
	}

	private static void clickItem(DjazList list, int id) {
		for (int i = 0; i < list.getCount(); i++) {
			// Unlike MenuBillingTest.tap, this clicks every row with the id, not only the first,
			// and idles once after the loop.
			if (list.getComponent(i).getID() == id) list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		idle(300);
	}

	private static String shownText(Activity a, String text) {
		DjazList list = find(a.getWindow().getDecorView(), DjazList.class);
		for (int i = 0; i < list.getCount(); i++) {
			// Returns the text itself when a row has that title and null otherwise, so the
			// caller's assertEquals fails with null when the row is missing.
			if (text.equals(list.getComponent(i).getTitle())) return text;
		}
		return null;
	}

	@Test
	public void registrationStoresVersionCodeAndShowsAutoUpdateSettings() throws Exception {
		TVControl tv = Host.startApp();
		// After start-up registration the stored version code is expected to be exactly 1.
		assertTrue(Host.waitFor(() -> TvConfig.getInt(TvConfig.APP_VERSION_CODE) == 1));

		clickItem(menuList(tv), DjazID.MENU_LINE_SETTING);
		Activity settings = Host.next(tv);
		idle(300);
		// SETTING_TVCONTROL_INTERNET opens the network group, where both auto-update rows must be
		// listed.
		clickItem(find(settings.getWindow().getDecorView(), DjazList.class), DjazID.SETTING_TVCONTROL_INTERNET);
		assertEquals("Автообновление телепрограммы", shownText(settings, "Автообновление телепрограммы"));
		assertEquals("Уведомления в шторке", shownText(settings, "Уведомления в шторке"));
	}

	@Test
	public void messageSetsUpdateMarksAndMenuBadge() throws Exception {
		TVControl tv = Host.startApp();
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		deliver("[\"channel\",\"programs\"]");
		assertTrue(TvConfig.getBool(TvConfig.UPG_CHANNEL) && TvConfig.getBool(TvConfig.UPG_PROGRAMS));
		// The badge is view 75 inside header button 11155. Two names were delivered and its
		// trimmed text must read "2".
		TextView badge = (TextView) tv.findViewById(11155).findViewById(75);
		assertEquals("2", badge.getText().toString().trim());
		DjazList menu = menuList(tv);
		for (int i = 0; i < menu.getCount(); i++) {
			// The download row of the menu carries the same count in its channel number.
			if (menu.getComponent(i).getID() == DjazID.MENU_LINE_DOWNLOAD) assertEquals(2, menu.getComponent(i).getChannelNum());
		}
	}

	@Test
	public void autoUpdateDownloadsCatalogueThenProgrammes() throws Exception {
		TVControl tv = Host.startApp();
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		TvConfig.set(TvConfig.AUTO_UPDATE_INTERNET, 1);
		// The programme table is emptied first, so rows found after the wait can only have come
		// from the download the message started.
		DataHelper.getInstance(tv, null).getDatabase().execSQL("DELETE FROM programme");
		deliver("[\"channel\",\"programs\"]");
		// The download has finished only when both marks are cleared and DjazDownload is idle.
		assertTrue(Host.waitFor(() -> !TvConfig.getBool(TvConfig.UPG_CHANNEL) && !TvConfig.getBool(TvConfig.UPG_PROGRAMS)
				&& !DjazDownload.isAtive()));
		assertTrue(count(tv, "SELECT * FROM programme") > 0);
	}

	@Test
	public void notificationsWhileTheAppIsClosed() throws Exception {
		TVControl tv = Host.startApp();
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		// The app is closed, so the following messages are handled as while it is not running.
		tv.exit();
		idle(300);
		NotificationManager manager = (NotificationManager) tv.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		deliver("[\"programs\"]");
		// ENABLE_NOTIFICATION is not yet set here, so nothing may be posted.
		assertEquals(0, shadowOf(manager).size());

		TvConfig.set(TvConfig.ENABLE_NOTIFICATION, true);
		deliver("[\"programs\"]");
		// Notification id 1 is reused, so each later message replaces this text rather than adding
		// a second notification.
		assertEquals("На сервере появились обновления", text(shadowOf(manager).getNotification(1)));

		// With automatic update on, the programmes are downloaded and the notification says so.
		TvConfig.set(TvConfig.AUTO_UPDATE_INTERNET, 1);
		deliver("[\"programs\"]");
		assertTrue(Host.waitFor(() -> "Данные обновлены успешно".equals(text(shadowOf(manager).getNotification(1)))));
		assertFalse(TvConfig.getBool(TvConfig.UPG_PROGRAMS));
	}

	private static String text(Notification n) {
		// A missing notification gives null. String.valueOf would turn a missing text into the
		// string "null".
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void cloudChannelMessagePullsTheAccountsChannelList() throws Exception {
		TVControl tv = Host.startApp();
		String email = "push@example.com";
		Account account = new Account(email, "com.google");
		shadowOf(AccountManager.get(tv)).addAccount(account);
		TvConfig.set(TvConfig.ACCOUNT_SELECTED, true);
		TVCloud.reset();
		int other = 0;
		// Picks a channel absent from user_channel, so its arrival there after the sync can only
		// come from the cloud list. moveToFirst is not checked, so the query must return a row.
		Cursor c = DataHelper.getInstance(tv, null).getDatabase().rawQuery(
				"SELECT channel_id FROM channel WHERE channel_id NOT IN (SELECT channel_id FROM user_channel)", null);
		c.moveToFirst();
		other = c.getInt(0);
		c.close();
		// Another device of the account has stored its list with that channel in it.
		HttpURLConnection http = (HttpURLConnection) new URL(Host.server.host() + "tv.example/cloud.xml?action=setChannels&deviceId=other").openConnection();
		http.setRequestMethod("POST");
		http.setRequestProperty("X-Token", "token:" + email);
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			out.write(("<tv><channel_list id=\"1\" icon=\"1\" color=\"-14575885\" ord=\"0\" name=\"Дома\"></channel_list>"
					+ "<channel ch_list_id=\"1\" u_ch_id=\"" + other + "\" id=\"" + other + "\" u_gr_id=\"0\" ord=\"99\" timeshift=\"0\" channel_num=\"-1\" newname=\"null\"></channel></tv>")
					.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, http.getResponseCode());

		deliver("[\"cloudChannel\"]");
		assertTrue(TvConfig.getBool(TvConfig.UPG_CLOUD_CHANNEL));
		// The message asks the ContentResolver to sync the account for authority
		// "ru.melterix.tv.sync". Robolectric only records the request, hence the direct adapter
		// call below.
		assertTrue(ShadowContentResolver.getStatus(account, "ru.melterix.tv.sync").syncRequests > 0);

		// The host's sync manager runs the requested sync with the adapter DjazSyncService makes.
		new DjazSyncAdapter(tv.getApplicationContext(), true).onPerformSync(account, new Bundle(), "ru.melterix.tv.sync", null, new SyncResult());
		// Exactly one user_channel row for that channel proves the pulled list was merged in.
		assertEquals(1, count(tv, "SELECT * FROM user_channel WHERE channel_id = " + other));
	}

	@Test
	public void failedAutoUpdateKeepsTheMarkAndReportsNoSuccess() throws Exception {
		TVControl tv = Host.startApp();
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		tv.exit();
		idle(300);
		NotificationManager manager = (NotificationManager) tv.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		TvConfig.setContext(tv.getApplication());
		TvConfig.set(TvConfig.ENABLE_NOTIFICATION, true);
		TvConfig.set(TvConfig.AUTO_UPDATE_INTERNET, 1);
		// With the server stopped the download fails: the UPG_CHANNEL mark must stay set and no
		// notification 1 may appear.
		Host.server.stop();
		try {
			deliver("[\"channel\"]");
			Host.settle(500);
			assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
			Host.settle(500);
			assertTrue(TvConfig.getBool(TvConfig.UPG_CHANNEL));
			assertNull(shadowOf(manager).getNotification(1));
		} finally {
			// Host.server is cleared in finally, whatever the assertions did.
			Host.server = null;
		}
	}

	@Test
	public void autoUpdateReplacesTheDataOfAChannelLoadedDaysAgo() throws Exception {
		TVControl tv = Host.startApp();
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		// Afterwards the test expects no row titled 'Старая запись' and at least one programme for
		// channel 1.
		DownloadTest.loadedDaysAgo(tv);
		TvConfig.set(TvConfig.AUTO_UPDATE_INTERNET, 1);
		deliver("[\"programs\"]");
		assertTrue(Host.waitFor(() -> !TvConfig.getBool(TvConfig.UPG_PROGRAMS) && !DjazDownload.isAtive()));
		assertEquals(0, count(tv, "SELECT * FROM programme WHERE title = 'Старая запись'"));
		assertTrue(count(tv, "SELECT * FROM programme WHERE channel_id = 1") > 0);
	}
}
