package ru.melterix.subscreens;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import java.util.List;
import java.util.Vector;

import ru.melterix.tv.dcomponent.DComponent;

/**
 * ListView backed by DjazListAdapter. Every mutation is wrapped in startRefresh/endRefresh so that
 * the adapter's cached count is brought up to date and the list is notified.
 */
public class DjazList extends ListView{
	
	DjazListAdapter listAdapter;

	public DjazList(Context context,
			OnItemClickListener listener,
			OnItemLongClickListener listener2) {
		this(context,listener,listener2,20);
	}
	
	@SuppressWarnings("deprecation")
	public DjazList(Context context,
			OnItemClickListener listener,
			OnItemLongClickListener listener2,int size) {
		super(context);
		setAdapter(null);
        setCacheColorHint(0);
        // Drawing caches are off on every API level. Below 23 the deprecated cache switches are
        // used, and from 23 a plain layer type is set instead.
        if (android.os.Build.VERSION.SDK_INT < 23) {
            setAnimationCacheEnabled(false);
            setChildrenDrawnWithCacheEnabled(false);
        } else {
            setLayerType(View.LAYER_TYPE_NONE, null);
        }
        setScrollingCacheEnabled(false);
        setChildrenDrawingCacheEnabled(false);
		listAdapter = new DjazListAdapter(context,size);
		setAdapter(listAdapter);
		this.setOnItemClickListener(listener);
		this.setOnItemLongClickListener(listener2);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	@Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
	}

	/**
	 * After this the adapter is null. getCount then returns 0, but every other method that uses
	 * listAdapter must not be called.
	 */
	public void Recucle(){
		if(listAdapter!=null)
			listAdapter.Recucle();
		listAdapter = null;		
	}
	
	/**
	 * An IndexOutOfBoundsException thrown while drawing children is dropped, so that frame is
	 * skipped instead of crashing the app.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException ignored) {}
	}

	public void setUseProgrammFilter(boolean use){
		listAdapter.setUseProgrammFilter(use);
	}
	
	/**
	 * Returns null, not an empty array, when the list has no items.
	 */
	public DComponent[] getArray(){
		int len = getCount();
		if(len<1) return null;
		
		DComponent[] ret = new DComponent[len];
		for(int i=0;i<len;i++){
			ret[i] = getComponent(i);
		}
		
		return ret;
	}

	/**
	 * The list stays hidden while the data changes.
	 */
	private void startRefresh(){
		setVisibility(GONE);
	}
	
	/**
	 * notifyDataSetChanged refreshes the adapter's count and tells the list of the change. remove
	 * and addAll edit the adapter's list directly and rely on this call.
	 */
	private void endRefresh(){
		this.requestLayout();
		listAdapter.notifyDataSetChanged();
		setVisibility(VISIBLE);
	}
	
	public void clear(){
		startRefresh();
		listAdapter.clear();
		endRefresh();
	}
	
	@Override
	public int getCount(){
		return listAdapter==null?0:listAdapter.getCount();
	}

	public DComponent getComponent(int index) {
		return listAdapter.getComponent(index);
	}

	public void addComponent(DComponent component) {
		startRefresh();
		listAdapter.addComponent(component);
		endRefresh();
	}

	public void setComponents(List<DComponent> components) {
		startRefresh();
		listAdapter.setComponents(components);
		endRefresh();
	}
	
    public List<DComponent> getComponents() {
		return listAdapter.getComponents();
	}
    
    /**
     * Edits the adapter list in place. The count updates and the list is notified in endRefresh.
     */
    public void remove(int location){
    	startRefresh();
		listAdapter.components.remove(location);
		endRefresh();
	}

	public void addAll(List<DComponent> components) {
		startRefresh();
		listAdapter.components.addAll(components);
		endRefresh();
	}

	public void addAll(Vector<DComponent> components) {
		startRefresh();
		listAdapter.components.addAll(components);
		endRefresh();
	}
	

}
