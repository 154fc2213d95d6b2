/*
 * Reads a flat JSON object of film details into one IMDBData and hands it to the Handler given at
 * construction. parse copies the text of each known field and collects "actors" into an array. It
 * always finishes with endDocument, which sends the filled object as msg.obj.
 */
package ru.melterix.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.Vector;

public class JsonIMDBDataParser {
	
	
	private Context context;
	private Handler mHandler;
    /**
     * Plain holder; any field missing from the JSON stays null.
     */
    public class IMDBData {
    	public String	ru_title,
    					en_title,
    					year,
    					kinopoiskRating,
    					poster,
    					imdbRating,
    					imdbVotes;
    	public String[] actors;
    }
    
    private IMDBData data;
	
	public JsonIMDBDataParser(Context context, Handler mHandler){
		this.context = context;
		this.mHandler = mHandler;
		data = new IMDBData();
	}
	
	public void parse(JsonParser jsonParser) throws JsonParseException, IOException {
		JsonToken token = jsonParser.nextToken();
		
		if (token == JsonToken.START_OBJECT) {
			String objectName;
			while (token != JsonToken.END_OBJECT) {
				token = jsonParser.nextToken();
				
				if (token == JsonToken.FIELD_NAME) {
					objectName = jsonParser.getCurrentName();
					// Each known field name is followed by one nextToken, so its value is read as
					// text whatever its JSON type; for example, a numeric year 1999 becomes
					// "1999".
					if (objectName.intern() == "ru") {
						jsonParser.nextToken();
						data.ru_title = jsonParser.getText();
					} else if (objectName.intern() == "year") {
						jsonParser.nextToken();
						data.year = jsonParser.getText();
					} else if (objectName.intern() == "kinopoiskRating") {
						jsonParser.nextToken();
						data.kinopoiskRating = jsonParser.getText();
					} else if (objectName.intern() == "en") {
						jsonParser.nextToken();
						data.en_title = jsonParser.getText();
					}  else if (objectName.intern() == "imdbRating") {
						jsonParser.nextToken();
						data.imdbRating = jsonParser.getText();
					}  else if (objectName.intern() == "imdbVotes") {
						jsonParser.nextToken();
						data.imdbVotes = jsonParser.getText();
					} else if (objectName.intern() == "poster") {
						jsonParser.nextToken();
						data.poster = jsonParser.getText();
					} else if (objectName.intern() == "actors") {
						// Array of actors
						token = jsonParser.nextToken();
						if (token == JsonToken.START_ARRAY) {
							Vector<String> tmp = new Vector<String>(); 
							while (token != JsonToken.END_ARRAY) {
								token = jsonParser.nextToken();
								objectName = jsonParser.getText();
								// The closing bracket also passes through getText, so it is
								// skipped here; an empty array gives an empty actors array.
								if (token != JsonToken.END_ARRAY) {
									tmp.add(objectName);
								}
							}
							data.actors = tmp.toArray(new String[tmp.size()]);
							tmp.clear();
						}
					}
				}
			}
		}
		// The message is sent even when the input is not an object, in which case every field is
		// still null.
		endDocument();
	}
	
	public void endDocument(){
		// msg.what is left 0; the data travels only in obj.
		Message msg = new Message();
		msg.obj = data;
		mHandler.sendMessage(msg);
	}
}
