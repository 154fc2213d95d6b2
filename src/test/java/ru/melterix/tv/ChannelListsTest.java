/*
 * Robolectric tests that drive the channel and channel-list screens as a user would, starting from
 * Host.startApp and opening screens through the main menu drawer. Each test checks both the
 * widgets on screen and the rows stored in the app's SQLite database. Private helpers send raw
 * touch events, press dialog buttons by their text and walk the view tree through
 * SettingsTest.views, waiting with SettingsTest.idle after each action. Host.setUp and
 * Host.tearDown bracket every test, and each screen that follows is reached through Host.next or
 * Host.waitForNext.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.database.Cursor;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazMainMenu;
import ru.melterix.subscreens.drag.DjazDragSortListAdapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.melterix.tv.MenuBillingTest.back;
import static ru.melterix.tv.MenuBillingTest.find;
import static ru.melterix.tv.SettingsTest.idle;
import static ru.melterix.tv.SettingsTest.views;

/** The channels of the current list, the channel lists, choosing channels. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/**
	 * True when any shown TextView in the window has exactly this text after trimming. Hidden
	 * views do not count, so text on a page that is not visible is not matched.
	 */
	private static boolean shows(Activity a, String text) {
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) return true;
		}
		return false;
	}

	/** Picks the main menu entry with this id, as a tap in the drawer does; returns the activity it hands on to. */
	private static Activity menu(TVControl tv, int id) throws Exception {
		DjazList list = find(find(tv.getWindow().getDecorView(), DjazMainMenu.class), DjazList.class);
		// Clicks every row whose component id matches, not only the first, because the loop always
		// runs to the end.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getComponent(i).getID() == id) list.performItemClick(null, i, i);
		}
		// Lets the work posted by the click run before Host.next is asked for the activity it
		// started.
		idle(300);
		return Host.next(tv);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and meta state is 0. The list receives the event
		// as a finger at x, y in its own coordinates.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** Drags row from by its handle onto the place of row to. */
	private static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from);
		View handle = row.findViewById(R.id.drag);
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		// Converts the handle's bounds from handle coordinates to list coordinates, so its center
		// is the point where the drag starts.
		list.offsetDescendantRectToMyCoords(handle, r);
		// Target y is the handle center moved by the distance between the two rows' tops. For a
		// handle center at 30, row from at top 0 and row to at top 200, y2 = 230.
		float y2 = r.centerY() + list.getChildAt(to).getTop() - row.getTop();
		touch(list, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
		// A move to the halfway point comes first, so the list sees two moves on the way instead
		// of a single jump.
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), (r.centerY() + y2) / 2);
		touch(list, MotionEvent.ACTION_MOVE, r.centerX(), y2);
		touch(list, MotionEvent.ACTION_UP, r.centerX(), y2);
		idle(100);
	}

	/** A tap in the middle of the row, away from its handle. */
	private static void tap(ListView list, int index) {
		View row = list.getChildAt(index);
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, MotionEvent.ACTION_DOWN, row.getWidth() / 3f, y);
		touch(list, MotionEvent.ACTION_UP, row.getWidth() / 3f, y);
		// Waits longer than after a drag, so whatever the tap opens is already there when the
		// caller reads ShadowAlertDialog.
		idle(500);
	}

	private static int[] ids(ListView list) {
		DjazDragSortListAdapter adapter = (DjazDragSortListAdapter) list.getAdapter();
		int[] ids = new int[adapter.getCount()];
		// Returns channel ids in adapter order. On the list screen the same call yields the list
		// ids, which the later test compares with {1, 2}.
		for (int i = 0; i < ids.length; i++) ids[i] = adapter.getComponent(i).getChannelID();
		return ids;
	}

	/** A header button: its listener runs after the press animation. */
	private static void button(Activity a, int id) {
		a.findViewById(id).performClick();
		idle(400);
	}

	private static void press(AlertDialog dialog, String text) {
		// Checks the positive, negative and neutral buttons in that order and clicks the first
		// whose text matches; the test fails if none does.
		for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
			Button b = dialog.getButton(which);
			if (b != null && b.getText().toString().equals(text)) {
				b.performClick();
				idle(300);
				return;
			}
		}
		fail("no button " + text);
	}

	/** Clicks the shown text's nearest clickable view. */
	private static void click(View root, String text) {
		for (View v : views(root)) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) {
				while (!v.hasOnClickListeners()) v = (View) v.getParent();
				v.performClick();
				idle(300);
				return;
			}
		}
		fail("no " + text);
	}

	/** Opens the options of the list's row (a tap). */
	private static AlertDialog options(ListView list, int index) {
		// Row view, position and id are all taken from index, so the id passed equals the
		// position.
		list.performItemClick(list.getChildAt(index), index, index);
		idle(300);
		// Returns whichever dialog was shown last, so the caller must not open another dialog in
		// between.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static EditText edit(AlertDialog dialog, String text) {
		for (View v : views(dialog.getWindow().getDecorView())) {
			// Matches a field by its current text, so the caller passes the value the field is
			// expected to be prefilled with. Returns null when no field matches.
			if (v instanceof EditText && ((EditText) v).getText().toString().equals(text)) return (EditText) v;
		}
		return null;
	}

	private static List<Integer> query(Activity a, String sql) {
		List<Integer> out = new ArrayList<>();
		// Reads the first column of each result row as an int, straight from the app's database
		// rather than through the screens.
		Cursor c = DataHelper.getInstance(a, null).getDatabase().rawQuery(sql, null);
		while (c.moveToNext()) out.add(c.getInt(0));
		c.close();
		return out;
	}

	@Test
	public void channelDragStoresOrderAndTapOpensOptions() throws Exception {
		TVControl tv = Host.startApp();
		Activity drop = menu(tv, DjazID.MENU_LINE_CHANNEL);
		assertTrue(drop instanceof ChannelDropList);
		idle(100);
		ListView list = (ListView) drop.findViewById(11355);
		int[] before = ids(list);

		drag(list, 0, 2);
		int[] after = ids(list);
		// Dragging row 0 onto row 2 shifts rows 1 and 2 up: for ids {a, b, c} the first three
		// become {b, c, a}.
		assertArrayEquals(new int[]{before[1], before[2], before[0]}, new int[]{after[0], after[1], after[2]});

		// A tap on the middle row away from its handle must open the options instead of starting a
		// drag.
		tap(list, 1);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(options.isShowing());
		assertEquals("Изменить", options.getListView().getAdapter().getItem(0).toString());
		options.dismiss();

		// The order is stored: TVControl's channel grid shows it.
		back(drop);
		// Back from the drop screen returns to TVControl. The stored order is then checked through
		// SelectedChannel and through the grid children, whose ids are channel ids.
		TVControl again = (TVControl) Host.waitForNext(drop);
		idle(300);
		SelectedChannel selected = SelectedChannel.getInstance(again);
		for (int i = 0; i < 3; i++) assertEquals(after[i], selected.getUserChannelID(i));
		GridView grid = find(again.findViewById(0), GridView.class);
		for (int i = 0; i < 3; i++) assertEquals(after[i], grid.getChildAt(i).getId());
	}

	@Test
	public void channelOptionsEditDuplicateDeleteAndAutoSort() throws Exception {
		TVControl tv = Host.startApp();
		Activity drop = menu(tv, DjazID.MENU_LINE_CHANNEL);
		idle(100);
		ListView list = (ListView) drop.findViewById(11355);
		DjazDragSortListAdapter adapter = (DjazDragSortListAdapter) list.getAdapter();
		int count = adapter.getCount();

		// Auto-sort by name: the rows are in name order, and the choice is kept.
		button(drop, 12163);
		// The sort choices appear in a popup window, so the click searches the application's
		// latest popup rather than the activity.
		click(shadowOf(drop.getApplication()).getLatestPopupWindow().getContentView(), "По названию");
		adapter = (DjazDragSortListAdapter) list.getAdapter();
		for (int i = 1; i < count; i++) {
			assertTrue(adapter.getComponent(i - 1).getTitle().compareTo(adapter.getComponent(i).getTitle()) <= 0);
		}
		assertEquals(1, (int) TvConfig.getInt(TvConfig.AUTO_ORDER_CHANNEL_TYPE));

		// Edit: the properties of the row's channel; a new name shows in the row.
		String name = adapter.getComponent(0).getTitle();
		shadowOf(options(list, 0)).clickOnItem(0);
		idle(300);
		AlertDialog props = ShadowAlertDialog.getLatestAlertDialog();
		// The properties dialog's name field is found by its prefilled value, the channel's
		// current title.
		edit(props, name).setText("Мой канал");
		press(props, "Сохранить");
		adapter = (DjazDragSortListAdapter) list.getAdapter();
		// After the rename, the test expects the edited channel at the last position, count - 1.
		// The first row then holds another channel, whose id is kept for the delete check.
		assertEquals("Мой канал", adapter.getComponent(count - 1).getSecondTitle());
		int first = adapter.getComponent(0).getChannelID();

		// Duplicate: a copy named "<name> (2)" next to the original.
		String second = adapter.getComponent(0).getTitle();
		// Options item 1 duplicates the channel. The copy lands at position 1, right after the
		// original at 0, with its own user_ch_id in user_channel.
		shadowOf(options(list, 0)).clickOnItem(1);
		adapter = (DjazDragSortListAdapter) list.getAdapter();
		assertEquals(count + 1, adapter.getCount());
		assertEquals(second + " (2)", adapter.getComponent(1).getSecondTitle());
		int copy = adapter.getComponent(1).getChannelID();
		assertTrue(query(drop, "SELECT user_ch_id FROM user_channel").contains(copy));

		// Delete asks first, then removes the row.
		shadowOf(options(list, 1)).clickOnItem(2);
		press(ShadowAlertDialog.getLatestAlertDialog(), "Удалить");
		adapter = (DjazDragSortListAdapter) list.getAdapter();
		assertEquals(count, adapter.getCount());
		// Removing the copy restores the row count and the first row as they were before
		// duplicating.
		assertEquals(first, adapter.getComponent(0).getChannelID());
		assertFalse(query(drop, "SELECT user_ch_id FROM user_channel").contains(copy));
	}

	@Test
	public void newListScreenThenEmptyListScreenCopiesChannels() throws Exception {
		TVControl tv = Host.startApp();
		// Number of channels in the current list before any new list exists; the channels copied
		// into the empty list must match this count.
		int standard = SelectedChannel.getInstance(tv).size();
		// The activity returned here is ignored; the second menu call on the same tv yields the
		// list screen.
		menu(tv, DjazID.MENU_LINE_CHANNEL_LIST);
		Activity lists = menu(tv, DjazID.MENU_SETTING_LINE);
		assertTrue(lists instanceof DropList);
		button(lists, 12159);
		press(ShadowAlertDialog.getLatestAlertDialog(), "Сохранить");
		View root = lists.getWindow().getDecorView();
		// The notice, the new list's name and an existing list's name must all be shown at once.
		assertTrue(shows(lists, "Новый список каналов создан") && shows(lists, "Новый список 2") && shows(lists, "Дома"));

		// Choosing channels and coming back without a change leads to the empty list's screen.
		click(root, "Выбрать каналы с нуля");
		Activity select = Host.next(lists);
		assertTrue(select instanceof ChannelSelectList);
		idle(300);
		// Leaving the selection without a change must land on the drop screen of the still empty
		// list.
		back(select);
		Activity drop = Host.next(select);
		idle(300);
		assertTrue(shows(drop, "В этом списке пока нет каналов"));
		// Picking an existing list on the empty screen copies its channels in, so both the adapter
		// and user_channel2 then hold that many rows.
		click(drop.getWindow().getDecorView(), "Дома");
		ListView list = (ListView) drop.findViewById(11355);
		assertEquals(standard, list.getAdapter().getCount());
		assertEquals(standard, query(drop, "SELECT user_ch_id FROM user_channel2").size());
	}

	@Test
	public void listDragStoresOrderEditAndDelete() throws Exception {
		TVControl tv = Host.startApp();
		menu(tv, DjazID.MENU_LINE_CHANNEL_LIST);
		// Adds a list through the menu and saves its dialog. The activity that opens afterwards is
		// left with back, so the menu is reached again from a fresh TVControl.
		menu(tv, DjazID.MENU_ADD_LINE);
		press(ShadowAlertDialog.getLatestAlertDialog(), "Сохранить");
		Activity created = Host.next(tv);
		back(created);
		TVControl again = (TVControl) Host.waitForNext(created);
		menu(again, DjazID.MENU_LINE_CHANNEL_LIST);
		Activity lists = menu(again, DjazID.MENU_SETTING_LINE);
		idle(100);
		ListView list = (ListView) lists.findViewById(11355);
		// Two lists exist now, with ids 1 and 2 in that order.
		assertArrayEquals(new int[]{1, 2}, ids(list));

		drag(list, 1, 0);
		assertArrayEquals(new int[]{2, 1}, ids(list));
		// Dragging row 1 onto row 0 must also rewrite ord in ch_list, which is read back here
		// sorted by ord.
		assertEquals(Arrays.asList(2, 1), query(lists, "SELECT id FROM ch_list ORDER BY ord"));

		// A tap opens the list's properties: a new name shows in the row.
		tap(list, 0);
		AlertDialog props = ShadowAlertDialog.getLatestAlertDialog();
		edit(props, "Новый список 2").setText("Спорт");
		press(props, "Сохранить");
		assertEquals("Спорт", ((DjazDragSortListAdapter) list.getAdapter()).getComponent(0).getTitle());

		tap(list, 0);
		// "Удалить" is pressed twice: first in the properties dialog, then in the dialog that
		// confirms it.
		press(ShadowAlertDialog.getLatestAlertDialog(), "Удалить");
		press(ShadowAlertDialog.getLatestAlertDialog(), "Удалить");
		assertArrayEquals(new int[]{1}, ids(list));
		// Only list 1 remains, both in the adapter and in ch_list.
		assertEquals(Arrays.asList(1), query(lists, "SELECT id FROM ch_list"));
	}

	private static DjazList channels(Activity select) {
		return (DjazList) select.findViewById(358);
	}

	@Test
	public void chooseChannelsRefreshFilterDropThenSearchSelectAllSave() throws Exception {
		TVControl tv = Host.startApp();
		// Channel ids of the current list, sorted so the later comparison ignores row order.
		List<Integer> mine = query(tv, "SELECT channel_id FROM user_channel ORDER BY channel_id");
		// A catalogue channel outside the current list. It is deleted from the channel table so
		// that the refresh below has something to bring back.
		int other = query(tv, "SELECT channel_id FROM channel WHERE channel_id NOT IN (SELECT channel_id FROM user_channel)").get(0);
		int all = query(tv, "SELECT channel_id FROM channel").size();
		DataHelper.getInstance(tv, null).getDatabase().execSQL("DELETE FROM channel WHERE channel_id = " + other);
		Activity drop = menu(tv, DjazID.MENU_LINE_CHANNEL);
		button(drop, 12159);
		Activity select = Host.next(drop);
		idle(300);
		// Before the refresh, the selection screen shows the catalogue minus the deleted channel.
		assertEquals(all - 1, channels(select).getCount());

		// Refresh downloads the catalogue again.
		button(select, 12161);
		// Waits until the download is over and the list again counts every channel, including the
		// one deleted above.
		assertTrue(Host.waitFor(() -> !DjazDownload.isAtive() && channels(select).getCount() == all));

		// A group of the filter shows part of the channels; a change dropped on leaving is not stored.
		Spinner groups = find(select.findViewById(DjazID.HEADER), Spinner.class);
		int group = 1;
		while (groups.getAdapter().getItem(group).toString().startsWith("|")) group++;
		groups.setSelection(group);
		idle(300);
		DjazList list = channels(select);
		// The failure message carries the count, the total and the selected position, to show what
		// the filter produced.
		assertTrue(list.getCount() + " of " + all + " at " + groups.getSelectedItemPosition(), list.getCount() > 0 && list.getCount() < all);
		list.performItemClick(list.getChildAt(0), 0, 0);
		back(select);
		// After "Да" is answered on leaving, user_channel must still hold exactly the ids in mine.
		press(ShadowAlertDialog.getLatestAlertDialog(), "Да");
		drop = Host.next(select);
		assertEquals(mine, query(drop, "SELECT channel_id FROM user_channel ORDER BY channel_id"));

		// Search, select all that were found, save.
		button(drop, 12159);
		Activity search = Host.next(drop);
		idle(300);
		button(search, 11157);
		// The search word is the first three letters, lower-cased, of the name of a channel
		// already in the list, so at least that channel is found.
		String word = SelectedChannel.getInstance(search).getChannelLastNameFromID(mine.get(0)).toLowerCase().substring(0, 3);
		((EditText) search.findViewById(22454)).setText(word);
		idle(1500);
		list = channels(search);
		List<Integer> found = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			// Every result must contain the word, compared in lower case.
			assertTrue(list.getComponent(i).getTitle().toLowerCase().contains(word));
			found.add(list.getComponent(i).getChannelID());
		}
		assertTrue(found.size() < all);
		button(search, 11159);
		press(ShadowAlertDialog.getLatestAlertDialog(), "Да");
		button(search, DjazID.BACK_BUTTON);
		idle(300);
		List<Integer> stored = query(search, "SELECT channel_id FROM user_channel");
		// Saving adds the found channels without dropping those already in the list.
		assertTrue(stored.containsAll(found) && stored.containsAll(mine));
		assertTrue(Host.next(search) instanceof ChannelDropList);
	}

	@Test
	public void sortByNumberAndAGroupAboveBit31() throws Exception {
		TVControl tv = Host.startApp();
		android.database.sqlite.SQLiteDatabase db = DataHelper.getInstance(tv, null).getDatabase();
		// Five of the eight channels get button numbers, in the reverse of their order.
		List<Integer> ids = query(tv, "SELECT user_ch_id FROM user_channel ORDER BY ord");
		// Gives the first five rows in ord order the numbers 5, 4, 3, 2, 1, so a sort by number
		// reverses them.
		for (int i = 0; i < 5; i++) db.execSQL("UPDATE user_channel SET channel_num = ? WHERE user_ch_id = ?", new Object[] {5 - i, ids.get(i)});
		// A catalogue group with id 40 holding one channel.
		int category = query(tv, "SELECT category_id FROM ch_group WHERE group_id < 0").get(0);
		db.execSQL("INSERT INTO ch_group (group_id, category_id, name) VALUES (40, ?, 'Региональные')", new Object[] {category});
		int regional = query(tv, "SELECT channel_id FROM channel ORDER BY channel_id DESC").get(0);
		// channel_gr is used as a bit set. 1L << 40 puts the channel in group 40 only, a bit past
		// 31 that an int mask could not hold.
		db.execSQL("UPDATE channel SET channel_gr = ? WHERE channel_id = ?", new Object[] {1L << 40, regional});
		Activity drop = menu(tv, DjazID.MENU_LINE_CHANNEL);
		idle(100);
		button(drop, 12163);
		click(shadowOf(drop.getApplication()).getLatestPopupWindow().getContentView(), "По номеру");
		// Numbered rows come first by number, ids.get(4) down to ids.get(0), and the unnumbered
		// rows 5 to 7 keep their previous order.
		assertEquals(Arrays.asList(ids.get(4), ids.get(3), ids.get(2), ids.get(1), ids.get(0), ids.get(5), ids.get(6), ids.get(7)),
				query(drop, "SELECT user_ch_id FROM user_channel ORDER BY ord"));

		button(drop, 12159);
		Activity select = Host.next(drop);
		idle(300);
		Spinner groups = find(select.findViewById(DjazID.HEADER), Spinner.class);
		int group = 0;
		while (!groups.getAdapter().getItem(group).toString().contains("Региональные")) group++;
		groups.setSelection(group);
		idle(300);
		// Only the single channel carrying bit 40 shows under that group.
		assertEquals(1, channels(select).getCount());
		assertEquals(regional, channels(select).getComponent(0).getChannelID());
	}
}
