/*
 * Counts the bytes that pass through the wrapped stream and reports progress as a whole percent of
 * a size given up front. Listeners are called on the reading thread, inside read, and only when
 * the percent moves.
 */
package ru.melterix.common;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * An input stream that tells its listeners the percentage (0..100) of total bytes read so far,
 * each time the percentage changes. With an unknown total (0 or less) it tells nothing.
 */
public class ProgressInputStream extends FilterInputStream {

	public interface ChangeListener {
		void onChangeEvent(int percent);
	}

	private final int total;
	private long read = 0;
	private int percent = -1;
	private final List<ChangeListener> listeners = new ArrayList<>();

	public ProgressInputStream(InputStream in, int total) {
		super(in);
		this.total = total;
	}

	public void addChangeListener(ChangeListener listener) {
		listeners.add(listener);
	}

	@Override
	public int read() throws IOException {
		int b = super.read();
		if (b != -1) count(1);
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		// FilterInputStream.read(byte[]) calls this method, so whole-array reads are counted here
		// too.
		int n = super.read(b, off, len);
		if (n > 0) count(n);
		return n;
	}

	private void count(long n) {
		if (total <= 0) return;
		read += n;
		// For total 200 and 150 bytes read so far this gives 75. More bytes than total stay at
		// 100, and integer division rounds down.
		int p = (int) Math.min(100, read * 100 / total);
		if (p != percent) {
			percent = p;
			for (ChangeListener l : listeners) l.onChangeEvent(p);
		}
	}
}
