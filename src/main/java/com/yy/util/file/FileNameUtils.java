/*
 * Returns the text after a path's last '/', or the whole path when it has none.
 */
package com.yy.util.file;

/**
 * 文件名工具。
 */
public class FileNameUtils {

    /** 路径的最后一段（文件名） */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
