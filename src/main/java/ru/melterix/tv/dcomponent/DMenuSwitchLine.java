/*
 * Builds a menu row from a DComponent with an optional tinted icon on the left, the title, and a
 * checkbox on the right that only shows the component's selected flag. The constructor stores the
 * context and component, then init() creates every child view from scratch. setComponent swaps the
 * component, removes all children and calls init again, so each rebind rebuilds the whole row. The
 * lock, animation and image hooks are empty here.
 */
package ru.melterix.tv.dcomponent;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;

@SuppressLint("ViewConstructor")
public class DMenuSwitchLine extends DItem {

	public DMenuSwitchLine(Context _context, DComponent _component) {
		super(_context);
		
		context = _context;
		component = _component;
		
		setGravity(Gravity.CENTER_VERTICAL);
		
		init();
	}

	public void init() {

		// The view id follows the component's ID and is set again on every init, so rebinding to
		// another component changes it.
		setId(component.getID());
		
		String name = component.getTitle();
		Drawable img = component.getDrawable();
		
		float component_scale = DjazCommon.getComponentScale();
		
		int color = component.getColor();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		// Row height scales with the component scale, e.g. 48dp at scale 1 and 72dp at scale 1.5,
		// then converted to pixels.
		int h = DjazCommon.dpToPx(48*component_scale, context);
		
		RelativeLayout container = new RelativeLayout(context);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding_l_r, 0, padding_l_r, 0);	
		container.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h));
		
		float font_scale = DjazCommon.getFontScale();
		
		
		// Icon side scales with the font scale, e.g. 24dp at 1.0 and 30dp at 1.25.
		int isize = DjazCommon.dpToPx(24*font_scale, context);
		
		ImageView img_ = new ImageView(context);
		img_.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams img_p = new RelativeLayout.LayoutParams(isize, isize);
		img_p.addRule(RelativeLayout.CENTER_VERTICAL);
		img_.setLayoutParams(img_p);
		container.addView(img_);
		
		int gap = DjazCommon.dpToPx(32, context);
		// The text view spans the whole container, so it is indented past the icon by padding
		// rather than placed beside it: icon size plus a 32dp gap, 56dp at font scale 1.
		int padding_l = isize+gap;
		
		TextView tw = new TextView(context);
		tw.setGravity(Gravity.START|Gravity.CENTER_VERTICAL);
		tw.setPadding(padding_l, 0, 0, 0);
		tw.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14*font_scale);
		tw.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		tw.setTextColor(TvTheme.FILTER_MENU_TEXT_COLOR);
		
		container.addView(tw);
		
		int check_icon_size = DjazCommon.dpToPx(32, context);
		int margin_r = DjazCommon.dpToPx(16, context);
		
		CheckBox cb = new CheckBox(context);
		// The checkbox is neither clickable nor focusable, so clicks and focus stay with the row
		// and it only mirrors component.getSelected().
		cb.setClickable(false);
		cb.setFocusable(false);
		cb.setFocusableInTouchMode(false);
		cb.setChecked(component.getSelected());
		RelativeLayout.LayoutParams cbp = new RelativeLayout.LayoutParams(check_icon_size, check_icon_size);
		cbp.addRule(RelativeLayout.CENTER_VERTICAL);
		cbp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		cbp.rightMargin = margin_r;
		cb.setLayoutParams(cbp);

		container.addView(cb);
		
		if (img != null) {
			img_.setImageDrawable(img);
			
			if (color != -1)
				img_.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		}
		else {
			// Without a drawable the icon is removed from layout and the text padding is dropped,
			// so the title starts at the left edge.
			img_.setVisibility(View.GONE);
			tw.setPadding(0, 0, 0, 0);
		}
		
		if (name != null)
			tw.setText(name);
		else
			tw.setVisibility(View.GONE);
		
		addView(container);
		setClickable(false);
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

	@Override
	public void setComponent(DComponent component) {
		this.component = component;
		// init adds a new container each time, so old children must be removed first or rows would
		// stack inside one another.
		removeAllViews();
		init();
	}
}
