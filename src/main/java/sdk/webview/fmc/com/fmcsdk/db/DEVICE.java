/*
 * Column names and DDL for the device table, keyed by a unique id with the full row kept as JSON
 * text.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public final class DEVICE {
    public static final String TABLE_NAME = "device";
    public static final String SYNC = "sync";
    public static final String ID = "id";
    public static final String JSON = "json";
    public static final String PROJ_ID = "projId";
    public static final String LOCATION_ID = "locationId";
    public static final String DEVICE_DESCRIPTION = "deviceDescription";
    /**
     * Only the base columns; projId, locationId and deviceDescription are added by DBHelper's
     * upgrade step.
     */
    public static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement," + SYNC
            + " varchar(20) not null," + ID + " varchar(20) unique," + JSON + " text)";
    /**
     * Indexes projId, so it can only run after that column exists.
     */
    public static final String CREATE_INDEX = "CREATE INDEX DEVICE_PROJID_INDEX\nON " + TABLE_NAME + " (" + PROJ_ID + ")";
}
