/*
 * Call-start body fixed at construction: the target and own user ids, a face flag, an integer
 * source code, and the plugin flag.
 */
package com.app.model.request;

/**
 * 向某用户发起视频或语音聊天的请求（notInstalled 1 表示未装视频插件）。
 */
public class SponsorVideoRequest {
    private String uid;
    private String myUserId;
    private int isShowFace;
    private int src;
    private int notInstalled;

    public SponsorVideoRequest(String uid, String myUserId, int isShowFace, int src, int notInstalled) {
        this.uid = uid;
        this.myUserId = myUserId;
        this.isShowFace = isShowFace;
        this.src = src;
        this.notInstalled = notInstalled;
    }
}
