/*
 * Runs the app's settings activity. It is a set of list screens (main, cloud, devices, appearance,
 * network, import/export, extras), and each one is rebuilt from scratch on a new DjazScreenCanvas,
 * header and DjazList whenever the user moves between them or a value changes. One row-click
 * listener dispatches on the tapped row's view id. One dialog listener applies radio choices
 * according to currentScreen and CurrentAlert, stores the value through TvConfig and, in most
 * cases, rebuilds the screen so its subtitles show the new value. Cloud work goes through TVCloud:
 * the activity puts its own Handlers into TVCloud's static handler fields before starting a sync,
 * and each of those handlers clears its field when the reply arrives. Import/export zips two
 * generated files into the chosen backup folder and reads them back with SAX handlers, while back
 * navigation is resolved from currentScreen in onKeyUp and back().
 */
package ru.melterix.tv;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazPimManadger;
import ru.melterix.common.SAXChannelSettingHandler;
import ru.melterix.common.SAXSettingHandler;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.gcm.DjazGcmRegister;
import ru.melterix.subscreens.DjazAbsCloudScreen;
import ru.melterix.subscreens.DjazAlertAnimated;
import ru.melterix.subscreens.DjazAlertChooseDirectory;
import ru.melterix.subscreens.DjazAlertDialogSeekBar;
import ru.melterix.subscreens.DjazAlertDialogSpinnerSeekBar;
import ru.melterix.subscreens.DjazAlertPay;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazAlertWarning;
import ru.melterix.subscreens.DjazEntryCloudScreen;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazListAdapter;
import ru.melterix.subscreens.DjazQCloudScreen;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.subscreens.OnAlertButtonClickListener;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.calendars.DjazPCalendars;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;
import ru.melterix.tv.dcomponent.DItem;
import ru.melterix.tv.dcomponent.DSettingCheckLine;
import ru.melterix.tv.sync.DjazSyncAdapter;
import ru.melterix.tv.sync.TVCloud;

/**
 * Only one canvas is shown at a time, and the lifecycle callbacks at the end forward pause, resume
 * and destroy to whichever canvas was built last.
 */
public class SettingsList extends Activity {

	/**
	 * Replaced by a new instance on every screen build. onResume, onPause and onDestroy therefore
	 * act only on the current one, and the null checks there cover calls made before init has run.
	 */
	private DjazScreenCanvas canvas = null;
	/**
	 * list_index and list_top hold the first visible row and its pixel offset, read from the old
	 * Dlist just before a rebuild. They are restored with setSelectionFromTop on the new list, so
	 * the position carries over even when the new screen is a different one.
	 */
	private int list_index = 0;
	private int list_top = 0;
	private DjazList Dlist;
	/**
	 * The fade handler built in onCreate calls setParameter on this field, so it always targets
	 * the header of the most recently built screen.
	 */
	private DHeaderBase header;
	private DComponent devices_component;
	private DComponent backup_component;
	private DComponent sync_component;
	/**
	 * VS is the display height minus the status bar height and SH is the display width, both in
	 * pixels and both set by init_size. They are public static, so every instance and any other
	 * class reading them sees the last values measured.
	 */
	public static int VS;
	public static int SH;

    /**
     * currentScreen takes one of these values. It decides how back(), onKeyUp and
     * SubItemClickListener behave, so a new screen needs a value here and matching branches in
     * those three places.
     */
    private final int MAIN_SETTING_SCREEN = 1;
    private final int CLOUD_SETTING_SCREEN = 2;
    private final int THEME_SETTING_SCREEN = 3;
    private final int INTERNET_SETTING_SCREEN = 4;
    private final int INIT_CLOUD_SCREEN = 5;
    private final int SAVE_SETTING_SCREEN = 6;
    private final int DEVICE_SCREEN = 7;
    private final int ADDITIONALLY_SETTING_SCREEN = 8;
    /**
     * SAVE_FILE, LOAD_FILE, RESET_SETTING and CHANGE_PATH are also used directly as row ids on the
     * import/export screen. ItemClickListener compares them against the same view id it uses for
     * DjazID and TvConfig ids.
     */
    private final int SAVE_FILE = 9;
    private final int LOAD_FILE = 10;
    private final int RESET_SETTING = 11;
    private final int CHANGE_PATH = 12;

    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult matches on them to
     * resume the action that needed the permission.
     */
    private final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 88;
    private final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS_DB = 89;
    private final int REQUEST_WRITE_CALENDAR_PERMISSIONS = 90;


	/**
	 * Both listeners are created once in InitListeners and shared by every DjazList and radio
	 * dialog this activity builds.
	 */
	private AdapterView.OnItemClickListener ItemClickListener;
	private DialogInterface.OnClickListener SubItemClickListener;
	/**
	 * The cloud login window, used only on large screens. It is dismissed on a configuration
	 * change and before the account permission request.
	 */
	private AlertDialog windialog;

	/**
	 * The three start-of-day arrays run in parallel: full names, short names for the seek bar, and
	 * the stored value in seconds after midnight. All three must keep the same length and order,
	 * 12 entries each.
	 */
	private String[] start_day_items_name ={"0 часов","1 час","5 часов","6 часов","7 часов","8 часов","9 часов"
    ,"10 часов","12 часов","14 часов","16 часов","18 часов"};
    private String[] start_day_items_name1 ={"00 ч","01 ч","05 ч","06 ч","07 ч","08 ч","09 ч"
    ,"10 ч","12 ч","14 ч","16 ч","18 ч"};

	/**
	 * Worked example: a stored value of 21600 equals 6*3600, so searchIndex returns 3 and the main
	 * screen shows "6 часов".
	 */
	private int[] start_day_items_data ={0,3600,5*3600,6*3600,7*3600,8*3600,9*3600,10*3600,12*3600,14*3600,16*3600,18*3600};

	private String[] present_count_items_name ={"1 передача","2 передачи","3 передачи","4 передачи","5 передач","6 передач"};
	private String[] present_count_items_name1 ={"1 п","2 п","3 п","4 п","5 п","6 п"};

	private int[] present_count_items_data ={1,2,3,4,5,6};

	/**
	 * Time zone labels from -12:00 to +12:00 in 30-minute steps, 49 entries. Index 24 is "
	 * 00.00", and its leading spaces are removed with trim() on the main screen.
	 */
	private String[] global_timeshift_items_name ={"-12.00","-11.30","-11.00","-10.30","-10.00","-09.30","-09.00","-08.30","-08.00","-07.30","-07.00"
    ,"-06.30","-06.00","-05.30","-05.00","-04.30","-04.00","-03.30","-03.00","-02.30","-02.00",
			"-01.30","-01.00","-00.30","  00.00","+00.30","+01.00","+01.30","+02.00","+02.30","+03.00"
    ,"+03.30","+04.00","+04.30","+05.00","+05.30","+06.00","+06.30","+07.00","+07.30","+08.00"
    ,"+08.30","+09.00","+09.30","+10.00","+10.30","+11.00","+11.30","+12.00"};

	/**
	 * Seconds matching the labels index by index. Example: index 30 is 3*3600 = 10800 for
	 * "+03.00", and index 23 is -0*3600-30*60 = -1800 for "-00.30".
	 */
	private int[] global_timeshift_items_data ={-12*3600,-11*3600-30*60,-11*3600,-10*3600-30*60,-10*3600,-9*3600-30*60,-9*3600,-8*3600-30*60,-8*3600,-7*3600-30*60,-7*3600
    ,-6*3600-30*60,-6*3600,-5*3600-30*60,-5*3600,-4*3600-30*60,-4*3600,-3*3600-30*60,-3*3600,-2*3600-30*60,-2*3600
    ,-1*3600-30*60,-1*3600,-0*3600-30*60,0,0*3600+30*60,1*3600,1*3600+30*60,2*3600,2*3600+30*60,3*3600,3*3600+30*60,4*3600
    ,4*3600+30*60,5*3600,5*3600+30*60,6*3600,6*3600+30*60,7*3600,7*3600+30*60,8*3600,8*3600+30*60,9*3600
    ,9*3600+30*60,10*3600,10*3600+30*60,11*3600,11*3600+30*60,12*3600};

	/**
	 * Sixteen scale labels from x0.5 to x2.0. The same pair of arrays serves both the font scale
	 * and the component spacing settings.
	 */
	String[] font_scale_items_name ={"x0.5","x0.6","x0.7","x0.8","x0.9","x1.0","x1.1","x1.2","x1.3"
			,"x1.4","x1.5","x1.6","x1.7","x1.8","x1.9","x2.0"};

	/**
	 * Scales are stored as tenths, so a stored 10 is found at index 5 and shown as "x1.0".
	 */
	int[] font_scale_items_data ={5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20};

	/**
	 * Holds a single placeholder entry until getCalendars replaces it with real calendar names.
	 * Index 0 is treated as "no calendar" when the reminder subtitle is built.
	 */
	private String[] pcalendars_items_name = {"Нет календарей"};

	/**
	 * The three reminder arrays run in parallel: short labels, full labels and seconds. Example:
	 * 5*60 = 300 sits at index 4, shown as "05 м" / "5 минут".
	 */
	public static String[] reminder_time_items_name1 = {"30 с","01 м","02 м","03 м","05 м","10 м","20 м","30 м","01 ч","02 ч"};
	private String[] reminder_time_items_name = {"30 секунд","1 минута","2 минуты","3 минуты","5 минут","10 минут","20 минут","30 минут","1 час","2 часа"};
	public static int[] reminder_time_items_data = {30,60,120,180,5*60,10*60,20*60,30*60,60*60,2*60*60};

	/**
	 * For these radio settings the stored config value is the position in the matching name array,
	 * not a value looked up with searchIndex.
	 */
	private String[] filter_icon_type_items_name = {"Иконка","Полоска"};
	private String[] chanel_sw_type_items_name = {"Точки","Дни недели"};
	private String[] chanel_line_count_items_name = {"Все строки","Обрезать до 1 строки","Обрезать до 2 строк"};

	private String[] start_screen_items_name ={"Все","Сейчас на ТВ","Избранное"};
	private String[] theme_items_name = {"Темная","Светлая"};
	private String[] internet_items_name = {"Вручную","Всегда (может взиматься плата за передачу даных)","Только через Wi-Fi"};

	private String[] app_data_path_items_name = {"На устройстве","На карте памяти"};

    /**
     * Linear search for the first element equal to rezult. It returns 0 when nothing matches, so
     * an unknown stored value is shown as the first entry instead of failing. Example: 180 in
     * reminder_time_items_data gives index 3.
     */
    public int searchIndex(int[] data, int rezult){
	    int len = data.length;
	    int ret = 0;
        for(int i = 0; i<len; i++ ){
            if(data[i]==rezult){
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Set by each screen builder and by greateCloud, and read by back(), onKeyUp and
     * SubItemClickListener.
     */
    private int currentScreen;
	/**
	 * The radio dialog last created by createAlerDialogRadioButton. The cancel button, the back
	 * key and SubItemClickListener dismiss it through this field.
	 */
	private AlertDialog alertDialog;
	/**
	 * Progress alert shared by login, data moving and the delete flows. Each flow replaces it
	 * before showing it, and greateCloudList dismisses it when it is not null.
	 */
	DjazAlertAnimated alert;
	/**
	 * device_ids and device_names are parallel arrays from TVCloud.getDevice, so position i in
	 * both refers to the same device. The delete flow sets both to null.
	 */
	private String[] device_ids;
	private String[] device_names;


    /**
     * first_sync is set when the cloud login screen is shown. While it is true, the first
     * file-list reply starts both sync rows automatically. A manual tap on either sync row clears
     * it.
     */
    private boolean first_sync = false;
    /**
     * wait_all_files, load_settings and load_channel postpone a sync tapped before
     * TVCloud.cloudFiles is loaded. filesHandler runs the postponed syncs once the file list
     * arrives and then clears the flags.
     */
    private boolean wait_all_files;
    private boolean load_settings;
    private boolean load_channel;
	/**
	 * Set when GET_SETTINGS is requested. settingHandler then reapplies the theme and rebuilds the
	 * cloud screen, because the downloaded settings can include a different theme.
	 */
	private boolean theme_refresh = false;
    /**
     * Makes sure the first-run cloud flow issues its three sync requests only once, even though
     * greateCloudList is called again every 800 ms while waiting.
     */
    private boolean one_sync_start = false;
	/**
	 * Set by the delete handlers so that the next greateCloudList requests a fresh file list.
	 * greateDeviceList also stops early while it is set.
	 */
	private boolean deleting = false;
	/**
	 * Set after a settings sync starts, so that settingHandler follows up with a GET_FILES request
	 * that refreshes the device list.
	 */
	private boolean rezerving = false;
	/**
	 * The id of the open setting dialog, or -1 when none is open. createDjazAlertDeviceInfo stores
	 * a device index here instead of a setting id.
	 */
	private int CurrentAlert = -1;
	/**
	 * Set only by the fade handler once the offset reaches zero. It stops the timing thread
	 * started by settingsFinish.
	 */
	private boolean end_flag;
	/**
	 * Time in milliseconds of the last fade tick. The timing thread compares against it to space
	 * messages about 20 ms apart.
	 */
	private long incr;
	private Handler handler;
    private Handler filesHandler;
	private Handler settingHandler;
	private Handler channelHandler;
	/**
	 * Shared by saveFile, zip and loadFile. Each sets it on failure, and the caller checks it
	 * afterwards to decide whether to show a success message.
	 */
	boolean error = false;
	int index_component_scale;
	int index_font_scale;
    /**
     * One fixed file name in the chosen backup folder, so a new export overwrites the previous one
     * and an import reads the same name.
     */
    String BackupFileName = "tvcontrol_backup.tvc";
    /**
     * Size of the copy buffer used by zip, in bytes.
     */
    private int BUFFER = 10240;
	private boolean GooglePlayServices;

	/**
	 * Static flag that makes init open the cloud login flow directly, without the settings header.
	 * Every exit path from that flow sets it back to false.
	 */
	public static boolean cloud_first = false;
	/**
	 * onKeyUp handles the back key only while this is false.
	 */
	private boolean MenuOpened = false;

	Billing billing;
	/**
	 * Position of this device in the cloud device list, or -1 when not yet known. Its field
	 * default is 0, so GET_FILES is not requested on that ground alone until a delete sets it to
	 * -1.
	 */
	private int index_device_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Records the simple class name in DjazID.currentActivity and removes the title bar. The
		// title bar request has to come before any setContentView call in init.
		super.onCreate(savedInstanceState);
        DjazID.currentActivity = getClass().getSimpleName();
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Only sets the portrait flag to true here. onConfigurationChanged later sets it in both
        // directions.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            TvTheme.ORIENTATION_PORTRAIT = true;
        }

		// Installs ExceptionHandler for every thread of the process that has no handler of its
		// own.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		// TvConfig must have a context before init reads any stored value.
		TvConfig.setContext(this);

        // Measured before init because every screen builder pads its list by SH/48.
        init_size();

        // Fades the header out step by step, then leaves the screen
        handler = new Handler()
        {
            float offset = 1.0f;
            @Override
            public void handleMessage(Message msg) {
                // Each message lowers offset by 0.1. When it first falls to 0.1 or below while
                // still above zero, dropFinish starts TVControl. Once it reaches zero, end_flag
                // stops the timing thread and offset is held at 0.
                offset-=0.1f;
                if(offset<=0.0f){
                    end_flag = true;
                    offset = 0.0f;
                }else if(offset<=0.1f) {
                    dropFinish();
                }
                header.setParameter(offset);
            }
        };
        // DjazGcmRegister is constructed here, and again whenever the auto-update choice changes.
        new DjazGcmRegister(this);
		// The listeners must exist before init, because ToSettingList hands ItemClickListener to
		// the new DjazList. Swapping these two calls would leave the first list without a click
		// listener.
		InitListeners();
        init();
	}

	/**
	 * Empty body, so every LOG call in this activity has no effect.
	 */
	public void LOG(String mes){
	}

    private void init_size() {
        // Example: with a 1920-pixel display height and a 72-pixel status bar, VS becomes 1848.
        DisplayMetrics metrix = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrix);
        VS = metrix.heightPixels - getStatusBarHeight();
        SH = metrix.widthPixels;
    }

    private int getStatusBarHeight()
    {
        int ret = 0;
        // Looks up the platform's status_bar_height dimension by name and returns 0 when the
        // resource is not found, so VS then equals the full display height.
        int resid = getResources().getIdentifier("status_bar_height", "dimen","android");
        if (resid > 0)
        {
            ret = getResources().getDimensionPixelSize(resid);
        }
        return ret;
    }



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Dismisses the cloud window, since it was sized with the old SH and VS, measures again,
		// and rebuilds the current screen through back() in the new orientation.
		super.onConfigurationChanged(newConfig);
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            TvTheme.ORIENTATION_PORTRAIT = true;
        }else{
            TvTheme.ORIENTATION_PORTRAIT = false;
        }
        if(windialog!=null)windialog.dismiss();
        init_size();
        back();
	}

	public void init()
	{
		// Saves the scroll position of the list being replaced before the new one is built.
		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

        // The theme is applied before any view is created, so the new canvas and rows use it.
        TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));
		canvas =  new DjazScreenCanvas(this);
		header = new DHeader(this);
		// In the cloud-first flow the settings header is created but not attached, because
		// greateCloud shows its own screen.
		if(!cloud_first) {
			canvas.setHeader(header, header.getParams());
		}
		header.setStr1Text("Настройки");
        header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
            public void onClick(View v) {
                settingsFinish();
            }
        });

		setContentView(canvas);
		// The new canvas brings a new progress bar, so a running DjazDownload is pointed at it
		// again.
		if(DjazDownload.getInstance() != null)DjazDownload.getInstance().setProgressBar(canvas.getProgressBar());

		// Billing is created only once per activity and only for non-PRO users. Its callback
		// removes the banner and refreshes the current list.
		if(DjazID.PRO < 1 && billing == null){
			billing = new Billing(this,new Handler(){
				public void handleMessage(Message msg) {
					if(canvas !=null)canvas.removeBaner();
					if(Dlist != null)((DjazListAdapter)Dlist.getAdapter()).notifyDataSetChanged();
				}});
		}
		GooglePlayServices = DjazCommon.checkGooglePlayServices(this);

		// Without Google Play services the cloud-first flow is skipped: the flag is cleared and
		// the user goes straight to channel selection.
		if(cloud_first) {
			if(GooglePlayServices){
				TVCloud.setContext(this);
			    greateCloud();
			}else{
				cloud_first = false;
                DjazID.first_channel_select = true;
                startActivity(new Intent(this, ChannelSelectList.class));
                finish();
			}
		}else{
			ToSettingList();
		}
	}

	public void ToSettingList()
	{
		header.setStr1Text("Настройки");
		// Rows are added in order, and the Cloud and data-location rows appear only when their
		// conditions hold. Code must not assume fixed positions on this screen.
		currentScreen = MAIN_SETTING_SCREEN;
		Dlist = new DjazList(this, ItemClickListener,null);
        RelativeLayout cont = new RelativeLayout(this);
        // Side padding is one forty-eighth of the width, for example 1080 / 48 = 22 pixels by
        // integer division.
        int p = SH/48;
        cont.setPadding(p, 0, p, 0);
        cont.setId(DjazID.SETTING_SCREEN);
        cont.addView(Dlist);
        // The old container is removed before the new one is added, so the canvas holds a single
        // SETTING_SCREEN view.
        canvas.removeComponent(DjazID.SETTING_SCREEN);
        canvas.addComponent(cont);

		int index_start_day_hour = searchIndex(start_day_items_data, TvConfig.getInt("104:start_day_hour:Integer:21600"));
		int index_global_timeshift  = searchIndex(global_timeshift_items_data, TvConfig.getInt("102:global_timeshift:Integer:0"));
		// The calendar setting is stored as a plain index, so it is read directly instead of
		// through searchIndex.
		int index_pcalendars  = TvConfig.getInt("106:pcalendars_index:Integer:1");
		int index_reminder_time  = searchIndex(reminder_time_items_data, TvConfig.getInt("110:reminder_time:Integer:180"));
		index_font_scale  = searchIndex(font_scale_items_data, TvConfig.getInt("166:font_scale:Integer:10"));
		index_component_scale  = searchIndex(font_scale_items_data, TvConfig.getInt("167:component_scale:Integer:10"));

        if(GooglePlayServices){
		    DComponent component = new DComponent();
		    component.setTitle("TVControl Cloud");
			component.setResource(R.drawable.setting_ic_cloud);
		    component.setSecondTitle("Резервное копирование настроек \nи синхронизация списка каналов");
		    component.setType(DComponent.SETTING_LINE);
		    component.setID(DjazID.SETTING_TVCONTROL_CLOUD);
		    Dlist.addComponent(component);
        }

        DComponent component = new DComponent();
		component.setTitle("Обмен с сетью");
		component.setResource(R.drawable.setting_ic_internet);
		component.setSecondTitle("Правила приема/передачи данных");
		component.setType(DComponent.SETTING_LINE);
		component.setID(DjazID.SETTING_TVCONTROL_INTERNET);
		Dlist.addComponent(component);

		// The data-location row is offered only when a microSD card is reported and the platform
		// is newer than Gingerbread.
		if(DjazCommon.is_microSD_Available() && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD){
			DComponent component1 = new DComponent();
			component1.setTitle("Место хранения данных");
			// The stored value is used directly as an index into the two location names.
			component1.setSecondTitle(app_data_path_items_name[TvConfig.getInt("159:app_data_path:Integer:0").intValue()]);
			component1.setType(DComponent.SETTING_LINE);
			component1.setID(TvConfig.getID("159:app_data_path:Integer:0"));
			Dlist.addComponent(component1);
		}

		DComponent component1 = new DComponent();
		component1.setTitle("Настройка времени");
		// Subtitle example: start hour index 3 and time zone index 24 give "6 часов / 00.00",
		// because trim removes the leading spaces of the zero entry.
		component1.setSecondTitle(start_day_items_name[index_start_day_hour] + " / " + global_timeshift_items_name[index_global_timeshift].trim());
		component1.setType(DComponent.SETTING_LINE);
		component1.setID(TvConfig.getID("104:start_day_hour:Integer:21600"));
		Dlist.addComponent(component1);

		DComponent component2 = new DComponent();
		component2.setTitle("Настройка напоминаний");
		// pcalendars_items_name has one entry until getCalendars fills it, so a stored 1 falls
		// back to 0 here. That shows "Нет календарей" without the reminder time part.
		if(index_pcalendars >= pcalendars_items_name.length)index_pcalendars = 0;
		component2.setSecondTitle(pcalendars_items_name[index_pcalendars]
                + ((index_pcalendars == 0)? "" : " / " + reminder_time_items_name[index_reminder_time]));
		component2.setType(DComponent.SETTING_LINE);
		component2.setID(TvConfig.getID("106:pcalendars_index:Integer:1"));
		Dlist.addComponent(component2);

		DComponent component3 = new DComponent();
		component3.setTitle("Внешний вид");
		component3.setResource(R.drawable.setting_ic_themes);
		component3.setSecondTitle("Цветовые темы и персонализация \nинтерфейса программы");
		component3.setType(DComponent.SETTING_LINE);
		component3.setID(DjazID.SETTING_TVCONTROL_THEME);
		Dlist.addComponent(component3);

		DComponent component4 = new DComponent();
		component4.setTitle("Импорт / экспорт настроек");
        component4.setResource(R.drawable.setting_ic_save);
		component4.setSecondTitle("Сохранение и восстановление настроек \nи списка каналов из файла");
		component4.setType(DComponent.SETTING_LINE);
		component4.setID(DjazID.SETTING_SAVE);
		Dlist.addComponent(component4);

		DComponent component5 = new DComponent();
		component5.setTitle("Дополнительные возможности");
		component5.setResource(R.drawable.setting_ic_star);
		component5.setSecondTitle("Экспериментальные функции");
		component5.setType(DComponent.SETTING_LINE);
		component5.setID(DjazID.SETTING_ADDITIONALLY);
		Dlist.addComponent(component5);

		TextView footer = new TextView(this);
		// A one-pixel-high footer aligned to the bottom of the canvas, added after the rows.
		footer.setId(DjazID.FOOTER);
		footer.setHeight(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Restores the scroll position saved before the rebuild.
        Dlist.setSelectionFromTop(list_index , list_top);
        canvas.setFooter(footer,params);
	}

	private void getCalendars() {
		// The device calendars replace the placeholder only when more than one name is returned.
		// Otherwise the stored calendar index is reset to 0, which means "no calendar".
		DjazPCalendars tmp = DjazPimManadger.getInstance(this).getPCalendars();
		if(tmp !=null && tmp.getCalName().length > 1) {
			pcalendars_items_name = new String[tmp.getCalName().length];
			pcalendars_items_name = tmp.getCalName();
		} else {
			int new_index = 0;
			TvConfig.set("106:pcalendars_index:Integer:1",new_index);
		}
		String title = "Настройка напоминаний";
		// The calendar list and the reminder time are edited in one dialog. Only the reminder side
		// receives a data array, holding seconds.
		createDjazAlerDialogSpinnerSeekBar(title, pcalendars_items_name, reminder_time_items_name1, null, reminder_time_items_data,
				"106:pcalendars_index:Integer:1", "110:reminder_time:Integer:180", "Календарь для напоминаний", "Напоминать за");
	}

	public void InitListeners(){
		ItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View v, int position, long arg3) {
				// Every row in these lists is cast to DItem. The id used for dispatch is the view
				// id set from the component.
				final DItem line = (DItem) v;
				final int id = v.getId();
				// Device rows carry their position in device_names as their channel id. The
				// delete-device branch passes this value on to the info dialog.
				final int component_id = line.getComponent().getChannelID();
				String title;
				// A locked row opens the payment dialog instead of its action, whatever its id.
				if(line.isLocked()){
					new DjazAlertPay(SettingsList.this,billing);
				}else if(line.getType()==DComponent.SETTING_LINE || line.getType()==DComponent.SETTING_CHECK_LINE){
					// Rows backed by a stored value use TvConfig.getID of that value's key as
					// their id. Other rows use DjazID constants or this class's own screen
					// constants.
					if(id == TvConfig.getID("104:start_day_hour:Integer:21600")){
						title = "Настройки времени";
						createDjazAlerDialogSeekBar(title ,start_day_items_name1,global_timeshift_items_name,start_day_items_data,global_timeshift_items_data,
								"104:start_day_hour:Integer:21600","102:global_timeshift:Integer:0","Начало дня","Часовой пояс");
					}else if(id == TvConfig.getID("105:present_count:Integer:2")){
						title = "Кол-во передач в Сейчас на ТВ";
						createDjazAlerDialogSeekBar(title ,present_count_items_name1, present_count_items_data,
								"105:present_count:Integer:2");
					}else if(id == TvConfig.getID("166:font_scale:Integer:10")){
						title = "Шрифт / Разреженность";
						createDjazAlerDialogSeekBar(title ,font_scale_items_name,font_scale_items_name,
								font_scale_items_data, font_scale_items_data,
								"166:font_scale:Integer:10","167:component_scale:Integer:10","Шрифт","Разреженность");
					} else if(id == TvConfig.getID("106:pcalendars_index:Integer:1")){
						// From Android M on, the calendar permission is checked first. The PIM
						// manager is reset before asking, and onRequestPermissionsResult opens the
						// dialog once the permission is granted.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							if (ContextCompat.checkSelfPermission(SettingsList.this, Manifest.permission.WRITE_CALENDAR)!= PackageManager.PERMISSION_GRANTED) {
								DjazPimManadger.getInstance(SettingsList.this).Reset();
								ActivityCompat.requestPermissions(SettingsList.this, new String[]{Manifest.permission.WRITE_CALENDAR}, REQUEST_WRITE_CALENDAR_PERMISSIONS);
							}else{
								getCalendars();
							}
						}else {
							getCalendars();
						}
					} else if(id == TvConfig.getID("159:app_data_path:Integer:0")){
						// The data location cannot be changed while a download is running. A plain
						// OK dialog explains this instead.
						if(DjazDownload.isAtive()){
							title = "Сейчас недоступно";
							AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(SettingsList.this, title);
							alert.setMessage("Действие невозможно пока осуществляется загрузка");
							alert.setOnKeyListener(new DialogInterface.OnKeyListener(){
								@Override
								public boolean onKey(DialogInterface dialog, final int keyCode, KeyEvent event) {
									boolean ret = false;
									if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK )) {
										dialog.dismiss();
										ret = true;
									}
									return ret;
								}
							});
							alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							AlertDialog dialog = alert.create();
							dialog.show();
							DjazCommon.changeFontSize(SettingsList.this, dialog);

						}else {
							int index = TvConfig.getInt("159:app_data_path:Integer:0");
							createAlerDialogRadioButton("Место хранения данных", app_data_path_items_name, TvConfig.getID("159:app_data_path:Integer:0"), index);
						}
					} else if(id == TvConfig.getID("114:alternative_volume_key:Boolean:1")){
						// Check rows are toggled in place: the component's selected state is
						// flipped, handed back to the row for redrawing and stored, and no screen
						// rebuild happens.
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("114:alternative_volume_key:Boolean:1", sel);
					} else if(id == TvConfig.getID("160:get_data_imdb:Boolean:0")){
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("160:get_data_imdb:Boolean:0", sel);
					} else if(id == TvConfig.getID("168:solve_share_channel_list:Boolean:0")){
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("168:solve_share_channel_list:Boolean:0", sel);
                        // Changing channel-list sharing pushes a SET_CHANNELS sync at once, but only when a
                        // cloud account is selected.
                        if(TvConfig.getBool("121:account_selected:Boolean:0")){
							DjazSyncAdapter.setManualSync(true);
							TVCloud.startSync(TVCloud.SET_CHANNELS);
						}
					} else if(id == TvConfig.getID("115:load_description:Boolean:1")){
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("115:load_description:Boolean:1", sel);
					} else if(id == TvConfig.getID("146:load_past:Boolean:0")) {
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("146:load_past:Boolean:0", sel);
					} else if(id == TvConfig.getID("158:enable_notofication:Boolean:0")) {
						DSettingCheckLine tmp = (DSettingCheckLine)v;
						DComponent dtmp = tmp.getComponent();
						boolean sel = !dtmp.getSelected();
						dtmp.setSelected(sel);

						tmp.setComponent(dtmp);
						TvConfig.set("158:enable_notofication:Boolean:0", sel);
					} else if(id == DjazID.SETTING_TVCONTROL_THEME){
						// Entry rows for sub-screens just call the matching builder, which
						// replaces the whole content view.
						greateThemeList();
					} else if(id == DjazID.SETTING_TVCONTROL_CLOUD){
						// The first tap opens the login flow when no account is selected yet.
						// Otherwise it opens the cloud screen directly.
						TVCloud.setContext(SettingsList.this);
						if(!TvConfig.getBool("121:account_selected:Boolean:0")){
							greateCloud();
						}else {
							greateCloudList();
						}
                    }else if(id == DjazID.SETTING_START_SCREEN){
						int index = TvConfig.getInt("107:start_screen:Integer:1");
						createAlerDialogRadioButton("Показывать при запуске",start_screen_items_name,DjazID.SETTING_START_SCREEN,index);
                    }else if(id == DjazID.SETTING_THEME){
                        int index = TvConfig.getInt("112:theme:Integer:0");
                        createAlerDialogRadioButton("Тема",theme_items_name,DjazID.SETTING_THEME,index);
                    }else if(id == DjazID.SETTING_FILTER_ICON_TYPE){
                        int index = TvConfig.getInt("116:filter_icon_type:Integer:0");
                        createAlerDialogRadioButton("Индикатор категории",filter_icon_type_items_name,DjazID.SETTING_FILTER_ICON_TYPE,index);
                    }else if(id == DjazID.SETTING_CHANEL_LINE_COUNT){
                        int index = TvConfig.getInt("117:chanel_line_count:Integer:0");
                        createAlerDialogRadioButton("Количество строк в названии передачи",chanel_line_count_items_name,DjazID.SETTING_CHANEL_LINE_COUNT,index);
					}else if(id == DjazID.SETTING_CHANEL_SW_TYPE){
                        int index = TvConfig.getInt(TvConfig.CHANEL_SW_TYPE);
                        createAlerDialogRadioButton("Индикатор дней недели",chanel_sw_type_items_name,DjazID.SETTING_CHANEL_SW_TYPE,index);
					}else if(id == DjazID.SETTING_SINHRONIZET_SETTINGS){
						((DItem) v).startAnimation();
						backup_component.setStart(1);
						first_sync = false;
						if(TVCloud.cloudFiles!=null){
							Common_setting();
						}else{
							wait_all_files = true;
							load_settings = true;
						}
					}else if(id == DjazID.SETTING_SINHRONIZET_CHANEL_LIST){
						((DItem) v).startAnimation();
						sync_component.setStart(1);
						first_sync = false;
						if(TVCloud.cloudFiles!=null){
							Common_channel_setting();
						}else{
							wait_all_files = true;
							load_channel = true;
						}
					}else if(id == DjazID.SETTING_SINHRONIZET_DELETE){
						setDeleteAccountFiles();
					}else if(id == DjazID.SETTING_DELETE_DEVICE){
                        // Opens the info dialog for the device at the position stored in the row's
                        // channel id.
                        createDjazAlertDeviceInfo(component_id);
					}else if(id == CHANGE_PATH){
						changePath(0);
					}else if(id == DjazID.SETTING_TVCONTROL_INTERNET){
						greateInternetList();
					}else if(id == DjazID.SETTING_SAVE){
						greateSaveList();
					}else if(id == LOAD_FILE){
						loadFile();
					}else if(id == DjazID.SETTING_AUTOSYNC_INTERNET){
						int index = TvConfig.getInt("156:auto_sync_internet:Integer:1");
						createAlerDialogRadioButton("Синхронизация с облаком",internet_items_name,DjazID.SETTING_AUTOSYNC_INTERNET, index);
					}else if(id == DjazID.SETTING_AUTOUPDATE_INTERNET){
						int index = TvConfig.getInt("155:auto_update_internet:Integer:0");
						createAlerDialogRadioButton("Автообновление телепрограммы",internet_items_name,DjazID.SETTING_AUTOUPDATE_INTERNET, index);
					}else if(id == DjazID.SETTING_ADDITIONALLY){
						greateAdditionallyList();
					}else if(id == SAVE_FILE){
						saveFile();
					}else if(id == RESET_SETTING){
						resetSetting();
					}else if(id == DjazID.SETTING_ACCOUNT_DEVICE){
						// The device screen opens only when device names were loaded and the list
						// is not empty.
						if(device_names != null && device_names.length > 0){
							greateDeviceList();
                        }
					}
				}
			}
		};

		SubItemClickListener = new DialogInterface.OnClickListener() {
			// index is the position of the chosen radio item. The listener first checks which
			// screen is showing, then which dialog is open through CurrentAlert.
			public void onClick(DialogInterface dialog, int index) {
				if(currentScreen == MAIN_SETTING_SCREEN){
                    if(CurrentAlert == TvConfig.getID("159:app_data_path:Integer:0")){
                        // The chosen location is kept in curr_path_index so that the permission
                        // callback can still find it. Choosing the current location again does
                        // nothing.
                        alertDialog.dismiss();
						curr_path_index = TvConfig.getInt("159:app_data_path:Integer:0");
						if(curr_path_index != index){
							curr_path_index = index;
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
								if (ContextCompat.checkSelfPermission(SettingsList.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
										!= PackageManager.PERMISSION_GRANTED) {
									ActivityCompat.requestPermissions(SettingsList.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS_DB);
								}else{
									moveDB();
								}
							}else {
								moveDB();
							}
						}
                    }
                }else if(currentScreen == THEME_SETTING_SCREEN){
					if(CurrentAlert == DjazID.SETTING_START_SCREEN){
						TvConfig.set("107:start_screen:Integer:1",index);
					} else if(CurrentAlert == DjazID.SETTING_THEME){
						TvConfig.set("112:theme:Integer:0",index);
						// Besides the theme index, a flag is stored that records that the user
						// picked a theme.
						TvConfig.set("144:theme_select:Boolean:0",true);
					}else if(CurrentAlert == DjazID.SETTING_FILTER_ICON_TYPE){
                        TvConfig.set("116:filter_icon_type:Integer:0", index);
						DjazCommon.resetFilterIconType();
					}else if(CurrentAlert == DjazID.SETTING_CHANEL_SW_TYPE){
						TvConfig.set(TvConfig.CHANEL_SW_TYPE, index);
					}else if(CurrentAlert == DjazID.SETTING_CHANEL_LINE_COUNT){
						TvConfig.set("117:chanel_line_count:Integer:0", index);
						DjazCommon.resetChannelLineCount();
					}
					alertDialog.dismiss();
					CurrentAlert = -1;
					greateThemeList();
                }else if(currentScreen == CLOUD_SETTING_SCREEN){
					// On the cloud screen only the auto-sync choice is handled.
					// TVCloud.changeSettings is informed of it before the rebuild.
					if(CurrentAlert == DjazID.SETTING_AUTOSYNC_INTERNET){
						TvConfig.set("156:auto_sync_internet:Integer:1", index);
						TVCloud.changeSettings();
					}
					alertDialog.dismiss();
					CurrentAlert = -1;
					greateCloudList();
				}else if(currentScreen == INTERNET_SETTING_SCREEN){
					if(CurrentAlert == DjazID.SETTING_AUTOSYNC_INTERNET){
						TvConfig.set("156:auto_sync_internet:Integer:1", index);
						TVCloud.changeSettings();
					}else if(CurrentAlert == DjazID.SETTING_AUTOUPDATE_INTERNET){
						// Changing the auto-update choice constructs DjazGcmRegister again after
						// the new value is stored.
						TvConfig.set("155:auto_update_internet:Integer:0", index);
						new DjazGcmRegister(SettingsList.this);
                    }
					alertDialog.dismiss();
					CurrentAlert = -1;
					greateInternetList();
                }
			}
		};
	}

    private void Common_setting(){
        // The handler has to be registered before startSync, so that the reply reaches this
        // screen's settingHandler.
        DjazSyncAdapter.setManualSync(true);
        int last_sync_time = TvConfig.getInt("124:setting_sync_time:Integer:0");
        TVCloud.settingHandler = settingHandler;
        // The condition reduces to "a device record exists and settings were never synced (stored
        // time 0 or less)". In that case it makes the request logged as GET_SETTINGS and reapplies
        // the theme when done. In every other case it runs SET_SETTINGS.
        if(TVCloud.isDeviceExits() && (last_sync_time<=0 || !TVCloud.isDeviceExits())){
			if(last_sync_time<1 && TVCloud.isDeviceExits()) {
				theme_refresh = true;
				LOG("Запрос в облако GET_SETTINGS");
				TVCloud.startSync(TVCloud.GET_SETTINGS);
			}
        }else {
			TVCloud.startSync(TVCloud.SET_SETTINGS);
		}
		// Set on every call, so the next settingHandler reply also asks for a fresh file list.
		rezerving = true;
    }

    private void Common_channel_setting(){
        DjazSyncAdapter.setManualSync(true);
        // channelHandler is registered first, so the channel sync reply updates this screen's row.
        // Example: stored version "0" with a cloud version "5" leads to GET_CHANNELS.
        TVCloud.channelHandler = channelHandler;
        // GET_CHANNELS runs only when the cloud already has a channel file whose version differs from
        // the stored "126" value. A missing file or a matching version both lead to SET_CHANNELS.
        if(!TVCloud.isChannelExits()){
			TVCloud.startSync(TVCloud.SET_CHANNELS);
        }else if(!TvConfig.getString("126:chanel_file_ver:String:0").equals(TVCloud.getChannelFileVersion())){
			TVCloud.startSync(TVCloud.GET_CHANNELS);
        }else{
			TVCloud.startSync(TVCloud.SET_CHANNELS);
        }
    }

    private void greateCloud()
	{
		currentScreen = INIT_CLOUD_SCREEN;
        first_sync = true;
		// Large and extra-large screens show the login screen inside a dialog. Smaller screens
		// replace the whole canvas with it.
		boolean inWindow = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // The shown login screen reports its buttons through this listener, with two
			    // button ids handled here.
			    switch (v.getId()){
                    case 107 * 1000 + 955: {
                       	// This button closes the window, makes sure the accounts permission is
                       	// held on Android M and later, and then opens the account picker.
                       	DjazSyncAdapter.setManualSync(true);
						if (windialog != null) {
							windialog.dismiss();
						}
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
							if (ContextCompat.checkSelfPermission(SettingsList.this,Manifest.permission.GET_ACCOUNTS)
									!= PackageManager.PERMISSION_GRANTED){
								ActivityCompat.requestPermissions(SettingsList.this, new String[]{Manifest.permission.GET_ACCOUNTS}, TVCloud.REQUEST_GET_ACCOUNTS_PERMISSIONS);
							}else {
								SelectAccountPicker();
							}
						}else {
							SelectAccountPicker();
						}
					} break;
                    case 105 * 1000 + 955: {
                        // This button does something only in the cloud-first flow, where it skips
                        // the login and goes on to channel selection.
                        if(cloud_first) {
							cloud_first = false;
                            DjazID.first_channel_select = true;
                            startActivity(new Intent(SettingsList.this, ChannelSelectList.class));
                            SettingsList.this.finish();
                        }
                    } break;
                }
			}
		};

		DjazAbsCloudScreen screen;

		// The cloud-first flow uses DjazQCloudScreen, while a login started from settings uses
		// DjazEntryCloudScreen.
		if (cloud_first) {
			screen = new DjazQCloudScreen(this,inWindow,SH,VS,listener,null);
		}else{
			screen = new DjazEntryCloudScreen(this,inWindow,SH,VS,listener,null);
		}

        if(inWindow){
			AlertDialog.Builder window = DjazCommon.getAlertDialogBuilder(this, null);
			window.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean ret = false;
					if ((event.getAction() == KeyEvent.ACTION_UP)
							&& (keyCode == KeyEvent.KEYCODE_BACK)) {
						dialog.dismiss();
						// Back in the window leaves the app through TVControl with the "exit"
						// extra in the cloud-first flow. Otherwise it only resets currentScreen,
						// because the main list is still shown under the closed dialog.
						if(cloud_first){
							cloud_first = false;
							Intent intent = new Intent(SettingsList.this, TVControl.class);
              				intent.putExtra("exit", true);
               				startActivity(intent);
               				finish();
						}else {
							currentScreen = MAIN_SETTING_SCREEN;
						}
						ret = true;
					}
					return ret;
				}
			});
			window.setView(screen);
			windialog = window.create();
			windialog.show();
        }else {
			// Without a window, a new canvas is built with the extra true argument and no header
			// is set, so the login screen fills the activity.
			canvas = new DjazScreenCanvas(this,true);
			setContentView(canvas);
			canvas.removeComponent(DjazID.SETTING_SCREEN);
			canvas.addComponent(screen);
		}
	}

	private void SelectAccountPicker() {
		// The TVCloud context is set again before picking, because this method is also reached
		// from the permission callback.
		TVCloud.setContext(this);
		TVCloud.getInstance(this).SelectAccountPicker();
	}

	private void authorizeInCloud() {
		// Once authorization reports back, the cloud screen is built.
		Handler mHandler = new Handler(){
			public void handleMessage(Message msg) {
				greateCloudList();
			}
		};
		TVCloud.getInstance(this).authorize(mHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case TVCloud.REQUEST_ACCOUNT_PICKER:
				// A chosen account is marked as selected at once. After a one-second delay the
				// TVCloud instance is recycled, the account name is set if one came back, and
				// authorization starts.
				if (resultCode == RESULT_OK) {
					TvConfig.set("121:account_selected:Boolean:0", true);
					alert = new DjazAlertAnimated(this, "Выполняется вход...");
					alert.show();
					final Runnable pausedRunnable = new Runnable() {
						@Override
						public void run() {
							String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
							if (accountName != null) {
								TVCloud.Recucle();
								TVCloud.getInstance(SettingsList.this).setSelectedAccount(accountName);
							}
							authorizeInCloud();
						}
					};
					new Handler().postDelayed(pausedRunnable, 1000);
				}else{
					EnterFailed();
				}
				break;
			case TVCloud.REQUEST_AUTHORIZATION:
				if (resultCode == RESULT_OK) {
					greateCloudList();
				}else{
					// A refused picker or authorization, like a refused permission, goes through
					// EnterFailed, which clears the account flags.
					EnterFailed();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			// The GET_ACCOUNTS request made in greateCloud. An empty result array, as from a
			// cancelled request, counts as a denial.
			case TVCloud.REQUEST_GET_ACCOUNTS_PERMISSIONS: {
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					SelectAccountPicker();
				}else{
					EnterFailed();
				}
			}break;
			// Continues the import/export screen once storage access is granted. A refusal shows a
			// hint at the bottom of the screen.
			case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    greateSaveListStep2();
                }else{
					DjazAlertSplash.show(this,"Доступ к SD карте запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
                }
            }break;
			case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS_DB:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// Uses the location saved in curr_path_index before the permission request was
					// made.
					moveDB();
				}else{
					DjazAlertSplash.show(this,"Доступ к SD карте запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
				}
			}break;
			case REQUEST_WRITE_CALENDAR_PERMISSIONS:{
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					getCalendars();
				}else{
					DjazAlertSplash.show(this,"Доступ к календарю запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
				}
			}break;
			default: break;
		}
    }

	private void moveDB() {
		// Moves the data to the location index held in curr_path_index.
		moveDB anotherDBTask = new moveDB();
		anotherDBTask.execute(curr_path_index);
	}

	private class moveDB extends AsyncTask<Integer, Void, Void> {
        /**
         * Shows a progress alert, moves the stored data with DjazCommon.moveDB to the chosen
         * location, clears CurrentAlert, then closes the alert and rebuilds the main screen.
         */
        @Override
        protected void onPreExecute() {
            alert = new DjazAlertAnimated(SettingsList.this, "Перенос данных...");
            alert.show();
        }
        @Override
        protected Void doInBackground(Integer... params) {
			DjazCommon.moveDB(SettingsList.this,params[0]);
            CurrentAlert = -1;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            alert.dismiss();
            ToSettingList();
        }
    }


	private void EnterFailed() {
		// Shows the same account-access message for every failure, including a cancelled picker,
		// then clears both account flags and rebuilds from init.
		DjazAlertSplash.show(this,"Доступ к Аккаунтам запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
		TvConfig.set("121:account_selected:Boolean:0", false);
		TvConfig.set("122:account_authorized:Boolean:0", false);
		init();
	}

	private void wait_sync() {
		// Polls by rebuilding greateCloudList 800 ms later. That method calls back here as long as
		// TVCloud.isActive stays true.
		final Runnable pausedRunnable = new Runnable() {
			@Override
			public void run() {
				greateCloudList();
			}
		};
		new Handler().postDelayed(pausedRunnable, 800);
	}

    private void greateCloudList(){
        // In the cloud-first flow the files, settings and channels syncs start once. The screen
        // then waits until TVCloud.isActive turns false and moves on to channel selection.
        if(cloud_first){
            if(!one_sync_start){
				one_sync_start = true;
				TVCloud.isActive = true;
				TVCloud.startSync(TVCloud.GET_FILES);
				TVCloud.startSync(TVCloud.GET_SETTINGS);
				TVCloud.startSync(TVCloud.GET_CHANNELS);
            }
            if(TVCloud.isActive){
                wait_sync();
            }else{
                cloud_first = false;
                DjazID.first_channel_select = true;
                startActivity(new Intent(this, ChannelSelectList.class));
				if(alert!=null)alert.dismiss();
                SettingsList.this.finish();
            }
        }else {
            if(Dlist != null){
                list_index = Dlist.getFirstVisiblePosition();
                View tv = Dlist.getChildAt(0);
                list_top = (tv == null) ? 0 : tv.getTop();
            }

			DjazSyncAdapter.setManualSync(true);
            final Handler autoHandler = new Handler();

            // Starts both sync items automatically after the first file list arrives
            final Runnable pausedRunnable = new Runnable() {
                @Override
                public void run() {
                    first_sync = false;
	                // Clicks the rows at positions 2 and 3, which are the backup row and the sync
	                // row in the order added below: account, devices, backup, sync. Adding a row
	                // above them would shift these positions.
	                Dlist.performItemClick(Dlist.getAdapter().getView(2, null, null), 2, Dlist.getAdapter().getItemId(2));
	                Dlist.performItemClick(Dlist.getAdapter().getView(3, null, null), 3, Dlist.getAdapter().getItemId(3));
                }
            };

			canvas = new DjazScreenCanvas(this);
			header = new DHeader(this);
			header.setStr1Text("TVControl Cloud");
			header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					init();
				}
			});
			canvas.setHeader(header, header.getParams());

			setContentView(canvas);
			currentScreen = CLOUD_SETTING_SCREEN;
			Dlist = new DjazList(this, ItemClickListener,null);
			RelativeLayout cont = new RelativeLayout(this);
            int p = SH/48;
            cont.setPadding(p, 0, p, 0);
			cont.setId(DjazID.SETTING_SCREEN);
			cont.addView(Dlist);
			canvas.removeComponent(DjazID.SETTING_SCREEN);
			canvas.addComponent(cont);

			if (alert != null) {
				alert.dismiss();
			}

			String account_name = TVCloud.getInstance(this).getAccountName();
			device_names = TVCloud.getDevice(TVCloud.NAMES);
			DComponent component = new DComponent();
			component.setTitle("Учетная запись");
			component.setSecondTitle(account_name);
			component.setType(DComponent.SETTING_LINE);
			component.setID(DjazID.SETTING_ACCOUNT_NAME);
			Dlist.addComponent(component);

			// devices_component, backup_component and sync_component are created once and reused on
			// every rebuild. Their running-animation state and the handlers that refer to them survive
			// screen rebuilds.
			if (devices_component == null) {
				devices_component = new DComponent();
			}
			devices_component.setTitle("Устройства");
			String label = "Информация уточняется...";
			// The device subtitle is set only after the file list is loaded and this device's
			// position is known. An index past the end is lowered by one, so with 3 names an index
			// of 3 becomes 2.
			if (TVCloud.cloudFiles != null && index_device_name > -1) {
				if (index_device_name >= device_names.length) index_device_name--;
				if (device_names.length > 0) {
					label = getDeviceLabel(device_names);
				} else {
					label = "В \"облаке\" пока нет информации об устройствах";
				}
			}
			devices_component.setSecondTitle(label);
			devices_component.setType(DComponent.SETTING_LINE);
			devices_component.setID(DjazID.SETTING_ACCOUNT_DEVICE);
			Dlist.addComponent(devices_component);

            // One-shot handler: it clears TVCloud.filesHandler at the end, so each file-list
            // request has to register it again. That happens below and in settingHandler when
            // rezerving is set.
            filesHandler = new Handler() {
                public void handleMessage(Message msg) {

					// Device names are read again on each reply. This device's position is fetched
					// only while it is still unknown (-1).
					device_names = TVCloud.getDevice(TVCloud.NAMES);

					if(index_device_name < 0){
						index_device_name = TVCloud.getIndexDeviceName();
					}

					// Runs any sync tapped before the file list existed, then clears the flags so
					// each one runs once.
					if(wait_all_files){
						wait_all_files = false;
						if(load_settings){
							Common_setting();
							load_settings = false;
						}
						if(load_channel){
							Common_channel_setting();
							load_channel = false;
						}
					}

                    if(device_names != null && device_names.length>0 && index_device_name > -1) {
						LOG("Устройство в облаке есть");
			            devices_component.setSecondTitle(getDeviceLabel(device_names));
                        // After a fresh login both sync rows start animating, and a second later
                        // both are clicked through pausedRunnable.
                        if(first_sync) {
                            backup_component.setStart(1);
                            sync_component.setStart(1);
                            autoHandler.postDelayed(pausedRunnable, 1000);
                        }
                    }else{
                        devices_component.setSecondTitle("В \"облаке\" пока нет информации об устройствах");
                    }
		            Dlist.refreshDrawableState();
		            Dlist.invalidateViews();
					TVCloud.filesHandler = null;
                }
            };

			// Requests the file list when no names are loaded, when this device's position is
			// unknown, or right after a deletion. Clearing deleting here means the next rebuild
			// does not request it again.
			if (device_names == null || index_device_name == -1 || deleting) {
				deleting = false;
				TVCloud.filesHandler = filesHandler;
				LOG("Зпрос в облако GET_FILES");
				TVCloud.startSync(TVCloud.GET_FILES);
			}

			if (backup_component == null) {
				backup_component = new DComponent();
			}
			backup_component.setTitle("Резервное копирование настроек");
			// getSyncTime(1) reads the settings sync time, and getSyncTime(2) below reads the
			// channel list sync time.
			backup_component.setSecondTitle("Последнее резервное копирование:" + getSyncTime(1));
			backup_component.setResourceR(R.drawable.setting_ic_sync);
			backup_component.setColor(0xFF99CC00);
			backup_component.setType(DComponent.SETTING_LINE);
			backup_component.setID(DjazID.SETTING_SINHRONIZET_SETTINGS);
			Dlist.addComponent(backup_component);

			settingHandler = new Handler() {
				// Refreshes the backup subtitle and stops its animation. After a settings upload
				// it asks for a new file list, and after a download it reapplies the theme and
				// rebuilds the whole screen.
				public void handleMessage(Message msg) {
					backup_component.setSecondTitle("Последнее резервное копирование:" + getSyncTime(1));
					backup_component.setStart(0);
					if(rezerving){
						rezerving = false;
						TVCloud.filesHandler = filesHandler;
						TVCloud.startSync(TVCloud.GET_FILES);
					}
					if(theme_refresh){
						theme_refresh = false;
						TvTheme.setTheme(SettingsList.this, TvConfig.getInt("112:theme:Integer:0"));
						greateCloudList();
					}else{
						Dlist.refreshDrawableState();
						Dlist.invalidateViews();
					}
					TVCloud.settingHandler = null;
				}
			};

			if (sync_component == null) {
				sync_component = new DComponent();
			}
			sync_component.setTitle("Синхронизация списка");
			sync_component.setSecondTitle("Последняя синхронизация:" + getSyncTime(2));
			sync_component.setResourceR(R.drawable.setting_ic_sync);
			sync_component.setColor(0xFF99CC00);
			sync_component.setType(DComponent.SETTING_LINE);
			sync_component.setID(DjazID.SETTING_SINHRONIZET_CHANEL_LIST);
			Dlist.addComponent(sync_component);

			channelHandler = new Handler() {
				// Refreshes the sync subtitle, stops the animation and redraws the rows, then
				// clears the static field so no later reply reaches a stale list.
				public void handleMessage(Message msg) {
					sync_component.setSecondTitle("Последняя синхронизация:" + getSyncTime(2));
					sync_component.setStart(0);
					Dlist.refreshDrawableState();
					Dlist.invalidateViews();
					TVCloud.channelHandler = null;
				}
			};

			int index_auto_sync_internet = TvConfig.getInt("156:auto_sync_internet:Integer:1");

            DComponent component1 = new DComponent();
            component1.setTitle("Синхронизация с облаком");
            // The stored auto-sync choice is used as a direct index into the three network
            // choices.
            component1.setSecondTitle(internet_items_name[index_auto_sync_internet]);
            component1.setType(DComponent.SETTING_LINE);
            component1.setID(DjazID.SETTING_AUTOSYNC_INTERNET);
            Dlist.addComponent(component1);

            DComponent component2 = new DComponent();
			component2.setTitle("Удалить \"облачную\" запись");
			component2.setSecondTitle("При этом также будут стерты данные на удаленном узле");
			component2.setType(DComponent.SETTING_LINE);
			component2.setID(DjazID.SETTING_SINHRONIZET_DELETE);
			Dlist.addComponent(component2);

			TextView footer = new TextView(this);
			footer.setId(DjazID.FOOTER);
			footer.setHeight(1);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			Dlist.setSelectionFromTop(list_index, list_top);
			canvas.setFooter(footer, params);
		}
    }

	// Human-readable age of the last settings (type 1) or channel list (type 2) sync
	private String getSyncTime(int type){

		String sstime = " не выполнялось";
		int stime = 0;
		// Example: a stored time 1000 seconds in the past gives " 16 мин. назад" (1000 / 60). A
		// time 90000 seconds in the past gives " 1 дн. назад". A stored 0 or less keeps " не
		// выполнялось".
		stime = TvConfig.getInt((type==1)? "124:setting_sync_time:Integer:0" : "125:chanel_sync_time:Integer:0");
		if(stime>0){
			long current_time = System.currentTimeMillis()/1000;
			stime = (int) (current_time-stime);
			if(stime<30){
				sstime = " только что";
			}else if(stime<60){
				sstime = " " + stime + " сек. назад";
			}else if(stime<3600){
				sstime = " " + stime/60 + " мин. назад";
			}else if(stime<86400){
				sstime = " " + stime/60/60 + " час. назад";
			}else {
				sstime = " " + stime/24/60/60 + " дн. назад";
			}
		}
		return sstime;
	}

	private void setDeleteAccountFiles(){
        final DjazAlertWarning ddialog = new DjazAlertWarning(this,"Вы хотите удалить данные в \"облаке\" для этого устройства?");
		ddialog.setButtoneText("Удалить","Отмена");
        final DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            // The negative button carries out the deletion and the positive button only closes the
            // warning. The handler is placed in TVCloud before REMOVE_CURRENT_DEVICE starts.
            public void onClick(DialogInterface dialog, final int which) {
				dialog.dismiss();
				switch (which){
					case DialogInterface.BUTTON_NEGATIVE:
						alert = new DjazAlertAnimated(SettingsList.this, "Удаление \"облачной\" записи...");
						// Runs when REMOVE_CURRENT_DEVICE reports back. It clears the account flags and sync
						// times, and sets deleting so the next cloud screen requests a fresh file
						// list.
						settingHandler = new Handler() {
							public void handleMessage(Message msg) {
								TvConfig.set("121:account_selected:Boolean:0", false);
								TvConfig.set("119:account_name_index:Integer:0", 0);
								TvConfig.set("124:setting_sync_time:Integer:0", 0);
								TvConfig.set("125:chanel_sync_time:Integer:0", 0);
								TvConfig.set("127:global_sync_time:Integer:0", 0);
								deleting = true;
								alert.dismiss();
								TVCloud.settingHandler = null;
								init();
							}
						};
						TVCloud.settingHandler = settingHandler;
						DjazSyncAdapter.setManualSync(true);
						TVCloud.startSync(TVCloud.REMOVE_CURRENT_DEVICE);
						// Closes any open radio dialog before showing the progress alert.
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
							CurrentAlert = -1;
						}
						alert.show();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
				}
            }
        };
        ddialog.setAlertButtonClickListener(ButtonListener);
        ddialog.show();
	}

	private void setDeleteDeviceFiles(final int index, final String device_id){
		// The name is read by the passed position for the warning text, while the removal itself
		// uses the id passed in.
		String device_name = device_names[index];
        final DjazAlertWarning ddialog = new DjazAlertWarning(this,"Вы хотите удалить данные об устройстве " + device_name + " из облака?");
		ddialog.setButtoneText("Удалить","Отмена");
        final DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
               switch (which){
					case DialogInterface.BUTTON_NEGATIVE:
						alert = new DjazAlertAnimated(SettingsList.this, "Удаление \"облачной\" записи...");
						settingHandler = new Handler() {
							public void handleMessage(Message msg) {
								deleting = true;
								index_device_name = -1;
								device_ids = null;
								device_names = null;
								alert.dismiss();
								TVCloud.settingHandler = null;
								// deleting stays true until greateCloudList clears it, so this
								// rebuild of the device screen stops after the header and an empty
								// list.
								greateDeviceList();
							}
						};
						TVCloud.settingHandler = settingHandler;
						// The device to remove must be stored before REMOVE_DEVICE starts. When it
						// reports back, the cached ids, names and index are dropped so they are
						// reloaded.
						TVCloud.RemovedDeviceID = device_id;
						DjazSyncAdapter.setManualSync(true);
						TVCloud.startSync(TVCloud.REMOVE_DEVICE);
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
							CurrentAlert = -1;
						}
						alert.show();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
				}
            }
        };
        ddialog.setAlertButtonClickListener(ButtonListener);
        ddialog.show();
	}

	private String getDeviceLabel(String[] device_names){
		// With one device, its name is shown and the label is cut at the first '['. With 2 to 10
		// devices a fixed phrase is shown. Any other count returns an empty string. The
		// single-device case reads device_names[index_device_name], so that index must be 0 there.
		String label = "";
		if(device_names.length==1){
			label = "У Вас одно \"облачное\" устройство: \n" + device_names[index_device_name];
			int index = label.indexOf('[');
			if(index>0) label = label.substring(0,index);
		}else if(device_names.length==2){
			label = "У Вас два \"облачных\" устройства";
		}else if(device_names.length==3){
			label = "У Вас три \"облачных\" устройства";
		}else if(device_names.length==4){
			label = "У Вас четыре \"облачных\" устройства";
		}else if(device_names.length==5){
			label = "У Вас пять \"облачных\" устройств";
		}else if(device_names.length==6){
			label = "У Вас шесть \"облачных\" устройств";
		}else if(device_names.length==7){
			label = "У Вас семь \"облачных\" устройств";
		}else if(device_names.length==8){
			label = "У Вас восемь \"облачных\" устройств";
		}else if(device_names.length==9){
			label = "У Вас девять \"облачных\" устройств";
		}else if(device_names.length==10){
			label = "У Вас десять \"облачных\" устройств";
		}
		return label;
	}

	private void greateDeviceList(){

        // Device ids and names are reloaded from TVCloud on every build, so the screen always
        // reflects the last file list.
        TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

        device_ids = TVCloud.getDevice(TVCloud.ID);
        device_names = TVCloud.getDevice(TVCloud.NAMES);

        String current_device_id = DjazCommon.getDeviceID(this);

		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

		canvas =  new DjazScreenCanvas(this);
		header = new DHeader(this);
		header.setStr1Text("Устройства в облаке");
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				greateCloudList();
			}
		});
		canvas.setHeader(header, header.getParams());

		setContentView(canvas);
		currentScreen = DEVICE_SCREEN;
		Dlist = new DjazList(this, ItemClickListener,null);
        RelativeLayout cont = new RelativeLayout(this);
        int p = SH/48;
        cont.setPadding(p, 0, p, 0);
        cont.setId(DjazID.SETTING_SCREEN);
        cont.addView(Dlist);
        canvas.removeComponent(DjazID.SETTING_SCREEN);
        canvas.addComponent(cont);

		// With no devices, or while a deletion is pending, the screen keeps its header and empty
		// list and no footer is added.
		if (device_ids.length < 1 || deleting) return;

		int first_other = 0;

		// This device gets its own section only when it is the first entry of device_ids. The
		// comparison ignores case. Otherwise it appears under the other devices, and first_other
		// stays 0 so the loop starts at 0.
		if (current_device_id.equalsIgnoreCase(device_ids[0])) {

			first_other = 1;

			DComponent component = new DComponent();
			component.setTitle("ЭТО УСТРОЙСТВО");
			component.setType(DComponent.SETTING_DIVIDER_LINE);
			// Divider rows get fixed ids of their own. As dividers they are ignored by the row
			// listener's type check.
			component.setID(6812);
			Dlist.addComponent(component);

			DComponent component1 = new DComponent();
			component1.setTitle(device_names[0]);
			component1.setSecondTitle(device_ids[0]);
			component1.setType(DComponent.SETTING_LINE);
			component1.setID(DjazID.SETTING_DELETE_DEVICE);
			// The channel id holds the position in device_names that the row listener passes to
			// createDjazAlertDeviceInfo. Example: when entry 0 is this device, the loop for the
			// others starts at 1.
			component1.setChannelID(0);
			Dlist.addComponent(component1);
		}

		if (device_names.length>first_other) {

			DComponent component = new DComponent();
			component.setTitle("ДРУГИЕ УСТРОЙСТВА");
			component.setType(DComponent.SETTING_DIVIDER_LINE);
			component.setID(6813);
			Dlist.addComponent(component);

			for (int i = first_other; i < device_names.length; i++) {
				DComponent component1 = new DComponent();
				component1.setTitle(device_names[i]);
				component1.setSecondTitle(device_ids[i]);
				component1.setType(DComponent.SETTING_LINE);
				component1.setID(DjazID.SETTING_DELETE_DEVICE);
				component1.setChannelID(i);
				Dlist.addComponent(component1);
			}
		}

		TextView footer = new TextView(this);
		footer.setId(DjazID.FOOTER);
		footer.setHeight(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Dlist.setSelectionFromTop(list_index , list_top);
        canvas.setFooter(footer,params);

	}

	private void greateSaveList(){
		// From Android M on, storage access is checked first. The permission callback continues
		// with greateSaveListStep2.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS);
			}else{
				greateSaveListStep2();
			}
		}else {
			greateSaveListStep2();
		}
	}

	private void greateSaveListStep2(){

		TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

        canvas =  new DjazScreenCanvas(this);
        header = new DHeader(this);
        header.setStr1Text("Импорт / экспорт настроек");

		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
		canvas.setHeader(header, header.getParams());

        setContentView(canvas);
        currentScreen = SAVE_SETTING_SCREEN;
        Dlist = new DjazList(this, ItemClickListener,null);
        RelativeLayout cont = new RelativeLayout(this);
        int p = SH/48;
        cont.setPadding(p, 0, p, 0);
        cont.setId(DjazID.SETTING_SCREEN);
        cont.addView(Dlist);
        canvas.removeComponent(DjazID.SETTING_SCREEN);
        canvas.addComponent(cont);

		DComponent component = new DComponent();
		component.setTitle("Папка для бэкапа");
		String saved_path = TvConfig.getString("148:save_path:String:0");
		// The stored string "0" means no folder has been chosen, so the external storage root is
		// shown. zip and loadFile use the same rule.
		component.setSecondTitle((saved_path.equals("0"))?
				Environment.getExternalStorageDirectory().toString() : saved_path);
		component.setType(DComponent.SETTING_LINE);
		component.setID(CHANGE_PATH);
		Dlist.addComponent(component);

		DComponent component1 = new DComponent();
		component1.setTitle("Экспорт в файл...");
		component1.setSecondTitle("Сохранение настроек и списка каналов в файл");
		component1.setType(DComponent.SETTING_LINE);
		component1.setID(SAVE_FILE);
		Dlist.addComponent(component1);

		DComponent component2 = new DComponent();
		component2.setTitle("Импорт из файла...");
		component2.setSecondTitle("Замена настроек и списка каналов данными из файла");
		component2.setType(DComponent.SETTING_LINE);
		component2.setID(LOAD_FILE);
		Dlist.addComponent(component2);

		DComponent component3 = new DComponent();
		component3.setTitle("Сброс настроек");
		component3.setSecondTitle("Возвращение всех настроек в первоначальное состояние");
		component3.setType(DComponent.SETTING_LINE);
		component3.setID(RESET_SETTING);
		Dlist.addComponent(component3);

		TextView footer = new TextView(this);
		footer.setId(DjazID.FOOTER);
		footer.setHeight(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Dlist.setSelectionFromTop(list_index, list_top);
		canvas.setFooter(footer, params);

	}

	private void greateAdditionallyList(){

		TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

		canvas =  new DjazScreenCanvas(this);
		header = new DHeader(this);
		header.setStr1Text("Дополнительные возможности");
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
		canvas.setHeader(header, header.getParams());

		setContentView(canvas);
		currentScreen = ADDITIONALLY_SETTING_SCREEN;
		Dlist = new DjazList(this, ItemClickListener,null);
		RelativeLayout cont = new RelativeLayout(this);
		int p = SH/48;
		cont.setPadding(p, 0, p, 0);
		cont.setId(DjazID.SETTING_SCREEN);
		cont.addView(Dlist);
		canvas.removeComponent(DjazID.SETTING_SCREEN);
		canvas.addComponent(cont);

		DComponent component = new DComponent();
		component.setTitle("Альтернативная навигация");
		component.setSecondTitle("Переходить между каналами кнопками \nрегулировки громкости");
		// Check rows show their stored value through setSelected. ItemClickListener toggles and
		// stores it without rebuilding the screen.
		component.setSelected(TvConfig.getBool("114:alternative_volume_key:Boolean:1"));
		component.setType(DComponent.SETTING_CHECK_LINE);
		component.setID(TvConfig.getID("114:alternative_volume_key:Boolean:1"));
		Dlist.addComponent(component);

		DComponent component1 = new DComponent();
		component1.setTitle("Данные с kinopoisk.ru/imdb.com");
		component1.setSecondTitle("Эксперементальная функция. Добавляет на экран передачи кнопку для запроса данных с сайтов");
		component1.setSelected(TvConfig.getBool("160:get_data_imdb:Boolean:0"));
		component1.setType(DComponent.SETTING_CHECK_LINE);
		component1.setID(TvConfig.getID("160:get_data_imdb:Boolean:0"));
		Dlist.addComponent(component1);

        // The channel-list sharing option appears only when Google Play services are available.
        if(GooglePlayServices){
			DComponent component2 = new DComponent();
			component2.setTitle("Экспорт списка каналов");
		    component2.setSecondTitle("Разрешение использования списка каналов на других устройствах по адресу google-почты");
		    component2.setSelected(TvConfig.getBool("168:solve_share_channel_list:Boolean:0"));
		    component2.setType(DComponent.SETTING_CHECK_LINE);
		    component2.setID(TvConfig.getID("168:solve_share_channel_list:Boolean:0"));
		    Dlist.addComponent(component2);
        }

		TextView footer = new TextView(this);
		footer.setId(DjazID.FOOTER);
		footer.setHeight(1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		Dlist.setSelectionFromTop(list_index, list_top);
		canvas.setFooter(footer, params);

	}


	private void greateInternetList(){

		TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

		int index_auto_sync_internet = TvConfig.getInt("156:auto_sync_internet:Integer:1");
		int index_auto_update_internet = TvConfig.getInt("155:auto_update_internet:Integer:0");

		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

		canvas =  new DjazScreenCanvas(this);
		header = new DHeader(this);
		header.setStr1Text("Обмен с сетью");
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
		canvas.setHeader(header, header.getParams());

		setContentView(canvas);
		currentScreen = INTERNET_SETTING_SCREEN;
		Dlist = new DjazList(this, ItemClickListener,null);
		RelativeLayout cont = new RelativeLayout(this);
		int p = SH/48;
		cont.setPadding(p, 0, p, 0);
		cont.setId(DjazID.SETTING_SCREEN);
		cont.addView(Dlist);
		canvas.removeComponent(DjazID.SETTING_SCREEN);
		canvas.addComponent(cont);

		DComponent component = new DComponent();
		component.setTitle("Загружать анонсы");
		component.setSecondTitle("Отключение уменьшает используемый траффик");
		component.setSelected(TvConfig.getBool("115:load_description:Boolean:1"));
		component.setType(DComponent.SETTING_CHECK_LINE);
		component.setID(TvConfig.getID("115:load_description:Boolean:1"));
		Dlist.addComponent(component);

		DComponent component1 = new DComponent();
		component1.setTitle("Загружать прошедшие дни");
		component1.setSecondTitle("Отключение уменьшает используемый траффик");
		component1.setSelected(TvConfig.getBool("146:load_past:Boolean:0"));
		component1.setType(DComponent.SETTING_CHECK_LINE);
		component1.setID(TvConfig.getID("146:load_past:Boolean:0"));
		Dlist.addComponent(component1);

        // The cloud sync choice appears only once an account has been selected.
        if(TvConfig.getBool("121:account_selected:Boolean:0")){
	        DComponent component2 = new DComponent();
	    	component2.setTitle("Синхронизация с облаком");
		    component2.setSecondTitle(internet_items_name[index_auto_sync_internet]);
	        component2.setType(DComponent.SETTING_LINE);
	        component2.setID(DjazID.SETTING_AUTOSYNC_INTERNET);
	        Dlist.addComponent(component2);
        }

		// The auto-update and notification rows appear only when a version code above zero is
		// stored. Auto-update is locked for non-PRO users, so a tap opens the payment dialog.
		if(TvConfig.getInt("151:_app_version_code:Integer:0").intValue() > 0){
			DComponent component2 = new DComponent();
			component2.setTitle("Автообновление телепрограммы");
			component2.setSecondTitle(internet_items_name[index_auto_update_internet]);
			component2.setType(DComponent.SETTING_LINE);
			component2.setID(DjazID.SETTING_AUTOUPDATE_INTERNET);
			component2.setLocked(DjazID.PRO<1);
			Dlist.addComponent(component2);

			DComponent component3 = new DComponent();
			component3.setTitle("Уведомления в шторке");
			component3.setSecondTitle("При наличии обновлений добавлять \nуведомление в шторку");
			component3.setSelected(TvConfig.getBool("158:enable_notofication:Boolean:0"));
			component3.setType(DComponent.SETTING_CHECK_LINE);
			component3.setID(TvConfig.getID("158:enable_notofication:Boolean:0"));
			Dlist.addComponent(component3);
		}

        TextView footer = new TextView(this);
        footer.setId(DjazID.FOOTER);
        footer.setHeight(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Dlist.setSelectionFromTop(list_index , list_top);
        canvas.setFooter(footer, params);
	}

	private void greateThemeList(){
        TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

        // Present count is stored as a value and looked up. The other appearance settings are
        // stored as positions and used directly as indexes.
        int index_present_count = searchIndex(present_count_items_data, TvConfig.getInt("105:present_count:Integer:2"));
        int index_filter_icon_type = TvConfig.getInt("116:filter_icon_type:Integer:0");
		int index_chanel_sw_type = TvConfig.getInt(TvConfig.CHANEL_SW_TYPE);
        int index_chanel_line_count = TvConfig.getInt("117:chanel_line_count:Integer:0");
        int index_start_screen = TvConfig.getInt("107:start_screen:Integer:1");
        int index_theme = TvConfig.getInt("112:theme:Integer:0");

		if(Dlist != null){
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}

        canvas =  new DjazScreenCanvas(this);
        header = new DHeader(this);
        header.setStr1Text("Внешний вид");

		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				init();
			}
		});
		canvas.setHeader(header, header.getParams());

        setContentView(canvas);
        currentScreen = THEME_SETTING_SCREEN;
        Dlist = new DjazList(this, ItemClickListener,null);
        RelativeLayout cont = new RelativeLayout(this);
        int p = SH/48;
        cont.setPadding(p, 0, p, 0);
        cont.setId(DjazID.SETTING_SCREEN);
        cont.addView(Dlist);
        canvas.removeComponent(DjazID.SETTING_SCREEN);
        canvas.addComponent(cont);

        DComponent component = new DComponent();
        component.setTitle("Количество передач в Сейчас на ТВ");
        component.setSecondTitle(present_count_items_name[index_present_count]);
        component.setType(DComponent.SETTING_LINE);
        component.setID(TvConfig.getID("105:present_count:Integer:2"));
        Dlist.addComponent(component);

        DComponent component1 = new DComponent();
        component1.setTitle("Показывать при запуске");
        component1.setSecondTitle(start_screen_items_name[index_start_screen]);
        component1.setType(DComponent.SETTING_LINE);
        component1.setID(DjazID.SETTING_START_SCREEN);
        Dlist.addComponent(component1);

		// Both scales are looked up again here, so the subtitle reflects values changed in the
		// scale dialog.
		index_font_scale  = searchIndex(font_scale_items_data, TvConfig.getInt("166:font_scale:Integer:10"));
		index_component_scale  = searchIndex(font_scale_items_data, TvConfig.getInt("167:component_scale:Integer:10"));

		DComponent component2 = new DComponent();
		component2.setTitle("Шрифт / Разреженность");
		component2.setSecondTitle(font_scale_items_name[index_font_scale] + " / " + font_scale_items_name[index_component_scale]);
		component2.setType(DComponent.SETTING_LINE);
		component2.setID(TvConfig.getID("166:font_scale:Integer:10"));
		Dlist.addComponent(component2);

        DComponent component3 = new DComponent();
        component3.setTitle("Индикатор категории");
        component3.setSecondTitle(filter_icon_type_items_name[index_filter_icon_type]);
        component3.setType(DComponent.SETTING_LINE);
        component3.setID(DjazID.SETTING_FILTER_ICON_TYPE);
        Dlist.addComponent(component3);

	    DComponent component4 = new DComponent();
        component4.setTitle("Индикатор дней недели");
        component4.setSecondTitle(chanel_sw_type_items_name[index_chanel_sw_type]);
        component4.setType(DComponent.SETTING_LINE);
        component4.setID(DjazID.SETTING_CHANEL_SW_TYPE);
        Dlist.addComponent(component4);

		DComponent component5 = new DComponent();
		component5.setTitle("Количество строк в названии передачи");
		component5.setSecondTitle(chanel_line_count_items_name[index_chanel_line_count]);
		component5.setType(DComponent.SETTING_LINE);
		component5.setID(DjazID.SETTING_CHANEL_LINE_COUNT);
		Dlist.addComponent(component5);

		// A stored theme index past the end is lowered by one before use. Example: a stored 2 with
		// two theme names shows index 1.
		if(index_theme >= theme_items_name.length) index_theme--;
		DComponent component6 = new DComponent();
		component6.setTitle("Тема");
		component6.setSecondTitle(theme_items_name[index_theme]);
		component6.setType(DComponent.SETTING_LINE);
		component6.setID(DjazID.SETTING_THEME);
		Dlist.addComponent(component6);

        TextView footer = new TextView(this);
        footer.setId(DjazID.FOOTER);
        footer.setHeight(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        Dlist.setSelectionFromTop(list_index , list_top);
        canvas.setFooter(footer,params);
	}

	public void createDjazAlertDeviceInfo(final int index){
		final String current_device_id = DjazCommon.getDeviceID(this);
		String title = device_names[index];

		// The created and updated values for this device are parsed as longs from TVCloud's string
		// arrays and formatted as dates below.
		long created = Long.parseLong(TVCloud.getDevice(TVCloud.CREATED)[index]);
		long updated = Long.parseLong(TVCloud.getDevice(TVCloud.UPDATED)[index]);

		DjazCalendar cal = DjazCalendar.getInstance();

        DComponent component, component1, component2;

		// Stores the device position, not a setting id, while this dialog is open.
		CurrentAlert = index;
		final AlertDialog.Builder alertDialogBuilder = DjazCommon.getAlertDialogBuilder(this, title);

		DjazList list = new DjazList(this,null,null);

		component = new DComponent();
		component.setTitle("Идентификатор");
		component.setSecondTitle(device_ids[index]);
		component.setSelected(true);
		component.setType(DComponent.TEXT_LINE);
		list.addComponent(component);

		component1 = new DComponent();
		component1.setTitle("Создано");
		component1.setSecondTitle(cal.To_ddMMyyyy_Format(created));
		component1.setSelected(true);
		component1.setType(DComponent.TEXT_LINE);
		list.addComponent(component1);

		component2 = new DComponent();
		component2.setTitle("Изменено");
		component2.setSecondTitle(cal.To_ddMMyyyy_Format(updated));
		component2.setSelected(true);
		component2.setType(DComponent.TEXT_LINE);
		list.addComponent(component2);

		alertDialogBuilder.setView(list);

		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, final int keyCode,KeyEvent event) {
				boolean ret = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					dialog.dismiss();
					ret = true;
				}
				return ret;
			}
		});

		DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which){
					case DialogInterface.BUTTON_NEUTRAL:
					// Under the material theme the delete action sits on the neutral button, and
					// the blank negative button only closes the dialog.
					case DialogInterface.BUTTON_NEGATIVE:
						setDeleteDeviceFiles(index, device_ids[index]);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
				}
			}
		};
		// With the material theme, the delete action moves to the neutral button and the negative
		// button gets a blank label and no listener.
		alertDialogBuilder.setPositiveButton("Закрыть",ButtonListener);
		if(TvTheme.material_theme) {
			alertDialogBuilder.setNegativeButton(" ", null);
			alertDialogBuilder.setNeutralButton("Удалить", ButtonListener);
		}else {
			alertDialogBuilder.setNegativeButton("Удалить", ButtonListener);
		}
		AlertDialog dialog = alertDialogBuilder.create();
		dialog.show();
		DjazCommon.changeFontSize(this,dialog);

		// The button can be fetched only after show(), and its height is read in a posted Runnable
		// so that layout has already run.
		final Button NegativeButton = dialog.getButton(TvTheme.material_theme? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE);

		// The current device cannot delete itself, so its delete button is greyed out and disabled
		NegativeButton.post(new Runnable() {
		public void run() {

			if(!TvTheme.material_theme){

				int b_h = NegativeButton.getHeight();
				Drawable normal = DjazCommon.DrawableFromResource(SettingsList.this, R.drawable.trash_ic);
				// The trash icon is sized 5/4 of the button height by height. Example: a 100-pixel
				// button gives a 125 by 100 icon. It is tinted grey for this device and red
				// otherwise.
				normal.setBounds(0,0,b_h/4*5,b_h);
				normal.setColorFilter(new PorterDuffColorFilter((index < 1 && current_device_id.equalsIgnoreCase(device_ids[0]))? 0x55777777 : 0xFFAA3636, PorterDuff.Mode.MULTIPLY));

				NegativeButton.setCompoundDrawables(normal, null, null, null);
				NegativeButton.setPadding(0, 0, b_h/2, 0);
				NegativeButton.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

			}
			// This matches greateDeviceList, which puts the current device at position 0 only when
			// it is the first cloud entry. In that case its delete button is disabled.
			if(index < 1 && current_device_id.equalsIgnoreCase(device_ids[0]))NegativeButton.setEnabled(false);
			}
			});
	}

    public void createDjazAlerDialogSpinnerSeekBar(String title,String[] items_name1, String[] items_name2, int[] items_data1, int[] items_data2
			,String savename1, String savename2, String name1, String name2){

        // CurrentAlert is set to the first setting's id, so the button handler can recognize the
        // calendar dialog.
        CurrentAlert = TvConfig.getID(savename1);
        final DjazAlertDialogSpinnerSeekBar alerts = new DjazAlertDialogSpinnerSeekBar(this,title);

        alerts.setid1(TvConfig.getID(savename1));
        alerts.setid2(TvConfig.getID(savename2));

        alerts.setValueTitles1(items_name1);
        alerts.setValueTitles2(items_name2);

        alerts.setItemsData1(items_data1);
        alerts.setItemsData2(items_data2);

        alerts.setSaveName1(savename1);
        alerts.setSaveName2(savename2);

        alerts.setSeekName1(name1);
        alerts.setSeekName2(name2);

        alerts.setAlertButtonClickListener(new OnAlertButtonClickListener() {
            public void ButtonClick(int ButtonID, int AlertID) {
                // One button resets the PIM manager when this is the calendar dialog and rebuilds
                // the current screen through back(). The other two handled buttons only clear
                // CurrentAlert.
                switch (ButtonID){
                    case 105 * 1000 + 955:
						if(CurrentAlert == TvConfig.getID("106:pcalendars_index:Integer:1")){
							DjazPimManadger.getInstance(getBaseContext()).Reset();
						}
						CurrentAlert = -1;
                        back();
                        break;
                    case 106 * 1000 + 955:
						CurrentAlert = -1;
                        break;
                    case 107 * 1000 + 955:
						CurrentAlert = -1;
                        break;
                }
            }
        });

        alerts.show();
    }

    private void back(){
        // Rebuilds whatever screen currentScreen names. There is no branch for the device,
        // import/export or extras screens, so on those a call here changes nothing.
        if(currentScreen == MAIN_SETTING_SCREEN){
            init();
        }else if(currentScreen == CLOUD_SETTING_SCREEN){
            greateCloudList();
        }else if(currentScreen == THEME_SETTING_SCREEN){
			greateThemeList();
        }else if(currentScreen == INTERNET_SETTING_SCREEN){
			greateInternetList();
        }else if(currentScreen == INIT_CLOUD_SCREEN) {
            greateCloud();
        }
    }

	public void createDjazAlerDialogSeekBar(String title,String[] items_name1, int[] items_data1, String savename1){
    	// Single-value form: every second-control argument is passed as null.
    	createDjazAlerDialogSeekBar(title, items_name1, null, items_data1, null, savename1, null, null, null);
    }

	public void createDjazAlerDialogSeekBar(String title,String[] items_name1, String[] items_name2, int[] items_data1, int[] items_data2
	    	,String savename1, String savename2, String name1, String name2){

	     CurrentAlert = TvConfig.getID(savename1);
	   	 final DjazAlertDialogSeekBar alerts = new DjazAlertDialogSeekBar(this,title);

	   	 alerts.setid1(TvConfig.getID(savename1));
	   	 alerts.setid2(TvConfig.getID(savename2));

	   	 alerts.setValueTitles1(items_name1);
	   	 alerts.setValueTitles2(items_name2);

	   	 alerts.setItemsData1(items_data1);
	   	 alerts.setItemsData2(items_data2);

	   	 alerts.setSaveName1(savename1);
	   	 alerts.setSaveName2(savename2);

	   	 alerts.setSeekName1(name1);
	   	 alerts.setSeekName2(name2);

	   	 alerts.setAlertButtonClickListener(new OnAlertButtonClickListener() {
	         public void ButtonClick(int ButtonID, int AlertID) {
			     // resetScale runs on every button before the switch, so scale changes made in the
			     // dialog take effect before any rebuild.
			     DjazCommon.resetScale();
	             switch (ButtonID){
	                 case 105 * 1000 + 955:
					     CurrentAlert = -1;
	                     back();
	                     break;
	                 case 106 * 1000 + 955:
					     CurrentAlert = -1;
	                     break;
	                 case 107 * 1000 + 955:
					     CurrentAlert = -1;
	                     break;
	             }
	         }
	     });

	     alerts.show();
	}

	public void createAlerDialogRadioButton( String title,String[] radiobuttontitles, int id, int index) {

		// The choice is reported to SubItemClickListener, which reads CurrentAlert to know which
		// setting was edited. Cancel and back only close the dialog and clear CurrentAlert.
		CurrentAlert = id;

		AlertDialog.Builder alertDialogBuilder = DjazCommon.getAlertDialogBuilder(this, title);
		alertDialogBuilder.setSingleChoiceItems(radiobuttontitles, index, SubItemClickListener);
		alertDialogBuilder.setNegativeButton("Отмена",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, final int which) {
						alertDialog.dismiss();
						CurrentAlert = -1;
					}
				});
		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, final int keyCode,KeyEvent event) {
				boolean ret = false;
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK )) {
					alertDialog.dismiss();
					CurrentAlert = -1;
					ret = true;
				}
				return ret;
			}
		});
		// Kept in the field so that SubItemClickListener and the cancel handlers can dismiss this
		// dialog.
		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		DjazCommon.changeFontSize(this,alertDialog);
	}

	/**
	 * Location chosen in the data-path dialog. It is held in a field so moveDB can still read it
	 * after the permission callback returns.
	 */
	private int curr_path_index;
	private void saveFile() {

        // Writes the settings file and the channel file into the app cache, deleting any old
        // copies first, then zips both into the backup folder. Each step that fails shows its own
        // message and sets error.
        error = false;
		String[] files = new String[2];

        String fname = "tv_setting.dat";
        File file = new File(getCacheDir(), fname);
		files[0] = file.getAbsolutePath();
        if (file.exists())file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            TVCloud.generateSettingFile(out);
        } catch (Exception e) {
			DjazAlertSplash.show(this,"Ошибка сохранения настроек", Gravity.CENTER);
            error = true;
        }

        fname = "tv_channel.dat";
        File file1 = new File(getCacheDir(), fname);
		files[1] = file1.getAbsolutePath();
        if (file1.exists())file1.delete();
        try {
            FileOutputStream out = new FileOutputStream(file1);
            TVCloud.generateChanelSettingFile(this,out);
        } catch (Exception e) {
			DjazAlertSplash.show(this,"Ошибка сохранения каналов", Gravity.CENTER);
            error = true;
        }

        // The zip is built only when both cache files were generated, and the success dialog
        // shows only when the zip was written. Each failure has already shown its own splash.
        if(!error) {
            String path = zip(files);
            // zip sets error itself when compression fails, so this check keeps the success dialog
            // from showing in that case.
            if (error) return;
            AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(this, null);
            alert.setMessage("Настройки и каналы успешно сохранены в файл: " + path);

			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, final int keyCode,KeyEvent event) {
					boolean ret = false;
					if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						dialog.dismiss();
						ret = true;
					}
					return ret;
				}
			});

            alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
            DjazCommon.changeFontSize(this, dialog);
        }
    }

    public String zip(String[] _files) {
        String root;
        String saved_path = TvConfig.getString("148:save_path:String:0");
        // The backup folder follows the same rule as the import/export screen: "0" means the
        // external storage root.
        if(saved_path.equals("0")){
            root = Environment.getExternalStorageDirectory().toString();
        }else{
            root = saved_path;
        }
        // An existing backup file at this path is overwritten.
        File file = new File(root, BackupFileName);
        try{
			FileOutputStream dest = new FileOutputStream(file);
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];
			for(int i = 0; i < _files.length; i++) {
				FileInputStream fi = new FileInputStream(_files[i]);
				BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

				// Each entry is named after the text following the last '/'. Example: a path
				// ending in "/tv_setting.dat" becomes "tv_setting.dat", the name loadFile looks
				// for.
				ZipEntry entry = new ZipEntry(_files[i].substring(_files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		}catch(Exception e) {
			DjazAlertSplash.show(this,"Ошибка сжатия данных", Gravity.CENTER);
            error = true;
		}
        // The path is returned even after a failure, so callers must check error before using it.
        return file.getAbsolutePath();
	}

    private void loadFile() {
        error = false;
        String root;
        String saved_path = TvConfig.getString("148:save_path:String:0");
        if(saved_path.equals("0")){
            root = Environment.getExternalStorageDirectory().toString();
        }else{
            root = saved_path;
        }
        File file = new File(root, BackupFileName);
        try {
            ZipFile zip = new ZipFile(file);
            ZipEntry ze = null;
            Enumeration<? extends ZipEntry> entries = zip.entries();
            InputStream xmlStream;
            SAXParser parser;
            DefaultHandler handler;
            SAXParserFactory spf = SAXParserFactory.newInstance();
            parser = spf.newSAXParser();
            // Only the two known entry names are parsed: settings through SAXSettingHandler and
            // channels through SAXChannelSettingHandler. Any other entry is opened and closed
            // unread.
            while (entries.hasMoreElements()) {
                ze = entries.nextElement();
                xmlStream = zip.getInputStream(ze);
                if("tv_setting.dat".equals(ze.getName())) {
                    handler = new SAXSettingHandler();
                    parser.parse(xmlStream, handler);
                }else if("tv_channel.dat".equals(ze.getName())){
                    handler = new SAXChannelSettingHandler(this);
                    parser.parse(xmlStream, handler);
                }
                xmlStream.close();
            }
            zip.close();
        } catch (FileNotFoundException e) {
            error = true;
            AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(this, null);
            alert.setMessage("В папке для бэкапа не найдена резервная копия. Укажите местоположение.");
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, final int keyCode,KeyEvent event) {
					boolean ret = false;
					if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
						dialog.dismiss();
						ret = true;
					}
					return ret;
				}
			});

            DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_NEGATIVE:
                            dialog.dismiss();
							changePath(1);
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            break;
                    }
                }
            };
            alert.setPositiveButton("Отмена",ButtonListener);
            alert.setNegativeButton("Выбрать",ButtonListener);
            AlertDialog dialog = alert.create();
            dialog.show();
            DjazCommon.changeFontSize(this, dialog);
        } catch (ParserConfigurationException e) {
			DjazAlertSplash.show(this,"Ошибка чтения parser", Gravity.CENTER);
            error = true;
        } catch (SAXException e) {
			DjazAlertSplash.show(this,"Ошибка чтения sax", Gravity.CENTER);
            error = true;
        } catch (IOException e) {
			DjazAlertSplash.show(this,"Ошибка чтения io", Gravity.CENTER);
            error = true;
        }

        // On success a message is shown and the import/export screen is rebuilt.
        if (!error) {
            DjazAlertSplash.show(this, "Настройки и каналы восстановлены успешно", Gravity.CENTER);
			greateSaveList();
		}

	}

	/**
	 * Opens the folder chooser at the current backup folder. A chosen folder is stored and the
	 * screen rebuilt, and type 1 also retries the import.
	 */
	private void changePath(final int type){
		String root;
		String saved_path = TvConfig.getString("148:save_path:String:0");
		if(saved_path.equals("0")){
			root = Environment.getExternalStorageDirectory().toString();
		}else{
			root = saved_path;
		}

		new DjazAlertChooseDirectory(this, new DjazAlertChooseDirectory.Result(){
			@Override
			public void onChooseDirectory(File file) {
				TvConfig.set("148:save_path:String:0", file.getAbsolutePath());
				greateSaveList();
				if(type == 1) loadFile();
			}
		}, root, SH, VS, type);
	}

	private void resetSetting()
	{
        final DjazAlertWarning ddialog = new DjazAlertWarning(this,"Вы уверены что хотите сбросить все настройки?");
		ddialog.setButtoneText("Сбросить","Отмена");
        final DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, final int which) {
				// The negative button resets every setting through TvConfig.reset and rebuilds the
				// import/export screen. The positive button only closes the warning.
				switch (which){
					case DialogInterface.BUTTON_NEGATIVE:
						TvConfig.reset();
						greateSaveList();
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_POSITIVE:
						dialog.dismiss();
						break;
				}
            }
        };
        ddialog.setAlertButtonClickListener(ButtonListener);
        ddialog.show();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down events are not consumed, so all handling happens on key-up.
        return false;
    }

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back on the main screen starts the fade-out exit, and back on the device screen returns
		// to the cloud screen. On other screens, back leaves the app in the cloud-first flow and
		// returns to the main list otherwise.
		boolean ret = false;
		if(currentScreen == MAIN_SETTING_SCREEN){
			if(keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened){
				settingsFinish();
				ret = true;
			}
		}else if(currentScreen == DEVICE_SCREEN){
            if(keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened){
				greateCloudList();
				ret = true;
            }
        }else {
			if(cloud_first) {
				if (keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened) {
					cloud_first = false;
					Intent intent = new Intent(this, TVControl.class);
					intent.putExtra("exit", true);
					startActivity(intent);
					finish();
					ret = true;
				}
			}else{
				if(keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened){
					init();
					ret = true;
				}
			}
		}
        return ret;
	}

	// Drives the header fade-out animation roughly every 20 ms until it ends
	private void settingsFinish() {
		// Starts a low-priority thread that checks the clock and sends an empty message to the
		// fade handler whenever more than 20 ms have passed, until end_flag is set.
		incr = System.currentTimeMillis();
		new Thread() {
			public void run() {
				setPriority(Thread.NORM_PRIORITY - 2);
				while (!end_flag) {
					if (System.currentTimeMillis() - incr > 20) {
						incr = System.currentTimeMillis();
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}

	@Override
	protected void onResume() {
		if(canvas != null){
        	canvas.resume();
		}
    	super.onResume();
		DjazID.activityVisible = true;
	}

    @Override
    protected void onPause() {
		if(canvas != null){
			canvas.pause();
		}
        super.onPause();
        // Turns off the transition animation when the activity is paused.
        overridePendingTransition(0,0);
		DjazID.activityVisible = false;
    }
    
    @Override
	public void onDestroy() {
    	if(canvas != null){
			canvas.destroy();
		}
		super.onDestroy();
	}

	public void dropFinish() {
		// Opens TVControl and finishes this activity. The fade handler calls it as the header fade
		// nears its end.
		Intent intent = new Intent(this, TVControl.class);
		startActivity(intent);
		finish();
	}

}
