/*
 * At most eight screens are taken: each gets 3000 ms to settle, its decor view is drawn into an
 * ARGB bitmap of its own size and written as n-ClassName.png from 1 up, and Host.next gives the
 * next activity, a null ending the loop early.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start harness (README): launches TVControl as the launcher would, starts each activity it
 * hands on to, and saves a screenshot of each screen to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Host.setUp();
		File dir = new File("target/screens");
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(TVControl.class).setup().get();
		for (int n = 1; activity != null && n <= 8; n++) {
			Host.settle(3000);
			View root = activity.getWindow().getDecorView();
			// At least 1 by 1, since createBitmap throws on a zero size when the window has not
			// been laid out.
			Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"))) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			activity = Host.next(activity);
		}
	}
}
