package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.PresentClass;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazMainMenu;
import ru.melterix.subscreens.DjazRightMenu;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeader;

import static android.Manifest.permission.READ_CALENDAR;
import static android.Manifest.permission.WRITE_CALENDAR;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.melterix.tv.SettingsTest.idle;

/** Search, favourites and reminders, the category filter, channel properties, ended favourites. */
@RunWith(RobolectricTestRunner.class)
public class SearchFavouritesTest {
	private static final Uri EVENTS = Uri.parse("content://com.android.calendar/events");
	/**
	 * The application's own resolver, through which the app's calendar writes are also read back.
	 */
	private final ContentResolver calendar = RuntimeEnvironment.getApplication().getContentResolver();
	private TVControl tv;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	@Test
	public void searchFindsTitlesByDayAndItsOptionsChangeWhatIsFound() throws Exception {
		start();
		// Header button 11157 switches to screen 6, as asserted next.
		tv.findViewById(11157).performClick();
		idle(300);
		assertEquals(6, TVControl.CurrentScreen);
		// Captured before searching: with past programmes off, every result must start after this
		// moment.
		long now = DjazCalendar.getInstance().getCurrentSeconds();

		List<DComponent> rows = search("кухня");
		assertEquals("Найдено " + rows.size() + " совпадений", ShadowToast.getTextOfLatestToast());
		String day = null;
		List<String> titles = new ArrayList<>();
		// Rows come as a HEAD_DATE_LINE header followed by its results. Each result's date must
		// equal the last header seen, e.g. a programme starting on a given day sits under that
		// day's header.
		for (DComponent row : rows) {
			if (row.getType() == DComponent.HEAD_DATE_LINE) {
				day = row.getTitle();
			} else {
				assertEquals(DjazCalendar.getInstance().SecondsToDate(row.getStart()), day);
				assertTrue(row.getStart() > now);
				// Titles are collected once each, tag-free and trimmed, then sorted for a stable
				// comparison.
				if (!titles.contains(row.getNoTagLabel().trim())) titles.add(row.getNoTagLabel().trim());
			}
		}
		titles.sort(null);
		// The lower-case query matches titles in any case, so "Кухня" and "ПроСТО кухня" both
		// count.
		assertEquals(List.of("Кухня", "ПроСТО кухня"), titles);

		assertTrue(search("Балалайка").isEmpty());
		assertEquals("Ничего не найдено", ShadowToast.getTextOfLatestToast());

		// "ресторане" is only in a description: found while "Искать в анонсах" is on.
		assertFalse(search("ресторане").isEmpty());
		// After item 0 is toggled, "ресторане" is no longer found. After item 1, "кухня" finds
		// more rows than before, some starting before now.
		searchOption(0);
		assertTrue(search("ресторане").isEmpty());
		searchOption(1);
		List<DComponent> past = search("кухня");
		assertTrue(past.size() > rows.size());
		assertTrue(past.stream().anyMatch(r -> r.getType() == DComponent.SEARCH_LINE && r.getStart() < now));
	}

	@Test
	public void longPressAddsFavouriteWithReminderAndSecondRemovesBoth() throws Exception {
		// Two calendars are inserted. With the reminder spinner set to position 2, the event must
		// land in the second one, "Работа".
		addCalendar("Домашний");
		long work = addCalendar("Работа");
		// Both permissions are granted before start, so the app may read and write calendar
		// events.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR);
		start();
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		idle(500);
		DjazList now = tv.findViewById(1);
		long seconds = DjazCalendar.getInstance().getCurrentSeconds();

		// A programme already running (start ≤ now < stop) is refused with the toast instead of a
		// dialog.
		longPress(now, row(now, c -> c.getType() == DComponent.CHANNEL_LINE && c.getStart() <= seconds && c.getStop() > seconds));
		assertEquals("Передача уже идет", ShadowToast.getTextOfLatestToast());

		// The first upcoming programme is used; its component is kept so its id and title can be
		// checked later.
		int coming = row(now, c -> c.getType() == DComponent.CHANNEL_LINE && c.getStart() > seconds);
		DComponent programme = now.getComponent(coming);
		longPress(now, coming);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		find(reminder.getWindow().getDecorView(), Spinner.class, s -> true).setSelection(2);
		reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals("Добавлено в избранное", ShadowToast.getTextOfLatestToast());
		// The programme's fav column holds the calendar event id; 0 after removal means it is no
		// longer a favourite.
		long event = fav(programme.getID());
		try (Cursor c = calendar.query(EVENTS, null, "_id=?", new String[] {"" + event}, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(work, c.getLong(c.getColumnIndexOrThrow("calendar_id")));
			assertTrue(c.getString(c.getColumnIndexOrThrow("title")).startsWith(programme.getTitle()));
		}
		// Exactly one reminder row is expected for the event.
		assertEquals(1, count("reminders"));

		// The favourites screen lists it.
		tv.findViewById(DjazID.FAVORITE_BUTTON).performClick();
		idle(300);
		// The favourites list is view 2, as "now on TV" is view 1. The programme is located there
		// by its id.
		DjazList favourites = tv.findViewById(2);
		int shown = row(favourites, c -> c.getID() == programme.getID());

		longPress(favourites, shown);
		assertEquals("Удалено из избранного", ShadowToast.getTextOfLatestToast());
		// The second long press clears fav to 0 and deletes both the event and its reminder.
		assertEquals(0, fav(programme.getID()));
		assertEquals(0, count("events"));
		assertEquals(0, count("reminders"));
	}

	@Test
	public void endedFavouriteIsRemovedAtStart() throws Exception {
		long cal = addCalendar("Домашний");
		start();
		long seconds = DjazCalendar.getInstance().getCurrentSeconds();
		int ended;
		// LOAD_PAST was set in start(), so programmes that have already ended exist to pick from.
		try (Cursor c = DataHelper.getInstance(tv, null).getDatabase().rawQuery("SELECT id FROM programme WHERE stop < ? LIMIT 1", new String[] {"" + seconds})) {
			assertTrue(c.moveToFirst());
			ended = c.getInt(0);
		}
		ContentValues values = new ContentValues();
		values.put("calendar_id", cal);
		values.put("title", "old");
		// The inserted event's id is the last segment of the returned URI, as in addCalendar.
		long event = Long.parseLong(calendar.insert(EVENTS, values).getLastPathSegment());
		// Linking the ended programme to the event makes it an ended favourite.
		DataHelper.getInstance(tv, null).set("fav", ended, event);

		tv.exit();
		// Exit, destroy the finished activities, then relaunch: start-up must reset fav to 0 and
		// delete the event.
		Host.destroyFinished();
		tv = Host.launch(TVControl.class, null);
		until(() -> fav(ended) == 0);
		assertEquals(0, count("events"));
	}

	@Test
	public void categoryFilterKeepsOnlyThatCategoryAndItsStripClearsIt() throws Exception {
		start();
		tv.findViewById(DjazID.NOW_IN_TV_BUTTON).performClick();
		// Two seconds of wall time pass while the looper keeps idling, giving the now-on-TV list
		// time to fill.
		long end = System.currentTimeMillis() + 2000;
		until(() -> System.currentTimeMillis() > end);
		DjazList now = tv.findViewById(1);
		int all = now.getCount();
		// A channel row with a category from 1 to 8 supplies the category to filter by.
		int category = now.getComponent(row(now, c -> c.getType() == DComponent.CHANNEL_LINE && c.getCategory() > 0 && c.getCategory() < 9)).getCategory();

		tv.findViewById(11156).performClick();
		idle(300);
		// Child 1 of the right menu is its list. The row whose id equals the category is clicked,
		// with the category also passed as the item id.
		DjazList menu = (DjazList) find(tv.getWindow().getDecorView(), DjazRightMenu.class, m -> true).getChildAt(1);
		menu.performItemClick(null, row(menu, c -> c.getID() == category), category);
		idle(300);
		// Re-fetched because applying the filter replaces view 1.
		now = tv.findViewById(1);
		assertTrue(now.getCount() < all);
		// Header rows pass freely; every CHANNEL_LINE left must carry the chosen category.
		assertTrue(now.getComponents().stream().allMatch(c -> c.getType() != DComponent.CHANNEL_LINE || c.getCategory() == category));

		View strip = tv.findViewById(DjazID.HEADER_FILTER_LINE);
		// The first clickable view inside the filter strip clears the filter. The strip is
		// removed, and the list returns to its full count.
		find(strip, View.class, View::hasOnClickListeners).performClick();
		idle(300);
		assertNull(tv.findViewById(DjazID.HEADER_FILTER_LINE));
		assertTrue(Host.waitFor(() -> ((DjazList) tv.findViewById(1)).getCount() == all));
	}

	@Test
	public void channelPropertiesRenameNumberShiftAndDelete() throws Exception {
		start();
		SelectedChannel channels = SelectedChannel.getInstance(tv);
		openChannel(1);
		// Screen 5 holds the channel's day lists; the first non-empty one supplies a programme to
		// track.
		DjazList day = find(tv.findViewById(5), DjazList.class, l -> l.getCount() > 0);
		DComponent before = day.getComponent(row(day, c -> c.getType() == DComponent.CHANNEL_LINE));

		AlertDialog props = properties("Первый канал");
		EditText name = find(props.getWindow().getDecorView(), EditText.class, e -> "Первый канал".equals(e.getText().toString()));
		name.setText("Мой первый");
		number(props).setText("5");
		// A SeekBar progress of 26 must give a shift of 3600 seconds, as the assertions below
		// require.
		find(props.getWindow().getDecorView(), SeekBar.class, s -> true).setProgress(26);
		props.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals("Мой первый", channels.getChannelNameFromID(1));
		assertEquals(5, channels.getChannelNumFromID(1));
		assertEquals(3600, channels.getChannelShiftFromID(1));
		day = find(tv.findViewById(5), DjazList.class, l -> l.getComponents().stream().anyMatch(c -> c.getID() == before.getID()));
		// The same programme now starts 3600 seconds later, e.g. a start of 36000 becomes 39600.
		assertEquals(before.getStart() + 3600, day.getComponent(row(day, c -> c.getID() == before.getID())).getStart());

		// Number 5 for channel 2 asks to take it from the first one.
		openChannel(2);
		props = properties("Россия 1");
		number(props).setText("5");
		props.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AlertDialog replace = ShadowAlertDialog.getLatestAlertDialog();
		// Number 5 already belongs to channel 1. Confirming moves it to channel 2 and leaves
		// channel 1 with -1.
		assertEquals("Номер 5 уже присвоен каналу \"Первый канал\", заменить?", shadowOf(replace).getMessage().toString());
		replace.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(300);
		assertEquals(5, channels.getChannelNumFromID(2));
		assertEquals(-1, channels.getChannelNumFromID(1));

		props = properties("Россия 1");
		idle(100);
		// The delete button: neutral in the material theme, negative otherwise.
		props.getButton(TvTheme.material_theme ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE).performClick();
		// In the confirmation dialog that follows, the negative button is the one that deletes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle(300);
		// Seven channels remain, and index -1 means channel 2 is no longer in the user's list.
		assertEquals(7, channels.size());
		assertEquals(-1, channels.indexOfUserChannelID(2));
	}

	/** The first start, then the menu's "Загрузить всё" with past programmes on, until the programmes are in. */
	private void start() throws Exception {
		Activity first = Host.launch(TVControl.class, null);
		// The first launch hands on to a settings screen, then a selection screen. Clicking view
		// 105955 on each moves on, and the third activity is the TVControl.
		Activity settings = next(first);
		until(() -> settings.findViewById(105955) != null);
		settings.findViewById(105955).performClick();
		Activity select = next(settings);
		until(() -> select.findViewById(105955) != null);
		select.findViewById(105955).performClick();
		tv = (TVControl) next(select);
		// Set before the download, so past programmes are fetched too; the past-search and
		// ended-favourite tests need them.
		TvConfig.set(TvConfig.LOAD_PAST, true);
		DjazList menu = find(find(tv.getWindow().getDecorView(), DjazMainMenu.class, m -> true), DjazList.class, l -> true);
		menu.performItemClick(null, row(menu, c -> c.getID() == DjazID.MENU_LINE_DOWNLOAD), DjazID.MENU_LINE_DOWNLOAD);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The programmes are in once the download is idle and SelectedChannel reports programmes
		// present.
		until(() -> !DjazDownload.isAtive() && SelectedChannel.getInstance(tv).isProgramPresent());
		idle(500);
	}

	/** As Host.startApp, but the main looper's clock runs while waiting: the activity the given one hands on to. */
	private static Activity next(Activity from) throws Exception {
		// peek leaves the intent in place, so Host.next can still take it.
		until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return Host.next(from);
	}

	/** Taps the channel's tile on the channel grid (screen 0). */
	private void openChannel(int id) {
		tv.findViewById(DjazID.ALL_BUTTON).performClick();
		idle(300);
		GridView grid = find(tv.findViewById(0), GridView.class, g -> true);
		// The grid position is the channel's index in SelectedChannel, and the channel id is
		// passed as the item id.
		int pos = SelectedChannel.getInstance(tv).indexOfUserChannelID(id);
		View tile = grid.getAdapter().getView(pos, null, grid);
		grid.performItemClick(tile, pos, id);
		idle(500);
		assertEquals(5, TVControl.CurrentScreen);
	}

	/** Taps the logo in the screen-5 header of the named channel. */
	private AlertDialog properties(String channel) {
		// The HEADER container may hold several DHeader views; the one whose name text equals the
		// channel is chosen.
		DHeader header = find(tv.findViewById(DjazID.HEADER), DHeader.class, h -> channel.equals(((TextView) h.findViewById(DjazID.HEADER_NAME)).getText().toString()));
		header.findViewById(DjazID.HEADER_LOGO).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText number(AlertDialog props) {
		// The input type has the TYPE_CLASS_NUMBER bit only on the number field. A text field's
		// class gives 0 here.
		return find(props.getWindow().getDecorView(), EditText.class, e -> (e.getInputType() & InputType.TYPE_CLASS_NUMBER) != 0);
	}

	/** Types the words into the search line and submits them; the rows once the search has ended. */
	private List<DComponent> search(String words) {
		// Clearing the toast first makes the wait below end only on this search's own result
		// toast.
		ShadowToast.reset();
		EditText line = tv.findViewById(22454);
		line.setText(words);
		line.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		// The results are read from list view 6, the search screen's list.
		return ((DjazList) tv.findViewById(6)).getComponents();
	}

	/** Toggles an item of the "Настройки поиска" dialog (header button 11158) and closes it with "Готово". */
	private void searchOption(int item) {
		tv.findViewById(11158).performClick();
		idle(300);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		// Clicking a row of the dialog's list toggles that option; the neutral button then closes
		// the dialog.
		options.getListView().performItemClick(null, item, item);
		options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
	}

	private static void longPress(DjazList list, int pos) {
		View row = list.getAdapter().getView(pos, null, list);
		// The long-click listener is called directly with an adapter-built row, as a real long
		// press would deliver it.
		list.getOnItemLongClickListener().onItemLongClick(list, row, pos, list.getItemIdAtPosition(pos));
		idle(100);
	}

	private static int row(DjazList list, Predicate<DComponent> test) {
		for (int i = 0; i < list.getCount(); i++) {
			if (test.test(list.getComponent(i))) return i;
		}
		// Failing with an AssertionError stops the test at the missing row instead of passing -1
		// on.
		throw new AssertionError("no such row");
	}

	private long addCalendar(String name) {
		ContentValues values = new ContentValues();
		values.put("calendar_displayName", name);
		return Long.parseLong(calendar.insert(Uri.parse("content://com.android.calendar/calendars"), values).getLastPathSegment());
	}

	private int count(String table) {
		// Counts the rows of any table under the calendar authority, such as events or reminders.
		try (Cursor c = calendar.query(Uri.parse("content://com.android.calendar/" + table), null, null, null, null)) {
			return c.getCount();
		}
	}

	private long fav(int programme) {
		try (Cursor c = DataHelper.getInstance(tv, null).getDatabase().rawQuery("SELECT fav FROM programme WHERE id = ?", new String[] {"" + programme})) {
			// The programme must exist; moveToFirst's result is not checked.
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	/** The first view of the type in the tree that passes the test. */
	private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
		// Unlike MenuBillingTest.find, a view of the right type that fails the test does not end
		// the search: its children are still searched.
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type, test);
			if (found != null) return found;
		}
		return null;
	}

	/** Advances the main looper's clock while background threads work, until the condition holds. */
	private static void until(BooleanSupplier condition) {
		assertTrue(Host.waitFor(() -> {
			// Idling inside each poll is what lets main-thread callbacks run; without it the
			// condition would keep seeing the same state.
			idle(50);
			return condition.getAsBoolean();
		}));
	}

	/** A word with the letter ё is searched as typed. */
	@Test
	public void searchKeepsTheLetterYo() throws Exception {
		start();
		tv.findViewById(11157).performClick();
		idle(300);
		// At least one result row must begin with "Пёс" spelled with ё.
		assertTrue(search("Пёс").stream().anyMatch(r -> r.getType() == DComponent.SEARCH_LINE && r.getNoTagLabel().startsWith("Пёс")));
	}

	@Test
	public void categoryFilterOnNowOnTvKeepsEachProgrammeUnderItsChannel() throws Exception {
		start();
		PresentClass present = new PresentClass(tv);
		// Category 0 gives the unfiltered list, the reference for categories 1 to 8.
		List<DComponent> all = present.getAllPresentItems(0, -1, 0, null);
		for (int category = 1; category <= 8; category++) {
			List<String> expected = new ArrayList<>();
			DComponent header = null;
			// The expected list keeps a channel header only before that channel's first matching
			// programme. E.g. header A with programmes of categories 2, 5, 2 gives, for category
			// 2, "3:A", then "0:A:p1" and "0:A:p3". Setting header to null after use stops it from
			// being listed twice.
			for (DComponent c : all) {
				if (c.getType() == DComponent.HEAD_LINE) {
					header = c;
				} else if (c.getCategory() == category) {
					if (header != null) expected.add("3:" + header.getChannelID());
					header = null;
					expected.add("0:" + c.getChannelID() + ":" + c.getID());
				}
			}
			List<String> shown = new ArrayList<>();
			for (DComponent c : present.getAllPresentItems(0, -1, category, null)) {
				// Prefix 3 marks a header and 0 a programme, only within these comparison strings.
				shown.add(c.getType() == DComponent.HEAD_LINE ? "3:" + c.getChannelID() : "0:" + c.getChannelID() + ":" + c.getID());
			}
			assertEquals(expected, shown);
		}
	}
}
