/*
 * Read-only reply with the latest version code as an int.
 */
package com.app.model.response;

/**
 * 检查新版本的应答：服务器上最新的版本号。
 */
public class CheckVersionResponse {
    private int newVersionCode;

    public int getNewVersionCode() {
        return newVersionCode;
    }
}
