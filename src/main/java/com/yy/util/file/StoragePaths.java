package com.yy.util.file;

/**
 * 应用在外部存储上的目录。
 */
public class StoragePaths {
    /** 接在外部存储根路径后面 */
    public static final String ROOT_DIR = "/yy/";
}
