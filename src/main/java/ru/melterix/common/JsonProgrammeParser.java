/*
 * Reads a JSON object whose keys are numeric channel ids and whose values are arrays of programme
 * objects, and stores each programme as a row in the SQLite programme table. parse walks the
 * tokens on the caller's thread and collects ProgrammComponent values into OneChannelData. It
 * hands whole batches to a single-thread executor, so write calls run one at a time, in the order
 * they were submitted. Before the first batch is submitted, rows for the channels in del_channels
 * are deleted. write also stores each channel's last stop time in channel.loaded and signals
 * changeHandler. The final batch carries prepare_end 1 and closes the executor and both compiled
 * statements.
 */
package ru.melterix.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Handler;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonProgrammeParser extends JsonBaseParser {

    /**
     * Compiled once and reused by write for every row on the executor thread. Because of INSERT OR
     * IGNORE, a row that breaks a table constraint is skipped and the rest of the batch
     * transaction still goes ahead.
     */
    private SQLiteStatement insert;
    private SQLiteStatement ch_insert;
    private SQLiteDatabase db;
    /**
     * Spliced as-is into the IN clause of deleteChannel. An empty string means no deletion.
     */
    private String del_channels = "";
    /**
     * Channel of the previous programme seen by parse. It stays -1 until the first programme
     * object closes, and that moment triggers deleteChannel.
     */
    private int upgrade_chan_id = -1;
    private Handler changeHandler;
    /**
     * Batch currently being filled. Once it is handed to a Task it is replaced by a new list, so
     * parse never touches a submitted list again.
     */
    private LinkedList<ProgrammComponent> OneChannelData;
    private ExecutorService executor;
    /**
     * Counts channel switches since the last batch. A batch goes out when the count passes
     * GR_COUNT, which starts at 9 and then rises to 22. For example, the first batch leaves on the
     * 10th switch, holding 10 channels. Later batches leave on the 23rd switch, holding 23
     * channels.
     */
    private int gr_count;
    private int GR_COUNT = 9;

    public JsonProgrammeParser(Context context, String del_channel_list) {
        db = DataHelper.getInstance(context, null).getDatabase();
        final String sql = "INSERT OR IGNORE INTO programme(start, stop, channel_id, desc, category_id, title, date, content_rating, second_title) VALUES(?,?,?,?,?,?,?,?,?)";
        insert = db.compileStatement(sql);
        final String ch_sql = "UPDATE channel SET loaded = ? WHERE channel_id = ?";
        ch_insert = db.compileStatement(ch_sql);
        del_channels = del_channel_list;
        OneChannelData = new LinkedList<ProgrammComponent>();
        gr_count = 0;
        // Having a single worker means batches are written in the order submitted, and no two
        // write transactions from this parser overlap.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Requires the top-level token to be START_OBJECT. Otherwise nothing is read, but the final
     * Task is still submitted with an empty list, so the handler message and the cleanup still
     * happen.
     */
    @Override
    public void parse(JsonParser input) throws JsonParseException, IOException {

        JsonToken token = input.nextToken();

        if (token == JsonToken.START_OBJECT) {
            while (token != JsonToken.END_OBJECT) {
                String objectName = "";
                int channel_id;
                ProgrammComponent entity;
                // These defaults are set once per channel array. Only the optional fields are
                // reset after each programme further down. So within one channel, a programme
                // lacking b, e or t keeps the previous programme's start, stop or title.
                String start_time = "0";
                String stop_time = "0";
                String title = "";
                String desc = null;
                String cat =	String.valueOf(DjazID.CATEGORY_NOT);
                String date = null;
                String content_rating = "-1";
                String second_title = null;
                token = input.nextToken();
                // Each key whose value is an array is treated as a channel. The key must parse as
                // an int, or NumberFormatException propagates out of parse.
                if (token == JsonToken.START_ARRAY){
                    objectName = input.getCurrentName();
                    channel_id = Integer.parseInt(objectName);

                    while (token != JsonToken.END_ARRAY){
                        entity = new ProgrammComponent();
                        token = input.nextToken();
                        if (token == JsonToken.START_OBJECT){
                            while (token != JsonToken.END_OBJECT){
                                token = input.nextToken();
                                if (token == JsonToken.FIELD_NAME) {
                                    objectName = input.getCurrentName();
                                    // intern() lets == compare the key against the string
                                    // literals. The b value becomes the start and the e value the
                                    // stop, both kept as the token's text.
                                    if (objectName.intern() == "b"){
                                        input.nextToken();
                                        start_time = input.getText();
                                        continue;
                                    }
                                    if (objectName.intern() == "e"){
                                        input.nextToken();
                                        stop_time = input.getText();
                                        continue;
                                    }
                                    // Apostrophes are removed first. Then at most one age marker
                                    // is cut out and recorded as content_rating, tested in the
                                    // order 12+, 16+, 6+, 0+, 18+. For example, "News (16+)"
                                    // becomes "News " with rating "16". With no marker, the rating
                                    // is set back to -1.
                                    if (objectName.intern() == "t"){
                                        input.nextToken();
                                        int end_index;
                                        int index;

                                        StringBuffer title_tmp = new StringBuffer();
                                        title_tmp = removeChar(input.getText(), '\'');
                                        index = title_tmp.indexOf("(12+)");
                                        if (index > -1){
                                            title_tmp = title_tmp.delete(index, index + 5);
                                            content_rating = "12";
                                        } else {
                                            index = title_tmp.indexOf("(16+)");
                                            if (index > -1){
                                                title_tmp = title_tmp.delete(index, index + 5);
                                                content_rating = "16";
                                            }  else {
                                                index = title_tmp.indexOf("(6+)");
                                                if (index > -1) {
                                                    title_tmp = title_tmp.delete(index, index + 4);
                                                    content_rating = "6";
                                                }  else {
                                                    index = title_tmp.indexOf("(0+)");
                                                    if (index > -1) {
                                                        title_tmp = title_tmp.delete(index, index + 4);
                                                        content_rating = "0";
                                                    }  else {
                                                        index = title_tmp.indexOf("(18+)");
                                                        if (index > -1) {
                                                            title_tmp = title_tmp.delete(index, index + 5);
                                                            content_rating = "18";
                                                        }  else {
                                                            second_title = null;
                                                            content_rating = "-1";
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        // A remaining (0+) is removed as well. For example, "Film
                                        // (12+)(0+)" first loses (12+) and is rated 12, then loses
                                        // (0+) here and ends up as "Film ".
                                        index= title_tmp.indexOf("(0+)");
                                        if (index > -1){
                                            title_tmp = title_tmp.delete(index, index + 4);
                                        }


                                        // The title is taken before the bracket split, so excluded
                                        // channels and titles without brackets keep the whole
                                        // cleaned text.
                                        title = title_tmp.toString();

                                        // On these channels the bracketed part stays in the title
                                        if (channel_id != 552 && channel_id != 164 && channel_id != 665 && channel_id != 666 && channel_id != 441 && channel_id != 465 && channel_id != 564 && channel_id != 91 && channel_id != 15) {
                                            // Text between the first ( and the last ) becomes
                                            // second_title, and the text before the ( becomes the
                                            // title. For example, "Show (Part 2)" gives title
                                            // "Show " and second_title "Part 2". If no ) exists,
                                            // the title stays whole.
                                            index = title_tmp.indexOf("(");
                                            if (index > -1) {
                                                end_index = indexOf(title_tmp, ")");
                                                if (end_index > -1) {
                                                    second_title = title_tmp.substring(index + 1, end_index);
                                                    title = title_tmp.substring(0, index);
                                                }
                                            }
                                        }

                                        continue;
                                    }
                                    // The g value is kept as the category text and the d value as
                                    // the date. The a value becomes the description with its
                                    // apostrophes removed. For any other key, a scalar value is
                                    // read on the next pass and ignored, because it is not a
                                    // FIELD_NAME.
                                    if (objectName.intern() == "g"){
                                        input.nextToken();
                                        cat = input.getText();
                                        continue;
                                    }
                                    if (objectName.intern() == "d"){
                                        input.nextToken();
                                        date = input.getText();
                                        continue;
                                    }
                                    if (objectName.intern() == "a"){
                                        input.nextToken();
                                        StringBuffer desc_tmp = new StringBuffer();
                                        desc_tmp = removeChar(input.getText(), '\'');
                                        desc = desc_tmp.toString();
                                    }
                                }
                            }
                        }
                        // Reached after a programme object closes. The END_ARRAY that closes the
                        // channel also passes through the loop, but it does not match here and
                        // ends the inner loop.
                        if (token == JsonToken.END_OBJECT){
                            // The first programme of the document runs the deletion on this
                            // thread, before any batch exists. This way, old rows for the listed
                            // channels are gone before new ones are inserted.
                            if (upgrade_chan_id < 0){
                                upgrade_chan_id = channel_id;
                                if (del_channels.length() > 0){
                                    deleteChannel();
                                }
                            } else {
                                if (upgrade_chan_id != channel_id){
                                    gr_count++;
                                    if (gr_count > GR_COUNT){
                                        if (GR_COUNT < 22) {
                                            GR_COUNT = 22;
                                        }
                                        // The batch is submitted before the current programme is
                                        // added, and only when the channel changes. So a run of
                                        // one channel's programmes is never split across two
                                        // batches, and write relies on that when it updates
                                        // channel.loaded.
                                        executor.submit(new Task(OneChannelData, 0));
                                        OneChannelData = new LinkedList<ProgrammComponent>();
                                        gr_count = 0;
                                    }
                                    upgrade_chan_id = channel_id;
                                }
                            }

                            entity.setStart(start_time);
                            entity.setStop(stop_time);
                            entity.setChannel_id(channel_id);
                            entity.setDesc(desc);
                            entity.setCat(cat);
                            entity.setTitle(title);
                            entity.setDate(date);
                            entity.setContent_rating(content_rating);
                            entity.setSecondTitle(second_title);
                            OneChannelData.add(entity);
                            // Only the optional fields return to their defaults. Start, stop and
                            // title are kept until they are overwritten.
                            desc = null;
                            cat = String.valueOf(DjazID.CATEGORY_NOT);
                            date = null;
                            content_rating = "-1";
                            second_title = null;
                        }
                    }
                }
            }
        }
        // Submits the remaining programmes with prepare_end 1. The executor has one thread, so
        // this batch runs after every earlier batch, and its write then calls endDocument.
        executor.submit(new Task(OneChannelData, 1));
    }

    @Override
    public void setChangeHandler(Handler changeHandler) {
        this.changeHandler = changeHandler;
    }

    /**
     * Copies each char except removeChar into a buffer pre-sized to the input, then truncates the
     * buffer to the number kept. For example, "it's" with '\'' gives "its". Null input returns
     * null.
     */
    private StringBuffer removeChar(String original, char removeChar)
    {
        if (original == null) return null;
        int l = original.length();
        StringBuffer buf = new StringBuffer(l);
        buf.setLength(l);
        int outCount = 0;
        for (int idx=0; idx < l; idx++)
        {
            char c = original.charAt(idx);
            if (c != removeChar)
                buf.setCharAt(outCount++,c);
        }
        buf.setLength(outCount);
        return buf;
    }

    // Index of the last occurrence
    private int indexOf(StringBuffer str, String charaster) {
        int index = -1;
        int ret = -1;
        index = str.indexOf(charaster);
        while(index >= 0) {
            ret = index;
            index = str.indexOf(charaster, index + 1);
        }
        return ret;
    }


    /**
     * Runs in its own transaction on the parse thread.
     */
    private void deleteChannel() {
        try {
            db.beginTransaction();
            db.execSQL("DELETE FROM programme WHERE channel_id IN (" + del_channels + ")");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Runs on the executor thread and inserts one batch in a single transaction. Rows are grouped
     * by channel, so each time the channel id changes, the previous channel's loaded column is set
     * to its last programme's stop and changeHandler gets message 0. The batch's last channel is
     * updated after the loop.
     */
    private void write(LinkedList<ProgrammComponent> tmp, int prepare_end){
        Iterator<ProgrammComponent> it = tmp.iterator();
        int channel_id;
        ProgrammComponent tmp_component;
        // This local copy shadows the field and tracks channel changes only within this batch.
        int upgrade_chan_id = -1;
        String ch_id = "";
        String end_time = "";
        try {
            db.beginTransaction();
            while (it.hasNext()) {
                tmp_component = it.next();
                channel_id = tmp_component.getChannel_id();
                if (upgrade_chan_id < 0){
                    upgrade_chan_id = channel_id;
                } else {
                    if (upgrade_chan_id != channel_id){
                        // end_time still holds the previous row's stop at this point, because it
                        // is reassigned only after this check.
                        ch_insert.bindString(1, end_time);
                        ch_insert.bindString(2, String.valueOf(upgrade_chan_id));
                        ch_insert.executeUpdateDelete();
                        upgrade_chan_id = channel_id;
                        if (changeHandler != null) {
                            changeHandler.sendEmptyMessage(0);
                        }
                    }
                }
                ch_id = String.valueOf(channel_id);
                end_time = tmp_component.getStop();
                insert.bindString(1, tmp_component.getStart());
                insert.bindString(2, end_time);
                insert.bindString(3, ch_id);
                String desc = tmp_component.getDesc();
                if (desc != null){
                    insert.bindString(4, desc);
                } else {
                    insert.bindNull(4);
                }
                insert.bindString(5, tmp_component.getCat());
                insert.bindString(6, tmp_component.getTitle());
                String date = tmp_component.getDate();
                if (date != null){
                    insert.bindString(7, date);
                } else {
                    insert.bindNull(7);
                }
                insert.bindString(8, tmp_component.getContent_rating());
                final String second_title = tmp_component.getSecondTitle();
                if (second_title != null){
                    insert.bindString(9, second_title);
                } else {
                    insert.bindNull(9);
                }
                insert.executeInsert();
            }
            // Updates the last channel of the batch. For an empty batch, both bound values are
            // empty strings.
            ch_insert.bindString(1, end_time);
            ch_insert.bindString(2, ch_id);
            ch_insert.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Sent after the transaction has ended. The message is 0 for intermediate batches and 1
        // for the final one.
        if (changeHandler != null) {
            changeHandler.sendEmptyMessage(prepare_end);
        }
        // Called only after the final batch. It runs on the executor's own thread, so shutdown
        // simply stops further tasks from being accepted.
        if (prepare_end > 0) {
            endDocument();
        }
    }


    /**
     * Stops the executor from accepting tasks and closes both compiled statements that write uses.
     */
    public void endDocument() {
        executor.shutdown();
        insert.close();
        ch_insert.close();
    }

    /**
     * Carries one batch and its prepare_end flag to write. The constructor raises the priority of
     * the thread that creates the Task. That thread is the one calling parse, not the executor's
     * worker.
     */
    public class Task implements Runnable {
        private LinkedList<ProgrammComponent> message;
        private int prepare_end;

        Task(LinkedList<ProgrammComponent> ch_data, int prepare_end) {
            this.message = ch_data;
            this.prepare_end = prepare_end;
            Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        }
        public void run() {
            write(message, prepare_end);
        }
    }


    /**
     * Holds one programme's values for write. Every field is text except channel_id, and the
     * fields fill the insert's placeholders one to one.
     */
    public class ProgrammComponent {
        private String start_time;
        private String stop_time;
        private String title;
        private String desc;
        private String cat;
        private String date;
        private String content_rating;
        private String second_title;
        private int channel_id;

        public void setStart(String start) {
            start_time = start;
        }

        public String getStart() {
            return start_time;
        }

        public void setStop(String stop) {
            stop_time = stop;
        }

        public String getStop() {
            return stop_time;
        }

        public void setChannel_id(int channel_id) {
            this.channel_id = channel_id;
        }

        public int getChannel_id() {
            return channel_id;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getDesc() {
            return desc;
        }

        public void setCat(String cat){
            this.cat = cat;

        }

        public String getCat() {
            return cat;
        }

        public void setDate(String date){
            this.date = date;

        }

        public String getDate() {
            return date;
        }

        public void setContent_rating(String content_rating){
            this.content_rating = content_rating;
        }

        public String getContent_rating() {
            return content_rating;
        }

        public void setSecondTitle(String second_title){
            this.second_title = second_title;
        }

        public String getSecondTitle() {
            return second_title;
        }
    }

}
