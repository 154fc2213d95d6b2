/*
 * A channel selection row showing a logo, a one-line channel name and a display-only checkbox. The
 * constructor builds the children once. setComponent rebinds them, using the channel ID both as
 * the view id and to load the logo, with a tinted blank drawable as fallback. setSelection changes
 * the checkbox without touching the component.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.TypedValue;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazFile;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

@SuppressLint("ViewConstructor")
public class DSelectChannelLine extends DItem {

	public DSelectChannelLine(Context _context, DComponent _component) {
		super(_context);
		
		context = _context;
		
		float font_scale = DjazCommon.getFontScale();
		float component_scale = DjazCommon.getComponentScale();
		
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_u_d = DjazCommon.dpToPx(8*component_scale, context);
		
		// Minimum height is 64dp times the component scale, e.g. 96dp at 1.5.
		setMinimumHeight(DjazCommon.dpToPx(64*component_scale, context));
		setPadding(padding_l_r, padding_u_d, padding_l_r, padding_u_d);

		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		
		int ws =DjazCommon.dpToPx(32*font_scale, context); 
		img = new ImageView(context);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(ws, ws);
		img_p.addRule(RelativeLayout.CENTER_VERTICAL);
		img.setLayoutParams(img_p);
		addView(img);

		int gap = DjazCommon.dpToPx(20, context);
		// The text fills the row and is indented past the logo by logo size plus 20dp, e.g. 52dp
		// at font scale 1.
		int paddingLeft = ws+gap;
		
		text = new TextView(context);
		text.setPadding(paddingLeft, 0, 0, 0);
		text.setLines(1);
		text.setTextColor(TvTheme.DROP_LINE_TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		text_p.addRule(RelativeLayout.CENTER_VERTICAL);
		text.setLayoutParams(text_p);
		addView(text);

		int margin_r = DjazCommon.dpToPx(4, context);
		
		checkbox = new CheckBox(context);
		// The checkbox scales with the font scale only on SDK versions above 11; older ones keep
		// the default size.
		if(Build.VERSION.SDK_INT > 11) {
			checkbox.setScaleX(font_scale);
			checkbox.setScaleY(font_scale);
		}
		// The checkbox takes no clicks or focus, so the row handles them and the checkbox only
		// shows state.
		checkbox.setClickable(false);
		checkbox.setFocusable(false);
		checkbox.setFocusableInTouchMode(false);
		
		RelativeLayout.LayoutParams chp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		chp.addRule(RelativeLayout.CENTER_VERTICAL);
		chp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The negative right margin pulls the checkbox 4dp into the row's right padding.
		chp.rightMargin = -margin_r;
		checkbox.setLayoutParams(chp);

		addView(checkbox);
		
		setComponent(_component);
	}

	@Override
	public boolean isLocked() {
		return false;
	}

	@Override
	public void startAnimation() {
	
	}

	@Override
	public void stopAnimation() {
		
	}

	@Override
	public void setImage(Bitmap bm) {
		
	}
	
	private ImageView img;
	private CheckBox checkbox;
	private TextView text;

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		
		// Unlike the other rows, the view id here is the channel ID, not the component ID.
		setId(component.getChannelID());
		
		// The logo file is named after the channel ID, e.g. channel 42 loads "42.png". A null
		// result selects the placeholder.
		Bitmap bitmap = DjazFile.loadLogo(context, component.getChannelID()+".png");
		// The filter is cleared first, so a rebound row that showed the tinted placeholder does
		// not tint a real logo.
		img.clearColorFilter();
		if (bitmap != null)
			img.setImageBitmap(bitmap);
		else {
			img.setImageResource(R.drawable.blank);
			img.setColorFilter(TvTheme.MENU_ICON_COLOR, PorterDuff.Mode.MULTIPLY);
		}
		
		text.setText(component.getTitle());
		setSelection(component.getSelected());
		
	}

	public void setSelection (boolean selected) {
		checkbox.setChecked(selected);
	}
}
