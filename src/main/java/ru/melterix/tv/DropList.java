/*
 * Shows the channel lists kept in table ch_list as a drag-sortable list, opens a properties dialog
 * for an existing list or a new one, and writes every reorder back to the database. onCreate reads
 * orientation, screen size, theme and the new_list/list_id extras, then init builds the canvas and
 * header and picks either the sortable list (ToChannelList filled by generateAdapter) or the
 * new-list screen (ToNewGreatedList). A drag ends in DropItemListener, which moves the row in the
 * adapter and calls moveOrder to shift ord values in one batch. Leaving starts a timer thread
 * whose ticks go to handler, which fades the header and then opens TVControl.
 */
package ru.melterix.tv;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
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

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazDownload;
import ru.melterix.common.DjazID;
import ru.melterix.common.DjazSQL;
import ru.melterix.common.SelectedChannel;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvConfig;
import ru.melterix.common.TvTheme;
import ru.melterix.subscreens.DjazAlertChListProperties;
import ru.melterix.subscreens.DjazAlertSplash;
import ru.melterix.subscreens.DjazList;
import ru.melterix.subscreens.DjazScreenCanvas;
import ru.melterix.subscreens.drag.DjazDragSortController;
import ru.melterix.subscreens.drag.DjazDragSortListAdapter;
import ru.melterix.subscreens.drag.DjazDragSortListView;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DHeader;
import ru.melterix.tv.dcomponent.DHeaderBase;

public class DropList extends Activity{
	/**
	 * Screen width in pixels, set by init_size.
	 */
	public static int SH;
	/**
	 * Screen height in pixels minus the status bar, set by init_size.
	 */
	public static int VS;
	/**
	 * Set to true whenever a list is reordered or edited here, and cleared again by dropFinish.
	 */
	public static boolean changet = false;
	private boolean MenuOpened = false;
	private DjazScreenCanvas canvas = null;
	/**
	 * Read from the launching intent; if true, init shows the new-list screen once instead of the
	 * sortable list.
	 */
	private boolean new_list;
	private int list_id;
	/**
	 * Sentinel id that ChannelSettingAlert reads as "create a new list" rather than as an adapter
	 * position.
	 */
	private static final int NEW_LIST = -1;
	private DjazAlertChListProperties ChProp;
	private DHeaderBase header;
	private DjazDragSortListAdapter drag_adapter;
	private DjazDragSortListView drag_listview;
	/**
	 * Ends the loop of the timer thread started by toFinish once the fade has run out.
	 */
	private boolean end_flag = false;
	/**
	 * Time of the last tick the timer thread sent, used to space ticks more than 20 ms apart.
	 */
	private long incr;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DjazID.currentActivity = "DropList";
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final Configuration configuration = this.getResources().getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) TvTheme.ORIENTATION_PORTRAIT = true;
		else TvTheme.ORIENTATION_PORTRAIT = false;
		// Installs the app's own handler for exceptions no thread catches.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
		init_size();
		TvConfig.setContext(this);
		int theme = TvConfig.getInt("112:theme:Integer:0");
		TvTheme.setTheme(this, theme);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			new_list = extras.getBoolean("new_list");
			// Without extras both fields keep their defaults, so the normal sortable list is
			// shown.
			list_id = extras.getInt("list_id");
		}
		init();
	}
	/**
	 * Builds the whole screen from scratch, so it is also run again after a configuration change
	 * through back().
	 */
	public void init(){
		canvas = new DjazScreenCanvas(this);
		header = new DHeader(this);
		canvas.setHeader(header, header.getParams());
		header.setStr1Text("Управление списками");
		header.addLeftButton(DjazID.BACK_BUTTON, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toFinish();
			}
		});
		header.addButton(12159, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelSettingAlert(NEW_LIST);
			}
		});
		// Only the first build after launch can show the new-list screen, because new_list is
		// cleared right after.
		if(this.new_list) ToNewGreatedList(this.list_id);
		else ToChannelList();
		this.new_list = false;
		setContentView(canvas);
		// Points any running download at this canvas's progress bar.
		if(DjazDownload.getInstance() != null) DjazDownload.getInstance().setProgressBar(canvas.getProgressBar());
	}
	
	private AdapterView.OnItemClickListener ChannelClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			ChannelSettingAlert(position);
		}
	};
	/**
	 * id is either an adapter position or NEW_LIST. The first visible position and its top offset
	 * are captured before the dialog opens, so after an edit the rebuilt adapter can be scrolled
	 * back to the same spot; with no child view the offset stays 0.
	 */
	private void ChannelSettingAlert(final int id) {
		int list_top = 0;
		final int list_index = drag_listview.getFirstVisiblePosition();
        final View tv = drag_listview.getChildAt(0);
        if (tv != null) {
	       list_top = tv.getTop();
        }
		ChProp = new DjazAlertChListProperties(this);
		DComponent component;
		// A new list has no row yet, so a placeholder "Add" row is given to the dialog.
		if(id == NEW_LIST){
			component = new DComponent();
			component.setTitle("Добавить");
			component.setResource(R.drawable.add_ic);
			component.setDrawable(DjazCommon.DrawableFromResource(this, R.drawable.add_ic));
			component.setColor(TvTheme.MENU_ICON_COLOR);
			component.setType(DComponent.DROP_LINE);
		}else component = drag_adapter.getComponent(id);
		ChProp.setComponent(component);
		final int top = list_top;
		ChProp.SetOnChangePropertiesListener(new DjazAlertChListProperties.OnChangePropertiesListener() {
			@Override
			public void onChange(int whatDoit, int list_id) {
				switch (whatDoit) {
				case DjazAlertChListProperties.DELETE:
				case DjazAlertChListProperties.MODIFI:
					// After creating a list, the new list becomes the current channel list and the
					// new-list screen replaces the sortable list.
					if(id == NEW_LIST){
						DjazCommon.setChannelList(DropList.this, list_id);
						ToNewGreatedList(list_id);
					}else {
						// For an existing list the rows are read again from the database and the
						// saved scroll position is restored.
						SelectedChannelList.getInstance(DropList.this).reset();
						changet = true;
						generateAdapter();
						drag_listview.setAdapter(drag_adapter);
						drag_listview.setSelectionFromTop(list_index, top);
						drag_listview.invalidate();
					}
					break;
				}
			}
		});
		ChProp.show();
	}
	private void back() {
		init();
	}
	/**
	 * Rebuilds drag_adapter from ch_list in ord order, one DROP_LINE row per list.
	 */
	private void generateAdapter() {
		drag_adapter = new DjazDragSortListAdapter(DropList.this);
		SQLiteDatabase db = DataHelper.getInstance(DropList.this, null).getDatabase();
		// Renumber the order column when several lists share the same position
		Cursor c = db.rawQuery("SELECT id FROM ch_list GROUP BY ord HAVING COUNT(*) > 1", null);
		// One row per ord value that more than one list shares; any such row triggers a full
		// renumbering.
		int len = c.getCount();
		c.close();
		if (len > 0) {
			c = db.rawQuery("SELECT id FROM ch_list ORDER BY ord", null);
			len = c.getCount();
			ContentValues cv = new ContentValues();
			final int id = c.getColumnIndex("id");
			// Rows with equal ord keep whatever order the query returns; for example ords 0, 1, 1,
			// 2 become 0, 1, 2, 3.
			for (int i = 0; i < len; ++i) {
				c.moveToPosition(i);
				cv.put("ord", i);
				db.update("ch_list", cv, "id = " + c.getInt(id), null);
			}
			c.close();
		}
		
		c = db.rawQuery("SELECT id, name, icon, color, ord FROM ch_list ORDER BY ord", null);
		len = c.getCount();
		final int id = c.getColumnIndex("id");
		final int name = c.getColumnIndex("name");
		final int icon = c.getColumnIndex("icon");
		final int color = c.getColumnIndex("color");
		final int ord = c.getColumnIndex("ord");
		for (int i = 0; i < len; ++i) {
			c.moveToPosition(i);
			DComponent component = new DComponent();
			component.setChannelID(c.getInt(id));
			component.setChannelOrd(c.getInt(ord));
			component.setTitle(c.getString(name));
			component.setTimeShiftStr("");
			component.setResource(DjazCommon.getChannelListIcon(c.getInt(icon)));
			component.setDrawable(DjazCommon.DrawableFromResource(DropList.this, DjazCommon.getChannelListIcon(c.getInt(icon))));
			component.setColor(c.getInt(color));
			component.setType(DComponent.DROP_LINE);
			drag_adapter.addComponent(component);
		}
		c.close();
	}
	
	/**
	 * Reads the platform dimen status_bar_height; returns 0 when the resource is not found.
	 */
	private int getStatusBarHeight(){
		int ret = 0;
		int resid = getResources().getIdentifier("status_bar_height", "dimen","android");
		if (resid > 0) ret = getResources().getDimensionPixelSize(resid);
		return ret;
	}
	
	/**
	 * Rebuilds the screen for the new orientation, so the size fields and
	 * TvTheme.ORIENTATION_PORTRAIT must be updated before back() runs init again.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) TvTheme.ORIENTATION_PORTRAIT = true;
		else TvTheme.ORIENTATION_PORTRAIT = false;
		init_size();
		DropList.this.back();
	}
	
	
	private void init_size() {
		DisplayMetrics metrix = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(metrix);
		// For example, a 1920 px tall display with a 63 px status bar gives VS = 1857.
		VS = metrix.heightPixels - getStatusBarHeight();
		SH = metrix.widthPixels;
	}
	
	/**
	 * Before the move, the dragged row is stamped with from and the target row with to, and
	 * moveOrder uses those values as the old and new ord.
	 */
	private DjazDragSortListView.DropListener DropItemListener = new DjazDragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			DComponent component_from = drag_adapter.getComponent(from);
			DComponent component_to = drag_adapter.getComponent(to);
			component_from.setChannelOrd(from);
			component_to.setChannelOrd(to);
			drag_adapter.notifyDataSetChanged();
			drag_adapter.remove(from);
			drag_adapter.add(to, component_from);
			moveOrder(component_from, component_to);
			// Each row now carries its stored ord, which the properties dialog writes back on save.
			for (int i = 0; i < drag_adapter.getCount(); i++) drag_adapter.getComponent(i).setChannelOrd(i);
		}
	};

	/**
	 * Moves one list to the position ord_to and shifts the lists in between by one, inside a
	 * single bigDataBegin/bigDataEnd batch.
	 */
	private void moveOrder(DComponent from, DComponent to) {
		SQLiteDatabase db = DataHelper.getInstance(DropList.this, null).getDatabase();
		int ord_from = from.getChannelOrd();
		int ord_to = to.getChannelOrd();
		int id_from = from.getChannelID();
		DjazSQL.bigDataBegin(db);
		// Moving up, from ord 5 to ord 2: ords 2 to 4 become 3 to 5, then the moved list gets 2.
		if (ord_from > ord_to) {
			db.execSQL("UPDATE ch_list SET ord = ord + 1 WHERE ord >= " + ord_to + " AND ord < " + ord_from + ";");
			db.execSQL("UPDATE ch_list SET ord = " + ord_to + " WHERE id = " + id_from + ";");
		}else {
			db.execSQL("UPDATE ch_list SET ord = ord - 1 WHERE ord > " + ord_from + " AND ord <= " + ord_to + ";");
			db.execSQL("UPDATE ch_list SET ord = " + ord_to + " WHERE id = " + id_from + ";");
		}
		// Clears the cached channel selection and marks that the channel data must be saved again.
		SelectedChannel.getInstance(this).reset();
		changet = true;
		DjazID.save_channel_flag = true;
		DjazSQL.bigDataEnd(db);
	}


	/**
	 * Creates the sortable list view, fills it from the database and adds it to the canvas; the
	 * fixed view id lets ToNewGreatedList remove it later.
	 */
	public void ToChannelList(){
		drag_listview = new DjazDragSortListView(this, null);
		drag_listview.setId(11355);
		drag_listview.setOnItemClickListener(ChannelClickListener);
		drag_listview.setOnItemLongClickListener(ChannelLongClickListener);
		drag_listview.setDropListener(DropItemListener);

		generateAdapter();

		drag_listview.setAdapter(drag_adapter);
		DjazDragSortController controller = new DjazDragSortController(drag_listview);
		// Drags start only from the child view with id R.id.drag; sorting is on and swiping away
		// rows is off.
		controller.setDragHandleId(R.id.drag);
		controller.setRemoveEnabled(false);
		controller.setSortEnabled(true);
		controller.setDragInitMode(0);
		controller.setRemoveMode(1);
		// The controller both draws the floating row and handles touches for it.
		drag_listview.setFloatViewManager(controller);
		drag_listview.setOnTouchListener(controller);
		canvas.addComponent(drag_listview);
		canvas.invalidate();
	}
	
	private AdapterView.OnItemLongClickListener ChannelLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
			ChannelSettingAlert(position);
			return true;
		}
	};
	
	/**
	 * Starts a background thread that posts a message to handler each time more than 20 ms have
	 * passed, until end_flag is set.
	 */
	private void toFinish() {
		this.incr  =  System.currentTimeMillis();
		new Thread(){
			public void run() {
				setPriority(3);
				while(!end_flag){
					if(System.currentTimeMillis() - incr > 20){
						incr  = System.currentTimeMillis();
						handler.sendEmptyMessage(0);
					}
				}
			}
		}.start();
	}
	/**
	 * Header opacity for the exit fade, from 1 down to 0.
	 */
	private float offset = 1f;
	// Fades the header out step by step, then leaves the screen
	private Handler handler = new Handler(){
		// Each tick lowers offset by 0.1. The first tick that brings it to 0.1 or below opens
		// TVControl and finishes this activity; the next tick brings it to 0 or below and stops
		// the timer thread.
		public void handleMessage(Message msg) {
			offset -= .1f;
			if(offset <= 0){
				end_flag = true;
				offset = 0;
			}else if(offset <= 0.1f) dropFinish();
			header.setParameter(offset);
		}
	};
	
	/**
	 * Clears the cached channel selection and changet before returning to the main TV screen.
	 */
	public void dropFinish() {
		final Intent tvControl = new Intent(this, TVControl.class);
		SelectedChannel.getInstance(DropList.this).reset();
		changet = false;
		startActivity(tvControl);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves key-down handling to the default, while back is handled in
		// onKeyUp.
		return false;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back starts the exit fade, or only closes the menu when one is open; other keys return
		// false and go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !MenuOpened) {
			toFinish();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK) && MenuOpened) {
			canvas.delMenu();
			MenuOpened = false;
		} else ret = false;
		return ret;
	}
	@Override
	public void onDestroy() {
		if (canvas != null) canvas.destroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		if (canvas != null) canvas.pause();
		super.onPause();
		// Switches off the transition animation when leaving this screen.
		overridePendingTransition(0, 0);
		DjazID.activityVisible = false;
	}
	@Override
	protected void onResume() {
		if (canvas != null) canvas.resume();
		super.onResume();
		DjazID.activityVisible = true;
	}
	/**
	 * Replaces the sortable list with a screen for the list id that was just created. It shows
	 * that list's row, a button to pick channels from scratch, and one button per other list whose
	 * channel table has rows, for copying those channels.
	 */
	private void ToNewGreatedList(int id) {
		DjazList list = new DjazList(this, null, null);
		list.setDivider(new ColorDrawable(android.R.color.transparent));
		list.setDividerHeight(0);
		DComponent component = new DComponent();
	    component.setTitle("Новый список каналов создан");
	    component.setType(DComponent.TEXT_LINE);
	    component.setChannelOrd(5);
	    list.addComponent(component);

	    SQLiteDatabase db = DataHelper.getInstance(this, null).getDatabase();
	    // Expects a ch_list row for id to exist; moveToFirst is used without checking the result.
	    Cursor c = db.rawQuery("SELECT name, icon, color FROM ch_list WHERE id = " + id, null);
	    int name = c.getColumnIndex("name");
	    int icon = c.getColumnIndex("icon");
	    int color = c.getColumnIndex("color");
	    c.moveToFirst();
	    component = new DComponent();
	    component.setSelected(true);
	    component.setChannelID(id);
	    component.setTitle(c.getString(name));
	    component.setTimeShiftStr("");
	    component.setResource(DjazCommon.getChannelListIcon(c.getInt(icon)));
	    component.setDrawable(DjazCommon.DrawableFromResource(this, DjazCommon.getChannelListIcon(c.getInt(icon))));
	    component.setColor(c.getInt(color));
	    component.setType(DComponent.LIST_LINE);
	    list.addComponent(component);
	    c.close();
	    
	    component = new DComponent();
		component.setType(DComponent.NULL_LINE);
		component.setSize(32);
		list.addComponent(component);
	    
	    component = new DComponent();
	    component.setTitle("Выбрать каналы с нуля");
	    component.setSelected(true);
	    component.setType(DComponent.BUTTON_LINE);
	    component.setListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DjazID.first_channel_select = false;
				startActivity(new Intent(DropList.this, ChannelSelectList.class));
				DropList.this.finish();
			}
		});
	    list.addComponent(component);
	    
	    component = new DComponent();
	    component.setTitle("Или скопировать из существующего");
	    component.setType(DComponent.TEXT_LINE);
	    component.setChannelOrd(5);
	    list.addComponent(component);

	    // Final copies so the click listener can reach the database and the new list id.
	    final SQLiteDatabase dbb = db;
	    final int dbb_id = id;
	    View.OnClickListener list_click_listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The clicked view's id is used as the source list id; list 1 maps to the table
				// named user_channel with no suffix.
				final String db_id = view.getId() == 1 ? "" : view.getId() + "";
				// Copies every row of the source channel table into the new list's table,
				// user_channel followed by its id.
				dbb.execSQL("INSERT INTO user_channel" + dbb_id + " SELECT * FROM user_channel" + db_id + ";");
				DjazAlertSplash.show(DropList.this, "Каналы скопированы успешно", Gravity.BOTTOM);
				startActivity(new Intent(DropList.this, ChannelDropList.class));
				DropList.this.finish();
			}
		};

		boolean list_enable = false;
	    c = db.rawQuery("SELECT id, icon, name, color FROM ch_list", null);
	    int len = c.getCount();
	    int id_ = c.getColumnIndex("id");
	    icon = c.getColumnIndex("icon");
	    name = c.getColumnIndex("name");
	    color = c.getColumnIndex("color");
	    for(int i = 0; i < len; i++){
	    	c.moveToPosition(i);
	    	int current_id = c.getInt(id_);
	    	// Same naming rule: list 1 uses table user_channel, any other list uses user_channel
	    	// followed by its id.
	    	String s = current_id == 1 ? "" : current_id + "";
	    	Cursor cc = db.rawQuery("SELECT user_ch_id FROM user_channel" + s, null);
	    	int count = cc.getCount();
	    	cc.close();
	    	// Skips the new list itself and lists that have no channels.
	    	if(current_id != id && count > 0){
	    		list_enable = true;
		    	component = new DComponent();
		    	component.setListener(list_click_listener);
		    	component.setChannelID(current_id);
			    component.setTitle(c.getString(name));
			    component.setResource(DjazCommon.getChannelListIcon(c.getInt(icon)));
			    component.setDrawable(DjazCommon.DrawableFromResource(this, DjazCommon.getChannelListIcon(c.getInt(icon))));
			    component.setColor(c.getInt(color));
			    component.setType(DComponent.BUTTON_LINE2);
			    list.addComponent(component);
	    	}
	    }
	    c.close();
	    // With no list to copy from, the last row added, the "Or copy from an existing one" text,
	    // is removed.
	    if(!list_enable) list.remove(list.getCount()-1);
		// Removes the header's add button and the sortable list so that only the new-list screen
		// is left.
		this.header.removeButton(12159);
		if(this.drag_listview != null) this.canvas.removeComponent(this.drag_listview.getId());
		canvas.addComponent(list);
		canvas.invalidate();
	}

}
