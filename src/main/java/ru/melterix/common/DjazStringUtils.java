/*
 * Breaks text into lines for drawing with a TextPaint, measuring each candidate line in pixels.
 */
package ru.melterix.common;

import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

public class DjazStringUtils {

	/**
	 * Splits text into lines no wider than width, breaking between words; a word wider than a
	 * line is broken between characters. Always at least one line.
	 */
	public static String[] wrap(String text, TextPaint paint, int width) {
		List<String> lines = new ArrayList<>();
		String line = "";
		for (String word : text.split(" ")) {
			// Runs of spaces give empty words, which are skipped so they add no blank gaps.
			if (word.length() == 0) continue;
			String candidate = line.length() == 0 ? word : line + " " + word;
			if (paint.measureText(candidate) <= width) {
				line = candidate;
				continue;
			}
			if (line.length() > 0) lines.add(line);
			// Cuts off the longest prefix that fits until the rest fits. breakText may return 0
			// when even one character is too wide, so at least one is taken to keep the loop
			// moving.
			while (word.length() > 1 && paint.measureText(word) > width) {
				int n = Math.max(1, paint.breakText(word, true, width, null));
				lines.add(word.substring(0, n));
				word = word.substring(n);
			}
			// The remainder, or the whole word, starts the next line, so the words after it can
			// join it.
			line = word;
		}
		// Empty input still yields one empty line.
		if (line.length() > 0 || lines.isEmpty()) lines.add(line);
		return lines.toArray(new String[0]);
	}
}
