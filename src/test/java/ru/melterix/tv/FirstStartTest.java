/*
 * Drives TVControl's first launch under Robolectric through Host. One test runs with a network and
 * three take it away, and each checks where its path ends: the FIRST_START setting, the default
 * channel set in SelectedChannel, and TVControl.CurrentScreen. Host.setUp before each test and
 * Host.tearDown after it reset the process-wide statics and the databases, so the tests do not
 * depend on their order.
 */
package ru.melterix.tv;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.melterix.common.DefoultContent;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first start, with a connection and without one. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

	@Before
	public void setUp() {
		Host.setUp();
	}

	@After
	public void tearDown() {
		Host.tearDown();
	}

	/** A first start with no network. */
	private static TVControl launchOffline() {
		// Clearing the active network before the launch means the app sees no connection from its
		// very first check, and the launch shows the dialog that the tests then answer.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		return Host.launch(TVControl.class, null);
	}

	@Test
	public void withConnectionGoesThroughCloudPromptCatalogueAndWelcome() throws Exception {
		TVControl tv = Host.startApp();
		// 2 is the value the completed path through the prompt, the catalogue and the welcome
		// screen leaves in FIRST_START.
		assertEquals(2, (int) TvConfig.getInt(TvConfig.FIRST_START));
		assertTrue(DefoultContent.isDefoultChannels(tv));
		assertEquals(DefoultContent.defoult_channel_id.length, SelectedChannel.getInstance(tv).size());
		assertEquals(0, TVControl.CurrentScreen);
	}

	@Test
	public void withoutConnectionLaterFillsDefaultChannelsAndGoesOnOffline() {
		TVControl tv = launchOffline();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Нет доступа к интернету", shadowOf(dialog).getTitle().toString());
		// After the positive button, 300 ms of settling lets the posted screen change run. The
		// test then expects screen 1, the activity still running and no other activity started.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle(300);
		assertTrue(DefoultContent.isDefoultChannels(tv));
		assertEquals(DefoultContent.defoult_channel_id.length, SelectedChannel.getInstance(tv).size());
		assertEquals(1, TVControl.CurrentScreen);
		assertFalse(tv.isFinishing());
		assertNull(shadowOf(tv).getNextStartedActivity());
	}

	@Test
	public void withoutConnectionGivingUpTheWaitFillsDefaultChannels() {
		TVControl tv = launchOffline();
		// The neutral button gives up the wait; the long idle afterwards is what lets the default
		// set be filled before the channels are read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		SettingsTest.idle(15000);
		SelectedChannel channels = SelectedChannel.getInstance(tv);
		assertEquals(DefoultContent.defoult_channel_id.length, channels.size());
		// Positions 0 and 7 are checked by name, the first and eighth entries of the filled set.
		assertEquals("Первый канал", channels.getChannelName(0));
		assertEquals("РЕН ТВ", channels.getChannelName(7));
		assertEquals(1, TVControl.CurrentScreen);
	}

	@Test
	public void catalogueWithoutConnectionGoesOnInsteadOfLoadingForever() throws Exception {
		android.app.Activity settings = Host.next(Host.launch(TVControl.class, null));
		// The network is dropped only once the first screen shows the view with id 105955, so the
		// app starts online and the loss meets the catalogue step.
		Host.waitFor(() -> settings.findViewById(105955) != null);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		settings.findViewById(105955).performClick();
		android.app.Activity select = Host.waitForNext(settings);
		// Passes when, within Host.waitFor's 20 s, the next screen either shows its view or hands
		// on to another activity. peekNextStartedActivity leaves the intent queued.
		assertTrue(Host.waitFor(() -> select.findViewById(105955) != null || shadowOf(select).peekNextStartedActivity() != null));
	}
}
