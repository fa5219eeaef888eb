/*
 * Column names and DDL for the h5_image table, which ties an image URL to an owner by id, object
 * and type, with an upload flag, a timestamp and a required sync state, all stored as text.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public class IMAGE {

    public static final String TABLE_NAME = "h5_image";
    public static final String OWNERID = "ownerId";
    public static final String OWNEROBJECT = "ownerObject";
    public static final String IMAGEURL = "imageUrl";
    /**
     * Added to older databases by DBHelper's step from version 1.
     */
    public static final String TIMESTAMP = "timeStamp";
    public static final String ISUPLOAD = "isUpload";
    public static final String OWNERTYPE = "ownerType";
    public static final String SYNC = "sync";
    public static final String CREATE_SQL = "create table if not exists "
            + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,"
            + OWNERID + " TEXT,"
            + SYNC + " TEXT " + "not null,"
            + OWNEROBJECT + " TEXT,"
            + IMAGEURL + " TEXT,"
            + TIMESTAMP + " TEXT,"
            + ISUPLOAD + " TEXT,"
            + OWNERTYPE + " TEXT)";

}
