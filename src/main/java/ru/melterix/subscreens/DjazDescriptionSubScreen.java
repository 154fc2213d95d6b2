/*
 * Builds the description panel for one TV programme. The panel has a header row with the title, a
 * favourite star and a share button, and a scrollable body with a category/year and content-rating
 * line, the description text and, optionally, IMDB data. The star and share controls depend on
 * whether the programme has already started or ended, judged once against the current time when
 * the panel is built. When the config flag is on and the category is film, serial or none,
 * mHandler receives the IMDB JSON, either read from a per-title cache file or downloaded when the
 * button is tapped. It caches fetched text, parses it, and the parser's result reaches rezHandler,
 * which places a DjazIMDBDataSubScreen below the text in place of the button. An empty or
 * unparseable result puts a sub-screen built with null data there instead.
 */
package ru.melterix.subscreens;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownloadIMDB;
import ru.melterix.common.DjazID;
import ru.melterix.common.JsonIMDBDataParser;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DButton;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DItem;
import ru.melterix.tv.dcomponent.DProgressLine;

// ============================================================================================
// Обьект описания программы включающий звезды, расшаривания, описание, и т.п.
// ============================================================================================
public class DjazDescriptionSubScreen extends LinearLayout {

    /**
     * Both flags are set once in the constructor from the current time. For a programme that has
     * finished, both are true. The star click handler reads them to refuse toggling.
     */
    private boolean starting = false;
    private boolean ending = false;
    /**
     * Stays true when the JSON reaching mHandler comes from a download, so it gets written to the
     * cache. It is cleared when a cache file already exists, so cached text is not rewritten.
     */
    private boolean save = true;

    /**
     * Description view. Its fixed id anchors the IMDB button and the IMDB sub-screen directly
     * below it.
     */
    private TextView text;
    /**
     * Holds HTML, not plain text: the programme title, possibly followed by a <br> and the second
     * title in <small>.
     */
    private String title;
    /**
     * Content of the scroll view: the filter line, the description, then either imdbButton or sub.
     */
    private RelativeLayout sc_cont;
    /**
     * Created only in the IMDB branch of the constructor, so it stays null when that feature is
     * off. DownloadIMDBData is reached only from the button built in that same branch.
     */
    private Handler mHandler;
    /**
     * Remembered so the empty-result path does not add a second placeholder sub-screen once one is
     * already a child of sc_cont.
     */
    private DjazIMDBDataSubScreen sub;
    /**
     * Exists only when no cache file was found. It is removed from sc_cont as soon as parsed data
     * or an empty result arrives.
     */
    private DjazImdbButton imdbButton;

    // ============================================================================================
    public DjazDescriptionSubScreen(final Context context, DComponent component, final OnClickListener listener) {
        super(context);

        setOrientation(VERTICAL);

        // One-pixel line in the divider colour at the top of the panel.
        final TextView divider = new TextView(context);
        divider.setBackgroundColor(TvTheme.DESCRIPTION_DIVIDER_COLOR);
        divider.setMaxHeight(1);
        addView(divider);

        title = component.getTitle();
        float font_scale = DjazCommon.getFontScale();

        String second_title = component.getSecondTitle();

        // The length test runs before trimming. For example, "  ab " (5 characters) passes and is
        // then shown as "ab".
        if ((second_title != null) && (second_title.length() > 3)) {
            second_title = second_title.trim();
            title += "<br><small>" + second_title + "</small>";
        }

        // May be null. The placeholder text is substituted only later, so msg built below leaves
        // the description out rather than sharing the placeholder.
        String desc = DataHelper.getInstance(context, null).getString("desc", component.getID());


        // Plain text handed to the share chooser: channel name, start date and HH:mm, title, the
        // second title whenever it is non-null (the header's length test is not applied here),
        // then the description.
        final String msg = SelectedChannel.getInstance(context).getChannelNameFromID(component.getChannelID()) + "\n" +
                DjazCalendar.getInstance().SecondsToDate(component.getStart()) + " " +
                DjazCalendar.getInstance().To_HHmm_Format(component.getStart()) + "\n" +
                component.getTitle() + (component.getSecondTitle() == null ? "" : "\n" + component.getSecondTitle()) +
                (desc == null ? "" : "\n\n" + desc);

        long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();

        // Times are compared in seconds. With start 1000, stop 1600 and now 1200, starting is true
        // and ending is false, meaning the programme is on air. At now 1700 both flags are true.
        starting = CurrSeconds >= component.getStart();
        ending = CurrSeconds >= component.getStop();

        final RelativeLayout container = new RelativeLayout(context);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setBackgroundColor(TvTheme.DESCRIPTION_LABEL_BACKGROUND_COLOR);
        container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(container);

        float component_scale = DjazCommon.getComponentScale();
        int icon_size = DjazCommon.dpToPx((float) (32.0 * font_scale), context);
        int min_height = DjazCommon.dpToPx((float) (56.0 * component_scale), context);
        int padding = DjazCommon.dpToPx((float) (8.0 * component_scale), context);

        final DProgressLine name = new DProgressLine(context, component);
        name.setGravity(Gravity.CENTER_VERTICAL);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (16.0 * font_scale));
        name.setText(Html.fromHtml(title));
        name.setMinHeight(min_height);
        // The left padding always leaves room for the star overlaid on the left. The right padding
        // reserves room for the share icon only while it is shown, that is, until the programme
        // ends.
        name.setPadding(min_height, padding, ending ? padding : min_height, padding);
        name.setOnClickListener(null);
        name.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        container.addView(name);

        // Laid over the name row inside the same RelativeLayout and given the row's minimum
        // height. The star sits at its left and the share button is aligned to its right.
        final RelativeLayout icons_container = new RelativeLayout(context);
        icons_container.setOnClickListener(null);
        icons_container.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams cont1Params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, min_height);
        icons_container.setLayoutParams(cont1Params);
        container.addView(icons_container);

        final StarCont star_container = new StarCont(context);
        star_container.setComponent(component);
        star_container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        star_container.setId(DjazID.DESCRIPTION_STAR);
        star_container.setLayoutParams(new RelativeLayout.LayoutParams(min_height, min_height));

        final ImageView star = new ImageView(context);
        star.setId(DjazID.DESCRIPTION_STAR);
        // A favourite value above zero shows the star as selected.
        star.setSelected(component.getFav()>0);
        star.setImageResource(R.drawable.favorites_ic);
        star.setScaleType(ImageView.ScaleType.CENTER_CROP);
        if (star.isSelected()) {
            star.setColorFilter(TvTheme.DESCRIPTION_STAR_ON_COLOR, PorterDuff.Mode.MULTIPLY);
        } else {
            star.setColorFilter(TvTheme.DESCRIPTION_STAR_OFF_COLOR, PorterDuff.Mode.MULTIPLY);
        }
        // Each setColorFilter replaces the previous one, so the tint priority is ended, then
        // started, then favourite on or off.
        if (starting) {
            star.setColorFilter(TvTheme.DESCRIPTION_STAR_PASSIVE_COLOR2, PorterDuff.Mode.MULTIPLY);
        }

        if (ending) {
            star.setColorFilter(TvTheme.DESCRIPTION_STAR_PASSIVE_COLOR, PorterDuff.Mode.MULTIPLY);
        }

        RelativeLayout.LayoutParams star_p = new RelativeLayout.LayoutParams(icon_size, icon_size);
        star_p.addRule(RelativeLayout.CENTER_IN_PARENT);
        star.setLayoutParams(star_p);

        // Translucent black shown only in the pressed state. The same drawable is reused for the
        // share button's state list.
        Drawable pressed = new ColorDrawable(0x50000000);
        pressed.setBounds(0, 0, icon_size, icon_size);
        StateListDrawable drawList = new StateListDrawable();
        drawList.addState(new int[]{android.R.attr.state_pressed}, pressed);
        star_container.setBackgroundDrawable(drawList);

        star_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Once the programme has started, toggling is refused. The message distinguishes
                // "on air" (started but not ended) from "already over".
                if (starting || ending) {
                    if (starting && !ending) {
                        DjazAlertSplash.show(context, "Передача уже идет", Gravity.TOP);
                    } else {
                        DjazAlertSplash.show(context, "Передача уже прошла", Gravity.TOP);
                    }
                    return;
                }

                star.setSelected(!star.isSelected());

                if (star.isSelected()) {
                    star.setColorFilter(TvTheme.DESCRIPTION_STAR_ON_COLOR, PorterDuff.Mode.MULTIPLY);
                } else {
                    star.setColorFilter(TvTheme.DESCRIPTION_STAR_OFF_COLOR, PorterDuff.Mode.MULTIPLY);
                }

                // Mirrors the star onto the container, because the listener receives the
                // container, not the star.
                star_container.setSelected(star.isSelected());

                listener.onClick(star_container);
            }
        });

        icons_container.addView(star_container);
        star_container.addView(star);

        final RelativeLayout share_container = new RelativeLayout(context);
        share_container.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams share_container_p = new RelativeLayout.LayoutParams(min_height, min_height);
        share_container_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        share_container.setLayoutParams(share_container_p);

        ImageView share = new ImageView(context);
        share.setImageResource(R.drawable.menu_ic_share);
        share.setScaleType(ImageView.ScaleType.CENTER_CROP);
        share.setColorFilter(TvTheme.ICON_COLOR, PorterDuff.Mode.MULTIPLY);

        RelativeLayout.LayoutParams share_p = new RelativeLayout.LayoutParams(icon_size, icon_size);
        share_p.addRule(RelativeLayout.CENTER_IN_PARENT);
        share.setLayoutParams(share_p);

        StateListDrawable drawList1 = new StateListDrawable();
        drawList1.addState(new int[]{android.R.attr.state_pressed}, pressed);
        share_container.setBackgroundDrawable(drawList1);

        share_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTextInSocialMedia(context, msg);
            }
        });

        // The share button is shown only until the programme ends. Afterwards the icon is never
        // added, which matches the narrower right padding of the name row.
        if (!ending) {
            icons_container.addView(share_container);
            share_container.addView(share);
        }

        ScrollView sc = new ScrollView(context);
        sc.setPadding(0, padding, 0, padding);
        addView(sc);

        sc_cont = new RelativeLayout(context);
        sc.addView(sc_cont);

        /* Создаем строку с иконкой категории и возрастным рейтингом передачи */
        final LinearLayout filter_line = new LinearLayout(context);
        filter_line.setOrientation(LinearLayout.HORIZONTAL);
        filter_line.setGravity(Gravity.CENTER_VERTICAL);
        // Fixed id so the description can be placed below this line through RelativeLayout.BELOW.
        filter_line.setId(214512);
        filter_line.setPadding(padding, 0, padding, 0);
        filter_line.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int category = component.getCategory();
        int content_rating = component.getContentRating();

        // A category of 0 or less means no category, and a content rating of -1 or less means no
        // rating. The line is added only if at least one of them is present.
        if ((category > 0) || (content_rating > -1)) {
            sc_cont.addView(filter_line);
        }

        int cat_icon_size = DjazCommon.dpToPx((float) (24.0 * font_scale), context);

        if (category > 0) {
            final ImageView category_icon = new ImageView(context);
            category_icon.setPadding(padding, 0, padding, 0);
            category_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            category_icon.setLayoutParams(new LinearLayout.LayoutParams(cat_icon_size, cat_icon_size));
            filter_line.addView(category_icon);

            TextView filter_text = new TextView(context);
            filter_text.setTextColor(TvTheme.DESCRIPTION_TEXT_ACTIVE_COLOR);
            filter_text.setPadding(padding, 0, padding, 0);
            filter_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (14.0 * font_scale));
            filter_text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            filter_line.addView(filter_text);

            // Fills the icon and the label, for example "Category (2010)", or just the category
            // name when the year is null.
            setImage(category_icon, filter_text, category, component.getYear());
        }

        if (content_rating > -1) {
            // The full-width container plus ALIGN_PARENT_RIGHT pushes the rating icon to the right
            // edge of the line, away from the category icon and label.
            RelativeLayout rating_container = new RelativeLayout(context);
            rating_container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            filter_line.addView(rating_container);

            ImageView content_rating_icon = new ImageView(context);
            content_rating_icon.setImageResource(DjazCommon.getContentRatingResource(content_rating));
            content_rating_icon.setColorFilter(DjazCommon.getContentRatingColor(content_rating), PorterDuff.Mode.MULTIPLY);
            content_rating_icon.setPadding(padding, 0, padding, 0);
            content_rating_icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams content_rating_icon_params = new RelativeLayout.LayoutParams(cat_icon_size, cat_icon_size);
            content_rating_icon_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            content_rating_icon.setLayoutParams(content_rating_icon_params);

            rating_container.addView(content_rating_icon);
        }

        text = new TextView(context);
        text.setId(214513);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (14.0 * font_scale));
        text.setTextColor(TvTheme.DESCRIPTION_TEXT_ACTIVE_COLOR);
        text.setTypeface(Typeface.create("arial", Typeface.NORMAL));
        text.setPadding(padding, padding / 2, padding, padding / 2);

        // A missing description is shown as the passive-coloured placeholder text.
        if (desc == null) {
            text.setTextColor(TvTheme.DESCRIPTION_TEXT_PASSIVE_COLOR);
            desc = "Анонса нет";
        }
        text.setText(Html.fromHtml(desc));
        text.setScrollContainer(true);

        RelativeLayout.LayoutParams text_p = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        text_p.addRule(RelativeLayout.BELOW, filter_line.getId());
        text.setLayoutParams(text_p);
        sc_cont.addView(text);

        // The IMDB section appears only when the config flag is set and the category is film,
        // serial or none.
        if (TvConfig.getBool("160:get_data_imdb:Boolean:0") &&
            ((component.getCategory() == DjazID.CATEGORY_FILM) || (component.getCategory() == DjazID.CATEGORY_SERIAL) || (component.getCategory() == DjazID.CATEGORY_NOT))) {

            // Показывает разобранные данные IMDB под описанием
            final Handler rezHandler = new Handler() {
                // Expects msg.obj to hold the parsed IMDBData from JsonIMDBDataParser. The
                // sub-screen is anchored below the description.
                public void handleMessage(Message msg) {
                    JsonIMDBDataParser.IMDBData data = (JsonIMDBDataParser.IMDBData) msg.obj;
                    sub = new DjazIMDBDataSubScreen(context, data);
                    RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    subParams.addRule(RelativeLayout.BELOW, text.getId());
                    // The findViewById check removes the button only if it is still a child of
                    // sc_cont.
                    if ((imdbButton != null) && (sc_cont.findViewById(imdbButton.getId()) != null)) {
                        sc_cont.removeView(imdbButton);
                    }
                    sc_cont.addView(sub, subParams);
                    sc_cont.invalidate();
                }
            };

            // The cache file name is the decimal hashCode of title plus year. A null year is
            // concatenated as the text "null".
            final String filename = String.valueOf((component.getTitle() + component.getYear()).hashCode());
            // Получает JSON с данными IMDB (из кэша или из сети)
            mHandler = new Handler() {
                public void handleMessage(Message msg) {
                    // An empty or null string means no data. It arrives when a cache read fails
                    // (ret stays ""), when there is no connection (sendEmptyMessage gives a null
                    // obj), or when parsing failed.
                    String mess = (String)msg.obj;
                    if ((mess!=null) && (mess.length()>0)) {
                        // The data is cached before parsing; a response that fails to parse is
                        // deleted from the cache and handled as no data.
                        if (save) {
                            // Written before parsing, so the parse-failure branches below can
                            // delete the bad file and the next opening does not reuse it.
                            putFile(context, filename, mess);
                        }
                        try {
                            JsonFactory factory = new JsonFactory();
                            JsonParser jsonParser = factory.createJsonParser(mess);
                            new JsonIMDBDataParser(context, rezHandler).parse(jsonParser);
                        } catch (JsonParseException e) {
                            new File(context.getCacheDir() + "/" + "imdb_cache", filename).delete();
                            // Re-enters this same handler with a null obj, which takes the no-data
                            // branch below.
                            sendEmptyMessage(0);
                        } catch (IOException e) {
                            new File(context.getCacheDir() + "/" + "imdb_cache", filename).delete();
                            sendEmptyMessage(0);
                        }
                    } else {
                        if ((imdbButton != null) && (sc_cont.findViewById(imdbButton.getId()) != null)) {
                            sc_cont.removeView(imdbButton);
                        }
                        // Adds the null-data sub-screen only if none is already attached, so
                        // repeated empty results do not stack placeholders.
                        if ((sub == null) || (sc_cont.findViewById(sub.getId()) == null)) {
                            sub = new DjazIMDBDataSubScreen(context, null);
                            RelativeLayout.LayoutParams subParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                            subParams.addRule(RelativeLayout.BELOW, text.getId());
                            if ((imdbButton != null) && (sc_cont.findViewById(imdbButton.getId()) != null)) {
                                sc_cont.removeView(imdbButton);
                            }
                            sc_cont.addView(sub, subParams);
                            sc_cont.invalidate();
                        }
                    }
                }
            };

            // On a cache hit, the file is read line by line and the lines are joined without
            // separators. The result is queued to mHandler, so it is handled on a later loop pass
            // after the constructor has returned.
            File file = new File(context.getCacheDir() + "/" + "imdb_cache", filename);
            if (file.exists()) {
                // The content comes from the cache, so mHandler must not write it back.
                save = false;
                String ret = "";
                try {
                    InputStream inputStream = new FileInputStream(file);
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String receiveString = "";
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                    }
                    ret = stringBuilder.toString();
                    bufferedReader.close();
                    inputStream.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                Message mes = new Message();
                mes.obj = ret;
                mHandler.sendMessage(mes);
            } else {

                // Built only when there is no cache file. A tap first checks free memory against
                // 1000 * 1024 and aborts with an alert if it is lower. It then acts only on the
                // view with id 119205, whose parent is cast to DButton to show "Загрузка...".
                imdbButton = new DjazImdbButton(context, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (DjazCommon.getFreeMemory() < 1000 * 1024) {
                            DjazAlertSplash.show(context, "\nНе достаточно свободной памяти на устройстве, освободите место и повторите попытку\n", Gravity.CENTER, 2);
                            return;
                        }
                        int id = v.getId();
                        switch (id) {
                            case 119205:
                                imdbButton.start_animate(context, id);
                                ((DButton) v.getParent()).start_animate(context, "Загрузка...");
                                DownloadIMDBData(context, component.getTitle(), component.getYear());
                                break;

                            default:
                                break;
                        }
                    }
                });

                // Fixed id so both handlers can check through findViewById whether the button is
                // still attached before removing it.
                imdbButton.setId(214514);
                imdbButton.setPadding(padding, padding / 2, padding, padding / 2);

                RelativeLayout.LayoutParams ButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                ButtonParams.addRule(RelativeLayout.BELOW, text.getId());
                sc_cont.addView(imdbButton, ButtonParams);

            }
        }

    }

    /**
     * The URL is built from DjazID.HOST and the app version. Any existing downloader singleton is
     * recycled before a new one is obtained, bound to this panel's mHandler, so results reach this
     * panel. Without a connection, an alert is shown and an empty message is sent so the
     * placeholder sub-screen replaces the button.
     */
    private void DownloadIMDBData(Context context, String name, String year) {
        String ver = DjazCommon.getVersion(context);
        String url = DjazID.HOST + "tv.example/rating-" + ver + ".json";
        DjazDownloadIMDB download = DjazDownloadIMDB.getInstance();
        if (download != null) {
            DjazDownloadIMDB.Recucle();
        }
        download = DjazDownloadIMDB.getInstance(context, mHandler);
        if (DjazCommon.isInternetConnectionAvailable(context)) {
            download.execute(url, name, year);
        } else {
            DjazAlertSplash.show(context, "Нет соединения с Интернет!", Gravity.BOTTOM);
            mHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Creates the cache directory when needed and replaces any existing file. It writes the string
     * with the platform default charset. Any exception is swallowed, so a failed write only means
     * the next opening downloads again.
     */
    public void putFile(Context context, String fname, String content) {
        File dir_file = new File(context.getCacheDir(), "imdb_cache");
        if (!dir_file.exists()) {
            dir_file.mkdirs();
        }
        File file = new File(context.getCacheDir() + "/" + "imdb_cache", fname);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            out.write(content.getBytes());
            out.close();
        }catch(Exception e){/*pass*/}
    }

    /*
    * Установка иконки категории передачи и подписи с названием категории и годом
    * */
    private void setImage(ImageView category_icon, TextView text, int id, String year) {
        // The year is shown in parentheses after the category name only when it is non-null.
        String year_suffix = (year == null ? "" : (" (" + year + ")"));
        String category_name = DjazCommon.getCategoryName(id);
        category_icon.setImageResource(DjazCommon.getCategoryResource(id));
        category_icon.setColorFilter(DjazCommon.getCategoryColor(id), PorterDuff.Mode.MULTIPLY);
        if (text != null) {
            text.setText(category_name + year_suffix);
        }
    }


    /**
     * Opens a chooser for plain-text sharing. The context must be an Activity, because the cast is
     * unconditional.
     */
    void shareTextInSocialMedia(Context context, String msg) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, msg);
        share.setType("text/plain");
        ((Activity) context).startActivityForResult(Intent.createChooser(share, "Поделиться"), 0);
    }

    // Создаем обект звезд
    private class StarCont extends DItem {

        public StarCont(Context context) {
            super(context);
        }

        /**
         * Keeps the programme in the inherited component field. Animation and image callbacks do
         * nothing, and the container reports itself as never locked.
         */
        @Override
        public void setComponent(DComponent component) {
            this.component = component;
        }

        @Override
        public void startAnimation() {
        }

        @Override
        public void stopAnimation() {
        }

        @Override
        public void setImage(Bitmap bitmap) {
        }

        @Override
        public boolean isLocked() {
            return false;
        }

    }

}
