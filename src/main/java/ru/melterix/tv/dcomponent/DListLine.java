/*
 * A list row with a square image and one line of text side by side in a horizontal container,
 * centred vertically. setComponent fills both from a DComponent, taking the image, colour and
 * title from it.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;

public class DListLine extends DItem {
	TextView text;
	private ImageView img;

	public DListLine(Context context) {
		super(context);
		this.context = context;
		this.setOnClickListener(null);
		float font_scale = DjazCommon.getFontScale();
		float component_scale = DjazCommon.getComponentScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		int padding_t_b = DjazCommon.dpToPx(2*component_scale, context);
		// Minimum height is 40dp times the component scale, e.g. 60dp at 1.5. The left padding is
		// double the right, 32dp against 16dp.
		this.setMinimumHeight(DjazCommon.dpToPx(40*component_scale, context));
		this.setPadding(padding_l_r*2,padding_t_b,padding_l_r,padding_t_b);
		this.setLayoutParams(new AbsListView.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		// The image is 32dp times the font scale on each side; the text follows it after a 20dp
		// left padding.
		int size = DjazCommon.dpToPx(32*font_scale, context);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		LayoutParams cont_p = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		cont_p.addRule(CENTER_VERTICAL);
		container.setLayoutParams(cont_p); 
		this.addView(container);
		img = new ImageView(context);
	    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    LayoutParams ip = new RelativeLayout.LayoutParams(size, size);
	    ip.addRule(CENTER_VERTICAL);
	    img.setLayoutParams(ip); 
		container.addView(img);
		int padding_l = DjazCommon.dpToPx(20, context);
		text = new TextView(context);
		text.setPadding(padding_l,0,0,0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setLines(1);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18*font_scale);
		LayoutParams text_p = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		text_p.addRule(CENTER_VERTICAL);
		text.setLayoutParams(text_p); 
		container.addView(text);
	}
	@Override
	public void startAnimation(){}
	@Override
	public void stopAnimation(){}
    @Override
    public void setImage(final Bitmap bitmap){}
    
	@Override
	public boolean isLocked(){return false;}

	@Override
	public void setComponent(DComponent component) {
		this.component=component;
		setId(component.getChannelID());
		Bitmap bitmap =component.getImage();
		img.setImageBitmap(bitmap);
		// Clearing the filter on every call keeps a reused row from carrying the tint of its
		// previous component.
		img.clearColorFilter();
		// When present, a drawable replaces the bitmap set above and is tinted with the component
		// colour. Otherwise the bitmap stays untinted.
		if (component.getDrawable()!=null) {
			img.setImageDrawable(component.getDrawable());
            img.setColorFilter(component.getColor(), android.graphics.PorterDuff.Mode.MULTIPLY);
			}
		// The title uses the same colour as the tint.
		text.setTextColor(component.getColor());
		text.setText(component.getTitle());
	}

}
