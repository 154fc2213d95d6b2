package ru.melterix.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.ProgressInputStream;

import static org.junit.Assert.*;

/** Issue 3: the rules the common classes give the jobs. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {

	@Test
	public void categoryRatingAndListIconTables() {
		assertEquals(R.drawable.category_movie, DjazCommon.getCategoryResource(DjazID.CATEGORY_FILM));
		assertEquals(R.drawable.category_sport, DjazCommon.getCategoryResource(DjazID.CATEGORY_SPORT));
		assertEquals(R.drawable.category_unknown, DjazCommon.getCategoryResource(0));
		assertEquals("Фильм", DjazCommon.getCategoryName(DjazID.CATEGORY_FILM));
		assertEquals(R.drawable.ic_16, DjazCommon.getContentRatingResource(16));
		assertEquals(R.drawable.ic_0, DjazCommon.getContentRatingResource(0));
		assertNotEquals(DjazCommon.getContentRatingColor(18), DjazCommon.getContentRatingColor(0));
		assertEquals(R.drawable.ic_city, DjazCommon.getChannelListIcon(5));
		assertEquals(-1, DjazCommon.getChannelListIcon(6));
	}

	@Test
	public void progressStreamReportsEachNewPercentOnce() throws Exception {
		List<Integer> seen = new ArrayList<>();
		ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[250]), 250);
		in.addChangeListener(seen::add);
		byte[] buffer = new byte[100];
		while (in.read(buffer) > 0) {
		}
		assertEquals(List.of(40, 80, 100), seen);
	}

	@Test
	public void cancelledTaskGetsOnCancelledInsteadOfItsResult() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		List<String> hooks = new ArrayList<>();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				started.countDown();
				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
				}
				return "done";
			}

			@Override
			protected void onPostExecute(String result) {
				hooks.add(result);
			}

			@Override
			protected void onCancelled() {
				hooks.add("cancelled");
			}
		};
		task.execute();
		started.await();
		assertTrue(task.cancel(true));
		assertTrue(Host.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED));
		assertEquals(List.of("cancelled"), hooks);
		assertFalse(task.cancel(true));
	}
}
