/*
 * A list row for a channel: its logo on the left, its title beside it and, when the number is not
 * negative, a channel-number badge on the right. The constructor lays out the logo and text with
 * sizes scaled by the component and font scales. setComponent then fills them from a DComponent,
 * looking up the logo by channel id through SelectedChannel.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvTheme;

public class DHeadline extends DItem {
	private TextView text;
	private ImageView img;
	public DHeadline(Context context, DComponent component) {
		super(context);
		this.context = context;
		this.setWillNotDraw(false);
		this.setBackgroundColor(TvTheme.HEADLINE_BACKGROUND_COLOR);
		this.setLongClickable(false);
		float component_scale = DjazCommon.getComponentScale();
		int padding_l_r = DjazCommon.dpToPx(16, context);
		// Vertical padding follows the component scale: 8dp at scale 1, 12dp at 1.5. Side padding
		// stays at 16dp.
		int padding_t_d = DjazCommon.dpToPx(8*component_scale, context);
		this.setPadding(padding_l_r,padding_t_d,padding_l_r,padding_t_d);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setLayoutParams(new AbsListView.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		float font_scale = DjazCommon.getFontScale();
		int size = DjazCommon.dpToPx(36*font_scale, context);
		img = new ImageView(context);
	    img.setId(DjazID.CH);
	    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
	    LayoutParams img_p = new RelativeLayout.LayoutParams(size, size);
	    img_p.addRule(CENTER_VERTICAL);
	    img.setLayoutParams(img_p); 
		this.addView(img);
		// Text and logo both start at the row's left edge, so the text's left padding skips the
		// logo plus a 20dp gap: at font scale 1 that is 36 + 20 = 56dp.
		int padding_l = size+ DjazCommon.dpToPx(20, context);
		text = new TextView(context);
		text.setPadding(padding_l,0,0,0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setTextColor(TvTheme.LINE_TEXT_COLOR);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16*font_scale);
		LayoutParams text_p = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
		text_p.addRule(CENTER_VERTICAL);
		text.setLayoutParams(text_p); 
		this.addView(text);
		// A null component leaves the row blank until setComponent is called.
		if (component!=null) this.setComponent(component);
	}
	
	@Override
	public boolean isLocked(){return false;}
	@Override
	public void startAnimation(){}
	@Override
	public void stopAnimation(){}
    @Override
    public void setImage(final Bitmap bitmap){}

	@Override
	public void setComponent(DComponent component) {
		this.component=component;
		int id = component.getChannelID();
		// The row's view id becomes the channel id.
		this.setId(id);
		Bitmap bitmap = SelectedChannel.getInstance(context).getChannelLogoFromID(id);
		img.setImageBitmap(bitmap);
		text.setText(component.getTitle());
		setNUM(component.getChannelNum());
	}

	public void setNUM(int num_channel){
		if (num_channel>-1){
			// Any earlier badge with id 626742 is removed first, so repeated calls leave a single
			// badge: setNUM(5) then setNUM(7) shows only 7.
			NumTextView old_view = (NumTextView)findViewById(626742);
			if (old_view!=null) this.removeView(old_view);
			NumTextView num_view = DjazCommon.getChannelNum(context, num_channel);
			num_view.setId(626742);
		    LayoutParams num_view_p = new RelativeLayout.LayoutParams(
		    		RelativeLayout.LayoutParams.WRAP_CONTENT,
		    		RelativeLayout.LayoutParams.WRAP_CONTENT);
			num_view_p.addRule(CENTER_VERTICAL);
		    num_view_p.addRule(ALIGN_PARENT_RIGHT);
			num_view.setLayoutParams(num_view_p); 
			this.addView(num_view);
		}
		else {
			// A negative number such as -1 only removes an existing badge.
			NumTextView num_view = (NumTextView)findViewById(626742);
			if (num_view!=null) this.removeView(num_view);
		}
	}
}
