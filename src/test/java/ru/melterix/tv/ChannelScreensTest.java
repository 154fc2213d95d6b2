/*
 * Robolectric tests for a channel's schedule screen, the programme description pager and the About
 * screen, each starting from the TVControl that setUp launches through Host.startApp. Time moves
 * only through run, which advances the main looper in 50 ms steps and sleeps briefly between them
 * so background downloads can progress. Host.waitFor polls for conditions that depend on those
 * downloads. Expected schedule contents are rebuilt from the tab-separated file read by schedule,
 * and screens are inspected by walking the view tree with views and text.
 */
package ru.melterix.tv;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.MaterialTapTargetPrompt;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.subscreens.DjazDescriptionSubScreen;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.pager.DescriptionSliderAdapter;
import ru.melterix.subscreens.pager.HeaderSliderAdapter;
import ru.melterix.subscreens.pager.PointPageIndicator;
import ru.melterix.subscreens.pager.WeekPageIndicator;
import ru.melterix.tv.dcomponent.DComponent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The channel schedule, the programme description, About. */
@RunWith(RobolectricTestRunner.class)
public class ChannelScreensTest {

	/**
	 * Epoch seconds are turned into dates in the JVM's default zone, the same zone used to build
	 * the expected start times.
	 */
	private static final ZoneId ZONE = ZoneId.systemDefault();
	private TVControl tv;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		tv = Host.startApp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void scheduleDownloadsFromNoDataPageShowsDayPagesAndSwitchesChannels() throws Exception {
		openFirstChannel();
		// Before a download, the no-data page offers both a single-channel and an all-channel
		// download.
		assertNotNull(text("Загрузить"));
		assertNotNull(text("Загрузить на все каналы"));
		download();
		assertEquals(1, views(root(), PointPageIndicator.class).size());
		// Every whole day page holds the stand-in's programmes of that day (06:00 to 06:00), days in a row.
		ViewPager days = tv.findViewById(5);
		LocalDate today = LocalDate.now(ZONE), last = null;
		int checked = 0;
		for (int p = 0; p < days.getAdapter().getCount(); p++) {
			View v = page(p);
			if (!(v instanceof DjazList)) continue;
			List<DComponent> list = ((DjazList) v).getComponents();
			// Day pages run from 06:00 to 06:00, so six hours are taken off the first start before
			// its date is read. A programme at 01:30 therefore belongs to the previous day's page.
			LocalDate day = date(list.get(0).getStart() - 6 * 3600);
			if (last != null) assertEquals(last.plusDays(1), day);
			last = day;
			// Date continuity is checked on every page, but contents are compared only for today
			// through five days on.
			if (day.isBefore(today) || day.isAfter(today.plusDays(5))) continue;
			List<Long> shown = new ArrayList<>();
			for (DComponent c : list) shown.add(c.getStart());
			assertEquals(day.toString(), schedule(1, day), shown);
			checked++;
		}
		// At least six day pages, today's included, must have matched.
		assertTrue(checked >= 6);
		// Swiping the header to the next page opens the next channel (on its no-data page).
		ViewPager header = tv.findViewById(DjazID.HEADER);
		header.setCurrentItem(header.getCurrentItem() + 1);
		run(600);
		assertEquals(channel(1), shownChannel());
		assertNotNull(text("Загрузить на все каналы"));
		// Volume keys step through the channels, unless the setting is off.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(channel(2), shownChannel());
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		assertEquals(channel(0), shownChannel());
		TvConfig.set(TvConfig.ALTERNATIVE_VOLUME_KEY, false);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(channel(0), shownChannel());
		// The weekday indicator: a tab per day page; a tap on a tab shows that day and its date.
		TvConfig.set(TvConfig.CHANEL_SW_TYPE, 1);
		TvConfig.set(TvConfig.ALTERNATIVE_VOLUME_KEY, true);
		key(KeyEvent.KEYCODE_VOLUME_UP);
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		WeekPageIndicator week = views(root(), WeekPageIndicator.class).get(0);
		LinearLayout tabs = week.getTabLayout();
		// The day pager is looked up again after the channel changes instead of reusing the
		// earlier reference.
		days = tv.findViewById(5);
		assertEquals(days.getAdapter().getCount(), tabs.getChildCount());
		int target = tabs.getChildCount() - 1;
		String label = ((TextView) tabs.getChildAt(target)).getText().toString();
		assertEquals(days.getAdapter().getPageTitle(target), label);
		tabs.getChildAt(target).performClick();
		run(100);
		assertEquals(target, days.getCurrentItem());
		// Keeps only the digits of the tab label, so a label holding the digits 1 and 4 gives 14,
		// then looks for a text containing ", 14 ".
		int dayOfMonth = Integer.parseInt(label.replaceAll("\\D", ""));
		assertTrue(textContaining(", " + dayOfMonth + " ") != null);
	}

	@Test
	public void descriptionPagesFollowTheListShareStarAndRatingCard() throws Exception {
		// Turns rating lookups on and grants calendar writing before the screen is opened.
		TvConfig.set(TvConfig.GET_DATA_IMDB, true);
		shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		openFirstChannel();
		download();
		// Opens the first programme of the first day page that has not started yet.
		List<DComponent> all = new ArrayList<>();
		int from = -1;
		for (int p = 0; p < ((ViewPager) tv.findViewById(5)).getAdapter().getCount(); p++) {
			View v = page(p);
			if (!(v instanceof DjazList)) continue;
			DjazList list = (DjazList) v;
			// Picks the first page whose first programme starts more than a minute from now, while
			// the programmes of all pages are gathered in order.
			if (from < 0 && list.getComponent(0).getStart() > System.currentTimeMillis() / 1000 + 60) from = p;
			all.addAll(list.getComponents());
		}
		DjazList list = (DjazList) page(from);
		DComponent opened = list.getComponent(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		run(300);
		assertEquals(3, TVControl.CurrentScreen);
		ViewPager pager = (ViewPager) ((ViewGroup) tv.findViewById(3)).getChildAt(1);
		DescriptionSliderAdapter adapter = (DescriptionSliderAdapter) pager.getAdapter();
		// The description pager holds every programme of every day page in the same order and
		// opens on the tapped one.
		assertEquals(all.size(), adapter.getCount());
		for (int n = 0; n < all.size(); n++) assertEquals(all.get(n).getID(), adapter.getComponent(n).getID());
		assertEquals(all.indexOf(opened), pager.getCurrentItem());
		// Share offers the programme's text in a chooser.
		View page = adapter.getCurrentItem();
		View star = page.findViewById(4);
		((ViewGroup) star.getParent()).getChildAt(1).performClick();
		Intent chooser = shadowOf(tv).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(opened.getTitle().trim()));
		// The star makes it a favourite (after the reminder settings dialog).
		star.performClick();
		// The positive button of the dialog shown after the star confirms the favourite.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
		// The favourite is stored under "fav" by programme id, as a number above zero.
		assertTrue(Long.parseLong(DataHelper.getInstance(tv, null).getString("fav", opened.getID())) > 0);
		// A known film gets its rating card, an unknown title "Не найдено данных".
		assertTrue(rating(pager, adapter, "Бриллиантовая рука").contains("The Diamond Arm"));
		assertTrue(rating(pager, adapter, "Пёс").contains("Не найдено данных"));
	}

	@Test
	public void firstRunTipsOnScheduleEndAndLeaveTheScreenUsable() throws Exception {
		openFirstChannel();
		download();
		ViewGroup content = tv.findViewById(android.R.id.content);
		// Clicks the first shown tip until none is left, since each click may bring up the next
		// one.
		for (List<MaterialTapTargetPrompt> tips; !(tips = views(content, MaterialTapTargetPrompt.class)).isEmpty(); ) {
			tips.get(0).performClick();
			run(100);
		}
		assertFalse(TvConfig.getBool(TvConfig.HELP_INDEX_0));
		// A real tap on a row opens its description: nothing is left over the screen.
		DjazList list = (DjazList) page(((ViewPager) tv.findViewById(5)).getCurrentItem());
		View row = list.getChildAt(0);
		int[] at = new int[2];
		row.getLocationInWindow(at);
		// The row's center in window coordinates is sent to the decor view, so the touch passes
		// through anything still laid over the screen.
		float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		root().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// An UP 50 ms after the DOWN at the same point makes a tap.
		root().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(500);
		assertEquals(3, TVControl.CurrentScreen);
	}

	@Test
	public void aboutOpensFromMenuAndGoesBack() throws Exception {
		tv.findViewById(11155).performClick();
		run(300);
		DjazList menu = views(tv.findViewById(DjazID.MAIN_MENU), DjazList.class).get(0);
		int about = -1;
		for (int i = 0; i < menu.getCount(); i++) if (menu.getComponent(i).getID() == DjazID.MENU_LINE_ABOUT) about = i;
		assertEquals("О программе", menu.getComponent(about).getTitle());
		menu.performItemClick(null, about, 0);
		// Choosing About finishes TVControl. The next activity is About, whose back button
		// finishes it and starts TVControl again.
		assertTrue(tv.isFinishing());
		Activity screen = Host.next(tv);
		assertTrue(screen instanceof About);
		screen.findViewById(DjazID.BACK_BUTTON).performClick();
		run(300);
		assertTrue(screen.isFinishing());
		assertTrue(Host.next(screen) instanceof TVControl);
	}

	/** Taps the first channel tile of screen 0. */
	private void openFirstChannel() {
		run(300);
		GridView grid = views(root(), GridView.class).get(0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		run(300);
	}

	/** The no-data page's "Загрузить": downloads the channel and shows its schedule. */
	private void download() {
		tv.findViewById(DjazID.ONE_DOWNLOAD_BUTTON).performClick();
		// Waits for the download to end and for screen 5 to show with its day pager, the view with
		// id 5.
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive() && TVControl.CurrentScreen == 5 && tv.findViewById(5) != null));
		run(500);
	}

	/** Swipes the description pager to the programme and asks for its rating; the card's texts. */
	private String rating(ViewPager pager, DescriptionSliderAdapter adapter, String title) {
		int n = 0;
		while (!adapter.getComponent(n).getTitle().startsWith(title)) n++;
		pager.setCurrentItem(n);
		run(300);
		View page = adapter.getCurrentItem();
		page.findViewById(DjazID.ONE_DOWNLOAD_BUTTON).performClick();
		// Waits for the card view to appear on the page, then joins its texts one per line.
		assertTrue(Host.waitFor(() -> page.findViewById(214651) != null));
		StringBuilder texts = new StringBuilder();
		for (TextView t : views(page.findViewById(214651), TextView.class)) texts.append(t.getText()).append('\n');
		return texts.toString();
	}

	/** Start times (epoch s) of the stand-in's programmes of the channel on the day page of that date. */
	private static List<Long> schedule(int channel, LocalDate day) throws Exception {
		List<Long> out = new ArrayList<>();
		// A day page spans two calendar dates. From d = day it takes starts at or after 06:00, and
		// from the next date the starts before 06:00.
		for (LocalDate d : new LocalDate[] {day, day.plusDays(1)}) {
			// Weekday as a digit, '1' for Monday to '7' for Sunday. Column 1 of a line lists the
			// digits of the days it applies to.
			char weekday = (char) ('0' + d.getDayOfWeek().getValue());
			for (String line : Files.readAllLines(Paths.get("stubs/tvexample/schedule.tsv"))) {
				String[] r = line.split("\t");
				// Skips comment lines, other channels and lines that do not apply on this weekday.
				if (line.startsWith("#") || !r[0].equals("" + channel) || r[1].indexOf(weekday) < 0) continue;
				LocalTime start = LocalTime.parse(r[2]);
				// A start qualifies when "before 06:00" matches "d is the next date". For a
				// Tuesday page, 23:00 Tuesday and 01:00 Wednesday both count, but 01:00 Tuesday
				// does not.
				if (start.isBefore(LocalTime.of(6, 0)) == (d != day)) out.add(d.atTime(start).atZone(ZONE).toEpochSecond());
			}
		}
		// Sorted so the expected list follows start order whatever the file's line order is.
		Collections.sort(out);
		return out;
	}

	private static LocalDate date(long seconds) {
		return Instant.ofEpochSecond(seconds).atZone(ZONE).toLocalDate();
	}

	private String channel(int index) {
		return SelectedChannel.getInstance(tv).getChannelName(index);
	}

	/** The channel name in the header on screen. */
	private String shownChannel() {
		ViewPager header = tv.findViewById(DjazID.HEADER);
		View shown = ((HeaderSliderAdapter) header.getAdapter()).getHeader(header.getCurrentItem());
		return ((TextView) shown.findViewById(DjazID.HEADER_NAME)).getText().toString();
	}

	/** Swipes the day pager to page p; the page on screen. */
	private View page(int p) {
		ViewPager days = tv.findViewById(5);
		days.setCurrentItem(p, false);
		run(50);
		// The page on screen is the child whose left edge equals the pager's scroll position;
		// returns null if no child matches.
		for (int i = 0; i < days.getChildCount(); i++) if (days.getChildAt(i).getLeft() == days.getScrollX()) return days.getChildAt(i);
		return null;
	}

	private void key(int code) {
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		// Sends a full down-up pair, then leaves time for the posted channel change.
		tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		run(300);
	}

	private View root() {
		return tv.getWindow().getDecorView();
	}

	private TextView text(String s) {
		for (TextView t : views(root(), TextView.class)) if (t.getText().toString().trim().equals(s)) return t;
		return null;
	}

	private TextView textContaining(String s) {
		for (TextView t : views(root(), TextView.class)) if (t.getText().toString().contains(s)) return t;
		return null;
	}

	/** Moves the main looper's clock on by the given time (screen changes are posted with delays), letting threads work. */
	private static void run(long millis) {
		// Advances in 50 ms slices: run(300) gives six slices and about 30 ms of real sleep in
		// all.
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(5);
		}
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	private static <T extends View> List<T> views(View v, Class<T> type) {
		List<T> out = new ArrayList<>();
		if (type.isInstance(v)) out.add(type.cast(v));
		// Depth-first with the parent before its children, so get(0) is the outermost match.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.addAll(views(((ViewGroup) v).getChildAt(i), type));
		}
		return out;
	}

	@Test
	public void unreadableRatingCacheShowsNoDataAndIsDropped() throws Exception {
		TvConfig.set(TvConfig.GET_DATA_IMDB, true);
		DComponent film = new DComponent();
		film.setTitle("Фильм");
		film.setYear("1999");
		film.setCategory(DjazID.CATEGORY_FILM);
		// The cache file is named by the hash code of title plus year, here of "Фильм1999"; the
		// test writes a page without rating data there.
		java.io.File cache = new java.io.File(tv.getCacheDir(), "imdb_cache/" + ("Фильм" + "1999").hashCode());
		cache.getParentFile().mkdirs();
		Files.write(cache.toPath(), "<html><body>502 Bad Gateway</body></html>".getBytes());
		// Building the description screen reads that cache. The page must then show "Не найдено
		// данных", and the cache file must be gone.
		View page = new DjazDescriptionSubScreen(tv, film, null);
		run(100);
		assertNotNull(SettingsTest.text(page, "Не найдено данных"));
		assertFalse(cache.exists());
	}
}
