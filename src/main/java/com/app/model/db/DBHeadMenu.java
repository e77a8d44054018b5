/*
 * Stored header-menu row keyed by type; isExpire checks its creation time against the current
 * clock.
 */
package com.app.model.db;

/**
 * 消息页头部的一条菜单（表 DBHeadMenu，每个类型一行，主键 type），由推送消息生成。
 */
public class DBHeadMenu {
    static final String KEY_COLUMN = "type";
    /** 超过一天的菜单算过期 */
    private static final long EXPIRE_MILLIS = 24L * 60 * 60 * 1000;

    private int type;
    /** 生成时间（毫秒） */
    private long time;
    private String content;
    /** 相关用户的 JSON */
    private String userDetail;

    /** 供 DbHelper 读表 */
    private DBHeadMenu() {
    }

    public DBHeadMenu(int type, long time, String content, String userDetail) {
        this.type = type;
        this.time = time;
        this.content = content;
        this.userDetail = userDetail;
    }

    public int getType() {
        return type;
    }

    /** 生成已超过一天 */
    public boolean isExpire() {
        // Example: a row created 25 hours ago gives 90,000,000 ms, which is above 86,400,000, so
        // it is expired; a row exactly 24 hours old is not.
        return System.currentTimeMillis() - time > EXPIRE_MILLIS;
    }
}
