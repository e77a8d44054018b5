package com.app.model.db;

/**
 * 一次登录的任务记录（表 DBTask）。主键是登录时间，由保存的一方给出（DbHelper.saveOrUpdate 的 id），不是字段。
 */
public class DBTask {
    static final String KEY_COLUMN = "loginTime";
}
