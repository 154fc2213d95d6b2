/*
 * Holds the data for one list row or tile as plain fields, each with a getter and setter. The
 * views in this package read it in their setComponent methods to choose a logo or drawable,
 * titles, a channel number badge and a selected state. Setters store values as given with no
 * checks, and type takes one of the row-kind constants below.
 */
package ru.melterix.tv.dcomponent;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DComponent {
	/**
	 * Row kinds for setType; values run from 0 to 17 without gaps, and the default type of -1
	 * matches none of them.
	 */
	public static final int CHANNEL_LINE = 0;
	public static final int MENU_LINE = 1;
	public static final int CHEKBOX_LINE = 2;
	public static final int HEAD_LINE = 3;
	public static final int HEAD_DATE_LINE = 4;
	public static final int DROP_LINE = 5;
	public static final int SEEK_BAR = 6;

	public static final int TEXT_LINE = 7;
	public static final int BUTTON_LINE = 8;
	public static final int SETTING_LINE = 9;
	public static final int SETTING_CHECK_LINE = 10;
	public static final int SEARCH_LINE = 11;
	public static final int DIVIDER_LINE = 12;
	public static final int MENU_SWITCH_LINE = 13;
	public static final int SETTING_DIVIDER_LINE = 14;
	public static final int BUTTON_LINE2 = 15;
	public static final int LIST_LINE = 16;
	public static final int NULL_LINE = 17;

	private boolean anons = false;
	private int bcolor = 0;
	private int category = 0;
	/**
	 * -1 marks a component with no channel; DChannelViewTile and DDropChannelLine use this value
	 * as their view id.
	 */
	private int channel_id = -1;
	/**
	 * -1 means no number: DChannelViewTile and DDropChannelLine draw a number badge only when it
	 * is greater than -1.
	 */
	private int channel_num = -1;
	private int channel_ord;
	/**
	 * When set, DDropChannelLine shows this instead of img and tints it with bcolor in multiply
	 * mode.
	 */
	private Drawable drawable = null;
	private long fav = 0;
	private Bitmap img = null;
	private String no_tag_label;
	/**
	 * The row's own id, separate from channel_id; DDividerLine uses it as its view id.
	 */
	private int id;
	private boolean locked = false;
	private View.OnClickListener listener;
	private int resource = -1;
	private int resourcer = -1;
	/**
	 * DDropChannelLine adds its drag handle only while this is false.
	 */
	private boolean selected;
	private int size = -1;
	private int sost = 0;
	/**
	 * DDropChannelLine shows this in place of title when it is non-empty and differs from title,
	 * moving title to a second line.
	 */
	private String second_title;
	/**
	 * Has no default, so a component built without setTitle returns null here.
	 */
	private String title;
	private long start = 0;
	private long stop;
	private int timeshift;
	/**
	 * DDropChannelLine appends this after the title on its first text line.
	 */
	private String timeshiftStr;
	private int type = -1;
	/**
	 * Starts as an empty string, unlike the other text fields, which start null.
	 */
	private String year = "";
	private int content_rating = -1;

	public boolean getAnons() {
		return this.anons;
	}

	public int getCategory() {
		return this.category;
	}

	public int getChannelID() {
		return this.channel_id;
	}

	public int getChannelNum() {
		return channel_num;
	}

	public int getChannelOrd() {
		return channel_ord;
	}

	public int getColor() {
		return this.bcolor;
	}

	public Drawable getDrawable() {
		return this.drawable;
	}

	public long getFav() {
		return this.fav;
	}

	public int getID() {
		return this.id;
	}

	public Bitmap getImage() {
		return this.img;
	}

	public String getTitle() {
		return this.title;
	}

	public boolean getLocked() {
		return this.locked;
	}

	public String getSecondTitle() {
		return this.second_title;
	}

	public String getNoTagLabel() {
		return this.no_tag_label;
	}

	public int getResource() {
		return this.resource;
	}

	public int getResourceR() {
		return this.resourcer;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public int getSize() {
		return this.size;
	}

	public int getSost() {
		return this.sost;
	}

	public long getStart() {
		return this.start;
	}

	public long getStop() {
		return this.stop;
	}

	public int getTimeShift() {
		return this.timeshift;
	}

	public String getTimeShiftStr() {
		return this.timeshiftStr;
	}


	public int getType() {
		return this.type;
	}

	public String getYear() {
		return this.year;
	}
	
	public int getContentRating() {
		return this.content_rating;
	}

	public View.OnClickListener getListener() {
		return this.listener;
	}

	public void setAnons(boolean anons) {
		this.anons = anons;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setChannelID(int id) {
		this.channel_id = id;
	}

	public void setChannelNum(int channel_num) {
		this.channel_num = channel_num;
	}

	public void setChannelOrd(int channel_ord) {
		this.channel_ord = channel_ord;
	}

	public void setColor(int color) {
		this.bcolor = color;
	}

	public void setDrawable(Drawable dr) {
		this.drawable = dr;
	}

	public void setFav(long fav) {
		this.fav = fav;
	}

	public void setID(int id) {
		this.id = id;
	}

	public void setImage(Bitmap img) {
		this.img = img;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setSecondTitle(String second_title) {
		this.second_title = second_title;
	}

	public void setNoTagLabel(String label) {
		this.no_tag_label = label;
	}

	public void setResource(int res) {
		this.resource = res;
	}

	public void setResourceR(int res) {
		this.resourcer = res;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSost(int sost) {
		this.sost = sost;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setStop(long stop) {
		this.stop = stop;
	}

	public void setTimeShift(int timeshift) {
		this.timeshift = timeshift;
	}

	public void setTimeShiftStr(String timeshiftStr) {
		this.timeshiftStr = timeshiftStr;
	}


	public void setType(int type) {
		this.type = type;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setContentRating(int content_rating) {
		this.content_rating = content_rating;
	}

	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
