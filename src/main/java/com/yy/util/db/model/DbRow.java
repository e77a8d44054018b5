/*
 * Copies the current cursor row into a map keyed by column name, keeping integers as Long, floats
 * as Double and other values as String, so the row stays usable after the cursor is closed.
 */
package com.yy.util.db.model;

import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询结果的一行：列名（照查询里的写法，如 "count(*)"）对应的值。
 */
public class DbRow {
    private final Map<String, Object> values = new HashMap<String, Object>();

    /** 取游标当前行 */
    public DbRow(Cursor cursor) {
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            Object value;
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    value = null;
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    value = cursor.getLong(i);
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    value = cursor.getDouble(i);
                    break;
                default:
                    value = cursor.getString(i);
                    break;
            }
            // When two columns share a name, the later column's value wins.
            values.put(cursor.getColumnName(i), value);
        }
    }

    /** 列的整数值；没有该列或值为空时为 0 */
    public int getInt(String column) {
        Object value = values.get(column);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        // Long values are narrowed by intValue; text is trimmed and parsed, so non-numeric text
        // throws NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.toString().trim());
    }
}
