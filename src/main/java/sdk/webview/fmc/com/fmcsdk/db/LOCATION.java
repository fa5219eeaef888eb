/*
 * Column names, DDL and a projId index for the location table, where each row has a unique id, a
 * description, a parent id, a project id and the full row as JSON.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public final class LOCATION {
    public static final String TABLE_NAME = "location";
    public static final String SYNC = "sync";
    public static final String ID = "id";
    public static final String DESCRIPTION = "description";
    public static final String PARENT_ID = "parentId";
    public static final String PROJ_ID = "projId";
    public static final String JSON = "json";

    public static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement," + SYNC
            + " varchar(20) not null," + ID + " varchar(20) unique," + DESCRIPTION
            + " varchar(100)," + PARENT_ID + " varchar(20)," + PROJ_ID + " varchar(20)," + JSON + " text)";

    /**
     * Run by DBHelper's step from version 3, right after the table is created.
     */
    public static final String CREATE_INDEX = "CREATE INDEX LOCATION_PROJID_INDEX\nON " + TABLE_NAME + " (" + PROJ_ID + ")";
}
