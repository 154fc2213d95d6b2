/*
 * A file and folder chooser dialog that is built and shown by its constructor and reports the
 * chosen path through a Result callback. listDirs refills m_entries with the current directory's
 * subdirectories and the files whose names end in one of four suffixes, sorted with directories
 * first. DirAdapter draws rows straight from that shared list, so every change of m_currentDir
 * (navigating, creating a folder, deleting) calls listDirs and then installs a fresh adapter.
 * Tapping a file picks it at once, a long press offers deletion, and an optional button prompts
 * for a name and creates a folder.
 */
package ru.melterix.subscreens;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.R;
import ru.melterix.tv.dcomponent.DDirLine;

public class DjazAlertChooseDirectory implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	
	private Context m_context = null;
	private Result m_result = null;
	private File m_currentDir;
	private DjazAlertTitle title;
	/**
	 * A name passes the filter if it ends with any of these four suffixes; setFileType overwrites
	 * all four, so it must run before listDirs.
	 */
	private String type0=".tvc",type1="",type2="",type3="";
	
	/**
	 * Backing list for every DirAdapter; listDirs clears and refills it in place.
	 */
	private List<File> m_entries = new ArrayList<File>();
	private AlertDialog folderDialog;
	/**
	 * Only FOLDER is compared against the constructor's type argument; any other value gets a
	 * file-selection title.
	 */
	public static final int FOLDER = 0;
	public static final int FILE = 1;
	private ListView m_list;
	/**
	 * Set by onItemLongClick and read later by the delete confirmation listener to choose between
	 * a single delete and a recursive one.
	 */
	private boolean isfile;
	private Button PositiveButton;
	
	/**
	 * Receives m_currentDir, which is a directory unless a file row was tapped.
	 */
	public interface Result { void onChooseDirectory(File result); }

    public void setFileType(String type0, String type1, String type2,String type3)
    {
    	this.type0 = type0;
		this.type1 = type1;
		this.type2 = type2;
		this.type3 = type3;
    }
    private void listDirs() {
		
		// The progress alert is shown and dismissed within this one call, because the listing and
		// sorting run synchronously on the calling thread.
		final DjazAlertAnimated alert=new DjazAlertAnimated(m_context,"\u0427\u0442\u0435\u043d\u0438\u0435...");
		alert.show();
		
		m_entries.clear();
		
		// listFiles returns null for an unreadable directory, and the list then holds at most the
		// ".." entry.
		File[] files = m_currentDir.listFiles();
		
		// ".." is added only when a parent exists, so the getParentFile call in onItemClick never
		// sees a missing parent.
		if (m_currentDir.getParent() != null) { m_entries.add(new File("..")); }
		
		if (files != null) {
			for (File file : files) { 
				// An empty suffix matches every name, so the default constructor passes ".tvc" for
				// all four suffixes.
				if (file.isDirectory()||file.getName().endsWith(type0)||file.getName().endsWith(type1)||file.getName().endsWith(type2)||file.getName().endsWith(type3)) 
				m_entries.add(file);
			}
		}
		// Directories sort before files, then names compare case-insensitively; for example,
		// folders "b" and "a" and the file "A.tvc" come out as a, b, A.tvc.
		Collections.sort(m_entries, new Comparator<File>() {
		    @Override
		    public int compare(File file, File file2) {
		        return file.isDirectory() && file2.isFile() ? -1 : file.isFile() && file2.isDirectory() ? 1 :
		               file.getName().toLowerCase().compareTo(file2.getName().toLowerCase());
		    }
		});
		
		alert.dismiss();
	}
    
	/**
	 * Delegates with addDir true, so the add-folder button is present.
	 */
	public DjazAlertChooseDirectory(final Context ctx,final Result res, String startDir,final int SH,final int VS,int type) {
		this(ctx,res, startDir,SH,VS,type, ".tvc",".tvc",".tvc",".tvc",true);
	}	
	
	/**
	 * Builds, sizes and shows the dialog immediately; SH and VS give the space the list may fill,
	 * at 90 percent of each.
	 */
	public DjazAlertChooseDirectory(final Context ctx,final Result res, String startDir,final int SH,final int VS, final int type, String type0, String type1, String type2, String type3,boolean addDir) {
			m_context = ctx;
			m_result = res;
			setFileType(type0, type1, type2,type3);
			
			// A null startDir falls back to the external storage root.
			if (startDir != null) { m_currentDir = new File(startDir); } else { m_currentDir = Environment.getExternalStorageDirectory(); }
				
			listDirs();
			final DirAdapter adapter = new DirAdapter();
	
			AlertDialog.Builder builder;
    		// Below API 11 the builder gets a themed context wrapper; newer versions use the
    		// caller's context as is.
    		if(Build.VERSION.SDK_INT<11) { builder = new AlertDialog.Builder(new ContextThemeWrapper(ctx, TvTheme.PREVIUS_DIALOG_THEME)); } else {
    			builder = new AlertDialog.Builder(ctx);
    		}
			
			title  = new DjazAlertTitle(m_context);
			// FOLDER selects the first title; otherwise addDir chooses between the other two.
			title.setTitle((type==FOLDER?"\u0412\u044b\u0431\u043e\u0440 \u043f\u0430\u043f\u043a\u0438":addDir?"\u0412\u044b\u0431\u043e\u0440 \u0444\u0430\u0439\u043b\u0430":"\u0412\u044b\u0431\u043e\u0440 \u043b\u043e\u0433\u043e\u0442\u0438\u043f\u0430"));
			title.setPath(m_currentDir.getAbsolutePath());
			
			builder.setCustomTitle(title);

		// Reports whatever m_currentDir holds at the moment of the click, then closes the chooser.
		builder.setPositiveButton("\u0412\u044b\u0431\u0440\u0430\u0442\u044c", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   if(m_result!=null) m_result.onChooseDirectory(m_currentDir);
	               dialog.dismiss();
	           }
	       });

	       DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               dialog.cancel();
	           }
	       };

			// The material theme puts Cancel on the negative slot and the add-folder button on the
			// neutral slot; the other theme swaps them. The blank label and null listener only
			// reserve the slot until the posted Runnable fills it in.
			if(TvTheme.material_theme){
				builder.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", listener);
				if(addDir) builder.setNeutralButton(" ", null);
			} else {
				builder.setNeutralButton("\u041e\u0442\u043c\u0435\u043d\u0430",listener);
				if(addDir)builder.setNegativeButton(" ", null);
			}
			
		    AlertDialog m_alertDialog = builder.create();
		    
		    m_list = new ListView(ctx);
		    m_list.setOnItemClickListener(this);
		    m_list.setOnItemLongClickListener(this);
		    m_list.setAdapter(adapter);
			RelativeLayout cont = new RelativeLayout(ctx);
			RelativeLayout.LayoutParams contParams = new RelativeLayout.LayoutParams(
					(int)(SH*0.9f), (int)(VS*0.9f));
			cont.addView(m_list,contParams);
		    m_alertDialog.setView(cont);
		    m_alertDialog.show();
     	    
		    // getButton is read after show() so that the buttons exist.
		    PositiveButton = m_alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

			// Final so that the posted Runnable can capture it.
			final int b_color;
			if(TvTheme.material_theme){
				b_color = PositiveButton.getTextColors().getDefaultColor();
			} else {
				b_color = TvTheme.DROP_LINE_TEXT_COLOR;
			}

			// the "add folder" button: neutral in the material theme, negative otherwise
			final Button NegativeButton = m_alertDialog.getButton(TvTheme.material_theme?DialogInterface.BUTTON_NEUTRAL:DialogInterface.BUTTON_NEGATIVE);
			
		    if(addDir&&NegativeButton!=null)
		    NegativeButton.post(new Runnable(){
				@Override
				public void run() {
					if(!TvTheme.material_theme) {
						int b_h = NegativeButton.getHeight();
						Drawable normal = DjazCommon.DrawableFromResource(m_context, R.drawable.folder_add_ic);
						// The icon keeps a 5:4 width-to-height ratio using integer math; for
						// example, a height of 50 gives (50/4)*5 = 60 wide.
						normal.setBounds(0, 0, (b_h / 4) * 5, b_h);
						normal.setColorFilter(new PorterDuffColorFilter(b_color, PorterDuff.Mode.SRC_ATOP));
						NegativeButton.setCompoundDrawables(normal, null, null, null);
						NegativeButton.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					} else {
						NegativeButton.setText("\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c");
					}
					// Setting the listener directly on the Button replaces the dialog's own click
					// handling, so opening the name prompt leaves the chooser open.
					NegativeButton.setOnClickListener(new Button.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
								alert.setTitle("\u0412\u0432\u0435\u0434\u0438\u0442\u0435 \u0438\u043c\u044f \u043d\u043e\u0432\u043e\u0439 \u043f\u0430\u043f\u043a\u0438");
								final InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
								final EditText edit = new EditText(m_context);
								edit.setFocusableInTouchMode(true);
								edit.requestFocus();
								edit.setSingleLine();
								edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
								// Posted so that focus and the soft keyboard are requested after
								// the field is attached to the window.
								edit.post(new Runnable() {
									@Override
									public void run() {
										edit.requestFocusFromTouch();
										imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);
									}
								});
								edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
									public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
										boolean handled = false;
										if (actionId == EditorInfo.IME_ACTION_DONE) {
											imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
											// The folder-name dialog is held in a field so the keyboard's
											// Done action can close it the same way the positive button
											// does.
											folderDialog.dismiss();
											greateNewFolder(v.getText().toString().trim());
											handled = true;
										}
										return handled;
									}
								});
								alert.setView(edit);
								// The prompt cannot be cancelled the default way; the key listener
								// handles Back itself so it can hide the keyboard first, and only
								// on ACTION_UP.
								alert.setCancelable(false);
								alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
									@Override
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										boolean res = true;
										if (event.getAction() == KeyEvent.ACTION_UP) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
												imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
												dialog.dismiss();
											} else res = false;
										} else res = false;
										return res;
									}
								});
								alert.setNegativeButton("\u041e\u0442\u043c\u0435\u043d\u0430", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
										dialog.cancel();
									}
								});
								alert.setPositiveButton("\u0421\u043e\u0437\u0434\u0430\u0442\u044c", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
										// The trimmed name goes to greateNewFolder, which rejects
										// an empty result.
										greateNewFolder(edit.getText().toString().trim());
										dialog.cancel();
									}
								});
								// folderDialog is assigned before show() because the Done action
								// on the keyboard dismisses it through this field.
								folderDialog = alert.create();
								folderDialog.show();
								DjazCommon.changeFontSize(m_context,folderDialog);
							}
						});
					}
				});
		}
	/**
	 * On success, navigates into the new folder and relists it. mkdirs also returns false when the
	 * folder already exists, which shows the error splash. Since the name is appended after a
	 * slash, "a/b" typed in /sdcard creates /sdcard/a/b and moves into b.
	 */
	private void greateNewFolder(String name) {
		if(name!=null&&name.length()>=1){
		String new_name = m_currentDir.getAbsolutePath()+"/"+name;
		File myDir = new File(new_name);
		if (myDir.mkdirs()) {
			m_currentDir = new File(new_name);
			title.setPath(m_currentDir.getAbsolutePath());
			listDirs();
			m_list.setAdapter(new DirAdapter());
			DjazAlertSplash.show(m_context,"\u041f\u0430\u043f\u043a\u0430 \""+name+"\" \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0441\u043e\u0437\u0434\u0430\u043d\u0430" ,Gravity.CENTER);
		}  else {
			DjazAlertSplash.show(m_context, "\u041e\u0448\u0438\u0431\u043a\u0430" ,Gravity.CENTER);
		}}else {
			DjazAlertSplash.show(m_context, "\u041d\u0435\u0434\u043e\u043f\u0443\u0441\u0442\u0438\u043c\u043e\u0435 \u0438\u043c\u044f" ,Gravity.CENTER);
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// The bounds check ignores positions outside the current entry list.
		if (pos >= 0 && pos < m_entries.size()) {
			
			// A file tap stores the file in m_currentDir and fires the positive button, which
			// reports it and closes the dialog; the early return skips relisting.
			if( m_entries.get(pos).getName().equals("..")) { m_currentDir = m_currentDir.getParentFile();} else
			if( m_entries.get(pos).isFile()) { m_currentDir = m_entries.get(pos); PositiveButton.performClick(); return;}else
			 m_currentDir = m_entries.get(pos);
			// A new adapter is installed after listDirs has refilled the shared list, and the
			// title path then follows m_currentDir.
			listDirs();
			DirAdapter adapter = new DirAdapter();
			m_list.setAdapter(adapter);
			title.setPath(m_currentDir.getAbsolutePath());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,long id) {
		isfile = false;
		if (pos >= 0 && pos < m_entries.size()) {
			// The ".." entry and out-of-range positions return false, so no delete prompt is shown
			// for them.
			if( m_entries.get(pos).getName().equals("..")) { return false; } else
			{
				if( m_entries.get(pos).isFile()) isfile = true;
			}
		} else return false;
			// Captured as a final value for the listener, which rebuilds the full path from
			// m_currentDir when it runs.
			final String filename = m_entries.get(pos).getName();
			String message;
			if(isfile)
				message = "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u0444\u0430\u0439\u043b \""+filename+"\" \u043e\u043d \u043c\u043e\u0436\u0435\u0442 \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u044c \u0432\u0430\u0436\u043d\u044b\u0435 \u0434\u0430\u043d\u043d\u044b\u0435";else
					message = "\u0412\u044b \u0443\u0432\u0435\u0440\u0435\u043d\u044b \u0447\u0442\u043e \u0445\u043e\u0442\u0438\u0442\u0435 \u0443\u0434\u0430\u043b\u0438\u0442\u044c \u043f\u0430\u043f\u043a\u0443 \""+filename+"\" \u043e\u043d\u0430 \u043c\u043e\u0436\u0435\u0442 \u0441\u043e\u0434\u0435\u0440\u0436\u0430\u0442\u044c \u0432\u0430\u0436\u043d\u044b\u0435 \u0444\u0430\u0439\u043b\u044b";
				
			DjazAlertWarning ddialog = new DjazAlertWarning(m_context,message);
			ddialog.setButtoneText("\u0423\u0434\u0430\u043b\u0438\u0442\u044c","\u041e\u0442\u043c\u0435\u043d\u0430");

			DialogInterface.OnClickListener ButtonListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					switch (which)
					{
					// This branch only closes the warning; deletion happens in the BUTTON_NEGATIVE
					// branch.
					case DialogInterface.BUTTON_POSITIVE:
						
						dialog.dismiss();
						
					break;
					case DialogInterface.BUTTON_NEGATIVE:
						
						dialog.dismiss();
						File file = new File(m_currentDir.getAbsolutePath()+"/"+filename);
						// A failed delete shows no message, but the list is relisted and redrawn
						// either way.
						if(isfile){
							if(file.delete())
							{
								DjazAlertSplash.show(m_context, "\u0424\u0430\u0439\u043b \""+filename+"\" \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0443\u0434\u0430\u043b\u0435\u043d" ,Gravity.CENTER);
							}
						}else {
							if(DeleteRecursive(file)) {
								DjazAlertSplash.show(m_context, "\u041f\u0430\u043f\u043a\u0430 \""+filename+"\" \u0443\u0441\u043f\u0435\u0448\u043d\u043e \u0443\u0434\u0430\u043b\u0435\u043d\u0430" ,Gravity.CENTER);
							}
						}					
						listDirs();
						DirAdapter adapter = new DirAdapter();
						m_list.setAdapter(adapter);
					break;
					default:
						break;
				   }
				}
			};
			ddialog.setAlertButtonClickListener(ButtonListener);
			ddialog.show();
				return true;
	}
	/**
	 * Deletes children depth-first and ignores their individual results; the return value is
	 * whether the top entry itself was removed. For example, a folder holding one file has the
	 * file deleted first and then returns the folder's own delete result.
	 */
	private boolean DeleteRecursive(File fileOrDirectory) {
	    if (fileOrDirectory.isDirectory()) {
	        File[] children = fileOrDirectory.listFiles();
	        if (children != null)
	            for (File child : children)
	                DeleteRecursive(child);
	    }

	    return fileOrDirectory.delete();
	}

	/**
	 * Satisfies DialogInterface.OnClickListener and does nothing.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	/**
	 * Wraps m_entries directly with resource id 0, since getView builds its own row views.
	 */
	public class DirAdapter extends ArrayAdapter<File> {

		public DirAdapter() {
			super(m_context, 0, m_entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// filling new views with directory name
			DDirLine line = new DDirLine(m_context);
			// Only the ".." entry is drawn as the back entry.
			if (m_entries.get(position) != null&&!m_entries.get(position).getName().equals("..")) {
				// Files get the file icon and directories the folder icon; both show the bare
				// name.
				if(m_entries.get(position).isFile()) {
					line.setText(m_entries.get(position).getName());
					line.setImage(R.drawable.file_ic);
				} else {
					line.setText(m_entries.get(position).getName());
					line.setImage(R.drawable.folder_ic);
				}
			} else { 
				line.setText("..");
				line.setImage(R.drawable.folder_back_ic);
			}
			return line;
		}
	}
}
