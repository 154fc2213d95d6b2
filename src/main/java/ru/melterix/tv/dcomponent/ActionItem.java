/*
 * Plain data holder: the constructors and setters store values and the getters return them
 * unchanged, with nothing checked or converted.
 */
package ru.melterix.tv.dcomponent;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction menu. Type 0 is a plain item, 1 an item with a checkbox, 2 a
 * caption. An icon resource above -1 is shown before a drawable; a colour of -1 leaves the icon
 * untinted.
 */
public class ActionItem {
	private String title;
	/**
	 * Stays -1 for items made with the empty constructor until an id is set.
	 */
	private int actionId = -1;
	/**
	 * Starts at -1, which is not above -1, so a new item falls back to its drawable.
	 */
	private int icon = -1;
	private Drawable drawable;
	/**
	 * Defaults to -1, the no-tint value, so an item starts untinted.
	 */
	private int color = -1;
	/**
	 * Defaults to 0, the plain item kind.
	 */
	private int type = 0;
	private boolean selected;
	private boolean sticky;

	public ActionItem() {
	}

	public ActionItem(int actionId, String title, int icon, int color) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
		this.color = color;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * A sticky item keeps the menu open after a click.
	 */
	public boolean isSticky() {
		return sticky;
	}
}
