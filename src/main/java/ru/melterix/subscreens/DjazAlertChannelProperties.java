/*
 * Builds and runs a dialog for editing one channel of the current user's list: its logo, its
 * display name, a button number of up to three digits, and a time shift from -12 to +12 hours in
 * half-hour steps. The constructor calls init to build the views, SetChID then loads one channel's
 * values into them, and show adds the buttons, creates the dialog and wires the save and delete
 * handlers. Saving writes the name and time shift to the user table, then either writes the number
 * or, if another channel holds it, asks first and moves it. When auto ordering is set to 0, change
 * and moveOrder then shift the ord column. Callers learn the outcome through
 * OnChangePropertiesListener: -1 after a save, -2 after a delete, or the dialog button code on
 * cancel.
 */
package ru.melterix.subscreens;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazFile;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazSQL;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.TVControl;
import ru.melterix.tv.dcomponent.ActionItem;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DEditText;
import ru.melterix.tv.dcomponent.DSeekLine;
import ru.melterix.tv.sync.TVCloud;

public class DjazAlertChannelProperties {

    /**
     * Used for views, the database and dialogs; it is cast to Activity when the storage permission
     * has to be requested, so it must be an Activity in that case.
     */
    private Context context;
    private int id;
    private AlertDialog.Builder alertDialogBuilder;
    private AlertDialog alertDialog;
    /**
     * Every handler calls this without a null check, so SetOnChangePropertiesListener must run
     * before the user can press any button.
     */
    private OnChangePropertiesListener ChangePropertiesListener;
    /**
     * ButtonListener serves the cancel button, ButtonListener2 the replace-number confirmation,
     * and ButtonListener3 the delete confirmation.
     */
    private DialogInterface.OnClickListener
            ButtonListener, ButtonListener2, ButtonListener3;
    private ImageView iconview;
    private DEditText editname, editnum;
    private TextView lastname;
    /**
     * Key of the row in the user table (user_ch_id), channel_id in the channel table, and the
     * prefix of the logo file names (chID.png, chID_user.png).
     */
    private int chID;
    private int padding;
    /**
     * Number read from editnum when Save is pressed; ButtonListener2 and change read it later, so
     * it must be set before they run.
     */
    private int ch_num;
    /**
     * Read once in the constructor; every query and update in this class targets this table.
     */
    private String currentUserTableName;
    private InputMethodManager imm;

    private DSeekLine seek_line;
    /**
     * Shared index into both time-shift arrays; the slider and SetChID write it and getTimeShift
     * reads it.
     */
    private int timeshift_index;
    /**
     * 49 labels, one per half hour from -12.00 to +12.00; index 24 is the zero shift.
     */
    private final String[] channel_timeshift_items_name = {
            "-12.00", "-11.30", "-11.00", "-10.30", "-10.00", "-09.30",
            "-09.00", "-08.30", "-08.00", "-07.30", "-07.00", "-06.30",
            "-06.00", "-05.30", "-05.00", "-04.30", "-04.00", "-03.30",
            "-03.00", "-02.30", "-02.00", "-01.30", "-01.00", "-00.30",
            "  00.00", "+00.30", "+01.00", "+01.30", "+02.00", "+02.30",
            "+03.00", "+03.30", "+04.00", "+04.30", "+05.00", "+05.30",
            "+06.00", "+06.30", "+07.00", "+07.30", "+08.00", "+08.30",
            "+09.00", "+09.30", "+10.00", "+10.30", "+11.00", "+11.30",
            "+12.00"};

    /**
     * Offsets in seconds, index-aligned with the labels; for example index 1 holds -41400 =
     * -(11*3600 + 1800), labelled "-11.30", and index 25 holds 1800, labelled "+00.30".
     */
    private final int[] channel_timeshift_items_data = {
            -12 * 3600, -41400, -39600, -37800, -10 * 3600, -34200, -32400,
            -30600, -8 * 3600, -27000, -25200, -23400, -6 * 3600, -19800,
            -5 * 3600, -16200, -4 * 3600, -12600, -3 * 3600, -9000, -2 * 3600,
            -5400, -1 * 3600, -1800, 0, 1800, 1 * 3600, 5400, 2 * 3600, 9000,
            3 * 3600, 12600, 4 * 3600, 16200, 5 * 3600, 19800, 6 * 3600, 23400,
            7 * 3600, 27000, 8 * 3600, 30600, 9 * 3600, 34200, 10 * 3600,
            37800, 11 * 3600, 41400, 12 * 3600};

    /**
     * Request code sent with the storage permission request; Android passes it back to the
     * activity's permission result callback.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 88;

    public DjazAlertChannelProperties(Context _context, int _id) {
        context = _context;
        id = _id;
        imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Held as a final local so the anonymous listeners below can use it after the constructor
        // returns.
        final SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
        SelectedChannelList SelectedChannels = SelectedChannelList.getInstance(context);
        currentUserTableName = SelectedChannels.getCurrentUserTableName();
        ButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    default:
                        // Only the cancel button reaches this listener in practice, because show
                        // replaces the click handlers of the Save and delete buttons.
                        ChangePropertiesListener.onChange(which);
                        break;
                }
            }
        };
        ButtonListener2 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        // First sets channel_num to -1 on any row that holds ch_num, then gives
                        // ch_num to chID, so at most one row keeps the number.
                        ContentValues Ch_Values = new ContentValues();
                        Ch_Values.put("channel_num", -1);
                        db.update(currentUserTableName, Ch_Values,
                                "channel_num=" + ch_num, null);
                        Ch_Values.clear();
                        Ch_Values.put("channel_num", ch_num);
                        db.update(currentUserTableName, Ch_Values,
                                "user_ch_id=" + chID, null);
                        // Reorders only after the number is stored, because change reads
                        // channel_num from the table.
                        change();
                        ChangePropertiesListener.onChange(-1);
                        // Closes the properties dialog as well; the confirmation itself closes on
                        // its own button press.
                        dismiss();
                        break;
                    case AlertDialog.BUTTON_NEGATIVE:
                        // Cancelling the replacement leaves the properties dialog open, with the
                        // name and time shift already saved by the Save handler.
                        break;
                }
            }
        };
        ButtonListener3 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case AlertDialog.BUTTON_POSITIVE:
                        break;
                    // In this warning dialog the NEGATIVE code is the one that deletes, and
                    // POSITIVE does nothing.
                    case AlertDialog.BUTTON_NEGATIVE:
                        db.delete(currentUserTableName,
                                "user_ch_id=" + chID, null);
                        // Drops the cached channel data so the deleted row is not shown from the
                        // cache.
                        SelectedChannel.getInstance(context).reset();
                        TVCloud.setDeleteChannel(chID,
                                SelectedChannelList.getInstance(context).getCurrentChannelList());
                        DjazID.save_channel_flag = true;
                        ChangePropertiesListener.onChange(-2);
                        dismiss();
                        break;
                }
            }
        };
        // Builds every view now, so SetChID can fill them before show is called.
        init();
    }


    public void init() {
        // Icon and name field are 38dp tall; spacing derives from 16dp padding, e.g. padding/3 and
        // padding/2.
        padding = DjazCommon.dpToPx(16, context);
        int size = DjazCommon.dpToPx(38, context);
        // No title is passed because the custom title view below replaces it.
        alertDialogBuilder = DjazCommon.getAlertDialogBuilder(context, null);
        //Title block
        LinearLayout globaltitlecont = new LinearLayout(context);
        globaltitlecont.setOrientation(LinearLayout.VERTICAL);
        alertDialogBuilder.setCustomTitle(globaltitlecont);

        LinearLayout titlecont = new LinearLayout(context);
        titlecont.setOrientation(LinearLayout.HORIZONTAL);
        titlecont.setPadding(padding, padding, padding, padding);
        globaltitlecont.addView(titlecont);

        iconview = new ImageView(context);
        iconview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        RelativeLayout.LayoutParams iconview_params =
                new RelativeLayout.LayoutParams(size, size);
        iconview_params.addRule(RelativeLayout.CENTER_VERTICAL);
        titlecont.addView(iconview, iconview_params);

        LinearLayout titlenamecont = new LinearLayout(context);
        titlenamecont.setOrientation(LinearLayout.VERTICAL);
        titlenamecont.setPadding(padding / 2, 0, 0, 0);
        LinearLayout.LayoutParams titlenamecontParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        titlenamecontParams.gravity = Gravity.CENTER_VERTICAL;
        titlecont.addView(titlenamecont, titlenamecontParams);

        editname = new DEditText(context);
        editname.setTextColor(0xFF00B6E7);
        editname.setPadding(padding / 3, 0, padding / 3, 0);
        editname.setIncludeFontPadding(true);
        editname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        editname.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, size));
        titlenamecont.addView(editname);

        lastname = new TextView(context);
        // Below Honeycomb the text colour is set by hand; newer releases keep the dialog theme's
        // colour.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            lastname.setTextColor(TvTheme.TEXT_COLOR);
        }
        lastname.setPadding(padding / 2 + 3, -2, padding / 2, 0);
        lastname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        titlenamecont.addView(lastname);

        // The coloured separator under the title is added only on pre-Honeycomb releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            TextView line = new TextView(context);
            line.setBackgroundColor(0xFF00B6E7);
            globaltitlecont.addView(line, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, 3));
        }

        //Key Back
        alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                // Consumes the back key on the way down and dismisses on the way up, so one press
                // closes the dialog exactly once; alertDialog exists only after show.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    ret = true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        alertDialog.dismiss();
                        ret = true;
                    }
                }
                return ret;
            }
        });

        ScrollView sc = new ScrollView(context);
        alertDialogBuilder.setView(sc);

        LinearLayout gcont = new LinearLayout(context);
        gcont.setOrientation(LinearLayout.VERTICAL);
        gcont.setPadding(padding / 2 + padding / 4, 0, padding / 2 + padding / 4, 0);
        gcont.setScrollContainer(true);
        sc.addView(gcont);

        //num channel
        LinearLayout cont2 = new LinearLayout(context);
        // Tapping anywhere in the number row focuses the field and selects its text, so typing
        // replaces the old number and the soft keyboard opens.
        cont2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editnum.requestFocus();
                editnum.selectAll();
                imm.showSoftInput(editnum, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cont2.setOrientation(LinearLayout.HORIZONTAL);
        cont2.setGravity(Gravity.CENTER_VERTICAL);
        cont2.setPadding(padding / 4, padding / 3, 0, padding / 3);
        gcont.addView(cont2, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView numchan = new TextView(context);
        numchan.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numchan.setText("Номер кнопки");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            numchan.setTextColor(TvTheme.TEXT_COLOR);
        }
        RelativeLayout.LayoutParams numchan_params =
                new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
        numchan_params.addRule(RelativeLayout.CENTER_VERTICAL);
        cont2.addView(numchan, numchan_params);

        LinearLayout numcont = new LinearLayout(context);
        numcont.setOrientation(LinearLayout.HORIZONTAL);
        numcont.setGravity(Gravity.RIGHT);
        LinearLayout.LayoutParams numParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        numParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        editnum = new DEditText(context);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            editnum.setTextColor(TvTheme.TEXT_COLOR);
        }
        editnum.setGravity(Gravity.RIGHT | Gravity.BOTTOM);
        editnum.setIncludeFontPadding(true);
        // The numeric password variation asks for a numeric keypad; the custom transformation
        // below keeps the digits visible instead of masking them.
        editnum.setInputType(InputType.TYPE_CLASS_NUMBER
                | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        editnum.setTransformationMethod(
                new DjazPasswordTransformationMethod());
        // At most three characters, so the largest number that can be entered is 999.
        int maxLength = 3;
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(maxLength);
        editnum.setFilters(FilterArray);
        editnum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams editnumParams =
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        editnumParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        numcont.addView(editnum, editnumParams);
        cont2.addView(numcont, numParams);

        //Line
        TextView line2 = new TextView(context);
        line2.setBackgroundColor(TvTheme.DIVIDER_COLOR);
        RelativeLayout.LayoutParams line2_params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        gcont.addView(line2, line2_params);

        //seek timeshift
        SeekBar.OnSeekBarChangeListener SeekListener =
                new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int index, boolean fromUser) {
                        // Stores the index and refreshes the label on every move; the value is
                        // written to the database only when Save is pressed.
                        timeshift_index = index;
                        seek_line.setProgressText(channel_timeshift_items_name[index]);
                    }
                };
        // timeshift_index is still 0 here, so the slider starts at "-12.00" until SetChID moves
        // it.
        seek_line = new DSeekLine(context,
                "Сдвиг времени",
                7765456,
                channel_timeshift_items_name,
                null,
                timeshift_index,
                SeekListener);
        seek_line.setPadding(0, 0, 0, 0);
        gcont.addView(seek_line);
    }

    /**
     * Returns -1 for an empty field, which the save path treats as "no number": it skips the
     * conflict check and the reordering and stores -1. For example, "07" gives 7.
     */
    public int GetChNum() {
        String tmp = editnum.getText().toString();
        int ret = -1;
        if (tmp.length() > 0)
            ret = Integer.parseInt(tmp);
        return ret;
    }

    public String GetChName() {
        return editname.getText().toString();
    }

    private void toImport() {
        // The chooser starts at the external storage root and is limited to the listed extensions;
        // the chosen file goes to Import.
        String root = Environment.getExternalStorageDirectory().toString();
        new DjazAlertChooseDirectory(context, new DjazAlertChooseDirectory.Result() {
            @Override
            public void onChooseDirectory(File file) {
                Import(file);
            }
        }, root, TVControl.SH, TVControl.VS, DjazAlertChooseDirectory.FILE, ".png", ".zip", "jpg", "jpeg", false);
    }

    /**
     * PNG and JPEG files are copied for chID and recorded as icon type 3; a zip is unpacked in the
     * background; any other name, or null, does nothing.
     */
    private void Import(File file) {
        if (file != null && file.getName().endsWith(".png")) {
            DjazFile.copy(context, file, chID);
            saveIconTypeToDB(3);
            reset();
        } else if (file != null && (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg"))) {
            DjazFile.copy(context, file, chID);
            saveIconTypeToDB(3);
            reset();
        } else if (file != null && file.getName().endsWith(".zip")) {
            new unzipLogo().execute(file);
        }
    }

    /**
     * Updates icon_type for chID and inserts a row for chID only when no row matched.
     */
    private void saveIconTypeToDB(int type) {
        // Callers write type 3 after a single-image import and type 2 after a zip import or after
        // going back to the default logo.
        ContentValues values = new ContentValues();
        values.put("icon_type", type);
        SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
        int updated = db.update(
                "channel", values,
                "channel_id = " + String.valueOf(chID), null);
        if (updated == 0) {
            values.put("channel_id", chID);
            db.insert("channel", null, values);
        }
    }

    /**
     * Reloads chID.png and falls back to the blank drawable, then clears SelectedChannel and its
     * bitmap cache so other screens load the new logo.
     */
    private void reset() {
        Bitmap image = DjazFile.loadLogo(context, chID + ".png");
        if (image == null) image = DjazFile.resToBitmap(context, R.drawable.blank);
        iconview.setImageBitmap(DjazCommon.setArrow(image, true, false));
        SelectedChannel.getInstance(context).reset();
        SelectedChannel.BitmapMemoryCache = null;
    }

    /**
     * Must run after init and before show; it loads the logo, both names, the number and the time
     * shift for _chID into the views.
     */
    public void SetChID(int _chID) {
        chID = _chID;
        SelectedChannel selectedChannel = SelectedChannel.getInstance(context);
        Bitmap image = selectedChannel.getChannelLogoFromID(_chID);
        // Only IDs below 111111 that have a logo get the arrow overlay and a tap handler for
        // changing the logo; other channels show the plain image.
        if (_chID < 111111 && image != null) {
            iconview.setImageBitmap(DjazCommon.setArrow(image, true, false));
            DjazCommon.setRippleDrawable(context, iconview, image.getHeight() / 2);
            iconview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // From API 23 the storage permission is checked at runtime; if it is missing
                    // the tap only requests it, and the user has to tap again once it is granted.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
                        } else onLogoClick();
                    } else onLogoClick();
                }
            });
        } else {
            if (image != null) iconview.setImageBitmap(image);
        }
        String snewname = selectedChannel.getChannelNameFromID(_chID);
        String slastname = selectedChannel.getChannelLastNameFromID(_chID);
        // When the first name is missing or equal to the second, the edit field shows the second
        // name and the secondary line shrinks to 1 pixel; otherwise the secondary line shows the
        // second name under the first.
        if (snewname == null || slastname.equals(snewname)) {
            snewname = slastname;
            lastname.setHeight(1);
        } else {
            lastname.setText(slastname);
        }
        editname.setText(snewname);
        int num = selectedChannel.getChannelNumFromID(_chID);
        // A stored number of -1 appears as an empty field, which GetChNum turns back into -1.
        editnum.setText(num > -1 ? String.valueOf(num) : "");

        int timeshift = selectedChannel.getChannelShiftFromID(_chID);
        // An offset that is not in the table falls back to index 0 ("-12.00"); for example 5400
        // gives index 27, "+01.30".
        timeshift_index = searchIndex(channel_timeshift_items_data, timeshift);

        seek_line.setProgressText(channel_timeshift_items_name[timeshift_index]);
        seek_line.setProgressIndex(timeshift_index);
    }

    /**
     * Without a user logo file the import starts at once; with one, a popup offers importing a new
     * logo or going back to the stock chID.png, shown as that item's icon.
     */
    public void onLogoClick() {
        File item = new File(DjazFile.getDirectory(context),
                chID + "_user.png");
        if (!item.exists()) {
            toImport();
        } else {
            QuickAction quickAction = new QuickAction(context);
            File file = new File(DjazFile.getDirectory(context),
                    chID + ".png");
            Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
            ActionItem item1 = new ActionItem(DjazID.CHANNEL_MENU_IMPORT_LOGO, "Загрузить логотип", R.drawable.download_ic,
                    TvTheme.MENU_ICON_COLOR);
            ActionItem item2 = new ActionItem(DjazID.CHANNEL_MENU_DEFAULT_LOGO, "Использовать наш", -1, -1);
            item2.setDrawable(drawable);
            quickAction.addActionItem(item1);
            quickAction.addActionItem(item2);
            quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                public void onItemClick(QuickAction source, int pos, int actionId) {
                    source.dismiss();
                    switch (actionId) {
                        case DjazID.CHANNEL_MENU_IMPORT_LOGO:
                            toImport();
                            break;
                        case DjazID.CHANNEL_MENU_DEFAULT_LOGO:
                            File file = new File(DjazFile.getDirectory(context),
                                    chID + "_user.png");
                            // Deleting chID_user.png and writing icon type 2 switches back to the
                            // stock logo; if the file is already gone, nothing changes.
                            if (file.exists()) {
                                file.delete();
                                saveIconTypeToDB(2);
                                reset();
                            }
                            break;
                    }
                }
            });
            // The popup is anchored to the logo view.
            if (iconview != null) quickAction.show(iconview);
        }
    }

    public int GetChID() {
        return chID;
    }

    public int getTimeShift() {
        // Returns seconds, e.g. index 24 gives 0 and index 26 gives 3600.
        return channel_timeshift_items_data[timeshift_index];
    }


    /**
     * Linear scan that returns the first index whose value equals rezult; setting i to len ends
     * the loop, and no match returns 0.
     */
    public int searchIndex(int[] data, int rezult) {
        int ret = 0;
        int len = data.length;
        for (int i = 0; i < len; i++) {
            if (data[i] == rezult) {
                ret = i;
                i = len;
            }
        }
        return ret;
    }

    public boolean isShowing() {
        // alertDialog exists only after show, so this must not be called earlier.
        return alertDialog.isShowing();
    }

    public void show() {
        // The material theme places Cancel on the negative button and uses a blank neutral button
        // for delete; other themes swap the two. Either way, the blank button becomes the delete
        // button below.
        if (TvTheme.material_theme) {
            alertDialogBuilder.setNegativeButton("Отмена", ButtonListener);
            alertDialogBuilder.setNeutralButton(" ", ButtonListener);
        } else {
            alertDialogBuilder.setNegativeButton(" ", ButtonListener);
            alertDialogBuilder.setNeutralButton("Отмена", ButtonListener);
        }
        alertDialogBuilder.setPositiveButton("Сохранить", ButtonListener);

        // The buttons must be added to the builder before create; each call to show builds a new
        // dialog from the same builder.
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        final Button NegativeButton =
                alertDialog.getButton(
                        TvTheme.material_theme ? AlertDialog.BUTTON_NEUTRAL : AlertDialog.BUTTON_NEGATIVE);
        // Posted so the button has been laid out and getHeight is non-zero when the trash icon is
        // sized.
        NegativeButton.post(new Runnable() {
            public void run() {
                if (TvTheme.material_theme) {
                    NegativeButton.setText("Удалить");
                } else {
                    int b_h = NegativeButton.getHeight();
                    Drawable normal = DjazCommon.DrawableFromResource(context, R.drawable.trash_ic);
                    // The icon is 5/4 of the button height wide, e.g. a 48px button gives (48/4)*5
                    // = 60px.
                    normal.setBounds(0, 0, (b_h / 4) * 5, b_h);
                    normal.setColorFilter(new PorterDuffColorFilter(0xFFAA3636, PorterDuff.Mode.SRC_ATOP));
                    NegativeButton.setCompoundDrawables(normal, null, null, null);
                    NegativeButton.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // Replacing the click listener stops the button from dismissing the dialog; it
                // opens the delete confirmation, which uses ButtonListener3.
                NegativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        String ChName = SelectedChannel.getInstance(context).getChannelNameFromID(chID);
                        DjazAlertWarning ddialog = new DjazAlertWarning(context,
                                "Точно удаляем канал \"" + ChName + "\" ?");
                        ddialog.setButtoneText("Удалить", "Отмена");
                        ddialog.setAlertButtonClickListener(ButtonListener3);
                        ddialog.show();
                    }
                });
            }
        });
        Button PositiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Overriding the positive handler keeps the dialog open when the number conflict needs
        // confirming; it is closed through dismiss only once the save is done.
        PositiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DjazID.save_channel_flag = true;
                SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
                String name = GetChName();
                int timeshift = getTimeShift();
                ch_num = GetChNum();
                ContentValues Ch_Values = new ContentValues();
                // An empty name is stored as NULL rather than an empty string.
                if (name != null && name.length() > 0) {
                    Ch_Values.put("user_name", name);
                } else {
                    Ch_Values.putNull("user_name");
                }
                Ch_Values.put("timeshift", timeshift);
                // Name and time shift are written before the number check, so they stay saved even
                // if the user cancels the replacement.
                db.update(currentUserTableName, Ch_Values,
                        "user_ch_id=" + chID, null);
                SelectedChannel selectedChannel = SelectedChannel.getInstance(context);
                String ChanelNameNumExits = null;
                if (ch_num > -1) {
                    // Looks for another channel in this user table with the same number and joins
                    // it to the channel table to get its name for the prompt; it runs only when a
                    // number was entered.
                    Cursor c = db.rawQuery("SELECT ch.name FROM " +
                            "channel ch, " + currentUserTableName + " uc " +
                            "WHERE ch.channel_id == uc.channel_id" +
                            " AND uc.user_ch_id != " + chID +
                            " AND uc.channel_num == " + ch_num +
                            " LIMIT 1", null);
                    c.moveToFirst();
                    if (c.getCount() > 0)
                        ChanelNameNumExits = c.getString(c.getColumnIndex("name"));
                    c.close();
                }
                if (ChanelNameNumExits != null) {
                    String title = "Внимание";
                    AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(context, title);
                    alert.setIcon(R.drawable.warning);
                    alert.setMessage("Номер " + ch_num + " уже присвоен каналу \"" + ChanelNameNumExits + "\", заменить?");
                    alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            boolean ret = false;
                            // Back closes only this confirmation and returns to the properties
                            // dialog.
                            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                ret = true;
                            }
                            return ret;
                        }
                    });
                    alert.setNegativeButton("Отмена", ButtonListener2);
                    alert.setPositiveButton("Заменить", ButtonListener2);
                    AlertDialog dialog = alert.create();
                    dialog.show();
                    DjazCommon.changeFontSize(context, dialog);
                } else {
                    Ch_Values.clear();
                    Ch_Values.put("channel_num", ch_num);
                    // Also runs with -1, which clears a previous number; reordering is needed only
                    // when a number was set.
                    db.update(currentUserTableName, Ch_Values,
                            "user_ch_id=" + chID, null);
                    if (ch_num > -1) change();
                    selectedChannel.reset();
                    // Drops this channel's cached EPG component so it is rebuilt with the new
                    // values.
                    if (DjazEPGScreen.ComponentMemoryCache != null)
                        DjazEPGScreen.ComponentMemoryCache.remove(chID);
                    ChangePropertiesListener.onChange(-1);
                    dismiss();
                }
                // Runs in both branches, so the saved name and time shift are picked up even while
                // the replace prompt is still open.
                selectedChannel.reset();
            }
        });
    }

    private void change() {
        // Reordering happens only when the configured auto order type reads 0.
        int auto_order_channel_type = TvConfig.getInt("164:auto_order_channel_type:Integer:3");
        if (auto_order_channel_type == 0) {
            DComponent prev = null;
            DComponent next = null;
            SQLiteDatabase db = DataHelper.getInstance(context, null).getDatabase();
            Cursor c = db.rawQuery("SELECT ord" +
                    " FROM " + currentUserTableName +
                    " WHERE user_ch_id == " + chID +
                    " LIMIT 1", null);
            int db_ord = c.getColumnIndex("ord");
            c.moveToFirst();
            DComponent current = new DComponent();
            current.setChannelID(chID);
            current.setChannelNum(ch_num);
            // Reads the channel's current ord first; the two queries below find its numbered
            // neighbours by position.
            current.setChannelOrd(c.getInt(db_ord));
            c.close();
            // prev is the channel with a smaller number that sits latest in the order (highest
            // ord).
            c = db.rawQuery("SELECT ord, user_ch_id, channel_num" +
                    " FROM " + currentUserTableName +
                    " WHERE channel_num > -1 AND channel_num < " + ch_num +
                    " ORDER BY ord DESC" +
                    " LIMIT 1", null);
            if (c.getCount() > 0) {
                db_ord = c.getColumnIndex("ord");
                int db_channel_id = c.getColumnIndex("user_ch_id");
                int db_channel_num = c.getColumnIndex("channel_num");
                c.moveToFirst();
                prev = new DComponent();
                prev.setChannelID(c.getInt(db_channel_id));
                prev.setChannelNum(c.getInt(db_channel_num));
                prev.setChannelOrd(c.getInt(db_ord));
            }
            c.close();
            // next is the channel with a larger number that sits earliest in the order (lowest
            // ord).
            c = db.rawQuery("SELECT ord, user_ch_id, channel_num" +
                    " FROM " + currentUserTableName +
                    " WHERE channel_num > -1 AND channel_num > " + ch_num +
                    " ORDER BY ord" +
                    " LIMIT 1", null);
            if (c.getCount() > 0) {
                db_ord = c.getColumnIndex("ord");
                int db_channel_id = c.getColumnIndex("user_ch_id");
                int db_channel_num = c.getColumnIndex("channel_num");
                c.moveToFirst();
                next = new DComponent();
                next.setChannelID(c.getInt(db_channel_id));
                next.setChannelNum(c.getInt(db_channel_num));
                next.setChannelOrd(c.getInt(db_ord));
            }
            c.close();
            // If the channel sits after next it moves up to next's slot, otherwise if it sits
            // before prev it moves down to prev's slot; if neither holds, the order already fits
            // the number.
            if (next != null && current.getChannelOrd() > next.getChannelOrd()) {
                moveOrder(db, current, next);
            } else if (prev != null && current.getChannelOrd() < prev.getChannelOrd()) {
                moveOrder(db, current, prev);
            }
        }
    }

    /**
     * Moves from into to's ord and shifts every row in between by one. Example: from at ord 10 and
     * to at ord 4 shifts ords 4..9 up by one and puts from at 4, just before to (now at 5). From
     * at ord 2 and to at ord 7 shifts ords 3..7 down by one and puts from at 7, just after to (now
     * at 6).
     */
    private void moveOrder(SQLiteDatabase db, DComponent from, DComponent to) {
        int ord_from = from.getChannelOrd();
        int ord_to = to.getChannelOrd();
        int id_from = from.getChannelID();
        // Both updates run between bigDataBegin and bigDataEnd.
        DjazSQL.bigDataBegin(db);
        if (ord_from > ord_to) {
            // The shifted range leaves out ord_from itself, so the moving row is untouched until
            // the second update gives it ord_to.
            db.execSQL("UPDATE " + currentUserTableName + " SET ord" +
                    " = ord + 1 WHERE ord" +
                    " >= " + ord_to + " AND ord" +
                    " < " + ord_from + ";");
            db.execSQL("UPDATE " + currentUserTableName + " SET ord" +
                    " = " + ord_to + " WHERE user_ch_id" +
                    " = " + id_from + ";");
        } else {
            db.execSQL("UPDATE " + currentUserTableName + " SET ord" +
                    " = ord - 1 WHERE ord" +
                    " > " + ord_from + " AND ord" +
                    " <= " + ord_to + ";");
            db.execSQL("UPDATE " + currentUserTableName + " SET ord" +
                    " = " + ord_to + " WHERE user_ch_id" +
                    " = " + id_from + ";");
        }
        DjazSQL.bigDataEnd(db);
    }

    public void dismiss() {
        // Needs show to have run, since alertDialog is null until then.
        alertDialog.dismiss();
    }

    public void SetOnChangePropertiesListener(OnChangePropertiesListener _ChangePropertiesListener) {
        ChangePropertiesListener = _ChangePropertiesListener;
    }

    public interface OnChangePropertiesListener {
        /**
         * which is -1 after a save, -2 after a delete, or the dialog button code on cancel.
         */
        void onChange(int which);
    }

    /**
     * onPreExecute shows a progress alert, doInBackground unpacks the first file passed to
     * execute, and onPostExecute closes the alert and records icon type 2 for chID.
     */
    private class unzipLogo extends AsyncTask<File, Void, Void> {

        DjazAlertAnimated alert;

        @Override
        protected void onPreExecute() {

            alert = new DjazAlertAnimated(context, "Импорт логотипов...");

            alert.show();

        }

        @Override
        protected Void doInBackground(File... file) {
            unzip(file[0]);
            return null;
        }

        protected void unzip(File file) {
            // Each logo is cropped to a square of the configured icon size.
            int icon_size = TvConfig.getInt("157:icon_size:Integer:64");
            try {
                ZipFile zip = new ZipFile(file);
                Enumeration<? extends ZipEntry> entries = zip.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry ze = entries.nextElement();
                    InputStream zis = zip.getInputStream(ze);
                    // Only .png entries are decoded and saved; other entries are opened and closed
                    // without being read.
                    if (ze.getName().endsWith(".png")) {
                        Bitmap tmp = DjazCommon.scaleCenterCrop(BitmapFactory.decodeStream(zis), icon_size, icon_size, -1);
                        File directory = DjazFile.getDirectory(context);
                        // keep only the file name so entries cannot escape the logo directory
                        File save_file = new File(directory, new File(ze.getName()).getName());
                        // A logo with the same file name is replaced; files are named after the
                        // entry, not after chID, so one archive can hold logos for many channels.
                        if (save_file.exists()) save_file.delete();
                        FileOutputStream fos = new FileOutputStream(save_file);
                        // Written back as PNG at quality 100 and then recycled to free the
                        // bitmap's memory.
                        tmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.close();
                        tmp.recycle();
                    }
                    zis.close();
                }
                zip.close();
            } catch (IOException e) {
                DjazAlertSplash.show(context, "Ошибка чтения io", Gravity.CENTER);
            }
        }

        @Override
        protected void onPostExecute(Void result) {
            alert.dismiss();
            saveIconTypeToDB(2);
            reset();
        }
    } // unzipLogo

    /**
     * Wraps the text in a sequence that returns the same characters, so the number field keeps its
     * password input type but shows its digits as typed.
     */
    private class DjazPasswordTransformationMethod extends PasswordTransformationMethod {
        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            return new PasswordCharSequence(source);
        }
        /**
         * Passes charAt, length and subSequence straight through to the source, so the text it
         * shows always matches what was entered.
         */
        private class PasswordCharSequence implements CharSequence {
            private CharSequence mSource;
            public PasswordCharSequence(CharSequence source) {
                mSource = source;
            }
            public char charAt(int index) {
                return mSource.charAt(index);
            }
            public int length() {
                return mSource.length();
            }
            public CharSequence subSequence(int start, int end) {
                return mSource.subSequence(start, end);
            }
        }
    }
}
