/*
 * Robolectric tests drive the main screen through its drawer menu, the back key, the full-version
 * purchase path and start-up cleanup. They assert on the next started activity, dialogs, toasts
 * and static state such as TVControl.CurrentScreen and DjazID.PRO. Each test starts from
 * Host.setUp and ends in Host.tearDown. The package-level helpers find, tap and back locate views
 * by walking the tree rather than by id; PushTest imports find. Every tap is followed by
 * Host.settle, so posted work lands before the next assertion.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.subscreens.DjazBaner;
import ru.melterix.subscreens.DjazBanerGoogle;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazScreenCanvas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main menu, the full version and the start-up housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class MenuBillingTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** The first view of the type under root. */
	static <T extends View> T find(View root, Class<T> type) {
		// Pre-order depth-first search: root is tested before its children, so a match higher in
		// the tree wins over a deeper one. A leaf that doesn't match returns null.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		// The instanceof check sits in the loop condition, so a leaf never gets cast and its loop
		// body never runs.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row with the title; false when the list has none. */
	static boolean tap(DjazList list, String title) {
		// Matching is by exact title and the first matching row wins. The click goes through
		// performItemClick with a freshly built row view, so the list's own item listener runs as
		// on a real tap.
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(list.getComponent(i).getTitle())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				// The 300 ms lets the started activity or rebuilt menu appear before the caller
				// checks it.
				Host.settle(300);
				return true;
			}
		}
		return false;
	}

	/** Draws the screen for a few frames, as the device does while the drawer slides and the logos animate. */
	private static void frames(Activity a) {
		View decor = a.getWindow().getDecorView();
		// 40 rounds of 30 ms give about 1.2 s of looper time, and each round draws the whole
		// window into a bitmap. Math.max(1, ...) keeps Bitmap.createBitmap from throwing while the
		// decor still reports a zero size.
		for (int i = 0; i < 40; i++) {
			Host.settle(30);
			decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
		}
	}

	private static DjazList menuList(TVControl tv) {
		// Child 2 of the MAIN_MENU group is the item list. Child 0 holds the header row that the
		// other tests reach into.
		return (DjazList) ((ViewGroup) tv.findViewById(DjazID.MAIN_MENU)).getChildAt(2);
	}

	private static Class<?> next(Activity a) throws Exception {
		// getNextStartedActivity removes the intent it returns, so consecutive calls after
		// consecutive taps each see their own start.
		return Class.forName(shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** The device's back key. */
	static void back(Activity a) {
		// Both halves of the key press are dispatched, so a handler on either the down or the up
		// event sees it.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Host.settle(300);
	}

	@Test
	public void menuOpensFromHeaderAndHandsOn() throws Exception {
		TVControl tv = Host.startApp();
		DjazScreenCanvas canvas = find(tv.findViewById(android.R.id.content), DjazScreenCanvas.class);
		// Clicking view 11155 opens the drawer, which the assertion after the frames checks.
		tv.findViewById(11155).performClick();
		frames(tv);
		assertTrue(canvas.isDrawerOpen());
		DjazList menu = menuList(tv);
		assertTrue(tap(menu, "Каналы"));
		assertEquals(ChannelDropList.class, next(tv));
		assertTrue(tap(menu, "Настройки"));
		assertEquals(SettingsList.class, next(tv));
		assertTrue(tap(menu, "О программе"));
		assertEquals(About.class, next(tv));
		// "Списки каналов" turns the menu into the channel lists, with adding and managing them.
		assertTrue(tap(menu, "Списки каналов"));
		assertTrue(tap(menu, "Управление списками"));
		assertEquals(DropList.class, next(tv));
		// A chosen item closes the drawer, which then shows the menu items again.
		frames(tv);
		assertFalse(canvas.isDrawerOpen());
		// "Выход" must both set CurrentScreen to -1 and finish the activity.
		assertTrue(tap(menu, "Выход"));
		assertEquals(-1, TVControl.CurrentScreen);
		assertTrue(tv.isFinishing());
	}

	@Test
	public void addListThenSwitchByMenuAndSmallLogo() throws Exception {
		TVControl tv = Host.startApp();
		tv.findViewById(11155).performClick();
		assertTrue(tap(menuList(tv), "Списки каналов"));
		assertTrue(tap(menuList(tv), "Добавить"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button creates list 2 and starts an activity carrying that id as "list_id";
		// 0 is the default when the extra is absent.
		assertEquals(2, shadowOf(tv).getNextStartedActivity().getIntExtra("list_id", 0));
		SelectedChannelList lists = SelectedChannelList.getInstance(tv);
		lists.reset();
		// The new list is named by its id and becomes the current list.
		assertEquals("Новый список 2", lists.getListNameFromID(2));
		assertEquals(2, lists.getCurrentChannelList());
		// The app started again: back on "Дома" from the menu's channel lists, then to the new list by the small logo.
		TVControl again = Host.launch(TVControl.class, null);
		Host.settle(300);
		again.findViewById(11155).performClick();
		Host.settle(500);
		assertTrue(tap(menuList(again), "Списки каналов"));
		assertTrue(tap(menuList(again), "Дома"));
		assertEquals(1, lists.getCurrentChannelList());
		// Header row → its first child → child 1 is the small logo. The test requires it visible
		// before tapping it and then polls until list 2 is current.
		View small = ((ViewGroup) ((ViewGroup) ((ViewGroup) again.findViewById(DjazID.MAIN_MENU)).getChildAt(0)).getChildAt(0)).getChildAt(1);
		assertEquals(View.VISIBLE, small.getVisibility());
		again.findViewById(11155).performClick();
		frames(again);
		small.performClick();
		frames(again);
		// The test polls rather than asserting at once, so the switch may complete after the
		// frames have run.
		assertTrue(Host.waitFor(() -> lists.getCurrentChannelList() == 2));
	}

	@Test
	public void backTwiceEndsTheApp() throws Exception {
		TVControl tv = Host.startApp();
		// From the start screen the first back press only returns to screen 1. The second shows
		// the warning toast and keeps the activity; the third finishes it.
		back(tv);
		assertEquals(1, TVControl.CurrentScreen);
		back(tv);
		assertEquals("Повторное нажатие закроет приложение", ShadowToast.getTextOfLatestToast());
		assertFalse(tv.isFinishing());
		back(tv);
		assertTrue(tv.isFinishing());
	}

	@Test
	public void olderVersionOffersFullVersionUntilBought() throws Exception {
		TVControl tv = Host.startApp();
		// The push registration stores the version, which brings the auto-update rows into the settings.
		assertTrue(Host.waitFor(() -> TvConfig.getInt(TvConfig.APP_VERSION_CODE) > 0));
		// With PRO forced to 0, the menu built next includes "Полная версия".
		DjazID.PRO = 0;
		// The menu is built again when its list is toggled.
		tv.findViewById(11155).performClick();
		DjazList menu = menuList(tv);
		assertTrue(tap(menu, "Списки каналов"));
		((ViewGroup) ((ViewGroup) tv.findViewById(DjazID.MAIN_MENU)).getChildAt(0)).getChildAt(1).performClick();
		assertTrue(tap(menu, "Полная версия"));
		AlertDialog pay = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Полная версия", shadowOf(pay).getTitle().toString());
		// Declining leaves PRO at 0, the state the settings part of the test starts from.
		pay.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();

		assertTrue(tap(menu, "Настройки"));
		Activity settings = Host.next(tv);
		try {
			purchaseInSettings(settings);
		} finally {
			// leave runs even when an assertion fails, so the settings activity is closed before
			// tearDown.
			DownloadTest.leave(settings);
		}
	}

	/** The settings' canvas carries the banner; the locked auto-update row's pay dialog buys the full version. */
	private static void purchaseInSettings(Activity settings) {
		Host.settle(300);
		assertNotNull(find(settings.findViewById(android.R.id.content), DjazBaner.class));
		assertTrue(tap(find(settings.findViewById(android.R.id.content), DjazList.class), "Обмен с сетью"));
		// Looked up again after the tap, because the first DjazList in the tree now shows the
		// network rows.
		DjazList network = find(settings.findViewById(android.R.id.content), DjazList.class);
		assertTrue(tap(network, "Автообновление телепрограммы"));
		// Nothing is bought yet, so confirming the pay dialog leaves PRO at 0 and the banner in
		// place.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(0, DjazID.PRO);
		assertNotNull(find(settings.findViewById(android.R.id.content), DjazBaner.class));

		// Once the full-version SKU is marked as bought, the same tap-and-confirm path sets PRO to
		// 1 and removes the DjazBaner from the settings tree.
		BillingClient.setPurchased(Billing.SKU_FULL_VERSION);
		assertTrue(tap(network, "Автообновление телепрограммы"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(500);
		assertEquals(1, DjazID.PRO);
		assertNull(find(settings.findViewById(android.R.id.content), DjazBaner.class));
	}

	@Test
	public void oldKinopoiskCacheIsRemovedAtStart() throws Exception {
		File dir = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "imdb_cache");
		dir.mkdirs();
		File old = new File(dir, "old.png");
		File fresh = new File(dir, "fresh.png");
		old.createNewFile();
		fresh.createNewFile();
		// 8 × 24 × 3600 × 1000 = 691,200,000 ms, which back-dates the file by eight days. The
		// fresh file keeps the current time, so start-up must delete the old file and keep the
		// fresh one.
		old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
		Host.startApp();
		assertTrue(Host.waitFor(() -> !old.exists()));
		assertTrue(fresh.exists());
	}

	@Test
	public void bannerClosesBeforeItStarts() {
		// A bare Activity taken through create, start and resume is enough to host the banner.
		Activity activity = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
		DjazBanerGoogle banner = new DjazBanerGoogle(activity);
		// A screen that closes before its banner's Start().
		banner.destroy();
	}
}
