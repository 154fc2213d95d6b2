/*
 * Lets the user choose which channels go into the current user's channel table, starting with an
 * optional first-run download of the full channel list. onCreate picks a screen from the static
 * currentScreen and the DjazID flags: loading, welcome, waiting for cloud sync, or the main
 * checkbox list. Download results come back on mHandler, which either finishes first-run setup
 * through DisablePauseDialog or rebuilds the list through CallHandler and ToChannelList. Taps and
 * select-all record pending changes in adededChannel and deletedChannel, and SaveToBase applies
 * them to the table before End moves to the next activity. The static fields survive recreation,
 * and the pending lists and dialog flags are carried through the saved instance state.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DefoultContent;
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
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazListAdapter;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.subscreens.DjazWelcomeScreen;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeaderButton;
import ru.melterix.tv.dcomponent.DHeaderSelect;
import ru.melterix.tv.dcomponent.DHeaderSelect.SearchListener;
import ru.melterix.tv.dcomponent.DHeaderSelect.SpinnerListener;
import ru.melterix.tv.dcomponent.DSelectChannelLine;
import ru.melterix.tv.sync.TVCloud;

public class ChannelSelectList extends Activity {

	private Handler mHandler;
	private AlertDialog windialog;
	private DjazAlertAnimated alert;
	/**
	 * Set when a download starts and cleared on a -400 network error or when ToChannelList
	 * finishes without prompting. While it is set, an empty filtered list does not offer to
	 * download the channel list.
	 */
	private static boolean loading = false;
	
	private final static int MAIN_SCREEN = 1;
	private final static int WELCOME_SCREEN = 2;
	private final static int DISABLE_PAUSE_SCREEN = 4;
	private final static int LOADING_SCREEN = 5;
	/**
	 * Static, so a recreated instance re-enters the same screen through the dispatch at the end of
	 * onCreate.
	 */
	private static int currentScreen = MAIN_SCREEN;
	/**
	 * True once the user has toggled any channel since the last save. onKeyUp asks before
	 * discarding only when this is set.
	 */
	private static boolean changet = false;
	/**
	 * Set only when onCreate consumed DjazID.defoult_content. Back then goes straight to TVControl
	 * through select_finish and nothing is saved.
	 */
	private static boolean defoult_back;
	/**
	 * Current state of the select-all toggle, which also picks that button's icon. End and
	 * switchAction reset it to false.
	 */
	private static boolean check_all_flag = false;
	private static boolean load_started = false;
	/**
	 * True when the user asked for the download, so mHandler shows the list instead of running
	 * first-run setup. It is cleared after every handler message.
	 */
	private static boolean manual = false;
	/**
	 * True only for the first onCreate in the process, so a first channel selection is forced into
	 * the loading screen just once.
	 */
	private static boolean start = true;
	private String currentUserTableName;
	/**
	 * Usable height (display height minus the status bar) and width in pixels, filled by
	 * init_size.
	 */
	public static int VS,SH;
	private DHeaderSelect header;
	/**
	 * Pending additions and removals by channel id. The toggle code removes an id from one list
	 * whenever it adds it to the other, so an id sits in at most one of them.
	 */
	private List<Integer> adededChannel;
	private List<Integer> deletedChannel;
	private OnItemClickListener ChannelItemClickListener;
	/**
	 * Channel ids already stored in currentUserTableName, reloaded on every ToChannelList.
	 */
	private List<Integer> selected_channel;
	/**
	 * Parallel to sp_valuetitles. Index 0 is the all-channels entry with group id 0, and the other
	 * entries are ch_group group ids.
	 */
	private int[] sp_id;
	private String[] sp_valuetitles;
	private boolean select_all_alert_opened;
	private boolean cancellation_select_alert_opened;
	private DjazList Dlist;	
	
    private final int ACTION_SEARCH = 1;
    private final int ACTION_FILTER = 2;
    private int action = ACTION_FILTER;
	
	private boolean MenuOpened = false;
	private boolean shadow = false;
	private Handler search_handler = new Handler();
	private Handler pauseConnHandler = new Handler();

	/**
	 * Highest ord in the user table, read by ToChannelList and used by SaveToBase as the base for
	 * new rows.
	 */
	private int MaxOrder = 0;
	/**
	 * Zero means no group filter. Any other value is the bit position tested in a channel's
	 * channel_gr mask.
	 */
	private int programm_filter_id = 0;
	private DjazScreenCanvas canvas = null;
	private CharSequence search_text = "";

	
	/**
	 * Rebuilds the list from the message queue rather than inline, so the rebuild runs after the
	 * current callback returns. It closes any loading alert first.
	 */
	private Handler CallHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        if (alert != null) {
	            alert.dismiss();
	        }
	        alert = null;
	        
	        ToChannelList();
	        
	    }
	};
	
    /**
     * Debounce task for typed search, created once and then removed and reposted on each
     * keystroke.
     */
    private Runnable pausedSearch;
    /**
     * Re-enters DisablePauseDialog, which reposts this task every 500 ms while TVCloud.isActive
     * holds.
     */
    private Runnable pauseConnRunnable = new Runnable() {
        public void run() { 
        	DisablePauseDialog();
        }
    };

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DjazID.currentActivity = "ChannelSelectList";
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The portrait flag goes into the shared TvTheme before any view is built.
        int orientation = getResources().getConfiguration().orientation;
        if( orientation == Configuration.ORIENTATION_PORTRAIT)
            TvTheme.ORIENTATION_PORTRAIT = true;
        else
            TvTheme.ORIENTATION_PORTRAIT = false;
        
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		init_size();
		
		TvConfig.setContext(this);
		TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));
		
		SelectedChannelList csl = SelectedChannelList.getInstance(this);
		currentUserTableName = csl.getCurrentUserTableName();
		
		ChannelItemClickListener = new OnItemClickListener() {
		    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        ChannelClickListener(view);
		    }
		};

		// Receives the download's completion. -400 marks a network failure and gets a toast, but
		// the flow still continues below: a first selection that was not started by the user goes
		// to first-run setup, and anything else rebuilds the list.
		mHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
		    	if (header != null) {
		    		header.stopAnimation();
		    	}
		        if (msg.what == -400) {
					Toast
					  .makeText(getBaseContext(), "Ошибка сети", Toast.LENGTH_LONG).show();
			    	if (alert != null) {
			    		alert.dismiss();
			    	}
			    	alert = null;
		    		loading = false;
		        }
		        
		    	if (DjazID.first_channel_select && !manual) {
					DisablePauseDialog();
		    	} else {
		    		CallHandler.sendEmptyMessage(0);
		    	}
								    		
				manual = false;
			}			
		};
		
		// Created before any branch, because DownloadChannelList reads canvas.getProgressBar()
		// when it starts a download.
		canvas = new DjazScreenCanvas(this);
		header = new DHeaderSelect(this);
		setContentView(canvas);
		
		defoult_back = false;
		
		Bundle extras = getIntent().getExtras();
		// The welcome screen's button handler removes this extra, so a later recreation does not
		// come back here.
		if (extras != null && extras.getBoolean("2_step")) {
			welcomeScreen();
			return;
		}

		// The flag is consumed once. If the database already has more channels than the default
		// set, the list is shown; otherwise the full list is loaded first.
		if (DjazID.defoult_content) {
			DjazID.defoult_content = false;
			defoult_back = true;
			
			if (DataHelper.getInstance(this, null).getAllChannelsCount() > DefoultContent.defoult_channel_id.length) {
				init();
			} else {
				load_started = false;
				FirstScreen();
			}
			return;
		}
		
		
		// On the first create with a first channel selection pending, changes are reset and the
		// loading screen is forced.
		if (start) {
			if (DjazID.first_channel_select) {
				changet = false;
				currentScreen = LOADING_SCREEN;				
			}
		}
		start = false;

		if (currentScreen == LOADING_SCREEN) {
			
			FirstScreen();
			return;
		}

		if (currentScreen == MAIN_SCREEN) {
			init();
			return;
		}

		if (currentScreen == WELCOME_SCREEN) {
			welcomeScreen();
			return;
		}
		
		if (currentScreen == DISABLE_PAUSE_SCREEN) {
			DisablePauseDialog();
			return;
		}
	}

	/**
	 * Polls until the cloud sync is no longer active, then marks first start as 1 and either shows
	 * the welcome screen (default channels) or marks it 2 and leaves. Setting currentScreen first
	 * lets a recreated instance resume this wait, because onSaveInstanceState cancels the pending
	 * poll.
	 */
	private void DisablePauseDialog() {
		currentScreen = DISABLE_PAUSE_SCREEN;

		if (TVCloud.isActive) {
			pauseConnHandler.postDelayed(pauseConnRunnable, 500); 
		
		} else {
			// Reapplies the configured theme before the welcome screen or the next activity is
			// shown.
			TvTheme.setTheme(this, TvConfig.getInt("112:theme:Integer:0"));

			if (alert != null) {
	            alert.dismiss();
	        }
			alert = null;
			
	        TvConfig.set("108:first_start:Integer:0", 1);
	        
	        if (DefoultContent.isDefoultChannels(this)) {
	        	welcomeScreen();

	        } else {
		        TvConfig.set("108:first_start:Integer:0", 2);
	        	End();
	        }
		}
	}
	

    private void FirstScreen() {
		currentScreen = LOADING_SCREEN;
		// pauseDialog creates an alert only when none exists, so repeated calls never stack
		// spinners.
		pauseDialog("Загрузка списка каналов...");
		
		if (!load_started) {
        	DownloadChannelList();
        }
		// load_started holds only while a download runs. One refused for no connection or too
		// little memory has shown its own splash; the flow then goes on as after a download, and a
		// later FirstScreen tries again.
		load_started = DjazDownload.isAtive();
		if (!load_started) {
			// With no download running, an empty message sends the flow down the same path a
			// finished download would take.
			mHandler.sendEmptyMessage(0);
		}
		
        ChannelDropList.changet = true;
	}
	
    
	/**
	 * Looks the platform dimension up by name and returns 0 when the resource is missing.
	 */
	private int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	

	
	private void init_size() {
		DisplayMetrics display_metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(display_metrics);
		// For example, a 1920-pixel-high display with a 72-pixel status bar gives VS = 1848.
		VS = display_metrics.heightPixels - getStatusBarHeight();
		SH = display_metrics.widthPixels;
	}

	
	private void pauseDialog(String str) {		
		if (alert == null) {
	        alert = new DjazAlertAnimated(this, str);
			alert.show();
		}
	}
    

	private void select_finish() {
		Intent intent = new Intent(this, TVControl.class);
		startActivity(intent);
		finish();
	}
	
	
	private void welcomeScreen() {
		currentScreen = WELCOME_SCREEN;

		boolean inWindow = false;
	    // SCREENLAYOUT_SIZE_XLARGE is greater than SIZE_LARGE, so both large and extra-large
	    // screens show the welcome screen in a dialog.
	    int screen_size = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	    if( screen_size >= Configuration.SCREENLAYOUT_SIZE_LARGE )
	    	inWindow = true;

	    DjazID.CHANNEL_COUNT = DataHelper.getInstance(this, null).getAllChannelsCount();
		
		// Both welcome buttons switch to the main screen and mark first start as 2. One stores the
		// default channels and leaves through End; the other opens the selection list through
		// init.
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				currentScreen = MAIN_SCREEN;
				
					if (windialog != null) {
						windialog.dismiss();
					}
					ChannelDropList.changet = true;
					TvConfig.set("108:first_start:Integer:0", 2);
					getIntent().removeExtra("2_step");
					switch (v.getId()) {
				    	case 105955:  	
				    		DataHelper.getInstance(ChannelSelectList.this, null).setDefoultChannels();
				    		End();
				            break;
					    case 107955: 
					    	init();
				            break;
					}
				}
		};
		
		DjazAbsCloudScreen screen = new DjazWelcomeScreen(this, inWindow, SH, VS, listener, null);

		if (inWindow) {
			AlertDialog.Builder window = DjazCommon.getAlertDialogBuilder(this, null);
		    window.setOnKeyListener(new DialogInterface.OnKeyListener() {
		        public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
		            // Back in the windowed welcome screen exits through TVControl with the exit
		            // extra, as onKeyUp does for the full-screen form.
		            if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) { 
		            	dialog.dismiss();
		                
		                Intent intent = new Intent(ChannelSelectList.this, TVControl.class);
		    			intent.putExtra("exit", true);
			            startActivity(intent);
			            finish();
		                return true;
		            } else {
		                return false;
		            }
		        }
		    });
		    
		    window.setView(screen);

		        // create alert dialog
		    windialog = window.create();
		    windialog.show();
			
		} else {
	
	    	// A fresh full-screen canvas replaces the one created in onCreate for the small-screen
	    	// form.
	    	canvas = new DjazScreenCanvas(this, true);
		    setContentView(canvas);
		    canvas.addComponent(screen);
			
		}
	}


	/**
	 * The view must be a DSelectChannelLine, and its view id is used as the channel id. For
	 * example, tapping unselected channel 42 gives sel 1, which adds 42 to adededChannel and drops
	 * it from deletedChannel; tapping it again moves it back.
	 */
	public void ChannelClickListener(View v) {
		int id = v.getId();
        DComponent tmp = ((DSelectChannelLine)v).getComponent();
        int sel = tmp.getSelected() ? 0 : 1;
    	tmp.setSelected(sel > 0 ? true : false);
        ((DSelectChannelLine)v).setSelection((sel > 0 ? true : false));
        
        if (adededChannel == null) {
			adededChannel = new ArrayList<Integer>();
		}
		if (deletedChannel == null) {
			deletedChannel = new ArrayList<Integer>();
		}
        
        if (sel > 0) {
        	if (!adededChannel.contains(id)) {
        		adededChannel.add(id);
        	}
        	if (deletedChannel.contains(id)) {
        		deletedChannel.remove(Integer.valueOf(id));
        	}
        } else {
        	if (!deletedChannel.contains(id)) {
            	deletedChannel.add(id);
        	}
            if (adededChannel.contains(id)) {
            	adededChannel.remove(Integer.valueOf(id));
            }
        }
        
        ChannelDropList.changet = true;
        changet = true;
	}
		
	
	public void DownloadChannelList() {
		// The guards run in order, and a refusal for no connection or low memory shows its own
		// splash and returns without starting anything.
		if (DjazDownload.isAtive()) {
			return;
		}
		
		if (!DjazCommon.isInternetConnectionAvailable(this)) {  
			DjazAlertSplash.show(this, "Нет соединения с Интернет!", Gravity.BOTTOM);
			return;
		}

		// Refused when getFreeMemory reports less than 10240000.
		if (DjazCommon.getFreeMemory() < 10240000L) {
			DjazAlertSplash.show(this, "\nНе достаточно свободной памяти на устройстве, освободите место и повторите попытку\n", Gravity.CENTER, 2);
			return;
		}

		DjazID.one_start = false;
		
		// Results come back to mHandler, and the canvas progress bar shows progress. onResume
		// rebinds both to a later instance.
		DjazDownload download = DjazDownload.getInstance(this, mHandler, 1, canvas.getProgressBar());
		loading = true;
		// The request asks for icons at the configured size (64 when unset), along with the app
		// version and device id.
		int ic_size = TvConfig.getInt("157:icon_size:Integer:64");
		String ver =  DjazCommon.getVersion(this);
		download.execute(DjazID.HOST + "tv.channels.example/channels-"+ver+".json?s="+ic_size+"&c="+DjazCommon.getDeviceID(this));				
	}

	
	/**
	 * A first selection goes to TVControl's first screen with the selected channel reset;
	 * otherwise the app returns to ChannelDropList. Either way, first_channel_select is cleared
	 * before finishing.
	 */
	public void End() {
		check_all_flag = false;
		
		if (DjazID.first_channel_select) {
			currentScreen = MAIN_SCREEN;
			TVControl.CurrentScreen = 0;
			Intent intent = new Intent(this, TVControl.class);
			SelectedChannel.getInstance(this).reset();
			startActivity(intent);
		} else {
			startActivity(new Intent(this, ChannelDropList.class));
		}
		DjazID.first_channel_select = false;
        finish();
	}
	

	public void SaveToBase() {
		SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
		// All deletes and inserts run between bigDataBegin and bigDataEnd on the same database.
		DjazSQL.bigDataBegin(db);
		
		// Narrows the pending lists against what is stored. Deleted ids leave selected_channel,
		// and ids already stored leave adededChannel, so only new rows are inserted. Both steps
		// are skipped when nothing is stored.
		if (selected_channel != null && selected_channel.size() > 0) {
			if (deletedChannel != null && deletedChannel.size() > 0) {
				selected_channel.removeAll(deletedChannel);
			}
			if (adededChannel != null && adededChannel.size() > 0) {
				adededChannel.removeAll(selected_channel);
			}
		}
		
		for (int i=0; (deletedChannel != null && i < deletedChannel.size()); i++) {
	        db.delete(currentUserTableName, "channel_id="+deletedChannel.get(i), null);
		}
		
		int auto_order_type = TvConfig.getInt("164:auto_order_channel_type:Integer:3");
		// In to-start mode, new rows count down from 0 (-1, -2, ...). Otherwise they count up from
		// the stored maximum; for example, MaxOrder 5 and two additions give ord 6 and 7.
		if (auto_order_type == DjazID.TV_SORT_TO_START_ACTION) {
			MaxOrder = 0;
		}
		for (int i=0; (adededChannel != null && i < adededChannel.size()); i++) {
			int id = adededChannel.get(i);
			if (auto_order_type == DjazID.TV_SORT_TO_START_ACTION) {
				MaxOrder--;
			} else {
				MaxOrder++;
			}
			// INSERT OR IGNORE skips a row that conflicts with a unique constraint on the table
			// instead of failing the batch.
			db.execSQL("INSERT OR IGNORE INTO "+currentUserTableName+" (user_ch_id, channel_id, ord) VALUES ('"+id+"', '"+id+"', '"+MaxOrder+"')");
		}
		
		DjazSQL.bigDataEnd(db);
		
		// Pending state is cleared only after the writes, and End then leaves the activity.
		changet = false;
		if (adededChannel != null) {
			adededChannel.clear();
		}
		if (deletedChannel != null) {
			deletedChannel.clear();
		}
		End();
	}
		
	
	public void ToChannelList() {		
		currentScreen = MAIN_SCREEN;
		
		// The list is rebuilt from scratch each time, and the previous one is found by the fixed
		// component id given below.
		if (Dlist != null) {
			canvas.removeComponent(358); // TODO: хардкод
		}
		Dlist = new DjazList(this, ChannelItemClickListener,null);
		Dlist.setId(358); // TODO: хардкод
		
		SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
		Cursor c = db.rawQuery("SELECT channel_id FROM "+currentUserTableName, null);
		int len = c.getCount();
		selected_channel = new ArrayList<Integer>(len);
		int selected_id = c.getColumnIndex("channel_id");
		for (int i=0;i<len;i++) {
			c.moveToPosition(i);
			selected_channel.add(c.getInt(selected_id));
		}
		c.close();
		
		// MaxOrder keeps its previous value when the user table is empty.
		c = db.rawQuery("SELECT ord FROM "+currentUserTableName+" ORDER BY ord DESC LIMIT 1", null);
		if (c.getCount() > 0) { 
			int ord;
			ord = c.getColumnIndex("ord");
			c.moveToFirst();
			MaxOrder = c.getInt(ord);
		}
		
		// For example, filter id 3 gives mask 8, so a channel whose channel_gr is 10 (binary 1010)
		// passes because 10 & 8 = 8.
		long filter = 1L << programm_filter_id;
		
		c.close();
		String query = "";
		if (action == ACTION_SEARCH) {
			String reg = "[^а-яА-Яa-zA-Z0-9\\+\\-\\s]+";
			// Lower-cases and trims the text, then strips everything except Cyrillic and Latin
			// letters, digits, plus, minus and whitespace. For example, "  HBO's " becomes "hbos".
			// Empty text matches every name_low.
			String text = search_text.toString().toLowerCase().trim().replaceAll(reg, "");
			query = "SELECT channel_id, name, channel_gr FROM channel WHERE name_low LIKE '%"+text+"%' ORDER BY name";
		} else if (action == ACTION_FILTER) {
			query = "SELECT channel_id, name, channel_gr FROM channel ORDER BY name";
		}
		c = db.rawQuery(query, null);
		len = c.getCount();
		int id = c.getColumnIndex("channel_id");
		int name = c.getColumnIndex("name");
		int groups = c.getColumnIndex("channel_gr");
		for (int i=0;i<len;i++) {
			c.moveToPosition(i);
			if (programm_filter_id == 0 || (c.getLong(groups) & filter) > 0) {
				int channel_id = c.getInt(id);
				
				// A stored or pending-added channel shows as checked, and a pending deletion
				// overrides both.
				boolean selected = false;
							
				if (selected_channel.size() > 0 && selected_channel.contains(channel_id)) {
					selected = true;
				}
			
				if (adededChannel != null && adededChannel.size() > 0 && adededChannel.contains(channel_id)) {
					selected = true;
				}
				
				if (deletedChannel != null && deletedChannel.size() > 0 && deletedChannel.contains(channel_id)) {
					selected = false;
				}
				
				DComponent component = new DComponent();
	            component.setTitle(c.getString(name));
	            component.setType(DComponent.CHEKBOX_LINE);
	            component.setSelected(selected);
	            component.setChannelID(channel_id);
	            Dlist.addComponent(component);
			}
		}
        c.close();
        
        canvas.addComponent(Dlist);
        
        // Removes the dimming shadow that switchAction or typing put on the canvas while the list
        // was loading.
        if (shadow) {
        	canvas.dellShadow();
        	shadow = false;
        }
    	
        // An empty unfiltered list with no download running offers to fetch the full channel list.
        // Choosing yes sets manual so mHandler returns to this list afterwards.
        if (action == ACTION_FILTER && (Dlist.getCount() < 1) && !loading) {
    		AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(this, null);
    	
	    	alert.setMessage("Полный список каналов еще не загружен, загрузить?");
	    	alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
	    		public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
	            	if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) { 
	    				dialog.dismiss();
	    				return true;
	    	    	} else {
	    	    		return false;
	    	    	}
	     		}
	    	});	      		        						
	    	
	    	DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int button) {
	    	    	dialog.dismiss();
	    	    	switch (button) {
				    		case DialogInterface.BUTTON_POSITIVE:
				    			manual = true;
				    			DownloadChannelList();				    							    		
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								dialog.dismiss();
								break;
	    	    	}
	    	    }
	    	};
	    	      	        							    	  
			alert.setPositiveButton("Да", ButtonListener);
			alert.setNegativeButton("Нет", ButtonListener);
			AlertDialog dialog = alert.create();
			dialog.show();
			DjazCommon.changeFontSize(this, dialog);
			  
        } else {    
        	loading = false;
        }

	}
		

	/**
	 * Builds a fresh canvas and header with download, select-all, search, group filter and back
	 * controls. The group titles are cached in sp_valuetitles across calls and rebuilt only when
	 * absent or holding just the all-channels entry.
	 */
	public void init() {
		currentScreen = MAIN_SCREEN;
		
		canvas = new DjazScreenCanvas(this);
		header = new DHeaderSelect(this);

		if (sp_valuetitles != null && sp_valuetitles.length < 2) {
			sp_valuetitles = null;
		}
		
		if (sp_valuetitles == null) {
			SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
			// Rows with a negative group_id are taken as categories, and the groups of each
			// category are then appended in query order after the all-channels entry.
			Cursor c = db.rawQuery("SELECT category_id, name FROM ch_group WHERE group_id < 0", null);
			int len = c.getCount();
			int category_id[] = new int [len];
			String category_name[] = new String [len];
			for (int i=0;i<len;i++) {
				c.moveToPosition(i);
				category_id[i] = c.getInt(c.getColumnIndex("category_id"));
				category_name[i] = c.getString(c.getColumnIndex("name"));
			}
			c.close();
			
			List<String> items = new ArrayList<String>();
			List<Integer> items_id = new ArrayList<Integer>();
			
			items.add("Все каналы");
			items_id.add(0);
			len = category_id.length;

			for (int i=0; i<len; i++) {
	 			c = db.rawQuery("SELECT group_id, name FROM ch_group WHERE category_id = "+category_id[i], null);
				
				int len_t = c.getCount();
				for (int j=0;j<len_t;j++) {
					c.moveToPosition(j);
					items.add(c.getString(c.getColumnIndex("name")));
					items_id.add(c.getInt(c.getColumnIndex("group_id")));
				}
				c.close();
			}
			
			len = items.size();
			sp_valuetitles = new String[len];
			sp_id = new int[len];
			for (int i=0;i<len;i++) {
				sp_valuetitles[i] = items.get(i);
				sp_id[i] = items_id.get(i);
			}
		}
		
		
		header.setItems(sp_valuetitles);
		canvas.setHeader(header, header.getParams());

        header.addButton(12161, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A second download is refused while one runs. Otherwise the download is marked
				// manual so its completion shows this list.
				if (DjazDownload.isAtive()) {
					DjazAlertSplash.show(ChannelSelectList.this, "Загрузка уже запущена...", Gravity.BOTTOM);
					return;
					
				} else {
					manual = true;
					ChannelDropList.changet = true;
					DownloadChannelList();
				}
			}
		});
		
        // The confirm dialog puts "Нет" on the positive button and "Да" on the negative one, so
        // the toggle runs in the negative case. Only the components currently in Dlist, as
        // filtered or searched, change and are recorded as pending.
        header.addButton(11159, new OnClickListener() {
			@Override
			public void onClick(View v) {
				select_all_alert_opened = true;
				AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(ChannelSelectList.this, null);

				alert.setMessage("Уверены что хотите "+(!check_all_flag ? "выбрать" : "отключить")+" все каналы?");
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
		    		public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
		            	if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) { 
		            		select_all_alert_opened = false;
		    				dialog.dismiss();
		    				return true;
		    	    	} else { 
		    	    		return false;
		    	    	}
             		}
		    	});	      		        						
             	
                DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int button) {
            	    select_all_alert_opened = false;
            		dialog.dismiss();
					switch (button) {
						case DialogInterface.BUTTON_POSITIVE:
							
							break;
						case DialogInterface.BUTTON_NEGATIVE:
							if (check_all_flag) {
								check_all_flag = false;
							} else {
								check_all_flag = true;
							}
							DHeaderButton header_btn = ((DHeaderButton)v);
			            	header_btn.setImageResource(
			            			 !check_all_flag ? 
			            		    R.drawable.toolbar_edit_selectall : 
			            		    R.drawable.toolbar_edit_selectnone);
			            	
			                if (Dlist != null) {
			                    for (int i=0;i<Dlist.getCount();i++) {
			                    	DComponent tmp = Dlist.getComponent(i);
			                        // For example, with the flag just turned true, every listed
			                        // channel becomes checked and goes into adededChannel, leaving
			                        // deletedChannel.
			                        tmp.setSelected((check_all_flag ? true : false));
			                        int id = tmp.getChannelID();
			                        int sel = (check_all_flag ? 1 : 0);
			                    	
							        if (adededChannel == null) {
										adededChannel = new ArrayList<Integer>();
									}
									if (deletedChannel == null) {
										deletedChannel = new ArrayList<Integer>();
									}
									
							        if (sel > 0) {
							        	if (!adededChannel.contains(id)) {
							        		adededChannel.add(id);
							        	}
							        	if (deletedChannel.contains(id)) {
							        		deletedChannel.remove(Integer.valueOf(id));
							        	}
							        } else {
							        	if (!deletedChannel.contains(id)) {
							            	deletedChannel.add(id);
							        	}
							            if (adededChannel.contains(id)) {
							            	adededChannel.remove(Integer.valueOf(id));
							            }
							        }			                        
			                    }
			                    ((DjazListAdapter)Dlist.getAdapter()).notifyDataSetChanged();
			                    changet = true;
			                }
							break;
            	    	}
            	    }
            	};
            	
                alert.setPositiveButton("Нет", ButtonListener);
                alert.setNegativeButton("Да", ButtonListener);
	          AlertDialog dialog = alert.create();
	          dialog.show();
	          DjazCommon.changeFontSize(ChannelSelectList.this, dialog);
	          
			}
		}, check_all_flag);
		
        SearchListener search = new SearchListener(){
			@Override
			public void onEditorAction(TextView v, int actionId, KeyEvent event) {
	            switchAction(ACTION_SEARCH, v.getText().toString());
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each non-empty change cancels the pending search and reposts it, so the search
				// runs only after 1300 ms without typing. It also resets the group filter to all.
				if (s.length() > 0) {
					
					if( !shadow) {
						canvas.setShadow();
			        	canvas.invalidate();
						shadow = true;
					}
				
	        		if (pausedSearch != null) {
	        			search_handler.removeCallbacks(pausedSearch);
	        		}
	        		search_text = s;
	        		
	        		if (pausedSearch == null) {
	        			pausedSearch = new Runnable() {
	        		        public void run() {
	        		            programm_filter_id = 0;
	        					action = ACTION_SEARCH;
	        		    		CallHandler.sendEmptyMessage(0);
	        		        }
	        		    };
	        		}

	        		search_handler.postDelayed(pausedSearch, 1300);
				}				
			}

			@Override
			public void onTextClear() {
	            // Clearing or pressing search resets to an empty search, which lists every
	            // channel.
	            switchAction(ACTION_SEARCH, "");
			}

			@Override
			public void onClickSearchButton(View v) {
	            switchAction(ACTION_SEARCH, "");
			}
        	
        };
		header.setSearch(search);
        
		SpinnerListener spinner = new SpinnerListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				action = ACTION_FILTER;
	        	// Maps the spinner position to its group id through sp_id, which init filled in
	        	// the same order as the titles.
	        	programm_filter_id = sp_id[position];
				CallHandler.sendEmptyMessage(0);
			}

			@Override
			public void onClickFilterButton(View v) {
	            switchAction(ACTION_FILTER, "");
			}
        	
        };
        header.setSpinner(spinner);
        
        header.setAction(action);
        
        
        // The header back button saves the pending changes directly, unlike the hardware back key,
        // which asks first.
        header.addLeftButton(DjazID.BACK_BUTTON, new OnClickListener() {
			@Override
			public void onClick(View v) {
				DjazID.save_channel_flag = true;
				SaveToBase();
			}
		});
        
        
        setContentView(canvas);
	}


	/**
	 * Resets the select-all state, the group filter and the spinner to index 0, and dims the
	 * canvas until ToChannelList redraws. The header mirrors the new action and text.
	 */
	private void switchAction(int action, String text) {
		check_all_flag = false;
		canvas.setShadow();
		canvas.invalidate();
		shadow = true;
		
		search_text = text;
		programm_filter_id = 0;
		header.setSpinnerIndex(0);
		this.action = action;
		header.setAction(action);
		header.setSearchText(text);
		CallHandler.sendEmptyMessage(0);
	}

	
	@Override
	public void onDestroy() {
		if (canvas != null) {
			canvas.destroy();
		}
        super.onDestroy();
	}
	

	/**
	 * Key-down is not handled and super is not called, so the back key is handled only in onKeyUp.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    return false;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
	    // Back on the welcome screen exits through TVControl. After default content it goes to
	    // TVControl without saving. With pending changes it asks first; otherwise it just leaves.
	    if (keyCode == KeyEvent.KEYCODE_BACK && !MenuOpened) {
	        if (currentScreen == WELCOME_SCREEN) {
	        	Intent intent = new Intent(this, TVControl.class);
		    	intent.putExtra("exit", true);
	            startActivity(intent);
	            finish();
	            
	        } else {
		        if (defoult_back) {
		        	select_finish();
		        	
		        } else {
		        	
			        // onRestoreInstanceState calls this with a null event to reopen the dialog,
			        // which works because event is not read on this path.
			        if (changet && (adededChannel != null || deletedChannel != null)) {
			        	cancellation_select_alert_opened = true;
			        	AlertDialog.Builder alert = DjazCommon.getAlertDialogBuilder(this, null);

			        	alert.setMessage("Отменить изменения?");
			        	alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			        		public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
			                	if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) { 
			                			cancellation_select_alert_opened = false;
			            				dialog.dismiss();
			                		return true;
			                	} else { 
			                		return false;
			                	}
		             		}
				    	});	      		        						
		             	
		                // "Нет" (positive) keeps the changes and saves them, while "Да" (negative)
		                // drops both pending lists and leaves without saving.
		                DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
		            	    public void onClick(DialogInterface dialog, int button) {
		            	    	cancellation_select_alert_opened = false;
		            	    	dialog.dismiss();
		            	    	switch (button) {
									case DialogInterface.BUTTON_POSITIVE:
										changet = false;
										SaveToBase();
										dialog.dismiss();
										break;
									case DialogInterface.BUTTON_NEGATIVE:
										if (adededChannel != null) {
											adededChannel.clear();
										}
										if (deletedChannel != null) {
											deletedChannel.clear();
										}
										End();
										dialog.dismiss();
										break;
		            	    	}
		            	    }
		            	};
		            	
		            	alert.setPositiveButton("Нет", ButtonListener);
		            	alert.setNegativeButton("Да", ButtonListener);
			          	AlertDialog dialog = alert.create();
			          	dialog.show();
			          	DjazCommon.changeFontSize(this, dialog);			        	
			          	
			        } else {
			            End();
			        }
		        }
	        }
	        return true;
	        
	    } else if (keyCode == KeyEvent.KEYCODE_BACK && MenuOpened) {
	    	canvas.delMenu();
	    	MenuOpened = false;
	    	return true;
	    }
	    return false;
	}


	@Override
	protected void onPause() {
		if (canvas != null) {
			canvas.pause();
		}
		super.onPause();
		
		// Suppresses the window transition animation when the activity is paused.
		overridePendingTransition(0, 0); 
		DjazID.activityVisible = false;
	}
	
	
	@Override
	protected void onResume() {
		if (canvas != null) {
			canvas.resume();
		}
		
		// A download started by an earlier instance reports to this instance's handler and
		// progress bar, and the header animation resumes if it is still running.
		if (DjazDownload.getInstance() != null) {
			DjazDownload.getInstance().setHandler(mHandler);
			DjazDownload.getInstance().setProgressBar(canvas.getProgressBar());
		}
		
		if (DjazDownload.isAtive()) {
			header.startAnimation();
		}
		
		super.onResume();
		DjazID.activityVisible = true;
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The loading alert and the cloud-sync poll are dropped here, and onCreate recreates them
		// from currentScreen.
		if (alert != null) {
			alert.dismiss();
		}
		alert = null;
		
		if (header != null) {
			header.stopAnimation();
		}
		
		pauseConnHandler.removeCallbacks(pauseConnRunnable);
		
		outState.putInt("currentScreen", currentScreen);
		outState.putInt("action", action);
		outState.putInt("rotate_back_spinner_index", header.getSpinnerIndex());
		outState.putString("search_text", header.getSearchText());
		outState.putBoolean("select_all_alert_opened", select_all_alert_opened);
		outState.putBoolean("cancellation_select_alert_opened", cancellation_select_alert_opened);
		if (adededChannel != null) {
			// The casts hold because these lists are only ever created as ArrayList or restored
			// from a bundle as ArrayList.
			outState.putIntegerArrayList("adededChannel", (ArrayList<Integer>)adededChannel);
		}
		if (deletedChannel != null) {
			outState.putIntegerArrayList("deletedChannel", (ArrayList<Integer>)deletedChannel);
		}
	}	
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so the header already exists. Open dialogs are reopened by
		// replaying the select-all click or the back key.
		super.onRestoreInstanceState(savedInstanceState);
		currentScreen = savedInstanceState.getInt("currentScreen");
		adededChannel = savedInstanceState.getIntegerArrayList("adededChannel");
		deletedChannel = savedInstanceState.getIntegerArrayList("deletedChannel");
		if (savedInstanceState.getBoolean("select_all_alert_opened")) {
			header.clickSelectAllButton();
		}
		if (savedInstanceState.getBoolean("cancellation_select_alert_opened")) {
			onKeyUp(KeyEvent.KEYCODE_BACK, null);
		}
		
		action = savedInstanceState.getInt("action");
		header.setAction(action);
		// The spinner index maps to a group id through sp_id, which is null when init did not run.
		if (currentScreen == MAIN_SCREEN && action == ACTION_SEARCH) {
			header.setSearchText(savedInstanceState.getString("search_text"));
			CallHandler.sendEmptyMessage(0);
			
		} else if (currentScreen == MAIN_SCREEN && action == ACTION_FILTER) {
			int rotate_back_spinner_index = savedInstanceState.getInt("rotate_back_spinner_index");
			header.setSpinnerIndex(rotate_back_spinner_index);
			if (sp_id != null) {
				programm_filter_id = sp_id[rotate_back_spinner_index];
			}
			CallHandler.sendEmptyMessage(0);
		}
	}
}
