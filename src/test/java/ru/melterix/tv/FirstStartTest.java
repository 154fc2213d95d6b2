package ru.melterix.tv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.melterix.common.DefoultContent;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;

import static org.junit.Assert.*;

/** Job 1: the first start. */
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

	@Test
	public void withConnectionGoesThroughCloudPromptCatalogueAndWelcome() throws Exception {
		TVControl tv = Host.startApp();
		assertEquals(2, (int) TvConfig.getInt("108:first_start:Integer:0"));
		assertTrue(DefoultContent.isDefoultChannels(tv));
		assertEquals(DefoultContent.defoult_channel_id.length, SelectedChannel.getInstance(tv).size());
		assertEquals(0, TVControl.CurrentScreen);
	}
}
