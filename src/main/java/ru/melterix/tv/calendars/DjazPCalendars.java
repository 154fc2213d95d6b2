/*
 * Abstract source of device calendar IDs, display names and content-provider address.
 */
package ru.melterix.tv.calendars;

public abstract class DjazPCalendars {

	public abstract String getCalAdress();

	public abstract int[] getCalID();

	public abstract String[] getCalName();
}
