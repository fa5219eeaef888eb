/*
 * Column names and DDL for the user table, which stores a user name, password and buid, taking the
 * sync and buid names from Table.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.provider.BaseColumns;

public class USER implements Table {

    public static final String TABLE_NAME = "user";//用户表
    public static final String USER = "user";
    public static final String PASSWORD = "password";
    public static final String CREATE_SQL = "create table if not exists "
            + TABLE_NAME
            + "(" + BaseColumns._ID + " INTEGER PRIMARY KEY autoincrement,"
            + SYNC + " INTEGER " + "not null,"
            + USER + " TEXT,"
            + PASSWORD + " TEXT,"
            + BUID + " TEXT)";
}
