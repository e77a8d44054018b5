/*
 * Maps model classes to SQLite tables through TableMeta and offers lookups, inserts, updates,
 * deletes and raw SQL over one database file. Helpers are cached per file path in a static map
 * guarded by the class lock. So create returns the same helper and connection for the same file,
 * and the version check runs only when that file is first opened. Typed calls go through table(),
 * which issues CREATE TABLE once per helper. Raw-SQL calls first create the tables of every model
 * class described so far.
 */
package com.yy.util.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.yy.util.db.model.DbRow;
import com.yy.util.db.table.TableMeta;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 本地 SQLite 数据库：按模型类（表结构见 TableMeta）存取对象，表在第一次用到时建立。
 * 同一个文件只打开一次；打开时文件里记的版本与给定版本不同（升或降）就先交给 UpgradeListener。
 */
public class DbHelper {
    private static final String TAG = "DbHelper";
    /** 打开着的数据库，按文件路径 */
    private static final Map<String, DbHelper> OPEN = new HashMap<String, DbHelper>();

    private final SQLiteDatabase db;
    private final boolean debug;
    /** 这次打开后已建好的表 */
    private final Set<String> tables = new HashSet<String>();

    /** 版本变化时调用（升级或降级），在同一事务中，之后记下新版本 */
    public interface UpgradeListener {
        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private DbHelper(SQLiteDatabase db, boolean debug) {
        this.db = db;
        this.debug = debug;
    }

    /** 内部存储（应用的 databases 目录）里的数据库；debug 为 true 时打印 SQL */
    public static DbHelper create(Context context, String fileName, boolean debug, int version,
            UpgradeListener listener) {
        return open(context.getDatabasePath(fileName), debug, version, listener);
    }

    /** dirPath 目录（如外部存储）里的数据库 */
    public static DbHelper create(Context context, String dirPath, String fileName, boolean debug,
            int version, UpgradeListener listener) {
        return open(new File(dirPath, fileName), debug, version, listener);
    }

    private static synchronized DbHelper open(File file, boolean debug, int version, UpgradeListener listener) {
        // For a path that is already open, a later call gets the existing helper unchanged: debug,
        // version and listener only apply on first open.
        DbHelper helper = OPEN.get(file.getPath());
        if (helper == null) {
            // Creates the parent directories so openOrCreateDatabase can make the file in a
            // directory that did not exist yet.
            file.getParentFile().mkdirs();
            helper = new DbHelper(SQLiteDatabase.openOrCreateDatabase(file, null), debug);
            // Runs before the helper is stored in OPEN, so no other caller can get it at the old
            // version.
            helper.checkVersion(version, listener);
            OPEN.put(file.getPath(), helper);
        }
        return helper;
    }

    private void checkVersion(int version, UpgradeListener listener) {
        int oldVersion = db.getVersion();
        if (oldVersion == version) {
            return;
        }
        log("version " + oldVersion + " -> " + version + " " + db.getPath());
        // The listener and setVersion share one transaction. If the upgrade throws, the old
        // version stays recorded, the helper is never cached, and the next open tries again.
        db.beginTransaction();
        try {
            // 新文件（版本 0）还没有表，不用通知
            if (oldVersion != 0 && listener != null) {
                listener.onUpgrade(db, oldVersion, version);
            }
            db.setVersion(version);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public String getDbPath() {
        return db.getPath();
    }

    /** 关闭名为 name 的数据库（带不带 ".db" 都可以） */
    public void closeDb(String name) {
        // Uses the same class lock as open. Closes every cached helper whose file name matches,
        // not only this one: name "chat" closes files named "chat" or "chat.db" in any directory.
        synchronized (DbHelper.class) {
            Iterator<DbHelper> it = OPEN.values().iterator();
            while (it.hasNext()) {
                DbHelper helper = it.next();
                String fileName = new File(helper.db.getPath()).getName();
                if (fileName.equals(name) || fileName.equals(name + ".db")) {
                    helper.db.close();
                    it.remove();
                }
            }
        }
    }

    public <T> T findById(Object id, Class<T> type) {
        TableMeta meta = table(type);
        Cursor cursor = db.query(meta.getTableName(), null, meta.getKeyColumn() + "=?",
                new String[] {String.valueOf(id)}, null, null, null);
        try {
            // Only the first matching row is read; no match returns null.
            return cursor.moveToFirst() ? type.cast(meta.fromCursor(cursor)) : null;
        } finally {
            cursor.close();
        }
    }

    /** 按主键插入或整行替换；id 只用作没有主键字段的模型（如 DBTask）的主键 */
    public void saveOrUpdate(Object entity, Object id, Class<?> type) {
        TableMeta meta = table(type);
        // CONFLICT_REPLACE removes any row with the same primary key and inserts the new values,
        // so a null field stores NULL instead of keeping the old value.
        db.insertWithOnConflict(meta.getTableName(), null, meta.toValues(entity, id),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 按主键改已有的行；没有这行时什么都不做 */
    public void update(Object entity) {
        TableMeta meta = table(entity.getClass());
        // Affects no rows when nothing has that key.
        db.update(meta.getTableName(), meta.toValues(entity, null), meta.getKeyColumn() + "=?",
                new String[] {String.valueOf(meta.getKeyValue(entity))});
    }

    public void deleteByWhere(Class<?> type, String where) {
        log("DELETE " + type.getSimpleName() + " WHERE " + where);
        // where is used as raw SQL with no bound arguments, so any values must already be written
        // into it.
        db.delete(table(type).getTableName(), where, null);
    }

    public void deleteById(Class<?> type, Object id) {
        TableMeta meta = table(type);
        db.delete(meta.getTableName(), meta.getKeyColumn() + "=?", new String[] {String.valueOf(id)});
    }

    public void deleteAll(Class<?> type) {
        db.delete(table(type).getTableName(), null, null);
    }

    public <T> List<T> findAll(Class<T> type) {
        // TableMeta.get only supplies the name; findAllBySql creates the table before the query
        // runs.
        return findAllBySql(type, "SELECT * FROM " + TableMeta.get(type).getTableName());
    }

    /** 执行 sql，每行按列名填进一个 type 对象 */
    public <T> List<T> findAllBySql(Class<T> type, String sql) {
        TableMeta meta = table(type);
        log(sql);
        List<T> items = new ArrayList<T>();
        Cursor cursor = db.rawQuery(sql, null);
        try {
            while (cursor.moveToNext()) {
                // Columns are matched to fields by name, so a query that selects other columns or
                // aliases fills only the fields it names.
                items.add(type.cast(meta.fromCursor(cursor)));
            }
        } finally {
            cursor.close();
        }
        return items;
    }

    /** sql 结果的第一行；没有结果时为 null */
    public DbRow findRowBySql(String sql) {
        // The SQL may name any model table, so each known table is created first; otherwise a
        // query on a fresh file could hit a missing table.
        createKnownTables();
        log(sql);
        Cursor cursor = db.rawQuery(sql, null);
        try {
            return cursor.moveToFirst() ? new DbRow(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public void execSql(String sql) {
        createKnownTables();
        log(sql);
        db.execSQL(sql);
    }

    /** 建立 type 的表（本次打开后第一次用到时） */
    private TableMeta table(Class<?> type) {
        TableMeta meta = TableMeta.get(type);
        createTable(meta);
        return meta;
    }

    private void createTable(TableMeta meta) {
        // The check and the create happen under one lock, so two threads cannot both run the
        // CREATE; IF NOT EXISTS keeps it harmless when the file already has the table.
        synchronized (tables) {
            if (!tables.contains(meta.getTableName())) {
                log(meta.getCreateSql());
                db.execSQL(meta.getCreateSql());
                tables.add(meta.getTableName());
            }
        }
    }

    /** 只给出 SQL 的调用：SQL 里的表名都来自 TableMeta.get，先把这些表建好 */
    private void createKnownTables() {
        // Covers only classes passed to TableMeta.get earlier in this process.
        for (TableMeta meta : TableMeta.getAll()) {
            createTable(meta);
        }
    }

    private void log(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }
}
