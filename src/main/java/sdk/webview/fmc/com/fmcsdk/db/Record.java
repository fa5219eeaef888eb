/*
 * Holds one database row as a map of column name to string value, plus named lists of child
 * records and a sync state. Typed setters turn numbers, dates and booleans into strings, and
 * getters parse them back, each with its own default for a missing value. Every typed set marks
 * the record changed and sets its state to SYNC, which is also written into the sync column.
 */
package sdk.webview.fmc.com.fmcsdk.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Record implements Parcelable {

    private String table;
    /**
     * Mirrored into fieldValue under Table.SYNC by setSyncState but not by the constructor, so a
     * new record has no sync column until a setter runs.
     */
    private Sync syncState = Sync.UNSYNC;
    private boolean changed = false;
    private Map<String, String> fieldValue;
    /**
     * Child lists keyed by relation name; never null, since the constructor creates it.
     */
    private Map<String, List<Record>> childrens;

    public Record(String table) {
        this.table = table;
        childrens = new HashMap<>();
        fieldValue = new HashMap<>();
    }

    public String getTable() {
        return table;
    }

    public void setTable(String table) {
        this.table = table;
    }

    public Sync getSyncState() {
        return syncState;
    }

    /**
     * Stores the enum name, e.g. SYNCERROR, as the sync column value so a saved row carries the
     * state.
     */
    public void setSyncState(Sync syncState) {
        this.syncState = syncState;
        this.fieldValue.put(Table.SYNC, syncState.name());
    }

    public void setSyncStateWithChange(Sync syncState) {
        setChanged(true);
        setSyncState(syncState);
    }

    /**
     * Setting any field, even to null, marks the record changed and forces the state to SYNC,
     * overwriting e.g. SYNCED.
     */
    public void setValue(String field, String value) {
        setChanged(true);
        setSyncStateWithChange(Sync.SYNC);
        fieldValue.put(field, value);
    }

    /**
     * Stored as milliseconds since the epoch so getDate can rebuild it; a null date throws.
     */
    public void setValue(String field, Date date) {
        setValue(field, date.getTime());
    }

    public void setValue(String field, long time) {
        setValue(field, String.valueOf(time));
    }

    public void setValue(String field, double num) {
        setValue(field, String.valueOf(num));
    }

    public void setValue(String field, int num) {
        setValue(field, String.valueOf(num));
    }

    public void setValue(String field, boolean value) {
        if (value) {
            setValue(field, 1);
        } else {
            setValue(field, 0);
        }
    }

    /**
     * Copies the entries as given, without marking the record changed or touching the sync state.
     */
    public void setValue(Map<String, String> fields) {
        fieldValue.putAll(fields);
    }

    public String getString(String field) {
        return getString(field, "");
    }

    public String getString(String field, String def) {
        String s = fieldValue.get(field);
        if (s == null) s = def;
        return s;
    }

    /**
     * Missing, empty or non-numeric text yields null instead of throwing.
     */
    public Date getDate(String field) {
        String s = fieldValue.get(field);
        if (s != null && !s.isEmpty()) {
            try {
                return new Date(Long.valueOf(s));
            } catch (NumberFormatException e) {
            }
        }
        return null;
    }

    /**
     * Only the exact text "1" is true; "true" or a missing field is false.
     */
    public boolean getBoolean(String field) {
        String s = fieldValue.get(field);
        if ("1".equals(s)) return true;
        else return false;
    }

    /**
     * A missing or empty field gives -1, but text that is not an integer throws
     * NumberFormatException.
     */
    public int getInt(String field) {
        String s = fieldValue.get(field);
        if (s != null && !s.isEmpty()) {
            return Integer.parseInt(s);
        } else {
            return -1;
        }
    }

    /**
     * Unlike getInt, a missing field gives 0; bad text still throws.
     */
    public long getLong(String field) {
        String s = fieldValue.get(field);
        if (s != null && !s.isEmpty()) {
            return Long.parseLong(s);
        } else {
            return 0;
        }
    }

    public double getDouble(String field) {
        String value = fieldValue.get(field);
        if (value != null && !value.isEmpty()) {
            // Grouping commas are removed first, so "1,234.5" parses as 1234.5; surrounding spaces
            // are trimmed.
            if (value.contains(",")) {
                value = value.replace(",", "");
            }
            return Double.parseDouble(value.trim());
        } else
            return 0.;
    }

    public Set<String> getFields() {
        return fieldValue.keySet();
    }

    public Set<String> getChildrenName() {
        return childrens.keySet();
    }

    public boolean hasChildren() {
        return !(childrens == null || childrens.size() == 0);
    }

    /**
     * A missing name gives a new empty list that is not stored, so adding to it adds no child.
     */
    public List<Record> getChildren(String name) {
        List<Record> l = childrens.get(name);
        if (l == null) {
            l = new ArrayList<>();
        }
        return l;
    }

    public void addChild(String name, Record record) {
        if (childrens.containsKey(name))
            childrens.get(name).add(record);
        else {
            List<Record> tmp = new ArrayList<>();
            tmp.add(record);
            childrens.put(name, tmp);
        }
    }

    /**
     * A new name stores the caller's list itself, so later changes to that list show up here.
     */
    public void addChild(String name, List<Record> records) {
        if (childrens.containsKey(name))
            childrens.get(name).addAll(records);
        else
            childrens.put(name, records);
    }

    public void remove(Object key) {
        fieldValue.remove(key);
    }

    public boolean containsKey(Object key) {
        return fieldValue.containsKey(key);
    }

    public void removeChildren(String name) {
        childrens.remove(name);
    }

    public void clearAllChildrens() {
        childrens.clear();
    }

    public boolean isNull(String field) {
        return TextUtils.isEmpty(fieldValue.get(field));
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel's read order; changed travels as a one-element
     * boolean array.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(table);
        dest.writeSerializable(syncState);
        dest.writeBooleanArray(new boolean[]{changed});
        dest.writeMap(fieldValue);
        dest.writeMap(childrens);
    }


    public static final Parcelable.Creator<Record> CREATOR
            = new Parcelable.Creator<Record>() {
        public Record createFromParcel(Parcel in) {
            Record record = new Record(in.readString());
            record.syncState = (Sync) in.readSerializable();
            boolean[] bs = new boolean[1];
            in.readBooleanArray(bs);
            record.changed = bs[0];
            in.readMap(record.fieldValue, HashMap.class.getClassLoader());
            in.readMap(record.childrens, Record.class.getClassLoader());
            return record;
        }

        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    /**
     * Fields go through setValue, so the copy is marked changed with state SYNC. Child lists are
     * handed over as the same List objects, so both records share their children.
     */
    public Record copy() {
        Record copy = new Record(table);
        for (String f : getFields()) {
            copy.setValue(f, fieldValue.get(f));
        }
        if (hasChildren()) {
            for (String childName : getChildrenName()) {
                copy.addChild(childName, this.getChildren(childName));
            }
        }
        return copy;
    }

    public enum Sync {
        UNSYNC, SYNC, SYNCED, SYNCERROR
    }

    @Override
    public String toString() {
        // Builds quoted key-value text, e.g. field a=1 gives {"a":"1",}; children follow in an
        // extra brace pair, each list printed by its own toString.
        String value = "{";
        for (String element : getFields()) {
            value = value + "\"" + element + "\"" + ":" + "\"" + fieldValue.get(element) + "\"" + ",";
        }
        if (hasChildren()) {
            value = value + "{";
            for (String elementC : getChildrenName()) {
                value = value + "\"" + elementC + "\"" + ":" + "\"" + getChildren(elementC) + "\"" + ",";
            }
            value = value + "}";
        }
        value = value + "}";
        return value;
    }
}
