package sdk.webview.fmc.com.fmcsdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The one access point to fmc.db (DBHelper). Rows come back as Records of their table holding each
 * non-null column as text, "_id" included.
 */
public class DBManager {
    private static DBManager instance;
    private final DBHelper helper;

    private DBManager(Context context) {
        Context app = context.getApplicationContext();
        helper = new DBHelper(app != null ? app : context);
    }

    public static synchronized DBManager getDBManager(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    /**
     * The shared writable database that the other methods use, so a caller's transaction on it
     * covers their calls.
     */
    public SQLiteDatabase getDB() {
        return helper.getWritableDatabase();
    }

    /**
     * where is a ready SQL condition, or null for every row. Never returns null.
     */
    public List<Record> getRecords(String table, String where) {
        return query(table, where, null);
    }

    /**
     * The first row matching where, or null when none does.
     */
    public Record getRecord(String table, String where) {
        List<Record> records = query(table, where, "1");
        return records.isEmpty() ? null : records.get(0);
    }

    /**
     * where may hold ? placeholders filled from args; null where deletes every row.
     */
    public void delete(String table, String where, String[] args) {
        getDB().delete(table, where, args);
    }

    /**
     * Inserts the record's fields as columns of record.getTable(); null values become NULL.
     *
     * @throws android.database.SQLException when the row breaks a constraint, for example a
     *                                       missing sync or a duplicate id
     */
    public void insert(Record record) {
        ContentValues values = new ContentValues();
        for (String field : record.getFields()) {
            values.put(field, record.getString(field, null));
        }
        getDB().insertOrThrow(record.getTable(), null, values);
    }

    /**
     * Loaded records are unchanged, and their sync state is read back from the sync column.
     */
    private List<Record> query(String table, String where, String limit) {
        List<Record> records = new ArrayList<>();
        try (Cursor cursor = getDB().query(table, null, where, null, null, null, null, limit)) {
            String[] columns = cursor.getColumnNames();
            while (cursor.moveToNext()) {
                Map<String, String> values = new HashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    if (!cursor.isNull(i)) {
                        values.put(columns[i], cursor.getString(i));
                    }
                }
                Record record = new Record(table);
                record.setValue(values);
                String sync = values.get(Table.SYNC);
                if (sync != null) {
                    try {
                        record.setSyncState(Record.Sync.valueOf(sync));
                    } catch (IllegalArgumentException e) {
                        // Unknown text keeps the default state; the column value stays as read.
                    }
                }
                records.add(record);
            }
        }
        return records;
    }
}
