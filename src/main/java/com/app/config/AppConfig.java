package com.app.config;

/**
 * 应用配置。
 */
public class AppConfig {
    /** 取不到会员 id 时使用的数据库名 */
    public static String DEFAULT_DB_NAME = "yy_default";
    /** 为 true 时消息库放在外部存储 */
    public static boolean USE_EXTERNAL_DB = false;
}
