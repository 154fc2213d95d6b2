/*
 * Shows a warning dialog with a fixed title and warning icon, the given message, an optional
 * custom view and up to two buttons. Callers set the view, button texts and one shared click
 * listener, then call show(), which rebuilds the builder in init() and displays the dialog. Both
 * buttons report through the same listener, which tells them apart by its which argument.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import ru.melterix.common.DjazCommon;
import ru.melterix.tv.R;

public class DjazAlertWarning {
	private AlertDialog.Builder alertDialogBuilder;
	private String message,left,right;
	private DialogInterface.OnClickListener ButtonListener;
	private AlertDialog alertDialog;
	private View view;
	private Context context;
	
	public DjazAlertWarning (Context context,String message){
		this.context=context;
		this.message=message;
	}
	
	public void init(){
		String title = "Внимание";
		alertDialogBuilder = DjazCommon.getAlertDialogBuilder(context, title);
		alertDialogBuilder.setIcon(R.drawable.warning);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setView(view);
		// A null label leaves that button out, e.g. setButtoneText(null, "OK") gives only a
		// positive button.
		if(left!=null)
			alertDialogBuilder.setNegativeButton(left, ButtonListener);
		if(right!=null)
			alertDialogBuilder.setPositiveButton(right, ButtonListener);
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean res=false;
				switch ( event.getAction() )
				{
		        case KeyEvent.ACTION_UP:
		            switch ( keyCode ) 
		            {
		            // Back only dismisses; unlike the buttons, no listener is told.
		            case KeyEvent.KEYCODE_BACK:
		            	dialog.dismiss();
		            	res=true;
		            	break;
		            }
				}
				return res;
			}	
		});
	}
	
	public void setView(View view){
		this.view=view;
	}
	public void setAlertButtonClickListener(DialogInterface.OnClickListener ButtonListener){
		this.ButtonListener=ButtonListener;
	}
	public void setButtoneText(String left, String right){
		this.left=left;
		this.right=right;
	}
	/**
	 * Only valid after show(), since alertDialog is created there.
	 */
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

}
