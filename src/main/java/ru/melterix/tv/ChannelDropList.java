/*
 * Activity for managing the channels of the current user list: it shows them in a drag-sortable
 * list, lets each one be edited, duplicated or deleted, re-sorts them by number or by name, and
 * imports a list from a cloud account given by e-mail. Every edit is written straight to the
 * SQLite table named by currentUserTableName, whose ord column sets the display order. After each
 * edit, generateAdapter rebuilds the adapter from that table and the list view is re-attached at
 * its former scroll position. init chooses between the sortable list and an empty-list screen that
 * offers to pick channels or copy them from another list. CurrentScreen records which screen is
 * shown, so the back key and rotation can rebuild it. Leaving runs a header fade, driven by a
 * polling thread and the handler, that ends by opening TVControl.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazSQL;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAbsCloudScreen;
import ru.melterix.subscreens.DjazAlertAnimated;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazAlertWarning;
import ru.melterix.subscreens.DjazImportScreen;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.subscreens.QuickAction;
import ru.melterix.subscreens.drag.DjazDragSortController;
import ru.melterix.subscreens.drag.DjazDragSortListAdapter;
import ru.melterix.subscreens.drag.DjazDragSortListView;
import ru.melterix.tv.dcomponent.ActionItem;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;
import ru.melterix.tv.sync.TVCloud;

public class ChannelDropList extends Activity {

    // Размер экрана
    public static int SH = 0;
    /**
     * SH (width) and VS (height minus the status bar) are static, so they are shared across
     * instances; init_size fills them, and ImportScreen passes them to DjazImportScreen.
     */
    public static int VS = 0;
    /**
     * Id of the screen now shown: 0 is the channel list, 1 is the import screen and 2 is the
     * empty-list screen. It is static, so it outlives one instance, and onKeyUp and back() branch
     * on it.
     */
    private static int CurrentScreen = -1;
    /**
     * Set to true after any change to the stored list and reset to false in dropFinish just before
     * leaving for TVControl.
     */
    public static boolean changet = false;
    private final int MAIN_SETTING_SCREEN = 0;
    private final int CLOUD_SETTING_SCREEN = 1;
    /**
     * Read only by onKeyUp: while it is true, back closes the canvas menu instead of leaving the
     * screen.
     */
    private boolean MenuOpened = false;
    private ru.melterix.subscreens.DjazScreenCanvas canvas = null;
    private SelectedChannel selectedChannel;
    private AdapterView.OnItemLongClickListener ChannelLongClickListener;
    private AdapterView.OnItemClickListener ChannelClickListener;
    private DjazAbsCloudScreen screen;
    private AlertDialog windialog;
    private DjazAlertAnimated alert;
    /**
     * Labels paired by index with channel_timeshift_items_data; both arrays hold 33 entries, so
     * entry i of one describes entry i of the other.
     */
    private final String[] channel_timeshift_items_name = new String[]{
            "-08.00", "-07.30", "-07.00", "-06.30", "-06.00", "-05.30", "-05.00", "-04.30",
            "-04.00", "-03.30", "-03.00", "-02.30",
            "-02.00", "-01.30",
            "-01.00", "-00.30",
            "  00.00",
            "+00.30",
            "+01.00", "+01.30",
            "+02.00", "+02.30",
            "+03.00", "+03.30",
            "+04.00", "+04.30",
            "+05.00", "+05.30",
            "+06.00", "+06.30",
            "+07.00", "+7.30",
            "+08.00"
    };
    private String currentUserTableName;
    /**
     * Time of the last message sent by the toFinish thread, in milliseconds, used to space
     * messages at least 20 ms apart.
     */
    private long incr;
    /**
     * Matched in onRequestPermissionsResult; any other request code is ignored there.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 88;
    // Сдвиг времени канала в секундах
    private final int[] channel_timeshift_items_data = new int[]{-28800, -27000, -25200, -23400, -21600,
            -19800, -18000, -16200, -14400, -12600, -10800, -9000,
            -7200, -5400, -3600, -1800, 0, 1800, 3600, 5400, 7200,
            9000, 10800, 12600, 14400, 16200, 18000, 19800, 21600,
            23400, 25200, 27000, 28800};
    /**
     * Rebuilt by initHeader on every init and re-sort, so its buttons always belong to the current
     * canvas.
     */
    private DHeaderBase header;
    private DjazAlertChannelProperties ChProp;
    private DjazDragSortListAdapter drag_adapter;
    private DjazDragSortListView drag_listview;
    /**
     * Set by the handler once the fade reaches zero; the toFinish thread loops until it sees it.
     */
    private boolean end_flag = false;
    /**
     * Runs on the main thread and drives the exit fade: each message lowers offset by 0.1 and
     * passes it to the header, starting at 1.
     */
    private Handler handler = new Handler() {
        float offset = 1;

        public void handleMessage(Message msg) {
            offset -= 0.1f;
            if (offset <= 0) {
                end_flag = true;
                offset = 0;
            } else {
                // A message that leaves offset above zero but at or below 0.1 starts dropFinish;
                // the next one takes offset to zero or below and sets end_flag, which stops the
                // sender.
                if (offset <= 0.1f) {
                    dropFinish();
                }
            }

            // Runs for every message, including the last, so the header ends its fade at parameter
            // 0.
            header.setParameter(offset);
        }
    };
    private DjazDragSortListView.DropListener DropItemListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Global marker of the foreground activity, kept in DjazID for code that reads it.
        DjazID.currentActivity = "ChannelDropList";
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            TvTheme.ORIENTATION_PORTRAIT = true;
        }
        // Installed before any other setup so that failures during init also reach this handler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        init_size();
        // TvConfig needs a context before any getInt call, and the theme read on the next line
        // depends on it.
        TvConfig.setContext(this);
        TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));
        selectedChannel = SelectedChannel.getInstance(this);
        // Clears cached channel data in SelectedChannel so that it reflects the table as it is
        // when this screen opens.
        selectedChannel.reset();
        SelectedChannelList channelLists = SelectedChannelList.getInstance(ChannelDropList.this);
        // Read once here; every query in this class uses this table, so it must be set before init
        // runs.
        currentUserTableName = channelLists.getCurrentUserTableName();

        ChannelClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap and a long press both open the same options dialog for that list position.
                createAlerDialogList(position);
            }
        };
        ChannelLongClickListener = new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                createAlerDialogList(position);
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        };
        DropItemListener = new DjazDragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {

                // Example of a drop with from=5 and to=2: the component at 5 moves to position 2,
                // and moveOrder gets ords 5 and 2. This works because each component's ord is set
                // to its current list position first.
                DComponent tmp_from = drag_adapter.getComponent(from);
                DComponent tmp_to = drag_adapter.getComponent(to);
                tmp_from.setChannelOrd(from);
                tmp_to.setChannelOrd(to);
                drag_adapter.notifyDataSetChanged();
                // The adapter is reordered by hand (remove at from, insert at to) so the view
                // matches the new order without a reload from the database.
                drag_adapter.remove(from);
                drag_adapter.add(to, tmp_from);

                // Carries the same move into the ord column so that the next generateAdapter shows
                // the order that was dropped.
                moveOrder(tmp_from, tmp_to);
            }
        };

        init();
    }

    /**
     * Инициализация списка
     */
    public void init() {

        // A new canvas replaces the old one on each call; init is re-run after imports, copies,
        // rotation and returns from the import screen.
        canvas = new DjazScreenCanvas(this);

        initHeader();

        // Если каналов пока нет, то показать экран пустого списка
        SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
        // Counting rows in the user table decides which of the two screens is built.
        Cursor cc = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName, null);
        int count = cc.getCount();
        cc.close();
        if (count > 0) ToChannelList();
        else ToNotChannels(SelectedChannelList.getInstance(this).getCurrentChannelList());
        setContentView(canvas);
        // Points an active download, if there is one, at this canvas's progress bar, since the
        // canvas was just recreated.
        if (DjazDownload.getInstance() != null) {
            DjazDownload.getInstance().setProgressBar(canvas.getProgressBar());
        }
    }

    private void initHeader() {
        // Хидер
        header = new DHeader(this);
        // The header is attached to the current canvas here, so initHeader must run after canvas
        // is created.
        canvas.setHeader(header, header.getParams());
        header.setStr1Text("Управление каналами");
        header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toFinish();
            }
        });
        // This button leaves for ChannelSelectList and finishes this activity; ToNotChannels
        // removes it because that screen has its own button for the same move.
        header.addButton(12159, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared before opening ChannelSelectList, the same way as the matching button on
                // the empty-list screen.
                DjazID.first_channel_select = false;
                Intent intent = new Intent(ChannelDropList.this, ChannelSelectList.class);
                startActivity(intent);
                finish();
            }
        });
        // Кнопка меню
        header.addButton(12163, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Смотрим, какой тип сортировки используется для автосортировки
                int order_type = TvConfig.getInt("164:auto_order_channel_type:Integer:3");

                QuickAction action = new QuickAction(ChannelDropList.this);
                ActionItem actionItem = new ActionItem();
                actionItem.setTitle("Импорт списка");
                actionItem.setActionId(DjazID.TV_IMPORT_ACTION);
                actionItem.setIcon(R.drawable.import_ic);
                actionItem.setColor(TvTheme.MENU_ICON_COLOR);
                actionItem.setType(0);
                action.addActionItem(actionItem);
                actionItem = new ActionItem();
                actionItem.setTitle("Автосортировка:");
                actionItem.setType(2);
                action.addActionItem(actionItem);
                actionItem = new ActionItem();
                actionItem.setTitle("По номеру");
                actionItem.setActionId(DjazID.TV_SORT_TO_NUM_ACTION);
                actionItem.setType(1);
                actionItem.setSelected(order_type == DjazID.TV_SORT_TO_NUM_ACTION);
                action.addActionItem(actionItem);
                actionItem = new ActionItem();
                actionItem.setTitle("По названию");
                actionItem.setActionId(DjazID.TV_SORT_TO_NAME_ACTION);
                actionItem.setType(1);
                actionItem.setSelected(order_type == DjazID.TV_SORT_TO_NAME_ACTION);
                action.addActionItem(actionItem);
                actionItem = new ActionItem();
                actionItem.setTitle("Новый в начало списка");
                actionItem.setActionId(DjazID.TV_SORT_TO_START_ACTION);
                actionItem.setType(1);
                actionItem.setSelected(order_type == DjazID.TV_SORT_TO_START_ACTION);
                action.addActionItem(actionItem);
                actionItem = new ActionItem();
                actionItem.setTitle("Новый в конец списка");
                actionItem.setActionId(DjazID.TV_SORT_TO_END_ACTION);
                actionItem.setType(1);
                actionItem.setSelected(order_type == DjazID.TV_SORT_TO_END_ACTION);
                action.addActionItem(actionItem);
                action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                    public void onItemClick(QuickAction source, int pos, int actionId) {

                        // Every menu pick except import is saved as the new sort mode, including
                        // the two "new channel" modes, which have no case in the switch and so are
                        // only stored.
                        if (actionId != DjazID.TV_IMPORT_ACTION) {
                            TvConfig.set("164:auto_order_channel_type:Integer:3", actionId);
                        }

                        // Only number and name sorting re-sort the list at once.
                        switch (actionId) {
                            case DjazID.TV_SORT_TO_NUM_ACTION:
                                sortToNum();
                                break;
                            case DjazID.TV_SORT_TO_NAME_ACTION:
                                sortToName();
                                break;
                            case DjazID.TV_IMPORT_ACTION:
                                ImportScreen();
                                break;
                        }
                        // The menu is closed for every pick, including the header rows.
                        source.dismiss();
                    }
                });
                action.show(v);
            }
        });
    }

    /**
     * Вычисление размера экрана
     */
    private void init_size() {
        DisplayMetrics metrix = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrix);
        // Высота экрана без статус бара
        VS = metrix.heightPixels - getStatusBarHeight();
        // Ширина экрана
        SH = metrix.widthPixels;
    }

    // Вытаскиваем высоту статус бара для уменьшения экрана
    private int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found the id
        // is 0 and the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Диалог настроек канала
     *
     * @param id - порядковый номер элемента
     */
    private void ChannelSettingAlert(int id) {

        // Saves the scroll position (first visible row and its top offset) before the dialog
        // opens, so the list can return there after a rebuild.
        int list_index = drag_listview.getFirstVisiblePosition();
        View tv = drag_listview.getChildAt(0);
        int top = 0;
        if (tv != null) {
            top = tv.getTop();
        }
        final int list_top = top;

        // Kept in the ChProp field so that onRequestPermissionsResult can reach the same dialog.
        ChProp = new DjazAlertChannelProperties(this, DjazID.CHANNEL_PROPERTIES_MENU);
        DComponent comp = drag_adapter.getComponent(id);
        ChProp.SetChID(comp.getChannelID());
        // Called after a property is saved in the dialog; which key changed is not used here.
        ChProp.SetOnChangePropertiesListener(new DjazAlertChannelProperties.OnChangePropertiesListener() {
            @Override
            public void onChange(int key_id) {
                // Если выбрана автосортировка по названию, то пересортировать список
                if (TvConfig.getInt("164:auto_order_channel_type:Integer:3") == DjazID.TV_SORT_TO_NAME_ACTION) {
                    sortToName();
                } else {
                    changet = true;
                    generateAdapter();
                    drag_listview.setAdapter(drag_adapter);
                    // setAdapter resets the scroll, so the saved position is applied after it.
                    drag_listview.setSelectionFromTop(list_index, list_top);
                    drag_listview.invalidate();
                }
            }
        });
        ChProp.show();
    }

    /**
     * Окно импорта списка
     */
    private void ImportScreen() {
        // Large and extra-large screens show the import form in a dialog; smaller screens put it
        // in a new full-screen canvas.
        boolean inWindow = false;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            inWindow = true;
        }
        View.OnClickListener importListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The form's text is taken as the account e-mail; a null or non-matching value
                // only shows a splash.
                final String Email = screen.getText();

                if (Email != null && isEmailValid(Email)) {

                    // The channels this import marks for deletion; a refused import drops the marks again.
                    final java.util.List<Integer> marked = new java.util.ArrayList<Integer>();
                    // The result handler for the cloud request; TVCloud calls it once GET_CHANNELS
                    // finishes and DjazID.error holds the outcome.
                    TVCloud.channelHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // Closes the "Import..." progress alert opened before the request.
                            alert.dismiss();

                            // Ends import mode in every outcome, success or error.
                            DjazID.importing_del = false;
                            // If the request failed, the delete marks this import set on every
                            // current channel are undone, so a refused import leaves the list as
                            // it was.
                            for (int i = 0; DjazID.error != 0 && i < marked.size(); i++) {
                                TVCloud.removeDeleteChannel(marked.get(i), SelectedChannelList.getInstance(ChannelDropList.this).getCurrentChannelList());
                            }

                            if (DjazID.error == DjazID.ODER_ERROR) {

                                // The error code is reset after it is reported, so a later import
                                // starts with a clean value.
                                DjazID.error = 0;
                                DjazAlertSplash.show(ChannelDropList.this, "Аккаунт не найден", Gravity.TOP, 1);
                            } else if (DjazID.error == DjazID.ACCESS_ERROR) {
                                DjazID.error = 0;
                                DjazAlertWarning ddialog = new DjazAlertWarning(ChannelDropList.this,
                                        "В аккаунте " + Email + " не разрешен экспорт списка каналов");
                                ddialog.setButtoneText("Закрыть", null);
                                DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                };
                                ddialog.setAlertButtonClickListener(ButtonListener);
                                ddialog.show();
                            } else {
                                // On success, the channels still marked for deletion are removed
                                // from the user table and their programme rows with them.
                                SQLiteDatabase db = DataHelper.getInstance(ChannelDropList.this, null).getDatabase();

                                if (TVCloud.DeleteChannelList != null) {
                                    int len = TVCloud.DeleteChannelList.size();
                                    String cursor_line_ch = "";
                                    String cursor_line_pr = "";
                                    // Builds a comma-separated id list for the IN clauses.
                                    // Example: ids 3 and 7 give "3, 7", and a single id gives no
                                    // comma.
                                    for (int i = 0; i < len; i++) {

                                        TVCloud.DelChannelHelper helper = TVCloud.DeleteChannelList.get(i);
                                        cursor_line_ch += String.valueOf(helper.CHANNEL_ID);
                                        if (len > 1 && i < len - 1) cursor_line_ch += ", ";
                                        cursor_line_pr += String.valueOf(helper.CHANNEL_ID);
                                        if (len > 1 && i < len - 1) cursor_line_pr += ", ";
                                    }
                                    // Nothing is deleted when the list is empty, since "IN ()"
                                    // would not be valid SQL.
                                    if (len > 0) {
                                        // Both DELETE statements run between bigDataBegin and
                                        // bigDataEnd on the same database.
                                        DjazSQL.bigDataBegin(db);
                                        db.execSQL("DELETE FROM " + currentUserTableName + " WHERE user_ch_id IN (" + cursor_line_ch + ")");
                                        db.execSQL("DELETE FROM programme WHERE channel_id IN (" + cursor_line_pr + ")");
                                        DjazSQL.bigDataEnd(db);
                                    }

                                }

                                // The dialog exists only in window mode; in full-screen mode init
                                // replaces the canvas instead.
                                if (windialog != null) windialog.dismiss();
                                TVCloud.channelHandler = null;
                                changet = true;
                                // Rebuilds the screen from the updated table, which also leaves
                                // the import screen.
                                init();
                            }

                        }
                    };
                    // Stored in a field so that the result handler can dismiss it.
                    alert = new DjazAlertAnimated(ChannelDropList.this, "Импорт...");
                    alert.show();
                    // The marking and the network call run off the main thread; the result comes
                    // back through TVCloud.channelHandler.
                    new Thread() {
                        public void run() {

                            SQLiteDatabase db = DataHelper.getInstance(ChannelDropList.this, null).getDatabase();
                            // Every channel now in the list is marked for deletion first, so
                            // channels that the import does not bring back get removed when it
                            // succeeds.
                            Cursor c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " ORDER BY ord", null);
                            int len = c.getCount();
                            int ch_id = c.getColumnIndex("user_ch_id");
                            for (int i = 0; i < len; i++) {
                                c.moveToPosition(i);
                                marked.add(c.getInt(ch_id));
                                // Each id is also saved in marked, so that a failed import can
                                // undo exactly these marks.
                                TVCloud.setDeleteChannel(c.getInt(ch_id), SelectedChannelList.getInstance(ChannelDropList.this).getCurrentChannelList());
                            }


                            // Set after all marks are placed and before the request starts; the
                            // handler clears it again.
                            DjazID.importing_del = true;
                            TVCloud.getInstance(ChannelDropList.this).Connection(TVCloud.GET_CHANNELS, Email);

                        }
                    }.start();
                } else {
                    // Shown for a null e-mail or one that isEmailValid rejects.
                    DjazAlertSplash.show(ChannelDropList.this, "Некорректный адрес", Gravity.TOP, 1);
                }
            }
        };

        // Closing the import screen always rebuilds the main screen through init, in both window
        // and full-screen modes.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Закрываем
                if (windialog != null) {
                    windialog.dismiss();
                }

                init();
            }
        };

        // The same form view serves both modes; inWindow tells it which layout to use, and SH and
        // VS give it the screen size.
        screen = new DjazImportScreen(this, inWindow, SH, VS, importListener, closeListener);
        if (inWindow) {
            AlertDialog.Builder window = DjazCommon.getAlertDialogBuilder(this, null);
            window.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                    boolean ret = false;
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        arg0.dismiss();
                        // Back in the dialog only closes it and sets the screen id, without
                        // running init as the close button does.
                        CurrentScreen = MAIN_SETTING_SCREEN;
                        ret = true;
                    }
                    return ret;
                }
            });
            window.setView(screen);
            windialog = window.create();
            windialog.show();
        } else {

            // Full-screen mode swaps in a new canvas; 11355 is the id ToChannelList gives the drag
            // list, so any copy of it in the canvas is removed before the form is added.
            canvas = new DjazScreenCanvas(this, true);
            setContentView(canvas);
            canvas.removeComponent(11355);
            canvas.addComponent(screen);
        }

        // Set in both modes, so a rotation makes back() rebuild the import screen.
        CurrentScreen = CLOUD_SETTING_SCREEN;
    }

    /**
     * Загоняем каналы в адаптер списка
     */
    private void generateAdapter() {

        // A new adapter is built on each call; callers must call setAdapter again for the list to
        // show it.
        drag_adapter = new DjazDragSortListAdapter(this);

        SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();

        // Создать порядок заново, если у разных каналов дублируется значение
        Cursor c = db.rawQuery("SELECT ord FROM " + currentUserTableName + " GROUP BY ord HAVING COUNT(*) > 1", null);
        int count = c.getCount();
        c.close();
        // Example: ords 0, 1, 1, 2 become 0, 1, 2, 3 in ord order. This runs after addCopy, which
        // inserts a duplicate ord on purpose.
        if (count > 0) {
            c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " ORDER BY ord", null);
            int len = c.getCount();
            ContentValues cv = new ContentValues();
            int user_ch_id_ = c.getColumnIndex("user_ch_id");
            for (int i = 0; i < len; i++) {
                c.moveToPosition(i);
                cv.put("ord", i);
                db.update(currentUserTableName, cv, "user_ch_id = " + String.valueOf(c.getInt(user_ch_id_)), null);
            }
            c.close();
        }

        // The join with the channel table supplies the base name; a user row with no matching
        // channel row gets no list entry.
        c = db.rawQuery("SELECT uc.user_ch_id, uc.user_name, uc.timeshift, uc.channel_num, uc.ord, ch.name FROM " +
                currentUserTableName + " uc, channel ch WHERE uc.channel_id = ch.channel_id ORDER BY uc.ord", null);
        int len = c.getCount();
        int u_ch_id_ = c.getColumnIndex("user_ch_id");
        int u_name_ = c.getColumnIndex("user_name");
        int timeshift_ = c.getColumnIndex("timeshift");
        int ch_num_ = c.getColumnIndex("channel_num");
        int ord_ = c.getColumnIndex("ord");
        int name_ = c.getColumnIndex("name");

        for (int i = 0; i < len; i++) {
            c.moveToPosition(i);

            DComponent component = new DComponent();

            // Время сдвига канала
            int timeshift = c.getInt(timeshift_);
            component.setTimeShift(timeshift);

            // Строка, отображающая время сдвига, если он не нулевой
            String str = "";
            // A zero shift shows no label. Example: 5400 seconds is found at index 19, giving
            // "[+01.30]".
            if (timeshift != 0) {
                str = "[" + channel_timeshift_items_name[searchIndex(channel_timeshift_items_data, timeshift)] + "]";
            }

            component.setTimeShiftStr(str);

            // Название канала
            component.setTitle(c.getString(name_));

            // Пользовательское имя канала
            component.setSecondTitle(c.getString(u_name_));

            // Номер канала в  ТВ-сети
            component.setChannelNum(c.getInt(ch_num_));

            // Порядок канала в списке
            component.setChannelOrd(c.getInt(ord_));

            // Тип компонента
            component.setType(DComponent.DROP_LINE);

            // ID канала в списке
            int u_ch_id = c.getInt(u_ch_id_);
            component.setChannelID(u_ch_id);

            // The logo is looked up by the user channel id, the same id stored as channel ID
            // above.
            component.setImage(selectedChannel.getChannelLogoFromID(u_ch_id));

            drag_adapter.addComponent(component);
        }
        c.close();
    }

    /**
     * Список когда нет каналов в выбранной группе
     * Можно перейти к выбору каналов
     * Или скопировать каналы из другой группы
     *
     * @param id - Выбранная группа
     */
    private void ToNotChannels(final int id) {

        // 2 marks the empty-list screen, which onKeyUp treats like the main screen.
        CurrentScreen = 2;

        DjazList list = new DjazList(this, null, null);
        list.setDivider(new ColorDrawable(0));
        list.setDividerHeight(0);

        // Сообщение
        DComponent component = new DComponent();
        component.setTitle("В этом списке пока нет каналов");
        component.setType(DComponent.TEXT_LINE);
        // Ord 5 is set on both text lines of this screen, the same value each time.
        component.setChannelOrd(5);
        list.addComponent(component);

        // Текущая группа каналов
        final SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
        // The current list's name, icon and color fill the selected row at the top; the cursor is
        // assumed to have a row for this id.
        Cursor c = db.rawQuery("SELECT name, icon, color FROM ch_list WHERE id = " + id, null);
        int name = c.getColumnIndex("name");
        int icon = c.getColumnIndex("icon");
        int color = c.getColumnIndex("color");
        c.moveToFirst();

        component = new DComponent();
        component.setSelected(true);
        // The list id is kept as the channel ID of this row.
        component.setChannelID(id);
        component.setTitle(c.getString(name));
        component.setTimeShiftStr("");
        component.setResource(DjazCommon.getChannelListIcon(c.getInt(icon)));
        component.setDrawable(DjazCommon.DrawableFromResource(this, DjazCommon.getChannelListIcon(c.getInt(icon))));
        component.setColor(c.getInt(color));
        component.setType(DComponent.LIST_LINE);
        list.addComponent(component);

        c.close();

        // Разделитель
        component = new DComponent();
        component.setType(DComponent.NULL_LINE);
        // An empty spacer row of size 32 between the current list and the action buttons.
        component.setSize(32);
        list.addComponent(component);

        component = new DComponent();
        component.setTitle("Выбрать каналы с нуля");
        component.setSelected(true);
        component.setType(DComponent.BUTTON_LINE);
        component.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same move as the header button: clear the first-select flag, open
                // ChannelSelectList and finish.
                DjazID.first_channel_select = false;
                Intent intent = new Intent(ChannelDropList.this, ChannelSelectList.class);
                startActivity(intent);
                finish();


            }
        });
        list.addComponent(component);

        component = new DComponent();
        component.setTitle("Или скопировать из существующего");
        component.setType(DComponent.TEXT_LINE);
        component.setChannelOrd(5);
        list.addComponent(component);

        // Копирование каналов из выбранной группы в текущую
        final View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // List 1 uses the table user_channel and any other id uses that name with the id
                // appended. Example: id 3 uses user_channel3.
                String target_suffix;
                if (id == 1) target_suffix = "";
                else target_suffix = id + "";

                String source_suffix;
                // The source list id is taken from the clicked view's id and follows the same
                // suffix rule as the target.
                if (view.getId() == 1) source_suffix = "";
                else source_suffix = view.getId() + "";

                // Every row of the source table is copied as a whole, ids and ord included, into
                // the current list's table.
                db.execSQL("INSERT INTO user_channel" + target_suffix + " SELECT * FROM user_channel" + source_suffix + ";");

                DjazAlertSplash.show(ChannelDropList.this, "Каналы скопированы успешно", Gravity.BOTTOM);

                // init now finds rows in the target table and shows the sortable list.
                init();
            }
        };


        // Walks all lists and offers each one that has channels, except the current list, as a
        // copy source.
        c = db.rawQuery("SELECT id, icon, name, color FROM ch_list", null);
        boolean presents = false;
        int len = c.getCount();
        int id_ = c.getColumnIndex("id");
        icon = c.getColumnIndex("icon");
        name = c.getColumnIndex("name");
        color = c.getColumnIndex("color");

        for (int i = 0; i < len; i++) {
            c.moveToPosition(i);
            int current_id = c.getInt(id_);

            // Показываем другие группы, в которых уже есть каналы
            String s;
            if (current_id == 1) s = "";
            else s = current_id + "";
            // Each list's table is counted on its own, using the same suffix rule as the copy
            // listener.
            Cursor cc = db.rawQuery("SELECT user_ch_id FROM user_channel" + s, null);
            int count = cc.getCount();
            cc.close();
            if (current_id != id && count > 0) {

                component = new DComponent();
                component.setListener(listener);
                component.setChannelID(current_id);
                component.setTitle(c.getString(name));
                component.setResource(DjazCommon.getChannelListIcon(c.getInt(icon)));
                component.setDrawable(DjazCommon.DrawableFromResource(this, DjazCommon.getChannelListIcon(c.getInt(icon))));
                component.setColor(c.getInt(color));
                component.setType(DComponent.BUTTON_LINE2);
                list.addComponent(component);
                presents = true;
            }
        }
        c.close();

        // The last row added before the loop is the "or copy" text; it is removed when no list
        // qualifies as a source.
        if (!presents) list.remove(list.getCount() - 1);

        header.removeButton(12159);

        // drag_listview can still hold a view from an earlier list screen; it is removed by id
        // before the empty-list view goes in.
        if (drag_listview != null) canvas.removeComponent(drag_listview.getId());

        canvas.addComponent(list);
        canvas.invalidate();
    }

    public void ToChannelList() {

        drag_listview = new DjazDragSortListView(this, null);
        // This id lets ImportScreen remove the list from the canvas.
        drag_listview.setId(11355);
        drag_listview.setOnItemClickListener(ChannelClickListener);
        drag_listview.setOnItemLongClickListener(ChannelLongClickListener);
        drag_listview.setDropListener(DropItemListener);
        CurrentScreen = MAIN_SETTING_SCREEN;
        // The adapter must be built before setAdapter; it also repairs duplicate ords first.
        generateAdapter();
        drag_listview.setAdapter(drag_adapter);

        // Drag starts from the row's R.id.drag handle; removing rows by drag is off and sorting is
        // on, and mode values 0 and 1 are passed as given.
        DjazDragSortController controller = new DjazDragSortController(drag_listview);
        controller.setDragHandleId(R.id.drag);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(0);
        controller.setRemoveMode(1);

        drag_listview.setFloatViewManager(controller);
        drag_listview.setOnTouchListener(controller);

        // Added to the canvas that init just created, under the header.
        canvas.addComponent(drag_listview);
        canvas.invalidate();
    }

    /**
     * Создание дубля канала
     * @param index - индекс в списке
     */
    private void addCopy(final int index) {

        // Saves the scroll position so the list can return there after the adapter is rebuilt.
        int list_index = drag_listview.getFirstVisiblePosition();
        final View tv = drag_listview.getChildAt(0);
        int list_top = 0;
        if (tv != null) {
            list_top = tv.getTop();
        }

        DComponent comp = drag_adapter.getComponent(index);

        final SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();

        // New copies get the next id above the largest id over 111111, so the first copy gets
        // 111112 and the next one 111113.
        int max_id = 111111;
        // The copy refers to the same base channel as the chosen row, found through its user id.
        int current_ch_id = selectedChannel.getParentChannelIDFromUserID(comp.getChannelID());

        Cursor c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " WHERE user_ch_id > " + max_id + " ORDER BY user_ch_id DESC LIMIT 1", null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            max_id = c.getInt(c.getColumnIndex("user_ch_id"));
        }
        c.close();

        // Counts the rows that already use this base channel to number the copy. Example: two
        // existing rows give the name suffix " (3)".
        c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " WHERE channel_id = " + current_ch_id, null);
        int current_ch_count = c.getCount();
        c.close();
        current_ch_count += 1;

        ++max_id;
        String channel_name = selectedChannel.getChannelLastNameFromID(current_ch_id);
        channel_name += " (" + String.valueOf(current_ch_count) + ")";
        ContentValues values = new ContentValues();
        values.put("user_ch_id", max_id);
        values.put("channel_id", current_ch_id);
        // The copy takes the source row's ord, which creates a duplicate; generateAdapter below
        // sees it and renumbers every row, so the copy lands next to its source.
        values.put("ord", comp.getChannelOrd());
        values.put("user_name", channel_name);
        // The insert runs between bigDataBegin and bigDataEnd, as the other multi-row writes do.
        DjazSQL.bigDataBegin(db);
        db.insert(currentUserTableName, null, values);
        DjazSQL.bigDataEnd(db);
        c.close();
        // Clears SelectedChannel's cache so that the new row is visible to its lookups.
        selectedChannel.reset();
        changet = true;

        generateAdapter();
        drag_listview.setAdapter(drag_adapter);
        // setAdapter resets the scroll, so the saved position is applied after it.
        drag_listview.setSelectionFromTop(list_index, list_top);
        drag_listview.invalidate();
    }

    /**
     * Rebuilds the current screen after a rotation; the empty-list screen (2) is not rebuilt here.
     */
    private void back() {
        if (CurrentScreen == MAIN_SETTING_SCREEN) {
            init();
        } else if (CurrentScreen == CLOUD_SETTING_SCREEN) {
            ImportScreen();
        }
    }

    /**
     * Удаление канала в списке
     * @param index - порядковый индекс
     */
    private void deleteChannel(final int index) {
        // Saves the scroll position before the dialog opens; the click listener uses it after the
        // deletion.
        int list_index = drag_listview.getFirstVisiblePosition();
        final View tv = drag_listview.getChildAt(0);
        int top = 0;
        if (tv != null) {
            top = tv.getTop();
        }

        final SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
        // The id is read now, so the dialog acts on the channel chosen even if the adapter changes
        // while the dialog is open.
        final int current_ch_id = drag_adapter.getComponent(index).getChannelID();
        // показ диалога при удалении канала

        String ChName = selectedChannel.getChannelNameFromID(current_ch_id);
        DjazAlertWarning ddialog = new DjazAlertWarning(this, "Точно удаляем канал \"" + ChName + "\" ?");
        ddialog.setButtoneText("Удалить", "Отмена");
        final int list_top = top;
        DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The deletion runs only when the dialog reports BUTTON_NEGATIVE; any other button
                // just closes it.
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        // Removes only this user row; other rows that share its base channel stay.
                        db.delete(currentUserTableName, "user_ch_id=" + current_ch_id, null);
                        selectedChannel.reset();
                        // Also marks the channel as deleted for TVCloud and sets the save flag, as
                        // moveOrder does after a reorder.
                        TVCloud.setDeleteChannel(current_ch_id, SelectedChannelList.getInstance(ChannelDropList.this).getCurrentChannelList());
                        DjazID.save_channel_flag = true;
                        changet = true;
                        generateAdapter();
                        drag_listview.setAdapter(drag_adapter);
                        drag_listview.setSelectionFromTop(list_index, list_top);
                        drag_listview.invalidate();
                        break;
                }
            }
        };
        ddialog.setAlertButtonClickListener(ButtonListener);
        ddialog.show();
    }

    /**
     * Выводит true когда E-mail правильный
     *
     * @param email - Е-mail
     * @return boolean
     */
    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        CharSequence inputStr = email;
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(inputStr);

        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Shifts the rows between the two ords by one and puts the moved row at ord_to. Example: ords
     * 5 to 2 add 1 to ords 2 to 4, then set the row to 2.
     */
    private void moveOrder(final DComponent from, final DComponent to) {
        SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
        int ord_from = from.getChannelOrd();
        int ord_to = to.getChannelOrd();
        int id_from = from.getChannelID();
        DjazSQL.bigDataBegin(db);

        // Moving up shifts the rows in [ord_to, ord_from) down by one place; moving down shifts
        // the rows in (ord_from, ord_to] up by one. Only the range between the two ords changes.
        if (ord_from > ord_to) {
            db.execSQL("UPDATE " + currentUserTableName + " SET ord = ord + 1 WHERE ord >= " + ord_to + " AND ord < " + ord_from + ";");
            db.execSQL("UPDATE " + currentUserTableName + " SET ord = " + ord_to + " WHERE user_ch_id = " + id_from + ";");
        } else {
            db.execSQL("UPDATE " + currentUserTableName + " SET ord = ord - 1 WHERE ord > " + ord_from + " AND ord <= " + ord_to + ";");
            db.execSQL("UPDATE " + currentUserTableName + " SET ord = " + ord_to + " WHERE user_ch_id = " + id_from + ";");
        }

        // Both UPDATE statements and these flag changes run before bigDataEnd.
        selectedChannel.reset();
        changet = true;
        DjazID.save_channel_flag = true;

        DjazSQL.bigDataEnd(db);

    }

    private void sortToName() {
        if (drag_listview != null) {
            int list_index;
            int list_top;
            SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
            // Sorts by user name first and base name second, then writes ords 0 to n-1 in that
            // order; only rows with a matching channel row get a new ord.
            Cursor c = db.rawQuery("SELECT uc.channel_id, uc.user_ch_id, uc.user_name, ch.name FROM channel ch, " + currentUserTableName + " uc WHERE ch.channel_id = uc.channel_id ORDER BY uc.user_name, ch.name ASC", null);
            int len = c.getCount();
            ContentValues cv = new ContentValues();
            int id = c.getColumnIndex("user_ch_id");
            for (int i = 0; i < len; i++) {
                c.moveToPosition(i);
                cv.put("ord", i);
                db.update(currentUserTableName, cv, "user_ch_id = " + String.valueOf(c.getInt(id)), null);
            }
            c.close();

            // The header is rebuilt before the list, as it is in sortToNum.
            initHeader();
            // The scroll position is read after the ords change but before the new adapter is set,
            // and then put back.
            list_index = drag_listview.getFirstVisiblePosition();
            View tv = drag_listview.getChildAt(0);
            list_top = 0;
            if (tv != null) {
                list_top = tv.getTop();
            }
            changet = true;
            generateAdapter();
            drag_listview.setAdapter(drag_adapter);
            drag_listview.setSelectionFromTop(list_index, list_top);
            drag_listview.invalidate();
        }
    }

    /**
     * Does nothing when the sortable list is not on screen; this also covers the empty-list
     * screen.
     */
    private void sortToNum() {
        if (drag_listview != null) {
            SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
            // Renumbers only if at least one row has a channel_num of 0 or more; otherwise the
            // table is left as it is.
            Cursor c = db.rawQuery("SELECT * FROM " + currentUserTableName + " WHERE channel_num > -1 LIMIT 1", null);
            int count = c.getCount();
            c.close();
            if (count > 0) {
                // Example: numbered rows 7, 2 and 5 get ords 0, 1 and 2 in the order 2, 5, 7.
                c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " WHERE channel_num > -1 ORDER BY channel_num ASC", null);
                int len = c.getCount();
                ContentValues cv = new ContentValues();
                int user_ch_id_ = c.getColumnIndex("user_ch_id");
                for (int i = 0; i < len; i++) {
                    c.moveToPosition(i);
                    cv.put("ord", i);
                    db.update(currentUserTableName, cv, "user_ch_id = " + String.valueOf(c.getInt(user_ch_id_)), null);
                }
                c.close();
                // Channels without a number (negative channel_num) keep their previous relative
                // order and follow the numbered block, from ord numbered on.
                int numbered = len;
                c = db.rawQuery("SELECT user_ch_id FROM " + currentUserTableName + " WHERE channel_num < 0 ORDER BY ord ASC", null);
                len = c.getCount();
                cv.clear();
                user_ch_id_ = c.getColumnIndex("user_ch_id");
                for (int i = 0; i < len; i++) {
                    c.moveToPosition(i);
                    cv.put("ord", numbered + i);
                    db.update(currentUserTableName, cv, "user_ch_id = " + String.valueOf(c.getInt(user_ch_id_)), null);
                }
                c.close();
            }

            // Runs whether or not any ords changed, so picking this sort always redraws the list.
            initHeader();
            if (drag_listview != null) {

                int list_index = drag_listview.getFirstVisiblePosition();
                View tv = drag_listview.getChildAt(0);
                int list_top = 0;
                if (tv != null) {
                    list_top = tv.getTop();
                }
                changet = true;
                generateAdapter();
                drag_listview.setAdapter(drag_adapter);
                drag_listview.setSelectionFromTop(list_index, list_top);
                drag_listview.invalidate();
            }
        }
    }

    /**
     * Starts the exit fade: a background thread posts a message to the handler at most once every
     * 20 ms until end_flag is set.
     */
    private void toFinish() {
        // incr is a field, so the thread reads the start time set here.
        incr = System.currentTimeMillis();
        new Thread() {
            @Override
            public void run() {
                // Priority 3 is below the normal thread priority of 5.
                setPriority(3);
                // The loop polls the clock without sleeping and sends only when more than 20 ms
                // have passed.
                while (!end_flag) {
                    if (System.currentTimeMillis() - incr > 20) {
                        incr = System.currentTimeMillis();
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        }.start();
    }

    /**
     * Called from the handler at the end of the fade; it opens TVControl and closes this activity.
     */
    private void dropFinish() {
        Intent intent = new Intent(this, TVControl.class);
        selectedChannel.reset();
        // Cleared just before leaving.
        changet = false;
        startActivity(intent);
        finish();
    }

    /**
     * Создает диалог с действиями над выбранным каналом
     *
     * @param id - Выбранный канал
     */
    public void createAlerDialogList(final int id) {
        // Options for one list row; id is the adapter position, which the three actions read from
        // drag_adapter.
        AlertDialog.Builder builder = DjazCommon.getAlertDialogBuilder(this, "Опции канала");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int position) {
                // The item index follows the array below: 0 opens properties, 1 makes a duplicate,
                // 2 deletes.
                switch (position) {
                    case 0:
                        ChannelSettingAlert(id);
                        break;
                    case 1:
                        addCopy(id);
                        break;
                    case 2:
                        deleteChannel(id);
                        break;
                }
            }
        };
        builder.setItems(new String[]{"Изменить", "Создать дубль", "Удалить"}, listener);
        builder.setNeutralButton("Отмена", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // Back released closes the dialog and is consumed, so it does not reach this activity's
        // onKeyUp.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                boolean ret = false;
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    arg0.dismiss();
                    ret = true;
                }
                return ret;
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        // Runs after show(), once the dialog's views exist.
        DjazCommon.changeFontSize(this, alert);
    }

    /**
     * Обработка результата запроса разрешений
     *
     * @param requestCode  - код запроса
     * @param permissions  - разрешения
     * @param grantResults - результат
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS: {
                // An empty result array is treated as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // разрешение получено
                    ChProp.onLogoClick();
                } else {
                    // ChProp is used only when the permission is granted, to retry its logo
                    // action.
                    DjazAlertSplash.show(this, "Доступ к SD карте запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
                }
                return;
            }
        }
    }

    // Переопределяем метод, в качестве параметра передается объект класс Configuration
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Handles rotation in place: it updates the orientation flag, closes the import dialog,
        // measures the screen again and rebuilds the current screen.
        super.onConfigurationChanged(newConfig);
        // Проверяем в каком положении находится экран
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Портретная ориентация
            TvTheme.ORIENTATION_PORTRAIT = true;
        } else {
            // Иначе горизонтальная
            TvTheme.ORIENTATION_PORTRAIT = false;
        }
        // The old dialog is closed first; back() builds a new one for the import screen with the
        // new sizes.
        if (windialog != null) {
            windialog.dismiss();
        }
        init_size();
        // SH and VS must be updated first, since ImportScreen passes them on.
        back();
    }

    @Override
    public void onDestroy() {
        // canvas is created in init, so it is checked for null before use.
        if (canvas != null) {
            canvas.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No key-down is consumed here; back is handled in onKeyUp.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back on the list or the empty-list screen starts the exit fade; on the import screen it
        // returns to the list through init.
        if (keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened) {
            if (CurrentScreen == MAIN_SETTING_SCREEN || CurrentScreen == 2) {
                toFinish();
            } else if (CurrentScreen == CLOUD_SETTING_SCREEN) init();

            ret = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && MenuOpened) {
            canvas.delMenu();
            MenuOpened = false;
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        if (canvas != null) {
            canvas.pause();
        }
        super.onPause();
        // Turns off the transition animation when this activity pauses.
        overridePendingTransition(0, 0);
        // Visibility flag shared through DjazID, set false on pause and true on resume.
        DjazID.activityVisible = false;
    }

    @Override
    protected void onResume() {
        if (canvas != null) {
            canvas.resume();
        }
        super.onResume();
        DjazID.activityVisible = true;
    }

    /**
     * Returns the index of the first element equal to rezult; a value not found gives 0, the first
     * label.
     */
    public int searchIndex(int[] data, int rezult) {
        for (int i = 0, len = data.length; i < len; i++) {
            if (data[i] == rezult) return i;
        }
        return 0;
    }
}
