/*
 * Column names and DDL for the project table: an autoincrement row id, a required sync state, a
 * unique id and the row as JSON text.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public final class PROJECT {
    public static final String TABLE_NAME = "project";
    public static final String SYNC = "sync";
    public static final String ID = "id";
    public static final String JSON = "json";
    public static final String CREATE_SQL = "create table if not exists " + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement," + SYNC
            + " varchar(20) not null," + ID + " varchar(20) unique," + JSON + " text)";
}
