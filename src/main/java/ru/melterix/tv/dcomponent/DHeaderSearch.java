/*
 * Search variant of the header: a themed bar with the left button row, a middle container holding
 * an EditText, and the right button row. setSearchLine must run before the search helpers, since
 * it builds the field and creates the clear button and hint layer. While typing, the hint shows on
 * an empty field and the clear button shows otherwise. Submitting from the keyboard stores the
 * trimmed query in the static search_text, keeps a filtered copy for getSearchText, and calls the
 * caller's listener only when both are non-empty. setSearchProgress swaps the clear button for a
 * spinner during a search, and the logo, image and selection methods are empty stubs.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DCircle;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.tv.R;

public class DHeaderSearch extends DHeaderBase {

    /**
     * Static, so the last submitted query outlives this header and setSearchLine with restore true
     * can restore it.
     */
    public static String search_text=null;
    private DCircle progress;
    private RelativeLayout cont;
    private ImageView clear;
    private EditText search_edit;
    private RelativeLayout background_help;
    /**
     * Filtered form of the last submitted query. It stays empty until a submission in this header,
     * including after a restore.
     */
    private String filtered_search_text="";

    public DHeaderSearch(Context context) {
        super(context);
        // The themed wrapper replaces context, so every view built below and in the helpers uses
        // the header theme.
        this.context = new ContextThemeWrapper(context, TvTheme.HEADER_THEME);

        setId(DjazID.HEADER);
        setGravity(Gravity.CENTER_VERTICAL);
        setWillNotDraw(false);
        imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);

        LButtonContainer = new LinearLayout(this.context);
        LButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        LButtonContainer.setGravity(Gravity.LEFT);
        LButtonContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        addView(LButtonContainer);

        // cont starts one button width in through its padding, and DHeaderBase then adjusts its
        // margins as buttons are added. It is added after the left row and before the right row,
        // so right buttons draw above it.
        int container_margin = DjazCommon.dpToPx(56, this.context);
        cont = new RelativeLayout(this.context);
        cont.setId(10455);
        cont.setPadding(container_margin, 0, 0, 0);
        cont_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        cont_params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont.setLayoutParams(cont_params);
        addView(cont);

        RButtonContainer = new LinearLayout(this.context);
        RButtonContainer.setOrientation(LinearLayout.HORIZONTAL);
        RButtonContainer.setGravity(Gravity.RIGHT);
        RButtonContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        addView(RButtonContainer);
    }

    @Override
    public void ClickMenu(){};
    @Override
    public void onChannelLogoClick(){};
    @Override
    public void SetOnChangePropertiesListener(final DjazAlertChannelProperties.OnChangePropertiesListener listener){};
    @Override
    public void setID(int id){};
    @Override
    public boolean getSelected() {
        return false;
    }
    public void setImage(Bitmap bmp, boolean changeble, int num){};
    @Override
    public void setImage(Bitmap bitmap){};
    /**
     * Fills the parent's width at the header's own height.
     */
    @Override
    public RelativeLayout.LayoutParams getParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void startAnimation(){};
    @Override
    public void stopAnimation(){};
    @Override
    public int getType(){ return 0; }
    @Override
    public boolean isLocked(){ return false;}
    @Override
    public void setComponent(DComponent c){};

    // Keeps only Cyrillic and Latin letters, digits, hyphens and whitespace
    private String filter_text(String search) {
        return search.toString().trim().replaceAll("[^а-яА-ЯёЁa-zA-Z0-9\\-\\s]+", "");
    }

    /**
     * Created once and not attached here; onTextChanged, setSearchLine and setSearchProgress add
     * or remove it. A tap empties the field before calling the listener, so the listener sees
     * empty text.
     */
    protected void greateClearButton(final View.OnClickListener listener) {
        if (clear==null) {
            clear = new ImageView(context);
            clear.setId(8447);
            clear.setImageResource(R.drawable.ic_close);
            clear.setColorFilter(TvTheme.HEAD_MENU_ICON_COLOR, PorterDuff.Mode.MULTIPLY);
            clear.setScaleType(ImageView.ScaleType.CENTER_CROP);
            clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    search_edit.setText("");
                    listener.onClick(v);
                }
            });

            // The translucent 24dp fill is shown only in the pressed state.
            Drawable pressed = new ColorDrawable(Color.parseColor("#50000000"));
            int pr_size = DjazCommon.dpToPx(24, context);
            int margin = DjazCommon.dpToPx(6, context);
            pressed.setBounds(0, 0, pr_size, pr_size);

            StateListDrawable drawList = new StateListDrawable();
            drawList.addState(new int[]{android.R.attr.state_pressed}, pressed);
            clear.setBackgroundDrawable(drawList);

            RelativeLayout.LayoutParams clear_logoParams = new RelativeLayout.LayoutParams(pr_size, pr_size);
            clear_logoParams.addRule(RelativeLayout.CENTER_VERTICAL);
            clear_logoParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            clear_logoParams.rightMargin = margin;

            clear.setLayoutParams(clear_logoParams);
        }
    }

    /**
     * Creates the hint layer only when the field is empty and none exists yet. In either case, an
     * existing layer is added back to cont if it was removed.
     */
    private void greateHelpLayer() {
        if (search_edit.getText().length() < 1 && background_help == null) {
            background_help = new RelativeLayout(context);
            background_help.setId(8446);
            RelativeLayout.LayoutParams helpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            helpParams.addRule(RelativeLayout.CENTER_VERTICAL);
            cont.addView(background_help, helpParams);

            int padding = DjazCommon.dpToPx(12, context);
            TextView text = new TextView(context);
            text.setPadding(padding, 0, 0, 0);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            text.setTextColor(TvTheme.HEAD_TEXT_COLOR);
            if (Build.VERSION.SDK_INT >= 11) text.setAlpha(0.38f);
            text.setText("Что искать");
            RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            text_p.addRule(RelativeLayout.CENTER_VERTICAL);
            text.setLayoutParams(text_p);
            background_help.addView(text);
        }
        if (background_help != null){
            if(cont.findViewById(background_help.getId()) == null)
                cont.addView(background_help);
        }
    }

    /**
     * Builds an 18dp spinner once, right-aligned with a 9dp margin, without attaching it;
     * setSearchProgress adds it.
     */
    private void greateProgress() {
        if (progress==null) {
            int psize = DjazCommon.dpToPx(18, context);
            int margin_pr = DjazCommon.dpToPx(9, context);

            progress = new DCircle(context, psize, R.drawable.progress_c, Color.WHITE);
            progress.setId(21414);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(psize, psize);
            progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            progressParams.rightMargin = margin_pr;

            progress.setLayoutParams(progressParams);
        }
    }

    /**
     * Needs search_edit, so setSearchLine must have run first.
     */
    public void hideKeyboard(){
        imm.hideSoftInputFromWindow(search_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    };

    @Override
    public void setStr1Text(String t){
        title.setText(t);
    }

    @Override
    public void setStr2Text(String t){
    }

    /**
     * Returns the filtered query, not the raw text kept in search_text.
     */
    @Override
    public String getSearchText() {
        return filtered_search_text;
    };

    public void setImageFromRes(int res_id, boolean color){};

    /**
     * restore true restores the stored query without raising the keyboard; false focuses the field
     * and shows the keyboard.
     */
    @Override
    public void setSearchLine(boolean restore, final TextView.OnEditorActionListener editorListener, final TextWatcher watcher, final View.OnClickListener listenerClear){

        search_edit = new EditText(context);
        search_edit.setId(22454);
        search_edit.setFocusableInTouchMode(true);
        search_edit.requestFocus();
        search_edit.setSingleLine();
        search_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // Posting defers focus and the keyboard until queued UI work has run, by which time the
        // field has been added to cont below.
        if(!restore) search_edit.post(new Runnable() {
            @Override
            public void run() {
                search_edit.requestFocusFromTouch();
                imm.showSoftInput(search_edit, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Only the search action is consumed; other actions return false and keep their
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search_text = v.getText().toString().trim();
                    search_edit.setCursorVisible(false);
                    hideKeyboard();
                    // Example: input " !!! " gives search_text "!!!" but an empty filtered text,
                    // so the splash prompt is shown and editorListener is not called.
                    filtered_search_text = filter_text(search_text);
                    if (search_text !=null && search_text.length()>0 && filtered_search_text.length()>0){
                        editorListener.onEditorAction(v, actionId, event);
                    } else {
                        DjazAlertSplash.show(context, "Введите условие поиска", Gravity.CENTER);
                    }
                    handled = true;
                }
                return handled;

            }
        });
        search_edit.addTextChangedListener(new TextWatcher(){
            public void afterTextChanged(Editable s) {
                watcher.afterTextChanged(s);
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
                watcher.beforeTextChanged(s, start, count, after);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // A non-empty field swaps the hint for the clear button and an empty one swaps
                // back. The id check prevents adding a view that is already in cont, since adding
                // a view that has a parent throws. The caller's watcher is called after the swap.
                if (s.length() > 0) {
                    cont.removeView(background_help);
                    if (cont.findViewById(clear.getId()) == null)
                        cont.addView(clear);
                } else {
                    cont.removeView(clear);
                    if (cont.findViewById(background_help.getId()) == null)
                        cont.addView(background_help);
                }
                watcher.onTextChanged(s, start, before, count);

            }

        });
        // Tapping brings back the cursor that a submit or restore hid.
        search_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                search_edit.setCursorVisible(true);
            }

        });
        search_edit.setIncludeFontPadding(true);
        search_edit.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
        cont.addView(search_edit, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Both helpers run after the field is in cont; the hint layer goes in because the new
        // field is still empty.
        greateClearButton(listenerClear);
        greateHelpLayer();

        // restore refills the stored raw query with the cursor hidden and shows the clear button
        // in place of the hint. The text watcher already made that swap during setText, so the id
        // check avoids a second add.
        if (restore && search_text != null) {
            search_edit.setText(search_text);
            search_edit.setCursorVisible(false);
            cont.removeView(background_help);
            if (cont.findViewById(clear.getId()) == null)
                cont.addView(clear);
        }
    }

    /**
     * Needs setSearchLine to have run, since clear is read. Starting swaps the clear button for
     * the spinner only while the clear button is shown; stopping removes the spinner and restores
     * the clear button if it is absent.
     */
    @Override
    public void setSearchProgress(boolean set) {
        // greateProgress ensures the spinner exists before start or stop is called on it; a start
        // request while the clear button is absent changes nothing.
        greateProgress();
        if (set && cont.findViewById(clear.getId())!=null){
            cont.removeView(clear);
            if (cont.findViewById(progress.getId()) == null)
                cont.addView(progress);
            progress.start();
        } else if (!set){
            progress.stop();
            cont.removeView(progress);
            if (cont.findViewById(clear.getId())==null) cont.addView(clear);
        }
    }

}
