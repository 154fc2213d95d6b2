/*
 * Robolectric tests that start the app through Host, open settings from the main menu and work its
 * rows, dialogs and back arrow as a user would. They then check row subtitles, TvConfig values,
 * the theme, files on external storage and the user_channel table. Rows are found by searching
 * every DjazList in a window's view tree. After a tap the helpers let the screen settle, and after
 * the back arrow they also run the main looper past the app's delay, so each check sees a finished
 * result.
 */
package ru.melterix.tv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DefoultContent;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazList;
import ru.melterix.tv.dcomponent.DComponent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings lists and the settings file, driven from the main menu's "Настройки". */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	/** Every view under root, depth first. */
	static List<View> views(View root) {
		List<View> all = new ArrayList<>();
		all.add(root);
		// Depth first with the root before its children; a view that is not a ViewGroup ends the
		// recursion as a list of itself alone.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			all.addAll(views(((ViewGroup) root).getChildAt(i)));
		}
		return all;
	}

	/** The position of the row with this title (or id when title is null) in a list of the tree, with its list. */
	static Object[] row(View root, String title, int id) {
		// The first match in tree order wins, so a title shown in two lists gives the one reached
		// first.
		for (View v : views(root)) {
			if (v instanceof DjazList) {
				DjazList list = (DjazList) v;
				for (int i = 0; i < list.getCount(); i++) {
					DComponent c = list.getComponent(i);
					if (title == null ? c.getID() == id : title.equals(c.getTitle())) return new Object[] {list, i};
				}
			}
		}
		return null;
	}

	/** Taps the row as a user would, then lets the screen settle. */
	static void tap(View root, String title, int id) {
		Object[] r = row(root, title, id);
		assertNotNull("no row " + title + "/" + id, r);
		DjazList list = (DjazList) r[0];
		int i = (Integer) r[1];
		// The row view handed to the click is a new one from the adapter, not the one on screen;
		// position and item id come from the list.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
		Host.settle(100);
	}

	static void tap(Activity a, String title) {
		tap(a.getWindow().getDecorView(), title, 0);
	}

	/**
	 * A title with no row leaves r null, so this throws a NullPointerException instead of failing
	 * an assertion.
	 */
	static String second(Activity a, String title) {
		Object[] r = row(a.getWindow().getDecorView(), title, 0);
		return ((DjazList) r[0]).getComponent((Integer) r[1]).getSecondTitle();
	}

	/** The first TextView of the tree whose text contains the part. */
	static TextView text(View root, String part) {
		for (View v : views(root)) {
			if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return (TextView) v;
		}
		return null;
	}

	static View dialogView() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Opens a main-menu item (its DComponent id) of TVControl and returns the activity it starts. */
	static Activity menu(TVControl tv, int id) throws Exception {
		tap(tv.getWindow().getDecorView(), null, id);
		return Host.waitForNext(tv);
	}

	/** Runs the main looper that many milliseconds ahead. */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the app's delayed posts of that many milliseconds run, then its threads finish. */
	static void later(long millis) {
		idle(millis);
		Host.settle(1000);
	}

	/** The header's back arrow (it answers 200 ms after the tap): in SettingsList a sub-list goes back to the main list, the main list to TVControl. */
	static void back(Activity a) {
		a.findViewById(DjazID.BACK_BUTTON).performClick();
		// 300 ms of looper time takes the app past the arrow's 200 ms delay before its threads are
		// let finish.
		later(300);
	}

	static TVControl leave(Activity settings) throws Exception {
		// Only from the main settings list does back reach TVControl; from a sub-list, call back
		// once first, as the appearance test does.
		back(settings);
		return (TVControl) Host.waitForNext(settings);
	}

	@Test
	public void appearanceListChangesWhatTheMainScreenShows() throws Exception {
		Activity s = menu(Host.startApp(), DjazID.MENU_LINE_SETTING);
		tap(s, "Внешний вид");
		tap(s, "Количество передач в Сейчас на ТВ");
		// Every SeekBar in the dialog gets progress 4, and after the positive button the row reads
		// 5 передач and PRESENT_COUNT is 5, so the stored count is the progress plus one.
		for (View v : views(dialogView())) {
			if (v instanceof SeekBar) ((SeekBar) v).setProgress(4);
		}
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
		tap(s, "Показывать при запуске");
		// Item 2 of the start-screen choices, shown as Избранное, is expected back as
		// TVControl.CurrentScreen 2 after the restart.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		tap(s, "Тема");
		// Item 1 of the theme choices reads Светлая and gives TvTheme.getTheme() 1 once back on
		// TVControl.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("5 передач", second(s, "Количество передач в Сейчас на ТВ"));
		assertEquals("Избранное", second(s, "Показывать при запуске"));
		assertEquals("Светлая", second(s, "Тема"));
		assertEquals(5, (int) TvConfig.getInt(TvConfig.PRESENT_COUNT));

		back(s);
		TVControl tv = leave(s);
		assertEquals(1, TvTheme.getTheme());
		// The start screen counts from the next start.
		tv.exit();
		Host.launch(TVControl.class, null);
		Host.settle(500);
		assertEquals(2, TVControl.CurrentScreen);
	}

	@Test
	public void storageLocationMovesTheDatabaseToTheCard() throws Exception {
		// Mounted storage and the write permission are both set before the app starts, yet the row
		// still begins at На устройстве.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity s = menu(Host.startApp(), DjazID.MENU_LINE_SETTING);
		assertEquals("На устройстве", second(s, "Место хранения данных"));
		tap(s, "Место хранения данных");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertTrue(Host.waitFor(() -> "На карте памяти".equals(second(s, "Место хранения данных"))));

		// After the move the database exists under the card's Android/data folder for the package
		// and no longer in Host.DATABASES.
		File card = new File(Environment.getExternalStorageDirectory(), "Android/data/ru.melterix.tv/databases/tv_control_db");
		assertTrue(card.exists());
		assertFalse(new File(Host.DATABASES, "tv_control_db").exists());
		TVControl tv = leave(s);
		// The moved database, opened through DataHelper, still holds one user_channel row per
		// default channel id.
		assertEquals(DefoultContent.defoult_channel_id.length,
				DatabaseUtils.queryNumEntries(DataHelper.getInstance(tv, null).getDatabase(), "user_channel"));
	}

	/** Picks the folder in the chooser that is showing and presses "Выбрать". */
	private static void chooseFolder(String name) {
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		for (View v : views(chooser.getWindow().getDecorView())) {
			if (v instanceof ListView) {
				ListView list = (ListView) v;
				for (int i = 0; i < list.getCount(); i++) {
					// Every row whose File has this name is clicked, each on a new adapter view;
					// the chooser's items must be File objects or the cast throws.
					if (name.equals(((File) list.getItemAtPosition(i)).getName())) {
						list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
					}
				}
			}
		}
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle(100);
	}

	@Test
	public void settingsFileExportResetAndImportFromChosenFolder() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		File folder = new File(Environment.getExternalStorageDirectory(), "backup");
		// Made before the app starts, so chooseFolder finds a row named backup.
		folder.mkdirs();
		TVControl tv = Host.startApp();
		// START_SCREEN 2 is what gets exported; the reset sets 1 and the import brings back 2, so
		// the three states can be told apart.
		TvConfig.set(TvConfig.START_SCREEN, 2);
		Activity s = menu(tv, DjazID.MENU_LINE_SETTING);
		tap(s, "Импорт / экспорт настроек");
		tap(s, "Папка для бэкапа");
		chooseFolder("backup");
		assertEquals(folder.getAbsolutePath(), second(s, "Папка для бэкапа"));

		tap(s, "Экспорт в файл...");
		// Export writes tvcontrol_backup.tvc into the chosen folder and names its full path in a
		// dialog.
		File file = new File(folder, "tvcontrol_backup.tvc");
		assertTrue(file.exists());
		assertNotNull(text(dialogView(), "успешно сохранены в файл: " + file.getAbsolutePath()));
		// Emptying user_channel after the export lets the import be seen restoring one row per
		// default channel id.
		DataHelper.getInstance(tv, null).getDatabase().execSQL("DELETE FROM user_channel");

		tap(s, "Сброс настроек");
		// The reset is confirmed with the negative button; after it START_SCREEN is 1 and the
		// folder row falls back to the external storage root.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.settle(100);
		assertEquals(1, (int) TvConfig.getInt(TvConfig.START_SCREEN));
		assertEquals(Environment.getExternalStorageDirectory().toString(), second(s, "Папка для бэкапа"));

		// The reset forgot the folder: choose it again, then import.
		tap(s, "Папка для бэкапа");
		chooseFolder("backup");
		tap(s, "Импорт из файла...");
		assertEquals("Настройки и каналы восстановлены успешно", ShadowToast.getTextOfLatestToast());
		assertEquals(2, (int) TvConfig.getInt(TvConfig.START_SCREEN));
		assertEquals(DefoultContent.defoult_channel_id.length,
				DatabaseUtils.queryNumEntries(DataHelper.getInstance(tv, null).getDatabase(), "user_channel"));
	}

	@Test
	public void exportIntoAFolderThatCannotBeWrittenShowsNoSuccess() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		TVControl tv = Host.startApp();
		// SAVE_PATH names a folder under external storage that the test never creates.
		TvConfig.set(TvConfig.SAVE_PATH, new File(Environment.getExternalStorageDirectory(), "gone").getAbsolutePath());
		Activity s = menu(tv, DjazID.MENU_LINE_SETTING);
		tap(s, "Импорт / экспорт настроек");
		tap(s, "Экспорт в файл...");
		// Passes when no dialog was shown at all or when the latest one has no text containing
		// успешно.
		assertTrue(ShadowDialog.getLatestDialog() == null || text(dialogView(), "успешно") == null);
	}
}
