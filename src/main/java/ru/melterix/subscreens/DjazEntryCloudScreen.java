/*
 * Builds the cloud start screen in its constructor: a header made by getUpContainer from the
 * tv_cloud drawable and a prompt, a scrollable HTML description of channel-list sync and settings
 * backup, and a Google sign-in button whose clicks go to the listener passed in. The views nest as
 * down_container holding a scroll area above a button area. inWindow switches the heights, and
 * TvTheme.ORIENTATION_PORTRAIT switches the button row's direction and widths. padding,
 * window_width and w_params are inherited fields, read only after init has run.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

//Стартовый экран
public class DjazEntryCloudScreen	extends DjazAbsCloudScreen {
	
	/**
	 * inWindow gives the scroll view and button area WRAP_CONTENT heights instead of MATCH_PARENT;
	 * SH and VS go straight to init, and listener becomes the sign-in button's click handler.
	 */
	public DjazEntryCloudScreen(Context context, boolean inWindow, int SH, int VS, View.OnClickListener listener, View.OnClickListener secondListener) {
		super(context);
		setId(DjazID.SETTING_SCREEN); 
		init(inWindow, SH, VS);
		//текст
		addView(getUpContainer(R.drawable.tv_cloud,"Включите TV Control Cloud для синхронизации списка каналов на всех ваших устройствах и резервного копирования настроек приложения"));
		
		LinearLayout down_container = new LinearLayout(context);		
		down_container.setOrientation(LinearLayout.VERTICAL);
		down_container.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		// Top padding is half the bottom one; with padding 15, integer division gives 7 on top and
		// 15 below.
		down_container.setPadding(0, padding/2, 0, padding);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(window_width, ViewGroup.LayoutParams.WRAP_CONTENT);
    	down_container.setLayoutParams(params1); 	
		addView(down_container);

		String boldTextColor = TvTheme.CLOUD_BOLDTEXT_COLOR;
		String textColor = TvTheme.CLOUD_TEXT_COLOR;
		
		RelativeLayout s_cont = new RelativeLayout(context);	
		s_cont.setGravity(Gravity.CENTER_VERTICAL);
		// Weight 1 here against weight 2 on bg_cont divides down_container's height between the
		// text area and the button area.
		LinearLayout.LayoutParams paramss = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		s_cont.setLayoutParams(paramss);
		down_container.addView(s_cont);

		ScrollView scrool_container = new ScrollView(context);
		scrool_container.setBackgroundColor(0x11111111);
		// fillViewport stretches the TextView to at least the scroll view's height, so its
		// CENTER_VERTICAL gravity can centre short text.
		scrool_container.setFillViewport(true);
    	RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, inWindow ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
		scrool_container.setLayoutParams(pars); 
   	
		s_cont.addView(scrool_container);
    	
		TextView text = new TextView(context);
		// boldTextColor colours the bold headings and textColor the body text; both are pasted
		// into the font tags, so they must be valid HTML colour strings.
		text.setText(Html.fromHtml("<font color='" + boldTextColor+ "'><strong>Синхронизация списка каналов</strong></font><br><font color='" + textColor+"'>Один раз настройте список каналов и при подключении к учетной записи Google с других устройств вы сможете изменять его с любого устройства и он автоматически синхронизируется на остальных</font><br><br><font color='" + boldTextColor+ "'><strong>Резервное копирование настроек</strong></font><br><font color='" + textColor+ "'>Надежное хранение настроек на случай обновления приложения или потери данных на нем</font>"));

		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13); 
		// Sides get one and a half times padding: padding 20 gives 30 left and right, 10 on top
		// and 20 below.
		text.setPadding(padding+padding/2, padding/2,padding+padding/2, padding); 
		    	
    	text.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
    	text.setScrollContainer(true);
    	RelativeLayout.LayoutParams pars1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	text.setLayoutParams(pars1); 
		
    	scrool_container.addView(text) ;
    	
    	
    	
    	RelativeLayout bg_cont = new RelativeLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 2);
    	bg_cont.setLayoutParams(params);
    	down_container.addView(bg_cont); 
    	
    	RelativeLayout bg1_cont = new RelativeLayout(context);
    	bg1_cont.setGravity(Gravity.BOTTOM); 
		// The button area fills bg_cont unless inWindow, where it shrinks to the button's height;
		// BOTTOM gravity keeps the button at its lower edge.
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, inWindow? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
    	bg1_cont.setLayoutParams(params3);
    	bg_cont.addView(bg1_cont);
    	
    	LinearLayout button_container = new LinearLayout(context);
    	button_container.setOrientation(TvTheme.ORIENTATION_PORTRAIT ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
    	LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	button_container.setLayoutParams(params4); 	
		
    	bg1_cont.addView(button_container);				
    	
		// Width 0 in landscape lets weight 1 set b_cont's width inside the horizontal button row;
		// in portrait the row stacks vertically, so b_cont simply fills the width.
		w_params =  TvTheme.ORIENTATION_PORTRAIT ? ViewGroup.LayoutParams.MATCH_PARENT : 0;

	   	   		   	    
		RelativeLayout b_cont = new RelativeLayout(context);		
		b_cont.setGravity(Gravity.BOTTOM); 
		// Only in landscape is half of padding kept free to the right of the button.
		if(!TvTheme.ORIENTATION_PORTRAIT) b_cont.setPadding(0, 0, padding/2, 0);  
    	LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(w_params, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    	b_cont.setLayoutParams(params6); 	
		button_container.addView(b_cont);
    	
		TextView button = new TextView(context);
		button.setId( 107955); 
		button.setText("Войти с учетной записью Google");
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);           
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER_VERTICAL);
        Drawable normal 	=	DjazCommon.DrawableFromResource(context, R.drawable.btn_google_signin_normal);
        Drawable pressed	=	DjazCommon.DrawableFromResource(context, R.drawable.btn_google_signin_pressed);
        StateListDrawable drawList = new StateListDrawable();
        // Pressed must be added before enabled: StateListDrawable uses the first matching state
        // set, and a pressed button also matches the enabled entry, so the reverse order would
        // never show the pressed image.
        drawList.addState(new int[] {android.R.attr.state_pressed}, pressed);
        drawList.addState(new int[] {android.R.attr.state_enabled}, normal);
        button.setBackgroundDrawable(drawList);
		button.setOnClickListener(listener);
		RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		b_cont.addView(button, b_params);
		
	}	

	/**
	 * Returns null, so any caller of getText on this screen must cope with a null value.
	 */
	@Override
	public String getText() {

		return null;
	}
}
