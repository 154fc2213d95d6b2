/*
 * Shows a dialog for editing one channel list's name, color and icon, then writes the result into
 * the ch_list table or deletes the list. The constructor builds the views once through init,
 * setComponent loads a DComponent into them, and show adds the buttons and opens the dialog, so
 * setComponent must run before show. The spinner, the icon picker and both buttons all change the
 * same component, while new_table, new_list and icon_id carry decisions from setComponent to the
 * save and delete handlers. After saving or deleting, the registered listener gets MODIFI or
 * DELETE with the list's channel id.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import ru.melterix.common.DataHelper;
import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.SelectedChannelList;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.dcomponent.ActionItem;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DEditText;

public class DjazAlertChListProperties {


	/**
	 * The builder is filled in init and gets its buttons in show; the dialog itself exists only
	 * after show, so dismiss and isShowing need show to have run first.
	 */
	private AlertDialog.Builder alertDialogBuilder;
	private AlertDialog alertDialog;
	
	private int padding,image_size;
	/**
	 * -1 means no icon was chosen, and then the save handler leaves the icon column out of the
	 * row, so an existing row keeps its stored icon.
	 */
	private int icon_id = -1;
	private DComponent component;
	private OnChangePropertiesListener ChangePropertiesListener;
	private DEditText editname;
	private Spinner spinner;
	private ImageView iconview;
	/**
	 * new_table is set when the component has a negative channel id and makes saving create the
	 * per-list table; new_list is set for a component carrying add_ic and keeps the delete button
	 * disabled.
	 */
	private boolean new_table, new_list;
	
	private Context context;
	InputMethodManager imm; 

	/**
	 * Opaque ARGB colors offered by the spinner; an index here is both the spinner position and
	 * the color stored, and setComponent finds the first selection by exact match against the
	 * component's color.
	 */
	private final Integer sp_value[] = new Integer[]{
			0xFFf44336,
			0xFFE91E63,
			0xFF9C27B0,
			0xFF673AB7,
			0xFF3F51B5,
			0xFF2196F3,
			0xFF03A9F4,
			0xFF00BCD4,
			0xFF009688,
			0xFF4CAF50,
			0xFF8bc34a,
			0xFFcddc39,
			0xffffeb3b,
			0xffffc107,
			0xffff9800,
			0xffff5722,
			0xFF795548,
			0xff9e9e9e,
			0xff607d8b
	};
	
	/**
	 * The whole dialog layout is built here, before any component is known.
	 */
	public DjazAlertChListProperties(Context _context) {
		
		context			= _context;
		imm 			= (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		init();
	}
	
	/**
	 * Scales the component's resource bitmap to an image_size square, passing the component color
	 * to scaleCenterCrop, then sets the setArrow result and a ripple whose radius is half the
	 * bitmap height, e.g. 32 dp at density 2 gives 64 px and radius 32.
	 */
	private void setIcon(DComponent component){
		Bitmap output =  DjazCommon.scaleCenterCrop(
				BitmapFactory.decodeResource(context.getResources(), component.getResource()), image_size, image_size,component.getColor());
		iconview.setImageBitmap(DjazCommon.setArrow(output,true,false));

		DjazCommon.setRippleDrawable(context,iconview,output.getHeight() / 2);
	}
	
	public void SetOnChangePropertiesListener(OnChangePropertiesListener listener){
		ChangePropertiesListener = listener;
	}
	
	public void dismiss(){
		alertDialog.dismiss();
	}
	
	/**
	 * Builds a title row holding the icon and name editor and a body holding the color label and
	 * spinner. Sizes come from 16 dp: at density 2 padding is 32 px, so the editor's side padding
	 * padding/3 is 10 px and the body's padding/2 + padding/4 is 24 px.
	 */
	public void init() {

		image_size = DjazCommon.dpToPx(32, context); 
		padding = DjazCommon.dpToPx(16, context); 

		alertDialogBuilder = DjazCommon.getAlertDialogBuilder(context, null);

		LinearLayout title = new LinearLayout(context);
		title.setOrientation(LinearLayout.VERTICAL);
		alertDialogBuilder.setCustomTitle(title);


		LinearLayout title_cont = new LinearLayout(context);
		title_cont.setOrientation(LinearLayout.HORIZONTAL);
		title_cont.setPadding(padding, padding, padding, padding);
		title.addView(title_cont);

		iconview = new ImageView(context);
		iconview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		RelativeLayout.LayoutParams iconview_p = new RelativeLayout.LayoutParams(image_size, image_size);
		iconview_p.addRule(RelativeLayout.CENTER_VERTICAL);
		iconview.setLayoutParams(iconview_p);
		title_cont.addView(iconview);	

		LinearLayout edit_cont = new LinearLayout(context);
		edit_cont.setOrientation(LinearLayout.VERTICAL);
		edit_cont.setPadding(padding / 2, 0, 0, 0);
		LinearLayout.LayoutParams edit_cont_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		edit_cont_p.gravity = Gravity.CENTER_VERTICAL;
		edit_cont.setLayoutParams(edit_cont_p);
		title_cont.addView(edit_cont);

		editname = new DEditText(context);
		editname.setTextColor(0xff00b6e7);
		editname.setPadding(padding / 3, 0, padding / 3, 0);
		editname.setIncludeFontPadding(true);
		editname.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		editname.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, image_size));
		edit_cont.addView(editname);

		// Below API 11 a 3 px colored line is drawn under the title row.
		if (Build.VERSION.SDK_INT < 11) {	
			TextView line = new TextView(context);
			line.setBackgroundColor(0xff00b6e7);
			title.addView(line, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
		}

		alertDialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				boolean result = false;

				// The back key's down event is consumed with no action and the dialog is dismissed
				// on the up event, so one press closes it once.
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					result = true;
				} else if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
					alertDialog.dismiss();
					result = true;
				}
				return result;
			}
		});


		ScrollView sc = new ScrollView(context);
		alertDialogBuilder.setView(sc);

		LinearLayout global_cont = new LinearLayout(context);
		global_cont.setOrientation(LinearLayout.VERTICAL);
		global_cont.setPadding(padding / 2 + padding / 4, 0, padding / 2 + padding / 4, 0);
		global_cont.setScrollContainer(true);
		sc.addView(global_cont);

		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setPadding(padding / 4, padding / 3, 0, padding / 3);
		container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		global_cont.addView(container);

		DEditText hidden_edit = new DEditText(context);
		hidden_edit.setIncludeFontPadding(true);
		hidden_edit.setVisibility(View.GONE);
		container.addView(hidden_edit); 

		TextView color_title = new TextView(context);
		color_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		color_title.setText("Цвет списка");
		if (Build.VERSION.SDK_INT < 11) {
			color_title.setTextColor(TvTheme.TEXT_COLOR);
		}
		RelativeLayout.LayoutParams color_title_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		color_title_p.addRule(RelativeLayout.CENTER_VERTICAL);
		color_title.setLayoutParams(color_title_p);
		container.addView(color_title);

		RelativeLayout spinner_cont = new RelativeLayout(context);
		RelativeLayout.LayoutParams spinner_cont_p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		spinner_cont_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spinner_cont.setLayoutParams(spinner_cont_p);
		container.addView(spinner_cont);

		// From here on the field itself holds the themed wrapper on old APIs, so the adapter,
		// spinner and every later use of context in setComponent and show get that theme.
		if (Build.VERSION.SDK_INT < 11){
			context = new ContextThemeWrapper(context,TvTheme.PREVIUS_DIALOG_THEME);
		}

		DAdapter adapter = new DAdapter(context,android.R.layout.simple_spinner_item, sp_value);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spinner = new Spinner(context);			
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View v, int position, long ID) {
				// Child 0 is the view of the selected item; clearing its text and painting its
				// background turns the closed spinner into a swatch. The color is also written to
				// the component and the icon redrawn, so component must be set before any
				// selection fires.
				TextView view = (TextView) parent.getChildAt(0);
				view.setText("");
				view.setBackgroundColor(sp_value[position]);
				component.setColor(sp_value[position]);
				setIcon(component);
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		spinner.setAdapter(adapter);
		
		RelativeLayout.LayoutParams spinner_p = new RelativeLayout.LayoutParams(
				DjazCommon.dpToPx(96,context),DjazCommon.dpToPx(32, context));
		spinner_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		spinner_cont.addView(spinner,spinner_p);
	}

	public boolean isShowing() {
		return alertDialog.isShowing();
	}

	/**
	 * Loads a component and fills in what a new list lacks. A component with add_ic gets the house
	 * icon; a negative channel id gets the largest stored id plus one and the largest ord plus
	 * one, e.g. highest id 7 and highest ord 4 give id 8 and ord 5.
	 */
	public void setComponent(DComponent _component){
		
		component = _component;

		new_table = false;
		if (component.getResource() == R.drawable.add_ic){
			component.setResource(DjazCommon.getChannelListIcon(DjazID.ICON_HOUSE));
			component.setDrawable(DjazCommon.DrawableFromResource(context,DjazCommon.getChannelListIcon(DjazID.ICON_HOUSE)));
			// A new list is stored with the icon it shows.
			icon_id = DjazID.ICON_HOUSE;
			new_list = true;
		}
		setIcon(component);
		
		iconview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				QuickAction action = new QuickAction(context);
				// Each of the five offered icons uses its id as the action id, which then becomes
				// icon_id and the component's resource.
				int[] icons_id = new int[]{DjazID.ICON_HOUSE,DjazID.ICON_TV,DjazID.ICON_LOVE,DjazID.ICON_BUSINESS,DjazID.ICON_CITY};
				for (int i = 0; i < icons_id.length; i++) {
					action.addActionItem(new ActionItem(icons_id[i], null,DjazCommon.getChannelListIcon(icons_id[i]),TvTheme.MENU_ICON_COLOR));
				}
				action.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos, int actionId) {
						source.dismiss();
						icon_id = actionId;
						component.setResource(DjazCommon.getChannelListIcon(actionId));
						component.setDrawable(DjazCommon.DrawableFromResource(context,DjazCommon.getChannelListIcon(actionId)));
						setIcon(component);

					}
				});
				action.show(v);

			}
		});
		
		// Only the first matching color is selected; if none matches, the spinner keeps its
		// current position and the component's color stays until the user picks one.
		for (int i = 0; i < sp_value.length; i++) {
			if (component.getColor() == sp_value[i]){
				spinner.setSelection(i, true);
				break;
			}
		}
		
		int channel_id = component.getChannelID();
		if (channel_id < 0){
			new_table = true;
			SQLiteDatabase db = DataHelper.getInstance(context,null).getDatabase();
			// Descending order puts the largest id in the first row.
			Cursor c = db.rawQuery("SELECT * FROM ch_list ORDER BY id DESC", null);
			c.moveToFirst(); 
			channel_id = c.getInt(c.getColumnIndex("id"))+1;
			c.close();
			
			// A separate query is needed because ord order need not follow id order.
			c = db.rawQuery("SELECT * FROM ch_list ORDER BY ord DESC", null);
			c.moveToFirst(); 
			int ord = c.getInt(c.getColumnIndex("ord"));
			c.close();
			component.setChannelOrd(ord+1);
		}		
		String name = component.getTitle();
		// A title equal to this fixed string is replaced by a default name ending in the channel
		// id, e.g. id 8 gives a name ending in 8.
		if ("Добавить".equalsIgnoreCase(name)){
			name = "Новый список " + channel_id;	
		}

		component.setChannelID(channel_id);
		component.setTitle(name);
		editname.setText(name); 
	}
	
	
	/**
	 * Action codes sent as the first argument of onChange: MODIFI after saving, DELETE after
	 * removal.
	 */
	public static final int MODIFI = -1;
	public static final int DELETE = -2;
	
	public interface OnChangePropertiesListener {
		void onChange(int action,int id);
	}

	/**
	 * Drop-down rows are bare 32 dp color swatches; the closed view comes from the base
	 * ArrayAdapter with simple_spinner_item and is blanked and painted by the selection listener.
	 */
	private class DAdapter extends ArrayAdapter<Integer> implements
	SpinnerAdapter {
		Context context;
		Integer[] items;
		int height;

		public DAdapter(Context _context, int textViewResourceId, Integer[] objects) {
			super(_context, textViewResourceId, objects);
			this.context   = _context;
			this.items     = objects;
			this.height = DjazCommon.dpToPx(32, context);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {

			TextView swatch = new TextView(context);
			swatch.setHeight(height);
			swatch.setBackgroundColor(items[position]);
			return swatch;
		}
	}
	
	/**
	 * Buttons are added, the dialog created and shown, and then click listeners are set on the
	 * buttons directly, so the positive button saves and dismisses explicitly instead of through
	 * the builder's default handling.
	 */
	public void show() {
		
		// The cancel label goes on the negative button in the material theme and on the neutral
		// one otherwise; the button labeled with a single space is turned into the delete button
		// below.
		if (TvTheme.material_theme){
			alertDialogBuilder.setNegativeButton("Отмена", null);
			alertDialogBuilder.setNeutralButton(" ", null);
		} else {
			alertDialogBuilder.setNegativeButton(" ", null);
			alertDialogBuilder.setNeutralButton("Отмена", null);
		}
		
		alertDialogBuilder.setPositiveButton("Сохранить", null);

		alertDialog = alertDialogBuilder.create();
		alertDialog.show();
		
		// The empty button (neutral in the material theme, negative otherwise) becomes the delete button
		final Button NegativeButton = alertDialog.getButton(TvTheme.material_theme ? DialogInterface.BUTTON_NEUTRAL : DialogInterface.BUTTON_NEGATIVE);
		
		// Posted so it runs after layout, when getHeight returns the real height; a 48 px button
		// gets a trash icon 60 px wide (48/4*5) and 48 px high.
		NegativeButton.post(new Runnable() {
			@Override
			public void run() {

			if (!TvTheme.material_theme) {
				int b_h = NegativeButton.getHeight();
				Drawable normal = DjazCommon.DrawableFromResource(context, R.drawable.trash_ic);
				normal.setBounds(0, 0, b_h/4*5, b_h);
				normal.setColorFilter(new PorterDuffColorFilter(0xffaa3636, PorterDuff.Mode.SRC_ATOP));
				NegativeButton.setCompoundDrawables(normal, null, null,null);
				NegativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				NegativeButton.setText("Удалить");
				}
				
				// Deletion is disabled when fewer than two lists are selected or the list is new.
				if (SelectedChannelList.getInstance(context).size() < 2 || new_list){
					NegativeButton.setEnabled(false);
				}
				NegativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The edited name is copied first so the warning quotes what the user
						// typed.
						component.setTitle(editname.getText().toString());
						String name = component.getTitle();
						DjazAlertWarning alert_warn = new DjazAlertWarning(context,"Точно удаляем список \""+name+"\" ?");
						alert_warn.setButtoneText("Удалить", "Отмена");
						alert_warn.setAlertButtonClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the warning's BUTTON_NEGATIVE deletes; any other button
								// leaves everything as it was.
								switch (which) {

								case DialogInterface.BUTTON_NEGATIVE:
									SQLiteDatabase db = DataHelper.getInstance(context,null).getDatabase();

									// The list's own table, named by its channel id, is dropped
									// before its ch_list row is deleted, then the listener is told
									// and the dialog closed.
									DataHelper.getInstance(context,null).deleteUserTable(String.valueOf(component.getChannelID()));
									
									db.delete("ch_list", "id="+component.getChannelID(), null);

									ChangePropertiesListener.onChange(DELETE,component.getChannelID());

									dismiss();
									break;

								default:
									break;
								}		
							}
						});
						alert_warn.show();
					}
				});
			}
		});
		
		alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The editor is read only at save time; typing does not change the component.
				component.setTitle(editname.getText().toString());

				DataHelper dtb_helper = DataHelper.getInstance(context,null);
				SQLiteDatabase db = dtb_helper.getDatabase();

				// For a list without a stored table, the table is created before its ch_list row
				// is written.
				if (new_table){
					DataHelper.getInstance(context,null).createNewUserTable(String.valueOf(component.getChannelID()));
				}

				ContentValues cv = new ContentValues();
				
				cv.put("id", component.getChannelID());
				
				cv.put("name", component.getTitle());
				cv.put("color", component.getColor());
				if (icon_id > -1) cv.put("icon", icon_id);
				cv.put("ord", component.getChannelOrd());
				// The row count for this id decides between update and insert; both use the same
				// values, including the id.
				Cursor c = db.rawQuery("SELECT * FROM ch_list WHERE id = "+ component.getChannelID(),null);
				c.moveToFirst();
				int len = c.getCount(); 
				c.close();
				if (len > 0){
					db.update("ch_list", cv, "id = "+component.getChannelID(), null);
				} else db.insert("ch_list", null, cv);

				// The listener is told before the dialog closes, with the id saved above.
				ChangePropertiesListener.onChange(MODIFI,component.getChannelID());
				dismiss();
			}
		});	
	}

}
