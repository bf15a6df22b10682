/*
 * Converts JSON arrays into ContentValues lists or a MatrixCursor, and converts cursor rows into
 * maps of strings. The field map pairs each output column (the key) with a JSON field name (the
 * value). A field absent from an object is written as the field name itself, so map values also
 * serve as constant defaults. The map must be set, by the constructor or setFieldMap, before any
 * JSON conversion.
 */
package softline.mobile.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonCursorMapper {

    protected Map fieldMap;

    public JsonCursorMapper(Map fieldMap) {

        this.fieldMap = fieldMap;
    }

    public JsonCursorMapper() {

    }

    public void setFieldMap(Map fieldMap) {

        this.fieldMap = fieldMap;
    }

    protected ContentValues toContentValues(JSONObject json) throws JSONException {

        ContentValues values = new ContentValues();

        // Columns follow the map's iteration order, and every column is written whether or not the
        // JSON has the field.
        Iterator iterator = fieldMap.entrySet().iterator();
        Map.Entry entry;
        String column;
        String field;

        while(iterator.hasNext()) {
            entry = (Map.Entry) iterator.next();
            column = (String) entry.getKey();
            field = (String) entry.getValue();

            // Example: column is_top mapped to "false", on an object with no "false" field, gets
            // the text "false". Present values are read with getString, so numbers come back as
            // text.
            if(json.has(field)) {
                values.put(column, json.getString(field));
            } else {
                values.put(column, field);
            }
        }

        return values;
    }

    public List toContentValuesList(JSONObject json, String key) {

        List result = new ArrayList();

        try {
            JSONArray array = json.getJSONArray(key);

            for(int i = 0; i < array.length(); i++) {
                result.add(toContentValues(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public ContentValues toContentValuesObject(JSONObject json, String key) {

        ContentValues values = new ContentValues();

        try {
            values = toContentValues(json.getJSONObject(key));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return values;
    }

    public List cursorToList(Cursor cursor) {
        List list = new ArrayList();
        String[] columns = cursor.getColumnNames();

        while(cursor.moveToNext()) {
            list.add(cursorRowToMap(cursor, columns));
        }

        // This closes the cursor it was given, so callers must not use that cursor afterwards.
        cursor.close();

        return list;
    }

    public Map cursorToMap(Cursor cursor) {

        // Reads only the current row, so the caller must position the cursor first.
        return cursorRowToMap(cursor, cursor.getColumnNames());
    }

    public Map cursorRowToMap(Cursor cursor, String[] columns) {

        Map map = new HashMap();

        for(int i = 0; i < columns.length; i++) {
            // Values are read by index, which matches columns when they are the cursor's own
            // column names.
            map.put(columns[i], cursor.getString(i));
        }

        return map;
    }

    public Cursor toCursor(JSONObject json, String key) {

        // Column order is the key set's iteration order, and fillCursor writes values by these
        // names.
        MatrixCursor cursor = new MatrixCursor((String[]) fieldMap.keySet().toArray(new String[fieldMap.keySet().size()]));

        return fillCursor(json, key, cursor);
    }

    public Cursor fillCursor(JSONObject json, String key, MatrixCursor cursor) {

        try {
            JSONArray array = json.getJSONArray(key);

            String field;
            List row = new ArrayList();
            String[] columnNames = cursor.getColumnNames();
            JSONObject object;

            for(int i = 0; i < array.length(); i++) {
                object = array.getJSONObject(i);
                row.clear();

                for(int j = 0; j < columnNames.length; j++) {
                    field = (String) fieldMap.get(columnNames[j]);

                    if (columnNames[j].equals("_id")) {

                        // An "_id" column gets the count of rows already added, so ids run 0, 1, 2
                        // and ignore any JSON field.
                        row.add(String.valueOf(cursor.getCount()));
                    } else if (object.has(field)) {

                        row.add(object.getString(field));
                    } else {
                        row.add(field);
                    }
                }

                cursor.addRow(row);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cursor;
    }
}
