/*
 * Builds the navigation drawer's side panel: a header with the current channel list's logo, name
 * and channel count, a small logo for the previously used list, a toggle row, and a list that
 * shows either the main menu or the saved channel lists. init creates the views and calls build,
 * which fills them from SelectedChannelList, and then toMenuItems. The header row and item clicks
 * switch CurrentList between the two item sets, and every drawer close resets it to the menu.
 * Tapping the small logo animates a swap, sets logo_click and closes the drawer, and the
 * drawer-closed callback then reports that list to the caller's listener.
 */
package ru.melterix.subscreens;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.melterix.common.CircleImageView;
import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.ResizeAnimation;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.dcomponent.DComponent;

public class DjazMainMenu extends LinearLayout {

    private TextView text, text1;
    private CircleImageView   logo, small_logo;
    private ImageView arrow;
    private DrawerLayout drawer;
    private DjazList list;
    private Context context;
    /**
     * channel_list and last_channel_list hold list ids read in build, and a last_channel_list
     * below 0 hides the small logo. size and small_size are the 64 dp and 48 dp logo sizes in
     * pixels, set in init and reused by the swap animation and by build.
     */
    private int channel_list, last_channel_list, size, small_size;
    /**
     * Set at the end of the swap animation just before the drawer closes, and read and cleared in
     * onDrawerClosed, so only a close started by the swap reports the last list.
     */
    private boolean logo_click;
    private AdapterView.OnItemClickListener listener;
    /**
     * The "Загрузить всё" menu entry, kept so setUpdateNum can change its number; toMenuItems
     * replaces it with a new object each time it runs.
     */
    private DComponent dcomponent;

    public DjazMainMenu(Context context, DrawerLayout drawer) {
        super(context);
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(TvTheme.MAIN_MENU_BACKGROUND_COLOR);
        this.drawer = drawer;
        init();
    }

    /**
     * Starts with removeAllViews so it can be run again to rebuild the whole panel. Order matters:
     * build writes into logo, small_logo, text, text1 and arrow, which must exist first, and
     * toMenuItems needs list.
     */
    public void init() {
        this.removeAllViews();
        // padding is reassigned below to 16, 2 and 8 dp, and each block uses it right after its
        // own reassignment.
        int padding = DjazCommon.dpToPx(16, context);

        int header_height = DjazCommon.dpToPx(150, context);
        RelativeLayout container = new RelativeLayout(context);
        container.setBackgroundResource(R.drawable.menu_bg);
        container.setPadding(0, padding, 0, padding / 2);
        container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, header_height));
        this.addView(container);


        size = DjazCommon.dpToPx(64, context);
        int logo_margin= DjazCommon.dpToPx(4, context);

        RelativeLayout logo_container = new RelativeLayout(context);
        logo_container.setPadding(padding, 0, padding, 0);
        container.addView(logo_container);

        logo = new CircleImageView(context);
        logo.setMargin(logo_margin);
        logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        logo_container.addView(logo);


        small_size = DjazCommon.dpToPx(48, context);

        small_logo = new CircleImageView(context);
        small_logo.setMargin(logo_margin);
        small_logo.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Darkens the small logo on press; returning false leaves the event unconsumed so the
        // click listener below still fires, and that click handler clears the filter again.
        small_logo.setOnTouchListener(new View.OnTouchListener() {
                                          @Override
                                          public boolean onTouch(View v, MotionEvent event) {
                                              if(event.getAction() == MotionEvent.ACTION_DOWN)
                                                  small_logo.setColorFilter(0x50000000, PorterDuff.Mode.MULTIPLY);
                                              return false;
                                          }
                                      }
        );

        logo_container.addView(small_logo);

        // switching to the last used channel list: the small logo moves onto the big one
        small_logo.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(final View view) {

            small_logo.clearColorFilter();

            // Both positions are screen coordinates, so their difference is the shift that moves
            // the small logo onto the big one whatever their parents' offsets are.
            int rect_to[] = new int[2];
            logo.getLocationOnScreen(rect_to);

            int rect_from[] = new int[2];
            small_logo.getLocationOnScreen(rect_from);


            ResizeAnimation resizeAnimation = new ResizeAnimation(view, small_size, size);

            // The width gained by the resize is added to the horizontal shift; for example, with
            // the big logo at 32, the small one at 232, size 128 and small_size 96, x is 32 - 232
            // + 32 = -168.
            int x = rect_to[0] - rect_from[0] + (size - small_size);
            int y = rect_to[1] - rect_from[1];

            TranslateAnimation animation = new TranslateAnimation(0.0f,x, 0.0f, y );


            // Passing true shares one interpolator; the set's 400 ms duration applies to both the
            // resize and the move, and fill-after keeps the small logo in its end position.
            AnimationSet as = new AnimationSet(true);
            as.setDuration(400);
            as.setFillEnabled(true);
            as.setFillAfter(true);
            as.addAnimation(resizeAnimation);
            as.addAnimation(animation);

            // Fades the big logo out over the same 400 ms as the move; its end listener starts the
            // second stage.
            AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f);
            animation1.setDuration(400);
            animation1.setFillAfter(true);
            animation1.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }
                @Override
                public void onAnimationEnd(Animation animation) {

                    // Shrinks the big logo to half the small size and pins it to the right, where
                    // the small logo started, so the next set grows it there from small_size / 2
                    // to small_size while fading in. build later replaces these layout params,
                    // undoing this.
                    logo.getLayoutParams().width = small_size / 2;
                    logo.getLayoutParams().height = small_size / 2;
                    ((RelativeLayout.LayoutParams)logo.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    logo.requestLayout();

                    AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
                    ResizeAnimation resizeAnimation = new ResizeAnimation(logo, small_size / 2, small_size);


                    AnimationSet as = new AnimationSet(true);
                    as.setDuration(300);
                    as.setFillEnabled(true);
                    as.setFillAfter(true);
                    as.addAnimation(animation2);
                    as.addAnimation(resizeAnimation);

                    as.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // logo_click must be set before closeDrawers so that onDrawerClosed
                            // sees it and reports the last list.
                            logo_click = true;
                            drawer.closeDrawers();
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });

                    logo.startAnimation(as);

                }
                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            // Both animations start together; the big logo's fade listener, not the small logo's
            // set, drives the next stage.
            logo.startAnimation(animation1);
            small_logo.startAnimation(as);

        }
        });


        // Background with only a pressed state: the header row shows the tinted colour while
        // pressed and nothing otherwise.
        ColorDrawable color_drawable = new ColorDrawable(0x551111FF);
        StateListDrawable state = new StateListDrawable();
        state.addState(new int[] {android.R.attr.state_pressed}, color_drawable);


        RelativeLayout button = new RelativeLayout(context);
        button.setPadding(padding, padding / 2, padding, padding / 4);
        button.setBackgroundDrawable(state);
        RelativeLayout.LayoutParams button_p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        button_p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        button.setLayoutParams(button_p);
        container.addView(button);

        padding = DjazCommon.dpToPx(16, context);
        int arrow_top_margin= DjazCommon.dpToPx(24, context);
        arrow = new ImageView(context);
        arrow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams arrow_p = new RelativeLayout.LayoutParams(padding, padding);
        arrow_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        arrow_p.topMargin = arrow_top_margin;

        arrow.setLayoutParams(arrow_p);
        button.addView(arrow);

        // Switches between the two item sets; the arrow points up while channel lists are shown
        // and down for the main menu.
        button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(CurrentList == MENU_ITEMS) {
                toChListItems(context);
                arrow.setImageResource(R.drawable.arrow_up);
            }
            else {
                toMenuItems(context);
                arrow.setImageResource(R.drawable.arrow_down);
            }
        }
        });

        // Vertical pair holding the list name and the channel count, both filled by build.
        LinearLayout text_container = new LinearLayout(context);
        text_container.setOrientation(LinearLayout.VERTICAL);
        button.addView(text_container);

        padding = DjazCommon.dpToPx(2, context);

        float font_scale = DjazCommon.getFontScale();


        text = new TextView(context);
        text.setPadding(padding, 0, 0, 0);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * font_scale);
        text.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        text.setTypeface(null, Typeface.BOLD);
        text.setTextColor(TvTheme.MAIN_MENU_HEADER_TEXT1_COLOR);
        text_container.addView(text);

        text1 = new TextView(context);
        text1.setPadding(padding, 0, 0, 0);
        text1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14 * font_scale);
        text1.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        text1.setTextColor(TvTheme.MAIN_MENU_HEADER_TEXT2_COLOR);
        text_container.addView(text1);

        padding = DjazCommon.dpToPx(8, context);
        // An empty TextView with a tiny text size serves, through its bottom padding, as an 8 dp
        // spacer between header and list.
        TextView divider = new TextView(context);
        divider.setPadding(0, 0, 0, padding);

        divider.setTextSize(0.1f);
        this.addView(divider);


        // Built-in dividers are turned off, so the DIVIDER_LINE items added by the item builders
        // are the only separators.
        list = new DjazList(context, null, null);
        list.setDividerHeight(0);
        list.setDivider(null);

        this.addView(list);

        // build fills the header and then toMenuItems fills the list, so CurrentList starts at
        // MENU_ITEMS with the arrow pointing down.
        build();
        toMenuItems(context);


    }

    /**
     * Refreshes the header from the stored selection: the current list's colour, icon and name,
     * the last list's logo, and the channel count.
     */
    public void build() {

        SelectedChannelList selected_channel_list = SelectedChannelList.getInstance(context);


        channel_list = selected_channel_list.getCurrentChannelList();

        int channel_list_color = selected_channel_list.getListColorFromID(channel_list);
        // Writes the list colour into the shared theme and casts context to Activity, so the panel
        // needs an Activity context; any other Context throws ClassCastException here.
        TvTheme.CHANNEL_LIST_COLOR = channel_list_color;
        TvTheme.setTheme((Activity) context, TvTheme.getTheme());
        // Clearing the animation and giving fresh layout params undoes the fill-after state and
        // right alignment left by the swap animation, putting the logo back at size by size.
        logo.clearAnimation();
        logo.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        logo.setFillColor(channel_list_color);
        logo.setImageResource(DjazCommon.getChannelListIcon(selected_channel_list.getListIconFromID(channel_list)));

        last_channel_list = selected_channel_list.getLastChannelList();

        if(last_channel_list > -1)
            small_logo.setVisibility(View.VISIBLE);
        else
            small_logo.setVisibility(View.GONE);

        // The last list's colour and icon are looked up even when its id is below 0 and the logo
        // is hidden; the icon is set only when getChannelListIcon returns more than -1, otherwise
        // the previous image stays.
        channel_list_color = selected_channel_list.getListColorFromID(last_channel_list);



        small_logo.clearAnimation();
        RelativeLayout.LayoutParams small_logo_p = new RelativeLayout.LayoutParams(small_size, small_size);
        small_logo_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        small_logo.setLayoutParams(small_logo_p);
        small_logo.setFillColor(channel_list_color);

        int res_id = DjazCommon.getChannelListIcon(selected_channel_list.getListIconFromID(last_channel_list));

        if(res_id > -1)
            small_logo.setImageResource(res_id);


        String name = selected_channel_list.getListNameFromID(channel_list);
        text.setText(name);

        // For example, 23 channels gives "23 канала" and 11 gives "11 каналов".
        int ch_count = SelectedChannel.getInstance(context).size();
        text1.setText(ch_count + " канал" + getEnd(ch_count));
        arrow.setImageResource(R.drawable.arrow_down);

    }

    /**
     * Returns the ending for "канал". Values ending in 10 to 20 (such as 12 or 112) give "ов".
     * Otherwise it goes by the last digit: 1 gives "", 2 to 4 give "а", anything else gives "ов".
     * So 21 gives "", 23 gives "а", 0 gives "ов".
     */
    private String getEnd(int count) {

        String end;
        if(count % 100 >= 10 && count % 100 <=20)
            end = "ов";
        else {

            int i = count % 10;
            if(i == 1) end="";
            else if(i >= 2 && i < 5) end="а";
            else end="ов";

        }
        return end;
    }

    /**
     * CurrentList tells the header row which item set is showing; it starts at MENU_ITEMS (0).
     */
    private int CurrentList=0;
    private final int CH_LIST_ITEMS = 1;
    private final int MENU_ITEMS = 0;
    /**
     * Rebuilds the list with one entry per row of the ch_list table in ord order, followed by a
     * divider, "Добавить" and "Управление списками". Each entry carries the list's id as its
     * channel id, which reaches the caller's listener.
     */
    private void toChListItems(Context context) {

        CurrentList = CH_LIST_ITEMS;
        list.clear();

        // Rows are read by position from 0 to getCount() - 1, with column indexes looked up once
        // by name; an empty table leaves only the divider and the two fixed entries.
        Cursor c = DataHelper.getInstance(context, null).getDatabase().
                rawQuery("SELECT id, icon, color, name, ord FROM ch_list ORDER BY ord", null);

        int id_ = c.getColumnIndex("id");
        int icon_ = c.getColumnIndex("icon");
        int color_ = c.getColumnIndex("color");
        int name_ = c.getColumnIndex("name");
        int ord_ = c.getColumnIndex("ord");

        int len = c.getCount();
        for(int i = 0; i < len; i++) {

            c.moveToPosition(i);
            DComponent component = new DComponent();
            component.setID(DjazID.MENU_LINE_CH_LIST);
            component.setChannelID(c.getInt(id_));
            component.setChannelOrd(c.getInt(ord_));
            component.setTitle(c.getString(name_));

            int icon_id = DjazCommon.getChannelListIcon(c.getInt(icon_));
            component.setResource(icon_id);
            component.setDrawable(DjazCommon.DrawableFromResource(context, icon_id));

            component.setColor(c.getInt(color_));
            component.setType(DComponent.MENU_LINE);

            list.addComponent(component);
        }
        // The cursor is closed once every row has been copied into a component.
        c.close();


        DComponent component = new DComponent();
        component.setType(DComponent.DIVIDER_LINE);
        list.addComponent(component);

        DComponent component1 = new DComponent();
        component1.setID(DjazID.MENU_ADD_LINE);
        component1.setTitle("Добавить");
        component1.setResource(R.drawable.add_ic);
        component1.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.add_ic));
        component1.setColor(TvTheme.MENU_ICON_COLOR);
        component1.setType(DComponent.MENU_LINE);
        list.addComponent(component1);

        DComponent component2 = new DComponent();
        component2.setID(DjazID.MENU_SETTING_LINE);
        component2.setTitle("Управление списками");
        component2.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.settings_ic));
        component2.setColor(TvTheme.MENU_ICON_COLOR);
        component2.setType(DComponent.MENU_LINE);
        list.addComponent(component2);

        ((BaseAdapter)list.getAdapter()).notifyDataSetChanged();




    }


    /**
     * Rebuilds the main menu. "Полная версия" and the component of type 12 are added only while
     * DjazID.PRO is below 1; the other entries are always added, in this order.
     */
    private void toMenuItems(Context context) {

        CurrentList = MENU_ITEMS;

        list.clear();

        DComponent component = new DComponent();
        component.setID(10);
        component.setTitle("Полная версия");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.cash_ic));
        component.setColor(TvTheme.MENU_CASH_ICON_COLOR);
        component.setType(1);
        if(DjazID.PRO < 1)
            list.addComponent(component);

        component = new DComponent();
        component.setType(12);
        if(DjazID.PRO < 1)
            list.addComponent(component);

        component = new DComponent();
        component.setID(DjazID.MENU_LINE_CHANNEL_LIST);
        component.setTitle("Списки каналов");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.ch_lists_ic));
        component.setColor(TvTheme.MENU_ICON_COLOR);
        component.setType(DComponent.MENU_LINE);
        list.addComponent(component);


        component = new DComponent();
        component.setID(DjazID.MENU_LINE_CHANNEL);
        component.setTitle("Каналы");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.ch_list_ic));
        component.setColor(TvTheme.MENU_ICON_COLOR);
        component.setType(DComponent.MENU_LINE);
        list.addComponent(component);


        // Stored in the field so setUpdateNum can reach it; each call here replaces it, so a
        // number set earlier is not copied to the new entry.
        dcomponent = new DComponent();
        dcomponent.setID(DjazID.MENU_LINE_DOWNLOAD);
        dcomponent.setTitle("Загрузить всё");
        dcomponent.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.download_ic));
        dcomponent.setColor(TvTheme.MENU_ICON_COLOR);
        dcomponent.setType(DComponent.MENU_LINE);
        list.addComponent(dcomponent);


        component = new DComponent();
        component.setType(DComponent.DIVIDER_LINE);
        list.addComponent(component);


        component = new DComponent();
        component.setID(DjazID.MENU_LINE_SETTING);
        component.setTitle("Настройки");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.settings_ic));
        component.setColor(TvTheme.MENU_ICON_COLOR);
        component.setType(DComponent.MENU_LINE);
        list.addComponent(component);



        component = new DComponent();
        component.setID(DjazID.MENU_LINE_ABOUT);
        component.setTitle("О программе");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.about_ic));
        component.setColor(TvTheme.MENU_ICON_COLOR);
        component.setType(DComponent.MENU_LINE);
        list.addComponent(component);


        component = new DComponent();
        component.setID(DjazID.MENU_LINE_EXIT);
        component.setTitle("Выход");
        component.setDrawable(DjazCommon.DrawableFromResource(context, R.drawable.exit_ic));
        component.setColor(TvTheme.MENU_ICON_COLOR);
        component.setType(DComponent.MENU_LINE);
        list.addComponent(component);



        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();



    }


    /**
     * Wraps the caller's listener. A tap on "Списки каналов" switches the list to channel lists
     * and keeps the drawer open; any other tap, channel list entries included, closes the drawer
     * and then forwards parent, view, position and id unchanged. Each call adds another drawer
     * listener, so two calls report the swap twice.
     */
    public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {

        this.listener = listener;

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is taken from the list by position, and its component id, not
                // the row id, picks the branch.
                DComponent comp = ((DjazList) parent).getComponent(position);
                if(comp.getID() == DjazID.MENU_LINE_CHANNEL_LIST) {
                    toChListItems(context);
                    arrow.setImageResource(R.drawable.arrow_up);
                }
                else {
                    drawer.closeDrawers();
                    listener.onItemClick(parent, view, position, id);
                }
            }
        });


        drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View v, float slideOffset) {
            }
            @Override
            public void onDrawerOpened(View v) {
            }
            @Override
            public void onDrawerClosed(View v) {
                // after the logo animation, report a click on the last used channel list
                if(logo_click) {
                    logo_click = false;
                    // The caller gets a throwaway list holding one MENU_LINE_CH_LIST entry with
                    // the last list's id, and position 0 points at it, so the code that handles a
                    // tapped channel list entry can read it with getComponent(position).
                    DComponent component = new DComponent();
                    component.setID(DjazID.MENU_LINE_CH_LIST);
                    component.setChannelID(last_channel_list);
                    DjazList tmp_list = new DjazList(context, null, null);
                    tmp_list.addComponent(component);
                    listener.onItemClick(tmp_list, small_logo, 0, 0);

                }
                // Every close resets the panel to the main menu with a down arrow, so the drawer
                // always reopens on the menu.
                arrow.setImageResource(R.drawable.arrow_down);
                toMenuItems(context);

            }
            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

    }

    /**
     * Sets the number on the stored download entry and redraws the visible rows without reloading
     * the adapter; init runs toMenuItems, so dcomponent is non-null after construction.
     */
    public void setUpdateNum(int num) {
        dcomponent.setChannelNum(num);
        list.invalidateViews();
    }

}
