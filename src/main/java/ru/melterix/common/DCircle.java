/*
 * A rotating progress indicator. The constructor scales and crops a drawable resource to a square
 * of `size` pixels in the given colour. `start` launches a worker thread that adds 5 degrees to
 * `mRotation` every 30+ ms and wraps it at 360. Each step posts to `handler`, which calls
 * `postInvalidate`, and `onDraw` then paints the bitmap turned about its centre. The worker exits
 * once `flag` is cleared, either by `stop` or when the view is no longer shown and `alert` is
 * false.
 */
package ru.melterix.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.RelativeLayout;

import ru.melterix.tv.R;

@SuppressLint({"HandlerLeak", "ViewConstructor"})
public class DCircle extends RelativeLayout {

	private Bitmap img;
	private Matrix matrix;
	private Paint paint;
	public float mRotation = 0;
	private long incr;
	private int size;
	// Written by the UI caller and read by the worker thread, so it is volatile; it is both the
	// run condition and the `isStarted` answer.
	private volatile boolean flag;

	public int getSize() {return size;}

	public DCircle(Context ctx, int size, int res, int color) {
		super(ctx);
		// A negative size falls back to 24 dp, converted to pixels for this context.
		this.size = size < 0 ? DjazCommon.dpToPx(24, ctx) : size;
		// -1 selects the default opaque colour; any other value is passed to the scaler as given.
		color = color == -1 ? 0xFFF3C300 : color;
		this.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams tmpParams = new LayoutParams(this.size, this.size);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(tmpParams);
		matrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		img = DjazCommon.scaleCenterCrop(DjazFile.resToBitmap(ctx, res), this.size, this.size, color);
	}

	public DCircle(Context ctx) {
		this(ctx, -1, R.drawable.progress_c, -1);
	}

	public void start() {
		this.start(false);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			postInvalidate();
		}
	};

	public void start(final boolean alert) {
		// Guards against a second worker thread while one is still running.
		if (!isStarted()) {
			flag = true;
			incr = System.currentTimeMillis();
			new Thread() {

				@Override
				public void run() {
					this.setPriority(3);
					while (flag) {
						// Polls in a tight loop; with a step only after more than 30 ms, a full
						// 72-step turn takes at least about 2.2 s.
						if (System.currentTimeMillis() - incr > 30) {
							incr = System.currentTimeMillis();
							mRotation = mRotation + 5;
							if (mRotation >= 360) {
								mRotation = 0;
							}
							// With `alert` false the spinner stops itself as soon as the view is
							// hidden; `alert` true keeps it turning while off screen.
							if (!getCVisibility() && !alert) {
								flag = false;
							}
							// The worker only sends a message; `handler` turns it into a
							// `postInvalidate` call.
							handler.sendEmptyMessage(0);
						}
					}
				}
			}.start();
		}
	}

	private boolean getCVisibility() {
		return isShown();
	}

	public void stop() {
		flag = false;
	}

	public boolean isStarted() {
		return flag;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (img != null) {
			// Pivot uses integer halves, e.g. size 24 pivots at (12, 12), size 25 also at (12,
			// 12).
			matrix.setRotate(mRotation, size / 2, size / 2);
			canvas.drawBitmap(img, matrix, paint);
		}
	}


}
