/*
 * Side drawer panel that lists programme categories. It holds a small top spacer and a DjazList
 * with one menu-line entry per category, whose name, icon and color come from DjazCommon by
 * category id. Item clicks go through setOnItemClickListener, which closes the drawer before
 * passing the click on. rebuild recreates the spacer, the list and its entries, while setUpdateNum
 * only redraws the current rows.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.melterix.common.DjazCommon;
import ru.melterix.common.DjazID;
import ru.melterix.common.TvTheme;
import ru.melterix.tv.dcomponent.DComponent;

public class DjazRightMenu extends LinearLayout {

	private DjazList list;
	private DrawerLayout drawer;
	private Context context;
	
	public DjazRightMenu(Context ctx, DrawerLayout _drawer) {
		super(ctx);
		this.setOrientation(LinearLayout.VERTICAL);
		context = ctx;
		this.setBackgroundColor(TvTheme.MAIN_MENU_BACKGROUND_COLOR);
		drawer = _drawer;
		
		init();
	}

	/**
	 * Runs from the constructor and from rebuild. Clearing the children first keeps a rebuild from
	 * stacking a second spacer and list under the first.
	 */
	private void init() {
        int padding = DjazCommon.dpToPx(8,context);

	    this.removeAllViews();
		
	    // The spacer's bottom padding puts an 8dp gap above the list, and its 0.1 text size keeps
	    // its own line height close to nothing.
	    TextView spacer = new TextView(context);
	    spacer.setPadding(0, 0, 0, padding);
	    spacer.setTextSize(0.1f);
	    addView(spacer);
	    
	    // Each init creates a new list object. A click listener set on the previous list does not
	    // carry over, so setOnItemClickListener has to be called again after rebuild.
	    list = new DjazList(context,null,null);
	    // A zero height and a null divider remove the separators between category rows.
	    list.setDividerHeight(0);
	    list.setDivider(null);
	    this.addView(list);

        // Category entries
        DComponent dc = new DComponent();
        // The order of the addComponent calls sets each row's position. Film is at position 0 and
        // CATEGORY_NOT is last at position 7, and the click callback's position follows this
        // order.
        dc.setID(DjazID.CATEGORY_FILM);
        dc.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_FILM));
        dc.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_FILM)));
        dc.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_FILM));
        dc.setType(DComponent.MENU_LINE);
        list.addComponent(dc);

        DComponent dc1 = new DComponent();
        dc1.setID(DjazID.CATEGORY_SERIAL);
        dc1.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_SERIAL));
        dc1.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_SERIAL)));
        dc1.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_SERIAL));
        dc1.setType(DComponent.MENU_LINE);
        list.addComponent(dc1);


        DComponent dc2 = new DComponent();
        dc2.setID(DjazID.CATEGORY_RAZVLEKATELNAYA);
        dc2.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_RAZVLEKATELNAYA));
        dc2.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_RAZVLEKATELNAYA)));
        dc2.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_RAZVLEKATELNAYA));
        dc2.setType(DComponent.MENU_LINE);
        list.addComponent(dc2);


        DComponent dc3 = new DComponent();
        dc3.setID(DjazID.CATEGORY_POZNAVATELNAYA);
        dc3.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_POZNAVATELNAYA));
        dc3.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_POZNAVATELNAYA)));
        dc3.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_POZNAVATELNAYA));
        dc3.setType(DComponent.MENU_LINE);
        list.addComponent(dc3);

        DComponent dc4 = new DComponent();
        dc4.setID(DjazID.CATEGORY_SPORT);
        dc4.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_SPORT));
        dc4.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_SPORT)));
        dc4.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_SPORT));
        dc4.setType(DComponent.MENU_LINE);
        list.addComponent(dc4);


        DComponent dc5 = new DComponent();
        dc5.setID(DjazID.CATEGORY_NOVOSTI);
        dc5.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_NOVOSTI));
        dc5.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_NOVOSTI)));
        dc5.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_NOVOSTI));
        dc5.setType(DComponent.MENU_LINE);
        list.addComponent(dc5);


        DComponent dc6 = new DComponent();
        dc6.setID(DjazID.CATEGORY_DETYAM);
        dc6.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_DETYAM));
        dc6.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_DETYAM)));
        dc6.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_DETYAM));
        dc6.setType(DComponent.MENU_LINE);
        list.addComponent(dc6);

        DComponent dc7 = new DComponent();
        // The CATEGORY_NOT entry is built the same way as the others from its id and is always the
        // final row.
        dc7.setID(DjazID.CATEGORY_NOT);
        dc7.setTitle(DjazCommon.getCategoryName(DjazID.CATEGORY_NOT));
        dc7.setDrawable(DjazCommon.DrawableFromResource(context, DjazCommon.getCategoryResource(DjazID.CATEGORY_NOT)));
        dc7.setColor(DjazCommon.getCategoryColor(DjazID.CATEGORY_NOT));
        dc7.setType(DComponent.MENU_LINE);
        list.addComponent(dc7);

	}

	/**
	 * Rebuilds every row from the category lookups and forces a redraw. The list is replaced, so
	 * listeners must be set again afterwards.
	 */
	public void rebuild() {
		init();
		list.invalidateViews();
	}

	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		// Wraps the caller's listener so each tap first closes every drawer of the given
		// DrawerLayout and then forwards the same parent, view, position and id. The listener must
		// not be null, because it is called on every click.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				drawer.closeDrawers();
				listener.onItemClick(parent, view, position, id);
			}
			
		});		
	}

	/**
	 * Only redraws the visible rows of the current list, and the result does not depend on n.
	 */
	public void setUpdateNum(int n) {
		list.invalidateViews();
	}
}
