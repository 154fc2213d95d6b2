/*
 * Robolectric tests that drive the settings screens through the cloud: signing in, backing up,
 * syncing, choosing the sync mode, deleting the cloud record, restoring on a second device, and
 * importing another account's channel list. Whenever the app requests a sync, the test calls
 * runSync. runSync waits until the shadow resolver has counted a request for the account and
 * authority, then calls the adapter's onPerformSync directly on the test thread. Host.setUp and
 * Host.tearDown bracket every test, and the second-device test also calls them in the middle. The
 * tap, second, row, menu, back and later helpers come from the static import of SettingsTest.
 */
package ru.melterix.tv;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SyncResult;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.sync.DjazSyncAdapter;
import ru.melterix.tv.sync.DjazSyncService;
import ru.melterix.tv.sync.TVCloud;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.melterix.tv.SettingsTest.*;

/**
 * The cloud and the sync adapter: sign-in through the host's account picker,
 * backup and restore, channel sync, devices, the cloud record, automatic sync, importing another
 * account's list. The host's sync manager is played by {@link #runSync}.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {
	/**
	 * The authority read from the shadow resolver's sync status and passed to onPerformSync. If it
	 * differs from the authority the app requests, runSync never sees a request and fails with "no
	 * sync requested".
	 */
	private static final String AUTHORITY = "ru.melterix.tv.sync";

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** The host's account picker answers the app's startActivityForResult with the account. */
	private static void pick(Activity a, String email) {
		// This call takes the pending request for a result off the shadow. The null check proves
		// the app launched the picker before the result is delivered back to it.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull(asked);
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
		later(1100);
	}

	private static void addAccount(String email) {
		// Registers the account in the shadow AccountManager and grants GET_ACCOUNTS, so the
		// account picked later exists and can be read.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
	}

	/** From the main settings list: "TVControl Cloud", "Войти", the account. */
	private static void signIn(Activity settings, String email) {
		addAccount(email);
		tap(settings, "TVControl Cloud");
		settings.findViewById(107955).performClick();
		pick(settings, email);
	}

	/** The host's sync manager: runs the requested sync through the service's adapter. */
	private static void runSync(String email) throws Exception {
		// Settling first lets a request posted from the UI reach the resolver before the wait
		// starts.
		Host.settle(200);
		Account account = new Account(email, "com.google");
		// With create set to true, getStatus returns the status object kept for this account and
		// authority, so the lambda below sees syncRequests grow.
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, AUTHORITY, true);
		assertTrue("no sync requested", Host.waitFor(() -> status.syncRequests > 0));
		// The service's binder is an inner-class object, and its synthetic this$0 field holds the
		// enclosing sync adapter. Reflection reads that field so the adapter can be called without
		// a real sync manager.
		IBinder binder = Robolectric.setupService(DjazSyncService.class).onBind(new Intent());
		Field adapter = binder.getClass().getDeclaredField("this$0");
		adapter.setAccessible(true);
		// The counter is reset before the sync runs, so the next runSync waits for a request made
		// after this point. A sync that asks for a follow-up raises the counter again.
		status.syncRequests = 0;
		((DjazSyncAdapter) adapter.get(binder)).onPerformSync(account, new Bundle(), AUTHORITY, null, new SyncResult());
		// Runs the UI updates posted by the sync so that the assertions that follow see them.
		Host.settle(300);
	}

	/** "Резервное копирование настроек" (then the device list is asked again) and "Синхронизация списка". */
	private static void backUp(Activity s, String email) throws Exception {
		tap(s, "Резервное копирование настроек");
		// Backing up needs two syncs: one uploads the backup, and the second answers the device
		// list that is asked for again.
		runSync(email);
		runSync(email);
		tap(s, "Синхронизация списка");
		runSync(email);
	}

	@Test
	public void signInBackUpSyncChoiceAndDeleteCloudRecord() throws Exception {
		String email = "one@example.com";
		Activity s = menu(Host.startApp(), DjazID.MENU_LINE_SETTING);
		signIn(s, email);
		assertEquals(email, second(s, "Учетная запись"));
		// The first sync after signing in only reads the device list, and the cloud has none yet.
		runSync(email);
		assertEquals("В \"облаке\" пока нет информации об устройствах", second(s, "Устройства"));

		backUp(s, email);
		// After the backup the cloud knows this device under the name "robolectric", which is
		// Robolectric's Build.MODEL.
		assertEquals("У Вас одно \"облачное\" устройство: \nrobolectric", second(s, "Устройства"));
		assertEquals("Последнее резервное копирование: только что", second(s, "Резервное копирование настроек"));
		assertEquals("Последняя синхронизация: только что", second(s, "Синхронизация списка"));
		// The list sync stores a channel-file version string that is 32 characters long.
		assertEquals(32, TvConfig.getString(TvConfig.CHANNEL_FILE_VER).length());

		Account account = new Account(email, "com.google");
		tap(s, "Синхронизация с облаком");
		// Item 0 of the sync-mode dialog is manual and turns off automatic sync. Item 1 turns it
		// on and registers exactly one periodic sync.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.settle(500);
		assertEquals("Вручную", second(s, "Синхронизация с облаком"));
		assertFalse(ContentResolver.getSyncAutomatically(account, AUTHORITY));
		tap(s, "Синхронизация с облаком");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Host.settle(500);
		assertTrue(ContentResolver.getSyncAutomatically(account, AUTHORITY));
		assertEquals(1, ContentResolver.getPeriodicSyncs(account, AUTHORITY).size());

		tap(s, "Удалить \"облачную\" запись");
		// The confirmation of the deletion is the dialog's negative button. The sync that follows
		// carries the deletion out and unselects the account.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runSync(email);
		assertFalse(TvConfig.getBool(TvConfig.ACCOUNT_SELECTED));
		// Once no account is selected, the settings fall back to their main list, which has the
		// "Настройка времени" row.
		assertNotNull(row(s.getWindow().getDecorView(), "Настройка времени", 0));
		// Signed in again, the cloud knows no device.
		signIn(s, email);
		runSync(email);
		assertEquals("В \"облаке\" пока нет информации об устройствах", second(s, "Устройства"));
	}

	@Test
	public void secondDeviceRestoresSettingsAndListThenDeletesTheFirst() throws Exception {
		String email = "two@example.com";
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// Each simulated device gets its own ANDROID_ID, so the cloud keeps device-a and device-b
		// as two records. The info dialog later shows this id.
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-a");
		TVControl tv = Host.startApp();
		// PRESENT_COUNT set to 5 and the renamed channels are the values the second device must
		// restore.
		TvConfig.set(TvConfig.PRESENT_COUNT, 5);
		ContentValues name = new ContentValues();
		name.put("user_name", "Мой канал");
		// A null where clause renames every user_channel row.
		DataHelper.getInstance(tv, null).getDatabase().update("user_channel", name, null, null);
		Activity s = menu(tv, DjazID.MENU_LINE_SETTING);
		signIn(s, email);
		runSync(email);
		backUp(s, email);

		// A new install on another device, signing in at the first start's cloud prompt.
		Host.tearDown();
		// Clearing the "tvcontrol" preferences between tearDown and setUp makes the next launch
		// behave like a first start.
		RuntimeEnvironment.getApplication().getSharedPreferences("tvcontrol", Context.MODE_PRIVATE).edit().clear().commit();
		Host.setUp();
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-b");
		// On a first start the app shows the cloud prompt, whose sign-in button has the same id as
		// the one in settings.
		Activity prompt = Host.next(Host.launch(TVControl.class, null));
		Host.waitFor(() -> prompt.findViewById(107955) != null);
		prompt.findViewById(107955).performClick();
		pick(prompt, email);
		// This sync restores the backup. The app then moves from the prompt to the
		// channel-selection screen.
		runSync(email);
		later(900);
		Activity select = Host.waitForNext(prompt);
		assertEquals(5, (int) TvConfig.getInt(TvConfig.PRESENT_COUNT));
		SQLiteDatabase db = DataHelper.getInstance(select, null).getDatabase();
		assertTrue(DatabaseUtils.queryNumEntries(db, "user_channel") > 0);
		// No user channel is left with another name, so the restored list carries the rename from
		// device-a.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "user_channel", "user_name IS NOT ?", new String[] {"Мой канал"}));

		Host.waitFor(() -> select.findViewById(105955) != null);
		select.findViewById(105955).performClick();
		s = menu((TVControl) Host.waitForNext(select), DjazID.MENU_LINE_SETTING);
		tap(s, "TVControl Cloud");
		tap(s, "Резервное копирование настроек");
		// Backing up from device-b adds the second device. The two syncs match the ones in backUp.
		runSync(email);
		runSync(email);
		assertEquals("У Вас два \"облачных\" устройства", second(s, "Устройства"));
		tap(s, "Устройства");
		assertNotNull(row(s.getWindow().getDecorView(), "ДРУГИЕ УСТРОЙСТВА", 0));
		// In the device list, device-a also shows as "robolectric". Tapping it opens an info
		// dialog that names its ANDROID_ID.
		tap(s.getWindow().getDecorView(), "robolectric", 0);
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(text(info.getWindow().getDecorView(), "device-a"));
		// The neutral button asks to delete that device, and the negative button of the next
		// dialog confirms it, as with the cloud record.
		info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.settle(200);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		runSync(email);
		back(s);
		// Going back and syncing again refreshes the device summary, which by then counts only
		// this device.
		runSync(email);
		assertEquals("У Вас одно \"облачное\" устройство: \nrobolectric", second(s, "Устройства"));
	}

	/** ChannelDropList's menu "Импорт списка", the address (typed before the field's "@gmail.com"), "Импортировать список каналов". */
	private static void importFrom(Activity d, String email) {
		// Opens the channel list's menu. Its first entry is reached through three levels of the
		// popup's content views.
		d.findViewById(12163).performClick();
		later(300);
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ViewGroup) ((ViewGroup) ((ViewGroup) w.getContentView()).getChildAt(0)).getChildAt(0)).getChildAt(0).performClick();
		Host.settle(100);
		// Every EditText on the screen gets the address, because the import screen's field is the
		// one that matters.
		for (View v : views(d.getWindow().getDecorView())) {
			if (v instanceof EditText) ((EditText) v).setText(email);
		}
		text(d.getWindow().getDecorView(), "Импортировать список каналов").performClick();
	}

	/** From the settings' main list: "Дополнительные возможности", "Экспорт списка каналов" (the list goes up at once). */
	private static void toggleShare(Activity s, String email) throws Exception {
		tap(s, "Дополнительные возможности");
		tap(s, "Экспорт списка каналов");
		// Turning export on uploads the list at once, so a sync is expected here.
		runSync(email);
		back(s);
	}

	@Test
	public void importOfAnotherAccountsListOnlyWhenItAllows() throws Exception {
		String owner = "owner@gmail.com";
		Activity s = menu(Host.startApp(), DjazID.MENU_LINE_SETTING);
		signIn(s, owner);
		// The sync after signing in is required before the cloud entries can be used. The back
		// call returns to the main settings list.
		runSync(owner);
		back(s);
		toggleShare(s, owner);
		Activity d = menu(leave(s), DjazID.MENU_LINE_CHANNEL);
		SQLiteDatabase db = DataHelper.getInstance(d, null).getDatabase();
		// Deleting the channel with the lowest user_ch_id makes a successful import visible: the
		// count returns to its old value.
		long count = DatabaseUtils.queryNumEntries(db, "user_channel");
		db.delete("user_channel", "user_ch_id = (SELECT MIN(user_ch_id) FROM user_channel)", null);

		importFrom(d, owner);
		// Back on the list (its menu button again), with the deleted channel received.
		assertTrue(Host.waitFor(() -> d.findViewById(12163) != null && DatabaseUtils.queryNumEntries(db, "user_channel") == count));

		// An address with no cloud record is refused with a toast, and nothing is changed.
		importFrom(d, "nobody@gmail.com");
		assertTrue(Host.waitFor(() -> "Аккаунт не найден".equals(ShadowToast.getTextOfLatestToast())));
		// A refused import keeps the list, and no deletion marks for the next upload.
		assertTrue(TVCloud.DeleteChannelList.isEmpty());

		// The back key leaves the import screen for the list, the arrow leaves the list.
		MenuBillingTest.back(d);
		back(d);
		s = menu((TVControl) Host.waitForNext(d), DjazID.MENU_LINE_SETTING);
		// The sync that TVControl starts 10 s after leaving it fetches the own list that the imports changed.
		SettingsTest.idle(10000);
		runSync(owner);
		// The same toggle now turns export off. The later import of the owner's list must then be
		// refused with a dialog naming the account.
		toggleShare(s, owner);
		Activity d2 = menu(leave(s), DjazID.MENU_LINE_CHANNEL);
		importFrom(d2, owner);
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(),
						"В аккаунте " + owner + " не разрешен экспорт списка каналов") != null));
	}
}
