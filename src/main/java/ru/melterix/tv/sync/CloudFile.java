/*
 * Public fields describing one cloud file record, plus two static int codes for its kind.
 */
package ru.melterix.tv.sync;

public class CloudFile {
    public static int DEVICE = 1;
    public static int CHANNELS = 2;

    public String   id;
    public String   md5;
    public int      type;
    public String   model;
    public String   created;
    public String   updated;
}
