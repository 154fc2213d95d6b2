/*
 * Shows a settings dialog whose first value is picked on a spinner line and whose optional second
 * value is set on a seek line, both loaded from and saved to TvConfig. Callers fill the fields
 * through setters and call show(), which runs init(), creates the dialog and shows it. The seek
 * listener tracks the second index as it moves, while the spinner's index is read only when Save
 * is pressed. setNoSetting() switches to a custom two-line title and drops the Cancel button,
 * leaving Save and the back key as the ways out.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvConfig;
import ru.melterix.tv.dcomponent.DSeekLine;
import ru.melterix.tv.dcomponent.DSpinnerLine;

public class DjazAlertDialogSpinnerSeekBar {
	private AlertDialog.Builder alertDialogBuilder;
	private DSeekLine seek2;
    private DSpinnerLine spinner1;
	private int id1, id2;
	private String name1,name2,savename1,savename2,title;
	private String[] valuetitles1,valuetitles2;
	private int [] items_data1,items_data2;
	private int conf_index1,conf_index2;
	private AlertDialog alertDialog;
	/**
	 * When true, init() uses a DjazAlertTitle with a fixed explanatory line instead of a plain
	 * title and leaves out the Cancel button.
	 */
	boolean NoSetting=false;
	private Context context;
	private OnAlertButtonClickListener AListener;
	
	public DjazAlertDialogSpinnerSeekBar(Context context, String title){
		this.context = context;
		this.title = title;
	}
	
	public void init(){
		// The title is set below instead, in one of two styles.
		alertDialogBuilder = DjazCommon.getAlertDialogBuilder(context, null);

		if (NoSetting == false) {
			// Before API 11 the title is coloured through HTML font markup; newer levels get the
			// plain text.
			if (Build.VERSION.SDK_INT < 11) {
				alertDialogBuilder.setTitle(Html.fromHtml("<font color='#33B5E5'>" + title + "</font>"));
			} else {
				alertDialogBuilder.setTitle(title);
			}
		} else {
			DjazAlertTitle alert_title = new DjazAlertTitle(context);
			alert_title.setTitle(title);
			alert_title.setPath("Выберите в какой календарь добавлять напоминания об избранном");
			alertDialogBuilder.setCustomTitle(alert_title);
		}
		// The dialog cannot be cancelled by the system or by touching outside; the back key still
		// reaches the key listener below, which dismisses it.
		alertDialogBuilder.setCancelable(false);
		// Listener codes: 105955 save, 106955 cancel, 107955 back key
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res=false;
				if ( event.getAction() == KeyEvent.ACTION_UP ){
					switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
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
				// Only the seek line reports through this listener; the spinner is read directly
				// on save.
				if(seek.getId()==id2){
					conf_index2 = index;
					seek2.setProgressText(valuetitles2[index]);
				}
			}
		};


		// Same mapping as the seek line, e.g. data {5, 15} and stored 15 give index 1; the spinner
		// opens at that index.
		conf_index1 = (items_data1 == null) ? TvConfig.getInt(savename1) : searchIndex(items_data1, TvConfig.getInt(savename1));

		spinner1 = new DSpinnerLine(context, name1, id1, valuetitles1, items_data1, conf_index1);
		gcont.addView(spinner1);

		if (valuetitles2 != null) {

			conf_index2 = (items_data2 == null) ? TvConfig.getInt(savename2) : searchIndex(items_data2, TvConfig.getInt(savename2));
			seek2 = new DSeekLine(context, name2, id2, valuetitles2, items_data2, conf_index2, SeekListener);
			gcont.addView(seek2);
		}

		alertDialogBuilder.setView(gcont);

		if (NoSetting == false) {
			alertDialogBuilder.setNegativeButton("Отмена", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
					AListener.ButtonClick(106955, id1);
				}
			});
		}

		alertDialogBuilder.setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
                // The spinner's current index replaces the one loaded in init(), then is mapped to
                // a stored value the same way as the seek line, e.g. index 0 with data {5, 15}
                // stores 5.
                conf_index1 = spinner1.getItemIndex();
				int rezult1 = (items_data1 == null)?conf_index1:items_data1[conf_index1];
				TvConfig.set(savename1, rezult1);

				if(valuetitles2!=null){
					// conf_index2 holds the last seek position reported by the listener, or the
					// loaded index if the line was never moved.
					int rezult2 = (items_data2 == null)?conf_index2:items_data2[conf_index2];
					TvConfig.set(savename2, rezult2);
				}

				alertDialog.dismiss();
				// Code 105955 marks a save; it is sent after both values are stored.
				AListener.ButtonClick(105955, id1);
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
	 * Returns the first position holding rezult, or 0 when absent or data is empty, so an unknown
	 * stored value opens at the first item.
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

	/**
	 * Must be called before show(), since init() reads the flag; nothing in the class clears it
	 * again.
	 */
	public void setNoSetting(){
		NoSetting = true;
	}

}
