/*
 * Column names and DDL for a function table whose rows carry a key, sort order, icon URL, target
 * URL, title and a show flag, with the sync column name taken from Table.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public class FUNCTION implements Table {

    public static final String TABLE_NAME = "function";
    public static final String KEY = "key";
    public static final String IMAGE = "resid";
    public static final String SORT = "sort";
    public static final String ICON_URL = "icon_url";
    public static final String URL = "url";
    public static final String TITLE = "title";
    public static final String IFSHOW = "show";
    /**
     * show and sync are not null and have no defaults, so every insert must supply both.
     */
    public static final String CREATE_SQL = "create table if not exists "
            + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,"
            + SYNC + " TEXT not null,"
            + KEY + " TEXT,"
            + SORT + " INTEGER,"
            + ICON_URL + " TEXT,"
            + URL + " TEXT,"
            + TITLE + " TEXT,"
            + IFSHOW + " INTEGER not null)";

}
