/*
 * Exercises TVControl's main screens after a full first start: the channel grid in both views, the
 * "Сейчас на ТВ" list, the EPG grid and its touches, programme favourites and the rating prompt.
 * Programmes come from the local server through the menu's download-all, and the expected times
 * and titles are computed again from stubs/tvexample/schedule.tsv by schedule. Positions on the
 * EPG canvas are derived from the same dp sizes, scaled by DjazCommon.getComponentScale with 0.7
 * as the lowest scale, and touches are sent as raw MotionEvents. settle follows each click because
 * screen changes are posted with a delay; the NATIVE graphics mode makes draw produce real pixels.
 */
package ru.melterix.tv;

import android.Manifest;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertAppRater;
import ru.melterix.subscreens.DjazEPGScreen;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.tv.dcomponent.DChannelLine;
import ru.melterix.tv.dcomponent.DChannelViewLine;
import ru.melterix.tv.dcomponent.DChannelViewTile;
import ru.melterix.tv.dcomponent.DComponent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.melterix.tv.MenuBillingTest.find;

/** The channel grid, "Сейчас на ТВ" and the EPG grid; rows and canvas in TVControl. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreensTest {
	/**
	 * The expected names of the first eight channels in their order; index 0 is the channel at
	 * position 0.
	 */
	private static final String[] NAMES = {"Первый канал", "Россия 1", "НТВ", "Пятый канал", "Россия К", "СТС", "ТНТ", "РЕН ТВ"};
	/**
	 * The TVControl that Host.startApp returns in setUp, new for each test.
	 */
	private TVControl tv;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		tv = Host.startApp();
		settle();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void channelGridInBothViewsOpensTheTappedChannel() {
		assertTrue(tv.findViewById(11654).isShown() && tv.findViewById(DjazID.DOWN_CONT).isShown());
		assertTrue(texts(tv.findViewById(11654)).contains("Каналы"));
		GridView grid = find(tv.findViewById(DjazID.CENT_CONT), GridView.class);
		// Before the switch the grid shows line rows; the click on 12157 sets VIEW_CHANNEL_TYPE to
		// 0 and the grid is looked up again to find tiles.
		assertTrue(grid.getChildAt(0) instanceof DChannelViewLine);
		tv.findViewById(12157).performClick();
		settle();
		assertEquals(0, (int) TvConfig.getInt(TvConfig.VIEW_CHANNEL_TYPE));
		grid = find(tv.findViewById(DjazID.CENT_CONT), GridView.class);
		View third = grid.getChildAt(2);
		assertTrue(third instanceof DChannelViewTile);
		// The third tile carries id 3, and that id is passed with position 2 to performItemClick.
		assertEquals(3, third.getId());
		grid.performItemClick(third, 2, 3);
		settle();
		// No programmes yet: the channel's page in the header and its no-data page.
		assertTrue(texts(shownPage((ViewPager) tv.findViewById(DjazID.HEADER))).contains("НТВ"));
		assertTrue(texts(tv.findViewById(DjazID.CENT_CONT)).contains("Нет программы на канал"));
	}

	@Test
	public void nowOnTvShowsEachChannelsCurrentAndNextProgrammes() {
		downloadAll();
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		settle();
		assertEquals(1, TVControl.CurrentScreen);
		DjazList list = find(tv.findViewById(DjazID.CENT_CONT), DjazList.class);
		// 24 rows are 8 channels times 3: a header row, then the current and the next programme.
		assertTrue(Host.waitFor(() -> list.getCount() == 24));
		// Seconds, the unit of the epoch times schedule compares against.
		long now = System.currentTimeMillis() / 1000;
		for (int ch = 0; ch < 8; ch++) {
			// For channel index ch, row ch*3 is the header and rows ch*3+1 and ch*3+2 hold the
			// programmes; for НТВ (ch 2) these are rows 6, 7 and 8.
			View head = row(list, ch * 3);
			assertTrue(texts(head).contains(NAMES[ch]));
			// Channel ids in the schedule file start at 1, while positions start at 0.
			List<String[]> expected = schedule(ch + 1, now, 2);
			for (int k = 0; k < 2; k++) {
				View line = row(list, ch * 3 + 1 + k);
				assertEquals(expected.get(k)[0], ((TextView) line.findViewById(DjazID.TIME)).getText().toString());
				// The title is the first child of the TEXT group, compared after trimming.
				assertEquals(expected.get(k)[1], ((TextView) ((ViewGroup) line.findViewById(DjazID.TEXT)).getChildAt(0)).getText().toString().trim());
			}
		}
	}

	@Test
	public void programmeRowShowsDescriptionAndFavouriteMarks() {
		View next = starNextProgramme();
		assertTrue(next instanceof DChannelLine);
		Bitmap shot = draw(next);
		// The marks are sampled just inside a 1 dp border: the favourite colour near the top right
		// corner, the description colour near the bottom left.
		int pad = DjazCommon.dpToPx(1, tv);
		assertEquals(TvTheme.FAVORITE_AROW_COLOR, shot.getPixel(next.getWidth() - pad - 2, pad + 1));
		assertEquals(TvTheme.DESCRIPTION_AROW_COLOR, shot.getPixel(pad + 1, next.getHeight() - pad - 2));
	}

	@Test
	public void epgGridOpensTheTappedProgrammesDescription() {
		downloadAll();
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		settle();
		tv.findViewById(12158).performClick();
		settle();
		assertEquals(7, TVControl.CurrentScreen);
		assertEquals(1, (int) TvConfig.getInt(TvConfig.VIEW_PRESENT_TYPE));
		DjazEPGScreen epg = find(tv.findViewById(DjazID.CENT_CONT), DjazEPGScreen.class);
		draw(epg);
		// The scale is clamped at 0.7. column is 56 dp times the scale, and y is the 24 dp header
		// plus half a column, the middle of the first channel row; at scale 1 and 1 px per dp,
		// column is 56 and y is 24 + 28 = 52.
		float scale = Math.max(0.7f, DjazCommon.getComponentScale());
		int column = DjazCommon.dpToPx(56.0f * scale, tv);
		int x = epg.getWidth() / 2, y = DjazCommon.dpToPx(24 * scale, tv) + column / 2;
		// The time under the tap: the scroll offset plus x, less the left column, which carries no
		// time.
		long at = epg.getTimeFrom(epg.getScrollX() + x - column);
		long t = SystemClock.uptimeMillis();
		epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(3, TVControl.CurrentScreen);
		// The programme running at that time on channel 1, whose row the tap hits.
		String[] programme = schedule(1, at, 1).get(0);
		List<String> shown = texts(shownPage(find(tv.findViewById(DjazID.CENT_CONT), ViewPager.class)));
		// A bracketed part of the title, such as a season, is shown on the title's second line.
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.split("\n")[0].trim().equals(programme[1])) && shown.contains(programme[2]));
	}

	/** Downloads all channels' programmes as a user does: menu "Загрузить всё", "Да". */
	private void downloadAll() {
		DjazList menu = find(tv.findViewById(DjazID.MAIN_MENU), DjazList.class);
		int pos = 0;
		// The download line is found by its component id, not by a fixed position.
		while (menu.getComponent(pos).getID() != DjazID.MENU_LINE_DOWNLOAD) {
			pos++;
		}
		// getChildAt counts only the rows on screen, so the first visible position is subtracted
		// from the adapter position.
		menu.performItemClick(menu.getChildAt(pos - menu.getFirstVisiblePosition()), pos, DjazID.MENU_LINE_DOWNLOAD);
		// Answers the confirmation the menu line opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		SelectedChannel channels = SelectedChannel.getInstance(tv);
		// Both conditions are needed: the download flag alone is already false before the download
		// has begun.
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive() && channels.isProgramPresent()));
		settle();
	}

	/** The stand-in's programmes of the channel from the one running at the time: {HH:mm, title, description}. */
	private static List<String[]> schedule(int channel, long at, int count) {
		List<Object[]> all = new ArrayList<>();
		ZoneId zone = ZoneId.systemDefault();
		LocalDate today = Instant.ofEpochSecond(at).atZone(zone).toLocalDate();
		try {
			for (String line : Files.readAllLines(new File("stubs/tvexample/schedule.tsv").toPath())) {
				// A limit of -1 keeps trailing empty fields, so r[6] exists even when the last
				// columns are blank. The columns used are 0 channel, 1 weekday digits, 2 start
				// time, 3 title and 6 description.
				String[] r = line.split("\t", -1);
				// Yesterday, today and tomorrow are expanded, so a programme begun before midnight
				// and the next day's first programmes are found as well.
				for (int d = -1; d <= 1 && r[0].equals(String.valueOf(channel)); d++) {
					LocalDate day = today.plusDays(d);
					// The ISO weekday, 1 for Monday to 7 for Sunday, is turned into its digit
					// character, so a Wednesday looks for '3' in column 1.
					if (r[1].indexOf('0' + day.getDayOfWeek().getValue()) >= 0) {
						// The app shows an age mark such as "(16+)" as an icon and a bracketed part as the second title.
						String title = r[3].replaceAll("\\(.*\\)", "").trim();
						all.add(new Object[] {day.atTime(LocalTime.parse(r[2])).atZone(zone).toEpochSecond(), new String[] {r[2], title, r[6]}});
					}
				}
			}
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// Sorted by start in epoch seconds across the three days.
		all.sort((a, b) -> Long.compare((Long) a[0], (Long) b[0]));
		int first = 0;
		// first ends at the last programme that starts at or before `at`, or stays 0 if none does.
		// With starts at 10:00, 11:00 and 12:00 and `at` at 11:30, first is 1.
		while (first + 1 < all.size() && (Long) all.get(first + 1)[0] <= at) {
			first++;
		}
		List<String[]> result = new ArrayList<>();
		// At least `count` programmes must follow from first, or get throws
		// IndexOutOfBoundsException.
		for (int i = first; i < first + count; i++) {
			result.add((String[]) all.get(i)[1]);
		}
		return result;
	}

	/** Runs the main looper half a second ahead (screen changes are posted with a delay), then lets the threads work. */
	private static void settle() {
		// The looper's clock moves 500 ms at once, then Host.settle pumps for 300 ms of real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Host.settle(300);
	}

	/** The page of the pager that is on screen. */
	private static View shownPage(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// The shown page is the child whose left edge equals the pager's scroll offset; if
			// none lines up, the result is null.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/** The list's row at the position as its adapter renders it. */
	private static View row(ListView list, int position) {
		// The row is built afresh from the adapter with no view to reuse, so rows that are off
		// screen can be read too.
		return list.getAdapter().getView(position, null, list);
	}

	private static Bitmap draw(View v) {
		// The bitmap takes the view's laid-out size; a view with zero width or height makes
		// createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot;
	}

	/** The texts of the shown TextViews under the view. */
	private static List<String> texts(View root) {
		List<String> result = new ArrayList<>();
		// Only the root's own visibility is checked; the children of a hidden group are still
		// visited.
		if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
			result.add(((TextView) root).getText().toString().trim());
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			result.addAll(texts(((ViewGroup) root).getChildAt(i)));
		}
		return result;
	}

	@Test
	public void gridTileStaysHighlightedThroughASmallMove() {
		GridView grid = find(tv.findViewById(DjazID.CENT_CONT), GridView.class);
		// The grid's last child, the tile that is pressed.
		View tile = grid.getChildAt(grid.getChildCount() - 1);
		float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() + tile.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The move is 5 px; the test expects a move this small to keep the press and its
		// highlight.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + 5, y + 5, 0));
		SettingsTest.idle(200);
		// A shown highlight is the tile's bitmap background.
		assertTrue(tile.getBackground() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void rateViewClosesThePromptWhenNoAppOpensTheStore() {
		DjazScreenCanvas canvas = find(tv.getWindow().getDecorView(), DjazScreenCanvas.class);
		new DjazAlertAppRater().showRateDialog(tv, canvas);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt is expected to add the view with id 99999 and to remove it once closed.
		assertNotNull(tv.findViewById(99999));
		// checkActivities(true) makes starting an activity that nothing resolves throw, as on a
		// device where no app can open the store.
		shadowOf(tv.getApplication()).checkActivities(true);
		SettingsTest.text(dialog.getWindow().getDecorView(), "Оценить").performClick();
		assertFalse(dialog.isShowing());
		assertNull(tv.findViewById(99999));
	}

	@Test
	public void epgFavouriteRereadsItsChannelAndCornerTapOpensTheProgramme() {
		// A copy of the first channel, as the channel list's "Создать дубль" makes it.
		android.content.ContentValues copy = new android.content.ContentValues();
		// A second row in the user's channel table with its own id 111112, pointing at channel_id
		// 1; reset makes SelectedChannel read the table again.
		copy.put("user_ch_id", 111112);
		copy.put("channel_id", 1);
		copy.put("ord", 0);
		copy.put("user_name", "Первый канал (2)");
		ru.melterix.common.DataHelper.getInstance(tv, null).getDatabase().insert(SelectedChannelList.getInstance(tv).getCurrentUserTableName(), null, copy);
		SelectedChannel.getInstance(tv).reset();
		downloadAll();
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		settle();
		tv.findViewById(12158).performClick();
		settle();
		DjazEPGScreen epg = find(tv.findViewById(DjazID.CENT_CONT), DjazEPGScreen.class);
		draw(epg);
		// The favourite mark of a programme of the first channel changes: the rows of both its copies are read again.
		DComponent[] row = DjazEPGScreen.ComponentMemoryCache.get(111112);
		// Only the id and the channel id are set on the programme passed to setFav; after the
		// call, the copy's cached row is gone.
		DComponent programme = new DComponent();
		programme.setID(row[0].getID());
		programme.setChannelID(row[0].getChannelID());
		epg.setFav(programme);
		assertNull(DjazEPGScreen.ComponentMemoryCache.get(111112));
		draw(epg);
		// Near the start position the reset button is not drawn: a tap in its corner opens the programme there.
		int corner = DjazCommon.dpToPx(24 + 28 * Math.max(0.7f, DjazCommon.getComponentScale()), tv);
		int x = epg.getWidth() - corner, y = epg.getHeight() - corner;
		long t = SystemClock.uptimeMillis();
		epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		epg.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(3, TVControl.CurrentScreen);
	}

	@Test
	public void leavingNowOnTvWhileItLoadsUnlocksTheOrientation() {
		// Start-up work is allowed to finish before the screens are switched.
		SettingsTest.idle(4000);
		Host.settle(500);
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		// The second click comes at once, while "Сейчас на ТВ" is still loading.
		tv.findViewById(DjazID.ALL_BUTTON).performClick();
		settle();
		assertEquals(0, TVControl.CurrentScreen);
		assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER, tv.getRequestedOrientation());
	}

	@Test
	public void epgLongPressStarsThePressedProgrammeAfterAListLongPress() {
		View next = starNextProgramme();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		int starred = ((DChannelLine) next).getComponent().getID();
		tv.findViewById(12158).performClick();
		settle();
		// A programme of the second channel two hours on, long-pressed on the EPG grid.
		DjazEPGScreen epg = find(tv.findViewById(DjazID.CENT_CONT), DjazEPGScreen.class);
		// The channel at position 1, translated to the id the programme table uses.
		int channel = SelectedChannel.getInstance(tv).getParentChannelID(1);
		android.database.Cursor c = ru.melterix.common.DataHelper.getInstance(tv, null).getDatabase().rawQuery("SELECT id, start FROM programme WHERE channel_id = ? AND start > ? ORDER BY start LIMIT 1",
				new String[] {"" + channel, "" + (System.currentTimeMillis() / 1000 + 7200)});
		assertTrue(c.moveToFirst());
		int pressed = c.getInt(0);
		long start = c.getLong(1);
		c.close();
		// The grid is placed 600 s before that start, so the programme is on screen.
		epg.setPosition(start - 600, 0);
		draw(epg);
		float scale = Math.max(0.7f, DjazCommon.getComponentScale());
		int column = DjazCommon.dpToPx(56.0f * scale, tv);
		// y is the header plus one and a half columns, the middle of the second channel row.
		int y = DjazCommon.dpToPx(24 * scale, tv) + column * 3 / 2, x = column;
		while (x < epg.getWidth() && epg.getTimeFrom(epg.getScrollX() + x - column) < start + 60) x++;
		assertTrue(x < epg.getWidth());
		long t = SystemClock.uptimeMillis();
		epg.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// 700 ms between down and up make this a long press.
		SettingsTest.idle(700);
		epg.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		settle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		// A confirmation is answered only if a new dialog is showing.
		if (second != first && second.isShowing()) second.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(fav(pressed) > 0 && fav(starred) > 0);
	}

	/** On Now on TV, long-presses the first channel's next programme (not started yet) and confirms it as a favourite; returns its row. */
	private View starNextProgramme() {
		downloadAll();
		shadowOf(tv.getApplication()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		settle();
		DjazList list = find(tv.findViewById(DjazID.CENT_CONT), DjazList.class);
		// Row 0 is the first channel's header and row 1 its current programme, so row 2 is its
		// next one.
		View next = list.getChildAt(2 - list.getFirstVisiblePosition());
		list.getOnItemLongClickListener().onItemLongClick(list, next, 2, next.getId());
		settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		return next;
	}

	private long fav(int programme) {
		// The programme's fav column; the caller expects a value above 0 once the programme is
		// starred.
		android.database.Cursor c = ru.melterix.common.DataHelper.getInstance(tv, null).getDatabase().rawQuery("SELECT fav FROM programme WHERE id = " + programme, null);
		c.moveToFirst();
		long fav = c.getLong(0);
		c.close();
		return fav;
	}
}
