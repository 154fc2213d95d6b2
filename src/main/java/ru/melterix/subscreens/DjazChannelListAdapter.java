/*
 * Feeds the channel grid from the SelectedChannel singleton: the count is its size, and each
 * position becomes a new tile or line view built from that channel's id, name and number. The id
 * given to setCurrentCh is drawn as selected. getItem and getItemId return null and 0 for every
 * position.
 */
package ru.melterix.subscreens;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.melterix.common.SelectedChannel;
import ru.melterix.tv.dcomponent.DChannelViewLine;
import ru.melterix.tv.dcomponent.DChannelViewTile;
import ru.melterix.tv.dcomponent.DComponent;

public class DjazChannelListAdapter extends BaseAdapter{
   private Context context;
   private boolean view_type;
   /**
    * Zero until setCurrentCh is called.
    */
   private int CurChID;
   private SelectedChannel selectedChannel;
   
   public DjazChannelListAdapter(Context context, boolean view_type) {
      this.context = context;
      this.view_type = view_type;
      selectedChannel = SelectedChannel.getInstance(context);
   }

   @Override
   public int getCount() {
      // Read from the singleton on every call, so the count follows the current list.
      return (SelectedChannel.getInstance(context)).size();
   }

   @Override
   public Object getItem(int position) {
      return null;
   }

   @Override
   public long getItemId(int position) {
      return 0;
   }
   
   public void setCurrentCh(int ID_CH){
	   CurChID = ID_CH;
   }

   // create a new channel view for each item referenced by the Adapter
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
	   DComponent component = new DComponent();
	   int channelID = selectedChannel.getUserChannelID(position);

	   component.setChannelID(channelID);
	   component.setTitle(selectedChannel.getChannelName(position));
	   component.setChannelNum(selectedChannel.getChannelNUM(position));
	   component.setSelected((CurChID == channelID));  //Force one Selected Element

	   // view_type true builds tiles and false builds lines, matching the sizes DjazChannelList
	   // computes for the same flag.
	   View view = (view_type? new DChannelViewTile(context, component) : new DChannelViewLine(context, component));
	   if(CurChID == channelID) view.setSelected(true);  //Force one Selected Element
	   return view;
   }
}
