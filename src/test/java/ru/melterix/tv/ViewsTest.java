/*
 * Robolectric tests, drawn with native graphics, for the app's view classes taken one at a time,
 * each test with a bare Activity that TvConfig also gets as its context. A row comes from a
 * DjazListAdapter holding one component, and draw measures it at a fixed width and its own height,
 * lays it out and paints it into a bitmap, so tests can check texts, sizes, positions and single
 * pixel colours. Other tests click the views, popup and list directly and run the main looper so
 * posted work and delays happen.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazChannelList;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazListAdapter;
import ru.melterix.subscreens.QuickAction;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.ActionItem;
import ru.melterix.tv.dcomponent.DButton;
import ru.melterix.tv.dcomponent.DButtonLine;
import ru.melterix.tv.dcomponent.DButtonLine2;
import ru.melterix.tv.dcomponent.DChannelLine;
import ru.melterix.tv.dcomponent.DChannelViewLine;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list rows, the button, the popup menu and the exception handler (the main screen
 * with its header and footer: MainScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewsTest {
	private Activity activity;

	@Before
	public void setUp() {
		Host.setUp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		TvConfig.setContext(activity);
	}

	/** The row the list adapter makes for the component, laid out 480 px wide. */
	private View row(DComponent component) {
		DjazListAdapter adapter = new DjazListAdapter(activity, 1);
		adapter.components.add(component);
		// The component goes straight into the adapter's public list, and refreshSize is called
		// before getView asks for position 0.
		adapter.refreshSize();
		View v = adapter.getView(0, null, new ListView(activity));
		draw(v, 480);
		return v;
	}

	/** Lays the view out at the width and its own height, and draws it into a bitmap of that size. */
	private static Bitmap draw(View v, int width) {
		// Width EXACTLY and height UNSPECIFIED let the view choose its height; a 480 px call gives
		// a bitmap 480 wide by the measured height.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		// createBitmap throws on a zero width or height, so a view that measures to no height
		// fails here.
		Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shot));
		return shot;
	}

	@Test
	public void programmeRowShowsTimeTitlesAndMarks() {
		long now = DjazCalendar.getInstance().getCurrentSeconds();
		// Built as TVControl builds a programme of the channel's schedule.
		DComponent comp = new DComponent();
		comp.setTitle("Новости");
		comp.setAnons(true);
		comp.setFav(1);
		// Start 600 s before now and stop 1200 s after it, so the programme is on air at the
		// test's time.
		comp.setStart(now - 600);
		comp.setStop(now + 1200);
		comp.setType(DComponent.CHANNEL_LINE);
		comp.setID(77);
		comp.setCategory(1);
		comp.setChannelID(5);
		comp.setYear("2001");
		comp.setContentRating(16);
		comp.setSecondTitle("Выпуск 2");
		comp.setSelected(true);

		View v = row(comp);
		Bitmap shot = draw(v, 480);
		assertTrue(v instanceof DChannelLine);
		assertEquals(77, v.getId());
		assertEquals(DjazCalendar.getInstance().To_HHmm_Format(comp.getStart()), ((TextView) v.findViewById(DjazID.TIME)).getText().toString());
		ViewGroup titles = (ViewGroup) v.findViewById(DjazID.TEXT);
		assertEquals("Новости", ((TextView) titles.getChildAt(0)).getText().toString());
		assertEquals("Выпуск 2", ((TextView) titles.getChildAt(1)).getText().toString());
		View mark = v.findViewById(DjazID.DESC);
		// The description mark must have width and run along the row's left and bottom edges.
		assertTrue(mark.getWidth() > 0 && mark.getBottom() == v.getHeight() && mark.getLeft() == 0);

		// The favourite triangle top right, the description triangle bottom left.
		int pad = DjazCommon.dpToPx(1, activity);
		// Pixels just inside the corners: at density 1 pad is 1, so on a 480 px row the favourite
		// pixel is (477, 2) and the description one (2, height − 3).
		assertEquals(TvTheme.FAVORITE_AROW_COLOR, shot.getPixel(v.getWidth() - pad - 2, pad + 1));
		assertEquals(TvTheme.DESCRIPTION_AROW_COLOR, shot.getPixel(pad + 1, v.getHeight() - pad - 2));

		// Rebinding replaces the contents and adds no views.
		int children = ((ViewGroup) v).getChildCount();
		comp.setFav(0);
		comp.setSecondTitle(null);
		((DChannelLine) v).setComponent(comp);
		// setComponent on the existing row must reuse its children, so the child count stays the
		// same.
		assertEquals(children, ((ViewGroup) v).getChildCount());
		// A null second title hides the second line with GONE instead of removing it.
		assertEquals(View.GONE, titles.getChildAt(1).getVisibility());
		shot = draw(v, 480);
		assertFalse(TvTheme.FAVORITE_AROW_COLOR == shot.getPixel(v.getWidth() - pad - 2, pad + 1));
	}

	@Test
	public void buttonRowsCarryTheirListener() {
		// A one-slot array lets the anonymous listener record the clicked view for the asserts.
		final View[] clicked = new View[1];
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clicked[0] = view;
			}
		};
		DComponent comp = new DComponent();
		comp.setTitle("Выбрать каналы с нуля");
		comp.setSelected(true);
		comp.setType(DComponent.BUTTON_LINE);
		comp.setListener(listener);
		View v = row(comp);
		assertTrue(v instanceof DButtonLine);
		TextView button = (TextView) ((ViewGroup) v).getChildAt(0);
		assertEquals("Выбрать каналы с нуля", button.getText().toString());
		// More than 400 of the 480 px, so the button spans nearly the whole row.
		assertTrue(button.getWidth() > 400);
		assertTrue(button.performClick());
		assertNotNull(clicked[0]);

		// A channel list to copy from, as ChannelDropList lists them.
		comp = new DComponent();
		comp.setListener(listener);
		comp.setChannelID(3);
		comp.setTitle("Спорт");
		comp.setResource(DjazCommon.getChannelListIcon(DjazID.ICON_TV));
		comp.setDrawable(DjazCommon.DrawableFromResource(activity, DjazCommon.getChannelListIcon(DjazID.ICON_TV)));
		comp.setColor(TvTheme.RED);
		comp.setType(DComponent.BUTTON_LINE2);
		v = row(comp);
		assertTrue(v instanceof DButtonLine2);
		// The child whose id is the component's channel id, 3, takes the click and reaches the
		// listener as a view with id 3; the last assert checks it is not the row itself.
		View button2 = v.findViewById(3);
		assertTrue(button2.performClick());
		assertEquals(3, clicked[0].getId());
		assertTrue(v.findViewById(3) != v);
	}

	@Test
	public void channelLineShowsNameAndSelection() {
		// The static cell sizes are set before the view is built; 344 is also the width it is
		// drawn at.
		DjazChannelList.elemWidth = 344;
		DjazChannelList.elemHeight = 136;
		DComponent d = new DComponent();
		d.setChannelID(12);
		d.setTitle("Первый");
		d.setChannelNum(1);
		DChannelViewLine v = new DChannelViewLine(activity, d);
		draw(v, 344);
		assertEquals(12, v.getId());
		ViewGroup line = (ViewGroup) v.getChildAt(0);
		assertEquals("Первый", ((TextView) line.getChildAt(1)).getText().toString());
		v.setSelected(true);
		Bitmap shot = draw(v, 344);
		// The pixel at (171, 1), top middle of the 344 px cell, has its alpha forced to FF so only
		// its RGB must match the selection colour.
		assertEquals(0xFF00B6E7, shot.getPixel(343 / 2, 1) | 0xFF000000);
	}

	@Test
	public void buttonAnimatesAndListenerReachesIt() {
		DButton bw = new DButton(activity);
		// The inner TextView gets this id; the click lands on it, so getParent gives the DButton
		// the listener animates.
		bw.setButtonId(DjazID.ONE_DOWNLOAD_BUTTON);
		bw.setText("Загрузить");
		final DButton[] got = new DButton[1];
		bw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				assertEquals(DjazID.ONE_DOWNLOAD_BUTTON, v.getId());
				got[0] = (DButton) v.getParent();
				got[0].start_animate(activity, "Загрузка...");
			}
		});
		TextView label = (TextView) bw.findViewById(DjazID.ONE_DOWNLOAD_BUTTON);
		assertTrue(label.performClick());
		assertSame(bw, got[0]);
		assertEquals("Загрузка...", label.getText().toString());
		assertFalse(label.isEnabled());
		assertEquals(TvTheme.BUTTON_DISABLE_TEXT_COLOR, label.getCurrentTextColor());
		assertEquals(2, bw.getChildCount());
	}

	@Test
	public void popupMenuReportsTheChosenItem() {
		View anchor = new View(activity);
		// The anchor becomes the content view so it sits in a window before show places the popup
		// against it.
		activity.setContentView(anchor);
		QuickAction action = new QuickAction(activity);
		ActionItem item = new ActionItem();
		item.setTitle("По названию");
		item.setActionId(1);
		item.setType(1);
		item.setSelected(true);
		action.addActionItem(item);
		// The second item carries action id 20, which the listener must report when its row is
		// clicked.
		action.addActionItem(new ActionItem(20, "Загрузить логотип", R.drawable.download_ic, TvTheme.MENU_ICON_COLOR));
		final int[] chosen = {-1};
		action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos, int actionId) {
				chosen[0] = actionId;
			}
		});
		action.show(anchor);
		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		// The item rows sit two first-children deep in the popup's content view.
		ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) window.getContentView()).getChildAt(0)).getChildAt(0);
		assertEquals(2, rows.getChildCount());
		assertTrue(rows.getChildAt(1).performClick());
		assertEquals(20, chosen[0]);
		assertFalse(window.isShowing());
	}

	@Test
	public void exceptionHandlerHandsOnToThePreviousOne() {
		final Throwable[] seen = new Throwable[1];
		// The previous default handler is kept and restored in finally, so the recording handler
		// does not stay installed for other tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		try {
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					seen[0] = e;
				}
			});
			RuntimeException error = new RuntimeException("test");
			// ExceptionHandler is built only after the recording handler became the default, and
			// the very same Throwable must reach it.
			new ExceptionHandler(activity).uncaughtException(Thread.currentThread(), error);
			assertSame(error, seen[0]);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void listShowsItsEditsAndTheirCount() {
		DjazList list = new DjazList(activity, null, null);
		activity.setContentView(list);
		List<DComponent> rows = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			DComponent c = new DComponent();
			c.setType(DComponent.TEXT_LINE);
			c.setTitle("Строка " + i);
			rows.add(c);
		}
		list.setComponents(rows);
		DComponent second = rows.get(1);
		// Idling lets the list lay out its first rows before the removal.
		shadowOf(Looper.getMainLooper()).idle();
		// A row removed from the shown list: its next row takes the first place on screen.
		list.remove(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(second, ((DItem) list.getChildAt(0)).getComponent());
		// The caller edits the components and notifies: a drag that follows at once lays the rows out.
		list.getComponents().remove(0);
		((DjazListAdapter) list.getAdapter()).notifyDataSetChanged();
		// A press at y 10, then moves to y 60 and 110 within 40 ms, a 100 px drag, with no looper
		// run in between.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 60, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 10, 110, 0));
		// Four rows less the two removed leave two rows laid out.
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void longSplashStopsWhenCancelled() {
		DjazAlertSplash.show(activity, "Сообщение", Gravity.CENTER, 2);
		// 1.5 s of looper time is enough for at least one toast to have shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		int shown = ShadowToast.shownToastCount();
		assertTrue(shown > 0);
		DjazAlertSplash.cancel();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(shown, ShadowToast.shownToastCount());
	}
}
