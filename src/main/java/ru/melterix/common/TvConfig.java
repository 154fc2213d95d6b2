/*
 * Stores typed app settings in an Android SharedPreferences file named "tvcontrol", where each
 * setting is a constant string of the form "id:key:type:default". Getters and setters parse that
 * string with TvConfigValue. Getters check the declared type and then read the key, falling back
 * to the default text. The preferences object is cached in a static field. setContext creates it,
 * or getSharedPreferences creates it on first use from TVControl.mainContext, and Recucle drops it
 * so the next access builds it again. Every setter first calls settings_changet, which may raise
 * DjazID.save_setting_flag, and then writes the value.
 */
package ru.melterix.common;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.util.Log;

import ru.melterix.tv.TVControl;

public class TvConfig {

    /**
     * Holds the wrapper built by getSharedPreferences. Only Recucle clears it.
     */
    static ContextWrapper context;

    //Загрузить настроечные константы для settings
    public static final String FIRST_START = "108:first_start:Integer:0";
    /**
     * Each descriptor splits on ":" into a numeric id, a preference key, a type name and default
     * text. For example, LAST_CHANEL is read as an int under key last_chanel and defaults to 10.
     * Boolean defaults count as true only when the text is "1".
     */
    public static final String LAST_CHANEL = "101:last_chanel:Integer:10";
    public static final String GLOBAL_TIMESHIFT = "102:global_timeshift:Integer:0";
    public static final String PRESENT_COUNT = "105:present_count:Integer:2";
    public static final String CHANEL_LINE_COUNT = "117:chanel_line_count:Integer:0";
    public static final String START_DAY_HOUR = "104:start_day_hour:Integer:21600";
    public static final String PIM_CALENDAR_INDEX = "106:pcalendars_index:Integer:1";
    public static final String START_SCREEN = "107:start_screen:Integer:1";
    public static final String REMINDER_TIME = "110:reminder_time:Integer:180";
    public static final String AUTO_GLOBAL_TIMESHIFT = "113:auto_global_timeshift:Boolean:1";
    public static final String ALTERNATIVE_VOLUME_KEY = "114:alternative_volume_key:Boolean:1";
    public static final String LOAD_DESCRIPTION = "115:load_description:Boolean:1";
    public static final String FILTER_ICON_TYPE = "116:filter_icon_type:Integer:0";
    public static String CHANEL_SW_TYPE = "118:chanel_sw_type:Integer:0";
    public static final String ACCOUNT_NAME_INDEX = "119:account_name_index:Integer:0";
    public static final String ACCOUNT_AUTHORIZED = "122:account_authorized:Boolean:0";
    public static final String ACCOUNT_SELECTED = "121:account_selected:Boolean:0";
    public static final String SETTING_SYNC_TIME = "124:setting_sync_time:Integer:0";
    public static final String CHANNEL_SYNC_TIME = "125:chanel_sync_time:Integer:0";
    public static final String CHANNEL_FILE_VER = "126:chanel_file_ver:String:0";
    public static final String GLOBAL_SYNC_TIME = "127:global_sync_time:Integer:0";

    public static final String HELP_INDEX_0 = "129:help_index_0:Boolean:1";
    public static final String HELP_INDEX_1 = "130:help_index_1:Boolean:1";
    public static final String HELP_INDEX_2 = "131:help_index_2:Boolean:1";
    public static final String HELP_INDEX_3 = "132:help_index_3:Boolean:1";
    public static final String HELP_INDEX_4 = "133:he lp_index_4:Boolean:1";
    public static final String HELP_INDEX_5 = "134:help_index_5:Boolean:1";
    public static final String HELP_INDEX_6 = "135:help_index_6:Boolean:1";
    public static final String HELP_INDEX_7 = "136:help_index_7:Boolean:1";
    public static final String HELP_INDEX_8 = "137:help_index_8:Boolean:1";

    public static final String COUNT_LAUNCH_APP_RATER = "141:count_launch_app__rater:Integer:0";
    public static final String DONT_SHOW_AGAIN_APP_RATER = "140:dont_show_again_app__rater:Boolean:0";
    public static final String FIRST_DATE_LAUNCH_APP_RATER = "142:first_date_launch_app__rater:String:0";
    public static final String PRO = "143:help_index:Integer:0";
    public static final String THEME_SELECT = "144:theme_select:Boolean:0";
    public static final String DESC_SEARCH = "145:desc_search:Boolean:1";
    public static final String LOAD_PAST = "146:load_past:Boolean:0";
    public static final String PAST_SEARCH = "147:past_search:Boolean:0";
    public static final String SAVE_PATH = "148:save_path:String:0";
    public static final String VIEW_CHANNEL_TYPE = "149:view_channel_type:Integer:1";
    public static final String REMINDER_Q_ALERT = "150:reminder_q_alert:Boolean:1";
    public static final String APP_VERSION_CODE = "151:_app_version_code:Integer:0";
    public static final String UPG_CLOUD_CHANNEL = "152:upg_cloud_channel:Boolean:0";
    public static final String UPG_CHANNEL = "153:upg_channel:Boolean:0";
    public static final String UPG_PROGRAMS = "154:upg_programs:Boolean:0";
    public static final String AUTO_UPDATE_INTERNET = "155:auto_update_internet:Integer:0";
    public static final String AUTO_SYNC_INTERNET = "156:auto_sync_internet:Integer:1";
    public static final String ICON_SIZE = "157:icon_size:Integer:64";
    public static final String ENABLE_NOTIFICATION = "158:enable_notofication:Boolean:0";
    public static final String APP_DATA_PATH = "159:app_data_path:Integer:0";
    public static final String GET_DATA_IMDB = "160:get_data_imdb:Boolean:0";
    public static final String CHANNEL_LIST = "163:channel_list:Integer:1";
    public static final String LAST_CHANNEL_LIST = "165:last_channel_list:Integer:-1";
    public static final String VIEW_PRESENT_TYPE = "161:view_present_type:Integer:0";
    public static final String AUTO_ORDER_CHANNEL_TYPE = "164:auto_order_channel_type:Integer:3";
    public static final String FONT_SCALE = "166:font_scale:Integer:10";
    public static final String COMPONENT_SCALE = "167:component_scale:Integer:10";
    public static final String SOLVE_SHARE_CHANNEL_LIST = "168:solve_share_channel_list:Boolean:0";

    /**
     * Creates the preferences only when none are cached, so a later call with another context
     * changes nothing until Recucle clears the cache.
     */
    public static void setContext(Context cont) {
        if (sharedPreferencesInstance == null) sharedPreferencesInstance = cont.getSharedPreferences("tvcontrol", Context.MODE_PRIVATE);
    }

    /**
     * Ids 119 to 127 except 123, plus 108, 101 and 113, leave the flag alone. For example, id 124
     * (SETTING_SYNC_TIME) does not set it, while 123 or 102 sets it to true. The flag is never
     * reset here.
     */
    private static void settings_changet(int id) {
        if (((id >= 119) && (id <= 127) && (id != 123)) || (id == 108) || (id == 101) || (id == 113)) {

        } else {
            DjazID.save_setting_flag = true;
        }
    }
    private static SharedPreferences sharedPreferencesInstance;

    /**
     * Creates the preferences lazily from TVControl.mainContext. If that throws
     * NullPointerException, the error is logged and null is returned. The next call tries again
     * because the field is still null.
     */
    private static SharedPreferences getSharedPreferences() {
        if (sharedPreferencesInstance == null) {
            try {
                context = new ContextWrapper(TVControl.mainContext);
                sharedPreferencesInstance = context.getSharedPreferences("tvcontrol", Context.MODE_PRIVATE);
            } catch (NullPointerException e) {
                Log.e("000", "sharedPreferencesInstance = null");
            }
        }
        return sharedPreferencesInstance;
    }



    /**
     * Uses commit, so the clear is written before this returns. The setters instead use apply,
     * which writes to disk in the background.
     */
    public static void reset(){

		getSharedPreferences().edit().clear().commit();
    }

    /**
     * After this call, the next access rebuilds the preferences from TVControl.mainContext unless
     * setContext runs first.
     */
    public static void Recucle() {

    sharedPreferencesInstance = null;
        context = null;
    }

    /**
     * Throws IllegalArgumentException when the descriptor's type is not Boolean, for example
     * getBool(LAST_CHANEL). When no preferences can be obtained, the default is decoded from the
     * descriptor instead.
     */
    public static Boolean getBool(String name){

		TvConfigValue val = new TvConfigValue(name);

		if (!(val.type.intern()=="Boolean")) throw new IllegalArgumentException("Boolean constant has type" + val.type);

        if (getSharedPreferences() == null ) {
            return val.defaultValue.equals("1") ?true:false;
        } else {
            return getSharedPreferences().getBoolean( val.name, (val.defaultValue.equals("1") ? true : false));
        }
	}

    /**
     * Returns -1 for null, otherwise the numeric prefix, for example 101 for LAST_CHANEL.
     */
    public static int getID(String name){
        return name == null ? -1 :new TvConfigValue(name).id;
    }

    /**
     * The default text is parsed as an integer. START_DAY_HOUR gives 21600 and LAST_CHANNEL_LIST
     * gives -1. Text that is not a number throws NumberFormatException.
     */
    public static Integer getInt(String name){
		TvConfigValue val = new TvConfigValue(name);
		
		if (!(val.type.intern()=="Integer")) throw new IllegalArgumentException("Integer constant has type" + val.type);

        if (getSharedPreferences() == null ) {
            return new Integer(val.defaultValue);
        } else {
            return getSharedPreferences().getInt( val.name, new Integer(val.defaultValue));
        }
	}

	
    /**
     * Rejects any descriptor whose type is not Float and parses the default text with new Float.
     * Unlike the other getters, it does not fall back when getSharedPreferences returns null.
     */
    public static Float getFloat(String name){
		TvConfigValue val = new TvConfigValue(name);
		
		if (!(val.type.intern()=="Float")) throw new IllegalArgumentException("Float constant has type" + val.type);
		
		return getSharedPreferences().getFloat( val.name, new Float(val.defaultValue));
	}

	
    /**
     * Returns the default text unchanged, for example "0" for SAVE_PATH or CHANNEL_FILE_VER, when
     * the key is absent or no preferences exist.
     */
    public static String getString(String name){
		TvConfigValue val = new TvConfigValue(name);
		
		if (!(val.type.intern()=="String")) throw new IllegalArgumentException("String constant has type" + val.type);

        if (getSharedPreferences() == null ) {
            return val.defaultValue;
        } else {
            return getSharedPreferences().getString( val.name, val.defaultValue);
        }

	}

	
    /**
     * Does nothing when no preferences are available. Setters do not check the declared type, so
     * the value is stored under the key whatever type the descriptor names.
     */
    public static void set(String name, boolean value) {

        if (getSharedPreferences() != null) {
            TvConfigValue val = new TvConfigValue(name);

            // Runs before the write so the change flag is set even though apply finishes later.
            settings_changet(val.id);

            SharedPreferences.Editor ed = getSharedPreferences().edit();
            ed.putBoolean(val.name, value);
            ed.apply();
        }
	}
	
	
    /**
     * Same flow as the boolean setter, storing with putInt.
     */
    public static void set(String name, int value) {

        if (getSharedPreferences() != null) {
            TvConfigValue val = new TvConfigValue(name);

            settings_changet(val.id);

            SharedPreferences.Editor ed = getSharedPreferences().edit();
            ed.putInt(val.name, value);
            ed.apply();
        }
	}

	
    /**
     * Same flow, storing with putFloat.
     */
    public static void set(String name, float value) {

        if (getSharedPreferences() != null) {
            TvConfigValue val = new TvConfigValue(name);

            settings_changet(val.id);

            SharedPreferences.Editor ed = getSharedPreferences().edit();
            ed.putFloat(val.name, value);
            ed.apply();
        }
	}

	
    /**
     * Same flow, storing with putString. A null value is passed straight through to putString.
     */
    public static void set(String name, String value) {

        if (getSharedPreferences() != null) {
            TvConfigValue val = new TvConfigValue(name);

            settings_changet(val.id);

            SharedPreferences.Editor ed = getSharedPreferences().edit();
            ed.putString(val.name, value);
            ed.apply();
        }
	}
	
	
	/**
	 * Parsed form of one descriptor string. A new instance is built on every get or set call, and
	 * none is cached.
	 */
	private static class TvConfigValue {
		
		public int id;
		public String name;
		public String type;
		public String defaultValue;
		
		public TvConfigValue(String entry) {

			// The descriptor needs at least four parts, or indexing split throws
			// ArrayIndexOutOfBoundsException. A non-numeric id throws NumberFormatException. Any
			// parts after the fourth are ignored.
			String[] split = entry.split(":");
			
			id = Integer.parseInt(split[0]);
			name = split[1];
			type = split[2];
			defaultValue = split[3];
		}
	}
}
