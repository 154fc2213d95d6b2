/*
 * Shows a one-time sequence of tap-target tips over views of the canvas. The constructor keeps
 * only the tip numbers whose TvConfig flag is still true, pairs each with its view, covers the
 * canvas with a click-absorbing layer and starts the chain. next calls the IndexN method for the
 * current tip, which shows a prompt through showSideNavigationPrompt. When that prompt finishes
 * hiding, its flag is cleared and index advances. After the last tip the listener is told and the
 * layer is removed.
 */
package ru.melterix.subscreens;

import android.app.Activity;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.melterix.common.MaterialTapTargetPrompt;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.R;

public class DjazHelp {

	/**
	 * When false, tips are still shown but their flags stay set, so they appear again next time.
	 */
	boolean										write			=	 true;
	private Activity							activity;
	/**
	 * indexss holds the tip numbers to show, in the order given; viewss maps each tip number to
	 * its target view, and index is the current position in indexss.
	 */
	private List<Integer>						indexss			=	new ArrayList<Integer>();
	private Map<Integer, View>					viewss			=	new HashMap<Integer, View>();
	private int									index			=	0;
	private RelativeLayout						layer;
	private DjazScreenCanvas					canvas;
	private HelpEndListener						listener;
	
	/**
	 * Position codes for setPosition.
	 */
	private final int 							LEFT 			=	 1;
	private final int							CENTER			=	 0;
	private final int 							RIGHT 			=	 2;
	
	/**
	 * indexs[i] is a tip number from 0 to 8 that selects a key, and views[i] is its target, so
	 * views needs at least as many entries as indexs.
	 */
	public DjazHelp(Activity activity, DjazScreenCanvas canvas, int[] indexs, View[] views, HelpEndListener listener) {
		
		this.activity = activity; 
		this.canvas =   canvas;
		this.listener =   listener;
		String[] keys		= {"129:help_index_0:Boolean:1","130:help_index_1:Boolean:1","131:help_index_2:Boolean:1","132:help_index_3:Boolean:1",
			 			       "133:he lp_index_4:Boolean:1","134:help_index_5:Boolean:1","135:help_index_6:Boolean:1","136:help_index_7:Boolean:1",
			 			       "137:help_index_8:Boolean:1"};
		for (int i = 0 ; i < indexs.length; i++){
			int tmp_index	=	indexs[i];
			if (TvConfig.getBool(keys[tmp_index])){
				indexss.add(tmp_index);
				viewss.put(tmp_index, views[i]);
			}
		}
		
		// With nothing to show the constructor stops here: no layer is added and listener.onEnd is
		// never called.
		if (indexss.size() == 0) return;
		
		// transparent layer that swallows clicks while the prompts are shown
		layer = new RelativeLayout(activity);
		layer.setBackgroundColor(0x00000000);
		layer.setClickable(true);
		layer.setOnClickListener(new View.OnClickListener() {

			                @Override
			                public void onClick(View v) {
			                	}
			            });
		
		RelativeLayout.LayoutParams sc_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		canvas.addView(layer, sc_params);
		
		next();
		
		
	}

	private void showSideNavigationPrompt(String title, String text, String key, int target_index, int icon, int position) {

		View target = viewss.get(target_index);
		if (target != null) {
			
		MaterialTapTargetPrompt.Builder tapTargetPromptBuilder = new 
				MaterialTapTargetPrompt.Builder(activity)
		                .setPrimaryText(title)
		                .setSecondaryText(text)
		                .setAnimationInterpolator(new FastOutSlowInInterpolator());
		// Icon codes of zero or below, such as the -1 passed by later tips, leave the prompt
		// without an icon.
		if (icon > 0)tapTargetPromptBuilder.setIcon(icon);
		tapTargetPromptBuilder.setPosition(position);
		tapTargetPromptBuilder.setTarget(target);
		// Passes the number of target views and the current position, e.g. 3 and 1 while the
		// second of three tips is shown.
		tapTargetPromptBuilder.setIndex(viewss.size(), index);
		tapTargetPromptBuilder.setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
		            @Override
		            public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
		            }

		            @Override
		            public void onHidePromptComplete() {
		                // Clearing the flag makes the constructor's getBool check fail next time,
		                // so this tip is not queued again.
		                if (write) TvConfig.set(key, false);
		               
		                index++;
		                next();
		            }
		        });
		        tapTargetPromptBuilder.show();
		} else {
			// A tip without a target view is passed over.
			index++;
			next();
		}

	}

	private void next(){
		// Same as index >= indexss.size(): with three tips, positions 0, 1 and 2 are shown and
		// index 3 ends the sequence.
		if (index + 1	>	indexss.size()){
			
			if (listener != null) listener.onEnd();
			canvas.removeView(layer);
			return;
		}
		
		int this_index	=	indexss.get(index);
		switch(this_index)
		{
			case 0	:	Index_0();
					  break;
			case 1	:	Index_1();
			  		  break;
			case 2	:	Index_2();
			  		  break;
			case 3	:	Index_3();
			  		  break; 
			case 4	:	Index_4();
			  		  break;
			case 5	:	Index_5();
			  		  break;
			case 6	:	Index_6();
			  		  break;
			case 7	:	Index_7();
			  		  break;
			case 8	:	Index_8();
			  		  break; 
			  		  
			  default:  
		
				break;
		}
	}
	/**
	 * Each IndexN passes N as its target and the same key string as keys[N] in the constructor;
	 * the strings must match exactly, or the flag cleared after the prompt is not the one checked.
	 */
	private void Index_0() {
		
		showSideNavigationPrompt("Переключение каналов", "Переключайте каналы передвигая шапку или используйте кнопки громкости", "129:help_index_0:Boolean:1", 0, R.drawable.swap_horizontal_ic, RIGHT);
	}
	private void Index_1() {
		
		showSideNavigationPrompt("Переключение дней", "Переключайте дни недели передвигая список", "130:help_index_1:Boolean:1", 1, R.drawable.swap_horizontal_ic, LEFT);
	}
	private void Index_2() {
		
		showSideNavigationPrompt("Добавить в избранное", "Добавляйте передачи в избранное длинным нажатием на строку", "131:help_index_2:Boolean:1", 2, R.drawable.ic_touch, RIGHT);
		
	}
	private void Index_3() {
		showSideNavigationPrompt("Переход на канал", "Для быстрого перехода на канал нажмите на его название", "132:help_index_3:Boolean:1", 3, R.drawable.ic_touch, CENTER);
	}
	private void Index_4() {
		showSideNavigationPrompt("Переход на день", "Переходите на день недели нажав на него", "133:he lp_index_4:Boolean:1", 4, -1, CENTER);
	}
	private void Index_5() {
		
		showSideNavigationPrompt("Часовой пояс", "Если время передачи отображается неправильно, проверте настройки часового пояса в настройках устройства и приложения, кроме того сдвиг времени можно настроить для каждого канала персонально", "134:help_index_5:Boolean:1", 5, -1, CENTER);
	}
	private void Index_6() {
		showSideNavigationPrompt("Добавить в избранное", "Добавляйте передачи в избранное нажав на звездочку", "135:help_index_6:Boolean:1", 6, -1, CENTER);
	}
	private void Index_7() {
		showSideNavigationPrompt("Наличие анонса", "Передачи, отмеченные серым треугольником, имеют анонс", "136:help_index_7:Boolean:1", 7, -1, CENTER);
	}
	private void Index_8() {
		showSideNavigationPrompt("Выбор отображения", "Переключайте отображение нажав на кнопку", "137:help_index_8:Boolean:1", 8, -1, CENTER);
	}

	/**
	 * onEnd fires once, after every queued tip has been shown or passed over and before the layer
	 * is removed.
	 */
	public interface HelpEndListener {
		public void onEnd();
	}


}
