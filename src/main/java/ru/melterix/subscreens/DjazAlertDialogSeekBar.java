/*
 * Shows a settings dialog with one or two seek lines whose positions are loaded from TvConfig and
 * written back to it. Callers fill the ids, labels, value titles, optional value arrays and config
 * keys through the setters, then call show(), which runs init() to build the builder and views,
 * creates the dialog and shows it. The shared seek listener records each moved position in
 * conf_index1 or conf_index2, and Save turns those indexes into stored values. Save, Cancel and
 * the back key each dismiss the dialog and report to the listener with their code and id1.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DSeekLine;

public class DjazAlertDialogSeekBar {
	private AlertDialog.Builder alertDialogBuilder;
	private DSeekLine seek1,seek2;
	/**
	 * The seek listener tells the lines apart by comparing SeekBar.getId() with these, so if both
	 * are equal every change goes to the first line.
	 */
	private int id1, id2;
	private String name1,name2,savename1,savename2,title;
	private String[] valuetitles1,valuetitles2;
	private int [] items_data1,items_data2;
	/**
	 * Current positions as indexes into the valuetitles arrays; when the matching items_data is
	 * null the index itself is the stored value.
	 */
	private int conf_index1,conf_index2;
	private AlertDialog alertDialog;
	private Context context;
	private OnAlertButtonClickListener AListener;
	
	public DjazAlertDialogSeekBar (Context context,String title){
		this.context=context;
		this.title=title;
	}
	
	/**
	 * Reads every field set through the setters, so all of them must be set before show(); each
	 * show() builds a fresh builder and fresh views.
	 */
	public void init(){

		alertDialogBuilder = DjazCommon.getAlertDialogBuilder(context, title);
		// Listener codes: 105955 save, 106955 cancel, 107955 back key
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res=false;
				if ( event.getAction() == KeyEvent.ACTION_UP ){
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							// alertDialog is only assigned in show() after init() returns, so this
							// listener depends on the dialog having been created that way.
							alertDialog.dismiss();
							if(AListener!=null) AListener.ButtonClick(107955, id1);
							res=true;
							break;
					}
				}
				return res;
			}
		});

		LinearLayout gcont = new LinearLayout(context);
		gcont.setOrientation(LinearLayout.VERTICAL);

		SeekBar.OnSeekBarChangeListener SeekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onProgressChanged(SeekBar seek, int index, boolean fromUser) {
				if(seek.getId()==id1){
					conf_index1 = index;
					seek1.setProgressText(valuetitles1[index]);
				}else if(seek.getId()==id2){
					conf_index2 = index;
					seek2.setProgressText(valuetitles2[index]);
				}
			}
		};


		// With a value array the stored value is mapped back to its position, e.g. data {10, 20,
		// 30} and stored 20 give index 1; without one the stored int is the index.
		conf_index1 = (items_data1 == null) ? TvConfig.getInt(savename1) : searchIndex(items_data1, TvConfig.getInt(savename1));

		seek1 = new DSeekLine(context, name1, id1, valuetitles1, items_data1, conf_index1, SeekListener);
		gcont.addView(seek1);

		// The second line is optional and only built when its titles were set; the save handler
		// checks the same field.
		if (valuetitles2 != null) {

			conf_index2 = (items_data2 == null) ? TvConfig.getInt(savename2) : searchIndex(items_data2, TvConfig.getInt(savename2));
			seek2 = new DSeekLine(context, name2, id2, valuetitles2, items_data2, conf_index2, SeekListener);
			gcont.addView(seek2);
		}

		alertDialogBuilder.setView(gcont);

		alertDialogBuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				// Reports cancel with code 106955; nothing is written to TvConfig.
				AListener.ButtonClick(106955, id1);
			}
		});
		
		alertDialogBuilder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Maps the index back to a value, e.g. index 2 with data {10, 20, 30} stores 30.
				int rezult1 = (items_data1 == null)?conf_index1:items_data1[conf_index1];
				TvConfig.set(savename1, rezult1);
				if(valuetitles2!=null){
					// For the time zone line a checked box switches to the automatic shift instead
					// of saving the chosen zone, and the checked state itself is stored under its
					// own key either way.
					if(name2.equals("Часовой пояс")){
						if(seek2.isChecked()){
							DjazCalendar.getInstance().setAutoGlobalTimeShift();
						}else{
							int rezult2 = (items_data2 == null)?conf_index2:items_data2[conf_index2];
							TvConfig.set(savename2, rezult2);
						}
						TvConfig.set("113:auto_global_timeshift:Boolean:1", seek2.isChecked());

					}else{
						int rezult2 = (items_data2 == null)?conf_index2:items_data2[conf_index2];
						TvConfig.set(savename2, rezult2);
					}
				}
				alertDialog.dismiss();
				AListener.ButtonClick(105955, id1);
				// Runs after the listener has been told about the save.
				DjazCalendar.reset();
			}
		});	
	};
	
	public void setAlertButtonClickListener(OnAlertButtonClickListener AListener){
		this.AListener=AListener;
	}
	public void setValueTitles1(String[] valuetitles){
		this.valuetitles1=valuetitles;
	}
	public void setValueTitles2(String[] valuetitles){
		this.valuetitles2=valuetitles;
	}
	public void setItemsData1(int[] items_data){
		this.items_data1=items_data;
	}
	public void setItemsData2(int[] items_data){
		this.items_data2=items_data;
	}
	public void setid1(int id){
		this.id1=id;
	}
	public void setid2(int id){
		this.id2=id;
	}
	public void setSaveName1(String savename){
		this.savename1=savename;
	}
	public void setSaveName2(String savename){
		this.savename2=savename;
	}
	public void setSeekName1(String name){
		this.name1=name;
	}
	public void setSeekName2(String name){
		this.name2=name;
	}
	public boolean isShowing(){
		return alertDialog.isShowing();
	}
	public void show(){
		init();
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		DjazCommon.changeFontSize(context, alertDialog);
	}
	public void dismiss(){
		alertDialog.dismiss();
	}
	/**
	 * Linear search for the first position holding rezult; returns 0 when the value is absent or
	 * data is empty, so an unknown stored value opens the line at its first item.
	 */
	public int searchIndex(int[] data, int rezult) {
		int ret = 0;
		int len = data.length;
		for (int i = 0; i < len; i++) {
			if (data[i] == rezult) {
				ret = i;
				break;
			}
		}
		return ret;
	}

}
