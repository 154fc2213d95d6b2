/*
 * Builds a 64dp header bar with a horizontally centered button between two 1px separator lines,
 * with the button's clicks sent to the given listener. startAnimate runs the button's animation
 * with a loading label. It is called at construction when DownloadIsActive is true, or later by a
 * caller.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

public class DDownloadHeaderLine extends RelativeLayout {
	DButton button;

	public DDownloadHeaderLine(Context context, String title, View.OnClickListener listener, boolean DownloadIsActive) {
		super(context);
		int height = DjazCommon.dpToPx(64, context);
		setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
		setBackgroundColor(TvTheme.BACKGROUND_COLOR);

		TextView upsep = new TextView(context);
		upsep.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
		// The upper separator has no position rule, so it sits at the top edge of the bar.
		upsep.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1));
		addView(upsep);

		int t_b_padding = DjazCommon.dpToPx(8, context);
		RelativeLayout container = new RelativeLayout(context);
		// A fixed id is required so the lower separator's BELOW rule can point at this container.
		container.setId(592289);
		container.setPadding(0, t_b_padding, 0, t_b_padding);
		LayoutParams contParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Centers the button horizontally; the 8dp top and bottom padding spaces it from the
		// separators.
		contParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(container, contParams);
		button = new DButton(context);
		button.setGravity(Gravity.CENTER);
		button.setText(title);
		button.setOnClickListener(listener);
		button.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		container.addView(button);
		TextView downsep = new TextView(context);
		downsep.setBackgroundColor(TvTheme.HEADER_SEPARATOR_COLOR);
		RelativeLayout.LayoutParams downsep_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
		downsep_params.addRule(RelativeLayout.BELOW, container.getId());
		addView(downsep, downsep_params);

		if (DownloadIsActive)
			startAnimate(context);
	}

	public void startAnimate(Context context) {
		this.button.start_animate(context, "Загрузка...");
	}
}
