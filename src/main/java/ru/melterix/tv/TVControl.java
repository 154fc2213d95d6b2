/*
 * Runs the main screen of a TV listings app: one canvas with a header and a footer, whose centre
 * holds one of seven screens, coded 0 channel list, 1 now-on-TV list, 2 favourites, 3 programme
 * description pager, 5 one channel's day pages, 6 search and 7 EPG grid. Every switch goes through
 * CallScreen, which posts a message that CallHandler turns into the matching To* method. Static
 * fields such as CurrentScreen, PreviosScreen, previos_programm_id and the backup component arrays
 * record where the user came from, so back navigation and recreation after rotation rebuild the
 * same screen. Downloads report to mHandler, which redraws the current screen. Three AsyncTask
 * subclasses load present items in portions, fetch the rest of a search and do housekeeping,
 * locking the orientation while they run.
 */
package ru.melterix.tv;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.melterix.common.AsyncTask;
import ru.melterix.common.DataHelper;
import ru.melterix.common.DefoultContent;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazPimManadger;
import ru.melterix.common.DjazSearchCommon;
import ru.melterix.common.PresentClass;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.gcm.DjazGcmRegister;
import ru.melterix.subscreens.DjazAlertAnimated;
import ru.melterix.subscreens.DjazAlertAppRater;
import ru.melterix.subscreens.DjazAlertChListProperties;
import ru.melterix.subscreens.DjazAlertChannelProperties;
import ru.melterix.subscreens.DjazAlertDialogSpinnerSeekBar;
import ru.melterix.subscreens.DjazAlertPay;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazChannelList;
import ru.melterix.subscreens.DjazEPGScreen;
import ru.melterix.subscreens.DjazHelp;
import ru.melterix.subscreens.DjazIndeteminateProgressBar;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazListAdapter;
import ru.melterix.subscreens.DjazNoChannelsSubScreen;
import ru.melterix.subscreens.DjazNoProgrammsSubScreen;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.subscreens.DjazScreenFavorite;
import ru.melterix.subscreens.OnAlertButtonClickListener;
import ru.melterix.subscreens.pager.DescriptionSliderAdapter;
import ru.melterix.subscreens.pager.HeaderSliderAdapter;
import ru.melterix.subscreens.pager.PageIndicator;
import ru.melterix.subscreens.pager.PointPageIndicator;
import ru.melterix.subscreens.pager.SliderAdapter;
import ru.melterix.subscreens.pager.SliderViewPager;
import ru.melterix.subscreens.pager.TabPageIndicator;
import ru.melterix.subscreens.pager.WeekPageIndicator;
import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.calendars.DjazPCalendars;
import ru.melterix.tv.dcomponent.DButton;
import ru.melterix.tv.dcomponent.DChannelLine;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DDownloadAlertLine;
import ru.melterix.tv.dcomponent.DFilterHeaderLine;
import ru.melterix.tv.dcomponent.DFooter;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;
import ru.melterix.tv.dcomponent.DHeaderSearch;
import ru.melterix.tv.dcomponent.DItem;
import ru.melterix.tv.sync.DjazSyncAdapter;
import ru.melterix.tv.sync.TVCloud;

public class TVControl extends Activity {
	/**
	 * Touch mode values; the constructor starts mode at NONE and oldDist at 1.
	 */
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private DjazScreenCanvas canvas = null;
	private DHeaderBase header;
	private DFooter footer;
	DjazEPGScreen epg;
	/**
	 * The list shown by the present, favourites and search screens. It is static so the Searcher
	 * and PresentCommon tasks reach it as TVControl.Dlist and it outlives a recreated activity;
	 * ToChannel uses a local list of the same name and leaves this one alone.
	 */
	private static DjazList Dlist;
	private Service service;
	public static Billing billing;
	private Runnable pausedRunnable;
	private Handler pause_handler;
	private SelectedChannel selectedChannel;
	private SelectedChannelList selectedChannelList;
	private int page_vpos;
	private Handler CallHandler;
	private Handler mHandler;
	private Handler service_hadler;
	/**
	 * Runs delayed search work held in pRunnable. Each To* method removes pRunnable from it before
	 * building, so a search posted 100 ms or 5 ms earlier does not run on the screen that replaced
	 * search.
	 */
	Handler pHandler = new Handler();
	DescriptionSliderAdapter pagerAdapter;
	public DItem ch_line;
	/**
	 * Day pages built by ToChannel, each either a DjazList or a no-programme subscreen; HeadDates
	 * and SWWeekDays hold the header date and the indicator label for the page at the same index.
	 */
	private List<View> DListPages;
	private List<String> HeadDates;
	private List<String> SWWeekDays;
	private DjazIndeteminateProgressBar IndProgress;
	private DjazNoChannelsSubScreen DNCSS;
	/**
	 * Set to true only by exit(). onDestroy releases the database, the singletons and the static
	 * lists only when it is set, so a destroy caused by rotation keeps them; the Service task
	 * checks it before each step.
	 */
	private static boolean close_db_flag;
	/**
	 * True when onCreate gets a saved bundle. It makes init skip GCM, billing and the housekeeping
	 * task and makes the screens restore their saved position; most To* methods set it back to
	 * false once built.
	 */
	private boolean orientation_changet;
	/**
	 * True while a cloud sync is waiting in pause_handler; exit() then runs the sync at once
	 * instead of waiting.
	 */
	private boolean paused_save;
	/**
	 * Set by DownloadOneChannel so mHandler reopens CurrentChannel when the download reports,
	 * whatever arg1 it carries.
	 */
	private boolean one_channel_download;
	private AdapterView.OnItemClickListener ChannelItemClickListener;
	private AdapterView.OnItemLongClickListener ChannelLongClickListener;
	private AdapterView.OnItemClickListener RightMenuListener;
	private AdapterView.OnItemClickListener MenuListener;
	private View.OnClickListener FooterListener;
	private ViewPager.OnPageChangeListener PagerChangeListener;
	/**
	 * Screen codes as dispatched by CallHandler; -1 means none yet, and init then reads the start
	 * screen from config.
	 */
	public static int CurrentScreen = -1;
	private static int PreviosScreen = -1;
	/**
	 * Per-channel loading flags saved by Gener_downloaded_mem before this activity is left or
	 * recreated and copied back into selectedChannel in onCreate.
	 */
	private static boolean[] downloaded_mem;
	private static int CurrentChannel = -1;
	public static int previos_page_pos = -1;
	private static int previos_programm_id = -1;
	/**
	 * The screen search returns to. ToSearch updates it only when entered from a screen other than
	 * search or description, so search, description, back keeps the original screen.
	 */
	static int prevois_search_screen;
	/**
	 * Becomes true when a search is submitted. While false, back from the search screen returns
	 * straight to the previous screen, and a finished Searcher drops its result.
	 */
	static boolean start_search = false;
	boolean descr_search_flag;
	boolean past_search_flag;
	/**
	 * VS is the display height minus the status bar and SH the display width, in pixels, both set
	 * in onCreate.
	 */
	public static int VS;
	public static int SH;
	/**
	 * Components of the last description pager. It is static so ToDescription with mem true, used
	 * after rotation and when reopening from init, shows the same list without rebuilding it from
	 * a screen that no longer exists.
	 */
	static List<DComponent> memcomp;
	Runnable service_hadler_runnable;
	Runnable pRunnable;
	public static Context mainContext;
	/**
	 * Channel ID whose download was started from the no-data subscreen. When ToChannel again finds
	 * no data for that channel it shows the "no fresh data" text once and resets this to -1.
	 */
	static int message_no_data = -1;
	private int start_day_hour;
	PresentCommon presentLoader;
	PresentClass presentClass;
	DjazAlertAppRater rater;
	private boolean theme_select = false;
	private boolean channel_list_changet = false;
	int programm_filter_id = 0;
	/**
	 * Search page size base: the first page asks for START_LIMIT / 6 = 33 rows (integer division),
	 * and Searcher then asks from offset 33 with limit -1, which SQLite treats as no upper bound.
	 */
	private int START_LIMIT = 200;
	DjazAlertAnimated alert;
	/**
	 * Snapshot of the now-on-TV list taken when PresentCommon finishes; ToPresentChannels with
	 * back true rebuilds from it instead of querying again.
	 */
	DComponent[] backup_present_component;

	/**
	 * Snapshot of the search list written by Searcher; ToSearch rebuilds from it when entered back
	 * from description or search.
	 */
	static DComponent[] backup_search_component;

	/**
	 * Time of the last back press on the main list screens; a second press within 2000 ms exits.
	 */
	private long exit_pressed;
	/**
	 * epgID is the channel of the programme last tapped in the EPG grid and is read by
	 * ToDescription; epgScrollX and epgScrollY come from the saved bundle and are given to the
	 * grid after rotation.
	 */
	int epgID;
	long epgScrollX;
	int epgScrollY;
	/**
	 * First visible row and its top offset, saved when leaving the search list so the screen
	 * reached next can scroll back to the same place.
	 */
	int list_index;
	int list_top;
	/**
	 * Day number of the last date header made by getAllSearchItems; it is set to -1 before each
	 * new search so the first row always gets a header.
	 */
	long current_day;
	/**
	 * Header date of the page last shown by ToChannel, reused when the next channel opens with
	 * next true.
	 */
	String previos_date;
	/**
	 * False until the first search page is built, so getAllSearchItems schedules the background
	 * Searcher exactly once per submit; Searcher's own call sees true and schedules nothing.
	 */
	boolean st_one;
	int theme_pos = TvTheme.getTheme();

	/**
	 * Component waiting for the calendar permission answer; onRequestPermissionsResult continues
	 * with it.
	 */
	private DComponent reminder_component;
	private final int REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS = 88;
	private final int REQUEST_WRITE_CALENDAR_PERMISSIONS = 90;
	int mode;
	float oldDist;

	public TVControl() {
		mode = NONE;
		oldDist = 1f;
	}

	/**
	 * Builds the activity in a fixed order: screen size and icon size into config, channel
	 * singletons, loading flags from downloaded_mem, listeners, canvas, and finally the first
	 * screen. An intent with the "exit" extra skips all of this and finishes through exit().
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DjazID.currentActivity = "TVControl";

		// The flag is static, so a previous exit in the same process may have left it true;
		// clearing it keeps onDestroy from releasing shared state on a later rotation.
		close_db_flag = false;

		// onSaveInstanceState always stores true under this key, so every recreation from a bundle
		// counts as an orientation change.
		orientation_changet = (savedInstanceState == null) ? false	: savedInstanceState.getBoolean("orientation_changet");

		Bundle extras = getIntent().getExtras();
		if ((extras != null) && (extras.getBoolean("exit"))) {
			exit();
		} else {

			DjazID.app_active = true;

			mainContext = getBaseContext();

			// The handler holds this activity; it is cleared again in onDestroy only on a real
			// exit.
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

			if (isEmulator()) {
				DjazID.HOST = "http://";
			}

			// Remove title bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Stored in the static TvTheme field so layouts built later can read the orientation.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				TvTheme.ORIENTATION_PORTRAIT = true;
			} else {
				TvTheme.ORIENTATION_PORTRAIT = false;
			}

			// HTTP cache for images, installed by reflection where available
			try {
				// Installs the platform HTTP response cache by reflection with 10 * 1024 * 1024 =
				// 10485760 bytes; any failure, such as the class being absent, is swallowed and
				// images go uncached.
				File httpCacheDir = new File(getCacheDir(), "imdb_img_cache");
				long httpCacheSize = 10 * 1024 * 1024;
				Class.forName("android.net.http.HttpResponseCache").getMethod("install", File.class, long.class).invoke(null, httpCacheDir, httpCacheSize);
			} catch (Exception e) {
			}

			DisplayMetrics metrix = new DisplayMetrics();
			Display display = getWindowManager().getDefaultDisplay();
			display.getMetrics(metrix);

			// For example a 1920 px tall display with a 72 px status bar gives VS = 1848.
			VS = metrix.heightPixels - getStatusBarHeight();
			SH = metrix.widthPixels;

			// Launcher-style icon size by density bucket: low and medium get 48, high and 280 get
			// 64, tv, xhigh, 360 and the buckets from 400 up get 96, and any other density keeps
			// 64. The value is stored in config and later sent with the channel list request.
			int icon_size = 64;
			switch (metrix.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
					icon_size = 48;
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					icon_size = 48;
					break;
				case DisplayMetrics.DENSITY_TV:
				case DisplayMetrics.DENSITY_XHIGH:
				case DisplayMetrics.DENSITY_360:
					icon_size = 96;
					break;
				case DisplayMetrics.DENSITY_HIGH:
				case DisplayMetrics.DENSITY_280:
					icon_size = 64;
					break;
				case DisplayMetrics.DENSITY_400:
				case DisplayMetrics.DENSITY_420:
				case DisplayMetrics.DENSITY_XXHIGH:
				case DisplayMetrics.DENSITY_560:
				case DisplayMetrics.DENSITY_XXXHIGH:
					icon_size = 96;
					break;
				default:
					break;
			}

			TvConfig.setContext(this);
			TvConfig.set("157:icon_size:Integer:64", icon_size);
			// When the shorter side exceeds 360 px the key used for the day page indicator type is
			// replaced; ToChannel reads that key to choose between the point and the week
			// indicator.
			if (Math.min(VS, SH) > 360) {
				TvConfig.CHANEL_SW_TYPE = "118:chanel_sw_type:Integer:1";
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				DjazID.PRO = 1;
				TvConfig.set("143:help_index:Integer:0", DjazID.PRO);
			}
			selectedChannel = SelectedChannel.getInstance(this);
			selectedChannelList = SelectedChannelList.getInstance(this);

			// GCM registration happens only on a fresh start, not on each rotation.
			if (!orientation_changet) {
				new DjazGcmRegister(this);
			}

			// downloaded_mem may be longer than the current channel list, so errors from
			// setLoading are caught and only logged.
			try {
				for (int i = 0; downloaded_mem != null && i < downloaded_mem.length; i++) {
					selectedChannel.setLoading(i, downloaded_mem[i]);
				}
			} catch (java.lang.NullPointerException e) {
				Log.e("000", "ERROR_1");
			} catch (java.lang.RuntimeException e) {
				Log.e("000", "ERROR_2");
			}

			// CurrentChannel is static and kept across recreation; config is read only while it is
			// still -1.
			if (CurrentChannel < 0) {
				CurrentChannel = TvConfig.getInt("101:last_chanel:Integer:10");
			}

			DjazID.PRO = TvConfig.getInt("143:help_index:Integer:0");
			DjazID.PRO = 1;
			TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

			// Listeners must exist before InitCanvas, which hands FooterListener, MenuListener and
			// RightMenuListener to the canvas; swapping these calls would pass nulls.
			InitListeners();
			InitCanvas();

			// While first_start is below 2 every start goes through preInit; after that only a
			// fresh start does, and a rotation goes straight to init.
			if (TvConfig.getInt("108:first_start:Integer:0") < 2) {
				preInit();
			} else {
				if (orientation_changet) {
					init();
				} else {
					preInit();
				}
			}
		}

	}

	public static boolean isEmulator() {
		return false;
	}

	/**
	 * Before the first two starts it checks the connection; without one it asks how to continue,
	 * with one it hands over to WaitingInternet(false), which opens the setup activity. From the
	 * third start on it just calls init.
	 */
	private void preInit() {
		DjazCalendar.reset();
		if (TvConfig.getInt("108:first_start:Integer:0") < 2) {
			DjazCalendar.getInstance().setAutoGlobalTimeShift();
			if (DjazCommon.hasInternetConnection(this) < 1) {
				String title = "Нет доступа к интернету";

				AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(TVControl.this, title);

				alert.setMessage("Для работы приложения необходим доступ к интернету, Включить?");
				// Back closes the dialog without running any of the button actions below.
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
										 KeyEvent event) {
						boolean result = false;
						if (event.getAction() == KeyEvent.ACTION_UP
								&& keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
							result = true;
						}
						return result;
					}
				});

				// Positive stores default channels in the database and opens the screens; negative
				// turns WiFi on and waits; neutral enables mobile data through the hidden
				// setMobileDataEnabled method of ConnectivityManager's inner service, found by
				// reflection, and waits too. Reflection failures are only printed, and waiting
				// starts either way.
				DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								new DefoultContent().Generate(TVControl.this,DataHelper.getInstance(TVControl.this, null).getDatabase());
								init();
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								WifiManager wfm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
								wfm.setWifiEnabled(true);
								WaitingInternet(true);
								break;
							case DialogInterface.BUTTON_NEUTRAL:
								ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
								try {

									Field connectivityManagerField = Class.forName(conman.getClass().getName()).getDeclaredField("mService");
									connectivityManagerField.setAccessible(true);
									Object connectivityManager = connectivityManagerField.get(conman);

									Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
									Method setMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
									setMobileDataEnabledMethod.setAccessible(true);

									setMobileDataEnabledMethod.invoke(connectivityManager, true);

								} catch (ClassNotFoundException e) {
									e.printStackTrace();
								} catch (NoSuchFieldException e) {
									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (IllegalAccessException e) {
									e.printStackTrace();
								} catch (InvocationTargetException e) {
									e.printStackTrace();
								} catch (NoSuchMethodException e) {
									e.printStackTrace();
								}

								WaitingInternet(true);
								break;
							default:
								break;
						}
					}
				};

				alert.setPositiveButton("Позже", ButtonListener);
				alert.setNegativeButton("WiFi", ButtonListener);
				alert.setNeutralButton("3G/EDGE", ButtonListener);

				AlertDialog dialog = alert.create();
				dialog.show();
				DjazCommon.changeFontSize(this, dialog);
			} else {
				// With a connection already present, WaitingInternet(false) takes its last branch
				// at once, opening settings or channel selection without any waiting dialog.
				WaitingInternet(false);

			}
		}else{
			init();
		}

	}

	/**
	 * Shows a dialog only while no alert is held, so a caller that wants a new text must dismiss
	 * it and set alert to null first, as WaitingInternet does.
	 */
	private void pauseDialog(String mess) {

		if (alert == null) {
			alert = new DjazAlertAnimated(this, mess);
			alert.show();
		}

	}

	int pauseCount = 0;
	final Handler pauseConnHandler = new Handler();

	/**
	 * Waits for a connection on first start and retries every 1500 ms. After seven retries
	 * (pauseCount above 6, about 10.5 s), it shows a no-connection notice, stores the default
	 * channels as "Позже" does and calls init 3 s later. Once connected, it opens settings (first_start 0) or
	 * channel selection (first_start 1) and finishes this activity. The local pausedRunnable
	 * shadows the field used for cloud sync.
	 */
	private void WaitingInternet(boolean flag) {

		if (flag) {
			pauseDialog("Ожидание интернет соединения...");
		}

		// Each retry posts a fresh runnable that bumps pauseCount and calls this method again with
		// true.
		Runnable pausedRunnable = new Runnable() {
			@Override
			public void run() {
				pauseCount++;
				WaitingInternet(true);
			}
		};

		if (flag && pauseCount > 6) {
			alert.dismiss();
			alert = null;
			pauseDialog("Интернет соединения не обнаружено");
			new DefoultContent().Generate(this,DataHelper.getInstance(this, null).getDatabase());
			pausedRunnable = new Runnable() {
				@Override
				public void run() {
					alert.dismiss();

					init();
				}
			};
			pauseConnHandler.postDelayed(pausedRunnable, 3000);
		} else if (flag && DjazCommon.hasInternetConnection(this) < 1) {
			pauseConnHandler.postDelayed(pausedRunnable, 1500);
		} else {
			if (flag) {
				alert.dismiss();
			}
			if (TvConfig.getInt("108:first_start:Integer:0")==0) {
				SettingsList.cloud_first = true;
				startActivity(new Intent(this, SettingsList.class));
			} else if (TvConfig.getInt("108:first_start:Integer:0")==1) {
				Intent intent = new Intent(this, ChannelSelectList.class);
				intent.putExtra("2_step", true);
				startActivity(intent);
			}
			// Finish runs after either start, and also when first_start is neither 0 nor 1, so
			// this activity leaves the back stack.
			finish();
		}
	}

	/**
	 * Reads the platform status_bar_height dimension by name; when the resource is not found the
	 * result is 0 and VS is the full display height.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",	"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * With channel_list_changet set (a channel list switch from the menu) it keeps the canvas and
	 * only clears it; otherwise it builds a new canvas with a fresh header and footer. Menu
	 * listeners are attached in both cases.
	 */
	public void InitCanvas() {
		if (channel_list_changet) {
			canvas.removeAllComponent();
		} else {
			canvas = new DjazScreenCanvas(this);
			header = new DHeader(this);

			footer = new DFooter(this, FooterListener);

			canvas.setHeader(header, header.getParams());
			canvas.setFooter(footer, footer.getParams());
		}

		canvas.setMainMenuListener(MenuListener);
		canvas.setRightMenuListener(RightMenuListener);
		// The channel change callback only posts to this Handler, bound to the thread that ran
		// InitCanvas, so the right menu is rebuilt on that thread whatever thread calls onChange.
		final Handler menu_handler = new Handler() {
			public void handleMessage(Message msg) {
				canvas.rebuildRightMenu();
				canvas.setRightMenuListener(RightMenuListener);
			}
		};

		selectedChannel.setOnchangetListener(new SelectedChannel.changetListener() {
			@Override
			public void onChange() {
				menu_handler.sendEmptyMessage(0);
			}
		});

		// After a theme choice the content view is set by ToEPGScreen or ToPresentChannels
		// instead, once the new screen is built; a list switch keeps the current view.
		if (!theme_select && !channel_list_changet) {
			setContentView(canvas);
		}

		channel_list_changet = false;
	}

	@Override
	public void onStart() {
		super.onStart(); // Always call the superclass method first
	}

	@Override
	public void onStop() {
		super.onStop(); // Always call the superclass method first
	}

	private void ClearImdbCache() {

		// Delete cached files older than a week
		File m_currentDir = new File(getCacheDir() + "/" + "imdb_cache");
		// Deletes files whose last change is older than 604800000 ms (7 * 24 * 60 * 60 * 1000, one
		// week); a missing directory gives null and nothing is done. It runs on the Service worker
		// thread.
		File[] files = m_currentDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.lastModified() + (604800000l) < System.currentTimeMillis()) {
					file.delete();
				}
			}
		}

	}

	/**
	 * Opens the saved screen or the configured start screen, then, on a fresh start only, sets up
	 * billing and posts the housekeeping Service task 3000 ms later.
	 */
	public void init() {

		// CurrentScreen is static, so after rotation it still names the screen that was open;
		// codes 1 and 7 both follow view_present_type.
		int START_PRESENT_SCREEN = (CurrentScreen > -1) ? CurrentScreen : TvConfig.getInt("107:start_screen:Integer:1");
		switch (START_PRESENT_SCREEN) {

			case 0:
				CallScreen(0);
				break;
			case 1:
			case 7:
				int view_type = TvConfig.getInt("161:view_present_type:Integer:0");
				if(view_type==0){
					CallScreen(1, orientation_changet);
				}else{
					CallScreen(7, orientation_changet);
				}
				break;
			case 2:
				CallScreen(2);
				break;
			case 3:
				// Reopens the description from memcomp (mem true) at the programme last shown.
				CallScreen(3, previos_programm_id, true);
				break;
			case 5:
				CallScreen(5, CurrentChannel, (previos_page_pos > -1) ? true : false);
				break;
			case 6:
				// If no search was submitted yet, reopening the search screen would show nothing,
				// so it returns to the screen search came from.
				if (!start_search) {
					backFromSearchScreen();
				} else {
					CallScreen(6);
				}
				break;
			default:
				break;

		}

		if (!orientation_changet && DjazID.PRO < 1) {
			billing = new Billing(this, new Handler() {
						public void handleMessage(Message msg) {
							canvas.removeBaner();
						}
					});
		}
		if (!orientation_changet) {
			service_hadler = new Handler();
			service_hadler_runnable = new Runnable() {
				@Override
				public void run() {
					service = new Service();
					service.execute();
				}
			};
			service_hadler.postDelayed(service_hadler_runnable, 3000);
		}
	}

	/**
	 * super is not called, so the Activity's default key-down handling does not run; back and menu
	 * are acted on in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * KeyEvent.KEYCODE_MENU opens the header menu. The event is never read, so header
	 * buttons call this with null to act as back.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean key_flag = true;

		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (header != null) {
				header.ClickMenu();
			}
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// An open drawer takes the back press first and the screen stays.
				if (canvas != null && canvas.isDrawerOpen()) {
					canvas.closeDrawer();
					return key_flag;
				}
				if (CurrentScreen == 3) {
					backFromDescSubScreen();
				} else if (CurrentScreen == 6) {
					backFromSearchScreen();
				} else if (CurrentScreen == 1 || CurrentScreen == 7) {
					if (CurrentScreen == 1 && PreviosScreen == 6) {
						backFromSearchScreen();
					} else {
						// Double press to exit: a press at time t shows the hint and records t; a
						// press at t + 1500 exits; a press at t + 2500 shows the hint again and
						// records the new time.
						if (exit_pressed + 2000 > System.currentTimeMillis()) {
							exit();
						} else {
							DjazAlertSplash.show(this, "Повторное нажатие закроет приложение", Gravity.BOTTOM);
						}
						exit_pressed = System.currentTimeMillis();
					}

				} else if (PreviosScreen == 6) {
					backFromSearchScreen();
				} else if (PreviosScreen == 0) {
					ToChannelList();
				} else {
					int view_type = TvConfig.getInt("161:view_present_type:Integer:0");
					if(view_type==0){
						CallScreen(1, true);
					}else{
						CallScreen(7, true);
					}

				}
			}
			// Every key other than menu returns false here, including a handled back; only menu
			// and the drawer case report the event as consumed.
			key_flag = false;
		}
		return key_flag;
	}

	/**
	 * If a delayed cloud sync is pending and there are changes for a selected account, the delayed
	 * runnable is cancelled and the sync runs now with sync_on_exit set, leaving app_active true;
	 * otherwise app_active becomes false. close_db_flag then tells onDestroy to release shared
	 * state, and the screen fields are reset so the next launch starts from the configured screen.
	 */
	public void exit() {
		if (paused_save
				&& (DjazID.save_channel_flag || DjazID.save_setting_flag)
				&& TvConfig.getBool("121:account_selected:Boolean:0")) {
			DjazSyncAdapter.sync_on_exit = true;
			if (pausedRunnable != null && pause_handler != null) {
				pause_handler.removeCallbacks(pausedRunnable);
			}
			pausedRunnable = null;
			pause_handler = null;
			TVCloud.setContext(this);
            TVCloud.sync();
        } else {
        	DjazID.app_active = false;
        }
		close_db_flag = true;
		if (service != null) {
            service.cancel(true);
		}
		if (service_hadler_runnable != null && service_hadler != null) {
			service_hadler.removeCallbacks(service_hadler_runnable);
		}
		CurrentScreen = -1;
		previos_page_pos = -1;

		finish();
	}

	/**
	 * With the alternative volume option on, volume keys navigate instead: on the channel screen
	 * up and down open the next and previous channel, on the now-on-TV list they scroll a block.
	 * Both the down and the up event are consumed then; other keys go to super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					if (TvConfig.getBool("114:alternative_volume_key:Boolean:1")) {
						if (CurrentScreen == 5) {
							nextChannel();
						} else if (CurrentScreen == 1) {
							scrollToPrevious();
						}
						ret = true;
					}
					return ret;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					if (TvConfig.getBool("114:alternative_volume_key:Boolean:1")) {
						if (CurrentScreen == 5) {
							lastChannel();
						} else if (CurrentScreen == 1) {
							scrollToNext();
						}
						ret = true;
					}
					return ret;
				default:
					break;
			}
		}
		if (event.getAction() == KeyEvent.ACTION_UP && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			if (TvConfig.getBool("114:alternative_volume_key:Boolean:1")) {
				ret = true;
			}
		} else {
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	/**
	 * getCurPos runs first so the next channel opens on the same day page and row, which ToChannel
	 * uses when next is true.
	 */
	private void nextChannel() {
		int id = selectedChannel.getNextUserChannel(CurrentChannel);
		getCurPos();
		CallScreen(5, id, true);
	}

	private void lastChannel() {
		int id = selectedChannel.getLastUserChannel(CurrentChannel);
		getCurPos();
		CallScreen(5, id, true);
	}

	/**
	 * Clamps previos_page_pos into the page range, so 9 with 7 pages becomes 6 and -1 becomes 0,
	 * then records the first visible row unless that page is a no-programme view. DListPages must
	 * already have been built by ToChannel.
	 */
	private void getCurPos() {
		if (DListPages.size() > 0) {
			previos_page_pos = (previos_page_pos >= DListPages.size()) ? DListPages.size() - 1 : previos_page_pos;
			previos_page_pos = (previos_page_pos < 0) ? 0 : previos_page_pos;
			View tmp = DListPages.get(previos_page_pos);
			if (tmp.getId() != DjazID.NO_PROGRAMM_VIEW) {
				page_vpos = ((DjazList) tmp).getFirstVisiblePosition();
			}
		}
	}

	/**
	 * Moves by present_count + 1 rows; with the default count 2 the first visible row goes from 0
	 * to 3. Dlist must be the list of screen 1.
	 */
	private void scrollToNext() {
		int currentPosition = Dlist.getFirstVisiblePosition();
		if (currentPosition != (Dlist.getCount() - 1)) {
			Dlist.setSelection(currentPosition
					+ (TvConfig.getInt("105:present_count:Integer:2") + 1));
			Dlist.clearFocus();
		}
	}

	private void scrollToPrevious() {
		int currentPosition = Dlist.getFirstVisiblePosition();
		if (currentPosition != 0) {
			Dlist.setSelection(currentPosition
					- (TvConfig.getInt("105:present_count:Integer:2") + 1));
			Dlist.clearFocus();
		}
	}

	/**
	 * PreviosScreen is set to 3 before the call so the target screen knows it is a return from the
	 * description: lists select previos_programm_id and the channel screen selects that programme.
	 * An unknown PreviosScreen does nothing.
	 */
	private void backFromDescSubScreen() {
		switch (PreviosScreen) {
			case 1:
				PreviosScreen = 3;
				CallScreen(1, true);
				break;
			case 2:
				PreviosScreen = 3;
				CallScreen(2);
				break;
			case 5:
				PreviosScreen = 3;
				CallScreen(5, CurrentChannel, true);
				break;
			case 6:
				PreviosScreen = 3;
				CallScreen(6);
				break;
			case 7:
				PreviosScreen = 3;
				CallScreen(7, true);
				break;
		}
	}

	/**
	 * Clearing start_search makes a running Searcher drop its result when it finishes.
	 */
	private void clearSearchtemp() {
		start_search = false;
		DHeaderSearch.search_text = null;
		backup_search_component = null;
	}

	/**
	 * PreviosScreen 6 makes the target screens restore the search-time position held in list_index
	 * and list_top. Codes 3 and 6 are not handled, and ToSearch never stores them in
	 * prevois_search_screen.
	 */
	private void backFromSearchScreen() {
		clearSearchtemp();
		switch (prevois_search_screen) {
		case 0:
			PreviosScreen = 6;
			CallScreen(0);
			break;
		case 1:
			PreviosScreen = 6;
			CallScreen(1, true);
			break;
		case 2:
			PreviosScreen = 6;
			CallScreen(2);
			break;
		case 5:
			PreviosScreen = 6;
			CallScreen(5, CurrentChannel, true);
			break;
		case 7:
			PreviosScreen = 6;
			CallScreen(7, true);
			break;
		}
	}

	/**
	 * ch_line, the list item last long-pressed or tapped, takes precedence over the argument (an
	 * EPG long press clears it), and its component is updated so the row redraws. A fav above 0
	 * means favourite. A write happens only when the programme is not yet a favourite and a
	 * delete only when it is, so repeated calls change nothing.
	 */
	private void setFav(DComponent component, boolean write) {
		DComponent comp = (ch_line == null) ? component : ch_line
				.getComponent();
		long flag = comp.getFav();
		if (flag < 1 && write) {
			flag = setFavProgramme(comp);
		} else if (flag > 0 && !write) {
			flag = delFavProgramme(comp);
		}
		comp.setFav(flag);
		if (ch_line != null) {
			ch_line.setComponent(comp);
		}
		// On the EPG screen ch_line is null, so the grid is told separately through epg.setFav.
		if (CurrentScreen == 7 && epg!=null) {
			epg.setFav(comp);
		}
	}

	/**
	 * Returns the new fav value. It is the value from addReminder when a calendar is chosen
	 * (pcalendars_index above 0), and 1 otherwise. The value is stored in the "fav" column and
	 * later passed to delReminder. A search row gives its title without markup (its label is HTML),
	 * and start and stop are converted from seconds to milliseconds.
	 */
	public long setFavProgramme(DComponent comp) {
	long flag;

		int id = comp.getID();
	// пишем напоминание
		if (TvConfig.getInt("106:pcalendars_index:Integer:1") > 0) {
			flag = DjazPimManadger
				.getInstance(this)
				.addReminder(
					(comp.getNoTagLabel() != null ? comp.getNoTagLabel() : comp.getTitle().replaceAll("<font color='#ff6969'>", "").replaceAll("</font>", ""))+(comp.getSecondTitle() == null ? "" : " "+comp.getSecondTitle()),
					selectedChannel.getChannelNameFromID(comp.getChannelID()),
					comp.getStart() * 1000L,
					comp.getStop() * 1000L,
					DataHelper.getInstance(this,null).getString("desc", comp.getID()),
					selectedChannel.getChannelNumFromID(comp.getChannelID()));
		} else {
			flag = 1;
		}

		DataHelper.getInstance(this,null).set("fav",id,flag);

		DjazAlertSplash.show(this, "Добавлено в избранное", Gravity.TOP);

		return flag;

	}

	/**
	 * Mirror of setFavProgramme: with a calendar chosen the stored fav value goes to delReminder
	 * and its result becomes the new fav, otherwise fav becomes 0; the database column is updated
	 * either way.
	 */
	public long delFavProgramme(DComponent comp) {
		long flag = comp.getFav();
		int id = comp.getID();

		if (TvConfig.getInt("106:pcalendars_index:Integer:1") > 0) {
			flag = DjazPimManadger.getInstance(this).delReminder(flag);
		} else {
			flag = 0;
		}

		DataHelper.getInstance(this,null).set("fav",id,flag);

		DjazAlertSplash.show(this, "Удалено из избранного", Gravity.TOP);

		return flag;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is written first so every bundle marks the next onCreate as a recreation. The
		// EPG position is stored as epg.getTimeFrom of the horizontal scroll minus 600, which
		// ToEPGScreen gives back to epg.setPosition.
		outState.putBoolean("orientation_changet", true);
		super.onSaveInstanceState(outState);
		Gener_downloaded_mem();
		if (epg != null) {
			outState.putLong("ScrollX", (epg.getTimeFrom(epg.getScrollX())-600));
			outState.putInt("ScrollY", epg.getScrollY());
		}
		outState.putInt("programm_filter_id", programm_filter_id);
	}

	/**
	 * Copies each channel's loading flag into the static array so onCreate of the next instance
	 * can restore them.
	 */
	private void Gener_downloaded_mem() {
		downloaded_mem = new boolean[selectedChannel.size()];
		for (int i = 0; i < selectedChannel.size(); i++) {
			downloaded_mem[i] = selectedChannel.getLoading(i);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		epgScrollX = savedInstanceState.getLong("ScrollX", 0);
		epgScrollY = savedInstanceState.getInt("ScrollY", 0);
		programm_filter_id = savedInstanceState.getInt("programm_filter_id", 0);
	}

	/**
	 * Guards run in order: a download already running, no connection, free memory under 1024000.
	 * Each failure posts an empty message so mHandler redraws the screen and stops the button
	 * animation. Otherwise it requests the channel from its last loaded date.
	 */
	public void DownloadOneChannel(int ch) {

		if (DjazDownload.isAtive()) {
			DjazAlertSplash.show(this, "Загрузка уже запущена...",Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
		} else if (!DjazCommon.isInternetConnectionAvailable(this)) {
			DjazAlertSplash.show(this, "Нет соединения с Интернет!",Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
		} else if (DjazCommon.getFreeMemory()<1024000) {
			DjazAlertSplash.show(this, "Не достаточно свободной памяти на устройстве, освободите место и повторите попытку", Gravity.CENTER, 2);
			mHandler.sendEmptyMessage(0);
		} else {
			CurrentChannel = ch;
			one_channel_download = true;
			long loaded_time=selectedChannel.getLoadedChannelLoadedTime(selectedChannel.indexOfUserChannelID(ch));
			String del_channels = "";
			// del_time is now minus one day (86400 s), or minus eight days (691200 s) when past
			// programmes are loaded.
			long del_time = DjazCalendar.getInstance().getCurrentSeconds()-(TvConfig.getBool("146:load_past:Boolean:0")?((24*60*60)*8):(24*60*60));
			String ver = DjazCommon.getVersion(this);
			String url = DjazID.HOST+"tv.example/programs-"+ver+".json";
			String date = (TvConfig.getBool("146:load_past:Boolean:0"))?"":DjazCalendar.getInstance().getCurrentDateToDownload();
			String channels = ch+"";
			// Unless a full reload was chosen, a channel loaded before gets ",date" appended so
			// only newer data is requested.
			if(loaded_time>0&&!DjazID.AllDataDowdnload)channels = channels+","+DjazCalendar.getInstance().getDateToDownloadFromSec(loaded_time);

			// Reads as full reload, or a last load older than del_time. Example with now = 1000000
			// and past loading off: del_time = 913600, so a load at 900000 marks the channel for
			// deletion and one at 950000 does not.
			if(DjazID.AllDataDowdnload||(loaded_time > 0)&&(loaded_time<del_time))del_channels = del_channels+String.valueOf(ch);
			String descr_flag = (TvConfig.getBool("115:load_description:Boolean:1")) ? "1"
					: "0";
			selectedChannel.setLoadingFromID(ch,true);
			DjazDownload download = DjazDownload.getInstance(this,mHandler, 2,canvas.getProgressBar());
			download.setDeleteChannels(del_channels, 1);
			download.execute(url, date,channels,descr_flag,del_channels);
		}
	}

	/**
	 * Requests every selected channel in one download. Free memory must be at least 1024000 per
	 * channel, so 10 channels need 10240000. On the first start, when the first channel has logo
	 * type 1, the channel list is fetched first and upg_programs is set; mHandler calls this
	 * method again when it receives what 100 while upg_programs is set.
	 */
	public void DownloadAllChannel() {
		if (DjazDownload.isAtive()) {
			DjazAlertSplash.show(this, "Загрузка уже запущена...", Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
		} else if (!DjazCommon.isInternetConnectionAvailable(this)) {
			DjazAlertSplash.show(this, "Нет соединения с Интернет!",Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
		} else {

			int len = selectedChannel.size();

			if (len < 1) {
				DjazAlertSplash.show(this, "Не выбрано не одного канала", Gravity.BOTTOM);
				mHandler.sendEmptyMessage(0);
			} else if ( DjazCommon.getFreeMemory()<1024000*len) {
				DjazAlertSplash.show(this, "\nНе достаточно свободной памяти на устройстве, освободите место и повторите попытку\n", Gravity.CENTER, 2);
				mHandler.sendEmptyMessage(0);
			} else {

				if ((DjazID.one_start)&&(selectedChannel.getLogoType(0)==1)) {
					DjazID.one_start=false;
					TvConfig.set("154:upg_programs:Boolean:0",true);
					DownloadChannelList();
				}else{

					String channels = "";
					boolean load_past = TvConfig.getBool("146:load_past:Boolean:0");

					String date = "";
					String del_channels = "";
					long del_time = DjazCalendar.getInstance().getCurrentSeconds()
							- ((load_past) ? ((24 * 60 * 60) * 8)
							: (24 * 60 * 60));
					int ch;
					List <Integer>tmp_d = new ArrayList<Integer>();
					long loaded_time;
					for (int i = 0; i < len; i++) {

						ch = selectedChannel.getUserChannelID(i);
						// A negative ID stops the method before any request is made.
						if (ch < 0) {
							return;
						}
						// Channels are joined with "-" and each may carry ",date"; for example
						// channel 5 loaded before and channel 7 never loaded give "5,<date>-7".
						channels = channels + ch;
						loaded_time = selectedChannel.getLoadedChannelLoadedTime(i);
						// A stored load time in milliseconds (above 1600000000000) is treated as no load.
						if (loaded_time>1600000000000L) {loaded_time = 0;}
						if (loaded_time>0&&!DjazID.AllDataDowdnload)channels = channels+","+DjazCalendar.getInstance().getDateToDownloadFromSec(loaded_time);
						if (i + 1 < len) {
							channels = channels + "-";
						}
						if (DjazID.AllDataDowdnload||(loaded_time > 0) && (loaded_time < del_time)) {
							tmp_d.add(ch);
						}
						selectedChannel.setLoadingFromID(ch,true);
					}
					// len now counts the channels to delete; they are joined with ", ", so [5, 9]
					// gives "5, 9" and a single channel gives just "5".
					len = tmp_d.size();
					for (int i = 0; i < len; i++) {
						del_channels = del_channels + String.valueOf(tmp_d.get(i));
						if (len > 1 && (i + 1) < len) {
							del_channels = del_channels + ", ";
						}
					}
					String ver = DjazCommon.getVersion(this);
					String url = DjazID.HOST+"tv.example/programs-"+ver+".json";

					date = (load_past) ? "" : DjazCalendar.getInstance().getCurrentDateToDownload();

					String descr_flag = (TvConfig
							.getBool("115:load_description:Boolean:1")) ? "1" : "0";

					DjazDownload download = DjazDownload.getInstance(this,mHandler, 2,canvas.getProgressBar());
					download.setDeleteChannels(del_channels, len);
					download.execute(url, date, channels, descr_flag, del_channels);

				}

			}
		}
	}

	/**
	 * Fetches the channel list, requiring 10240000 free; the request carries the icon size chosen
	 * in onCreate and the device ID as query parameters.
	 */
	public void DownloadChannelList() {
		if (DjazDownload.isAtive()) {
			
			DjazAlertSplash.show(this, "Загрузка уже запущена...", Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
			
		}else if (!DjazCommon.isInternetConnectionAvailable(this)) {
			
			DjazAlertSplash.show(this, "Нет соединения с Интернет!",Gravity.BOTTOM);
			mHandler.sendEmptyMessage(0);
			
		} else if (DjazCommon.getFreeMemory()<10240000) {
			DjazAlertSplash.show(this, "\nНе достаточно свободной памяти на устройстве, освободите место и повторите попытку\n", Gravity.CENTER, 2);
			mHandler.sendEmptyMessage(0);
		} else {
			DjazDownload download = DjazDownload.getInstance(this,mHandler,1,canvas.getProgressBar());
			int icon_size = TvConfig.getInt("157:icon_size:Integer:64");
			String ver = DjazCommon.getVersion(this);
			download.execute(DjazID.HOST+"tv.example/channels-"+ver+".json?s="+icon_size+"&c="+DjazCommon.getDeviceID(this));
		}
	}

	/**
	 * Spins on System.currentTimeMillis until mil milliseconds have passed, keeping the calling
	 * thread busy the whole time.
	 */
	public static void Delay(int mil) {
		long cur = 0;
		long start = System.currentTimeMillis();
		cur = System.currentTimeMillis();
		while (cur < mil + start) {
			cur = System.currentTimeMillis();
		}
	}

	/**
	 * Builds screen 0. Like the other To* methods it first removes a pending search runnable and
	 * cancels the present loader so neither writes into the new screen.
	 */
	public void ToChannelList() {
		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		canvas.mainMenuUnLock();
		footer.redraw();
		footer.setSelect(DjazID.ALL_BUTTON);
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
		canvas.removeDownloadButtonLine();
		header = new DHeader(this);
		header.setStr1Text("Каналы");
		header.addButton(11157, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallScreen(6);
			}
		}, false);
		boolean view_type;
		if(TvConfig.getInt("149:view_channel_type:Integer:1")==0){
			view_type=true;
		}else{
			view_type=false;
		}
		// The button toggles the channel view type: with config 0 current_view_type is true and a
		// click stores 1, with config 1 a click stores 0, then the screen is rebuilt.
		final boolean current_view_type = view_type;
		header.addButton(12157, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TvConfig.set("149:view_channel_type:Integer:1",(current_view_type)?1:0);
				CallScreen(0);
			}
		}, view_type);
		header.addLeftButton(11155, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				canvas.openMainMenu();
			}
		});
		canvas.setHeader(header, header.getParams());

		canvas.removeFilterLine();
		canvas.removeSwitcher();

		DjazChannelList scr = new DjazChannelList(getBaseContext(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int arg2,	long arg3) {
				// Opens the tapped channel; when a day page was already shown, next true keeps
				// that page.
				CallScreen(5, v.getId(), (previos_page_pos > -1) ? true : false);
			}
		}, canvas.getCenterBlokHeight(), view_type);
		scr.setCurrentCh(CurrentChannel);
		scr.setId(0);

		canvas.removeComponent(CurrentScreen);
		CurrentScreen = 0;

		canvas.addComponentToCenter(scr);
		// Clearing PreviosScreen means back from this screen no longer returns anywhere.
		PreviosScreen = -1;

		// The bottom line depends on state: default channels offer choosing own channels, no
		// programmes offer a full download, otherwise help step 8 is shown once the list has been
		// laid out.
		if (DefoultContent.isDefoultChannels(this)) {
			final TVControl control = this;
			canvas.setDownloadButtonLine(this,"Выбрать свои каналы",new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DjazID.defoult_content = true;
						control.startActivity(new Intent(control, ChannelSelectList.class));
						control.finish();
					}
				},false);
		}else if (!selectedChannel.isProgramPresent()) {

			canvas.setDownloadButtonLine(this,"Загрузить всю телепрограмму", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DButton)v.getParent()).start_animate(TVControl.this,"Загрузка...");
					DownloadAllChannel();
				}
			},(DjazDownload.isAtive()));
		}else{
			final int[] par = {8};
			scr.post(new Runnable(){
				@Override
				public void run() {
					View[] views = {header.findViewById(12157)};
					new DjazHelp(TVControl.this,canvas,par,views,null);
				}
			});
		}

		orientation_changet = false;
	}

	/**
	 * Builds screen 6. On a return from description or search it rebuilds the list from
	 * backup_search_component; otherwise the list stays empty until a search is submitted.
	 */
	public void ToSearch() {
		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		
		final boolean back = (PreviosScreen == 3 || PreviosScreen == 6) ? true : false;


		if (CurrentScreen != 6 && CurrentScreen != 3) {
			prevois_search_screen = CurrentScreen;
		}
		canvas.mainMenuLock();

		// The footer highlights the tab search was opened from.
		switch (prevois_search_screen) {
		case 0:
			footer.setSelect(DjazID.ALL_BUTTON);
			break;
		case 1:
			footer.setSelect(DjazID.NOW_IN_TV_BUTTON);
			break;
		case 2:
			footer.setSelect(DjazID.FAVORITE_BUTTON);
			break;
		case 5:
			footer.setSelect(DjazID.ALL_BUTTON);
			break;
		case 7:
			footer.setSelect(DjazID.NOW_IN_TV_BUTTON);
			break;
		}
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
		canvas.removeDownloadButtonLine();
		header = new DHeaderSearch(this);
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				header.hideKeyboard();
				onKeyUp(KeyEvent.KEYCODE_BACK, null);
			}
		});

		descr_search_flag = TvConfig.getBool("145:desc_search:Boolean:1");
		past_search_flag = TvConfig.getBool("147:past_search:Boolean:0");

		header.addButton(11158, new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String title = "Настройки поиска";

				AlertDialog.Builder alertDialogBuilder = DjazCommon.getAlertDialogBuilder(TVControl.this, title);
				// Ticking boxes changes the two fields at once, but config is written only by the
				// neutral button; back dismisses without saving to config.
				final String items[] = { "Искать в анонсах", "Искать в прошедших" };
				boolean[] checkedItems = { descr_search_flag,
						past_search_flag };
				alertDialogBuilder.setMultiChoiceItems(items, checkedItems,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which, boolean isChecked) {
								switch (which) {
								case 0:
									descr_search_flag = isChecked;
									break;
								case 1:
									past_search_flag = isChecked;
									break;
								}
							}
						});

				// set the button OK
				alertDialogBuilder.setNeutralButton("Готово", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								TvConfig.set("145:desc_search:Boolean:1",
										descr_search_flag);
								TvConfig.set("147:past_search:Boolean:0",
										past_search_flag);
								dialog.dismiss();
							}
						});

				alertDialogBuilder
						.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								boolean result = false;
								if (event.getAction() == KeyEvent.ACTION_UP
										&& keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									result = true;
								}
								return result;
							}
						});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				alertDialog.show();
				DjazCommon.changeFontSize(TVControl.this, alertDialog);
			}
		}, false);

		final TVControl control = this;

		header.addButton(11156, new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				canvas.openRightMenu();
			}
		}, false);

		header.setSearchLine((back), new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							header.setSearchProgress(true);
							start_search = true;
							st_one = false;

							// The search runs 100 ms later: orientation is locked, a new list gets
							// the first 33 rows, and current_day -1 gives the first row a date
							// header. st_one was cleared above, so this call also schedules the
							// background Searcher.
							pRunnable = new Runnable() {
								@Override
								public void run() {
									lockOrientation();
									Dlist = new DjazList(control,
											ChannelItemClickListener,ChannelLongClickListener);
									current_day = -1;
									Dlist.setComponents(getAllSearchItems(0,START_LIMIT/6, header.getSearchText()));
									SearchCommon();
								}
							};
							pHandler.postDelayed(pRunnable, 100);
							return true;

						}
						return false;
					}
				}, new TextWatcher() {


					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				}, new View.OnClickListener() {	@Override public void onClick(View v) {}	}
		);

		if (programm_filter_id > 0) {

			canvas.setFilterLine(new DFilterHeaderLine(this,
					programm_filter_id, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							programm_filter_id = 0;

							CallScreen(6);

						}
					}));

		} else {
			canvas.removeFilterLine();
		}

		if ((back) && backup_search_component != null) {
			Dlist = new DjazList(this, ChannelItemClickListener,ChannelLongClickListener);
			int previos_component_type = -1;
			DComponent comp;
			// Rows outside the filter category are dropped, and a date header followed directly by
			// another header is removed. Example with filter 4: H1, A (category 3), H2, B
			// (category 4) gives H1, then H2 replaces it, then B.
			for (int i = 0; backup_search_component != null	&& i < backup_search_component.length; i++) {
				comp = backup_search_component[i];

				if (programm_filter_id == 0 || comp.getType() != DComponent.SEARCH_LINE
						|| comp.getCategory() == programm_filter_id) {

					if (comp.getType() == DComponent.HEAD_DATE_LINE
							&& previos_component_type == DComponent.HEAD_DATE_LINE) {
						Dlist.remove(Dlist
								.getCount() - 1);
					}

					Dlist.addComponent(comp);
					previos_component_type = comp.getType();
				}

				// When the row's ID equals previos_programm_id, the last row added is selected and
				// scrolled to.
				if (previos_programm_id == comp.getID()) {
					Dlist.getComponent(Dlist.getCount() - 1).setSelected(true);
					Dlist.setSelection(Dlist.getCount() - 1);
				}

			}

			// A header left at the end with no rows after it is removed.
			if (previos_component_type == DComponent.HEAD_DATE_LINE && Dlist.getCount() > 0) {
				Dlist.remove(Dlist.getCount() - 1);
			}

			SearchCommon();

		}

		canvas.setHeader(header, header.getParams());
		canvas.removeSwitcher();

		PreviosScreen = CurrentScreen;
		CurrentScreen = 6;

		orientation_changet = false;
	}

	/**
	 * Swaps the previous screen's component for Dlist. It leaves PreviosScreen at 6, so a later
	 * ToSearch treats itself as a return and restores backup_search_component, and back from
	 * screen 1 returns to search.
	 */
	private void SearchCommon() {
		canvas.removeComponent(PreviosScreen);
		Dlist.setId(6);
		Dlist.setUseProgrammFilter(programm_filter_id > 0);
		CurrentScreen = 6;
		PreviosScreen = CurrentScreen;
		canvas.addComponent(Dlist);
	}

	/**
	 * Builds one page of search rows: a word-wise LIKE query over the current user's channels,
	 * then a date header whenever the day grows. It is called on the UI thread for the first page
	 * and on the Searcher worker thread for the rest; current_day carries over between them, so
	 * rows continuing the same day get no second header.
	 */
	public List<DComponent> getAllSearchItems(int firstResult, int maxResult, String text) {

		List<DComponent> arrayList = new ArrayList<DComponent>();

		DjazCalendar cal = DjazCalendar.getInstance();

		String[] search_str = null;
		if (text != null) {
			search_str = text.split("\\s");
		}
		String cstr = "";
		String search_term;
		String first_letter;
		String capitalized_term;
		// Splitting on single whitespace characters can yield empty tokens; the loop stops at the
		// first one, so text starting with a space adds no condition, runs no query and returns an
		// empty list.
		for (int i = 0; search_str != null && i < search_str.length
				&& search_str[i].length() > 0; i++) {
			// quotes doubled so the term stays inside the SQL string literal
			search_term = search_str[i].replace("'", "''");
			// Each word must match (AND) in lower case, upper case or with a capital first letter,
			// in the title and, when description search is on, in the description; "news" gives
			// LIKE '%news%', '%NEWS%' and '%News%'.
			first_letter = "" + search_term.charAt(0);
			first_letter = first_letter.toUpperCase();
			capitalized_term = first_letter + search_term.substring(1);
			cstr = cstr
					+ "AND (pr.title LIKE '%"
					+ search_term.toLowerCase()
					+ "%' OR pr.title LIKE '%"
					+ search_term.toUpperCase()
					+ "%' OR pr.title LIKE '%"
					+ capitalized_term
					+ "%' "
					+ (descr_search_flag ? "OR "
					+ "pr.desc LIKE '%"
					+ search_term.toLowerCase()
					+ "%' OR "
					+ "pr.desc LIKE '%"
					+ search_term.toUpperCase()
					+ "%' OR "
					+ "pr.desc LIKE '%" + capitalized_term + "%') " : ")");
		}


		SQLiteDatabase db = DataHelper.getInstance(this,null).getDatabase();
		String currentUserTableName = SelectedChannelList.getInstance(this).getCurrentUserTableName();
		Cursor c = null;
		int len = 0;
		int id = 0;
		int chid = 0;
		int catid = 0;
		int start = 0;
		int stop = 0;
		int title = 0;
		int desc = 0;
		int fav = 0;
		int year = 0;

		// Without any condition no query runs, len stays 0 and the list is empty.
		if (cstr.length() > 0) {
			c = db.rawQuery(
				"SELECT pr.id, pr.start, pr.stop, pr.title, pr.desc, pr.fav, pr.category_id, pr.channel_id, pr.date FROM programme pr, "+currentUserTableName+" uc WHERE pr.channel_id = uc.channel_id "
					+ cstr
					+ ((!past_search_flag ? "AND pr.start > "
					+ cal.getCurrentSeconds() + " " : ""))
					+ "ORDER BY pr.start, pr.id LIMIT "
					+ String.valueOf(firstResult) + ", "
					+ String.valueOf(maxResult), null);

			len = c.getCount();
			id = c.getColumnIndex("id");
			chid = c.getColumnIndex("channel_id");
			catid = c.getColumnIndex("category_id");
			start = c.getColumnIndex("start");
			stop = c.getColumnIndex("stop");
			title = c.getColumnIndex("title");
			desc = c.getColumnIndex("desc");
			fav = c.getColumnIndex("fav");
			year = c.getColumnIndex("date");
		}

		long start_time;
		long stop_time;
		String _title;
		boolean anons;
		DComponent tmp;
		long fav_;
		for (int i = 0; i < len; i++) {
			c.moveToPosition(i);
			int channnel_id = c.getInt(chid);
			int category_id = c.getInt(catid);
			int current_ch_timeshift = selectedChannel.getChannelShiftFromID(channnel_id);
			// Times are shifted by the channel's time shift before days are compared and shown.
			start_time = c.getInt(start) + current_ch_timeshift;
			stop_time = c.getInt(stop) + current_ch_timeshift;
			int cid = c.getInt(id);
			String desc_ = c.getString(desc);
			anons = (desc_ != null);
			fav_ = c.getLong(fav);
			String year_ = c.getString(year);

			long channel_day = cal.getTotalDayOf(start_time);

			// If the day number drops while current_day is above 360, current_day resets to 0 so a
			// header is still emitted; for example current_day 365 and a row on day 1 gives a new
			// header.
			if (channel_day < current_day && current_day > 360) {
				current_day = 0;
			}

			if (current_day < channel_day) {
				tmp = new DComponent();
				tmp.setType(DComponent.HEAD_DATE_LINE);
				current_day = channel_day;
				tmp.setTitle(cal.SecondsToDate(start_time));
				tmp.setID(channnel_id);
				arrayList.add(tmp);
			}
			// The coloured title is shown, and the plain title is kept as NoTagLabel for the
			// calendar reminder; a description excerpt is added only when description search is on
			// and the words occur in it.
			_title = c.getString(title);
			_title = DjazSearchCommon.setColor(search_str, _title);
			String spliting_desc = null;
			if (desc_ != null && descr_search_flag) {
				if (DjazSearchCommon.textExits(search_str, desc_)) {
					spliting_desc = DjazSearchCommon.descriptionSplit(search_str, desc_);
				}
			}
			tmp = new DComponent();
			tmp.setTitle(_title);
			tmp.setNoTagLabel(c.getString(title));
			tmp.setSecondTitle(spliting_desc);
			tmp.setAnons(anons);
			tmp.setFav(fav_);
			tmp.setType(DComponent.SEARCH_LINE);
			tmp.setID(cid);
			tmp.setChannelID(channnel_id);
			tmp.setChannelNum(selectedChannel.getChannelNumFromID(channnel_id));
			tmp.setCategory(category_id);
			tmp.setStart(start_time);
			tmp.setStop(stop_time);
			tmp.setYear(year_);
			arrayList.add(tmp);
		}
		if (c != null) c.close();

		// the first call loads a short list, the rest is loaded in the background
		if (!st_one && text != null && text.length() > 0) {

			// The background Searcher starts 5 ms later with the same text and appends everything
			// after the first 33 rows.
			final String text_ = text;

			pRunnable = new Runnable() {
				@Override
				public void run() {
					Searcher s = new Searcher(TVControl.this);
					s.execute(text_);
				}
			};

			pHandler.postDelayed(pRunnable, 5);
		}

		st_one = true;

		return arrayList;

	}

	/**
	 * Builds screen 2. DjazScreenFavorite fills Dlist, given the previous screen and programme so
	 * it can restore the selection, and PreviosScreen is cleared afterwards.
	 */
	public void ToFavChannels() {
		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		canvas.mainMenuUnLock();
		footer.setSelect(DjazID.FAVORITE_BUTTON);
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
		canvas.removeDownloadButtonLine();
		header = new DHeader(this);
		header.setStr1Text("Избранное");

		header.setStr2Text(DjazCalendar.getInstance().getCurrentDate());
		header.addButton(11157, new View.OnClickListener() { @Override public void onClick(View v) { CallScreen(6); } }, false);
		header.addLeftButton(11155, new View.OnClickListener() { @Override public void onClick(View v) { canvas.openMainMenu(); } });
		canvas.setHeader(header, header.getParams());

		canvas.removeFilterLine();
		canvas.removeSwitcher();
		Dlist = new DjazList(this, ChannelItemClickListener,
				ChannelLongClickListener);
		canvas.removeComponent(CurrentScreen);
		Dlist.setId(2);
		CurrentScreen = 2;

		canvas.addComponent(Dlist);

		new DjazScreenFavorite(this, Dlist, PreviosScreen, previos_programm_id, canvas,SH,VS);

		PreviosScreen = -1;

		orientation_changet = false;
	}

	/**
	 * Builds screen 7. With back true an existing grid is reused and keeps its position; otherwise
	 * a new grid is made and given click handlers.
	 */
	public void ToEPGScreen(boolean back) {

		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		canvas.mainMenuUnLock();
		footer.setSelect(DjazID.NOW_IN_TV_BUTTON);
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
		canvas.removeDownloadButtonLine();
		header = new DHeader(this);
		header.setStr1Text("  ");

		header.addButton(11157, new View.OnClickListener() { @Override public void onClick(View v) { CallScreen(6); } }, false);


		final int view_type = TvConfig.getInt("161:view_present_type:Integer:0");

		// Toggles view_present_type and switches to the other view: from 0 it stores 1 and opens
		// the grid, from 1 it stores 0 and opens the list.
		header.addButton(12158, new View.OnClickListener() { @Override public void onClick(View v) {TvConfig.set("161:view_present_type:Integer:0",(view_type==0)?1:0); if(view_type==0){CallScreen(7);}else{CallScreen(1); } } }, (view_type==0)?true:false);

		header.addButton(11156, new View.OnClickListener() { @Override public void onClick(View v) {	canvas.openRightMenu();	} }, false);

		header.addLeftButton(11155, new View.OnClickListener() { @Override public void onClick(View v) { canvas.openMainMenu(); } });

		canvas.setHeader(header, header.getParams());

		if (programm_filter_id > 0) {

			canvas.setFilterLine(new DFilterHeaderLine(this,programm_filter_id, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							programm_filter_id = 0;
							CallScreen(7,true);
						}
					}));

		} else {
			canvas.removeFilterLine();
		}

		if(!back||epg==null){
			epg=new DjazEPGScreen(this);

			epg.setId(7);

			epg.setEPGClickListener(new DjazEPGScreen.EPGClickListener() {
				@Override
				public void onChannelClicked(int channelID) {
					// A channel tap opens its day pages, a programme tap stores its channel in
					// epgID for ToDescription, and a long press clears ch_line so setFav acts on
					// the grid's component.
					CallScreen(5,channelID,false);
				}

				@Override
				public void onProgramClicked(DComponent component) {
					epgID = component.getChannelID();
					CallScreen(3,component.getID(),false);
				}

				@Override
				public void onProgramLongClicked(DComponent component) {
					ch_line = null;
					longClick(component);
				}

				@Override
				public void onResetButtonClicked() {
					epg.recalculateAndRedraw(true);
				}

				@Override
				public void notProgramsPresent() {
					epg.stopLoop();
					canvas.setDownloadButtonLine(TVControl.this,"Загрузить всю телепрограмму", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							((DButton)v.getParent()).start_animate(TVControl.this,"Загрузка...");
							DownloadAllChannel();
						}
					},(DjazDownload.isAtive()));
				}
			});
		}

		// After rotation the grid is placed at the position saved in onSaveInstanceState.
		if (orientation_changet) {
			 epg.setPosition(epgScrollX,epgScrollY);
		}

		epg.setHeader(header);
		epg.setFilter(programm_filter_id);

		canvas.removeComponent(CurrentScreen);
		CurrentScreen = 7;

		canvas.addComponent(epg);

		canvas.removeSwitcher();
		PreviosScreen = 7;

		// The theme selector is shown while no theme was chosen and help step 8 has been seen.
		if(!TvConfig.getBool("144:theme_select:Boolean:0"))if(!TvConfig.getBool("137:help_index_8:Boolean:1")){
			ThemeSelector();
		}

		// After a theme change InitCanvas skipped setContentView, so the new canvas is shown here.
		if (theme_select) {
			theme_select = false;
			setContentView(canvas);
		}

		// The grid's loop runs and help step 8 is shown only when programmes are present.
		if (selectedChannel.isProgramPresent()) {
			epg.startLoop();

			final int[] par = {8};
			epg.post(new Runnable() {
				@Override
				public void run() {
					View[] views = {header.findViewById(12158)};
					new DjazHelp(TVControl.this, canvas, par, views, null);
				}
			});
		}

		orientation_changet = false;
	}

	/**
	 * Builds screen 1. With back true and a snapshot present it rebuilds from
	 * backup_present_component; otherwise it shows the first portion of present items at once and
	 * starts PresentCommon for the rest.
	 */
	public void ToPresentChannels(boolean back) {


		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		// Coming from search, the search list's position is saved before Dlist is replaced.
		if (PreviosScreen == 6 && Dlist != null) {
			list_index = Dlist.getFirstVisiblePosition();
			View tv = Dlist.getChildAt(0);
			list_top = (tv == null) ? 0 : tv.getTop();
		}
		canvas.mainMenuUnLock();
		footer.setSelect(DjazID.NOW_IN_TV_BUTTON);
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
		canvas.removeDownloadButtonLine();

		header = new DHeader(this);
		header.setStr1Text("Сейчас на ТВ");
		header.addButton(11157, new View.OnClickListener() { @Override public void onClick(View v) { CallScreen(6); } }, false);

		final int view_type = TvConfig.getInt("161:view_present_type:Integer:0");
		header.addButton(12158, new View.OnClickListener() { @Override public void onClick(View v) {
			if(presentLoader!=null){
				presentLoader.cancel(true);
			}
			uNlockOrientation();
			TvConfig.set("161:view_present_type:Integer:0",(view_type==0)?1:0); if(view_type==0){CallScreen(7);}else{CallScreen(1); } } }, (view_type==0)?true:false);

		header.addButton(11156,new View.OnClickListener() { @Override public void onClick(View v) {	canvas.openRightMenu();	} }, false);

		header.addLeftButton(11155, new View.OnClickListener() { @Override public void onClick(View v) { canvas.openMainMenu(); } });

		canvas.setHeader(header, header.getParams());

		if (programm_filter_id > 0) {

			canvas.setFilterLine(new DFilterHeaderLine(this, programm_filter_id,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							programm_filter_id = 0;
							CallScreen(1, true);
						}
					}));

		} else {
			canvas.removeFilterLine();
		}

		// The size argument is the snapshot length or three per selected channel; listeners are
		// attached only after the list is filled.
		Dlist = new DjazList(this, null, null,
				backup_present_component != null ? backup_present_component.length
						: selectedChannel.size() * 3);

		canvas.removeComponent(CurrentScreen);
		Dlist.setId(1);
		Dlist.setUseProgrammFilter(programm_filter_id > 0);
		CurrentScreen = 1;
		canvas.addComponent(Dlist);

		canvas.removeSwitcher();

		Dlist.setEnabled(false);

		// A local Handler that shadows the pHandler field; it enables the list 350 ms after
		// filling, and taps before that are ignored.
		final Handler pHandler = new Handler() {
			public void handleMessage(Message msg) {
				Dlist.setEnabled(true);
			}
		};

		if (back && backup_present_component != null) {
			int previos_component_type = -1;
			DComponent comp;
			for (int i = 0; backup_present_component != null	&& i < backup_present_component.length; i++) {
				comp = backup_present_component[i];

				// The same filter and header collapsing as in ToSearch, here on CHANNEL_LINE rows
				// and HEAD_LINE headers.
				if (programm_filter_id == 0 || comp.getType() != DComponent.CHANNEL_LINE
						|| comp.getCategory() == programm_filter_id) {

					if (comp.getType() == DComponent.HEAD_LINE
							&& previos_component_type == DComponent.HEAD_LINE) {
						Dlist.remove(Dlist
								.getCount() - 1);
					}

					Dlist.addComponent(comp);
					previos_component_type = comp.getType();

					// Outside returns from description or search, the row whose channel is
					// CurrentChannel is selected; a return from description selects
					// previos_programm_id, and a return from search restores list_index and
					// list_top.
					if (PreviosScreen != 3 && PreviosScreen != 6 && CurrentChannel == comp.getChannelID()
							&& Dlist.getCount() > 0) {
						Dlist.getComponent(Dlist.getCount() - 1).setSelected(
								true);
						Dlist.setSelection(Dlist.getCount() - 1);
					}
				}

				if (previos_programm_id == comp.getID() && PreviosScreen!=6) {
					Dlist.getComponent(Dlist.getCount() - 1).setSelected(true);
					Dlist.setSelection(Dlist.getCount() - 1);
				} else if(PreviosScreen == 6){
					Dlist.setSelectionFromTop(list_index, list_top);
				}

			}

			if (previos_component_type == DComponent.HEAD_LINE && Dlist.getCount() > 0) {
				Dlist.remove(Dlist.getCount() - 1);
			}

			Dlist.setOnItemClickListener(ChannelItemClickListener);
			Dlist.setOnItemLongClickListener(ChannelLongClickListener);

			pHandler.sendEmptyMessageDelayed(0, 350);

		} else {
			Dlist.clear();

			presentClass = new PresentClass(this);

			// The first call loads items 0 to 8; PresentCommon continues from 8 to 14 and onwards.
			Dlist.setComponents(presentClass.getAllPresentItems(0, 8, programm_filter_id, null));
			Dlist.setOnItemClickListener(ChannelItemClickListener);
			Dlist.setOnItemLongClickListener(ChannelLongClickListener);

			pHandler.sendEmptyMessageDelayed(0, 350);

			presentLoader = new PresentCommon();

			presentLoader.execute(8, 14);

		}

		// Help counts as ended only when the three help flags read here are all false.
		boolean help_ended = (!TvConfig.getBool("132:help_index_3:Boolean:1")&&!TvConfig.getBool("134:help_index_5:Boolean:1")&&!TvConfig.getBool("136:help_index_7:Boolean:1"))?true:false;

		// No programmes, or an empty list without a filter, offers the full download; an empty
		// filtered list shows a no-match subscreen instead.
		if (!selectedChannel.isProgramPresent()||(programm_filter_id == 0 && Dlist.getCount()<1)) {

			canvas.setDownloadButtonLine(this,"Загрузить всю телепрограмму", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((DButton)v.getParent()).start_animate(TVControl.this,"Загрузка...");
					DownloadAllChannel();
				}
			},(DjazDownload.isAtive()));

		} else {

			if (programm_filter_id > 0&&Dlist.getCount()<1) {
				if(DNCSS==null)DNCSS = new DjazNoChannelsSubScreen(this,programm_filter_id,new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						programm_filter_id = 0;
						CallScreen(1, false);
					}
				},false);
				DNCSS.setText("Нет передач по фильтру");
				canvas.addComponentToCenter(DNCSS);
			} else {

				if(!TvConfig.getBool("144:theme_select:Boolean:0"))if(help_ended){
					ThemeSelector();
				}
				if (theme_select) {
					theme_select = false;
					setContentView(canvas);
				}

				// The count includes header rows, so fewer than two rows means no channel with a
				// programme.
				if(Dlist.getCount()<2){
					DjazAlertSplash.show(this, "Нет каналов", Gravity.BOTTOM);
				}else if (!help_ended) {
					final int[] par = {3, 5, 7};
					Dlist.post(new Runnable() {
						@Override
						public void run() {
							DChannelLine tmp;

							tmp = null;
							// The second row may not be a DChannelLine, and the cast failure
							// leaves tmp null so its help targets are skipped.
							try{
								tmp = (DChannelLine) Dlist.getChildAt(1);
							}catch(ClassCastException e){

							}
							if (tmp != null) {
								tmp.getComponent().setAnons(true);
							}
							View[] views = {
									Dlist.getChildAt(0) != null ? Dlist.getChildAt(0).findViewById(DjazID.CH) : null,
									tmp != null ? tmp.findViewById(DjazID.TIME) : null,
									tmp != null ? tmp.findViewById(DjazID.DESC) : null
							};

							new DjazHelp(TVControl.this, canvas, par, views, new DjazHelp.HelpEndListener() {
								@Override
								public void onEnd() {
									CallScreen(1);
								}
							});
						}
					});
				}

				if(rater==null){
					rater = new DjazAlertAppRater();
				}

				rater.app_launched(this,canvas);

				// PreviosScreen is set to 1 only on this branch, after a normal build.
				PreviosScreen = 1;
				orientation_changet = false;
			}
		}
	}

	/**
	 * A selection different from theme_pos applies the theme and rebuilds canvas and screen;
	 * theme_select makes InitCanvas skip setContentView so the rebuilt screen sets it. A selection
	 * equal to theme_pos is ignored. The button stores the theme and marks the choice as made.
	 */
	private void ThemeSelector(){
		canvas.setThemeSelectLine(this, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position != theme_pos) {
					theme_select = true;
					theme_pos = position;
					TvTheme.setTheme(TVControl.this, position);
					InitCanvas();
					init();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				theme_select = false;
				TvConfig.set("112:theme:Integer:0", TvTheme.getTheme());
				TvConfig.set("144:theme_select:Boolean:0",true);
				canvas.removeThemeSelectLine();
			}
		});
	}

	public void ToChannel(int ChID) {
		ToChannel(ChID, false);
	}

	/**
	 * Builds screen 5: a header pager for swiping between channels and a pager of day pages for
	 * one channel, with programmes grouped into broadcast days. With next true it keeps the day
	 * page and row of the previous channel.
	 */
	public void ToChannel(int CURRENT_CHANNEL_ID, boolean next) {

		if (pRunnable != null) {
			pHandler.removeCallbacks(pRunnable);
		}
		if (presentLoader != null && !presentLoader.isCancelled()) {
			presentLoader.cancel(true);
		}
		canvas.mainMenuLock();

		// Coming from search, the search list's position is saved before the pages are replaced.
		if (PreviosScreen == 6 && DListPages != null && DListPages.size() > 0) {
			previos_page_pos = (previos_page_pos < 0) ? 0 : previos_page_pos;
			View tmp = DListPages.get(previos_page_pos);
			if (tmp instanceof DjazList) {
				list_index = ((DjazList) tmp).getFirstVisiblePosition();
				View tv = ((DjazList) tmp).getChildAt(0);
				list_top = (tv == null) ? 0 : tv.getTop();
			}
		}

		// A negative ID falls back to the first user channel.
		if(CURRENT_CHANNEL_ID<0){
			CURRENT_CHANNEL_ID = selectedChannel.getUserChannelID(0);
		}

		CurrentChannel = CURRENT_CHANNEL_ID;

		footer.setSelect(DjazID.ALL_BUTTON);
		boolean dannie = false;
		boolean ustarelo = false;
		canvas.removeComponent(DjazID.PROGRESS);
		canvas.removeDownloadButtonLine();
		canvas.dellShadow();
		canvas.removeComponent(CurrentScreen);

		int position = selectedChannel.indexOfUserChannelID(CurrentChannel);

		/********************* HEADER ****************************************/
		DjazAlertChannelProperties.OnChangePropertiesListener changeListener;

		changeListener = new DjazAlertChannelProperties.OnChangePropertiesListener() {
			@Override
			public void onChange(int key_id) {

				switch(key_id){
					case -1:
						CallScreen(5,CurrentChannel,false);
						break;
					case -2:
						if(!TvTheme.material_theme)CallScreen(5,selectedChannel.getUserChannelID(0),false);
						break;
					case -3:
						if(TvTheme.material_theme)CallScreen(5,selectedChannel.getUserChannelID(0),false);
						break;
				}

			}
		};

		HeaderSliderAdapter HeaderPagerAdapter = new HeaderSliderAdapter(this,changeListener);
		HeaderPagerAdapter.setStr2Text((next) ? previos_date : DjazCalendar.getInstance().getCurrentDate());

		SliderViewPager HeaderViewPager = new SliderViewPager(this);
		HeaderViewPager.setId(DjazID.HEADER);

		HeaderViewPager.setAdapter(HeaderPagerAdapter);
		// Paging is allowed only with more than one channel.
		HeaderViewPager.setPagingEnabled((selectedChannel.size() > 1) ? true: false);
		// Header pages are offset by one, so channel index i is page i + 1.
		HeaderViewPager.setCurrentItem(position + 1);
		HeaderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageScrollStateChanged(int arg0) {
						if (arg0 == 0) {
							canvas.dellShadow();
						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						if (positionOffsetPixels > 0) {
							canvas.setShadow();
						}

					}

					@Override
					public void onPageSelected(int position) {
						// Page position p maps to channel index p - 1 with wrap-around: with 5
						// channels page 0 gives index 4 and page 6 gives index 0. The ID goes to
						// mHandler in arg1 after 400 ms, and mHandler then reopens the channel
						// with next true.
						if (selectedChannel.size() >= 1) {
							Message mess = new Message();
							int i = (position - 1);
							if (i > selectedChannel.size() - 1) {
								i = 0;
							} else if (i == -1) {
								i = selectedChannel.size() - 1;
							}
							mess.arg1 = selectedChannel.getUserChannelID(i);
							mHandler.sendMessageDelayed(mess, 400);
						}
					}
				});

		header = HeaderPagerAdapter.getHeader(position + 1);

		if (header != null) {
			header.addButton(11157, new View.OnClickListener() { @Override public void onClick(View v) { CallScreen(6); } }, false);
			header.addButton(11156, new View.OnClickListener() { @Override public void onClick(View v) {	canvas.openRightMenu();	} }, false);
			header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() { @Override public void onClick(View v) { onKeyUp(KeyEvent.KEYCODE_BACK, null); } });
			// Measuring with zero specs (unspecified) gives the header's natural height, used for
			// both the pager and the canvas slot.
			header.measure(0, 0);

			// The height is taken from the measured header.
			HeaderViewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, header.getMeasuredHeight()));
			canvas.setHeader(HeaderViewPager,new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, header.getMeasuredHeight()));

			/*********************** header end *******************************/

			if (programm_filter_id > 0) {

				canvas.setFilterLine(new DFilterHeaderLine(this,programm_filter_id, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							programm_filter_id = 0;
							CallScreen(5, CurrentChannel, true);
						}
					}));
			} else {
				canvas.removeFilterLine();
			}

			DjazList Dlist = new DjazList(this, ChannelItemClickListener,ChannelLongClickListener);
			Dlist.setUseProgrammFilter(programm_filter_id > 0);

			DListPages = new ArrayList<View>();
			HeadDates = new ArrayList<String>();
			SWWeekDays = new ArrayList<String>();

			boolean week_pos = true;
			DjazCalendar cal = DjazCalendar.getInstance();

			long progress_day = 999999999;

			String year_;
			// Start of the current week's first day: now minus weekPos days minus the seconds
			// elapsed today. For example weekPos 2 and 36000 s into the day give now - 172800 -
			// 36000.
			long time_start_week = cal.getCurrentSeconds()
					- (cal.getCurrentWeekPos() * ((24 * 60) * 60))
					- (cal.getCurrentHourSeconds());

			// Broadcast day start in seconds after midnight, such as 21600 for six hours.
			int start_day_time = TvConfig.getInt("104:start_day_hour:Integer:21600");

			long common_time=0;

			// Before today's day start, and while now is earlier than the week start plus the day
			// start, the query begins one day (86400 s) earlier so the night belongs to the
			// previous broadcast day.
			if(cal.getCurrentHourSeconds()<=start_day_time&&cal.getCurrentSeconds()<start_day_time+time_start_week){
				common_time=((24*60)*60);
			}

			int current_ch_timeshift = selectedChannel.getChannelShiftFromID(CURRENT_CHANNEL_ID);

			long start_time;
			long stop_time;
			long day;
			long CurrSeconds;
			String _title;
			String desc_;
			boolean anons;
			long fav_;
			int programm_id;
			int category_id;

			int displyed_week_pos = 0;

			SQLiteDatabase db = DataHelper.getInstance(this,null).getDatabase();


			// Query start in the channel's own time, since the time shift is removed before
			// comparing with the stored start.
			long TIME = (time_start_week - current_ch_timeshift) + start_day_time-common_time;

			int PARENT_CHANNEL_ID = selectedChannel.getParentChannelIDFromUserID(CURRENT_CHANNEL_ID);

			// Programmes are stored under the parent channel, so the user channel's parent ID is
			// queried.
			Cursor c = db.rawQuery("SELECT id, start, stop, title, desc, fav, category_id, date, content_rating, second_title FROM programme WHERE channel_id = "+PARENT_CHANNEL_ID+" AND start >= "+String.valueOf(TIME)+" ORDER BY start",null);

			int len = c.getCount();

			int id = c.getColumnIndex("id");
			int catid = c.getColumnIndex("category_id");
			int start = c.getColumnIndex("start");
			int stop = c.getColumnIndex("stop");
			int title = c.getColumnIndex("title");
			int desc = c.getColumnIndex("desc");
			int fav = c.getColumnIndex("fav");
			int year = c.getColumnIndex("date");

			int content_rating_ = c.getColumnIndex("content_rating");
			int second_title_ = c.getColumnIndex("second_title");

			for (int i = 0; i < len; i++) {

				c.moveToPosition(i);

				start_time = c.getInt(start) + current_ch_timeshift;

				int week_posss = cal.gettWeekPosOf(start_time-start_day_time-common_time);

				// empty pages for the days of the week before the first programme
				for (int i_ = week_posss; week_pos && i_ > 0; i_--) {
					// Only for the first row: a page with no programmes is added for each earlier
					// day of the week, so a first programme on week position 2 adds pages for two
					// days back and one day back.
					DListPages.add(new DjazNoProgrammsSubScreen(this,programm_filter_id,cal.SecondsToDate(start_time-(i_*86400), DjazCalendar.FORMAT2), CurrentChannel, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							programm_filter_id = 0;
							CallScreen(5, CurrentChannel,	true);
						}
					}));
					HeadDates.add(cal.SecondsToDate(start_time-(i_*86400)));
					SWWeekDays.add(cal.SecondsToSWWeekDays(start_time-(i_*86400)));
				}

				week_pos = false;

				stop_time = c.getInt(stop) + current_ch_timeshift;
				// The day is taken after moving back by the day start and one day, so a programme
				// before the day start stays with the previous day's page.
				day = cal.getTotalDayOf(start_time-start_day_time-(86400));
				CurrSeconds = cal.getCurrentSeconds();

				_title = c.getString(title);
				desc_ = c.getString(desc);
				anons = (desc_ != null);
				fav_ = c.getLong(fav);
				programm_id = c.getInt(id);
				category_id = c.getInt(catid);
				year_ = c.getString(year);
				DComponent comp = new DComponent();
				comp.setTitle(_title);
				comp.setAnons(anons);
				comp.setFav(fav_);
				comp.setStart(start_time);
				comp.setStop(stop_time);
				comp.setType(DComponent.CHANNEL_LINE);
				comp.setID(programm_id);
				comp.setCategory(category_id);
				comp.setChannelID(CURRENT_CHANNEL_ID);
				comp.setYear(year_);
				comp.setContentRating(c.getInt(content_rating_));
				comp.setSecondTitle(c.getString(second_title_));

				// Returning from description selects that programme; otherwise the programme
				// airing now is selected. Either way its week position becomes the page shown.
				if (PreviosScreen == 3) {
					if (previos_programm_id == programm_id) {
						comp.setSelected(true);
						displyed_week_pos = week_posss;
					}
				} else if ((CurrSeconds >= comp.getStart()) && (CurrSeconds < comp.getStop())) {
					comp.setSelected(true);
					displyed_week_pos = week_posss;
				}

				// A drop from a day number above 360 to day 1 resets progress_day to 0.
				if (day == 1 && progress_day > 360) {
					progress_day = 0;
				}

				// progress_day starts at 999999999, so the first row just starts a list; when the
				// day grows, or on the last row, the current list becomes a page dated 43200 s
				// after the day start.
				if ((day > progress_day) || c.isLast()) {

					if(c.isLast()){

						if (programm_filter_id == 0	|| programm_filter_id == comp.getCategory()) {
							Dlist.addComponent(comp);
						}
					}

					if (Dlist.getCount() > 0) {
						long date = (start_time-start_day_time-43200);
						HeadDates.add(cal.SecondsToDate(date));
						SWWeekDays.add(cal.SecondsToSWWeekDays(date));
						DListPages.add(Dlist);
					}

					// Without a filter, a last programme that already ended marks the whole
					// channel as outdated.
					if(stop_time<CurrSeconds&&programm_filter_id==0&&c.isLast()){
						ustarelo=true;
					}

					Dlist = new DjazList(this, ChannelItemClickListener,ChannelLongClickListener);
					Dlist.setUseProgrammFilter(programm_filter_id > 0);
				}

				if (programm_filter_id == 0 || programm_filter_id == comp.getCategory()) {
					Dlist.addComponent(comp);
				}

				progress_day = day;

				dannie = true;
			}
			c.close();


			if (DListPages.size() == 0) { dannie = false; }

			// A running download shows an indeterminate progress view instead of pages and stops
			// here.
			if(DjazDownload.isAtive()){
				message_no_data = -1;
				canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
				IndProgress = new DjazIndeteminateProgressBar(this,"Загрузка...");
				canvas.addComponentToCenter(IndProgress);
				return;
			}else if(selectedChannel.getLoadingFromID(CURRENT_CHANNEL_ID)){
				canvas.removeComponent(DjazID.PROGRESS);
			}else if(!dannie||ustarelo){

				canvas.removeSwitcher();

				if(DNCSS!=null)canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
				DNCSS =  new DjazNoChannelsSubScreen(this,programm_filter_id,new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						int id = v.getId();

						switch (id) {
							case DjazID.ONE_DOWNLOAD_BUTTON:
								if (programm_filter_id > 0) {
									programm_filter_id = 0;
									CallScreen(5, CurrentChannel, true);
									break;
								}
								message_no_data = CurrentChannel;
								DNCSS.start_animate(TVControl.this,id);
								((DButton)v.getParent()).start_animate(TVControl.this,"Загрузка...");
								DownloadOneChannel(CurrentChannel);
								break;
							case DjazID.ALL_DOWNLOAD_BUTTON:
								message_no_data = CurrentChannel;
								DNCSS.start_animate(TVControl.this,id);
								((DButton)v.getParent()).start_animate(TVControl.this,"Загрузка...");
								DownloadAllChannel();
								break;
						}
					}
				},(DjazDownload.isAtive()));


				// The message depends on whether the last download was started for this channel:
				// if so the "no fresh data" text is shown once and message_no_data is reset.
				if (programm_filter_id == 0 && message_no_data != CURRENT_CHANNEL_ID) {
					DNCSS.setText(ustarelo?"Программа на канал устарела":"Нет программы на канал");
				} else if (programm_filter_id == 0 && message_no_data == CURRENT_CHANNEL_ID) {
					DNCSS.setText("<font color='#ff6969'>К сожалению не получено свежих данных\nпопробуйте загрузить программу позднее</font>");
					message_no_data = -1;
				} else { DNCSS.setText("Нет передач по фильтру\nна канал"); }

				canvas.addComponentToCenter(DNCSS);
				return;
			}

			if (HeadDates.size() == 0) { return; }

			// With next true the previous channel's page index is kept, then clamped into range.
			if (next) {
				displyed_week_pos = previos_page_pos;
			}

			displyed_week_pos = displyed_week_pos >= HeadDates.size() ? HeadDates.size() - 1 : displyed_week_pos;
			displyed_week_pos = displyed_week_pos < 0 ? 0 : displyed_week_pos;

			canvas.removeComponent(DjazID.PROGRESS);
			canvas.removeComponent(DjazID.ONE_DOWNLOAD_VIEW);
			SliderViewPager viewPager;

			viewPager = new SliderViewPager(this);
			viewPager.setId(5);

			viewPager.setAdapter(new SliderAdapter(DListPages,SWWeekDays));
			viewPager.setCurrentItem(displyed_week_pos);
			final PageIndicator indicator = (PageIndicator) ((TvConfig.getInt(TvConfig.CHANEL_SW_TYPE)==0)?new PointPageIndicator(this):new WeekPageIndicator(this));

			indicator.setViewPager(viewPager);
			indicator.setCurrentItem(displyed_week_pos);

			previos_page_pos = displyed_week_pos;
			header.setStr2Text(previos_date = HeadDates.get(displyed_week_pos));
			// On a day swipe the first visible row of the old page is applied to the new page, so
			// scrolling stays aligned across days.
			indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageScrollStateChanged(int arg0) {

						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {}

						@Override
						public void onPageSelected(int position) {
							if (HeadDates.size() >= 1) {
								position = position >= HeadDates
										.size() ? HeadDates
										.size() - 1
										: position;
								position = position < 0 ? 0
										: position;
								header.setStr2Text(HeadDates
										.get(position));

								View tmp = DListPages.get(previos_page_pos);
								if (tmp instanceof DjazList) {
									page_vpos = ((DjazList) tmp).getFirstVisiblePosition();
								}
								tmp = DListPages.get(position);
								if (tmp instanceof DjazList) {
									((DjazList) tmp).setSelection(page_vpos);
								}
								previos_page_pos = position;
							}
						}
					});
			View tmp = DListPages.get(displyed_week_pos);

			if (tmp instanceof DjazList) {
				if (PreviosScreen == 6) {
					((DjazList) tmp).setSelectionFromTop(list_index,list_top);
				} else if(next){
					((DjazList) tmp).setSelection(page_vpos);
				}else{
					// When no saved position applies, the list scrolls to the selected programme.
					int len1 = ((DjazList) tmp).getCount();
					for (int i = 0; i < len1; i++) {
						if (((DjazList) tmp).getComponent(i).getSelected()) {
							((DjazList) tmp).setSelection(i);
						}
					}
				}
			}

			canvas.removeComponent(CurrentScreen);
			PreviosScreen = CurrentScreen;
			CurrentScreen = 5;


			canvas.setSwitcher((View)indicator);

			canvas.addComponent(viewPager);



			// The channel help appears only while all six help flags read here are still true and
			// the shown page holds programmes.
			if(tmp.getId()!=DjazID.NO_PROGRAMM_VIEW&&
				(TvConfig.getBool("129:help_index_0:Boolean:1"))&&(TvConfig.getBool("130:help_index_1:Boolean:1"))&&
				(TvConfig.getBool("131:help_index_2:Boolean:1"))&&
				(TvConfig.getBool("133:he lp_index_4:Boolean:1"))&&(TvConfig.getBool("134:help_index_5:Boolean:1"))&&
				(TvConfig.getBool("136:help_index_7:Boolean:1"))) {
				final DjazList dl = (DjazList) tmp;
				final int[] par = {0, 1, 2, 4, 5, 7};
				dl.post(new Runnable() {
					@Override
					public void run() {
						DChannelLine tmp1 = (DChannelLine) dl.getChildAt(1);
						if (tmp1 != null) {
							DComponent tmp2 = tmp1.getComponent();
							if (tmp2 != null) {
								tmp2.setAnons(true);
							}
							final View[] views = {
									header,
									tmp1,
									tmp1.findViewById(DjazID.TEXT),
									(indicator.getTabLayout()!=null)?indicator.getTabLayout().getChildAt(previos_page_pos):null,
									tmp1.findViewById(DjazID.TIME),
									tmp1.findViewById(DjazID.DESC)
							};

							new DjazHelp(TVControl.this, canvas, par, views, null);
						}
					}
				});
			}
			orientation_changet = false;
		}
	}

	public void ToDescription(int id) {
		ToDescription(id, false);
	}

	/**
	 * Builds screen 3, a pager over programmes taken from the screen that opened it. With mem
	 * false the list is built from that screen and stored in memcomp; with mem true memcomp is
	 * reused. An empty list leaves the screen unchanged.
	 */
	public void ToDescription(int id, boolean mem) {

		canvas.removeDownloadButtonLine();

		List<DComponent> comp = new ArrayList<DComponent>();
		int position = 0;
		DComponent ctmp;
		final TVControl This = this;

		// After rotation CurrentScreen is already 3, so PreviosScreen keeps its older value.
		if (!orientation_changet) {
			PreviosScreen = CurrentScreen;
		}

		start_day_hour = 0;

		canvas.mainMenuLock();
		header = new DHeader(this);
		if (!mem) {
			switch (CurrentScreen) {
			case 1:
			case 2:
			case 6:
				
				DComponent[] components;

				if(Dlist==null){
					components = null;
				}else{
					components = Dlist.getArray();
				}

				for (int i = 0; components != null	&& i < components.length; i++) {
					ctmp = components[i];
					if (ctmp.getType() == DComponent.CHANNEL_LINE || ctmp.getType() == DComponent.SEARCH_LINE) {
						comp.add(ctmp);
					}
				}
				break;
			// Day pages are flattened into one list, and start_day_hour shifts the header dates so
			// the dates match the pages.
			case 5:
				start_day_hour = TvConfig.getInt("104:start_day_hour:Integer:21600");

				View vtmp;

				for (int i = 0; i < DListPages.size(); i++) {
					vtmp = DListPages.get(i);

					if (vtmp.getId() != DjazID.NO_PROGRAMM_VIEW) {

						DjazListAdapter atmp = (DjazListAdapter) ((DjazList) vtmp)
								.getAdapter();

						for (int ii = 0; ii < atmp.getCount(); ii++) {
							comp.add(atmp.getComponent(ii));
						}
					}
				}
				break;
			case 7:
				// Programmes of epgID overlapping the grid's window are queried: start inside it,
				// stop inside it, or spanning it.
				int current_ch_timeshift = selectedChannel.getChannelShiftFromID(epgID);
				SQLiteDatabase db = DataHelper.getInstance(this,null).getDatabase();
				int startb =(int)(System.currentTimeMillis()/1000-DjazEPGScreen.DAYS_BACK_SECONDS);
				int stopb =(int)(System.currentTimeMillis()/1000+DjazEPGScreen.DAYS_FORWARD_SECONDS);
				Cursor c = db.rawQuery("SELECT id, title, start, stop, desc, fav, category_id, date, content_rating, second_title FROM programme WHERE channel_id = "+String.valueOf(epgID)+" AND ((start >= "+startb+" AND start <= "+stopb+" )"+" OR (stop >= "+startb+" AND stop <= "+stopb+" )"+" OR (start <= "+startb+" AND stop >= "+stopb+" )) ORDER BY stop",null);
				int len = c.getCount();
				int id_ = c.getColumnIndex("id");
				int title_ = c.getColumnIndex("title");
				int start_ = c.getColumnIndex("start");
				int stop_= c.getColumnIndex("stop");
				int desc_ = c.getColumnIndex("desc");
				int fav_ = c.getColumnIndex("fav");
				int category_id_ = c.getColumnIndex("category_id");
				int date_ = c.getColumnIndex("date");

				int content_rating = c.getColumnIndex("content_rating");
				int second_title = c.getColumnIndex("second_title");

				for(int i=0;i<len;i++){
					c.moveToPosition(i);
					int category_id = c.getInt(category_id_);
					long start_time = c.getInt(start_) + current_ch_timeshift;
					long stop_time = c.getInt(stop_) + current_ch_timeshift;
					int cid = c.getInt(id_);
					String _title = c.getString(title_);
					boolean anons = (c.getString(desc_) != null);
					long fav = c.getLong(fav_);
					String year = c.getString(date_);
					ctmp = new DComponent();
					ctmp.setTitle(_title);
					ctmp.setAnons(anons);
					ctmp.setFav(fav);
					ctmp.setType(DComponent.CHANNEL_LINE);
					ctmp.setID(cid);
					ctmp.setChannelID(epgID);
					ctmp.setCategory(category_id);
					ctmp.setStart(start_time);
					ctmp.setStop(stop_time);
					ctmp.setYear(year);
					ctmp.setContentRating(c.getInt(content_rating));
					ctmp.setSecondTitle(c.getString(second_title));
					comp.add(ctmp);
				}
				c.close();
				break;
			}

			memcomp = comp;
		} else {
			comp = memcomp;
		}

		if (comp.size() >= 1) {

			DjazAlertChannelProperties.OnChangePropertiesListener changeListener = new DjazAlertChannelProperties.OnChangePropertiesListener() {
				@Override
				public void onChange(int key_id) {
					switch(key_id){
					case -1:
						 CallScreen(3, previos_programm_id,true);
						break;
					case -2:
						if(!TvTheme.material_theme){
							switch (PreviosScreen) {
							case 1:
								CallScreen(1, true);
								break;
							case 2:
								CallScreen(2);
								break;
							case 5:
								CallScreen(5, selectedChannel.getUserChannelID(0), false);
								break;
							case 7:
								CallScreen(7, true);
								break;
							}
						}
						break;
					case -3:

						if(TvTheme.material_theme){
							switch (PreviosScreen) {
							case 1:
								CallScreen(1, true);
								break;
							case 2:
								CallScreen(2);
								break;
							case 5:
								CallScreen(5, selectedChannel.getUserChannelID(0), false);
								break;
							case 7:
								CallScreen(7, true);
								break;
							}
						}
						break;
					}
				}
			};

			header.SetOnChangePropertiesListener(changeListener);

			header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onKeyUp(KeyEvent.KEYCODE_BACK, null);
				}
			});
			canvas.setHeader(header, header.getParams());

			canvas.removeFilterLine();
			canvas.removeSwitcher();

			// The last programme with a matching ID gives the starting page, else the first page.
			for (int i = 0; i < comp.size(); i++) {
				if (comp.get(i).getID() == id) {
					position = i;
				}
			}

			// The star tap stores its view in ch_line and builds a temporary component with fav 0
			// when the star is selected and 1 otherwise; setFav later acts on ch_line's own
			// component.
			final View.OnClickListener pager_listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try{
						ch_line = (DItem)v;
						if (ch_line.getId() == DjazID.DESCRIPTION_STAR) {
							DComponent comp = new DComponent();
							comp.setFav(ch_line.isSelected()?0:1);
							toFavAddAlert(comp);
						}
					}catch(ClassCastException e){

					}
				}
			};

			canvas.removeComponent(CurrentScreen);
			CurrentScreen = 3;

			pagerAdapter = new DescriptionSliderAdapter(This, comp,pager_listener);

			SliderViewPager viewPager = new SliderViewPager(This);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setCurrentItem(position);

			TabPageIndicator indicator = new TabPageIndicator(This);

			indicator.setViewPager(viewPager);

			indicator.setOnPageChangeListener(PagerChangeListener);
			indicator.setCurrentItem(position);

			LinearLayout cont = new LinearLayout(This);
			cont.setId( 3 );
			cont.setOrientation(LinearLayout.VERTICAL);

			cont.addView(indicator);
			cont.addView(viewPager);

			// Called directly so the header shows the initial page's channel and date and
			// previos_programm_id is set even when no page change is reported.
			PagerChangeListener.onPageSelected(position);

			canvas.addComponent(cont);

			DComponent current_component = pagerAdapter.getComponent(position);

			boolean starting = false,ending=false;
			long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();
			if (CurrSeconds >= current_component.getStart()) { starting = true; }
			if (CurrSeconds >= current_component.getStop()) { ending = true; }

			// The star help is shown only for programmes that have not started yet.
			if(!starting&&!ending){

				final int[] par = {6};
				cont.post(new Runnable() {
					@Override
					public void run() {
						View v = pagerAdapter.getCurrentItem();
						View[] views = {v==null?null:v.findViewById(DjazID.DESCRIPTION_STAR)};
						new DjazHelp(This, canvas, par, views,null);
					}
				});
			}

			orientation_changet = false;
		}
	}

	/**
	 * From Android 6 on, calendar writes need a runtime permission; when it is missing the
	 * component waits in reminder_component and the answer continues in
	 * onRequestPermissionsResult.
	 */
	private void toFavAddAlert(DComponent component) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Check Permissions Now
			if (ContextCompat.checkSelfPermission(TVControl.this, Manifest.permission.WRITE_CALENDAR)	!= PackageManager.PERMISSION_GRANTED) {
				DjazPimManadger.getInstance(this).Reset();
				reminder_component = component;
				ActivityCompat.requestPermissions(TVControl.this, new String[] { Manifest.permission.WRITE_CALENDAR }, REQUEST_WRITE_CALENDAR_PERMISSIONS);
			} else {
				toFavAddAlertStep2(component);
			}
		} else {
			toFavAddAlertStep2(component);
		}
	}

	/**
	 * The storage answer repeats the header's channel logo click, and the calendar answer
	 * continues adding or removing the favourite.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			/* SD */
			case REQUEST_WRITE_EXTERNAL_STORAGE_PERMISSIONS:

				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					header.onChannelLogoClick();
				} else {
					DjazAlertSplash.show(TVControl.this,"Доступ к SD карте запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
				}
				break;

			case REQUEST_WRITE_CALENDAR_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					toFavAddAlertStep2(reminder_component);
				} else {
					DjazAlertSplash.show(TVControl.this,"Доступ к календарю запрещен! Включите разрешение в свойствах приложения", Gravity.BOTTOM, 1);
				}
				break;
		}
	}

	/**
	 * With the reminder question enabled it asks for a calendar and a reminder time first; fewer
	 * than two calendar names set the calendar index to 0, so setFavProgramme stores fav 1 without
	 * a reminder. Only button ID 105955 applies the change and turns the question off. Without the
	 * question the favourite toggles at once: fav above 0 removes it, otherwise it is added.
	 */
	private void toFavAddAlertStep2(DComponent component) {
		if (TvConfig.getBool("150:reminder_q_alert:Boolean:1")) {

			final DComponent fav_component = component;

			String pcalendars_items_name[] = new String[]{"Нет календарей"};

			DjazPCalendars tmp = DjazPimManadger.getInstance(this).getPCalendars();

			if(tmp!=null&&tmp.getCalName().length>1){
				pcalendars_items_name = tmp.getCalName();
			}else{
				TvConfig.set("106:pcalendars_index:Integer:1", 0);
			}

			DjazAlertDialogSpinnerSeekBar alerts = new DjazAlertDialogSpinnerSeekBar(this,"Настройка напоминаний");
			alerts.setNoSetting();
			alerts.setid1(TvConfig.getID("106:pcalendars_index:Integer:1"));
			alerts.setid2(TvConfig.getID("110:reminder_time:Integer:180"));
			alerts.setValueTitles1(pcalendars_items_name);
			alerts.setValueTitles2(SettingsList.reminder_time_items_name1);
			alerts.setItemsData1(null);
			alerts.setItemsData2(SettingsList.reminder_time_items_data);
			alerts.setSaveName1("106:pcalendars_index:Integer:1");
			alerts.setSaveName2("110:reminder_time:Integer:180");
			alerts.setSeekName1("Календарь для напоминаний");
			alerts.setSeekName2("Напоминать за");
			alerts.setAlertButtonClickListener(new OnAlertButtonClickListener() {
				@Override
				public void ButtonClick(int ButtonID, int AlertID) {
					switch (ButtonID) {
					case 105955:
						DjazPimManadger.getInstance(getBaseContext()).Reset();
						TvConfig.set("150:reminder_q_alert:Boolean:1", false);
						setFav(fav_component, (fav_component.getFav() > 0) ? false : true);
						break;
					default:
						break;
					}
				}
			});
			alerts.show();
		} else {
			setFav(component, (component.getFav() > 0) ? false : true);
		}
	}

	public void InitListeners() {

		// Programme and search rows open the description; head lines open the channel's day pages.
		// A running present loader is cancelled first so it stops adding to the list.
		ChannelItemClickListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v,int position, long v_id) {
				if (presentLoader != null
						&& presentLoader.getStatus() != AsyncTask.Status.FINISHED) {
					presentLoader.cancel(true);
				}

				DComponent comp = ((DjazList) parent).getComponent(position);

				int id = comp.getID();
				int channel_id = comp.getChannelID();

				if (comp.getType() == DComponent.CHANNEL_LINE || comp.getType() == DComponent.SEARCH_LINE) {
					CallScreen(3, id, false);
				} else if (comp.getType() == DComponent.HEAD_LINE) {
					CallScreen(5, channel_id, false);
				}
			}
		};

		ChannelLongClickListener = new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v,int position, long v_id) {
				boolean flag = false;
				// The tapped row is kept in ch_line so setFav updates it; only programme and
				// search rows act.
				ch_line = (DItem) v;

				if (ch_line.getType() == DComponent.CHANNEL_LINE||ch_line.getType() == DComponent.SEARCH_LINE) {

					DComponent component = ch_line.getComponent();

					flag = longClick(component);
				}

				return flag;
			}
		};

		// A right menu item sets the category filter to its ID and rebuilds the current screen;
		// search reruns only when a search was submitted.
		RightMenuListener = new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long v_id) {
						DComponent comp = ((DjazList) parent).getComponent(position);

						programm_filter_id = comp.getID();

						if (CurrentScreen == 5) {
							CallScreen(5, CurrentChannel, true);
						} else if (CurrentScreen == 6) {
							if (!start_search) {
								backFromSearchScreen();
							} else {
								CallScreen(6);
							}
						} else {
							CallScreen(CurrentScreen, true);
						}
					}
				};

		MenuListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long v_id) {
				int id;


				final DComponent comp = ((DjazList) parent).getComponent(position);
				id = comp.getID();
				switch (id) {

					// Screens left for another activity first save loading flags with
					// Gener_downloaded_mem, since the static array carries them to the next
					// onCreate.
					case DjazID.MENU_LINE_CHANNEL:
						Gener_downloaded_mem();
						startActivity(new Intent(TVControl.this, ChannelDropList.class));
						finish();
						break;
					case DjazID.MENU_LINE_CH_LIST:

						// Switching to another list clears the screen and the present snapshot, so
						// init builds the start screen anew on the reused canvas.
						if(selectedChannelList.getCurrentChannelList()!=comp.getChannelID()){
							DjazCommon.setChannelList(TVControl.this,comp.getChannelID());
							CurrentScreen = -1;
							backup_present_component=null;
							channel_list_changet=true;
							TVControl.this.InitCanvas();
							init();
						}
						break;
					case 10:
						new DjazAlertPay(TVControl.this, billing);
						break;
					case DjazID.MENU_SETTING_LINE:
						Gener_downloaded_mem();
						startActivity(new Intent(TVControl.this, DropList.class));
						finish();
						break;
					case DjazID.MENU_LINE_DOWNLOAD:

						if (DjazDownload.isAtive()) {
							DjazAlertSplash.show(TVControl.this, "Загрузка уже запущена...", Gravity.BOTTOM);
							break;
						}

						final AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(TVControl.this, null);

						boolean upg_ch_list = TvConfig.getBool("153:upg_channel:Boolean:0");

						alert.setMessage("Загрузить данные с сервера?");

						// The full reload flag starts false for each dialog and follows the
						// checkbox.
						DjazID.AllDataDowdnload=false;

						LinearLayout gcont = new LinearLayout(TVControl.this);
						gcont.setOrientation(LinearLayout.VERTICAL);

						int padding_small  = (int)(16*getResources().getDisplayMetrics().density);

						gcont.setPadding(padding_small/2, 0, padding_small/2, padding_small/2);

						if(upg_ch_list){
							gcont.addView(new DDownloadAlertLine(TVControl.this, "Есть обновление списка каналов",padding_small));
						}
						if(TvConfig.getBool("154:upg_programs:Boolean:0")){
							gcont.addView(new DDownloadAlertLine(TVControl.this, "Есть обновление телепрограммы",padding_small));
						}
						CheckBox check = new CheckBox(TVControl.this);
						if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
							check.setTextColor(TvTheme.TEXT_COLOR);
						}
						check.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						check.setText("Очистить телепрограмму перед загрузкой");
						check.setChecked(DjazID.AllDataDowdnload);
						check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean _isChecked) {
									DjazID.AllDataDowdnload = _isChecked;
							}
						});
						gcont.addView(check);

						final boolean final_upg_ch_list = upg_ch_list;

						alert.setView(gcont);

						alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
							@Override
							public boolean onKey(DialogInterface dialog, int keyCode,
												 KeyEvent event) {
								boolean result = false;
								if (event.getAction() == KeyEvent.ACTION_UP
										&& keyCode == KeyEvent.KEYCODE_BACK) {
									dialog.dismiss();
									result = true;
								}
								return result;
							}
						});

						DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								switch (which) {
									// A pending channel list update is fetched instead of
									// programmes; on the channel screen the screen is rebuilt so
									// the progress view appears.
									case DialogInterface.BUTTON_POSITIVE:
										canvas.AnimateDownloadButtonLine(TVControl.this);
										if (final_upg_ch_list) {
											DownloadChannelList();
										} else {
											DownloadAllChannel();
										}
										if(CurrentScreen==5){
											CallScreen(5,CurrentChannel,false);
										}
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										canvas.removeComponent(DjazID.PROGRESS);
										break;
								}
							}
						};
						alert.setPositiveButton("Да", ButtonListener);
						alert.setNegativeButton("Нет", ButtonListener);

						AlertDialog dialog = alert.create();
						dialog.show();

						DjazCommon.changeFontSize(TVControl.this, dialog);
						break;
					case DjazID.MENU_ADD_LINE:
						DjazAlertChListProperties properties = new DjazAlertChListProperties(TVControl.this);

						properties.setComponent(comp);
						properties.SetOnChangePropertiesListener(new DjazAlertChListProperties.OnChangePropertiesListener() {
							@Override
							public void onChange(int action,int list_id) {
								switch(action){
									case DjazAlertChListProperties.MODIFI:

										DjazCommon.setChannelList(TVControl.this,comp.getChannelID());
										Gener_downloaded_mem();

										Intent intent = new Intent(TVControl.this, DropList.class);
										intent.putExtra("new_list", true);
										intent.putExtra("list_id",list_id);
										startActivity(intent);
										finish();
										break;
								}

							}
						});
						properties.show();
						break;
					case DjazID.MENU_LINE_SETTING:
						Gener_downloaded_mem();
						Intent settings = new Intent(TVControl.this, SettingsList.class);
						startActivity(settings);
						finish();
						break;
					case DjazID.MENU_LINE_ABOUT:
						Gener_downloaded_mem();
						startActivity(new Intent(TVControl.this, About.class));
						finish();
						break;
					case DjazID.MENU_LINE_EXIT:
						exit();
						break;
				}
			}
		};
		// Footer tabs clear the search state first, so a running Searcher drops its result.
		FooterListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				clearSearchtemp();

				if (header != null) header.setSelected(false);

				int id = v.getId();
				switch (id) {
				case DjazID.ALL_BUTTON:
					CallScreen(0);

					break;
				case DjazID.NOW_IN_TV_BUTTON:
					int view_type = TvConfig.getInt("161:view_present_type:Integer:0");
					if(view_type==0){
						CallScreen(1,false);
					}else{
						CallScreen(7,false);
					}
					break;
				case DjazID.FAVORITE_BUTTON:
					CallScreen(2);
					break;

				default:
					break;
				}
			}
		};

		PagerChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) { }
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { }
			// The header shows the programme's channel and date; the date is shifted back by
			// start_day_hour, so with 21600 a programme at 02:00 shows the previous day's date.
			@Override
			public void onPageSelected(int position) {
				DComponent tmp = pagerAdapter.getComponent(position);
				int id = tmp.getChannelID();
				SelectedChannel.getInstance(TVControl.this).getChannelLogoFromID(id);
				String chname = selectedChannel.getChannelNameFromID(tmp.getChannelID());
				String date = DjazCalendar.getInstance().SecondsToDate(tmp.getStart()-start_day_hour);

				header.setID(id);
				header.setStr1Text(chname);
				header.setStr2Text(date);
				header.invalidate();

				previos_programm_id = tmp.getID();
			}
		};

		// Decodes CallScreen messages: arg1 is the screen, arg2 1 means back or next, and what
		// carries the channel or programme ID.
		CallHandler = new Handler() {
			public void handleMessage(Message msg) {

				boolean flag = (msg.arg2==1)?true:false;

				if (msg.arg1 == 1) {
					ToPresentChannels(flag);
				} else if (msg.arg1 == 7) {
					ToEPGScreen(flag);
				} else if (msg.arg1 == 0) {
					ToChannelList();
				} else if (msg.arg1 == 2) {
					ToFavChannels();
				} else if (msg.arg1 == 5) {
					ToChannel(msg.what,flag);
				} else if (msg.arg1 == 3) {
					ToDescription(msg.what,flag);
				} else if (msg.arg1 == 6) {
					ToSearch();
				}
			}
		};

		// "Инициализация" обработчика сообщения
		mHandler = new Handler() {
			// Handles download results. arg1 above 0, or a single-channel download, reopens that
			// channel on the same day page; what 100 with upg_programs set continues with
			// programmes; anything else shows errors and rebuilds the current screen.
			public void handleMessage(Message msg) {

				if(header!=null){
					header.insertReminder();
				}

				if (msg.arg1 > 0 || one_channel_download) {
					int channel_id = (one_channel_download) ? CurrentChannel : msg.arg1;
					one_channel_download = false;
					getCurPos();
					ToChannel(channel_id, true);
				} else if (msg.what == 100&&TvConfig.getBool("154:upg_programs:Boolean:0")) {

					DownloadAllChannel();
				} else  {

					// Channel state is reset only when no download is still running.
					if (!DjazDownload.isAtive()) {
						selectedChannel.reset();
					}

					// -400 also clears every loading flag; -410 and -411 only show a message.
					if(msg.what==-400){
						selectedChannel.removeLoadingAll();
						DjazAlertSplash.show(TVControl.this, "Ошибка сети", Gravity.BOTTOM);
					}else if(msg.what==-410){
						DjazAlertSplash.show(TVControl.this, "Нет обновленных данных", Gravity.BOTTOM);
					}else	if(msg.what==-411){

						DjazAlertSplash.show(TVControl.this, "Ошибка парсера", Gravity.BOTTOM);
					}

					if (CurrentScreen == 0) {
						ToChannelList();
					} else if (CurrentScreen == 5) {
						ToChannel(CurrentChannel);
					} else if (CurrentScreen == 1) {
						ToPresentChannels(false);
					} else if (CurrentScreen == 7) {
						// The EPG cache is dropped so the grid reloads the new data.
						DjazEPGScreen.ComponentMemoryCache = null;
						ToEPGScreen(false);
					} else if (CurrentScreen == 2) {
						ToFavChannels();
					} else if (CurrentScreen == 6) {
						ToSearch();
					}

				}

			}
		};
	}

	/**
	 * Offers the favourite dialog for programmes not yet started, or for any row on the favourites
	 * screen; otherwise it says the programme is airing or over. It always returns true, which
	 * consumes the long press so no click follows.
	 */
	private boolean longClick(DComponent component) {
		boolean starting = false;
		boolean ending = false;
		long CurrSeconds = DjazCalendar.getInstance().getCurrentSeconds();
		if (CurrSeconds >= component.getStart()) { starting = true; }
		if (CurrSeconds >= component.getStop()) { ending = true; }

		if (CurrentScreen==2||!starting&&!ending) {
			toFavAddAlert(component);
		}else{
			if (starting && !ending) {
				DjazAlertSplash.show(this,"Передача уже идет", Gravity.TOP);
			} else {
				DjazAlertSplash.show(this,"Передача уже прошла", Gravity.TOP);
			}
		}
		return true;
	}

	public void CallScreen(int scr) {
		CallScreen(scr, false);
	}

	public void CallScreen(int scr, boolean flag) {
		CallScreen(scr, 0, flag);
	}

	/**
	 * Stops the EPG loop, then posts the change 5 ms later, so the switch happens after the
	 * current callback, such as a list click, has returned.
	 */
	public void CallScreen(int scr, int ch, boolean flag) {

		if (epg != null) {
			epg.stopLoop();
		}

		Message msg = new Message();
		msg.arg1 = scr;
		msg.arg2 = (flag) ? 1 : 0;
		msg.what = ch;
		CallHandler.sendMessageDelayed(msg, 5);
	}


	@Override
	protected void onResume() {
		if(canvas!=null){
			canvas.resume();
		}
		
		super.onResume();
		
		DjazID.activityVisible = true;
		
		if(Dlist!=null){
			DjazListAdapter ad = (DjazListAdapter)Dlist.getAdapter();
			if(ad!=null){
				ad.notifyDataSetChanged();
			}
		}

		// A download started by an earlier instance reports to this instance's mHandler and
		// progress bar from now on.
		if(DjazDownload.getInstance()!=null){
			DjazDownload.getInstance().setHandler(mHandler);
			DjazDownload.getInstance().setProgressBar(canvas.getProgressBar());
		}
	}

	@Override
	protected void onPause() {
		if(canvas!=null){
			canvas.pause();
		}
		super.onPause();
		
		// Turns off the transition animation for leaving this activity.
		overridePendingTransition(0, 0);
		
		DjazID.activityVisible = false;
		
	}

	@Override
	public void onDestroy() {
		if (epg!=null) {
			epg.stopLoop();
		}
		if(canvas!=null){
			canvas.removeAllViews();
			canvas.Recucle();
			if(header!=null)header.Recucle();
		}

		// Only a real exit releases shared state; a destroy caused by rotation keeps the database,
		// singletons and static lists for the next instance.
		if(close_db_flag){
			if(DjazDownload.isAtive()){
				DjazDownload.Cancell();
			}
			DjazDownload.Recucle();
			if(Dlist!=null){
				Dlist.setOnItemClickListener(null);
				Dlist.setOnItemClickListener(null);
				Dlist.Recucle();
			}

			Dlist = null;

			DataHelper.getInstance(this,null).close();

			if(billing!=null){
				billing.Recucle();
			}
			billing = null;

			Thread.setDefaultUncaughtExceptionHandler(null);
			SelectedChannel.Recucle();
			DjazPimManadger.Recucle();
			DjazAlertSplash.Recucle();

			TvConfig.Recucle();

			TVCloud.Recucle();

			if(presentClass!=null){
				presentClass.setEndListener(null);
			}
			presentClass = null;

			if(CallHandler!=null){
				CallHandler.removeCallbacksAndMessages(null);
			}
			CallHandler = null;

			rater = null;

			mainContext = null;
		}
		super.onDestroy();
	}

	/**
	 * Fixes the current orientation so the activity is not recreated while a task runs. The
	 * rotation alone does not tell portrait from landscape, so the display's shape decides:
	 * ROTATION_90 on a wide display gives landscape, on a tall display reverse portrait.
	 */
	private void lockOrientation(){
		Display display = getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		int height;
		int width;

		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2){
			height = display.getHeight();
			width = display.getWidth();
		}else{
			Point size = new Point();
			display.getSize(size);
			height = size.y;
			width = size.x;
		}


		switch (rotation) {
			case Surface.ROTATION_90:
				if (width > height)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}
				break;
			case Surface.ROTATION_180:
				if (height > width)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;
			case Surface.ROTATION_270:
				if (width > height)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				break;
			case Surface.ROTATION_0:
			default:
				if (height > width)
				{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}else{
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;
		}
	}

	/**
	 * Releases the lock and lets the user's rotation setting apply again.
	 */
	private void uNlockOrientation(){
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
	}

	private class Searcher extends AsyncTask<String, Void, List<DComponent>> {

		public Searcher(Context context) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockOrientation();
		}

		@Override
		protected List<DComponent> doInBackground(String ... params) {
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			// Fetches every row after the first 33 (limit -1) on the worker thread.
			return getAllSearchItems(START_LIMIT/6, -1, params[0]);
		}

		@Override
		protected void onPostExecute(List<DComponent> result) {
			super.onPostExecute(result);
			// A tab switch clears start_search; Dlist is then another screen's list.
			if (!start_search) {
				uNlockOrientation();
				return;
			}
			// The count includes date headers, so 10 programmes over two days report 12.
			TVControl.Dlist.addAll(result);
			backup_search_component = TVControl.Dlist.getArray();

			header.setSearchProgress(false);

			int len = TVControl.Dlist.getCount();

			if(len<1){
				DjazAlertSplash.show(TVControl.this, "Ничего не найдено", Gravity.TOP,1);
			}else{
				DjazAlertSplash.show(TVControl.this, "Найдено " + (len)+ " совпадений", Gravity.TOP,1);
			}

			uNlockOrientation();
		}
	}

	private class Service extends AsyncTask<String, Void, String> {
		Handler errHandler;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created on the UI thread in onPreExecute so removeOldFav can report a full database
			// from the worker thread.
			errHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					DjazAlertSplash.show(TVControl.this, "База данных или диск переполнены!", Gravity.CENTER, 1);
				}
			};
			lockOrientation();
		}

		@Override
		protected String doInBackground(String... params) {
			// Housekeeping stops early if exit() has already started closing the database.
			if (!close_db_flag) {
				ClearImdbCache();
			}
			if (!close_db_flag) { DjazPimManadger.getInstance(TVControl.this).removeOldFav(errHandler); }
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			int auto_sync_update = TvConfig.getInt("156:auto_sync_internet:Integer:1");

			// A cloud sync is scheduled 10 s later when there are changes for a selected account
			// and none is pending; auto sync value 1 always allows it, value 2 only when
			// hasInternetConnection returns above 1.
			if (!close_db_flag
				&& (DjazID.save_channel_flag || DjazID.save_setting_flag)
				&& TvConfig.getBool("121:account_selected:Boolean:0")
				&& !paused_save
				&& ((auto_sync_update == 1) || (auto_sync_update == 2 && DjazCommon.hasInternetConnection(TVControl.this) > 1))) {
				// The handler and runnable are reused, and an earlier post is removed so the sync
				// is never queued twice.
				if (pause_handler == null) {
					pause_handler = new Handler();
				} else {
					if (pausedRunnable != null) {
						pause_handler.removeCallbacks(pausedRunnable);
					}
				}
				if (pausedRunnable == null) {
					pausedRunnable = new Runnable() {
						@Override
						public void run() {
							TVCloud.setContext(TVControl.this);
							if (!close_db_flag) {
								TVCloud.sync();
							}
							paused_save = false;
						}
					};
				}
				if (!close_db_flag) {
					pause_handler.postDelayed(pausedRunnable, 10000);
				}
				// paused_save stays true until the runnable runs, blocking new schedules and
				// letting exit() run the sync at once.
				paused_save = true;
			}

			if (DjazID.PRO > 0) {
				billing = new Billing(TVControl.this, null);
			}

			uNlockOrientation();
		}
	}

	private class PresentCommon extends
			AsyncTask<Integer, LinkedList<DComponent>, Void> {

		/**
		 * Cleared by PresentClass's end listener to stop the loop; volatile because it is set from
		 * the listener and read in the loop.
		 */
		private volatile boolean process;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			lockOrientation();
		}

		@Override
		protected Void doInBackground(Integer... params) {

			// Portions advance so each first argument is the previous second argument and the span
			// grows by 2: (8, 14), (14, 22), (22, 32), (32, 44).
			int fRes = params[0];
			int mRes = params[1];

			process = true;

			PresentClass.EndListener listener = new PresentClass.EndListener() {
				@Override
				public void onEnd() {
					process = false;
				}
			};

			presentClass.setEndListener(listener);

			LinkedList<DComponent> arrayList;
			int offset = 0;

			synchronized (this) {
				// loads the list in growing portions until the end is reported
				while (!isCancelled() && process) {

					arrayList = presentClass.getAllPresentItems(fRes, mRes, programm_filter_id, this);

					publishProgress(arrayList);

					fRes = mRes;
					mRes = mRes + offset + 8;
					offset = offset + 2;

				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(LinkedList<DComponent>... values) {
			// A portion published before a cancel arrives after it; the list is a new screen's then.
			if (values[0] != null && !isCancelled()) {
				Dlist.addAll(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// The finished list becomes the snapshot that ToPresentChannels(true) rebuilds from.
			backup_present_component = Dlist.getArray();
			uNlockOrientation();
		}

		@Override
		protected void onCancelled() {
			// Leaving the screen cancels the task, and onPostExecute does not run.
			uNlockOrientation();
		}
	}
}
