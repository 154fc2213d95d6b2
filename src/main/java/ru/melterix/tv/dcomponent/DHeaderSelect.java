/*
 * A header bar with a left and a right button row around a centre container (cont). The centre
 * holds either a drop-down spinner (filter mode) or a text field (search mode). Callers hand
 * titles to setItems, then build each mode once with setSpinner and setSearch. setAction empties
 * the centre, puts in the chosen mode's view and shows the header button that switches to the
 * other mode. In search mode the field, its clear button and its hint layer share the centre, and
 * a text watcher swaps the hint for the clear button as text appears. Most inherited header
 * callbacks do nothing here.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.subscreens.DjazSpinnerAdapter;
import ru.melterix.tv.R;

public class DHeaderSelect extends DHeaderBase {
	private Spinner sp;
	private DHeaderButton filter_logo, search_logo;
	/**
	 * button_size is 56dp in pixels; it sizes both mode buttons and the centre's side padding.
	 * sp_index is the starting spinner selection and is adjusted only by the clamp in setSpinner.
	 */
	private int button_size, sp_index;
	private final int ACTION_SEARCH = 1, ACTION_FILTER = 2;
	private String[] sp_valuetitles;
	/**
	 * The unthemed context from the constructor. setSpinner builds the Spinner with it instead of
	 * the header-themed wrapper.
	 */
	private Context old_context;
	/**
	 * Set when the keyboard's search action fires and cleared by the next setAction, which then
	 * skips reopening the keyboard.
	 */
	private boolean pressed_search;
	private InputMethodManager imm;
	/**
	 * cont holds whichever mode view setAction chose. background_help is the hint layer shown
	 * while the search text is empty.
	 */
	private RelativeLayout cont, background_help;
	private ImageView clear;
	private EditText search_edit;
	
	public DHeaderSelect(Context context) {
		super(context);
		old_context = context;
		// Every header view except the Spinner is built with this themed wrapper.
		this.context = new ContextThemeWrapper(context, TvTheme.HEADER_THEME);
		this.setId(DjazID.HEADER);
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setWillNotDraw(false);
		imm = (InputMethodManager)this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		LButtonContainer = new LinearLayout(this.context);
		LButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		LButtonContainer.setGravity(Gravity.LEFT);
		LButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		addView(LButtonContainer);
		button_size = DjazCommon.dpToPx(56, this.context);
		cont = new RelativeLayout(this.context); 
		// One button width of padding on each side keeps centre content clear of the 56dp buttons
		// at either edge.
		cont.setPadding(button_size, 0, button_size, 0);
		cont_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		cont_params.addRule(CENTER_VERTICAL);
		cont.setLayoutParams(cont_params);
		addView(cont);
		RButtonContainer = new LinearLayout(this.context);
		RButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
		RButtonContainer.setGravity(Gravity.RIGHT);
		RButtonContainer.setLayoutParams(new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		addView(RButtonContainer);
	}
	@Override
	public void startAnimation(){
		// Forwards to the right-row button with id 12161 when it exists; without that button the
		// call does nothing, and stopAnimation behaves the same way.
		DHeaderButton logo = (DHeaderButton) RButtonContainer.findViewById(12161);
		if (logo!=null) 
			logo.startAnimation();
		}

	@Override
	public void stopAnimation(){
		DHeaderButton logo = (DHeaderButton) RButtonContainer.findViewById(12161);
		if (logo!=null) 
			logo.stopAnimation();
		}

    @Override
    public void setImage(final Bitmap bitmap){}
    
	public void clickSelectAllButton(){
		// callOnClick runs the view's click listener directly, with no touch feedback. The same id
		// 11159 also decides the mode buttons' margins in setSpinner and setSearch.
		View select_all_btn = RButtonContainer.findViewById(11159);
		if (select_all_btn!=null) select_all_btn.callOnClick();
	}
    public void setItems(String[] valuetitles){
    	// Only stores the titles. They take effect when setSpinner builds the spinner and are
    	// ignored once it exists.
    	sp_valuetitles=valuetitles;
    	}
    public void setSpinnerIndex(int index){
    	// Does nothing until setSpinner has built the spinner.
    	if (sp!=null) sp.setSelection(index, true);
    	}
    public int getSpinnerIndex(){
    	// Returns 0 before the spinner exists, which is the same as the first item.
    	if (sp!=null) return sp.getSelectedItemPosition();
    	return 0;
    	}
	@Override
	public RelativeLayout.LayoutParams getParams(){return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);}
	@Override
	public int getType(){return 0;}
	@Override
	public void setID(int id){}
	@Override
	public void setImageFromRes(int id_resource_image, boolean color){}
	@Override
	public void setStr1Text(String str){
		title.setText(str);
		}
	@Override
	public void setStr2Text(String str){}
	public void setSearchText(String item){
		if(item!=null && search_edit!=null) {
			// Setting the text fires the watcher added in setSearch, so the hint and clear views
			// and the listener's onTextChanged follow. The cursor then moves to the end: after
			// "news" it sits at 4.
			search_edit.setText(item);
			search_edit.setSelection(item.length());
			}
		}
	@Override
	public String getSearchText(){
		// Returns an empty string before setSearch, so the length checks in setAction treat a
		// missing field as empty.
		return (search_edit==null)? "" : search_edit.getText().toString();
		}
	@Override
	public void hideKeyboard(){
		// Uses search_edit's window token, so setSearch must have built the field first.
		imm.hideSoftInputFromWindow(search_edit.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
	}
	@Override
	public void SetOnChangePropertiesListener(DjazAlertChannelProperties.OnChangePropertiesListener ChangePropertiesListener){}
	public void setAction(int action) {
		// Emptying cont first lets each case add its views without meeting one that already has a
		// parent. Any other action value leaves the centre empty.
		this.cont.removeAllViews();
		this.invalidate();
		switch(action){
		case ACTION_FILTER:
			if (sp!=null) this.cont.addView(sp);
			if (filter_logo!=null) this.removeView(filter_logo);
			// The existence check stops search_logo from being added a second time, which would
			// throw because it already has a parent.
			if (search_logo!=null && this.findViewById(search_logo.getId())==null) this.addView(search_logo);
			break;
			
		case ACTION_SEARCH:
			if (search_edit!=null) this.cont.addView(search_edit);
			if (search_logo!=null) this.removeView(search_logo);
			// Same guard for filter_logo, the button that switches back to filter mode.
			if (filter_logo!=null && this.findViewById(filter_logo.getId())==null) this.addView(filter_logo);
			// Example: with an empty field the centre gets the field plus the hint layer. With
			// "abc" it gets the field plus the clear button instead.
			if (background_help!=null && getSearchText().length()<1 && this.cont.findViewById(background_help.getId())==null) this.cont.addView(background_help);
			if (clear!=null && getSearchText().length()>0) this.cont.addView(clear);
			// Skipped right after a keyboard search so the keyboard is not reopened, and before
			// setSearch has made the field. The focus and keyboard request is posted so it runs after
			// the field has been added above.
			if (!pressed_search && search_edit!=null)
				search_edit.post(new Runnable() {
			        @Override
			        public void run() {
			        	search_edit.requestFocusFromTouch();
			   			imm.showSoftInput(search_edit, InputMethodManager.SHOW_IMPLICIT);
			        }
			    });
			// Reset on every switch to search mode, so only the switch right after a keyboard
			// search skips the keyboard.
			pressed_search=false;
			break;
		}
		this.invalidate();
	}
	@Override
	public void setComponent(DComponent component){}
	@Override
	public void setSearchLine(boolean restore, TextView.OnEditorActionListener editorListener, TextWatcher textListener, OnClickListener clearListener){}
	@Override
	public void setSearchProgress(boolean state){}
	@Override
	public void onChannelLogoClick(){}
	@Override
	public boolean getSelected(){return false;}
	@Override
	public void ClickMenu(){}
	@Override
	public boolean isLocked(){return false;}
	public interface SpinnerListener {
		public void onClickFilterButton(View v);
		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id);
	}
	public interface SearchListener {
		public void onClickSearchButton(View v);
		public void onTextChanged(CharSequence s, int start, int before, int count);
		public void onTextClear();
		public void onEditorAction(TextView v, int actionId, KeyEvent event);
	}
	public void setSpinner(final SpinnerListener listener){			
		// Built once, and only when both a listener and titles exist. A later call with new titles
		// keeps the old spinner.
		if (sp == null && listener!=null && sp_valuetitles!=null) {
	    	DjazSpinnerAdapter spinnerArrayAdapter = new DjazSpinnerAdapter(context, android.R.layout.simple_spinner_item, sp_valuetitles);
	    	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	sp = new Spinner(old_context);
	    	sp.getBackground().setColorFilter(TvTheme.HEAD_MENU_ICON_COLOR, PorterDuff.Mode.SRC_ATOP);
	    	sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	    		@Override
	    		public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	    			((TextView)parentView.getChildAt(0)).setTextColor(TvTheme.HEAD_MENU_ICON_COLOR);
	    			View v = sp.getSelectedView();
	    			((TextView)v).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	    			listener.onItemSelected(parentView, selectedItemView, position, id);
	    	    }

	    		@Override
	    		public void onNothingSelected(AdapterView<?> parentView) {}
	    	});
	    	sp.setAdapter(spinnerArrayAdapter);
	    	// Lowers an out-of-range start index by one, once: with three titles an index of 3
	    	// becomes 2.
	    	if (sp_index >= spinnerArrayAdapter.getCount()) sp_index--;
	    	sp.setSelection(sp_index, true);
	    	sp.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	    // The filter button is built once, even when the spinner was not. Its click hides the
	    // keyboard before notifying the listener, if there is one.
	    if (filter_logo==null){
	    	OnClickListener clickfilter = new OnClickListener() {
				@Override
				public void onClick(View v) {
					DHeaderSelect.this.hideKeyboard();
					if (listener!=null) listener.onClickFilterButton(v);
				}
	    	};
	    	// Created but not added here; setAction(ACTION_SEARCH) puts it into the header.
	    	filter_logo = new DHeaderButton(this.context, R.drawable.filter_menu_ic, 11156, clickfilter);
	    	LayoutParams filter_logoParams = new RelativeLayout.LayoutParams(
	        		button_size, button_size);
	    	filter_logoParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        // The margin is fixed when the button is made. If view 11159 is already in the header,
	        // the margin leaves room for two buttons, e.g. 112dp at 56dp each; a view added later
	        // does not move it.
	        if (this.findViewById(11159) != null) filter_logoParams.rightMargin = button_size*2;
	    	filter_logo.setLayoutParams(filter_logoParams);
	    }
    } 
	
	/**
	 * Needs a non-null listener, because the editor, text and button callbacks below call it
	 * without a check.
	 */
	public void setSearch(final SearchListener listener) {			
		// The field and its helpers are built once. Later calls only create search_logo if it is
		// missing, and the listener passed first stays attached to the field.
		if (this.search_edit == null) {
			search_edit = new EditText(context);
            search_edit.setId(22454);
            search_edit.setFocusableInTouchMode(true);
            search_edit.requestFocus();
            search_edit.setSingleLine();
            search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search action sets pressed_search, hides the keyboard and notifies.
                    // Returning true for every action consumes all editor actions, search or not.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    	pressed_search=true;
                    	hideKeyboard();
                		listener.onEditorAction(v, actionId, event);
                    }
                    return true;
                }
            });
            search_edit.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Non-empty text removes the hint and adds the clear button unless cont
					// already holds it. Empty text only removes clear, so the hint comes back on
					// the next setAction(ACTION_SEARCH).
					if (s.length()>0) {
						cont.removeView(background_help);
						if (cont.findViewById(clear.getId())==null) cont.addView(clear);
						}
					else {
						cont.removeView(clear);
					}
					listener.onTextChanged(s, start, before, count);
				}
				@Override
				public void afterTextChanged(Editable s) {}
			});
	    	search_edit.setIncludeFontPadding(true);
	        search_edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	        search_edit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	        // Must run before any text change, since the watcher uses clear.
	        greateClearButton(listener);
	        // Adds the hint straight into cont while the field is empty, even before any
	        // setAction.
	        greateHelpLayer();
		}
	    if (search_logo==null){
	    	OnClickListener clicksearch = new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClickSearchButton(v);
				}
	    	};
	    	// Like filter_logo, made here but added by setAction(ACTION_FILTER), with the same
	    	// right-margin rule for view 11159.
	    	search_logo = new DHeaderButton(this.context, R.drawable.search_menu_ic, 11157, clicksearch);
	    	LayoutParams search_logoParams = new RelativeLayout.LayoutParams(
	        		button_size, button_size);
	    	search_logoParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        if (this.findViewById(11159) != null) search_logoParams.rightMargin = button_size*2;
	    	search_logo.setLayoutParams(search_logoParams);
	    }
    } 

	private void greateHelpLayer() {
		// Builds the hint only when the field is empty and no hint exists yet.
		if (search_edit.getText().length()<1 && background_help == null){
			background_help = new RelativeLayout(this.context);
			background_help.setId(8446);
			LayoutParams b_params = new RelativeLayout.LayoutParams(
	    			RelativeLayout.LayoutParams.WRAP_CONTENT,
	    			RelativeLayout.LayoutParams.MATCH_PARENT);
			b_params.addRule(CENTER_VERTICAL);
			this.cont.addView(background_help, b_params);
        	int padding = DjazCommon.dpToPx(12, this.context);
        	TextView text = new TextView(this.context);
        	text.setPadding(padding, 0, 0, 0);
        	text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        	text.setTextColor(TvTheme.HEAD_TEXT_COLOR);
        	// View.setAlpha exists from API 11, so older devices show the hint at full opacity
        	// instead of 38%.
        	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
        		text.setAlpha(0.38f);}
        	text.setText("Что искать");
        	LayoutParams txtp = new RelativeLayout.LayoutParams(
        			LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
    		txtp.addRule(CENTER_VERTICAL);
    		text.setLayoutParams(txtp); 
        	background_help.addView(text);
		}
	}
	
	protected void greateClearButton(final SearchListener listener){
		// Built once and not added anywhere here; the watcher and setAction place it in cont.
		if (this.clear == null){
		    clear = new ImageView(this.context);
		    clear.setId(8447);
		    clear.setImageResource(R.drawable.ic_close);
            clear.setColorFilter(TvTheme.HEAD_MENU_ICON_COLOR, android.graphics.PorterDuff.Mode.MULTIPLY);
        	clear.setScaleType(ImageView.ScaleType.CENTER_CROP); 
            clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Emptying the field fires the watcher first, which removes clear and sends
					// onTextChanged with empty text. onTextClear follows after that.
					search_edit.setText("");
					listener.onTextClear();
					}
		    	});
            // Only the pressed state has a drawable, so the button shows a translucent black
            // square while touched and no background otherwise.
            ColorDrawable pressed = new ColorDrawable(0x50000000); 
        	int size = DjazCommon.dpToPx(24, this.context);
        	int padding = DjazCommon.dpToPx(6, this.context);
        	pressed.setBounds(0,0,size,size); 
        	StateListDrawable drawList = new StateListDrawable();
        	drawList.addState(new int[] {android.R.attr.state_pressed}, pressed); 
            clear.setBackgroundDrawable(drawList);
		    LayoutParams clear_logoParams = new RelativeLayout.LayoutParams(
	        		size, size);
		    clear_logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    	clear_logoParams.addRule(ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	        // A 24dp square, vertically centred and 6dp in from the right edge of cont's padded
	        // area.
	        clear_logoParams.rightMargin = padding;
	        clear.setLayoutParams(clear_logoParams);
		}
	}
}
