/*
 * Opens the app's SQLite database file and builds its schema from the table constant classes. A
 * fresh install creates the base tables and then replays the step from version 3, so new and
 * upgraded databases end up with the same device columns and indexes.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes Android call onUpgrade with the stored version, so each new version needs
     * a matching case below.
     */
    public static final int DBVERSION = 4;
    private static final String DB_NAME = "fmc.db";

    public DBHelper(Context context) {
        super(context, DB_NAME, null, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(IMAGE.CREATE_SQL);
        db.execSQL(VIDEO.CREATE_SQL);
        db.execSQL(PROJECT.CREATE_SQL);
        db.execSQL(DEVICE.CREATE_SQL);
        db.execSQL(LOCATION.CREATE_SQL);
        // DEVICE.CREATE_SQL lacks projId, locationId and deviceDescription, and no index is made
        // above, so the step from 3 supplies them. Starting at 3 skips the image column and video
        // table already created.
        onUpgrade(db, 3, DBVERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step falls through to the next, so an old database gets every later step in order.
        switch (oldVersion) {
            case 1:
                db.execSQL("alter table " + IMAGE.TABLE_NAME + " add " + IMAGE.TIMESTAMP + " text");
            case 2:
                db.execSQL(VIDEO.CREATE_SQL);
            case 3:
                db.execSQL("alter table " + DEVICE.TABLE_NAME + " add " + DEVICE.PROJ_ID + " varchar(20)");
                db.execSQL("alter table " + DEVICE.TABLE_NAME + " add " + DEVICE.LOCATION_ID + " varchar(20)");
                db.execSQL("alter table " + DEVICE.TABLE_NAME + " add " + DEVICE.DEVICE_DESCRIPTION + " varchar(100)");
                db.execSQL(DEVICE.CREATE_INDEX);
                db.execSQL(LOCATION.CREATE_SQL);
                db.execSQL(LOCATION.CREATE_INDEX);
                break;
            default:
                break;
        }
    }

}
