/*
 * Column names and DDL for the h5_videos table, which mirrors h5_image but keeps both a video URL
 * and a local URL for each owner, with upload flag, timestamp and required sync state as text.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public class VIDEO {

    public static final String TABLE_NAME = "h5_videos";
    public static final String OWNERID = "ownerId";
    public static final String OWNEROBJECT = "ownerObject";
    public static final String VIDEOURL = "videoUrl";
    public static final String TIMESTAMP = "timeStamp";
    public static final String VIDEOLOCALURL = "videoLocalUrl";
    public static final String ISUPLOAD = "isUpload";
    public static final String OWNERTYPE = "ownerType";
    public static final String SYNC = "sync";
    /**
     * Run in onCreate and, for databases at version 1 or 2, by DBHelper's step from version 2.
     */
    public static final String CREATE_SQL = "create table if not exists "
            + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,"
            + OWNERID + " TEXT,"
            + SYNC + " TEXT " + "not null,"
            + OWNEROBJECT + " TEXT,"
            + VIDEOURL + " TEXT,"
            + TIMESTAMP + " TEXT,"
            + VIDEOLOCALURL + " TEXT,"
            + ISUPLOAD + " TEXT,"
            + OWNERTYPE + " TEXT)";
}
