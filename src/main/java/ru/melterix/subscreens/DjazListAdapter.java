/*
 * Adapts a list of DComponent items for a ListView. getCount does not read the list directly; it
 * returns a cached size that refreshSize recomputes. Each mutator here calls refreshSize, as does
 * notifyDataSetChanged, so code that edits the public list directly must call notifyDataSetChanged
 * before the new count shows. getView picks a row view class from each component's type.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.melterix.tv.dcomponent.DButtonLine;
import ru.melterix.tv.dcomponent.DButtonLine2;
import ru.melterix.tv.dcomponent.DChannelLine;
import ru.melterix.tv.dcomponent.DComponent;
import ru.melterix.tv.dcomponent.DDividerLine;
import ru.melterix.tv.dcomponent.DDropChannelLine;
import ru.melterix.tv.dcomponent.DHeadDateline;
import ru.melterix.tv.dcomponent.DHeadline;
import ru.melterix.tv.dcomponent.DListLine;
import ru.melterix.tv.dcomponent.DMenuLine;
import ru.melterix.tv.dcomponent.DNullLine;
import ru.melterix.tv.dcomponent.DSearchLine;
import ru.melterix.tv.dcomponent.DSelectChannelLine;
import ru.melterix.tv.dcomponent.DSettingCheckLine;
import ru.melterix.tv.dcomponent.DSettingDividerLine;
import ru.melterix.tv.dcomponent.DSettingLine;
import ru.melterix.tv.dcomponent.DTextLine;

public class DjazListAdapter extends BaseAdapter {

    /**
     * Public so that DjazList can edit it in place. setComponents replaces it, and it is null
     * after Recucle.
     */
    public volatile List<DComponent> components;
    private Context context;
    private boolean use_programm_filter;

    /**
     * Private and never reassigned, so isEnabled reports every row as enabled.
     */
    private boolean enable = true;

    /**
     * When true, getView ignores convertView and builds every row from scratch. Set through
     * Rebuild.
     */
    private boolean rebuild = false;
    /**
     * Cached count, written under synchronized refreshSize and read without a lock by getCount.
     */
    volatile int size = 0;
	
	public DjazListAdapter(Context context, int size){
		super();
		this.context = context;
		components = new ArrayList<>(size);
		components.clear();
	}

	/**
	 * clear first sets size to 0, so getCount returns 0. Any later call that touches components
	 * hits the null list.
	 */
	public void Recucle(){
		clear();
		components = null;
		context = null;
	}
	
    protected void clear() {
		components.clear();
		refreshSize();
	}
    
    protected void addComponent(DComponent component) {
		components.add(component);
		refreshSize();
	}
    
    protected void add(int location,DComponent component) {
		components.add(location,component);
		refreshSize();
	}
    
    public DComponent getComponent(int location) {
		return (DComponent) getItem(location);
	}
	
	protected List<DComponent> getComponents() {
		return components;
	}

    /**
     * Keeps the caller's list itself, so the caller's later edits show only after the next
     * refreshSize.
     */
    protected void setComponents(List<DComponent> components) {
		this.components = components;
		refreshSize();
	}
    
    @Override
    public void notifyDataSetChanged() {
    	refreshSize();
    	super.notifyDataSetChanged();
    }

	@SuppressWarnings("unused")
    protected void remove(int location){
		components.remove(location);
		refreshSize();
	}
	
	public void removeByID(int id){
		// Removes only the first item with a matching ID. With no match the list is unchanged, but
		// the size is still refreshed.
		for(int i=0;i<components.size();i++){
			if(components.get(i).getID() == id){
				components.remove(i);
				break;
			}
		}
		refreshSize();
	}

	public synchronized void refreshSize(){
		size = components.size();
	}
	
	@Override
	public int getCount() {
		return size;
	}

	@Override
	public boolean isEnabled(int position) {
		return enable;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void Rebuild(boolean rebuild) {
		this.rebuild = rebuild;
	}
	
	public void setUseProgrammFilter(boolean use){
		this.use_programm_filter = use;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View v = null;
		// Goes through getItem, so a negative position yields the first component.
		DComponent component = getComponent(position);
		// With no recycled view, or when rebuild is set, a new view is built for each type.
		if(convertView==null || rebuild){
			switch (component.getType()){
			case DComponent.CHANNEL_LINE:
					v = new DChannelLine(context,component);
				break;
			case DComponent.MENU_LINE:
					v = new DMenuLine(context,component);
				break;
			case DComponent.CHEKBOX_LINE:	
					v = new DSelectChannelLine(context,component);
				break;
			case DComponent.HEAD_LINE:
					v = new DHeadline(context,component);
				break;
			case DComponent.HEAD_DATE_LINE:
					v = new DHeadDateline(context,component);
				break;			
			case DComponent.DROP_LINE:
					// DROP_LINE and LIST_LINE use the context-only constructor and then get their
					// component through setComponent.
					v = new DDropChannelLine(context);
					((DDropChannelLine)v).setComponent(component);
				break;
			case DComponent.TEXT_LINE:
				v = new DTextLine(context,component);
				break;
			case DComponent.BUTTON_LINE:
				v = new DButtonLine(context,component);
				break;
			case DComponent.SETTING_LINE:
				v = new DSettingLine(context,component);
				break;
			case DComponent.SETTING_CHECK_LINE:
				v = new DSettingCheckLine(context,component);
				break;
			case DComponent.SEARCH_LINE:
				v = new DSearchLine(context,component);
				break;
			case DComponent.DIVIDER_LINE:
				v = new DDividerLine(context,component);
				break;
			case DComponent.NULL_LINE:
				v = new DNullLine(context,component);
				break;
			case DComponent.SETTING_DIVIDER_LINE:
				v = new DSettingDividerLine(context,component);
				break;
			case DComponent.BUTTON_LINE2:
				v = new DButtonLine2(context,component);
				break;
			case DComponent.LIST_LINE:
				v = new DListLine(context);
				((DListLine)v).setComponent(component);
				break;
			// An unknown type leaves v null, and null is returned.
			default:
				break;
			}
			
		} else {
			// Only the checkbox, head-date and search types reuse convertView, and only when its
			// class matches, rebinding it through setComponent. Every other type builds a new
			// view. An unknown type returns convertView unchanged.
			v = convertView;
			switch (component.getType()){
			case DComponent.CHANNEL_LINE:
				v = new DChannelLine(context,component);
				break;
			case DComponent.MENU_LINE:
				v = new DMenuLine(context,component);
				break;
			case DComponent.CHEKBOX_LINE:	
				if(v instanceof DSelectChannelLine)
					((DSelectChannelLine)v).setComponent(component);
				else
					v = new DSelectChannelLine(context,component);
				break;
			case DComponent.HEAD_LINE:
				if(v instanceof DHeadline) 
					v = new DHeadline(context,component);
				else
					v = new DHeadline(context,component);
				break;
			case DComponent.HEAD_DATE_LINE:
				if(v instanceof DHeadDateline) 
					((DHeadDateline)v).setComponent(component);
				else 
					v = new DHeadDateline(context,component);
				break;			
			case DComponent.DROP_LINE:
				v = new DDropChannelLine(context);
				((DDropChannelLine)v).setComponent(component);
				break;
			case DComponent.TEXT_LINE:
				v = new DTextLine(context,component);
				break;
			case DComponent.BUTTON_LINE:
				v = new DButtonLine(context,component);
				break;
			case DComponent.SETTING_LINE:
				v = new DSettingLine(context,component);
				break;
			case DComponent.SETTING_CHECK_LINE:
				v = new DSettingCheckLine(context,component);
				break;
			case DComponent.SEARCH_LINE:
				if(v instanceof DSearchLine)
					((DSearchLine)v).setComponent(component);
				else
					v = new DSearchLine(context,component);
				break;				
			case DComponent.DIVIDER_LINE:
				v = new DDividerLine(context,component);
				break;
			case DComponent.NULL_LINE:
				v = new DNullLine(context,component);
				break;
			case DComponent.SETTING_DIVIDER_LINE:
				v = new DSettingDividerLine(context,component);
				break;
			case DComponent.BUTTON_LINE2:
				v = new DButtonLine2(context,component);
				break;
			case DComponent.LIST_LINE:
				v = new DListLine(context);
				((DListLine)v).setComponent(component);
				break;
			default:
				break;
			}
		}
	    return v;
	}

	@Override
	public Object getItem(int location) {
		// A negative location maps to 0, so -1 returns the first item. An index at or past the
		// end, or any index on an empty list, makes List.get throw IndexOutOfBoundsException.
		return components.get(location < 0 ? 0 : location);
	}
	
}
