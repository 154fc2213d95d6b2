/*
 * Builds a screen for entering an email address, with a title block, an address field and an
 * import button. The field always keeps the "@gmail.com" suffix: a text watcher puts it back
 * whenever it disappears, and a selection listener keeps the cursor in front of it, so the user
 * types only the name part. Pressing Go on the keyboard or tapping the button does the same thing:
 * it hides the keyboard and calls the first listener. getText then returns the whole field text,
 * suffix included.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;

public class DjazImportScreen extends  DjazAbsCloudScreen{
	
	/**
	 * The address field. getText reads it, and the anonymous listeners below reach it through this
	 * field.
	 */
	private DEditText email_edit;

	public DjazImportScreen(final Context context,boolean inWindow,int SH,int VS,final OnClickListener listener,OnClickListener listener1) {
		super(context);		
		setId(DjazID.SETTING_SCREEN);
		// init runs before any child view is added; the layout below reads padding and
		// window_width after it.
		init(inWindow,SH,VS);

		String titleColor = TvTheme.IMPORT_TITLE_TEXT_COLOR;
		String secondColor = TvTheme.IMPORT_TITLE_TEXT_SECOND_COLOR;
		// The title is HTML font markup with theme colors spliced into the color attributes; the
		// second paragraph is small, and the trailing breaks add space under it. getUpContainer
		// receives it together with the cloud drawable.
		String title = "<font color='"+titleColor+"'>Если у ваших домочадцев есть нужный вам список каналов, то вы можете просто ввести его google-почту и у вас станет точно такой же список</font><br><small><font color='"+secondColor+"'>На аккаунте, с которого хотите получить список, разрешите его экспорт в Меню - Настройки - Дополнительные возможности - Экспорт списка каналов</font><br><br><br><br></small>";
		addView(getUpContainer(R.drawable.tv_cloud,title));
		
		LinearLayout down_container = new LinearLayout(context);
        down_container.setOrientation(LinearLayout.VERTICAL);
		down_container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Half padding at the top and full padding at the bottom.
		down_container.setPadding(0, padding/2, 0, padding);
		down_container.setLayoutParams(new LinearLayout.LayoutParams(window_width, LayoutParams.MATCH_PARENT));
		addView(down_container);
		
		email_edit = new DEditText(context);
		
		final InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		RelativeLayout sc = new RelativeLayout(context);
		email_edit.setFocusableInTouchMode(true);
		email_edit.requestFocus();
		
		email_edit.setSingleLine();
		
		// This one span is both the field's first content and the value the watcher restores.
		final Spannable WordtoSpan = new SpannableString("@gmail.com");
		// The range 0..10 covers exactly the ten characters of "@gmail.com"; because the span is
		// EXCLUSIVE_EXCLUSIVE, text typed at either edge does not take the suffix color.
		WordtoSpan.setSpan(new ForegroundColorSpan(TvTheme.IMPORT_TEXT_COLOR), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		email_edit.setText(WordtoSpan);
		
		// Puts the cursor at 0 so that typing goes in front of the suffix.
		Selection.setSelection(email_edit.getText(), 0);
		email_edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		email_edit.setIncludeFontPadding(true);
		email_edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		email_edit.setTypeface(null,Typeface.BOLD);
		email_edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}					
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}					
			@Override
			public void afterTextChanged(Editable s) {
				if(!s.toString().contains("@gmail.com")){
					email_edit.setText(WordtoSpan);
					Selection.setSelection(email_edit.getText(), email_edit.getText().length());
				}
			}
		});
		email_edit.setOnSelectionChangedListener(new onSelectionChangedListener() {
			
			@Override
			public void onSelectionChanged(int selStart, int selEnd) {
				int count = email_edit.getText().length();
				// keep the cursor before the "@gmail.com" suffix
				if(selStart> count-10)
					Selection.setSelection(email_edit.getText(), (count-10<0)?0:count-10);	
			}
		});
		// Posted so that focus and the soft keyboard are requested once the view is attached.
		email_edit.post(new Runnable() {
	        @Override
	        public void run() {
	        	email_edit.requestFocusFromTouch();
	            imm.showSoftInput(email_edit, InputMethodManager.SHOW_IMPLICIT);
	        }
	    });
		// Shows a Go key, which matches the action that onEditorAction checks for.
		email_edit.setImeOptions(EditorInfo.IME_ACTION_GO);
		email_edit.setOnEditorActionListener( new TextView.OnEditorActionListener() {
	        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
	        	
	            // Returning true consumes Go; any other action returns false and is left to
	            // default handling.
	            if (actionId ==  EditorInfo.IME_ACTION_GO) {
	               
	            	imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
	            	// The listener receives the edit view here, not the button.
	            	listener.onClick(v);
	            	return true;
	            }
	            return false;
	        }
	    });
		// Horizontal padding is one and a half times the vertical padding.
		email_edit.setPadding(padding+padding/2, padding, padding+padding/2, padding);
		email_edit.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams text_1_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        sc.addView(email_edit,text_1_params);
        
        RelativeLayout.LayoutParams sc_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        sc_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        down_container.addView(sc, sc_params);

        RelativeLayout b_cont = new RelativeLayout(context);
        b_cont.setGravity(Gravity.BOTTOM);
        b_cont.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        down_container.addView(b_cont);

        TextView button = new TextView(context);
		button.setText("Импортировать список каналов");
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		button.setTextColor(Color.WHITE);
		button.setGravity(Gravity.CENTER);
		button.setBackgroundDrawable(DjazCommon.setPressedEffect(DjazCommon.DrawableFromResource(context, R.drawable.btn),0xffdf4a32));
		button.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(email_edit.getWindowToken(), 0);
				// Same path as the Go key, except the listener receives the button view.
				listener.onClick(v);
			}
		});

		RelativeLayout.LayoutParams b_params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		b_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// In a window, the button sits where b_cont's bottom gravity places it; otherwise it is
		// pinned to the bottom.
		if(!inWindow) b_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		b_cont.addView(button,b_params);
	}
	
	/**
	 * Callback for cursor moves, because EditText offers no listener for selection changes.
	 */
	public interface onSelectionChangedListener {

	    void onSelectionChanged(int selStart, int selEnd);

	}
	
	public class DEditText extends EditText { 
		
		  onSelectionChangedListener listener;
		
		  public DEditText(Context context) {
		    super(context);
		  }
		  
		  protected void setOnSelectionChangedListener(onSelectionChangedListener listener){
			  this.listener = listener;
		  }

		  @Override
		  protected void onSelectionChanged(int selStart, int selEnd) {
		    // setText at construction fires this before any listener is set, so a null listener is
		    // skipped.
		    if(listener != null)
		    {
		      listener.onSelectionChanged(selStart, selEnd);
		    }
		  }
	}
	
	@Override
	public String getText() {
		return email_edit.getText().toString();
	}
	
}
