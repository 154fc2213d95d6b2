/*
 * Builds the display list of current and upcoming programmes for a range of selected channels. For
 * each channel position, getAllPresentItems queries the next colvo programmes that have not yet
 * ended, shifting times by the channel's time shift. It emits a HEAD_LINE component followed by
 * CHANNEL_LINE components, dropping programmes outside the category filter and any header left
 * without a programme. The current time is captured once in the constructor, so all queries from
 * one instance use the same moment. An optional EndListener is called when a call covers the end
 * of the channel list.
 */
package ru.melterix.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;

import ru.melterix.tv.calendars.DjazCalendar;
import ru.melterix.tv.dcomponent.DComponent;

public class PresentClass {

    private DjazCalendar cal;

    private SQLiteDatabase db;
    private long CurrSeconds;
    private int colvo;
    private SelectedChannel selectedChannel;
    private EndListener listener = null;
    
    public PresentClass(Context context){
        cal = DjazCalendar.getInstance();
        // Used as the LIMIT of each channel's query.
        colvo = TvConfig.getInt("105:present_count:Integer:2");
        db = DataHelper.getInstance(context, null).getDatabase();
        selectedChannel = SelectedChannel.getInstance(context);
        // Taken once here, so every later call on this instance compares against this moment, not
        // the time of the call.
        CurrSeconds = cal.getCurrentSeconds();
    }
    
    /**
     * Visits positions from firstResult up to size. The range is widened to the whole list, and
     * ending is set, when maxResult is negative, larger than the list, or exactly one short of it.
     * For example, with 10 channels, maxResult 9 or 12 becomes 10, while 5 stays 5.
     */
    public LinkedList<DComponent> getAllPresentItems(int firstResult, int maxResult, int programm_filter_id, AsyncTask<Integer, LinkedList<DComponent>, Void> task) {
        LinkedList<DComponent> arrayList = new LinkedList<DComponent>();
        int previos_component_type = -1;
        DComponent component;
        Cursor c = null;
        boolean ending = false;
        int size = maxResult;
        final int all_size = selectedChannel.size();
        if (size > all_size || size < 0 || (size + 1) == all_size){
            size = all_size;
            ending = true;
        }
        int i;
        for (i = firstResult; i < size; i++) {
            // Cancellation is checked before each channel. The list built so far is still
            // returned, and the end check below still runs.
            if (task != null && task.isCancelled()) {
                break;
            }
            final int PARENT_CHANNEL_ID = selectedChannel.getParentChannelID(i);
            final int current_ch_timeshift = selectedChannel.getChannelSHIFT(i);
            // Current time is moved back by the channel's shift for the query, and times read back
            // have the shift added. For example, with now 10000 and shift 3600, the query asks for
            // stop > 6400, and a stored stop of 7000 is shown as 10600.
            final long CURRENT_TIME = CurrSeconds - current_ch_timeshift;
            // Ordering by stop with the LIMIT yields the earliest-ending programmes that have not
            // finished.
            final String sql = "SELECT id, start, stop, title, desc, fav, category_id, date, content_rating, second_title FROM programme WHERE channel_id = " + String.valueOf(PARENT_CHANNEL_ID) + " AND stop > " + String.valueOf(CURRENT_TIME) + " ORDER BY stop LIMIT " + String.valueOf(colvo);
            try {
                c = db.rawQuery(sql, null);
                int len = c.getCount();
                final int id = c.getColumnIndex("id");
                final int catid = c.getColumnIndex("category_id");
                final int start = c.getColumnIndex("start");
                final int stop = c.getColumnIndex("stop");
                final int title = c.getColumnIndex("title");
                final int desc = c.getColumnIndex("desc");
                final int fav = c.getColumnIndex("fav");
                final int year = c.getColumnIndex("date");
                final int content_rating = c.getColumnIndex("content_rating");
                final int second_title = c.getColumnIndex("second_title");
                for (int m = 0; m < len; m++) {
                    c.moveToPosition(m);
                    int category_id = c.getInt(catid);
                    long start_time = c.getInt(start) + current_ch_timeshift;
                    long stop_time = c.getInt(stop) + current_ch_timeshift;
                    int cid = c.getInt(id);
                    String title_ = c.getString(title);
                    boolean anons = c.getString(desc) != null;
                    long fav_ = c.getLong(fav);
                    String year_ = c.getString(year);

                    if (m == 0 || previos_component_type == -1) {
                        // channel header, again before the next programme while none has passed
                        component = new DComponent();
                        component.setType(DComponent.HEAD_LINE);
                        component.setChannelID(selectedChannel.getUserChannelID(i));
                        component.setTitle(selectedChannel.getChannelName(i));
                        component.setChannelNum(selectedChannel.getChannelNUM(i));
                        arrayList.add(component);
                        previos_component_type = DComponent.HEAD_LINE;
                    }
                    // programme entry
                    component = new DComponent();
                    component.setTitle(title_);
                    component.setAnons(anons);
                    component.setFav(fav_);
                    component.setType(DComponent.CHANNEL_LINE);
                    component.setID(cid);
                    component.setChannelID(selectedChannel.getUserChannelID(i));
                    component.setCategory(category_id);
                    component.setStart(start_time);
                    component.setStop(stop_time);
                    component.setYear(year_);
                    component.setContentRating(c.getInt(content_rating));
                    component.setSecondTitle(c.getString(second_title));
                    // A filter id of 0 accepts every category.
                    if (programm_filter_id ==0 ||  category_id == programm_filter_id){
                        arrayList.add(component);
                        previos_component_type = DComponent.CHANNEL_LINE;
                    }
                    // When the programme fails the filter, the header that was just added is
                    // removed again, and -1 marks the channel as still without a header.
                    if ((previos_component_type == DComponent.HEAD_LINE) && arrayList.size() > 0){
                        arrayList.remove(arrayList.size() - 1);
                        previos_component_type = -1;
                    }

                }
                c.close();
            } catch (IllegalStateException ex) {
                if (c != null) c.close();
                return arrayList;
            } 
        }
        // Fires when the range was widened to the whole list, or when the loop stopped at the last
        // position.
        if ((ending || (i == (all_size -1)))  && listener != null){
            listener.onEnd();
        }
        return arrayList;
    }

    public void setEndListener(EndListener end_listener){
        listener = end_listener;
    }


    
    /**
     * Called on the thread running getAllPresentItems, once per call that reaches the end.
     */
    public interface EndListener{
        public void onEnd();
    }
    
}
