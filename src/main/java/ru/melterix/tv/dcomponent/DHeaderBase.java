/*
 * Shared header bar logic: subclasses build a left button row, a middle container and a right
 * button row, and this class fills the rows with DHeaderButton views keyed by id. A button whose
 * id is already in a row replaces the old one at the same index. After every add or remove, the
 * middle container's side margin becomes that row's child count times a 56dp button width, so the
 * middle content clears the buttons. Adding button 11155 also registers a receive listener with
 * DjazGcmListenerService, which posts to mHandler and reruns insertReminder to redraw the update
 * badge on that button, while main_menu is kept in step with the same count.
 */
package ru.melterix.tv.dcomponent;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvConfig;
import ru.melterix.gcm.DjazGcmListenerService;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.subscreens.DjazMainMenu;
import ru.melterix.tv.R;

public abstract class DHeaderBase extends DItem {

    /**
     * Built by the subclass; the number of buttons in the left row sets the left margins below.
     */
    LinearLayout LButtonContainer;
    LinearLayout RButtonContainer;
    /**
     * Update count from the last insertReminder run, 0 to 2; also handed to main_menu.
     */
    int num;
    /**
     * Layout params of the subclass's middle container, whose left and right margins track the
     * button counts; null until a subclass assigns them, so every use checks.
     */
    RelativeLayout.LayoutParams cont_params;
    RelativeLayout.LayoutParams channel_logoParams;
    InputMethodManager imm;
    ImageView logo;
    TextView title;
    TextView subtitle;
    DjazMainMenu main_menu;
    DjazAlertChannelProperties ChProp;
    /**
     * Last button made by addLeftButton; setParameter drives this one only.
     */
    DHeaderButton button = null;

    public DHeaderBase(Context context) {
        super(context);
    }

    /**
     * Only ids 11155 and DjazID.BACK_BUTTON build a button. On API 14 and up the icon id stays -1,
     * so DHeaderButton draws a MaterialMenuDrawable, left as a burger for 11155 and flipped to the
     * arrow for back; older APIs get a static drawable instead.
     */
    public void addLeftButton(int id, View.OnClickListener listener) {
        int button_ic_res = -1;
        switch (id) {
            case 11155:
                if (Build.VERSION.SDK_INT < 14) button_ic_res = R.drawable.menu_ic;
                button = new DHeaderButton(context, button_ic_res, id, listener);
                button.setFlip(false);
                break;
            case DjazID.BACK_BUTTON:
                button_ic_res = -1;
                if (Build.VERSION.SDK_INT < 14) button_ic_res = R.drawable.back_ic;
                button = new DHeaderButton(context, button_ic_res, id, listener);
                button.setFlip(true);
                button.setParameter(0.999f);
                break;
            default:
                break;
        }

        // A view with this id already in the row is replaced at the same index, so repeated calls
        // keep one button per id and keep its position; otherwise the button is appended at the
        // end.
        int i = LButtonContainer.indexOfChild(LButtonContainer.findViewById(id));
        if (i < 0) {
            LButtonContainer.addView(button);
        } else {
            LButtonContainer.removeViewAt(i);
            LButtonContainer.addView(button, i);
        }
        // Each call re-registers the receive listener. The callback posts to mHandler instead of
        // calling insertReminder directly, so the badge update runs on the handler's looper.
        if (id == 11155) {
            DjazGcmListenerService.setOnReceivedListener(new DjazGcmListenerService.ReceivedListener() {
                @Override
                public void onReceived() {
                    mHandler.sendEmptyMessage(0);
                }
            });
            insertReminder();
        }
        // Margins are the left button count times 56dp: with two left buttons, the logo or
        // container starts two button widths in.
        int width=DjazCommon.dpToPx(56, context);
        if (channel_logoParams !=null) {
            channel_logoParams.leftMargin = LButtonContainer.getChildCount()*width;
        }

        // The container is shifted only when the logo holds an image; onBitmapSet applies the same
        // shift later.
        if (cont_params!=null && logo!= null && logo.getDrawable()!= null){
            cont_params.leftMargin = LButtonContainer.getChildCount()*width;
        }
    }

    /**
     * Recomputes the container's left margin from the left button count; with no left buttons the
     * margin is left unchanged.
     */
    public void onBitmapSet() {
        int width=DjazCommon.dpToPx(56, context);
        if (LButtonContainer.getChildCount()>0 && cont_params!=null) {
            cont_params.leftMargin = LButtonContainer.getChildCount() * width;
        }
    }

    public void addButton(int id, View.OnClickListener listener) {
        addButton(id, listener, false);
    }

    /**
     * checked picks between two icons for the toggle ids 11159, 12158 and 12157; an id not listed
     * keeps icon 0.
     */
    public void addButton(int id, View.OnClickListener listener, boolean checked) {

        int button_ic_res = 0;

        switch (id) {
            case 11158:
                button_ic_res = R.drawable.search_menu;
                break;
            case 11156:
                button_ic_res = R.drawable.filter_menu_ic;
                break;
            case 11157:
                button_ic_res = R.drawable.search_menu_ic;
                break;
            case 12161:
                button_ic_res = R.drawable.setting_ic_sync;
                break;
            case 12159:
                button_ic_res = R.drawable.add_ic;
                break;
            case 12163:
                button_ic_res = R.drawable.sub_menu_ic;
                break;
            case 11159:
                if (checked) {
                    button_ic_res = R.drawable.toolbar_edit_selectnone;
                } else {
                    button_ic_res = R.drawable.toolbar_edit_selectall;
                }
                break;
            case 12158:
                if (checked) {
                    button_ic_res = R.drawable.view_switch_now_list;
                } else {
                    button_ic_res = R.drawable.view_switch_now_time;
                }
                break;
            case 12157:
                if (checked) {
                    button_ic_res = R.drawable.view_switch_channels_logo;
                } else {
                    button_ic_res = R.drawable.view_switch_channels_list;
                }
                break;
            default:
                break;
        }
        insertButton(new DHeaderButton(context, button_ic_res, id, listener));
    }

    /**
     * The parameter shadows the field button, so right-side buttons never become the target of
     * setParameter. Same replace-in-place rule as the left row, then the right margin becomes the
     * right button count times 56dp.
     */
    private void insertButton(DHeaderButton button) {
        int id = button.getId();
        int i = RButtonContainer.indexOfChild(RButtonContainer.findViewById(id));
        if (i < 0) {
            RButtonContainer.addView(button);
        } else {
            RButtonContainer.removeViewAt(i);
            RButtonContainer.addView(button, i);
        }

        int w = DjazCommon.dpToPx(56, context);
        if (cont_params !=null)
            cont_params.rightMargin = RButtonContainer.getChildCount()*w;

    }

    /**
     * An id not in the row removes nothing, but the right margin is still recomputed.
     */
    public void removeButton(int id) {
        int i = RButtonContainer.indexOfChild(RButtonContainer.findViewById(id));
        if (i > -1) RButtonContainer.removeViewAt(i);
        if (cont_params != null)
            cont_params.rightMargin = RButtonContainer.getChildCount()*DjazCommon.dpToPx(56, context);
    }

    /**
     * Pushes the current count at once, so a menu attached after insertReminder still shows it.
     */
    public void setMainMenu(DjazMainMenu menu) {
        main_menu = menu;
        if (main_menu != null) main_menu.setUpdateNum(num);
    }

    public void setParameter(float value) {
        if (button != null) button.setParameter(value);
    }

    public abstract void setStr1Text(String t);

    public abstract void setStr2Text(String t);

    public abstract RelativeLayout.LayoutParams getParams();

    public abstract void setID(int id);

    public abstract void onChannelLogoClick();

    public abstract void ClickMenu();

    public abstract void setSearchProgress(boolean visible);

    public abstract void hideKeyboard();

    public abstract void setImageFromRes(int res_id, boolean color);

    public abstract boolean getSelected();

    public abstract void SetOnChangePropertiesListener(final DjazAlertChannelProperties.OnChangePropertiesListener listener);

    public abstract String getSearchText();

    public abstract void setSearchLine(boolean restore, TextView.OnEditorActionListener editorListener, TextWatcher watcher, View.OnClickListener listenerClear);

    // Shows the number of pending channel/program updates as a badge on the menu button
    public void insertReminder() {
        // Does nothing unless button 11155 is in the left row. num counts the two config flags, so
        // it is 0, 1 or 2; for example, both flags set gives 2 and the label "  2  ", with spaces
        // padding the badge.
        DHeaderButton button = (DHeaderButton) LButtonContainer.findViewById(11155);
        if (button != null) {
            num = 0;
            if (TvConfig.getBool("153:upg_channel:Boolean:0")) num++;
            if (TvConfig.getBool("154:upg_programs:Boolean:0")) num++;

            if (main_menu != null) main_menu.setUpdateNum(num);

            String num_label = "  " + String.valueOf(num) + "  ";
            // The badge is found by its id and reused. It is created once, shifted 2dp up and left
            // by negative margins, and removed again when the count drops to 0.
            NumTextView Num = (NumTextView) button.findViewById(DjazID.REMINDER_ICON);
            if (num >= 1) {
                if (Num != null) {
                    Num.setText(num_label);
                } else if (context != null) {
                    Num = new NumTextView(context, Color.parseColor("#AAFD4646"));
                    Num.setText(num_label);
                    Num.setId(DjazID.REMINDER_ICON);
                    Num.setTextColor(Color.WHITE);
                    Num.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    RelativeLayout.LayoutParams NumParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    int top = DjazCommon.dpToPx(2, context);
                    NumParams.topMargin = -top;
                    NumParams.leftMargin = -top;
                    Num.setLayoutParams(NumParams);
                    button.addView(Num);
                }
            } else {
                if (Num != null) button.removeView(Num);
            }
        }
    }

    /**
     * Created on the thread that constructs the header, so handleMessage runs on that thread's
     * looper; any message just reruns insertReminder.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            insertReminder();
        }
    };


    /**
     * Height is measured with spec 0, which is UNSPECIFIED mode, so the header takes the height
     * its children ask for rather than the parent's limit.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, 0);
    }
}
