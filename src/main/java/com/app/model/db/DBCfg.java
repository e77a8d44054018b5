/*
 * One key/value row of a local settings table; KEY_COLUMN names the key column, and both values
 * are fixed once constructed.
 */
package com.app.model.db;

/**
 * 本地库里的一项设置（表 DBCfg，主键 key）。
 */
public class DBCfg {
    static final String KEY_COLUMN = "key";

    private String key;
    private String value;

    /** 供 DbHelper 读表 */
    private DBCfg() {
    }

    public DBCfg(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
