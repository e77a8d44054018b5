/*
 * Builds, once per model class, a reflective description of its table: the stored fields, the
 * primary key column and the CREATE TABLE statement. It also converts between an object and
 * ContentValues or a cursor row. Instances are cached in a static concurrent map, and getAll
 * exposes every class described so far so DbHelper can create those tables before raw SQL.
 * Conversion relies on field names equalling column names and on a no-argument constructor.
 */
package com.yy.util.db.table;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 模型类对应的表：表名为类名；每个 int/long/boolean/double/String 字段（非 static、非 transient）一列，
 * 列名即字段名；对象和列表字段不存。主键列由模型类的静态字段 KEY_COLUMN 指定（如 Message 的 "msg_id"）。
 * 模型里没有与主键列同名的字段时（如 DBTask），主键值由 DbHelper.saveOrUpdate 的 id 参数给出。
 */
public class TableMeta {
    /**
     * Entries are added by get and never removed.
     */
    private static final Map<Class<?>, TableMeta> METAS = new ConcurrentHashMap<Class<?>, TableMeta>();

    private final Class<?> type;
    private final String tableName;
    private final String keyColumn;
    private final Field keyField;
    private final Map<String, Field> fields = new LinkedHashMap<String, Field>();

    private TableMeta(Class<?> type) {
        this.type = type;
        tableName = type.getSimpleName();
        // Walks from the class up to Object, subclass first. A name already taken by a subclass
        // field hides the same name in a superclass, and the LinkedHashMap keeps this order as the
        // column order.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()
                        && isColumnType(f.getType()) && !fields.containsKey(f.getName())) {
                    // Lets private fields be read and written.
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
        }
        try {
            // getDeclaredField looks only at the class itself, so a KEY_COLUMN declared only in a
            // superclass is not found and construction fails.
            Field key = type.getDeclaredField("KEY_COLUMN");
            key.setAccessible(true);
            keyColumn = (String) key.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " declares no KEY_COLUMN", e);
        }
        // Null when no stored field has the key column's name; the key then becomes an extra TEXT
        // column.
        keyField = fields.get(keyColumn);
    }

    public static TableMeta get(Class<?> type) {
        TableMeta meta = METAS.get(type);
        // The check and the put are separate steps, so two threads may each build a meta; both are
        // equivalent, and the later put stays.
        if (meta == null) {
            meta = new TableMeta(type);
            METAS.put(type, meta);
        }
        return meta;
    }

    /** 已用过的全部表（SQL 里的表名都经 get 得到） */
    public static Collection<TableMeta> getAll() {
        // A live view of the map, so classes described during iteration may also appear.
        return METAS.values();
    }

    public String getTableName() {
        return tableName;
    }

    public String getKeyColumn() {
        return keyColumn;
    }

    /**
     * Example: String msg_id and boolean read with key "msg_id" give "CREATE TABLE IF NOT EXISTS
     * Message (msg_id TEXT PRIMARY KEY, read INTEGER)".
     */
    public String getCreateSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        if (keyField == null) {
            // A keyless model gets its key as the first column, for example "(k TEXT PRIMARY KEY,
            // name TEXT)".
            sql.append(keyColumn).append(" TEXT PRIMARY KEY, ");
        }
        for (Field f : fields.values()) {
            sql.append(f.getName()).append(' ').append(sqlType(f.getType()));
            sql.append(f == keyField ? " PRIMARY KEY, " : ", ");
        }
        // Drops the trailing ", " left after the last column.
        sql.setLength(sql.length() - 2);
        return sql.append(')').toString();
    }

    /** 主键值：主键字段的值；模型没有主键字段时为 null */
    public Object getKeyValue(Object entity) {
        try {
            return keyField == null ? null : keyField.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 各列的值；id 是没有主键字段的模型的主键（为 null 时不写） */
    public ContentValues toValues(Object entity, Object id) {
        ContentValues values = new ContentValues();
        if (keyField == null && id != null) {
            // Stored as text to match the TEXT key column.
            values.put(keyColumn, String.valueOf(id));
        }
        try {
            for (Field f : fields.values()) {
                // Primitive fields arrive boxed, so only String fields can be null here.
                Object value = f.get(entity);
                if (value == null) {
                    values.putNull(f.getName());
                } else if (value instanceof Boolean) {
                    // Booleans become 1 or 0 to fit the INTEGER column.
                    values.put(f.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(f.getName(), (Integer) value);
                } else if (value instanceof Long) {
                    values.put(f.getName(), (Long) value);
                } else if (value instanceof Double) {
                    values.put(f.getName(), (Double) value);
                } else {
                    // Only String remains, because isColumnType admits no other type.
                    values.put(f.getName(), (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** 由游标当前行建一个模型对象：同名字段取列值，其余列不管 */
    public Object fromCursor(Cursor cursor) {
        try {
            // Needs a no-argument constructor, which may be private; if it is missing, the call
            // throws IllegalStateException.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object item = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                Field f = fields.get(cursor.getColumnName(i));
                // Columns with no matching field, and NULL values, are skipped, so those fields
                // keep what the constructor set.
                if (f == null || cursor.isNull(i)) {
                    continue;
                }
                Class<?> t = f.getType();
                if (t == int.class) {
                    f.setInt(item, cursor.getInt(i));
                } else if (t == long.class) {
                    f.setLong(item, cursor.getLong(i));
                } else if (t == boolean.class) {
                    // Any non-zero integer reads as true.
                    f.setBoolean(item, cursor.getInt(i) != 0);
                } else if (t == double.class) {
                    f.setDouble(item, cursor.getDouble(i));
                } else {
                    f.set(item, cursor.getString(i));
                }
            }
            return item;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean isColumnType(Class<?> t) {
        return t == int.class || t == long.class || t == boolean.class || t == double.class || t == String.class;
    }

    /**
     * long and boolean map to INTEGER just as int does.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        return t == double.class ? "REAL" : "INTEGER";
    }
}
