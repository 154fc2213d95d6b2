/*
 * Holds the app's push-messaging permission name as a string constant.
 */
package ru.melterix.tv;

public final class Manifest {

  public static final class permission {
    public static final String C2D_MESSAGE = "ru.melterix.tv.permission.C2D_MESSAGE";
  }

}
