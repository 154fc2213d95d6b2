/*
 * Robolectric tests of downloading programmes and the channel catalogue from the local server that
 * Host provides, through the "now on TV" page, the main menu, the no-data page and the
 * channel-selection screen. Results are checked with direct SQL counts on the programme, channel
 * and ch_group tables, with SelectedChannel's loading flags, and with the views shown. text, menu,
 * leave and loadedDaysAgo are package-visible for the other tests.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.fasterxml.jackson.core.JsonFactory;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazFile;
import ru.melterix.common.DjazID;
import ru.melterix.common.JsonChannelParser;
import ru.melterix.common.SAXChannelHandler;
import ru.melterix.common.TvConfig;
import ru.melterix.common.SelectedChannel;
import ru.melterix.subscreens.DjazList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Programmes and the channel catalogue downloaded from the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** The first view under root that is a TextView whose text starts with the given text. */
	static TextView text(View root, String start) {
		// Searches depth-first in pre-order and returns the first TextView whose text starts with
		// the prefix, or null if none does.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = text(((ViewGroup) root).getChildAt(i), start);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the main menu with the header's left button and taps the item with the title. */
	static void menu(TVControl tv, String title) {
		tv.findViewById(11155).performClick();
		// The menu's third child is taken as the DjazList of items. The assertion fails if no item
		// has the title.
		assertTrue(MenuBillingTest.tap((DjazList) ((ViewGroup) tv.findViewById(DjazID.MAIN_MENU)).getChildAt(2), title));
	}

	private static int count(String sql, String... args) {
		// Expects a query that returns one row with one integer column. The result of moveToFirst
		// is not checked.
		Cursor c = DataHelper.getInstance(null, null).getDatabase().rawQuery(sql, args);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Channels of the current list that have no stored programmes or are still marked as loading. */
	private static List<Integer> notLoaded(SelectedChannel sc) {
		List<Integer> missing = new ArrayList<>();
		for (int i = 0; i < sc.size(); i++) {
			int id = sc.getUserChannelID(i);
			// A channel counts as not loaded while it is marked as loading, or while it has no
			// programme rows.
			if (sc.getLoading(i) || count("SELECT count(*) FROM programme WHERE channel_id = ?", "" + id) == 0) {
				missing.add(id);
			}
		}
		return missing;
	}

	/** Waits until the download has ended with every channel's programmes stored and no channel marked as loading. */
	private static void assertLoaded(SelectedChannel sc) {
		// The wait's result is ignored. The assertEquals that follows puts the missing channel ids
		// in the failure message, and the settle lets the UI catch up.
		Host.waitFor(() -> !DjazDownload.isAtive() && notLoaded(sc).isEmpty());
		assertEquals(new ArrayList<Integer>(), notLoaded(sc));
		Host.settle(300);
	}

	/** A programme stored before the download, outside the server's timetable. */
	private static void storeOldProgramme() {
		// Rounds the current time down to the hour and adds 17 seconds: 36005 s becomes 36000 + 17
		// = 36017. The programme lasts 600 s.
		long start = System.currentTimeMillis() / 1000 / 3600 * 3600 + 17;
		DataHelper.getInstance(null, null).getDatabase().execSQL("INSERT INTO programme (start, stop, channel_id, title) VALUES (?, ?, ?, ?)",
				new Object[]{start, start + 600, 1, "Старая запись"});
	}

	/** The first channel as loaded three days ago, with a programme of that day that the server's timetable lacks. */
	static void loadedDaysAgo(TVControl tv) {
		// The same hour rounding, minus 3 days (259200 s). loaded is set to that time and the
		// programme starts 17 s later.
		long ago = System.currentTimeMillis() / 1000 / 3600 * 3600 - 3 * 86400;
		DataHelper.getInstance(tv, null).getDatabase().execSQL("UPDATE channel SET loaded = ? WHERE channel_id = 1", new Object[]{ago});
		DataHelper.getInstance(tv, null).getDatabase().execSQL("INSERT INTO programme (start, stop, channel_id, title) VALUES (?, ?, 1, 'Старая запись')",
				new Object[]{ago + 17, ago + 617});
		// Resetting SelectedChannel makes it read the changed loaded value again.
		SelectedChannel.getInstance(tv).reset();
	}

	@Test
	public void downloadLineLoadsAllChannelsWithProgress() throws Exception {
		TVControl tv = Host.startApp();
		storeOldProgramme();
		View content = tv.findViewById(android.R.id.content);
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		Host.settle(300);
		TextView line = text(content, "Загрузить всю телепрограмму");
		line.performClick();
		// The click starts the download straight away, and the line switches to "Загрузка...".
		assertTrue(DjazDownload.isAtive());
		assertEquals("Загрузка...", line.getText().toString());
		NotificationManager nm = (NotificationManager) tv.getSystemService(Context.NOTIFICATION_SERVICE);
		// The progress reaches the notification while the download runs.
		List<String> texts = new ArrayList<>();
		long end = System.currentTimeMillis() + 20000;
		// The main looper is driven one task at a time so that each notification text can be
		// sampled mid-download. When the looper is idle, the loop sleeps to let the background
		// thread post. The loop is capped at 20 s.
		while ((DjazDownload.isAtive() || !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(20);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			if (shadowOf(nm).getNotification(DjazID.NOTIFY) != null) {
				texts.add(String.valueOf(shadowOf(nm).getNotification(DjazID.NOTIFY).extras.getCharSequence("android.text")));
			}
		}
		SelectedChannel sc = SelectedChannel.getInstance(tv);
		assertLoaded(sc);
		assertTrue(texts.toString(), texts.contains("Загрузка - 100%"));
		// The progress notification is removed once the download ends.
		assertNull(shadowOf(nm).getNotification(DjazID.NOTIFY));
		assertEquals(8, sc.size());
		// Once the download is done, the download line gives way to the channel list, starting
		// with the first channel's name.
		assertNull(text(content, "Загрузить всю телепрограмму"));
		assertNotNull(text(content, sc.getChannelName(0)));
		// Without "Очистить телепрограмму" what was stored stays.
		assertEquals(1, count("SELECT count(*) FROM programme WHERE title = ?", "Старая запись"));
	}

	@Test
	public void menuDownloadWithClearingReplacesStoredProgrammes() throws Exception {
		TVControl tv = Host.startApp();
		storeOldProgramme();
		menu(tv, "Загрузить всё");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Загрузить данные с сервера?", shadowOf(dialog).getMessage().toString());
		// The checkbox is found by its label, since CheckBox extends TextView.
		CheckBox clear = (CheckBox) text(dialog.getWindow().getDecorView(), "Очистить телепрограмму перед загрузкой");
		clear.performClick();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertLoaded(SelectedChannel.getInstance(tv));
		assertEquals(0, count("SELECT count(*) FROM programme WHERE title = ?", "Старая запись"));
	}

	@Test
	public void noDataPageLoadsOneChannel() throws Exception {
		TVControl tv = Host.startApp();
		// The grid is the first child of the view with id 0. Clicking position 1 opens the second
		// channel's page, which has no data yet.
		AdapterView<?> grid = (AdapterView<?>) ((ViewGroup) tv.findViewById(0)).getChildAt(0);
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Host.settle(300);
		View content = tv.findViewById(android.R.id.content);
		assertEquals("Нет программы на канал", ((TextView) tv.findViewById(DjazID.TEXTVIEW1)).getText().toString());
		tv.findViewById(DjazID.ONE_DOWNLOAD_BUTTON).performClick();
		// The one-channel download view is removed from the layout when that download ends.
		assertTrue(Host.waitFor(() -> tv.findViewById(DjazID.ONE_DOWNLOAD_VIEW) == null));
		int channel = SelectedChannel.getInstance(tv).getUserChannelID(1);
		assertTrue(count("SELECT count(*) FROM programme WHERE channel_id = ?", "" + channel) > 0);
		// All stored programmes belong to this channel, so the page loaded only one channel.
		assertEquals(count("SELECT count(*) FROM programme"), count("SELECT count(*) FROM programme WHERE channel_id = ?", "" + channel));
		assertNotNull(text(content, firstTitle(channel)));
	}

	/** The channel's first programme of this TV day (from 06:00, the default start of day): the page's first row. */
	private static String firstTitle(int channel) {
		// Subtracting 6 hours assigns times before 06:00 to the previous TV day. At 03:00 the day
		// starts at 06:00 yesterday; at 14:00 it starts at 06:00 today.
		long dayStart = LocalDateTime.now().minusHours(6).toLocalDate().atTime(6, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
		Cursor c = DataHelper.getInstance(null, null).getDatabase().rawQuery("SELECT title FROM programme WHERE channel_id = ? AND start >= ? ORDER BY start",
				new String[]{"" + channel, "" + dayStart});
		c.moveToFirst();
		String title = c.getString(0);
		c.close();
		return title;
	}

	@Test
	public void serverDownShowsNetworkErrorAndLeavesNoChannelLoading() throws Exception {
		TVControl tv = Host.startApp();
		// The server is stopped before the download. Host.server is set to null in finally,
		// whatever the outcome.
		Host.server.stop();
		try {
			menu(tv, "Загрузить всё");
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			assertTrue(Host.waitFor(() -> "Ошибка сети".equals(ShadowToast.getTextOfLatestToast())));
			SelectedChannel sc = SelectedChannel.getInstance(tv);
			for (int i = 0; i < sc.size(); i++) {
				// After the network error, no channel is left marked as loading.
				assertFalse(sc.getLoading(i));
			}
		} finally {
			Host.server = null;
		}
	}

	/** Leaves the app from another of its screens the way the app does: TVControl started with "exit". */
	static void leave(Activity from) {
		Host.launch(TVControl.class, new Intent(from, TVControl.class).putExtra("exit", true));
	}

	/** Forgets the catalogue beyond the standard channels: groups, other channels, logos. */
	private static void forgetCatalogue(Context ctx) {
		SQLiteDatabase db = DataHelper.getInstance(ctx, null).getDatabase();
		// Keeps only channels 1 to 8, drops every group, and deletes every logo file, so the next
		// download has to bring the whole catalogue back.
		db.execSQL("DELETE FROM ch_group");
		db.execSQL("DELETE FROM channel WHERE channel_id > ?", new Object[]{8});
		for (File logo : DjazFile.getDirectory(ctx).listFiles()) {
			logo.delete();
		}
	}

	/** The stand-in's catalogue (stubs/tvexample/catalogue.tsv) is in the database with its groups and logos. */
	private static void assertCatalogue(Context ctx) {
		// The catalogue has 11 channels and 11 logo files. Both must be present, and the download
		// must be over.
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive() && count("SELECT count(*) FROM channel") == 11
				&& DjazFile.getDirectory(ctx).listFiles().length == 11));
		// The catalogue has 2 groups with negative ids and 7 with positive ids.
		assertEquals(2, count("SELECT count(*) FROM ch_group WHERE group_id < 0"));
		assertEquals(7, count("SELECT count(*) FROM ch_group WHERE group_id > 0"));
		// channel_gr is a bit mask of group ids: groups 1 and 4 give 2 + 16 = 18.
		assertEquals(1, count("SELECT count(*) FROM channel WHERE channel_id = 9 AND name = ? AND channel_gr = ?", "Матч ТВ", "" + ((1 << 1) | (1 << 4))));
		assertNotNull(DjazFile.loadLogo(ctx, "11.png"));
	}

	@Test
	public void channelSelectRefreshDownloadsCatalogue() throws Exception {
		TVControl tv = Host.startApp();
		text(tv.findViewById(android.R.id.content), "Выбрать свои каналы").performClick();
		Activity select = Host.next(tv);
		try {
			Host.settle(300);
			forgetCatalogue(select);
			select.findViewById(12161).performClick();
			assertCatalogue(select);
			// The list is built again with the whole catalogue.
			assertTrue(Host.waitFor(() -> ((DjazList) select.findViewById(358)).getCount() == 11));
		} finally {
			leave(select);
		}
	}

	@Test
	public void menuDownloadsFlaggedCatalogue() throws Exception {
		TVControl tv = Host.startApp();
		forgetCatalogue(tv);
		// The flag makes the download dialog announce a channel-list update and fetch the
		// catalogue. The download clears the flag.
		TvConfig.set(TvConfig.UPG_CHANNEL, true);
		menu(tv, "Загрузить всё");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(text(dialog.getWindow().getDecorView(), "Есть обновление списка каналов"));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertCatalogue(tv);
		assertFalse(TvConfig.getBool(TvConfig.UPG_CHANNEL));
	}

	@Test
	public void catalogueSectionsAfterChannelsAndHighGroupIdsAreStored() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// In this JSON the channels section comes before categories and groups, so the parser must
		// still store the groups and category it reads afterwards.
		new JsonChannelParser(ctx).parse(new JsonFactory().createParser("{\"channels\":{\"40\":{\"n\":\"Сороковой\",\"t\":\"letters\",\"g\":\"3\"}},"
				+ "\"categories\":{\"1\":\"Кино\"},\"groups\":{\"3\":{\"n\":\"Фильмы\",\"c\":\"1\"}}}"));
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new ByteArrayInputStream(("<tv><channel id=\"41\" groups=\"31\"><display-name>A</display-name></channel>"
				+ "<channel id=\"42\" groups=\"1,33\"><display-name>B</display-name></channel></tv>").getBytes("UTF-8")), new SAXChannelHandler(ctx));
		Host.settle(200);
		// The category is stored as a ch_group row whose name has a "|" prefix.
		assertEquals(1, count("SELECT count(*) FROM ch_group WHERE category_id = 1 AND name = ?", "|Кино"));
		assertEquals(1, count("SELECT count(*) FROM ch_group WHERE group_id = 3 AND name = ?", "Фильмы"));
		// Group 3 sets bit 3 of channel_gr: 1 << 3 = 8.
		assertEquals(1, count("SELECT count(*) FROM channel WHERE channel_id = 40 AND channel_gr = 8"));
		// Group ids of 31 and above need a long mask: 1L << 31 is 2147483648, and 1 << 31 as an
		// int would be negative.
		assertEquals(1, count("SELECT count(*) FROM channel WHERE channel_id = 41 AND channel_gr = ?", "" + (1L << 31)));
		assertEquals(1, count("SELECT count(*) FROM channel WHERE channel_id = 42 AND channel_gr = ?", "" + ((1L << 1) | (1L << 33))));
	}

	@Test
	public void menuDownloadReplacesTheDataOfAChannelLoadedDaysAgo() throws Exception {
		TVControl tv = Host.startApp();
		// Waits for the download started with the app, so that it cannot overwrite the data
		// prepared next.
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive()));
		loadedDaysAgo(tv);
		menu(tv, "Загрузить всё");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertLoaded(SelectedChannel.getInstance(tv));
		assertEquals(0, count("SELECT count(*) FROM programme WHERE title = ?", "Старая запись"));
	}
}
